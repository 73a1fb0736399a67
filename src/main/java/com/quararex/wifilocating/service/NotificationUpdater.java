/*
 * Posts the builder's current notification under the R.drawable.icon id; any exception from the
 * notification manager is caught and ignored.
 */
package com.quararex.wifilocating.service;

import com.pridato.wifinder17luyouqi.R;

final class NotificationUpdater
    implements Runnable
{

    NotificationUpdater(NotificationBuilder notificationbuilder)
    {
        owner = notificationbuilder;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.stickyService.notificationManager.notify(R.drawable.icon, owner.notification);
        }
        catch (Exception exception)
        {
        }
    }

    final NotificationBuilder owner;
}
