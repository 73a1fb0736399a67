/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the ad error codes.
 */
package cn.dorvemex.android.ads;

enum DialogPositiveListener2 {
    INTERNAL_ERROR
}
