/*
 * Returns a place picked from Baidu suggestions to the calling screen. Each edit that trims to
 * non-empty text starts the shared engine and asks for suggestions. The callback built in onCreate
 * then refills keyList and refreshes the adapter that shares it. A tapped row sends back that
 * row's key and city, while btnSearch sends the typed text with the first row's city.
 */
package com.quararex.wifilocating.map.bmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSuggestionInfo;
import com.baidu.mapapi.MKSuggestionResult;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.SearchResultListener;
import com.quararex.wifilocating.netutil.SuggestionResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keyword search for the nearby map: place names are suggested while typing; a picked suggestion,
 * or the typed word, goes back to the map as "addr" with its "city".
 */
public class MapKeySearchActivity extends Activity implements TextWatcher {

  private EditText keyEdit;
  /**
   * Each element is a HashMap with "key" and "city" entries; the adapter reads this same list, so
   * changes show only after notifyDataSetChanged.
   */
  private final ArrayList keyList = new ArrayList();
  private KeyListAdapter keyAdapter;
  private MKSearch search;

  private void finishWith(String city, String addr) {
    Intent data = new Intent();
    data.putExtra("city", city);
    data.putExtra("addr", addr);
    setResult(RESULT_OK, data);
    finish();
  }

  /** Searches the typed word, in the city of the first suggestion. */
  public void btnSearch(View view) {
    // With no suggestions the city is empty; a null city in a row turns into the text "null"
    // through String.valueOf.
    String city = keyList.isEmpty() ? "" : String.valueOf(((HashMap) keyList.get(0)).get("city"));
    finishWith(city, keyEdit.getText().toString().trim());
  }

  @Override
  public void afterTextChanged(Editable s) {
    String key = s.toString().trim();
    // Blank or all-space input runs no query, so the list keeps the previous suggestions.
    if (key.length() > 0) {
      MapManager.getInstance().engine.start();
      search.suggestionSearch(key);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_map_keysearch_b);
    keyEdit = (EditText) findViewById(R.id.act_map_keysearch_input);
    ListView listView = (ListView) findViewById(R.id.act_map_keysearch_list);
    keyAdapter = new KeyListAdapter(this, keyList);
    listView.setAdapter(keyAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes keyList directly, which holds because the adapter was built on this
        // same list.
        HashMap item = (HashMap) keyList.get(position);
        finishWith(String.valueOf(item.get("city")), String.valueOf(item.get("key")));
      }
    });

    SearchResultListener listener = new SearchResultListener();
    listener.setSuggestionCallback(new SuggestionResultCallback() {
      @Override
      public void onSuggestionResult(MKSuggestionResult result, int error) {
        // Clearing first means an error or null result leaves an empty list, not stale rows.
        keyList.clear();
        // The error and null checks sit in the loop condition, so a failed result adds no rows.
        for (int i = 0; error == 0 && result != null && i < result.getSuggestionNum(); i++) {
          MKSuggestionInfo info = result.getSuggestion(i);
          HashMap item = new HashMap();
          item.put("key", info.key);
          item.put("city", info.city);
          keyList.add(item);
        }
        keyAdapter.notifyDataSetChanged();
      }
    });
    // The engine is started before init, and the watcher is added only after init, so no typing
    // can reach a search that is not yet set up.
    search = new MKSearch();
    MapManager.getInstance().engine.start();
    search.init(MapManager.getInstance().engine.getMapManager(), listener);
    keyEdit.addTextChangedListener(this);
  }
}
