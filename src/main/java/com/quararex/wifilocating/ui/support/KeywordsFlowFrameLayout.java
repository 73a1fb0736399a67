/*
 * Floats up to 13 keywords across the frame as TextViews with random slots, colours and sizes,
 * animating the old words out and the new words in. Callers fill the list with addKeyword and then
 * call startAnimateOut. It starts out-animations on the current children, marks a layout as
 * pending and calls layoutKeywords. If the size is not known yet, onGlobalLayout repeats the
 * attempt once the width and height change. layoutKeywords splits the words into an upper and a
 * lower half, and layoutViews sorts each half by distance from the centre line, pulls words
 * inward, adds them and starts their entry animation. Each label's tag int[] {left, top, text
 * width, distance from centre} carries its geometry between these steps.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class KeywordsFlowFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The animation objects are static, so each new instance rebuilds them and every instance
     * shares the latest set.
     */
    private void init() {
        lastAnimTime = 0;
        duration = 800; // default
        random = new Random();
        // The initial capacity of 13 matches the limit that addKeyword enforces.
        keywords = new Vector<String>(13);
        // Registering for global layout is how the view learns its width and height, which
        // layoutKeywords needs before it can place anything.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        interpolator = AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.decelerate_interpolator);
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        scaleDownAnimation = new ScaleAnimation(2f, 1f, 2f, 1f);
        scaleUpAnimation = new ScaleAnimation(1f, 2f, 1f, 2f);
        scaleInAnimation = new ScaleAnimation(0f, 1f, 0f, 1f);
        scaleOutAnimation = new ScaleAnimation(1f, 0f, 1f, 0f);
    }

    public KeywordsFlowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public KeywordsFlowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeywordsFlowFrameLayout(Context context) {
        super(context);
        init();
    }

    /**
     * objParams is {left, top, width}. Types 1 and 3 enter and types 2 and 4 leave; an unknown
     * type yields a set with no animations, though the duration is still set. Because shifts bind
     * looser than + and -, the outer offset is ((left + width/2) - center_x) * 2. For example,
     * left 100, width 60 and center_x 200 give -140, so type 1 starts 140 px to the left and
     * slides in.
     */
    private AnimationSet createAnimationSet(int[] objParams, int center_x, int center_y, int animationType) {
        AnimationSet mas = new AnimationSet(true);
        mas.setInterpolator(interpolator);
        TranslateAnimation ta;

        if (animationType == 1) { // 从外侧缩小进入
            mas.addAnimation(fadeInAnimation);
            mas.addAnimation(scaleDownAnimation);
            ta = new TranslateAnimation(objParams[0] + (objParams[2] >> 1) - center_x << 1, 0, objParams[1] - center_y << 1, 0);
            mas.addAnimation(ta);
        } else if (animationType == 2) { // 放大向外侧退出
            mas.addAnimation(fadeOutAnimation);
            mas.addAnimation(scaleUpAnimation);
            ta = new TranslateAnimation(0, objParams[0] + (objParams[2] >> 1) - center_x << 1, 0, objParams[1] - center_y << 1);
            mas.addAnimation(ta);
        } else if (animationType == 4) { // 缩小向中心退出
            mas.addAnimation(fadeOutAnimation);
            mas.addAnimation(scaleOutAnimation);
            // Moves by (center_x - left, center_y - top), which takes the label's top-left corner
            // to the centre while it shrinks.
            ta = new TranslateAnimation(0, -objParams[0] + center_x, 0, -objParams[1] + center_y);
            mas.addAnimation(ta);
        } else if (animationType == 3) { // 从中心放大进入
            mas.addAnimation(fadeInAnimation);
            mas.addAnimation(scaleInAnimation);
            ta = new TranslateAnimation(-objParams[0] + center_x, 0, -objParams[1] + center_y, 0);
            mas.addAnimation(ta);
        }
        mas.setDuration(duration);
        return mas;
    }

    /**
     * Exchange sort of the first count labels by tag[3] ascending, done in place and O(n²); labels
     * past count are left untouched.
     */
    private static void sortByDistance(LinkedList lList, int count) {
        // 按与中心点的绝对距离由小到大排列
        for (int j = 0; j < count; j++) {
            for (int k = j + 1; k < count; k++) {
                int jTag[] = (int[]) ((TextView) lList.get(j)).getTag();
                int kTag[] = (int[]) ((TextView) lList.get(k)).getTag();
                if (kTag[3] < jTag[3]) { // 绝对距离比较
                    TextView temp = ((TextView) lList.get(j));
                    lList.set(j, lList.get(k));
                    lList.set(k, temp);
                }
            }
        }
    }

    /**
     * Walks the labels nearest-first. For each one, it looks back from i-1 for the first earlier
     * label on the same side whose horizontal span overlaps; that label's vertical gap becomes the
     * slack. With no overlapping label, the slack is the label's own distance from centre. Slack
     * of radius or less means no move; larger slack pulls the label toward the centre. Each label
     * is then added at its margins and animated in.
     */
    private void layoutViews(LinkedList lList, int center_x, int center_y, int radius) {
        TextView label;
        int tag[];
        int startPos;
        int endPos;
        int dsum;
        int i;
        int t;
        int cur_top;
        int gap_sum;

        int count = lList.size();
        sortByDistance(lList, count);
        for (i = 0; i < count; i++) {
            label = (TextView) lList.get(i);
            tag = (int[]) label.getTag();
            // 注意t有可能为负数
            t = tag[1] - center_y;
            dsum = Math.abs(t);

            for (int j = i - 1; j >= 0; j--) {
                int c[] = (int[]) ((TextView) lList.get(j)).getTag();
                startPos = c[0];// 本列前序结点的X轴位置
                endPos = startPos + c[2];
                cur_top = c[1] - center_y;

                // A product of zero, with either label exactly on the centre line, is never
                // treated as the same side.
                if (cur_top * t > 0) { // 位于同侧: t1*t2 > 0
                    int right = tag[0] + tag[2];
                    if ((tag[0] >= startPos && tag[0] <= endPos) || (right >= startPos && right <= endPos)
                            || (startPos >= tag[0] && startPos <= right) || (endPos >= tag[0] && endPos <= right)) {
                        // 位于同行: 两个处于同侧的元素左边界和右边界中至少有一个在对应的另一个框内部
                        gap_sum = Math.abs(tag[1] - c[1]); // 相邻结点绝对值
                        // A gap wider than radius leaves room to move closer; otherwise dsum = 0
                        // keeps the label where it is.
                        if (gap_sum > radius) {// 两结点间距超过半径时，按间距重排
                            dsum = gap_sum;
                            break;
                        }
                        dsum = 0; // 间距未超过半径，无需调整
                        break;
                    }
                }
            }

            // 结点重新排列
            if (dsum > radius) {
                dsum -= radius; // 用于调整的空间
                // t is non-zero here, because a zero t leaves dsum at 0. t / (t = Math.abs(t))
                // reads the old t first and yields its sign. Example: dsum 50 and radius 20 give
                // slack 30, and the shift is 15..29; with t = -80 the sign is -1, so subtracting
                // moves the label down toward the centre.
                int changeDist = Math.max(random.nextInt(dsum), dsum >> 1)
                        * (t / (t = Math.abs(t)));
                tag[1] -= changeDist;// 向中心方向调整位移
                tag[3] = Math.abs(tag[1] - center_y);

                // Re-sorts the placed prefix, including this label, so that later labels compare
                // against neighbours in distance order.
                sortByDistance(lList, i + 1);// 重新插入排序
            }

            // Placement is by margins from the top-left, which is why the tag stores left and top.
            LayoutParams p = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.LEFT | Gravity.TOP;
            p.leftMargin = tag[0];
            p.topMargin = tag[1];
            addView(label, p); // 必须先添加到容器中，然后进行动画处理
            label.startAnimation(createAnimationSet(tag, center_x, center_y,
                    inAnimType));
        }
    }

    /**
     * Returns false without doing anything unless the size is known, words exist and a layout is
     * pending. Clearing layoutPending means one layout per startAnimateOut call.
     */
    private boolean layoutKeywords() {
        if (width <= 0 || height <= 0 || keywords == null || keywords.size() <= 0
                || !layoutPending) {
            return false;
        }
        layoutPending = false;
        lastAnimTime = System.currentTimeMillis();

        int center_x = width >> 1; // 以控件的中心作为原点
        int center_y = height >> 1;
        int lSize = keywords.size();
        // Each word gets an equal slot. For example, width 480, height 320 and 8 words give dis_x
        // 60 and dis_y 40, so x slots are 0, 60, ... 420 and y slots are 10, 50, ... 290.
        int dis_x = width / lSize;
        int dis_y = height / lSize;

        // x and y slots are drawn separately without replacement, so their pairing is random and
        // no two words share a column or row slot.
        LinkedList x = new LinkedList();
        LinkedList y = new LinkedList();
        int px;
        int py;
        for (int i = 0; i < lSize; i++) {
            x.add(Integer.valueOf(px = (i * dis_x)));
            y.add(Integer.valueOf(py = (i * dis_y + (dis_y >> 2))));
        }

        LinkedList upList = new LinkedList();
        LinkedList downList = new LinkedList();
        int randomIdx;
        int pos;

        // NO.2 布局排列
        int color_resources[] = { -12170087, -8177094, -12619700, -8158662, -9748624 };
        for (int i = 0; i < lSize; i++) {
            String text = (String) keywords.get(i);
            // A null entry ends the loop; any words after it are not shown.
            if (text == null) {
                break;
            }

            int randomColor = color_resources[random.nextInt(color_resources.length)];
            Random rand = random;
            randomIdx = rand.nextInt(x.size());
            px = ((Integer) x.remove(randomIdx)).intValue();
            py = ((Integer) y.remove(rand.nextInt(y.size()))).intValue();

            // The text size is 15 to 25 sp.
            int randomSize = rand.nextInt(11) + 15;

            TextView txtView = new TextView(getContext());
            txtView.setOnClickListener(mListener);

            txtView.setText(text);
            txtView.setTextColor(randomColor);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, randomSize);
            txtView.setGravity(Gravity.CENTER);

            // Measured after setTextSize, so the width reflects the chosen size; it is rounded up
            // to whole pixels.
            pos = (int) Math.ceil(txtView.getPaint().measureText(text));
            int[] objParams = new int[] { px, py, pos, 0 };
            // Pulls back a word that would pass width - dis_x/2. Example: width 480, dis_x 60, pos
            // 100 and px 420 give 520 > 450, so left becomes 320..349. A word in the first column
            // is pushed right to dis_x/3 .. dis_x-1.
            if (objParams[0] + pos > width - (dis_x >> 1)) {
                objParams[0] = width - pos - dis_x + rand.nextInt(dis_x >> 1);
            } else if (objParams[0] == 0) {
                objParams[0] = Math.max(rand.nextInt(dis_x), dis_x / 3);
            }
            objParams[3] = Math.abs((objParams[1] - center_y));// 此变量先用做与中心点距离，后面用做结点间线面距离判断
            txtView.setTag(objParams);

            // The split uses the final top position before layoutViews runs; a top exactly on the
            // centre line goes to the upper list.
            if (objParams[1] > center_y)// 需要此处判定，而不能绘制时判定
                downList.add(txtView);
            else
                upList.add(txtView);
        }
        // dis_y, one row slot, is the gap below which neighbouring words are left where they are.
        layoutViews(upList, center_x, center_y, dis_y);
        layoutViews(downList, center_x, center_y, dis_y);
        return true;
    }

    /**
     * 清除所有热词内容
     */
    public final void clearKeywords() {
        keywords.clear();
    }

    /**
     * 开始进行动画效果，并对已有热词进行布局
     * 
     * @param animType
     *            动画类型：1 为新词从外侧进入，2 为新词从中心进入
     * @return boolean 返回是否进入动画播放状态.
     */
    public final boolean startAnimateOut(int animType) {
        // Ignored until duration ms have passed since the last layout. animType 1 pairs in-type 1
        // with out-type 4, and 2 pairs 3 with 2; any other value keeps the previous types. Returns
        // true only when the new words were laid out now; otherwise the layout stays pending for
        // onGlobalLayout.
        boolean ret = false;
        if (System.currentTimeMillis() - this.lastAnimTime > duration) {
            this.layoutPending = true;

            if (animType == 1) {
                this.inAnimType = 1;
                this.outAnimType = 4;
            } else if (animType == 2) {
                this.inAnimType = 3;
                this.outAnimType = 2;
            }

            // 清理之前的所有TextView
            int childCount = getChildCount();
            if (childCount > 0) {
                TextView child;
                LayoutParams params;
                Animation animation;
                // Going from the last child down keeps removeView from shifting the indices not
                // yet visited.
                for (int i = childCount - 1; i >= 0; i--) {
                    child = (TextView) getChildAt(i);
                    if (child.getVisibility() == View.GONE) {
                        removeView(child);
                        continue;
                    }

                    params = (FrameLayout.LayoutParams) child.getLayoutParams();

                    // Three entries are enough, because createAnimationSet reads only left, top
                    // and width.
                    animation = createAnimationSet(new int[] { params.leftMargin,
                    params.topMargin, child.getWidth() }, width >> 1, height >> 1,
                    outAnimType);
                    child.startAnimation(animation);
                    animation.setAnimationListener(new ViewHideListener(this, child));
                }
            }
            ret = layoutKeywords();
        }
        return ret;
    }

    /**
     * 添加一个关键词内容到热词列表中
     * 
     * @param keyword
     *            要添加的热词内容
     * @return boolean 指示成功与否.
     */
    public final boolean addKeyword(String keyword) {
        // Once 13 words are held, further words are refused and false is returned.
        if (keywords.size() < 13) {
            return keywords.add(keyword);
        }
        return false;
    }

    @Override
    public void onGlobalLayout() {
        int iw = this.getWidth();
        int ih = this.getHeight();

        // Runs only when the size changed, and layoutKeywords still does nothing unless a layout
        // is pending.
        if (width != iw || height != ih) {
            width = iw;
            height = ih;

            layoutKeywords();
        }
    }

    /**
     * 设置动画持续的时间
     * 
     * @param duration
     *            动画时间，以毫秒为单位.
     */
    public void setDuration(long duration) {
        // Also sets the minimum interval between accepted startAnimateOut calls.
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        // The listener is attached when each TextView is created, so a change applies only to
        // labels created afterwards.
        mListener = listener;
    }

    private Random random;
    private Vector keywords;
    /**
     * Last measured size; both stay 0 until the first global layout, which blocks layoutKeywords.
     */
    private int width;
    private int height;
    private View.OnClickListener mListener;

    private long duration;
    private long lastAnimTime;
    private boolean layoutPending;

    /**
     * Both stay 0 until startAnimateOut receives type 1 or 2; a type of 0 makes createAnimationSet
     * add no animations.
     */
    private int inAnimType;
    private int outAnimType;

    private static Interpolator interpolator;
    private static AlphaAnimation fadeInAnimation;
    private static AlphaAnimation fadeOutAnimation;
    private static ScaleAnimation scaleDownAnimation;
    private static ScaleAnimation scaleUpAnimation;
    private static ScaleAnimation scaleInAnimation;
    private static ScaleAnimation scaleOutAnimation;
}
