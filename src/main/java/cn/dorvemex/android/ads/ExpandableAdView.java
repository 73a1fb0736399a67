package cn.dorvemex.android.ads;

import android.content.Context;

public class ExpandableAdView extends BaseAdView {

    private static Logger LOG = new Logger(ExpandableAdView.class.getSimpleName());

    ExpandableAdView(Context context) {
        super(context);
    }

    @Override
    protected final PageView getBannerPage() {
        // Created on the first call and reused afterwards.
        if (this.bannerPage == null) {
            this.bannerPage = new AdPage(this.context, "banner", 0, this);
        }
        return this.bannerPage;
    }

    /**
     * Does nothing, not even notify the listener, if the expandable page was never created.
     */
    protected final void expand(ExpandParams params) {

        int width = -1;
        int height = -1;

        if (this.expandablePage != null) {

            // -1 means unspecified and stays -1. Other sizes are scaled by density, e.g. 320 at
            // 1.5 gives 480, with fractions truncated.
            if (params.getWidth() != -1) {
                width = (int) (params.getWidth() * DisplayUtils.getDensity(this.context));
            }

            if (params.getHeight() != -1) {
                height = (int) (params.getHeight() * DisplayUtils.getDensity(this.context));
            }

            String.format("Expandable size is: %d * %d", width, height);

            this.expandWindow = new ExpandBuilder(this.context)
                    .setSize(width, height)
                    .setDefaults()
                    .setStyle(params.getStyle())
                    .setCloseCallback(new ExpandCloseListener(this));

            // The window is shown first. The page then hears it is viewable, and the listener is
            // notified last.
            this.expandWindow.show(this.expandablePage);

            this.expandablePage.loadUrl("javascript:domobjs.onViewable()");

            if (this.expandListener != null) {
                this.expandListener.onExpanded();
            }
        }
    }

    @Override
    protected final PageView getExpandablePage() {
        if (this.expandablePage == null) {
            this.expandablePage = new AdPage(this.context, "expandable", 0, this);
        }
        return this.expandablePage;
    }

    @Override
    protected final void notifyViewable() {
        // Only the banner page is told here. expand() tells the expandable page.
        if (this.bannerPage != null) {
            this.bannerPage.loadUrl("javascript:domobjs.onViewable()");
        }
    }

    protected final void notifyDismiss() {
        // Skipped when no expandable page was ever created.
        if (this.expandablePage != null) {
            this.expandablePage.loadUrl("javascript:domobjs.onDismiss()");
        }
    }

    protected final void closeExpanded() {
        // Safe to call before any expand. Nothing happens without a window.
        if (this.expandWindow != null) {
            this.expandWindow.dismiss();
        }
    }
}
