/*
 * Stand-in for the ad SDK's ad-event callback (outside code, not rebuilt): the app hears "an ad is
 * shown" through a().
 */
package cn.dorvemex.android.ads;

public interface m {
    void a();
}
