/*
 * Fits hot words into the two rows of the home-screen search widget and binds each shown word to a
 * web search. The pool starts from string resources and SearchKeywordStore, fetchHotWords replaces
 * it from the hot-word service, and shouldRequest, using the timestamp fetchHotWords stores, tells
 * callers when the next fetch is due. All state is static and shared between calls: hotWords is
 * the pool, startIndex and shownCount page through it, and comma-wrapped strings record which
 * words were shown so that advance moves on to fresh ones.
 */
package com.quararex.wifilocating.ui.support.search;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.KeyWordInputActivity;
import com.quararex.wifilocating.ui.activity.support.TransitionIntentService;
import com.quararex.wifilocating.ui.support.WebSearchProvider;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 桌面搜索小工具辅助类 包括参数，读取，更新，绑定方法
 * 
 */
public final class SearchWidget {
    public static String searchTag;

    // 热点词，空项表示没有内容
    public static String[] hotWords = new String[40];
    
    /**
     * Slots 0 to 9 match textViewIds; an empty or null slot hides its view. loadHotWords swaps in
     * a 40-slot copy of hotWords, and updateViews only reads the first ten.
     */
    public static String[] displayWords = new String[10];

    // 显示数据运算,用以索引hotWords，前两行
    public static int startIndex = 0;
    
    // 显示数据运算,当前界面显示的个数
    public static int shownCount = 0;    

    // 搜索地址前缀
    public static String searchUrl;

    private static boolean initialized = true;

    // 补位时已使用的关键词，避免重复显示
    private static String usedWords = ",";

    // 实现循环滑动使用 记录上次和本次显示的信息
    private static String previousWords = ",";

    /**
     * Comma-wrapped words placed by the first pass of the latest layout; advance moves it into
     * previousWords.
     */
    private static String currentWords = ",";

    // 两行，每行5个：displayWords[0]~displayWords[4]、displayWords[5]~displayWords[9]
    public static int[] textViewIds = new int[]{R.id.search_widget_textView1,
        R.id.search_widget_textView2, R.id.search_widget_textView3, R.id.search_widget_textView4,
        R.id.search_widget_textView5, R.id.search_widget_textView6, R.id.search_widget_textView7,
        R.id.search_widget_textView8, R.id.search_widget_textView9, R.id.search_widget_textView10};

    /**
     * Separator images between neighbouring words, shown at index i - 1 when slot i has a word;
     * zero marks a slot with no image view, so slot 5 adds no separator before the second row.
     */
    public static int[] imageViewIds = new int[]{R.id.search_widget_imageView1,
        R.id.search_widget_imageView2, R.id.search_widget_imageView3, R.id.search_widget_imageView4,
        0, R.id.search_widget_imageView6, R.id.search_widget_imageView7,
        R.id.search_widget_imageView8, R.id.search_widget_imageView9, 0};;

    /**
     * Moves startIndex past the words shown last time and lays out again, then records the words
     * just shown as previousWords so the next fill pass skips them. Example: startIndex 0 and
     * shownCount 7 make the new layout start at the eighth non-empty word.
     */
    public static void advance(SearchWidgetViews widget) {
        init(widget.getContext());
        startIndex += shownCount;
        updateViews(widget);
        previousWords = currentWords;
        currentWords = "";
    }

    public static void init(Context context) {
        if (initialized) {
            initialized = false;
            loadHotWords(context);
        }
    }

    /**
     * Seeds slots 0 to 7 from string resources, stores them with the default URL and current
     * startIndex, then lays the previously stored keywords over them. The store's array ends with
     * the start index and then the URL; empty entries keep the seeded words, and an empty URL
     * falls back to Config.searchUrlPrefix.
     */
    public static void loadHotWords(Context context) {
        String[] rt = SearchKeywordStore.loadKeywords(context);

        hotWords[0] = context.getString(R.string.hot_words1);
        hotWords[1] = context.getString(R.string.hot_words2);
        hotWords[2] = context.getString(R.string.hot_words3);
        hotWords[3] = context.getString(R.string.hot_words4);
        hotWords[4] = context.getString(R.string.hot_words5);
        hotWords[5] = context.getString(R.string.hot_words6);
        hotWords[6] = context.getString(R.string.hot_words7);
        hotWords[7] = context.getString(R.string.hot_words8);
        String[] newKeyWords = hotWords;
        String[] workingKeyWords;
        if (newKeyWords != null && newKeyWords.length > 0) {
            workingKeyWords = new String[newKeyWords.length];
            for (int i = 0; i < newKeyWords.length; i++) {
                workingKeyWords[i] = newKeyWords[i];
            }
        }
        else {
            workingKeyWords = new String[0];
        }
        displayWords = workingKeyWords;
        // The store was read above before this save, so the overlay below still uses the earlier
        // entries.
        SearchKeywordStore.saveKeywords(context, hotWords, Config.searchUrlPrefix, true,startIndex);

        // 用已保存的关键词覆盖默认热词
        for (int i = 0; i < rt.length - 2; i++) {
            if (TextUtils.isEmpty(rt[i])) {
            }
            else {
                hotWords[i] = rt[i];
            }
        }
        searchUrl = rt[rt.length - 1];
        startIndex = Integer.parseInt(rt[rt.length - 2]);

        if (StringUtils.isEmpty(searchUrl)) {
            searchUrl = Config.searchUrlPrefix;
        }
    }

