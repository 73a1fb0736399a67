/*
 * Static entry point of the offer-wall and points SDK. initDianleContext must run first, because
 * it stores the shared Context that the other methods pass to PointsClient and to Intents. The
 * account calls (total, ad amount, spend, give, set) check their arguments, hand the listener to
 * PointsClient, and turn any exception thrown while starting the request into the listener's
 * failure callback. Online parameters and update checks follow the same delegation. showOffers and
 * setCustomService launch the activity and service classes held in static fields, which the
 * setCustom methods can replace. All state is static and shared across the process.
 */
package com.ixtenor.look;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.net.URLEncoder;

public final class NetAgency {
	/**
	 * Set only by initContext; calls made before initialization pass a null context to
	 * PointsClient and Intent constructors.
	 */
	static Context context;
	static String appKey;
	/**
	 * Defaults to false, so update checks run on any network until setUpdateOnlyWifi(true) is
	 * called.
	 */
	private static boolean updateOnlyWifi;
	static String defaultValue = "";
	static String customNameError = " curstom Activity name or Service name error,"
			+ "you must set you activity and service in AndroidMenifest.xml";
	static long lastUpdateTime = -1;
	static long lastCheckTime = 0;
	/**
	 * Starts empty and is replaced only by non-null values passed to setCurrentUserID.
	 */
	private static String currentUserId = "";

	/**
	 * Default offer service and activity classes; setCustomService and setCustomActivity overwrite
	 * these fields.
	 */
	static Class offerServiceClass = NetAgencyOfferHelpService.class;
	static Class offerActivityClass = NetAgencyOfferActivity.class;

	private NetAgency() {
		// prohibit to create instance for NetAgency
	}

	/**
	 * 通过{@link Activity}初始化SDK：设置SDK应用程序上下文环境，设置AppId，设置CID或者渠道号
	 * 
	 * 在AndroidMenifest.xml的meta-data里面配置的cid会覆盖调用初始化时传入的cid
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            后台分配的id
	 * @param cid
	 *            渠道的id，你也可以在AndroidMenifest.xml的meta-data里面配置
	 *            com.apache.cid
	 */
	public static void initDianleContext(Activity context, String appId,
			String cid) {
		initContext(context, appId, cid);
	}

	/**
	 * 通过{@link Service}初始化SDK：设置SDK应用程序上下文环境，设置AppId，设置CID或者渠道号
	 * 
	 * 在AndroidMenifest.xml的meta-data里面配置的cid会覆盖调用初始化时传入的cid
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            后台分配的id
	 * @param cid
	 *            渠道的id，你也可以在AndroidMenifest.xml的meta-data里面配置
	 *            com.apache.cid
	 */
	public static void initDianleContext(Service context, String appId,
			String cid) {
		initContext(context, appId, cid);
	}

	/**
	 * 通过{@link Activity}初始化SDK，使用默认的cid
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            后台分配的id
	 */
	public static void initDianleContext(Activity context, String appId) {
		// Passes the literal default cid; a non-blank com.apache.cid meta-data value still
		// replaces it in readCid.
		initContext(context, appId, "Dianle_cid");
	}

	/**
	 * 通过{@link Service}初始化SDK，使用默认的cid
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            后台分配的id
	 */
	public static void initDianleContext(Service context, String appId) {
		initContext(context, appId, "Dianle_cid");
	}

	/* 初始化 */
	private static void initContext(Context context, String appId, String cid) {
		// Check context
		if (context == null) { // 上下文为空
			// Checks run in order: context, app id, then layout; the first failure throws and
			// nothing is stored.
			throw new IllegalArgumentException(
					"NetAgency SDK 提醒您:你在调用initDianleContext方法时，首参数为null");
		}
		// Check AppId
		else if (appId == null || appId.trim().equals("")) {
			throw new IllegalArgumentException(
					"NetAgency SDK 提醒您:You must set app id ! You can obtain more help from SDK document.");
		}
		// Check layout
		else if (ApkDownloader.getResourceId(context, "layout",
				"download_notification") == 0) {
			throw new IllegalArgumentException(
					"NetAgency SDK 提醒您: You must copy  download_notification.xml into layout! "
							+ "You can obtain more help from  SDK document.");
		}

		// Must be stored before readCid, which gets the package manager from this static field.
		NetAgency.context = context;
		String actualAppId = "" + appId;
		// 设置AppId
		SdkConfig.setAppId(context, actualAppId);
		// 获取一个有效的cid
		String actualCid = NetAgency.readCid(cid);
		// 设置cid，为空时使用default_cid
		SdkConfig
				.setCId(
						NetAgency.context,
						actualCid == null || actualCid.trim().equals("") ? "default_cid"
								: actualCid);
		PointsClient.getInstance(NetAgency.context);
		PreferencesStore mySharedPreferences = new PreferencesStore(NetAgency.context);
		// reportInfo runs when the ism preference is "false" or missing, because the default for a
		// missing key is "false".
		if (mySharedPreferences.getString("ism", "false").equals("false")) {
			PointsClient.getInstance(NetAgency.context).reportInfo();
		}
	}

