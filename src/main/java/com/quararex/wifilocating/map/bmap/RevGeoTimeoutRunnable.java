/*
 * Unless paused, replaces the "revGeoing" keyword with "revGeoErr" after a reverse geocode times
 * out; nothing else changes.
 */
package com.quararex.wifilocating.map.bmap;

final class RevGeoTimeoutRunnable implements Runnable {
  final AddressEditTimeoutThread parent;

  RevGeoTimeoutRunnable(AddressEditTimeoutThread parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    if (!this.parent.activity.paused) {
      this.parent.activity.tracer.setKeyword("revGeoErr");
    }
  }

}
