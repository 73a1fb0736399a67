/*
 * Static entry points for a host app: setters push the sdid and phone number into shared
 * singletons, check verifies that the manifest declares the needed activities and permissions,
 * init stores the app and channel ids and starts the request dispatcher and RecommendManager, and
 * the open methods pick a plain or HTML list screen from ConfigStore.sdkVersion. The bInit flag
 * ties these together: init sets it, and both open methods refuse to run until it is true.
 * startService and stopService hand off to RecommendService, and close releases AppManager and
 * clears download notifications.
 */
package com.quararex.recommend.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.core.CacheDatabase;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.device.ConfigStore;
import com.quararex.recommend.stats.StatsReporter;
import com.quararex.recommend.util.UpdateScheduler;
import com.quararex.recommend.util.ui.DialogHelper;
import com.quararex.recommend.util.common.PackageInstaller;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;

public class RecommendAPI {
    /**
     * Set only by a successful init; because it is static it stays true for the life of the
     * process, and later init calls return at once without rechecking their arguments.
     */
    public static boolean bInit = false;
    public static boolean bCurrentHTML5 = false;
    public static boolean bLastIsHTML5 = false;
    public static boolean bNeedUpdate = false;

    public static final int MAIN_TOP = 0;
    public static final int MAIN_BUTTOM = 1;
    public static final int SETTING = 2;

    public static void setSdid(String sdid) {
        // A null sdid is stored as an empty string, so this setter never leaves the AppManager
        // field null.
        if (null == sdid) {
            sdid = "";
        }

        AppManager.getInstance().sdid = sdid;
    }

    public static void setPhoneNum(String phoneNum) {
        // Same null handling as setSdid, for the phone number kept in ConfigStore.
        if (null == phoneNum) {
            phoneNum = "";
        }

        ConfigStore.getInstance().phoneNumber = phoneNum;
    }

    /**
     * Returns true only when all three activities are found and all five permissions are granted;
     * it checks in the order written and stops at the first gap with a dialog naming it, while a
     * null activity returns false with no dialog.
     */
    public static boolean check(Activity activity) {

        if (null != activity) {
            boolean hasUI = false;

            // Components are looked up by full class name strings, so moving or renaming the UI
            // classes means changing these strings as well.
            hasUI = PackageInstaller.hasComponent(activity, "com.quararex.recommend.ui.AppListActivity");

            if (!hasUI) {
                DialogHelper.show(activity,
                 "com.quararex.recommend.ui.AppListActivity not exist, please add first");
                return false;
            }

            hasUI = PackageInstaller.hasComponent(activity, "com.quararex.recommend.ui.AppDetailActivity");
            if (!hasUI) {
                DialogHelper.show(activity,
				"com.quararex.recommend.ui.AppDetailActivity not exist, please add first");
                return false;
            }

            hasUI = PackageInstaller.hasComponent(activity, "com.quararex.recommend.ui.DownloadActivity");

            if (!hasUI) {
                DialogHelper.show(activity,
                 "com.quararex.recommend.ui.DownloadActivity not exist, please add first");
                return false;
            }

            // Permissions are checked only after every activity passes, so one call shows at most
            // one dialog.
            boolean enoughPermission = false;

            enoughPermission = PackageInstaller.hasPermission(activity,
                    "android.permission.INTERNET");
            if (!enoughPermission) {
                DialogHelper.show(activity,
                  "android.permission.INTERNET permission not allow, please add first");
                return false;
            }

            enoughPermission = PackageInstaller.hasPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!enoughPermission) {
                DialogHelper.show(activity,
                  "android.permission.WRITE_EXTERNAL_STORAGE permission not allow, please add first");
                return false;
            }

            enoughPermission = PackageInstaller.hasPermission(activity,
                    "android.permission.READ_PHONE_STATE");
            if (!enoughPermission) {
                DialogHelper.show(activity,
                  "android.permission.READ_PHONE_STATE permission not allow, please add first");
                return false;
            }

            enoughPermission = PackageInstaller.hasPermission(activity,
                    "android.permission.ACCESS_WIFI_STATE");
            if (!enoughPermission) {
                DialogHelper.show(activity,
                 "android.permission.ACCESS_WIFI_STATE permission not allow, please add first");
                return false;
            }

            enoughPermission = PackageInstaller.hasPermission(activity,
                    "android.permission.ACCESS_NETWORK_STATE");
            if (!enoughPermission) {
                DialogHelper.show(activity,
				"android.permission.ACCESS_NETWORK_STATE permission not allow, please add first");
                return false;
            }

            return true;
        }