	/* 读取cid */
	private static String readCid(String defValue) {
		// Returns defValue unchanged when the package lookup fails or the meta-data has no
		// non-blank com.apache.cid.
		PackageManager pm = NetAgency.context.getPackageManager();
		String realCid = defValue;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(
					NetAgency.context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai != null) {
				String metaCid = ai.metaData
						.getString("com.apache.cid");
				if (metaCid != null && !metaCid.trim().equals("")) {
					// 如果metCid为有效的值，则覆盖原有的默认属性值
					realCid = metaCid;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return realCid;
	}

	/**
	 * 展示积分墙界面
	 */
	public static void showOffers() { // 显示免费的积分墙
		Intent i = new Intent(NetAgency.context, offerActivityClass);
		// A Service is not an activity context, so Android requires FLAG_ACTIVITY_NEW_TASK to
		// start an activity from it.
		if (context instanceof Service) { // 启动本界面者，如果是通过服务启动界面，得另外加些标志
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		NetAgency.context.startActivity(i);
	}

	/**
	 * 获取用户当前账户中的金额
	 * 
	 * @param getTotalMoneyListener
	 *            监听者，这是一个异步操作
	 */
	public static void getTotalMoney(GetTotalMoneyListener getTotalMoneyListener) {
		// A null listener makes the call do nothing; exceptions thrown while starting the request
		// reach getTotalMoneyFailed.
		if (getTotalMoneyListener != null) {
			try {
				PointsClient.getInstance(NetAgency.context).getTotalMoney(
						getTotalMoneyListener);
			} catch (Exception e) {
				getTotalMoneyListener.getTotalMoneyFailed(e.toString());
			}
		}
	}

	/**
	 * 获取用户的广告账户金额
	 * 
	 * @param getADAcountListener
	 *            监听者，这是一个异步操作
	 */
	public static void getAdAmount(GetADAcountListener getADAcountListener) {
		// Same pattern: a null listener does nothing, and exceptions thrown at once go to
		// getADAcountFailed.
		if (getADAcountListener != null) {
			try {
				PointsClient.getInstance(NetAgency.context).getAdAccount(
						getADAcountListener);
			} catch (Exception e) {
				getADAcountListener.getADAcountFailed(e.toString());
			}
		}
	}

	/**
	 * 从用户账户中减去用户所花费的额度
	 * 
	 * @param number
	 *            花费的金额，必须大于0
	 * 
	 * @param spendMoneyListener
	 *            监听者，这是一个异步操作
	 */
	public static void spendMoney(int number,
			SpendMoneyListener spendMoneyListener) {
		if (spendMoneyListener != null) {
			// Zero or negative amounts fail at once through the listener, without calling
			// PointsClient.
			if (number <= 0) {
				spendMoneyListener.spendMoneyFailed("the number can not <= 0");
			} else {
				try {
					PointsClient.getInstance(NetAgency.context).spendMoney(
							number, spendMoneyListener);
				} catch (Exception e) {
					spendMoneyListener.spendMoneyFailed(e.toString());
				}
			}
		}
	}

	/**
	 * 给用户账户中添加用户所获得的额度
	 * 
	 * @param number
	 *            获得的金额，必须大于0
	 * 
	 * @param giveMoneyListener
	 *            监听者，这是一个异步操作
	 */
	public static void giveMoney(int number,
			final GiveMoneyListener giveMoneyListener) {
		if (giveMoneyListener != null) {

			// Same guard as spendMoney: amounts of zero or less fail locally.
			if (number <= 0) {
				giveMoneyListener.giveMoneyFailed("the number can not <= 0");
			} else {
				try {
					PointsClient.getInstance(NetAgency.context).giveMoney(
							number, giveMoneyListener);
				} catch (Exception e) {
					giveMoneyListener.giveMoneyFailed(e.toString());
				}
			}
		}
	}

	/**
	 * 设置用户账户中金额为number
	 * 
	 * @param number
	 *            设置的金额，必须大于0
	 * 
	 * @param setTotalMoneyListener
	 *            监听者，这是一个异步操作
	 */
	public static void setTotalMoney(final int number,
			final SetTotalMoneyListener setTotalMoneyListener) {
		if (setTotalMoneyListener != null) {

			// A target of zero is rejected here, so this method cannot set an account to zero.
			if (number <= 0) {
				setTotalMoneyListener
						.setTotalMoneyFailed("the number can not <= 0");
			} else {
				try {
					// Reads the current balance first, then adjusts by the difference in a second
					// asynchronous call; the caller's listener is reported to from whichever
					// branch runs.
					getTotalMoney(new GetTotalMoneyListener() {
						@Override
						public void getTotalMoneySuccessed(final String amounts,
								long userId) {
							// The second callback argument is used as the current balance and
							// narrowed from long to int.
							int totalMoney = (int) userId;
							// 当前金额不足时补足差额
							if (number > totalMoney) {
								giveMoney(number - totalMoney,
										new GiveMoneyListener() {
											@Override
											public void giveMoneySuccess(
													long remain) {
												setTotalMoneyListener
														.setTotalMoneySuccessed(
																amounts,
																remain);
											}

											@Override
											public void giveMoneyFailed(
													String erroInfo) {
												setTotalMoneyListener
														.setTotalMoneyFailed(erroInfo);
											}
										});

							}

							// Balance already matches, so success is reported with no further
							// call.
							if (totalMoney == number) {
								setTotalMoneyListener.setTotalMoneySuccessed(
										amounts, userId);
							}

							// 当前金额超出时扣除差额
							if (totalMoney > number) {
								spendMoney(totalMoney - number,
										new SpendMoneyListener() {
											@Override
											public void spendMoneySuccess(
													long remain) {
												setTotalMoneyListener
														.setTotalMoneySuccessed(
																amounts,
																remain);
											}

											@Override
											public void spendMoneyFailed(
													String erroInfo) {
												setTotalMoneyListener
														.setTotalMoneyFailed(erroInfo);
											}
										});
							}

						}

						@Override
						public void getTotalMoneyFailed(String erroInfo) {
							// A failed balance read ends the sequence; no give or spend is
							// attempted.
							setTotalMoneyListener
									.setTotalMoneyFailed(erroInfo);
						}
					});
				} catch (Exception e) {
					// Catches only exceptions thrown while starting the balance read; later
					// failures arrive through the nested listeners.
					setTotalMoneyListener
					.setTotalMoneyFailed(e.toString());
				}
			}
		}
	}

	/**
	 * 获取在线配置的某项参数的值，通过参数名称
	 * 
	 * @param key
	 *            参数的名称
	 * 
	 * @param getOnlineParamsListener
	 *            监听者，这是一个异步操作
	 * @param defValue
	 *            默认值
	 */
	public static void getOnlineParams(String key,
			GetOnlineParamsListener getOnlineParamsListener, String defValue) {
		if (getOnlineParamsListener != null) {
			// The key is checked only when a listener is given, and a blank key throws instead of
			// going to the callback.
			if (key == null || key.trim().equals("")) {
				throw new IllegalArgumentException(
						"NetAgency SDK 提醒您: You must set an usable key name");
			}
			try {
				PointsClient.getInstance(NetAgency.context).getOnlineParams(
						key, getOnlineParamsListener, defValue);
			} catch (Exception e) {
				// On an exception the listener still receives a value: AppUtils.getPreference for
				// the key, falling back to defValue.
				getOnlineParamsListener.onParamsReturn(AppUtils.getPreference(
						NetAgency.context, key, defValue));
			}
		}
	}

	/**
	 * 获取在线配置的某项参数的值，通过参数名称
	 * 
	 * @param key
	 *            参数的名称
	 * @param defValue
	 *            默认值
	 */
	public static String getOnlineParams(String key, String defValue) {
		// Unlike the listener overload, this overload always checks the key.
		if (key == null || key.trim().equals("")) {
			throw new IllegalArgumentException(
					"NetAgency SDK 提醒您: You must set an usable key name");
		}
		try {
			// Any exception here returns the AppUtils.getPreference value for the key instead.
			return PointsClient.getInstance(NetAgency.context)
					.getOnlineParamSync(key, defValue);
		} catch (Exception e) {
			return AppUtils.getPreference(NetAgency.context, key, defValue);
		}
	}

	/**
	 * 获取更新信息，设置了只在wifi情况下更新时，非wifi网络直接返回失败
	 * 
	 * @param getUpdateInfoListener
	 *            监听者，这是一个异步操作
	 */
	public static void getUpdateMessage(
			GetUpdateMessageListener getUpdateInfoListener) {
		if (getUpdateInfoListener != null) {
			try {
				// With the Wi-Fi restriction on, any network type other than WIFI
				// (case-insensitive) fails with "net is not WIFI" and no check is sent.
				if (isUpdateOnlyWifi()) {

					if (AppUtils.getNetworkType(NetAgency.context)
							.equalsIgnoreCase("WIFI")) {
						PointsClient.getInstance(NetAgency.context)
								.checkUpdate(getUpdateInfoListener);
					} else {
						getUpdateInfoListener
								.getGetUpdateMessageFailed("net is not WIFI");
					}

				} else {
					PointsClient.getInstance(NetAgency.context).checkUpdate(
							getUpdateInfoListener);
				}
			} catch (Exception e) {
				getUpdateInfoListener.getGetUpdateMessageFailed(e.toString());
			}
		}
	}

	/**
	 * 自动更新程序
	 */
	public static void autoUpdate() {
		boolean isNotification = true;
		// Passes the shared context and appKey, with the notification flag set to true.
		AppUtils.downloadApk(NetAgency.context, appKey, isNotification);
	}

	/**
	 * 设置更新的时候是否只在wifi情况下进行
	 * 
	 * @param onlyUpdateWifi
	 *            是否只在wifi情况下进行更新
	 */
	public static void setUpdateOnlyWifi(boolean onlyUpdateWifi) {
		NetAgency.updateOnlyWifi = onlyUpdateWifi;
	}

	/**
	 * 返回更新的时候是否只在wifi情况下进行
	 * 
	 * @return 是否只在wifi情况下进行更新
	 */
	public static boolean isUpdateOnlyWifi() {
		return NetAgency.updateOnlyWifi;
	}

	/**
	 * 设置应用程序内的用户的ID，为null时忽略
	 * 
	 * @param CurrentUserID
	 *            String
	 */
	public static void setCurrentUserID(String CurrentUserID) {
		// Null is ignored and the previous id is kept; an empty string is accepted and replaces
		// it.
		if (CurrentUserID != null) {
			NetAgency.currentUserId = CurrentUserID;
		}
	}

	static String getEncodedUserId() {
		// The single-argument URLEncoder.encode uses the platform default charset; an id that was
		// never set encodes to an empty string.
		return URLEncoder.encode(currentUserId);
	}

	/**
	 * 设置你自己定制的Service，只能是你在AndroidMenifest中注册的Service，否则将抛出异常。
	 * 设置后会保存该Service的名称并启动它
	 * 
	 * @param serviceName
	 *            Sevice完整名称
	 * @throws IllegalArgumentException
	 *             名称为空或找不到该类时抛出
	 */
	public static void setCustomService(String serviceName) {
		// Resolved first, so an invalid name throws before anything is saved or started.
		offerServiceClass = resolveClass(offerServiceClass, serviceName);
		PreferencesStore mySharedPreferences = new PreferencesStore(NetAgency.context);

		// Stores the service name and a millisecond timestamp under service_name and stamp.
		mySharedPreferences.putString("service_name",
				serviceName);
		mySharedPreferences.putString("stamp",
				Long.toString(System.currentTimeMillis()));
		NetAgencyOfferActivity.setServiceCreated(true);
		Intent service = new Intent(NetAgency.context, offerServiceClass);
		NetAgency.context.startService(service);
	}

	/**
	 * 设置你自己定制的{@link Activity}名称，只能是你在AndroidMenifest中注册的{@link Activity}，否则抛出异常
	 * 
	 * @param activityName
	 *            {@link Activity}的全名
	 * @throws IllegalArgumentException
	 *             名称为空或找不到该类时抛出
	 */
	public static void setCustomActivity(String activityName) {
		// showOffers builds its Intent from this field, so the new class takes effect on the next
		// call.
		offerActivityClass = resolveClass(offerActivityClass, activityName);
	}

	static Class resolveClass(Class defaultClass, String customClass) {
		Class resultClass = defaultClass;
		try {
			// Every failure ends in IllegalArgumentException with customNameError, so a normal
			// return is always the class that Class.forName loaded.
			if (customClass == null || customClass.equals("")) {
				throw new IllegalArgumentException(
						"NetAgency SDK 提醒您:" + customNameError);
			} else {
				resultClass = Class.forName(customClass);
			}
		} catch (java.lang.ClassNotFoundException cnf) {

			throw new IllegalArgumentException("NetAgency SDK 提醒您:"
					+ customNameError);
		}
		return resultClass;
	}

	/**
	 * 获取本机已安装的应用程序信息
	 * 
	 * @param getLocalInstalledAppListener
	 *            监听者
	 */

	public static void getInstalledAppList(
			GetLocalInstalledAppListener getLocalInstalledAppListener) {
		// Unlike the other delegating methods, no try/catch wraps this call, so exceptions reach
		// the caller.
		if (getLocalInstalledAppListener != null) {
			PointsClient.getInstance(context).getLocalInstalledApps(
					getLocalInstalledAppListener);
		}
	}

}
