package com.quararex.wifilocating.ui.activity;

final class ScrollToTopRunnable implements Runnable {
    final WifiListUiHandler handler;

    ScrollToTopRunnable(WifiListUiHandler wifilistuihandler) {
        handler = wifilistuihandler;
    }

    @Override
    public final void run() {
        String message = (new StringBuilder())
                .append("getListView().getAdapter().getCount()=")
                .append(handler.activity.getListView().getAdapter().getCount())
                .toString();
        // Position 0 with offset 0 puts the first row flush with the list's top edge.
        handler.activity.getListView().setSelectionFromTop(0, 0);
    }
}
