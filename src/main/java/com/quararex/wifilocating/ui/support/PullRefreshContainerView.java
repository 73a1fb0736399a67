/*
 * Puts a pull-to-refresh header in a vertical layout as child 0, above the content at child 1, and
 * hides it with a negative top margin equal to its height. onInterceptTouchEvent takes over a
 * gesture only when the finger moves down while the content is at its top. onTouchEvent then
 * lowers the header by half the finger travel and steps a state number, which
 * PullRefreshStateHandler receives once per change. The header stays pinned open in state 3 until
 * onRefreshComplete hides it and returns to state 0.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;

/**
 * Vertical container that puts a pull-to-refresh header above its list. Pulling the list down at
 * its top shows the header (state 1, then 2 past the header's height); releasing in state 2
 * refreshes (state 3) until onRefreshComplete, otherwise the header hides again (state 0).
 */
public class PullRefreshContainerView extends LinearLayout {

    ProgressBar progressBar;
    ImageView arrowImage;
    TextView labelText;
    Animation rotateUpAnim;
    Animation rotateDownAnim;

    /**
     * Every state change reaches the handler through moveTo, which filters out repeats.
     */
    private final PullRefreshStateHandler stateHandler = new PullRefreshStateHandler(this);
    private final View header;
    private final int headerHeight;
    private int state = 0;
    private float downY;

    public PullRefreshContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, this, false);
        progressBar = (ProgressBar) header.findViewById(R.id.pull_refresh_progress);
        arrowImage = (ImageView) header.findViewById(R.id.pull_refresh_arrow);
        labelText = (TextView) header.findViewById(R.id.pull_refresh_label);
        rotateUpAnim = rotation(0, 180);
        rotateDownAnim = rotation(180, 0);
        // Read from the inflated layout params, so the header layout needs a fixed pixel height;
        // wrap_content or match_parent would give -2 or -1 here and break the hiding margin.
        headerHeight = header.getLayoutParams().height;
        // Index 0 keeps the header above the content, which isContentAtTop looks for at index 1.
        addView(header, 0);
        setHeaderTop(-headerHeight);
    }

    private static Animation rotation(float from, float to) {
        Animation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Each arrow flip lasts 250 ms, and fillAfter keeps the arrow at its end angle between
        // states.
        animation.setDuration(250);
        animation.setFillAfter(true);
        return animation;
    }

    public void setListener(PullRefreshListener listener) {
        stateHandler.setListener(listener);
    }

    /** Hides the header after the listener's refresh has finished. */
    public void onRefreshComplete() {
        setHeaderTop(-headerHeight);
        moveTo(0);
    }

    private void moveTo(int newState) {
        // A MOVE event in the same band as the last one does not reapply the state.
        if (newState != state) {
            state = newState;
            stateHandler.applyState(newState);
        }
    }

    private void setHeaderTop(int top) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = top;
        header.setLayoutParams(params);
    }

    private boolean isContentAtTop() {
        View content = getChildAt(1);
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // A list counts as at its top when position 0 is the first visible item and its first
            // row has not scrolled above the top padding. An empty list also counts.
            return list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Content that is not a list, or no content at all, counts as at its top when it is not
        // scrolled.
        return content == null || content.getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Only a downward MOVE from the recorded down point is stolen, and only outside a refresh.
        // DOWN is never intercepted, so taps still reach the content.
        return state != 3 && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() > downY && isContentAtTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh every touch is declined, so the header stays fully open.
        if (state == 3) {
            return false;
        }
        // Integer half of the finger travel. Example: with downY 100, y 300 and headerHeight 80,
        // pulled is 100, the header top is 20 and the state is 2. With y 200, pulled is 50, the
        // top is -30 and the state is 1.
        int pulled = (int) (ev.getY() - downY) / 2;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            setHeaderTop(Math.max(pulled, 0) - headerHeight);
            moveTo(pulled < headerHeight ? 1 : 2);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing past the header height pins the header at top 0 and starts the refresh. A
            // shorter pull, or a cancel, hides the header and returns to state 0.
            if (state == 2) {
                setHeaderTop(0);
                moveTo(3);
            } else {
                onRefreshComplete();
            }
            break;
        }
        return true;
    }
}
