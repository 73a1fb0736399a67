/*
 * Callback that SimpleItemOverlay fires when any of its markers is tapped.
 */
package com.quararex.wifilocating.map.gmap;

public interface OverlayTapListener {
	
	public abstract void onItemTap();

}
