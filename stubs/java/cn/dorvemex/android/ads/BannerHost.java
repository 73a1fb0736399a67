/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): holds the controller for the listeners that were its inner classes.
 */
package cn.dorvemex.android.ads;

final class BannerHost {
    BannerController controller;
}
