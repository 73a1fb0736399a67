/*
 * Search entry screen that shows a cloud of up to 13 randomly chosen hot keywords above a text
 * field. Each resume reloads the hot words from SearchWidget, falls back to eight built-in string
 * resources when all are blank, and reshuffles the cloud. Tapping a keyword (source 7) or the
 * search button (source 8) builds a search URL from SearchWidget.searchUrl, the encoded keyword
 * and the stored dhid, opens it with ACTION_VIEW and finishes. A horizontal swipe reshuffles the
 * cloud with one of two animations, and both the back button and the back key hide the keyboard
 * and return to the home screen.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.support.KeywordsFlowFrameLayout;
import com.quararex.wifilocating.ui.support.search.SearchWidget;
import com.quararex.wifilocating.netutil.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键字输入界面
 */
public class KeyWordInputActivity extends Activity implements View.OnClickListener {
    /**
     * Starts empty and is replaced only in onResume when SearchWidget has hot words; onTouchEvent
     * handles swipes only while it is non-empty.
     */
    private ArrayList keywords = new ArrayList();
    private KeywordsFlowFrameLayout keywordsLayout;
    private EditText searchInput;
    /**
     * X position of the last ACTION_DOWN or ACTION_UP, compared with the next ACTION_UP to find
     * the swipe direction.
     */
    private float lastTouchX;

    /**
     * Launches the launcher home screen in a new task; any failure to start it is ignored.
     */
    private void goHome() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
    }
    
    /**
     * Draws random indexes into keywords without repeats, stopping after 13 distinct picks, once
     * every index has been picked, or after about ten thousand draws. keywords must not be empty,
     * because nextInt(0) throws; both callers guarantee this.
     */
    private static void fillRandomKeywords(KeywordsFlowFrameLayout flowLayout,
                                           ArrayList keywords) {
        List randoms = new ArrayList();
        Random rand = new Random();
        int total = keywords.size();
        int randMax = 13;
        // The leading "b," and the trailing comma after each pick make the ",num," search match
        // whole numbers only. Example: after picking 3 and 12 the string is "b,3,12,", so ",12,"
        // is found while ",1," and ",2," are not.
        String pickedIndexes = "b,";
        int i=0;
        while (true) {
            int num = rand.nextInt(total);
            if (pickedIndexes.indexOf("," + num + ",") == -1) {
                pickedIndexes += (num + ",");
                randoms.add(num);
            }
            if (randoms.size() >= randMax) {
                break;
            }
            if (randoms.size() >= total) {
                break;
            }
            // Caps the loop so that repeated duplicate draws cannot spin for long.
            if (i++>9999)
                break;
        }

        // Keywords are added in the order they were drawn.
        for (i = 0; i < randoms.size(); i++) {
            flowLayout.addKeyword((String)keywords.get((Integer) randoms.get(i)));
        }
    }

    private void openSearch(String keyword, int src) {
        try {
            String scheme = SearchWidget.searchUrl;
            // The device id from the preference store is appended after the keyword as an sn
            // parameter.
            String sn = "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid();

            // Sources 7 and 8 swap the wk001 source tag in the base URL for wk007 or wk008; any
            // other source keeps the base URL unchanged.
            switch (src) {
                case 7:
                    scheme = SearchWidget.searchUrl.replace("src=wk001&", "src=wk007&");
                    break;
                case 8:
                    scheme = SearchWidget.searchUrl.replace("src=wk001&", "src=wk008&");
                    break;
                    
            }
            Uri uri = null;
            // An empty keyword still opens a search, with an empty value before the sn parameter.
            // Example: "wifi map" is encoded as "wifi+map" and followed by "&sn=" and the dhid.
            if (TextUtils.isEmpty(keyword)) {
                uri = Uri.parse(scheme + "=" + sn);
            } else {
                uri = Uri.parse(scheme + "=" + URLEncoder.encode(keyword) + sn);
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, such as no app able to handle the URL, is swallowed and nothing is
            // shown.
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void btnBack(View v) {
        hideKeyboard(searchInput);
        goHome();
        finish();
    }

    public void btnSearch(View v) {
        hideKeyboard(searchInput);
        // Whatever is typed, including nothing, is searched with source 8.
        String keyword = searchInput.getText().toString();

        openSearch(keyword, 8);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Keyword views get this activity as their click listener in onResume; only TextView
        // clicks carry a keyword and are searched with source 7.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String keyword = tv.getText().toString();

            openSearch(keyword, 7);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_keywordinput);
        keywordsLayout = (KeywordsFlowFrameLayout) findViewById(R.id.act_keywordinput_keywords_flow);
        searchInput = (EditText) findViewById(R.id.act_keywordinput_edit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard(searchInput);
            goHome();
            finish();
            // Returns false even though the back key is handled by going home and finishing here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // init runs before hotWords is read, so the array used below reflects the current state.
        SearchWidget.init(getApplicationContext());
        int total = SearchWidget.hotWords.length;
        // An empty hotWords array leaves the previous keyword list and layout untouched, and no
        // keywords are drawn.
        if (total > 0) {
            keywords = new ArrayList();
            for (int i = 0; i < total; i++) {
                // Blank entries are skipped. If every entry is blank, the eight built-in hot words
                // fill the list instead, so the list is never empty past this point.
                if (StringUtils.isBlank(SearchWidget.hotWords[i])) {
                    continue;
                }
                keywords.add(SearchWidget.hotWords[i]);
            }
            if (keywords.isEmpty()) {
                keywords.add(getResources().getString(R.string.hot_words1));
                keywords.add(getResources().getString(R.string.hot_words2));
                keywords.add(getResources().getString(R.string.hot_words3));
                keywords.add(getResources().getString(R.string.hot_words4));
                keywords.add(getResources().getString(R.string.hot_words5));
                keywords.add(getResources().getString(R.string.hot_words6));
                keywords.add(getResources().getString(R.string.hot_words7));
                keywords.add(getResources().getString(R.string.hot_words8));
            }
            keywordsLayout.setDuration(800);
            keywordsLayout.setOnItemClickListener(this);
            fillRandomKeywords(keywordsLayout, keywords);
            keywordsLayout.startAnimateOut(1);
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keywords.size() > 0) {
            // Only a completed gesture reshuffles. A finger moving left ends with lastTouchX >
            // newX and uses animation 1, a finger moving right uses animation 2, and a tap with no
            // horizontal movement changes nothing.
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float newX = event.getX();
                    if (lastTouchX > newX) {
                        keywordsLayout.clearKeywords();
                        fillRandomKeywords(keywordsLayout, keywords);
                        keywordsLayout.startAnimateOut(1);
                    } else if (lastTouchX < newX) {
                        keywordsLayout.clearKeywords();
                        fillRandomKeywords(keywordsLayout, keywords);
                        keywordsLayout.startAnimateOut(2);
                    }
                    lastTouchX = newX;
                    break;
                default:
                    break;
            }
            // Touches are consumed while keywords exist; otherwise the default handling applies.
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

}
