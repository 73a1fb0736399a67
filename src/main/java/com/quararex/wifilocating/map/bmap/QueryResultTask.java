package com.quararex.wifilocating.map.bmap;

/**
 * Shows the nearby query result on the UI thread.
 */
final class QueryResultTask implements Runnable {
  final MapNearAPActivity activity;

  QueryResultTask(MapNearAPActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MapNearAPActivity.showQueryResult(activity);
  }
}
