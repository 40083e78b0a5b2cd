/*
 * A client for the device web service. Each public method fills one of the query templates,
 * resolves it with either the plain or the secure URL resolver, and calls the service to get an
 * XML pull parser. It then maps the reply to a result object or string and calls destroy before
 * returning. When no parser is obtained, most methods return null, while updateUserPrivateAccess,
 * UpdateDeviceInternalIp and RegisterDeviceToken return an empty string. parseDeviceId and
 * parseDeviceList signal progress, success and failure through the inherited report methods.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.service.results.DeactivateDeviceResponse;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.service.results.DevicePreferenceUpdate;
import com.cydarel.lib.service.results.EndDeviceSession;
import com.cydarel.lib.service.results.RemoteHostOps;
import com.cydarel.lib.service.results.UpdateUserPrivateAccessResult;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DeviceService extends BaseService {

	/**
	 * These are query templates relative to the service root. String.format fills their %s slots
	 * in order, so the argument order in each call must match the parameter order of its template.
	 */
	private static String deviceCodeUrl = "WebService/Device.asmx/GetNewDeviceCode";
	private static String DeviceSession = "WebService/Device.asmx/DeviceSession?user=%s&deviceCode=%s&deviceName=%s&systemUsername=%s&systemPassword=%s&siteId=%s";
	private static String updateDevicePreferncesUrl = "WebService/Device.asmx/UpdateDevicePreferences?user=%s&deviceCode=%s&preferences=%s&language=%s&navigationLanguage=%s";
	/**
	 * The systemUsername and systemPassword slots of this template and the next are filled with
	 * empty strings by deactivateDevice and deactivateDeviceService.
	 */
	private static String deactivateDeviceUrl = "WebService/Device.asmx/DeactivateDevice?user=%s&deviceCode=%s&systemUsername=%s&systemPassword=%s";
	private static String deactivateDeviceServiceUrl = "WebService/Device.asmx/DeactivateDeviceService?user=%s&deviceCode=%s&serviceId=%s&systemUsername=%s&systemPassword=%s";
	private static String endDeviceSessionUrl = "WebService/Device.asmx/EndSession?user=%s&deviceCode=%s&sessionId=%s";
	private static String pingDeviceSessionUrl = "WebService/Device.asmx/PingSession?sessionId=%s";
	private static String ActivateDeviceUrl = "WebService/Device.asmx/ActivateDeviceWithCode?user=%s&deviceCode=%s&deviceActivationCode=%s&deviceName=%s&sessionId=%s";
	private static String ActivateDeviceWithServiceUrl = "WebService/Device.asmx/ActivateDeviceWithCodeWithService?user=%s&deviceCode=%s&deviceActivationCode=%s&deviceName=%s&serviceId=%s&sessionId=%s";

	private static String CanActivateDeviceUrl = "WebService/Device.asmx/CanActivateDevice?user=%s&sessionId=%s";
	/**
	 * serviceLevel is passed as an int and %s formats it as decimal text; for example, 3 becomes
	 * serviceLevel=3.
	 */
	private static String CanActivateDeviceForServiceLevelUrl = "WebService/Device.asmx/CanActivateDeviceForServiceLevel?user=%s&sessionId=%s&serviceLevel=%s";
	private static String CanActivateDeviceForServiceLevelAndCodeUrl = "WebService/Device.asmx/CanActivateDeviceForServiceLevelAndCode?user=%s&sessionId=%s&serviceLevel=%s&deviceCode=%s";
	private static String DeviceActiveServicesUrl = "WebService/Device.asmx/DeviceActiveServices?user=%s&sessionId=%s&deviceCode=%s";
	private static String DeviceCloudUpgradeServicesUrl = "WebService/Device.asmx/DeviceCloudUpgradeServices?user=%s&sessionId=%s&deviceCode=%s";
	private static String ConnectDeviceToUserUrl = "WebService/Device.asmx/ConnectDeviceToUser?user=%s&deviceActivationCode=%s&sessionId=%s";

	private static String endRemoteHostUrl = "WebService/Device.asmx/EndRemoteHost?user=%s&deviceCode=%s&sessionId=%s";
	private static String startRemoteHostUrl = "WebService/Device.asmx/StartRemoteHost?user=%s&deviceCode=%s&sessionId=%s&remoteControl=%s";
	private static String getRemoteHostsListUrl = "WebService/Device.asmx/GetRemoteControlDevices?user=%s&sessionId=%s";

	private static String updateUserPrivateAccessUrl = "WebService/Device.asmx/UpdateUserPrivateAccess?user=%s&deviceCode=%s&privateAccess=%s";

	private static String UpdateDeviceInternalIp = "WebService/Device.asmx/UpdateDeviceInternalIp?user=%s&deviceCode=%s&internalIp=%s&sessionId=%s";
	private static String RegisterDeviceToken = "WebService/Device.asmx/RegisterDeviceToken?user=%s&deviceCode=%s&token=%s&sessionId=%s&source=%s";

	/**
	 * getUserDevices fills the user and session from LibApplication, and formats the four int
	 * arguments as decimal text.
	 */
	private static String GetUserDevices = "WebService/Device.asmx/GetUserDevices?user=%s&deviceType=%s&sessionId=%s&status=%s&page=%s&pageSize=%s";


	public DeviceService(Handler handler, Context ctx) {

		super(handler, ctx);

	}

	/**
	 * Returns the DeviceId field of the parsed reply. It returns null when no parser is obtained
	 * or parsing fails, because parseDeviceId reports the failure and returns null.
	 */
	public String getNewDeviceCode() {
		XmlPullParser pullParser = this.callService(resolveServiceUrl(deviceCodeUrl));
		DeviceId deviceCodeItem = null;

		if (pullParser != null) {
			deviceCodeItem = parseDeviceId(pullParser);
		}
		this.destroy();
		return deviceCodeItem != null ? deviceCodeItem.DeviceId : null;
	}

	/**
	 * The device code and name are encoded, and the site id comes from LibApplication. Returns the
	 * parsed DeviceId, or null.
	 */
	public DeviceId isDeviceActive(String userId, String deviceCode, String deviceName) {
		DeviceId result = null;
		LibApplication app = LibApplication.getInstance();

		String url = String.format(DeviceSession, userId, HTMLUtils.encode(deviceCode), HTMLUtils.encode(deviceName), "", "", app.getSiteId());
		//systemUsername and systemPassword are sent empty
		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			result = parseDeviceId(pullParser);
		}
		this.destroy();
		return result;
	}

	/**
	 * Returns null on success or when parsing throws, since the exception is dropped. It returns
	 * the reply's Description only when the reply is marked invalid.
	 */
	public String endDeviceSession(String userId, String deviceCode, String sessionId) {
		String result = null;

		String url = String.format(endDeviceSessionUrl, userId, HTMLUtils.encode(deviceCode), sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				EndDeviceSession response = new EndDeviceSession(pullParser);
				if (!response.IsValid) {
					result = response.Description;
				}
			} catch (Exception ex) {

			}
		}
		this.destroy();
		return result;
	}

	/**
	 * Pings the session stored in LibApplication. Returns null when no parser is obtained, an
	 * empty BaseResponse when parsing throws, and the parsed reply otherwise, so callers must
	 * check for null before reading it.
	 */
	public BaseResponse pingDeviceSession() {
		BaseResponse response = null;
		LibApplication app = LibApplication.getInstance();

		String url = String.format(pingDeviceSessionUrl, app.getSessionId());

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new BaseResponse(mContext, pullParser, "PingDeviceSession");
			} catch (Exception ex) {
				response = new BaseResponse();
			}
		}
		this.destroy();
		return response;
	}

	/**
	 * The username goes in as the remoteControl parameter, unencoded. Null means success.
	 */
	public String startRemoteHost(String userId, String deviceCode, String sessionId, String username) {
		String result = null;

		String url = String.format(startRemoteHostUrl, userId, HTMLUtils.encode(deviceCode), sessionId, username);

		XmlPullParser pullParser = this.callService(resolveServiceUrl(url));
		if (pullParser != null) {
			try {
				RemoteHostOps response = new RemoteHostOps(pullParser);
				if (!response.IsValid) {
					result = response.Description;
				}
			} catch (Exception ex) {
				// A parse exception is returned as text here, whereas endRemoteHost returns null
				// for the same case.
				result = "Parsing error: " + ex.getMessage();

			}
		}
		this.destroy();
		return result;
	}

	/**
	 * A parse exception is dropped and yields null, which is the same value as success.
	 */
	public String endRemoteHost(String userId, String deviceCode, String sessionId) {
		String result = null;

		String url = String.format(endRemoteHostUrl, userId, HTMLUtils.encode(deviceCode), sessionId);

		XmlPullParser pullParser = this.callService(resolveServiceUrl(url));
		if (pullParser != null) {
			try {
				RemoteHostOps response = new RemoteHostOps(pullParser);
				if (!response.IsValid) {
					result = response.Description;
				}
			} catch (Exception ex) {

			}
		}
		this.destroy();
		return result;
	}

	/**
	 * Returns null when no parser is obtained or no RemoteControlDevices element is found. It
	 * returns an empty list when that element has no DeviceId children.
	 */
	public ArrayList<DeviceId> getRemoteHostsList(String userId, String sessionId) {
		ArrayList<DeviceId> result = null;

		String url = String.format(getRemoteHostsListUrl, userId, sessionId);

		XmlPullParser pullParser = this.callService(resolveServiceUrl(url));
		if (pullParser != null) {
			try {
				result = parseDeviceList(pullParser, "RemoteControlDevices");
			} catch (Exception ex) {
				DebugUtil.LogE(this, "getRemoteHostsList", ex);
			}
		}
		this.destroy();
		return result;
	}

	/**
	 * The user id and session come from LibApplication rather than from the parameters; page and
	 * pageSize are sent as given.
	 */
	public ArrayList<DeviceId> getUserDevices(int deviceType, int deviceStatus, int page, int pageSize) {
		ArrayList<DeviceId> result = null;
		LibApplication app = LibApplication.getInstance();


		String url = String.format(GetUserDevices, app.getUserId_2(), deviceType, app.getSessionId(), deviceStatus, page, pageSize);

		XmlPullParser pullParser = this.callService(resolveServiceUrl(url));
		if (pullParser != null) {
			try {
				result = parseDeviceList(pullParser, "UserDeviceList");
			} catch (Exception ex) {
				DebugUtil.LogE(this, "getUserDevices", ex);
			}
		}
		this.destroy();
		return result;
	}

	/**
	 * The two trailing empty strings fill systemUsername and systemPassword. Null means success.
	 */
	public String deactivateDevice(String userId, String deviceCode) {
		String message = null;
		String url = String.format(deactivateDeviceUrl, userId, HTMLUtils.encode(deviceCode), "", "");
		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				DeactivateDeviceResponse response = new DeactivateDeviceResponse(pullParser);
				if (!response.IsValid) {
					message = response.Description;
				}
			} catch (Exception ex) {
				message = "Parsing error: " + ex.getMessage();

			}
		}

		this.destroy();
		return message;
	}

	/**
	 * Returns the parsed reply object itself rather than a message. It returns null when no parser
	 * is obtained or when construction throws.
	 */
	public DeactivateDeviceResponse deactivateDeviceService(String userId, String deviceCode, String serviceId) {
		DeactivateDeviceResponse response = null;

		String url = String.format(deactivateDeviceServiceUrl, userId, HTMLUtils.encode(deviceCode), serviceId, "", "");
		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeactivateDeviceResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	/**
	 * Reports progress (1, 1) before parsing. On any exception it reports a parsing failure with
	 * code 2 and returns null.
	 */
	private DeviceId parseDeviceId(XmlPullParser parser) {
		DeviceId deviceId = null;

		try {
			this.reportProgress(1, 1L);
			deviceId = new DeviceId(parser);

		} catch (Exception ex) {
			this.reportFailure("Parsing error: " + ex.getMessage(), 2);
		}

		return deviceId;

	}

	/**
	 * Walks the pull events until the end of the document or the closing parentNode tag. The
	 * opening parentNode tag creates the list and reads its optional Length attribute. Each
	 * DeviceId start tag is parsed and added, with progress reported as (n, Length). Example: with
	 * Length=3 the progress calls are (1,3), (2,3) and (3,3), each followed by parseDeviceId's own
	 * (1,1), and reportSuccess comes at the closing tag.
	 */
	protected ArrayList<DeviceId> parseDeviceList(XmlPullParser parser, String parentNode) {
		ArrayList<DeviceId> result = null;
		String currentNode = "";
		int count = 0;
		int Length = 0;
		// Set by either the parent tag or a DeviceId tag; if it stays false, the network is
		// checked after the loop.
		Boolean foundResult = false;
		boolean quit = false;
		try {
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !quit) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						currentNode = parser.getName();

						//określenie na jakim jesteśmy poziomie
						if (currentNode.equalsIgnoreCase(parentNode)) {
							foundResult = true;
							// A missing Length attribute leaves the total at 0, so progress is
							// then reported as (n, 0).
							String strCount = parser.getAttributeValue(null, "Length");
							if (strCount != null) {
								Length = Integer.parseInt(parser.getAttributeValue(null, "Length"));
							}

							// A new list is created each time a parentNode start tag is seen.
							result = new ArrayList<DeviceId>();
						} else if (currentNode.equalsIgnoreCase("DeviceId")) {
							foundResult = true;
							count++;
							this.reportProgress(count, Length);

							// Items that fail to parse are skipped rather than added as nulls;
							// parseDeviceId has already reported their failure.
							DeviceId item = this.parseDeviceId(parser);
							if (item != null) {
								result.add(item);
							}
						}
						break;

					case XmlPullParser.END_TAG:
						currentNode = parser.getName();

						// Tag names are matched case-insensitively, and the loop stops at the
						// parent's end tag without reading the rest of the document.
						if (currentNode.equalsIgnoreCase(parentNode)) {
							//found it, quit
							quit = true;
							this.reportSuccess();
						}
						break;

				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			// Any parse or number error, including a non-numeric Length, reports failure code 2,
			// and the method then returns the list built so far.
			this.reportFailure("Parsing error: " + ex.getMessage(), 2);
		}

		// When nothing was found, a failure with code 0 is reported only if NetworkUtil finds the
		// network down; otherwise no failure is reported here.
		if (!foundResult) {
			if (!NetworkUtil.IsNetworkUp2(mContext, false, null, true)) {
				this.reportFailure("Network connection is not available.", 0);
			}
		}

		return result;
	}

	public String updateDevicePreferences(String userId, String deviceCode, String preferences, String language, String cmsLanguage) {
		String result = null;

		// deviceCode is inserted as given, while preferences and both language values are encoded.
		// A null return means success or a dropped parse exception.
		String url = String.format(updateDevicePreferncesUrl, userId, deviceCode, HTMLUtils.encode(preferences), HTMLUtils.encode(language), HTMLUtils.encode(cmsLanguage));

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				DevicePreferenceUpdate response = new DevicePreferenceUpdate(pullParser);
				if (!response.IsValid) {
					result = response.Description;
				}
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return result;
	}

	/**
	 * Returns an empty string on success, a parsing error for an unparsable reply, and the
	 * Description when the reply is marked invalid.
	 */
	public String updateUserPrivateAccess(String userId, String deviceCode, String preferences) {
		String result = "";
		String url = String.format(updateUserPrivateAccessUrl, userId, deviceCode, HTMLUtils.encode(preferences));

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				UpdateUserPrivateAccessResult response = new UpdateUserPrivateAccessResult(pullParser);
				if (!response.IsValid) {
					result = response.Description;
					// An invalid reply with an empty Description still gives a non-empty error, so
					// the empty string keeps meaning success.
					if (result.length() == 0)
						result = "Parsing error";
				}
			} catch (Exception ex) {
				result = "Parsing error: " + ex.getMessage();

			}
		}

		this.destroy();
		return result;
	}

	/**
	 * Returns the empty string on success, when no parser is obtained, or when parsing throws.
	 * Only an invalid reply gives its Message.
	 */
	public String UpdateDeviceInternalIp(String userId, String deviceCode, String internalIp, String sessionId) {
		String result = "";
		String url = String.format(UpdateDeviceInternalIp, userId, deviceCode, HTMLUtils.encode(internalIp), sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				BaseResponse response = new BaseResponse(mContext, pullParser, "DeviceInternalIp");
				if (!response.IsValid) {
					result = response.Message;
				}
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return result;
	}

	public String RegisterDeviceToken(String userId, String deviceCode, String token, String source, String sessionId) {
		String result = "";
		// The parameters are declared with source before sessionId, but the format passes
		// sessionId before source to match the template's slot order. The method returns the empty
		// string on success or when no parser is obtained, and parse errors come back as text.
		String url = String.format(RegisterDeviceToken, userId, deviceCode, HTMLUtils.encode(token), sessionId, source);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				BaseResponse response = new BaseResponse(mContext, pullParser, "RegisterDeviceTokenResult");
				if (!response.IsValid) {
					result = response.Message;
				}
			} catch (Exception ex) {
				result = "Parsing error: " + ex.getMessage();

			}
		}

		this.destroy();
		return result;
	}

	/**
	 * The checks and activations below share one shape. Each returns null when no parser is
	 * obtained or when DeviceActivationResponse construction throws, and otherwise returns the
	 * parsed reply for the caller to inspect.
	 */
	public DeviceActivationResponse CanActivateDevice(String userId, String sessionId) {
		DeviceActivationResponse response = null;

		String url = String.format(CanActivateDeviceUrl, userId, sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	public DeviceActivationResponse CanActivateDeviceForServiceLevel(String userId, String sessionId, int serviceLevel) {
		DeviceActivationResponse response = null;

		String url = String.format(CanActivateDeviceForServiceLevelUrl, userId, sessionId, serviceLevel);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	public DeviceActivationResponse CanActivateDeviceForServiceLevelAndCode(String userId, String sessionId, int serviceLevel, String deviceCode) {
		DeviceActivationResponse response = null;

		String url = String.format(CanActivateDeviceForServiceLevelAndCodeUrl, userId, sessionId, serviceLevel, HTMLUtils.encode(deviceCode));

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	/**
	 * Uses the DeviceActiveServices query, but returns the same DeviceActivationResponse type as
	 * the activation checks.
	 */
	public DeviceActivationResponse GetServicesForDevice(String userId, String sessionId, String deviceCode) {
		DeviceActivationResponse response = null;

		String url = String.format(DeviceActiveServicesUrl, userId, sessionId, HTMLUtils.encode(deviceCode));

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	public DeviceActivationResponse GetCloudUpgradeServicesForDevice(String userId, String sessionId, String deviceCode) {
		DeviceActivationResponse response = null;

		String url = String.format(DeviceCloudUpgradeServicesUrl, userId, sessionId, HTMLUtils.encode(deviceCode));

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	/**
	 * The device id, activation code and friendly name are encoded; the user and session id are
	 * inserted as given.
	 */
	public DeviceActivationResponse ActivateDevice(String userId, String deviceId, String deviceActivationCode, String deviceFriendlyName, String sessionId) {
		DeviceActivationResponse response = null;

		String url = String.format(ActivateDeviceUrl, userId, HTMLUtils.encode(deviceId), HTMLUtils.encode(deviceActivationCode), HTMLUtils.encode(deviceFriendlyName), sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	/**
	 * serviceId is an int here and is formatted as decimal text into the serviceId slot.
	 */
	public DeviceActivationResponse ActivateDeviceWithService(String userId, String deviceId, String deviceActivationCode, String deviceFriendlyName, int serviceId, String sessionId) {
		DeviceActivationResponse response = null;

		String url = String.format(ActivateDeviceWithServiceUrl, userId, HTMLUtils.encode(deviceId), HTMLUtils.encode(deviceActivationCode), HTMLUtils.encode(deviceFriendlyName), serviceId, sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			try {
				response = new DeviceActivationResponse(pullParser);
			} catch (Exception ex) {

			}
		}

		this.destroy();
		return response;
	}

	/**
	 * Returns the DeviceId parsed from the reply, or null when no parser is obtained or parsing
	 * fails. The activation code is the only value encoded.
	 */
	public DeviceId ConnectDeviceToUser(String userId, String deviceActivationCode, String sessionId) {
		DeviceId result = null;

		String url = String.format(ConnectDeviceToUserUrl, userId, HTMLUtils.encode(deviceActivationCode), sessionId);

		XmlPullParser pullParser = this.callService(resolveSecureServiceUrl(url));
		if (pullParser != null) {
			result = parseDeviceId(pullParser);
		}
		this.destroy();
		return result;
	}

}
