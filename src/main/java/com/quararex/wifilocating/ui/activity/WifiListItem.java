package com.quararex.wifilocating.ui.activity;

/**
 * One dialog row: its text and whether it is drawn highlighted.
 */
final class WifiListItem {
    final WifiListActivity activity;
    String text;
    boolean highlighted;

    public WifiListItem(WifiListActivity wifilistactivity, String text,
                        boolean highlights) {
        this.activity = wifilistactivity;
        this.text = text;
        this.highlighted = highlights;
    }
}
