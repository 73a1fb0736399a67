/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): the helper service and the lists of offered apps it watches
 * (queued downloads, monitored apps, rewarded apps). The stand-in watches nothing and credits no
 * points: rewardedApps fills only when a test puts an app there.
 */
package com.ixtenor.look;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NetAgencyOfferHelpService extends Service {
    static final List<DownedApp> rewardedApps = Collections.synchronizedList(new ArrayList<DownedApp>());
    static final List<DownedApp> monitoredApps = Collections.synchronizedList(new ArrayList<DownedApp>());
    static final Set<String> downloadedIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    static final List<DownedApp> pendingDownloads = Collections.synchronizedList(new ArrayList<DownedApp>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