        return false;
    }

    public static void onCrash() {
        StatsReporter.onEvent("crash");
    }

    /**
     * Counts cached apps by their status from RecommendManager.checkAppStatus: a status of 0, 1 or
     * 2 counts, and any other status counts only when hasUpdate is set. For example, three entries
     * with statuses 0, 5 and 5, where only the last has hasUpdate, give 2.
     */
    public static int getUpdateCount(Context context) {
        CacheDatabase db = null;
        int updateCount = 0;
        // If the database cannot be opened, 0 is returned here, so db is never null in the try
        // below, which the finally relies on.
        try {
            db = new CacheDatabase(context);
        } catch (SQLiteException exception) {
            return updateCount;
        }

        try {
            AppList list = db.getAppList();
            // A null list, null entries and entries without a package name add nothing, so an
            // empty cache gives 0.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AppInfo info = list.get(i);
                    if (info != null && info.packageName != null) {
						int packageStatus = RecommendManager.checkAppStatus(context,
								info.packageName, info.versionCode);
                        if (packageStatus == 2
								|| packageStatus == 1
								|| packageStatus == 0) {
                            updateCount++;
                        } else if (info.hasUpdate) {
                            updateCount++;
                        }
                    }
                }
            }
        } finally {
            // Closing in finally releases the database even when checkAppStatus throws.
            db.close();
        }
        return updateCount;
    }

    /**
     * Releases AppManager, then cancels the notification of every non-null task in its
     * recordStore; nothing is cancelled when there is no record store, context or
     * NotificationManager.
     */
    public static void close() {
        AppManager.getInstance().release();
        DownloadRecordStore records = AppManager.getInstance().recordStore;
        if (records != null) {
            Context context = AppManager.getInstance().getContext();
            if (context != null) {
                NotificationManager notification = (NotificationManager)context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notification != null) {
                    for (int i = 0; i < records.size(); ++i) {
                        DownloadTask task = records.get(i);
                        if (task != null) {
                            notification.cancel(task.notificationId);
                        }
                    }
                }
            }
        }
    }

    public static void startService(Context context, String appId, String channelId) {
        RecommendService.start(context, appId, channelId);
    }

    public static void stopService(Context context) {
        RecommendService.stop();
    }

    /**
     * An empty appId or a null or whitespace-only channelId shows a dialog and returns false
     * without setting bInit. appId is written to AppManager before channelId is checked, so a
     * failed call can still change it; unlike the channel check, an appId of only spaces passes
     * TextUtils.isEmpty.
     */
    public static boolean init(Context context, String appId, String channelId) {
        if (bInit) {
            return true;
        }

        if (TextUtils.isEmpty(appId)) {
            DialogHelper.show(context, "AppId must be seted");
            return false;
        }

        AppManager.getInstance().appId = appId;

        if (null == channelId || channelId.trim().equalsIgnoreCase("")) {
            DialogHelper.show(context, "ChannelId must be seted");
            return false;
        }

        AppManager.getInstance().channelId = channelId;

        // Both start before bInit is set, so if either throws, bInit stays false and a later init
        // tries again.
        UpdateScheduler.getInstance().startRefresh();
        RecommendManager.getInstance().start(context);
        bInit = true;

		// the parsed level does not change the result
		String sdkVersion = ConfigStore.getInstance().sdkVersion;
		int sdkLvInt = 0;
		try {
			sdkLvInt = Integer.parseInt(sdkVersion);
		} catch (NumberFormatException e) {
			sdkLvInt = 0;
		}
        return true;
    }

    /**
     * Picks the list screen from the configured sdkVersion. A level of 7 or less opens
     * AppListActivity, and anything higher opens the HTML list. AppManager.html5Enabled is set to match.
     */
    public static boolean openRecommendActivity(Activity activity) {
        if (!bInit) {
            DialogHelper.show(activity, "init failed");
            return false;
        }

		// Integer is used so that null can mark a failed parse, which the next check maps to 0;
		// for example "8" opens the HTML list and "7" the plain one.
		Integer sdkLvInt = null;
		try {
			sdkLvInt = Integer.parseInt(ConfigStore.getInstance().sdkVersion);
		} catch (NumberFormatException e) {
			// a null or non-numeric level opens the non-HTML list, as level 0
		}

		if (sdkLvInt == null) {
			sdkLvInt = 0;
		}
		// SDK level 7 and below gets the non-HTML list
		if (sdkLvInt.intValue() <= 7) {
			Log.d("Rmd2.5h", "android SDK is too lower, non-html to show");
	
			AppManager.getInstance().html5Enabled = false;

			// Each branch records a start and an end event back to back under its own event name.
			StatsReporter.onEvent("into_orginal_listActivity");
			StatsReporter.onEventEnd("into_orginal_listActivity");

			Intent i = new Intent();
			i.setClass(activity, AppListActivity.class);
			// Only this branch adds FLAG_ACTIVITY_NEW_TASK; the HTML list below is started in the
			// caller's task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		} else {
			// html5 view
			AppManager.getInstance().html5Enabled = true;
	
			StatsReporter.onEvent("into_html_listActivity");
			StatsReporter.onEventEnd("into_html_listActivity");
	
			activity.startActivity(new Intent(activity, HtmlAppListActivity.class));
		}
        return true;
    }

    /**
     * Same choice as openRecommendActivity, but for a non-activity context. Both branches
     * therefore set FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity. AppManager.html5Enabled is
     * not changed here.
     */
    public static boolean openRecommendActivityFromService(Context context) {
        if (!bInit) {
            DialogHelper.show(context, "init failed");
            return false;
        }

		Integer sdkLvInt = null;
		try {
			sdkLvInt = Integer.parseInt(ConfigStore.getInstance().sdkVersion);
		} catch (NumberFormatException e) {
			// a null or non-numeric level opens the non-HTML list, as level 0
		}

		if (sdkLvInt == null) {
			sdkLvInt = 0;
		}
		// Same threshold as openRecommendActivity: 7 or less opens AppListActivity.
		if (sdkLvInt.intValue() <= 7) {
			Log.d("Rmd2.5h", "android SDK is too lower, non-html to show");
	
			StatsReporter.onEvent("into_orginal_listActivity");
			StatsReporter.onEventEnd("into_orginal_listActivity");

			Intent i = new Intent();
			i.setClass(context, AppListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			StatsReporter.onEvent("into_html_listActivity");
			StatsReporter.onEventEnd("into_html_listActivity");

			Log.d("Rmd2.5h", "Current view is html5");
			Intent intent = new Intent();
			intent.setClass(context, HtmlAppListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

        return true;
    }

    /**
     * Saves fromPos under the key from_pos in the recommend_stat_prefs preferences; nothing in
     * RecommendAPI reads it back.
     */
    public static void setFromPos(Context context, int fromPos) {
        PrefsHelper.put(context, "recommend_stat_prefs", "from_pos", fromPos);
    }
}
