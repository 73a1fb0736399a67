/*
 * Holds the query's latitude and longitude and passes them to queryNearby on a new thread.
 */
package com.quararex.wifilocating.map.bmap;

/**
 * Runs the nearby query off the UI thread.
 */
final class NearAPSearchThread extends Thread {
  final MapNearAPActivity activity;
  final double lati;
  final double longi;

  NearAPSearchThread(MapNearAPActivity activity, double lati, double longi) {
    this.activity = activity;
    this.lati = lati;
    this.longi = longi;
  }

  @Override
  public final void run() {
    // This runs on this thread, not the UI thread.
    MapNearAPActivity.queryNearby(activity, lati, longi);
  }
}
