/*
 * Holds one RemoteViews built from the search_widget layout and decides when to push it to the
 * WebSearchProvider home-screen widget. refresh fills the views through the WifiWidget and
 * SearchWidget helpers and marks an update as pending. updateWidget then pushes the views when
 * that pending flag is set, or when needUpdate is set and the screen is on.
 */
package com.quararex.wifilocating.ui.support.search;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.support.WebSearchProvider;

public final class SearchWidgetViews {
    private Context context;
    private RemoteViews remoteViews;

    private boolean pendingUpdate = false;
    private boolean needUpdate = false;
    
    public SearchWidgetViews(final Context context) {
    	this.context = context;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_widget);
    }

    public Context getContext() {
        return context;
    }

    public void applyState(final boolean bind) {
        // true calls SearchWidget.advance and false calls SearchWidget.updateViews on these same
        // views.
        if (bind) {
            SearchWidget.advance(this);
        } else {
            SearchWidget.updateViews(this);
        }
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }
    
	/**刷新widget*/
	public void refresh(final boolean bind) {

		// Set first, so a later updateWidget pushes the rebuilt views even when needUpdate is
		// false.
		pendingUpdate = true;
		WifiWidget.syncGprsState(this);
		WifiWidget.onWifiStateChanged(this);
		// refreshSsid runs before ssid is read, so the choice below uses the latest value; an
		// empty ssid passes false to updateConnection.
		WifiWidget.refreshSsid(this);
		if (StringUtils.isEmpty(WifiWidget.ssid)) {
			WifiWidget.updateConnection(this, false);
		} else {
			WifiWidget.updateConnection(this, true);
		}
		applyState(bind);
		WifiWidget.bindClicks(this);
		SearchWidget.bindButtons(this);
	}
	
	public void markNeedUpdate() {
        needUpdate = true;
    }
	
    public void clearNeedUpdate(){
    	needUpdate = false;
    }
    
	public boolean isPendingUpdate(){
		return pendingUpdate;
	}
    
	/**更新widget*/
	public void updateWidget() {
		// needUpdate alone pushes only while the screen is on, and it stays set afterward because
		// only clearNeedUpdate resets it; otherwise the push depends on pendingUpdate.
		if (needUpdate) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (pm.isScreenOn()) {
				updateWidgetImpl();
				return;
			}
		}
		if (pendingUpdate) {
			updateWidgetImpl();
		}

	}
	
    private void updateWidgetImpl() {
        final ComponentName thisWidget = new ComponentName(context, WebSearchProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies these views to every instance of the WebSearchProvider
        // widget.
        manager.updateAppWidget(thisWidget, remoteViews);
		pendingUpdate = false;
    }

}
