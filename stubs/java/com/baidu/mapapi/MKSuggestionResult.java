/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import java.util.ArrayList;

/** Answer of a suggestion search. */
public class MKSuggestionResult {
    private final ArrayList<MKSuggestionInfo> items;

    public MKSuggestionResult(ArrayList<MKSuggestionInfo> items) {
        this.items = items;
    }

    public int getSuggestionNum() {
        return items.size();
    }

    public MKSuggestionInfo getSuggestion(int index) {
        return items.get(index);
    }
}
