/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): hears the ad expand and collapse.
 */
package cn.dorvemex.android.ads;

interface ExpandCallback {
    void onExpanded();

    void onCollapsed();
}