    /**
     * Lays out in two passes and writes the result into the RemoteViews. The first takes non-empty
     * words in order from startIndex, filling a row while widths fit 38 units, up to five words.
     * The second fills leftover width with words walked backward from the one before startIndex,
     * skipping any in previousWords or usedWords.
     */
    public static void updateViews(SearchWidgetViews widget) {
        Context context = widget.getContext();
        init(context);

        if (StringUtils.isEmpty(searchUrl)) {
            return;
        }

        ArrayList<String> hwsList = new ArrayList<String>();
        int size = SearchWidget.hotWords.length;
        for (int i = 0; i < size; i++) {
            if(!StringUtils.isEmpty(hotWords[i]))
                hwsList.add(hotWords[i]);
        }

        size = hwsList.size();
        // Wraps startIndex into the pool and clears usedWords, so fill words can reappear after a
        // full cycle; with 12 words, startIndex 14 becomes 2.
        if (startIndex >= size) {
            startIndex %= size;
            usedWords = ",";
        }

        // 重置
        shownCount = 0;

        StringBuilder builder = new StringBuilder(",");
        int iBegin = startIndex;
        // iEnd is the word just before startIndex, so the first pass places at most size - 1 words
        // and never wraps onto its own start.
        int iEnd = (startIndex + size - 1) % size;

        int[] pPoint = new int[2];
        int[] rest = new int[2];
        String lineNo;

        // Row budget in measureTextLength units; every word after the first in a row is charged 2
        // more for the gap.
        final int eachLen = 38;
        final int sep = 2;

        for (int i = 0; i < 2; i++) {
            int leftStart = i * 5;
            int leftEnd = (i + 1) * 5;
            lineNo = "lineNo " + i;
            boolean moveIndex = false;
            int remainder = eachLen;

            int testPPoint = leftStart;

            for (int j = 0;; j++) {
                if (j >= 100)
                    break;

                String s1 = hwsList.get(iBegin);
                int textLen = HotWordParser.measureTextLength(s1);

                // 过长时截断并在末尾添加省略号
                if (textLen > eachLen) {
                    // Drops chars until the width is below 36: a 20-char Chinese word of width 40
                    // keeps 17 chars (34), and the wide ellipsis brings it to 36.
                    while (HotWordParser.measureTextLength(s1) >= 36)
                        s1 = s1.substring(0, s1.length() - 1);

                    s1 += "…";
                    textLen = HotWordParser.measureTextLength(s1);

                    hwsList.set(iBegin, s1);// 修改
                }

                // 非行首的词需要加上间隔
                if (moveIndex) {
                    textLen += sep;
                }

                // Example: from 38 a width-10 word leaves 28, then a width-8 word costs 10 with
                // its gap and leaves 18.
                if (0 < remainder && remainder >= textLen) {
                    // 能够容纳,放入列表
                    remainder -= textLen;

                    // 显示词展示
                    displayWords[testPPoint] = s1;
                    builder.append(s1);
                    builder.append(",");
                } else {
                    // The word that doesn't fit is not skipped: shownCount stays put, so the next
                    // row starts with it.
                    break;
                }

                testPPoint++;

                shownCount++;
                iBegin = (iBegin + 1) % size;
                // 记录本行的插入位置和剩余宽度
                pPoint[i] = testPPoint;
                rest[i] = remainder;
                // 所有热词都已轮到
                if (iBegin == iEnd) {
                    break;
                }
                // 本行已满
                if (testPPoint >= leftEnd) {
                    rest[i] = 0;
                    break;
                }
                moveIndex = true;
            }
            // 矫正偏移指针，下一行从下一个位置开始
            for (int j = testPPoint; j < leftEnd; j++) {
                // Blanks the unused slots of this row so words from an earlier layout are hidden.
                displayWords[j] = "";

                lineNo = "empty pPoint:" + j;
            }
            iBegin = (startIndex + shownCount) % size;
        }

        // 矫正偏移指针，注意 回滚边界处理
        iBegin = (startIndex - 1 + size) % size;
        iEnd = (startIndex + shownCount) % size;

        // 第二次循环：用未使用的关键词填补剩余空间
        lineNo = Arrays.toString(pPoint) + "  " + Arrays.toString(rest);

        // Only rows with width left in rest get fill words; a row where the first pass placed
        // nothing keeps rest 0 and is skipped.
        for (int i = 0; i < 2; i++) {
            int leftEnd = (i + 1) * 5;
            int j = 0;
            // Each row starts the backward walk at the same word; usedWords keeps the second row
            // from repeating the first row's fill words.
            int index = iBegin;
            for (;; j++) {
                if (j >= 100)
                    break;
                // 进入第二次循环条件：剩余空间足够
                if (rest[i] <= 0)
                    break;
                // 条件：相遇了
                if (index == iEnd)
                    break;
                // 条件：超出行尾
                if (pPoint[i] >= leftEnd) {
                    break;
                }

                String s1 = hwsList.get(index);
                // 跳过已经使用的关键词
                if ((previousWords + usedWords).indexOf("," + s1 + ",") != -1) {
                } else {
                    int textLen = HotWordParser.measureTextLength(s1) + sep;
                    if (rest[i] >= textLen) {
                        rest[i] -= textLen;

                        displayWords[pPoint[i]] = s1;
                        // usedWords lasts across layouts until startIndex wraps, so a word is used
                        // as filler at most once per cycle.
                        usedWords += s1;
                        usedWords += ",";
                        lineNo = "pPoint " + pPoint[i] + "  " + s1 + "  " + usedWords;
                        pPoint[i]++;
                    }
                }
                // Adding size - 1 modulo size steps one place back without going negative; with 12
                // words, 0 becomes 11.
                index = (index - (1 - size)) % size;
            }

        }

        currentWords = builder.toString();

        String startNo = "startNo:" + startIndex + ", showCnt:" + shownCount;

        Intent intent = new Intent(context, TransitionIntentService.class);

        String sTextView[] = {"transition.intentservice.appwidget.clicktext1",
            "transition.intentservice.appwidget.clicktext2",
            "transition.intentservice.appwidget.clicktext3",
            "transition.intentservice.appwidget.clicktext4",
            "transition.intentservice.appwidget.clicktext5",
            "transition.intentservice.appwidget.clicktext6",
            "transition.intentservice.appwidget.clicktext7",
            "transition.intentservice.appwidget.clicktext8",
            "transition.intentservice.appwidget.clicktext9",
            "transition.intentservice.appwidget.clicktext10"};

        RemoteViews rv = widget.getRemoteViews();

        // Every slot and separator is hidden first and shown again only for a non-empty word, so
        // emptied slots disappear.
        for (int i = 0; i < textViewIds.length; i++) {
            rv.setViewVisibility(textViewIds[i], View.GONE);
            if (imageViewIds[i] != 0)
                rv.setViewVisibility(imageViewIds[i], View.GONE);
            if (StringUtils.isEmpty(displayWords[i])) {
                continue;
            }

            rv.setViewVisibility(textViewIds[i], View.VISIBLE);
            rv.setTextViewText(textViewIds[i], displayWords[i]);
            if (i > 0 && imageViewIds[i - 1] != 0)
                rv.setViewVisibility(imageViewIds[i - 1], View.VISIBLE);

            Intent subIntent = new Intent(intent);

            // Each slot gets its own action, so its PendingIntent is not matched to another
            // slot's; with flags 0 an existing match would be reused unchanged.
            subIntent.setAction(sTextView[i]);
            // The click URI appends =, the URL-encoded word and an sn parameter from getDhid to
            // searchUrl, which therefore has to end with the query key.
            subIntent.setData(Uri.parse(searchUrl + "=" + URLEncoder.encode(displayWords[i]) + "&sn="
                    + GlobalApplication.getInstance().getPreferenceStore().getDhid()));

            PendingIntent pi = PendingIntent.getService(context, 0, subIntent, 0);
            rv.setOnClickPendingIntent(textViewIds[i], pi);
        }

        widget.markNeedUpdate();
    }

