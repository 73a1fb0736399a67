/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the ad error codes.
 */
package cn.dorvemex.android.ads;

enum AdErrorCode {
    INTERNAL_ERROR
}
