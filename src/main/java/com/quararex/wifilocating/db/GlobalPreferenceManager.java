/*
 * Wraps an Android SharedPreferences store with typed getters and setters for settings such as
 * reminder flags, Wi-Fi close/open hour sets and the power saving strategy. It also keeps dhid and
 * uhid mirrored in a file on external storage, encrypted with AesCipher and holding one
 * comma-joined record "dhid,uhid,mobileNum,deviceId". getDhid and getUhid read preferences first.
 * If the value is empty they recover it from the file and cache it back into preferences; if it is
 * present but the file is missing they rebuild the file from preferences. On read, a file whose
 * non-empty deviceId differs from the current IMEI is deleted.
 */
package com.quararex.wifilocating.db;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.model.UserInfo;
import com.quararex.wifilocating.netutil.AesCipher;
import com.quararex.wifilocating.netutil.AppConstants;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.support.ListPreferenceMultiSelect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Each instance only forwards to the preferences object passed in; the user-info file is shared by
 * all instances through the static read and write helpers.
 */
public final class GlobalPreferenceManager
{

    public GlobalPreferenceManager(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * Always returns a new UserInfo. It stays empty when storage is not mounted, the file is
     * absent, or reading fails before any setter runs.
     */
    private static UserInfo readUserInfoFile()
    {
        UserInfo objUserInfo;
        objUserInfo = new UserInfo();
        if(Environment.getExternalStorageState().equals("mounted"))
        {
            File file = new File(AppConstants.userInfoFile);
            if(file.exists())
            {
                try
                {
                    // Lines are concatenated with no separator, so a line break inside the stored
                    // text is dropped before decryption.
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    StringBuilder stringbuilder = new StringBuilder();
                    do
                    {
                        String s = bufferedreader.readLine();
                        if(s == null)
                            break;
                        stringbuilder.append(s);
                    } while(true);
                    bufferedreader.close();
                    String userInfoStr = stringbuilder.toString().trim();
                    userInfoStr = AesCipher.getInstance().decrypt(userInfoStr);
                    (new StringBuilder("-----------------parseUserInfo-userInfoStr:")).append(userInfoStr);
                    // String.split drops trailing empty strings, so a record like "d1,u1,m1,"
                    // yields three fields. fields[3] then throws, and the general Exception catch
                    // leaves dhid, uhid and mobile set but deviceId untouched.
                    String fields[] = userInfoStr.split(",");
                    objUserInfo.setDhid(fields[0]);
                    objUserInfo.setUhid(fields[1]);
                    objUserInfo.setMobileNum(fields[2]);
                    // Only deviceId is trimmed; the other fields keep any surrounding spaces.
                    objUserInfo.setDeviceId(fields[3].trim());
                    (new StringBuilder("------------------parseUserInfo:dhid")).append(objUserInfo.getDhid());
                }
                catch(UnsupportedEncodingException unsupportedencodingexception)
                {
                    unsupportedencodingexception.printStackTrace();
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    filenotfoundexception.printStackTrace();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                // the stored file belongs to another device: drop it
                if(!objUserInfo.getDeviceId().equals(GlobalApplication.getInstance().getImei()) && !TextUtils.isEmpty(objUserInfo.getDeviceId()))
                {
                    // file1 and file point to the same path, so checking one and deleting the
                    // other acts on the same file.
                    File file1 = new File(AppConstants.userInfoFile);
                    if(file1.exists())
                        file.delete();
                    objUserInfo.clear();
                }
            }
        }
        return objUserInfo;
    }

    /**
     * Called from getDhid and getUhid when the preference holds a value but the file is gone. The
     * old file is deleted before writing. If writeUserInfoFile returns early because storage is
     * unmounted or the record is empty, no file exists afterwards.
     */
    private void rebuildUserInfoFile()
    {
        File file = new File(AppConstants.userInfoFile);
        if(file.exists())
            file.delete();
        UserInfo objuserinfo = new UserInfo();
        objuserinfo.setDhid(preferences.getString("dhid", ""));
        objuserinfo.setUhid(preferences.getString("uhid", ""));
        // The default here is null, not "". StringBuilder.append(null) then writes the text
        // "null", so the file field reads back as the string "null".
        objuserinfo.setMobileNum(preferences.getString("mobile_num", null));
        // The current IMEI is stamped as deviceId, so the rebuilt file passes the device check in
        // readUserInfoFile on this device.
        objuserinfo.setDeviceId(GlobalApplication.getInstance().getImei());
        writeUserInfoFile(objuserinfo);
    }

    /**
     * Does nothing when storage is not mounted or the record reports empty. Otherwise it replaces
     * the file with a single encrypted line that has no trailing newline.
     */
    private static void writeUserInfoFile(UserInfo userInfo)
    {
        if(!Environment.getExternalStorageState().equals("mounted"))
            return;
        if(userInfo.isEmpty())
            return;
        (new StringBuilder("------------------updateUserInfo userInfostr:")).append(userInfo.getDhid()).append(",").append(userInfo.getUhid()).append(",").append(userInfo.getMobileNum()).append(",").append(userInfo.getDeviceId());
        (new StringBuilder("------------------updateUserInfo:dhid:----")).append(userInfo.getDhid());
        try
        {
            (new File(AppConstants.externalDir)).mkdirs();
            File file = new File(AppConstants.userInfoFile);
            if(file.exists())
                file.delete();
            file.createNewFile();
            BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            // Example: dhid "d1", uhid "u1", mobile null and device "123" are encrypted as
            // "d1,u1,null,123". A comma inside any field would shift the fields when the file is
            // read back.
            String s = AesCipher.getInstance().encrypt((new StringBuilder(String.valueOf(userInfo.getDhid()))).append(",").append(userInfo.getUhid()).append(",").append(userInfo.getMobileNum()).append(",").append(userInfo.getDeviceId()).toString());
            bufferedwriter.write(s);
            bufferedwriter.flush();
            bufferedwriter.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            return;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        return;
    }

    public void clearAddShortcutRemindNeeded()
    {
        // commit() writes synchronously and its boolean result is ignored here and in the other
        // setters.
        preferences.edit().putBoolean("add_shortcut_remind_needed", false).commit();
    }

    public void clearCloseWifiPerZeroApRemindNeeded()
    {
        preferences.edit().putBoolean("close_wifi_per_zeroap_remind_needed", false).commit();
    }

    public void clearExitFromHomeDialogRemindNeeded()
    {
        preferences.edit().putBoolean("exit_from_home_dialog_reminded_needed", false).commit();
    }

    public void clearInstallWidgetRemindNeeded()
    {
        preferences.edit().putBoolean("install_widget_remind_needed", false).commit();
    }

    public void clearPowerSaveInCharge()
    {
        preferences.edit().putBoolean("is_power_save_incharge", false).commit();
    }

    public int getCloseWifiPerScreenOff()
    {
        // The value is stored as a string, as set by setCloseWifiPerScreenOff, which accepts any
        // text. A non-numeric value makes Integer.parseInt throw NumberFormatException; a missing
        // key gives 0.
        return Integer.parseInt(preferences.getString("close_wifi_per_screenoff", "0"));
    }

    public int getCloseWifiPerZeroAp()
    {
        // Parsed the same way as getCloseWifiPerScreenOff, with "0" when the key is missing.
        return Integer.parseInt(preferences.getString("close_wifi_per_zeroap", "0"));
    }

    public String getDhid()
    {
        String dhid = preferences.getString("dhid", "");
        if(TextUtils.isEmpty(dhid))
        {
            // Recovery path: a dhid found in the file is written into preferences, so later calls
            // return it without reading the file.
            dhid = readUserInfoFile().getDhid();
            if(!TextUtils.isEmpty(dhid))
                preferences.edit().putString("dhid", dhid).commit();
        } else
        {
            File file = new File(AppConstants.userInfoFile);
            // The preference holds a value but the file is missing, so the file is recreated from
            // preferences to mirror them again.
            if(!file.exists())
                rebuildUserInfoFile();
        }
        return dhid;
    }

    public long getLatestMsgIdFromServer()
    {
        // -1 is returned when no message id has been stored yet.
        return preferences.getLong("latest_msgid_from_server", -1L);
    }

    public String getPowerSavingStrategy()
    {
        return preferences.getString("power_saving_strategy", "never");
    }

    public String getSndaAccountId()
    {
        // Returns null, not an empty string, when never set.
        return preferences.getString("sndaAccountId", null);
    }

    public String getUhid()
    {
        String uhid = preferences.getString("uhid", "");
        if(TextUtils.isEmpty(uhid))
        {
            // Same recovery path as getDhid: a uhid found in the file is cached into preferences.
            uhid = readUserInfoFile().getUhid();
            if(!TextUtils.isEmpty(uhid))
                preferences.edit().putString("uhid", uhid).commit();
        } else
        {
            File file = new File(AppConstants.userInfoFile);
            if(!file.exists())
                rebuildUserInfoFile();
        }
        return uhid;
    }

    /**
     * Goes through getDhid, so this check may read, cache or rebuild the user-info file as a side
     * effect.
     */
    public boolean hasDhid()
    {
        return !TextUtils.isEmpty(getDhid());
    }

    public boolean isAddShortcutRemindNeeded()
    {
        return preferences.getBoolean("add_shortcut_remind_needed", true);
    }

    public boolean isCloseWifiInHoursActionOpenWifiAuto()
    {
        return preferences.getBoolean("close_wifi_in_hours_action_open_wifi_auto", false);
    }

    public boolean isCloseWifiInHoursRemindNeededScreenOff()
    {
        return preferences.getBoolean("close_wifi_in_hours_remind_needed_screenoff", true);
    }

    public boolean isCloseWifiInHoursRemindNeededScreenOn()
    {
        return preferences.getBoolean("close_wifi_in_hours_remind_needed_screenon", true);
    }

    public boolean isCloseWifiPerScreenOffRemindNeeded()
    {
        return preferences.getBoolean("close_wifi_per_screen_off_remind_needed", true);
    }

    public boolean isCloseWifiPerZeroApRemindNeeded()
    {
        return preferences.getBoolean("close_wifi_per_zeroap_remind_needed", true);
    }

    public boolean isExitFromHomeDialogRemindNeeded()
    {
        return preferences.getBoolean("exit_from_home_dialog_reminded_needed", true);
    }

    public boolean isInstallWidgetRemindNeeded()
    {
        return preferences.getBoolean("install_widget_remind_needed", true);
    }

    public boolean isOpenWifiPostScreenOnAuto()
    {
        return preferences.getBoolean("open_wifi_post_screen_on_auto", false);
    }

    public boolean isPowerSaveInCharge()
    {
        return preferences.getBoolean("is_power_save_incharge", false);
    }

    public boolean isReceivePushMsgFromServer()
    {
        return preferences.getBoolean("receive_push_msg_from_server", true);
    }

    public boolean isShareApAuto()
    {
        return preferences.getBoolean("shareApAuto", false);
    }

    public boolean isShowIconOnNotificationBar()
    {
        return preferences.getBoolean("showIconOnNotificationBar", true);
    }

    public boolean isUpgradeAppAuto()
    {
        return preferences.getBoolean("upgradeAppAuto", true);
    }

    public boolean isUserGuideOnFirstScreenShown()
    {
        return preferences.getBoolean("is_userguide_on_firstscreen_shown", false);
    }

    public boolean isWoaRegisterAlready()
    {
        return preferences.getBoolean("is_woa_register_already", false);
    }

    public void resetWpaUploadPhase()
    {
        // Stores -1 under the phase key rather than removing it.
        preferences.edit().putInt("wpa_upload_phase", -1).commit();
    }

    public void setCloseWifiInHours(Collection collection)
    {
        // The collection is joined into one string; getCloseWifiInHours splits it back with
        // split2.
        String s = ListPreferenceMultiSelect.join(collection);
        preferences.edit().putString("close_wifi_in_hours", s).commit();
    }

    public void setCloseWifiInHoursActionOpenWifiAuto(boolean flag)
    {
        preferences.edit().putBoolean("close_wifi_in_hours_action_open_wifi_auto", flag).commit();
    }

    public void setCloseWifiInHoursRemindNeededScreenOff(boolean flag)
    {
        preferences.edit().putBoolean("close_wifi_in_hours_remind_needed_screenoff", flag).commit();
    }

    public void setCloseWifiInHoursRemindNeededScreenOn(boolean flag)
    {
        preferences.edit().putBoolean("close_wifi_in_hours_remind_needed_screenon", flag).commit();
    }

    public void setCloseWifiPerScreenOff(String s)
    {
        preferences.edit().putString("close_wifi_per_screenoff", s).commit();
    }

    public void setCloseWifiPerScreenOffRemindNeeded(boolean flag)
    {
        preferences.edit().putBoolean("close_wifi_per_screen_off_remind_needed", flag).commit();
    }

    public void setCloseWifiPerZeroAp(String s)
    {
        // String.valueOf turns a null argument into the text "null". getCloseWifiPerZeroAp would
        // then fail to parse it with NumberFormatException.
        preferences.edit().putString("close_wifi_per_zeroap", String.valueOf(s)).commit();
    }

    /**
     * Empty input is ignored. Otherwise preferences are updated first, and when storage is mounted
     * the file record is read, given the new dhid and rewritten, keeping the other stored fields.
     */
    public void setDhid(String s)
    {
        if(TextUtils.isEmpty(s))
            return;
        preferences.edit().putString("dhid", s).commit();
        if(Environment.getExternalStorageState().equals("mounted"))
        {
            // If the file is missing or was dropped for a device mismatch, this record is empty.
            // The rewrite then holds the new dhid plus only the fields UserInfo starts with.
            UserInfo userInfo = readUserInfoFile();
            userInfo.setDhid(s);
            writeUserInfoFile(userInfo);
        }
    }

    public void setLatestMsgIdFromServer(long l)
    {
        preferences.edit().putLong("latest_msgid_from_server", l).commit();
    }

    public void setMobileNum(String s)
    {
        // Updates preferences only. The file gets the mobile number on the next
        // rebuildUserInfoFile.
        preferences.edit().putString("mobile_num", s).commit();
    }

    public void setOpenWifiInHours(Collection collection)
    {
        // Joined the same way as setCloseWifiInHours and read back by getOpenWifiInHours.
        String s = ListPreferenceMultiSelect.join(collection);
        preferences.edit().putString("open_wifi_in_hours", s).commit();
    }

    public void setOpenWifiPostScreenOnAuto(boolean flag)
    {
        preferences.edit().putBoolean("open_wifi_post_screen_on_auto", flag).commit();
    }

    public void setPowerSavingStrategy(String s)
    {
        preferences.edit().putString("power_saving_strategy", s).commit();
    }

    public void setShareApAuto(boolean flag)
    {
        preferences.edit().putBoolean("shareApAuto", flag).commit();
    }

    public void setShowIconOnNotificationBar(boolean flag)
    {
        preferences.edit().putBoolean("showIconOnNotificationBar", flag).commit();
    }

    public void setSndaAccountId(String s)
    {
        // Write-once: the id is stored only when none exists yet. Any later value is logged as a
        // warning and dropped, even if it equals the stored one.
        if(StringUtils.isEmpty(getSndaAccountId()))
            preferences.edit().putString("sndaAccountId", s).commit();
        else
            Log.w("GlobalPreferenceManager", (new StringBuilder("Strange on updateSndaAccountId: SndaAccountId exists:[ ")).append(getSndaAccountId()).append("]. so ignore updating.").toString());
    }

    public void setUserAgreed()
    {
        preferences.edit().putBoolean("userAgreementAgree", true).commit();
    }

    public void setUserGuideOnFirstScreenShown()
    {
        preferences.edit().putBoolean("is_userguide_on_firstscreen_shown", true).commit();
    }

    public void setVerIntroDialogShown(int i)
    {
        preferences.edit().putInt("verIntroDialogShown", i).commit();
    }

    public void setWoaRegisterAlready()
    {
        preferences.edit().putBoolean("is_woa_register_already", true).commit();
    }

    /**
     * Backing store for every read and write; the file mirror covers only dhid, uhid, mobile
     * number and deviceId.
     */
    private SharedPreferences preferences;

	/**
	 * Builds a new set on each call, so callers may change it freely. A missing or empty key gives
	 * an empty set, and duplicate hours collapse into one entry.
	 */
	public HashSet getCloseWifiInHours() {
		HashSet closeWifiInHours = new HashSet();
		String hours = this.preferences.getString(
				"close_wifi_in_hours", "");
		if (StringUtils.isNotEmpty(hours)) {
			String[] hoursStr = ListPreferenceMultiSelect.split2(hours);
			for (String hourStr : hoursStr)
				closeWifiInHours.add(hourStr);
		}
		return closeWifiInHours;
	}
	
	/**
	 * Reads "open_wifi_in_hours" exactly as getCloseWifiInHours reads its key, returning a fresh
	 * set.
	 */
	public HashSet getOpenWifiInHours() {
		HashSet openWifiInHours = new HashSet();
		String hours = this.preferences.getString(
				"open_wifi_in_hours", "");
		if (StringUtils.isNotEmpty(hours)) {
			String[] hoursStr = ListPreferenceMultiSelect.split2(hours);
			for (String hourStr : hoursStr)
				openWifiInHours.add(hourStr);
		}
		return openWifiInHours;
	}
	
	
	/**
	 * Reads "close_wifi_exclude_hours" with the same split2 parsing and empty-key handling as the
	 * other hour getters.
	 */
	public HashSet getCloseWifiExcludeHours() {
		HashSet CloseWifiExcludeHours = new HashSet();
		String hours = this.preferences.getString(
				"close_wifi_exclude_hours", "");
		if (StringUtils.isNotEmpty(hours)) {
			String[] hoursStr = ListPreferenceMultiSelect.split2(hours);
			for (String hourStr : hoursStr)
				CloseWifiExcludeHours.add(hourStr);
		}
		return CloseWifiExcludeHours;
	}
}