    /**
     * 绑定搜索按钮和刷新按钮的点击事件
     */
    public static void bindButtons(SearchWidgetViews widget) {
        Context context = widget.getContext();
        RemoteViews rv = widget.getRemoteViews();
        PendingIntent pi;

        // 搜索按钮
        Intent intent;
        intent = new Intent(context, KeyWordInputActivity.class);
        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.appwidget_ic_search1, pi);

        // 刷新按钮
        intent = new Intent(new Intent(context, TransitionIntentService.class));
        intent.setAction("transition.intentservice.appwidget.clickrefresh");
        pi = PendingIntent.getService(context, 0, intent, 0);
        rv.setOnClickPendingIntent(R.id.widget_img2, pi);
    }

    /**
     * 从服务器获取关键词
     * 
     * @return 是否获取并保存了关键词
     */
    public static boolean fetchHotWords(Context context) {
        try {
            String requestUrl = "http://hotwords.example/Rest/MobileBrowserFacade/HotWordGet?format=json&counts=40";
            requestUrl += "&src=" + "wk001";
            requestUrl += WebSearchProvider.snSuffix;
            String result = HttpUtil.fetchString(requestUrl, "UTF-8");
            if (!TextUtils.isEmpty(result)) {
                // 解析关键字
                String[] newKeyWords = HotWordParser.parseHotWords(result);

                // 保存时间戳
                try {
                    // The time in seconds is stored whenever a non-empty body arrives, before the
                    // words are checked; shouldRequest compares against it.
                    SharedPreferences sp = context.getSharedPreferences("appWidgetSharedPreferences", Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor spe = sp.edit();
                        int nowTime = (int) (System.currentTimeMillis() / 1000);
                        spe.putInt("appWidgetRequestKeyword", nowTime);
                        spe.commit();
                    }
                }
                catch (Exception e) {
                }

                if (newKeyWords != null && newKeyWords.length > 0) {
                    // A fresh 40-slot pool replaces the old one; slots the parser left empty stay
                    // null.
                    hotWords = new String[40];
                    for (int i = 0; i < newKeyWords.length; i++) {

                        // 表示过滤后的热点词为空
                        if (TextUtils.isEmpty(newKeyWords[i])) {
                        }
                        else {
                            hotWords[i] = newKeyWords[i];
                        }
                    }

                    // 搜索tag和url前缀
                    String[] tagAndUrl = HotWordParser.parseTagAndUrl(result);
                    searchTag = tagAndUrl[0];
                    searchUrl = tagAndUrl[1];

                    if (hotWords != null && hotWords.length > 0) {
                        // Saving comes before loadHotWords, because that method reseeds slots 0 to
                        // 7 from resources and restores them only from what the store returns.
                        SearchKeywordStore.saveKeywords(context, hotWords, searchUrl, false,1);
                    }

                    loadHotWords(context);
                    return true;
                }
            }
        }
        catch (Exception ex) {
        }
        return false;
    }

    /**
     * Returns false while fewer than 7200 seconds have passed since the time fetchHotWords stored;
     * nothing stored (0) or a preference failure makes a fetch due. When due it also sets
     * WebSearchProvider.snSuffix, carrying the getDhid value only if the widget is in use.
     */
    public static boolean shouldRequest(Context context) {
        boolean mustRequestKeyWord = false;
        int nextRequestKeyWordSec = 7200;
        try {
            SharedPreferences sp = context.getSharedPreferences("appWidgetSharedPreferences", Context.MODE_PRIVATE);
            if (sp != null) {
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                int oldTime = sp.getInt("appWidgetRequestKeyword", 0);
                if (nowTime - oldTime < nextRequestKeyWordSec) {
                    mustRequestKeyWord = false;
                }
                else {
                    mustRequestKeyWord = true;
                }
                if (!mustRequestKeyWord) {
                    return mustRequestKeyWord;
                }
            }
        }
        catch (Exception e) {
        }
        if (WebSearchProvider.isWidgetInUse(context)) {
            WebSearchProvider.snSuffix = "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid();
        }
        else {
            WebSearchProvider.snSuffix = "";
        }
        return true;
    }

}
