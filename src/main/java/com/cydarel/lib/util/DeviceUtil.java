/*
 * Static helpers identify the running device and manage its registration with the device service.
 * Detection methods read android.os.Build fields and system services, and getDevicePrefix and
 * getDeviceName combine their answers into the strings that getDeviceUniqueID, getDeviceCode and
 * the service calls use. IsDeviceActive reads the LibApplication state, can ask DeviceService, and
 * writes the reply back through setDeviceId, which is where device and user fields in that shared
 * state are set. The cloud checks and activation prompts show dialogs only when handed an
 * Activity, and their positive buttons lead to startDeviceActivation with a fixed service level.
 */
package com.cydarel.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.DeviceActivationResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil
{
	public static final String TAG = "DeviceUtil";

	/**
	 * A null context counts as touch mode; otherwise touch is assumed unless the UI mode type is
	 * television.
	 */
	public static Boolean isTouchMode(Context context)
	{
		Boolean ret;
		if (context == null)
			ret = true;
		else
		{
			UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
			ret = uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION;
		}
		return ret;
	}

	/**
	 * Asks the view itself through View.isInTouchMode; a null view falls back to true, the same
	 * default as the Context overload.
	 */
	public static Boolean isTouchMode(View view)
	{
		Boolean ret;
		if (view != null)
			ret = view.isInTouchMode();
		else
			ret = true;
		return ret;
	}

	/**
	 * Prefers the network country ISO, uppercased with Locale.US so that, for example, "de"
	 * becomes "DE" whatever the default locale; a missing telephony service or an empty ISO yields
	 * "US".
	 */
	public static String getDeviceCountry(Context context)
	{
		TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null)
		{
			String iso = teleMgr.getNetworkCountryIso();
			if (iso != null && iso.length() > 0)
				return iso.toUpperCase(Locale.US);
		}

		return "US";
	}

	public static String notworkinggetDeviceUniqueID(Context context)
	{
		return Secure.ANDROID_ID;
	}

	/**
	 * Each call draws a new random UUID, so two calls give different codes; a code only stays
	 * stable once setDeviceId has handed it to the application.
	 */
	public static String getDeviceUniqueID(Context context)
	{
		String uniqueId = UUID.randomUUID().toString();
		String devWifiMACaddress;
		String wifiString = "";
		try
		{
			WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMng != null)
			{
				WifiInfo wifiInf = wifiMng.getConnectionInfo();
				if (wifiInf != null)
				{
					devWifiMACaddress = wifiInf.getMacAddress();
					if (devWifiMACaddress != null)
						wifiString = "@" + devWifiMACaddress;
				}
			}
		}
		catch (Exception e)
		{
		}
		// When the Wi-Fi lookup threw, returned no manager or info, or had no MAC, the MAC of the
		// "eth0" interface is used instead.
		if (wifiString.length() == 0)
		{
			devWifiMACaddress = WifiUtils.getMACAddress("eth0");
			wifiString = "@" + devWifiMACaddress;
		}
		String ret;

		// For this device type the Wi-Fi result is discarded, eth0 is always used, and the short
		// format leaves out the UUID.
		if (isCloudAntenna())
		{
			devWifiMACaddress = WifiUtils.getMACAddress("eth0");
			wifiString = "@" + devWifiMACaddress;
			ret = String.format(context.getString(R.string.device_code_short), getDevicePrefix(context),
					wifiString);
		}
		else
		{
			ret = String.format(context.getString(R.string.device_code), getDevicePrefix(context), uniqueId,
					wifiString);
		}

		return ret;
	}

	/**
	 * With Constants.ModelPrefix "X" and Build.MODEL "M1" the result is "X-M1"; with an empty
	 * prefix it is just "M1".
	 */
	public static String getDeviceModel()
	{
		String ret;
		if (Constants.ModelPrefix.length() > 0) ret = Constants.ModelPrefix + "-" + android.os.Build.MODEL;
		else
			ret = android.os.Build.MODEL;
		return ret;
	}

	public static String getDeviceName(Context context)
	{

		String devManufacturer = android.os.Build.MANUFACTURER;
		// For this device type the Build manufacturer is replaced by a fixed name.
		if (isCloudAntenna())
			devManufacturer = "FreeAir.tv";
		String devModel = getDeviceModel();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		String locale = context.getResources().getConfiguration().locale.getLanguage();
		String IpAddress = "";

		// Arguments reach the format resource in the order prefix, manufacturer, model, SIM
		// country, language, then an always-empty IP address.
		return String.format(context.getString(R.string.device_name), getDevicePrefix(context), devManufacturer, devModel,countryCode, locale, IpAddress);
	}
	/**
	 * Search is hidden only on devices that isAmazonFireTV accepts.
	 */
	public static Boolean showSearch()
	{
		if (isAmazonFireTV())
			return false;

		return true;
	}

	/**
	 * Checks run in a fixed order and the first match wins, so a device that matches several tests
	 * gets the earliest prefix; with no match the generic default stays.
	 */
	public static String getDevicePrefix(Context context)
	{
		String ret = "ANDROIDMANUFACTURER";
		if (isNookTablet())
		{
			ret = "NookTablet";
		}
		else
		{
			if (isNook())
			{
				ret = "NookColor";
			}
			else
			{
				// Setting Constants.BypassNook lets a device matched by isNookHD fall through to
				// the later checks.
				if (isNookHD() && !Constants.BypassNook)
				{
					ret = "NookHD";
				}
				else
				{
					if (isAmazonFireTV())
					{
						ret = "FireTV";
					}
					else
					{
						if (isKindle())
						{
							ret = "KindleFire";
						}
						else
						{
							if (isHisense())
							{
								ret = "hisense";
							}
							else
							{
								if (isCloudAntenna())
								{
									ret = "tuner";
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * False exactly when any of the three isNook* checks matches.
	 */
	public static Boolean fullDisplayMode()
	{
		Boolean result;
		result = !DeviceUtil.isAnyNook();
		return result;
	}

	public static Boolean isAnyNook()
	{
		return isNook() || isNookTablet() || isNookHD();
	}

	public static Boolean isNook()
	{
		Boolean ret = false;
		String devManufacturer = android.os.Build.MANUFACTURER;
		String devModel = android.os.Build.MODEL;
		String platformName = android.os.Build.PRODUCT;

		// The model comparisons sit inside this null check, so a null PRODUCT gives false even
		// when the model would match.
		if (platformName != null)
		{
			if (platformName.toLowerCase().contains("nookcolor")
					|| devModel.equals("BNRV200"))
				ret = true;
		}
		return ret;
	}

	public static Boolean isNookTablet()
	{
		Boolean ret = false;
		String devManufacturer = android.os.Build.MANUFACTURER;
		String devModel = android.os.Build.MODEL;
		String platformName = android.os.Build.PRODUCT;

		if (platformName != null)
		{
			if (platformName.toLowerCase().contains("nooktablet")
					|| devModel.equals("BNTV250") || devModel.equals("BNTV250A"))
				ret = true;
		}
		return ret;
	}

	public static Boolean isAmazonFireTV()
	{
		Boolean ret;

		// The constant forces true; when it is false the decision comes from the Build
		// manufacturer and model substrings below.
		if (Constants.IsFireTV)
			ret = Constants.IsFireTV;
		else
		{
			ret = false;
			String devManufacturer = android.os.Build.MANUFACTURER;
			String devModel = android.os.Build.MODEL;
			if (devManufacturer != null)
			{
				if (devManufacturer.toLowerCase(Locale.US).contains("amazon"))
				{
					if ((devModel.toLowerCase().contains("aftb")) ||
							(devModel.toLowerCase().contains("aftm")))
					{
						ret = true;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Matched by a case-insensitive substring of Build.MODEL; PRODUCT is read but not used.
	 */
	public static Boolean isCloudAntenna()
	{
		Boolean ret = false;
		String devModel = android.os.Build.MODEL;
		String platformName = android.os.Build.PRODUCT;
		if (devModel != null)
		{
			if (devModel.toLowerCase().contains("cloudantenna"))
				ret = true;
		}
		return ret;
	}

	public static Boolean isNookHD()
	{
		Boolean ret = false;
		String devModel = android.os.Build.MODEL;
		String platformName = android.os.Build.PRODUCT;
		if (platformName != null)
		{
			if (platformName.toLowerCase(Locale.US).contains("nookhd")
					|| devModel.equals("BNTV600") || devModel.equals("BNTV400"))
				ret = true;
		}
		return ret;
	}

	public static Boolean isHisense()
	{
		Boolean ret = false;

		try
		{
			// Reads a JVM system property through System.getProperty; any exception is logged and
			// the model check below still runs.
			String info = System.getProperty("ro.product.name");
			if ((info != null) && info.equalsIgnoreCase("hstvcsa"))
				ret = true;
		}
		catch (Exception e)
		{
			DebugUtil.LogE(new String("DeviceUtil.isHisense"), "Failed to read system property for Hisense devices", e);
		}

		// Tested on getDeviceModel, so a non-empty Constants.ModelPrefix comes first in the string
		// being checked.
		if (!ret && getDeviceModel().startsWith("hisense"))
			ret = true;

		return ret;
	}

	public static Boolean isKindle()
	{
		Boolean ret = false;

		// Devices accepted by isAmazonFireTV are never reported here, which keeps the two prefixes
		// in getDevicePrefix apart.
		if (isAmazonFireTV())
			ret = false;
		else
		{
			String devManufacturer = android.os.Build.MANUFACTURER;
			String devModel = android.os.Build.MODEL;
			String platformName = android.os.Build.PRODUCT;

			if (devManufacturer != null)
			{
				if (devManufacturer.toLowerCase().contains("amazon"))
				{
					if (!devModel.toLowerCase().contains("aftb"))
						ret = true;
				}
			}
			if (devModel != null)
			{
				if (devModel.toLowerCase().contains("kindle"))
					ret = true;
			}
		}

		return ret;
	}

	public static String getFriendlyDeviceName(Context context)
	{
		String devModel = android.os.Build.MODEL;
		return devModel;
	}

	/**
	 * A non-null view counts as this device type when it is not in touch mode; a null view gives
	 * false.
	 */
	public static Boolean isGoogleTV(View view)
	{
		Boolean ret;
		if (view != null)
			ret = !isTouchMode(view);
		else
			ret = false;
		return ret;
	}

	/**
	 * Returns true when the device is known or confirmed active. It starts from the local state,
	 * queries DeviceService only when that is false and loginDevice is set, stores the reply
	 * through setDeviceId, and shows an activation dialog on failure when displayMessage is set
	 * and context is an Activity. The service query runs on the calling thread.
	 */
	public static Boolean IsDeviceActive(Context context, Boolean loginDevice, Boolean displayMessage, Boolean forceCheck, Boolean checkBasic, int serviceLevel, String packageName)
	{
		Boolean ret = false;

		final LibApplication app = LibApplication.getInstance();

		// Get Device Status (active)
		// if forceCheck = true, device is not known to be Active

		ret = app.isDeviceActive(checkBasic);

		// Forcing a check drops the local answer and sets loginDevice so that the service is
		// always consulted.
		if (forceCheck)
		{
			ret = false;
			loginDevice = true;
		}

		// Have to talk to service if  either necessary or availble to check more than
		// the single criteria

		final Context fcontext = context;

		if (!ret)
			if (loginDevice)
			{
				final int fServiceLevel = serviceLevel;
				DeviceService service = new DeviceService(null, fcontext);

				// May produce a freshly generated code when none is stored; setDeviceId below
				// stores it together with the reply.
				String deviceCode = getDeviceCode(fcontext);

				String user = app.getUserId_2();
				String devName = getDeviceName(fcontext);

				DeviceId device = service.isDeviceActive(user, deviceCode, devName);
				// True only when the reply is non-null and marks the device active; a null reply
				// stores the code and clears the active flag.
				ret = setDeviceId(device, deviceCode);

				if (ret)
					ret = true;
				else
				{
					// re-check the locally stored status for these service levels
					if (checkBasic && (fServiceLevel == 5 || fServiceLevel == 0))
					{
						// Runs after setDeviceId has written the reply into the application, so it
						// reads the state as updated by the service.
						ret = app.isDeviceActive(checkBasic);
						if (ret)
							ret = true;
					}
				}
			}

		// The dialog does not change the return value; it is queued to the UI thread and this
		// method returns false at once.
		if (!ret)
		{
			final int fserviceLevel = serviceLevel;
			final String packname = packageName;
			if (displayMessage)
			{
				final String message = context.getString(R.string.activation_message);
				final String title = context.getString(R.string.activation_title);

				// This needs to be from an Activity
				Activity a = null;
				try
				{
					// A context that is not an Activity makes the cast throw; the exception is
					// swallowed and no dialog is shown.
					a = (Activity) fcontext;
				}
				catch (Exception eAny)
				{
				}
				if (a != null)
				{
					a.runOnUiThread(new Runnable()
					{
						public void run()
						{
							AlertDialog alertDialog;
							alertDialog = new AlertDialog.Builder(fcontext)
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(fcontext.getString(R.string.ui_activate), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											// Activation uses the caller's service level and
											// package name; an empty package name resolves to this
											// app's own package.
											startDeviceActivation(fcontext, fserviceLevel, "", packname);
										}
									}
									)
									.setNegativeButton(fcontext.getString(R.string.ui_later), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
									.show();
						}
					});
				}
			}
		}

		return ret;
	}

	/**
	 * Holds the last address the service accepted; it stays empty until the first successful
	 * update in updateLocalIpAddress.
	 */
	private static String lastIPaddress = "";

	/**
	 * Returns the cached address when there is one, otherwise a fresh WifiUtils lookup that is not
	 * cached.
	 */
	public static String getLastIPaddress()
	{
		String ipaddress;
		if (lastIPaddress.length() > 0)
			ipaddress = lastIPaddress;
		else
			ipaddress = WifiUtils.getIPAddress(true);
		return ipaddress;
	}

	/**
	 * Does nothing until the application reports IsInitialized. It reads the current address and,
	 * when it differs from the last accepted one, sends it to DeviceService on a background
	 * AsyncTask together with the stored user, device id and session.
	 */
	public static void updateLocalIpAddress(Context c)
	{
		final Context fc = c;
		final LibApplication app = LibApplication.getInstance();
		if (app != null && app.IsInitialized)
		{
			final String ipaddress = WifiUtils.getIPAddress(true);
			// The else branch runs both for an empty address and for one that equals the cached
			// value.
			if (ipaddress.length() > 0 && !lastIPaddress.equals(ipaddress))
			{
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						DeviceService service = new DeviceService(null, fc);
						String user = app.getUserId_2();
						String msg = service.UpdateDeviceInternalIp(user, app.getDeviceId_2(), ipaddress, app.getSessionId());
						if (msg.length() > 0)
							Log.d(TAG, "Failed to update device ip to " + ipaddress + " error: " + msg);
						else
						{
							// The cache is only updated when the service returns an empty message,
							// so a failed update is retried on the next call.
							lastIPaddress = ipaddress;
							Log.d(TAG, "Updated device ip to " + ipaddress);
						}
						return null;
					}

					protected void onPostExecute(Void result)
					{
					}
				};
				task.execute((Void[]) null);
			}
			else
				Log.d(TAG, "Could not get device ip: " + ipaddress);
		}
	}

	/**
	 * Uses the code stored in the application, falling back to a generated code, then one from
	 * DeviceService, then a fixed literal; the result is not stored here.
	 */
	public static String getDeviceCode(Context c)
	{
		final LibApplication app = LibApplication.getInstance();
		String deviceCode = app.getDeviceCode();

		// a stored code based on android_id is replaced by a newly generated one
		if (deviceCode != null && deviceCode.contains("android_id"))
			deviceCode = DeviceUtil.getDeviceUniqueID(c);

		if (deviceCode == null)
			deviceCode = DeviceUtil.getDeviceUniqueID(c);

		if (deviceCode == null)
		{
			DeviceService service = new DeviceService(null, c);
			deviceCode = service.getNewDeviceCode();
		}
		if (deviceCode == null) deviceCode = "MY UNKNOWN DEVICE";

		return deviceCode;

	}

	/**
	 * Copies the service reply into LibApplication and returns whether the device is active.
	 * Fields that are null or empty leave the stored value untouched, so a partial reply only
	 * overwrites what it carries. A null reply keeps the code, marks the device inactive and
	 * returns false.
	 */
	public static Boolean setDeviceId(DeviceId device, String deviceCode)
	{
		Boolean ret;

		final LibApplication app = LibApplication.getInstance();
		if (device != null)
		{
			app.setDeviceIdObject(device);
			// An empty device code is not stored.
			if (deviceCode.length() != 0)
				app.setDeviceCode(deviceCode);

			if (device.UserMessage != null && device.UserMessage.length() != 0)
				app.UserMessage = device.UserMessage;

			if (device.AppVersion != null && device.AppVersion.length() != 0)
				app.AppVersion = device.AppVersion;
			if (device.AppVersionCode != null && device.AppVersionCode.length() != 0)
				app.AppVersionCode = Integer.parseInt(device.AppVersionCode);

			// Only remember Ids that come from the service
			if (device.DeviceId != null && device.DeviceId.length() != 0)
				app.setDeviceId(device.DeviceId);

			if (device.DeviceName != null && device.DeviceName.length() != 0)
				app.setDeviceName(device.DeviceName);

			if (device.UserId != null && device.UserId.length() != 0)
				app.setUserId(device.UserId);

			if (device.UserName != null && device.UserName.length() != 0)
				app.setUser(device.UserName);

			if (device.FirstName != null && device.FirstName.length() != 0)
				app.setUserFirstName(device.FirstName);

			if (device.LastName != null && device.LastName.length() != 0)
				app.setUserLastName(device.LastName);

			if (device.PrivateAccess != null && device.PrivateAccess.length() != 0)
				app.setPrivateAccessCode(device.PrivateAccess);

			if (device.SessionId != null && device.SessionId.length() != 0)
				app.setSessionId(device.SessionId);

			if (device.NavigationLanguage != null && device.NavigationLanguage.length() != 0)
				app.setUILanguage(device.NavigationLanguage);
			if (device.Language != null && device.Language.length() != 0)
				app.setLanguage(device.Language);

			// Three outcomes: active stores the service ids and returns true; basic stores the
			// service ids but leaves the active flag as it was; anything else clears the service
			// ids and the active flag.
			if (device.IsActive)
			{
				app.setDeviceActive(true);
				app.setServiceIds(device.ServiceIds);
				ret = true;
			}
			else
			{
				if (device.IsBasic)
				{
					app.setServiceIds(device.ServiceIds);
					ret = false;
				}
				else
				{
					app.setServiceIds(null);
					app.setDeviceActive(false);
					ret = false;
				}
			}
		}
		else
		{
			app.setDeviceCode(deviceCode);
			app.setDeviceActive(false);
			ret = false;
		}

		return ret;
	}

	public static Boolean isAndroidMarketPresent(Context c)
	{
		Boolean ret = false;
		try
		{
			Intent market = new Intent(android.content.Intent.ACTION_VIEW);
			market.setData(Uri.parse("market://search?q=com.cydarel.app"));
			List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(market, 0);
			if (list.size() > 0)
				ret = true;
		}
		catch (Exception e)
		{

		}
		return ret;
	}


	/**
	 * Opens the app store page for the app; when no activity can handle the URI, an error alert is
	 * shown instead.
	 */
	public static void sendUserToUpgrade(Context context)
	{
		String url = "market://details?id=com.cydarel.app";
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
		i.setData(u);
		try
		{
			context.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			String msg = context.getString(R.string.error_market_not_found);
			String title = context.getString(R.string.error_dialog_title);
			Utils.AlertOk(context, title, msg);
		}
	}

	public static String getRegistrationInfo(Context c)
	{
		SharedPreferences prefs = LibApplication.getInstance().getPreferences();
		// With loginDevice and forceCheck false, no service call and no dialog happen, so only the
		// locally stored status is used.
		Boolean isActive = IsDeviceActive(c, false, false, false, true, 0, "");

		String info = null;

		if (isActive)
		{
			String user = prefs.getString("PREF_USER", null);
			String defaultName = getDeviceName(c);
			// The stored name is split on '^' and only the first part is shown, so "Living
			// Room^abc" displays as "Living Room"; with no stored name getDeviceName is the
			// default.
			String[] dafaultNameA = prefs.getString("PREF_DEVICE_REGISTRATION_NAME", defaultName).split("\\^");
			info = String.format(c.getString(R.string.device_registration_value),
					user,
					dafaultNameA[0]);
		}
		else
			info = c.getString(R.string.device_registration_needed);
		return info;
	}

	/**
	 * Returns true when the application reports a cloud service; otherwise it returns false and,
	 * when asked and context is an Activity, offers a subscription dialog.
	 */
	public static Boolean IsCloudActive(Context context, Boolean displayMessage, final DialogInterface.OnClickListener noListener,
										String customMessage, String packageName)
	{

		final LibApplication app = LibApplication.getInstance();
		final Context fcontext = context;
		final String packname = packageName;
		DeviceServiceIds service = app.isCloudService();

		Boolean ret = service != null;
		if (ret)
			ret = true;
		else
		{
			if (displayMessage)
			{
				// A non-empty custom message is placed first after a leading blank line, and the
				// resource message follows directly: custom "X" gives " \n\nX" followed by the
				// resource text.
				final String message = (customMessage.length() > 0 ? " \n\n" + customMessage : customMessage)
						+ context.getString(R.string.cloud_activation_message);
				final String title = context.getString(R.string.cloud_activation_title);

				// This needs to be from an Activity
				Activity a = null;
				try
				{
					a = (Activity) fcontext;
				}
				catch (Exception eAny)
				{
				}
				if (a != null)
				{
					a.runOnUiThread(new Runnable()
					{
						public void run()
						{
							AlertDialog alertDialog;
							DialogInterface.OnClickListener dlgListener;
							// The caller's listener handles the "later" button when given;
							// otherwise that button just dismisses the dialog.
							if (noListener != null)
								dlgListener = noListener;
							else
								dlgListener = new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								};
							alertDialog = new AlertDialog.Builder(fcontext)
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(fcontext.getString(R.string.ui_subscribe), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											// This dialog always starts activation at service
											// level 3.
											startDeviceActivation(fcontext, 3, "", packname);
										}
									}
									)
									.setNegativeButton(fcontext.getString(R.string.ui_later), dlgListener)
									.show();
						}
					});
				}

			}
		}

		return ret;
	}

	/**
	 * Asks DeviceService for the device's cloud upgrade services. A reply marked invalid gives
	 * false and can show its message in an alert; a valid reply with at least one active
	 * subscription gives true; a null reply gives false.
	 */
	public static Boolean IsCloudUgradeActive(Context c, Boolean displayMessage, DialogInterface.OnClickListener noListener, String customMessage)
	{
		DeviceService deviceService = new DeviceService(null, c);
		DeviceActivationResponse res = null;

		final LibApplication app = LibApplication.getInstance();

		res = deviceService.GetCloudUpgradeServicesForDevice(app.getUserId_2(), app.getSessionId(), app.getDeviceId_2());

		if (res != null && !res.IsValid)
		{
			if (displayMessage)
			{
				String title = c.getString(R.string.error_dialog_title);

				Utils.AlertOk(c, title, res.Message);
			}
		}
		else
		{
			if (res != null && res.ActiveSubscriptionServices.size() > 0)
				return true;
		}

		return false;
	}

	/**
	 * Returns true only when checkForServices is set and IsCloudUgradeActive finds an active
	 * subscription; every other path returns false, after an optional upgrade dialog.
	 */
	public static Boolean CloudUpgradeNotNeeded(Boolean checkForServices, Context context, Boolean displayMessage, final DialogInterface.OnClickListener noListener,
												String customMessage, String packageName)
	{
		final String packname = packageName;
		final String message;
		final Context fcontext = context;
		if (checkForServices)
		{
			// displayMessage is passed on, so an invalid service reply can show an error alert
			// before the upgrade dialog below.
			Boolean ret = IsCloudUgradeActive(context, displayMessage, noListener, customMessage);
			if (ret)
				return true;
		}

		if (displayMessage)
		{
			message = ((customMessage.length() > 0) ? "\n\n" + customMessage : customMessage) +
					context.getString(R.string.cloud_upgrade_message);
			final String title = context.getString(R.string.cloud_upgrade_title);
			// This needs to be from an Activity
			Activity a = null;
			try
			{
				a = (Activity) fcontext;
			}
			catch (Exception eAny)
			{
			}
			if (a != null)
			{
				a.runOnUiThread(new Runnable()
				{
					public void run()
					{
						AlertDialog alertDialog;
						DialogInterface.OnClickListener dlgListener;
						if (noListener != null)
							dlgListener = noListener;
						else
							dlgListener = new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							};
						alertDialog = new AlertDialog.Builder(fcontext)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(fcontext.getString(R.string.ui_subscribe), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										// This dialog always starts activation at service level 4.
										startDeviceActivation(fcontext, 4, "", packname);
									}
								}
								)
								.setNegativeButton(fcontext.getString(R.string.ui_later), dlgListener)
								.show();
					}
				});
			}
		}

		return false;
	}


	// Starts the activation, defaulting to this app's package name

	public static void startDeviceActivation(Context context, int serviceLevel, String extraInfo, String packageName)
	{

		final LibApplication app = LibApplication.getInstance();
		// packageName must be non-null because its length is read.
		app.startDeviceActivation(context, serviceLevel, extraInfo, (packageName.length() == 0) ? context.getPackageName() : packageName);
	}


	/**
	 * Runs "df" on the mount point and fills deviceItem from the first output line that starts
	 * with the mount point. For "/mnt/usb   7.5G  1.2G  6.3G" the spaces collapse to "/mnt/usb
	 * 7.5G 1.2G 6.3G", so total becomes "7.5G" and spare "6.3G". Without a matching line
	 * deviceItem is left unchanged.
	 */
	public static void readUsbDevice(String mountPoint, ExternalDeviceItem deviceItem, int disptype)
	{
		String strLine = null;
		Runtime rt = Runtime.getRuntime();
		String stry = "df " + mountPoint;
		Process process = null;
		try
		{
			process = rt.exec(stry);
			InputStream is = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((strLine = br.readLine()) != null)
			{
				Log.d(TAG, ">>>" + strLine);
				if (strLine.startsWith(mountPoint))
				{
					strLine = deleteExtraSpace(strLine);
					// Columns 1 and 3 of the collapsed line are read as total size and free space.
					String[] sizelog = strLine.split(" ");
					Log.d(TAG, "size=" + sizelog[1] + "free==" + sizelog[3]);
					deviceItem.total = sizelog[1];
					deviceItem.spare = sizelog[3];
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The child process is destroyed whether parsing succeeded, broke early or threw.
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * Collapses each run of spaces to one and drops leading and trailing spaces; only the space
	 * character counts, so tabs are kept. "  a   b  " becomes "a b".
	 */
	private static String deleteExtraSpace(String str)
	{
		if (str == null)
		{
			return null;
		}
		if (str.length() == 0 || str.equals(" "))
		{
			return new String();
		}
		char[] oldStr = str.toCharArray();
		int len = str.length();
		char[] tmpStr = new char[len];
		// Starts false so that leading spaces are skipped; after each kept space it turns false
		// again, so the rest of that run is dropped.
		boolean keepSpace = false;
		int j = 0;
		for (int i = 0; i < len; i++)
		{
			if (oldStr[i] != 0x20)
			{
				tmpStr[j++] = oldStr[i];
				keepSpace = true;
			}
			else
			{
				if (keepSpace)
				{
					tmpStr[j++] = oldStr[i];
					keepSpace = false;
				}
				else
				{
					continue;
				}
			}
		}
		// At most one trailing space can remain after the loop, and it is cut off by shortening
		// the length by one.
		if (tmpStr[j - 1] == 0x20)
		{
			len = j - 1;
		}
		else
		{
			len = j;
		}

		char[] newStr = new char[len];
		for (int i = 0; i < len; i++)
		{
			newStr[i] = tmpStr[i];
		}
		return new String(newStr);
	}
}
