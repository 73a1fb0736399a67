/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): a tagged logger.
 */
package cn.dorvemex.android.ads;

final class Logger {
    final String tag;

    Logger(String tag) {
        this.tag = tag;
    }
}
