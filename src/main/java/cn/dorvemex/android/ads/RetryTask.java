package cn.dorvemex.android.ads;

/**
 * Wraps retry() in a Runnable so it can be posted or scheduled.
 */
final class RetryTask implements Runnable {

    final BannerController controller;

    RetryTask(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.retry();
    }
}
