/*
 * Holds one keyword and tests candidate strings against it without regard to case. addKeyword
 * separately records keyword and value pairs in a list and a map. matchesAny and matchesKeyword
 * consult only the single keyword set through setKeyword.
 */
package com.quararex.wifilocating.netutil;

import java.util.ArrayList;
import java.util.HashMap;

public final class KeywordMatcher {

    private String keyword;
    private ArrayList keywords;
    private HashMap keywordValues;

    public KeywordMatcher() {
        keywords = new ArrayList();
    }

    public final String getKeyword() {
        return keyword;
    }

    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Creates the list or map on first use if either is missing. A duplicate keyword is appended
     * to the list again, while its map value is replaced by the newer one.
     */
    public final void addKeyword(String keyword, String value) {
        if (keywords == null) {
            keywords = new ArrayList();
        }
        if (keywordValues == null) {
            keywordValues = new HashMap();
        }
        keywords.add(keyword);
        keywordValues.put(keyword, value);
    }

    /**
     * Stops at the first candidate that matches and returns false when called with no arguments.
     * For example, a stored keyword Home with candidates x and HOME returns true at the second
     * candidate.
     */
    public final boolean matchesAny(String... keywords) {
        boolean matched = false;
        for (String keyword : keywords) {
            if (matchesKeyword(keyword)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public final boolean matchesKeyword(String keyword) {
        // A null candidate never matches. While the stored keyword is null, every candidate fails
        // too, because equalsIgnoreCase(null) is false.
        return keyword == null ? false : keyword.equalsIgnoreCase(this.keyword);
    }
}
