/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): called when the expanded window closes.
 */
package cn.dorvemex.android.ads;

interface ExpandCloseCallback {
    void onClose();
}
