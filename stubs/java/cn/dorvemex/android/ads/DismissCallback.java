/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): called when a shown ad window is dismissed.
 */
package cn.dorvemex.android.ads;

interface DismissCallback {
    void onDismiss();
}
