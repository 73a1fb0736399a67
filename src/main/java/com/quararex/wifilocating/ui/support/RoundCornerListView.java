/*
 * A ListView that, on each touch down over a row, chooses one of four selector drawables. The
 * choice depends on whether the pressed row is the only row, the first, the last or a middle row.
 * The event then passes to ListView unchanged.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridato.wifinder17luyouqi.R;

/**
 *
 * 带圆角的ListView。
 *
 */
public class RoundCornerListView extends ListView {

    public RoundCornerListView(Context context) {
        super(context);
    }

    public RoundCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 拦截对ListView的触摸事件，改变选中图片。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int itemnum = pointToPosition(x, y);
            // A touch that lands on no row keeps whatever selector was set last.
            if (itemnum == AdapterView.INVALID_POSITION)
                break;
            else {
                if (itemnum == 0) {
                    // In a one-row list, row 0 is also the last row, so this case is tested before
                    // the plain top case.
                    if (itemnum == (getAdapter().getCount() - 1)) {
                        setSelector(R.drawable.round_corner_listview_oneitem);
                    } else {
                        setSelector(R.drawable.round_corner_listview_top);
                    }
                } else if (itemnum == (getAdapter().getCount() - 1)) {
                    setSelector(R.drawable.round_corner_listview_bottom);
                } else {
                    setSelector(R.drawable.round_corner_listview_middleitem);
                }
            }
            break;
        }
        // The base result is returned, so the list intercepts touches exactly as a plain ListView
        // would.
        return super.onInterceptTouchEvent(ev);
    }
}
