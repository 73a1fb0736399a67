package cn.dorvemex.android.ads;

/**
 * Wraps retry() in a Runnable so it can be posted or scheduled.
 */
final class RetryTask implements Runnable {

    final BannerController adView;

    RetryTask(BannerController adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        adView.retry();
    }
}
