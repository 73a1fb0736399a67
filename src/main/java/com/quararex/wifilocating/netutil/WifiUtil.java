/*
 * Static helpers around the platform WifiManager and ConnectivityManager. They classify the
 * security of scan results and saved configurations, build or update configurations with a
 * password, look up saved networks, start scans, toggle mobile data and probe Internet
 * reachability through the check servers. The WifiManager is fetched once from GlobalApplication
 * when the class loads and is shared by most methods. Security is passed around as a small integer
 * code: 1 for WEP, 2 for PSK, 3 for EAP and 0 when none applies. getScanResultSecurity and
 * getConfigSecurity produce these codes, and createConfiguration and applyPassword consume them.
 */
package com.quararex.wifilocating.netutil;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class WifiUtil {
	/**
	 * Looked up once by reflection. startScan falls back to the regular scan when this is null or
	 * when invoking it throws.
	 */
	private static final Method startScanActiveMethod = ReflectionUtil.getMethod(
			WifiManager.class, "startScanActive");
	/**
	 * Captured at class load, so GlobalApplication.getInstance must already be usable by then.
	 * isWifiEnabled is the only method that checks this field for null.
	 */
	private static WifiManager wifiManager = GlobalApplication.getInstance()
			.getWifiManager();
	/**
	 * Both values are in milliseconds and are applied to every check request, so an unreachable
	 * server can take up to 3 seconds to fail before the next one is tried.
	 */
	private static int connectTimeoutMs = 3000;
	private static int socketTimeoutMs = 3000;
	/**
	 * Held only in memory, so it is null again after the process restarts.
	 */
	private static String lastSsid;

	/**
	 * Checks the capabilities string for WEP, then PSK, then EAP, and the first match wins. For
	 * example, [WPA2-PSK-CCMP][ESS] gives 2, a string containing both WEP and PSK gives 1, and no
	 * match gives 0.
	 */
	public static int getScanResultSecurity(ScanResult sr) {
		String scanResultCapabilities = sr.capabilities;
		if (scanResultCapabilities.contains("WEP")) {
			return 1;
		} else if (scanResultCapabilities.contains("PSK")) {
			return 2;
		} else if (scanResultCapabilities.contains("EAP")) {
			return 3;
		}
		return 0;
	}

	/**
	 * Looks at key-management bits first: WPA_PSK gives 2, and IEEE8021X or WPA_EAP gives 3.
	 * Failing both, a non-null first WEP key gives 1, otherwise 0.
	 */
	public static int getConfigSecurity(WifiConfiguration wifiConfiguration) {
		if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return 2;
		}

		if ((wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
				|| (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))) {
			return 3;
		}
		return wifiConfiguration.wepKeys[0] != null ? 1
				: 0;
	}

	/**
	 * Linear scan of the saved networks that returns the first with a matching id. It returns null
	 * when the platform supplies no list or no id matches.
	 */
	public static final WifiConfiguration getConfiguredNetworkById(int networkId) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration wcfg : configs) {
			if (networkId == wcfg.networkId) {
				return wcfg;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh configuration. A new network (networkId -1) is identified by its quoted SSID,
	 * and an existing one only by its id. securityType selects the key management, and an unknown
	 * type returns null. password must be non-null for types 1 and 2 because its length is read,
	 * and an empty password leaves the key unset.
	 */
	public static WifiConfiguration createConfiguration(
			AccessPoint accessPoint, String password) {
		WifiConfiguration config = null;
		if (accessPoint.networkId == -1) {
			config = new WifiConfiguration();
			config.SSID = quote(accessPoint.ssid);
		} else {
			config = new WifiConfiguration();
			config.networkId = accessPoint.networkId;
		}
		switch (accessPoint.securityType) {
		case 0: {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
			break;
		case 1: {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// WEP keys of 10, 26 or 58 hex digits are stored raw, so 0123456789 is kept as is. Any
			// other key is treated as text and wrapped in double quotes, so 12345 is stored with
			// quotes around it.
			if (0 == password.length()) {
			} else if (((password.length() == 10)
					|| (password.length() == 26)
					|| (password.length() == 58))
					&& (password.matches("[0-9A-Fa-f]*"))) {
				config.wepKeys[0] = password;
			} else {
				config.wepKeys[0] = "\"" + password + "\"";
			}

		}
			break;
		case 2: {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// Exactly 64 hex digits are taken as a raw key. Any other passphrase, such as an
			// 8-letter word, is stored in double quotes.
			if (0 == password.length()) {
			} else if (password.matches("[0-9A-Fa-f]{64}")) {
				config.preSharedKey = password;
			} else {
				config.preSharedKey = "\"" + password + "\"";
			}

		}
			break;
		// EAP only gets its key-management bits; no credentials are set here.
		case 3:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			break;
		default:
			config = null;
			break;
		}

		return config;
	}

	public static final WifiConfiguration findConfigBySsid(String ssid) {
		// Saved configurations keep ASCII SSIDs in double quotes, so the search value is quoted
		// before the exact, case-sensitive comparison. For example, Home matches a stored "Home".
		// The first match is returned.
		ssid = quote(ssid);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration wcfg : configs) {
			if (ssid.equals(wcfg.SSID)) {
				return wcfg;
			}
		}
		return null;

	}

	// Returns the last output line after the first " UP " line that contains the tag
	private static String execAndFindLineContaining(String strCom,
			String bssidTag) {
		String resultLine = "";
		boolean connected = false;
		try {
			Process process = Runtime.getRuntime().exec(strCom);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			// After the first line containing " UP ", the inner loop consumes all remaining
			// output, so a later matching line overwrites an earlier one, and the outer loop ends
			// on its next read. The method returns an empty string when nothing matches or the
			// command fails, and never returns null.
			while (((line = reader.readLine()) != null) && (!connected)) {
				if (line.contains(" UP ")) {
					connected = true;
					while (connected) {
						line = reader.readLine();
						if (line == null) {
							connected = false;
						} else if (line.contains(bssidTag)) {
							resultLine = line;
						}
					}
				}
			}
			reader.close();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultLine;
	}

	/**
	 * Reaches setMobileDataEnabled(boolean) on ConnectivityManager through reflection and passes
	 * the flag boxed. The invocation result is ignored.
	 */
	public static final void setMobileDataEnabled(boolean doEnable) {
		Method localMethod = ReflectionUtil
				.getMethod(ConnectivityManager.class,
						"setMobileDataEnabled", new Class[] { Boolean.TYPE });
		ReflectionUtil.invoke(
				localMethod,
				GlobalApplication.getInstance()
						.getConnectivityManager(), Boolean.valueOf(doEnable));
	}

	public static final boolean isWifiEnabled() {
		return wifiManager != null ? wifiManager.isWifiEnabled() : false;
	}

	/**
	 * Updates an existing configuration in place according to its current security code, and
	 * returns true only for WEP and PSK, even when the password is empty and nothing was written.
	 * Open and unknown types return false and leave the configuration untouched. EAP gets its
	 * key-management bits set but still returns false. Keys are formatted as in
	 * createConfiguration, and password must be non-null for codes 1 and 2.
	 */
	public static final boolean applyPassword(WifiConfiguration config, String password) {
		boolean result = true;
		switch (getConfigSecurity(config)) {
		case 0:
			result = false;
			break;
		case 1:
			if (password.length() == 0) {
			} else if (((password.length() == 10) || (password.length() == 26)
					|| (password.length() == 58))
					&& (password.matches("[0-9A-Fa-f]*"))) {
				config.wepKeys[0] = password;
			} else {
				config.wepKeys[0] = "\"" + password + "\"";
			}

			break;
		case 2:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (password.length() == 0) {
			} else if (password.matches("[0-9A-Fa-f]{64}")) {
				config.preSharedKey = password;
			} else {
				config.preSharedKey = "\"" + password + "\"";
			}

			break;
		case 3:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			result = false;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Removes one pair of surrounding double quotes, and only when both ends carry one. A quoted
	 * Home becomes Home, while a lone quote character or Home followed by a quote comes back
	 * unchanged.
	 */
	public static String stripQuotes(String s) {
		if (s == null) {
			return null;
		}

		int length = s.length();
		if (length > 1 && s.charAt(0) == '"'
				&& s.charAt(length - 1) == '"') {
			return s.substring(1, length - 1);
		}

		return s;
	}

	public static final boolean enableWifi() {
		return wifiManager.setWifiEnabled(true);
	}

	public static final WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}
	/** The SSID of the last network connected, or null. */
	public static String getLastSsid() {
		return lastSsid;
	}

	public static void setLastSsid(String ssid) {
		lastSsid = ssid;
	}

	/**
	 * Adds no escaping. A null input yields the text null inside quotes.
	 */
	public static String quote(String s) {
        return "\"" + s + "\"";
    }
    /**
     * Connected here means the current connection reports a network id other than -1. Internet
     * access is not checked.
     */
    public static final boolean isConnected() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if ((connectionInfo != null)
                && (-1 != connectionInfo.getNetworkId())) {
            return true;
        }
        return false;
    }
    /**
     * Returns an empty string when no connection info is available.
     */
    public static final String getMacAddress() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo != null ? connectionInfo.getMacAddress()
                : "";
    }
    
    /**
     * Prefers the reflected startScanActive and returns its result. If that method is missing, or
     * its call throws (including a null result failing the cast), the standard startScan is used
     * instead.
     */
    public static final boolean startScan() {
        if (startScanActiveMethod != null) {
            try {
                GlobalApplication application = GlobalApplication.getInstance();
                return ((Boolean) ReflectionUtil.invoke(startScanActiveMethod,
                        application.getWifiManager())).booleanValue();
            } catch (Exception e) {

            }
        }
        return wifiManager.startScan();
    }

    /**
     * True only when the mobile network's state is exactly CONNECTED. A missing mobile NetworkInfo
     * leaves the state null, which gives false.
     */
    public static final boolean isMobileDataConnected() {
        NetworkInfo mobileNetworkInfo = GlobalApplication.getInstance()
                .getConnectivityManager()
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State state = null;
        if (mobileNetworkInfo != null) {
            state = mobileNetworkInfo.getState();
        }
        return NetworkInfo.State.CONNECTED == state;
    }
    /**
     * Builds a one-off HTTP client with 3-second timeouts and redirect following, then sends a GET
     * to /app2/check.html on each server in turn. A 200 with body 0 means direct access. A 200
     * with any other body, or a 302 or 307, means access with redirection, and the body is kept as
     * info. Any other status or an exception marks no access and moves on to the next server. The
     * client's connections are shut down once the loop ends.
     */
    public static final InternetCheckResult checkInternetAccess() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutMs);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMs);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        SSLSocketFactory localSSLSocketFactory = SSLSocketFactory
                .getSocketFactory();
        SchemeRegistry localSchemeRegistry = new SchemeRegistry();
        localSchemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        localSchemeRegistry
                .register(new Scheme("https", localSSLSocketFactory, 443));
        ThreadSafeClientConnManager localThreadSafeClientConnManager = new ThreadSafeClientConnManager(
                httpParams, localSchemeRegistry);
        DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient(
                localThreadSafeClientConnManager, httpParams);
        InternetCheckResult localInternetCheckResult = new InternetCheckResult();

        // Ends after the last server or at the first conclusive answer. For example, if server-a
        // times out and server-b then returns 200 with body 0, the result is accessible true and
        // redirected false.
        for (int i = 0;; i++) {
            if (i >= AppConstants.servers.length)
                break;
            try {
                String url = AppConstants.servers[i] + "/app2"
                        + "/check.html";
                HttpResponse localHttpResponse = localDefaultHttpClient
                        .execute(new HttpGet(url));
                String body = EntityUtils
                        .toString(localHttpResponse.getEntity());
                int statusCode = localHttpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    if ("0".equals(body)) {
                        localInternetCheckResult.setInternetAccessible(true);
                        localInternetCheckResult.setRedirected(false);
                        break;
                    }
                    localInternetCheckResult.setInternetAccessible(true);
                    localInternetCheckResult.setRedirected(true);
                    localInternetCheckResult.setInfo(body);
                    break;
                }

                if ((statusCode == 302) || (statusCode == 307)) {
                    localInternetCheckResult.setInternetAccessible(true);
                    localInternetCheckResult.setRedirected(true);
                    localInternetCheckResult.setInfo(body);
                    break;
                }
                localInternetCheckResult.setInternetAccessible(false);

            } catch (Exception localException2) {
                String str1 = "Error while check isInternetAccessDirectlyEnabled():"
                        + localException2.getMessage();
                localInternetCheckResult.setInternetAccessible(false);
            }
        }
        localDefaultHttpClient.getConnectionManager().shutdown();


        return localInternetCheckResult;
    }
    
    /**
     * Reads the app's own wifi.conf if it exists, and collects the text between the first and last
     * double quote of every line containing ssid=". For example, the line ssid="Home" adds Home. A
     * missing file gives an empty list. A read error, or a line with a single quote character,
     * stops the scan, and the SSIDs collected so far are returned.
     */
    public static final List readSavedSsids() {
        ArrayList localArrayList = new ArrayList();
        File localFile = new File("/data/data/com.quararex.wifilocating"
                + "/wifi.conf");
        try {
            if (localFile.exists()) {
                List localList = FileUtil.readLines(new FileInputStream(
                        localFile), "UTF-8");
                Iterator localIterator = localList.iterator();
                while (localIterator.hasNext()) {
                    String line = (String) localIterator.next();
                    if (line.contains("ssid=\"")) {
                        int i = line.indexOf("\"");
                        int j = line.lastIndexOf("\"");
                        String ssid = line.substring(i + 1, j);
                        localArrayList.add(ssid);
                    }
                }
            }
        } catch (Exception localException) {
            String str1 = "Error while read file:" + "/data/data/com.quararex.wifilocating"
                    + "/wifi.conf" + localException.getMessage();
        }
        return localArrayList;
    }
    /**
     * Reads the airplane_mode_on system setting, treating a missing value as 0. Only the value 1
     * counts as on.
     */
    public static final boolean isAirplaneModeOn() {
        int i = Settings.System.getInt(GlobalApplication
                .getInstance().getContentResolver(), "airplane_mode_on", 0);
        return 1 == i;
    }

    /**
     * Runs ip a, takes the last link/ether line after the first UP interface, and keeps the 17
     * characters that follow the tag and its space, then removes spaces and uppercases them. For
     * example, link/ether 02:00:00:aa:bb:cc brd gives 02:00:00:AA:BB:CC. When no line matched, the
     * empty string is returned unchanged.
     */
    public static String getLocalMacAddress() {
        String result = execAndFindLineContaining("ip a", "link/ether");
        if (result == null) {
            result = "网络出错，请检查网络";
        } else if ((result.length() > 0) && (result.contains("link/ether"))) {
            String pRealMac = result.substring(
                    result.indexOf("link/ether") + 11, result
                            .indexOf("link/ether") + 28);

            if (pRealMac.length() > 1) {
                result = pRealMac.replaceAll(" ", "").toUpperCase();
            }
        }

        return result;
    }
}
