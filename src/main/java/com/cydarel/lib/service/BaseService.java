package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DebugUtil;

import com.cydarel.lib.util.MultipartUtility;
import com.cydarel.lib.util.NetworkUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base service class, contains most of the communication and handling part
 */
public class BaseService {

	private static final String TAG = "BaseService";

	// this is common to all
	public String ServiceMessage = "";
	public String ServiceErrorCode = "";
	public Boolean ServiceIsValid = true;

	protected int mStatus = -1;

	// handling the results (and the response, if any)
	protected Handler mHandler = null;
	public String mStatusInfo = "";

	// in some cases we need to suppress the error messages (for example, when
	// trying to get the content of a video, we need not display any errors)
	private boolean mSuppressErrorMessages = false;
	public Context mContext = null;

	protected WebServiceCall mCall = null;
	protected MultipartUtility mMultiPart = null;
	protected Boolean mUsePost = false;

	public static final int MSG_SUCCEEDED = 0;
	public static final int MSG_FAILED = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_REFRESH = 3;

	public static final int MSG_FAILED_NETWORK = 0;
	public static final int MSG_FAILED_SERVICE_CALL = 1;
	public static final int MSG_FAILED_PARSE_RESULTS = 2;

	public BaseService() {

	}

	// each class must use the handler to send messages to the UI, and only
	// there should we display the data
	public BaseService(Handler handler, Context oContext) {
		mHandler = handler;
		mContext = oContext;
	}

	public BaseService(Handler handler, Context oContext, Boolean usePost) {
		mHandler = handler;
		mContext = oContext;
		mUsePost = usePost;
	}

	public String resolveServiceUrl(String oUrl) {
		ServiceSettings oSettings = ServiceSettings.getInstance(mContext);

		String oUrlResolved = "";
		if (oSettings.ApplicationPath.endsWith("/"))
			oUrlResolved = oSettings.ApplicationPath + oUrl;
		else
			oUrlResolved = oSettings.ApplicationPath + "/" + oUrl;

		return oUrlResolved;
	}

	public String resolveSecureServiceUrl(String oUrl) {

		ServiceSettings oSettings = ServiceSettings.getInstance(mContext);

		String oUrlResolved = "";
		if (oSettings.SecureApplicationPath.endsWith("/"))
			oUrlResolved = oSettings.SecureApplicationPath + oUrl;
		else
			oUrlResolved = oSettings.SecureApplicationPath + "/" + oUrl;

		return oUrlResolved;
	}

	// messages to be sent to the listening UI

	protected void reportSuccess() {
		mStatus = MSG_SUCCEEDED;
		if (mHandler != null)
			mHandler.sendMessage(Message.obtain(mHandler, MSG_SUCCEEDED));
	}

	protected void reportFailure(String reason, int statusDetails) {
		mStatus = MSG_FAILED;
		mStatusInfo = reason;

		ServiceResults oResults = new ServiceResults();
		oResults.mStatusDetails = statusDetails;
		oResults.mStatusInfo = reason;
		oResults.mContext = mContext;

		if (mHandler != null)
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FAILED, oResults));
	}

	protected void reportProgress(int prevSize, long newSize) {
		mStatus = MSG_PROGRESS;
		mStatusInfo = String.valueOf(prevSize);

		if (mHandler != null)
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS,
					prevSize, 0, newSize));
	}

	// when there's no need for parsing of the results, we simply call the
	// passed in url
	public XmlPullParser callService(String uri) {
		XmlPullParser oRet = null;

		DebugUtil.LogI(this,"Calling: " + uri, null);
		
		try {

			// first of all, check if there's network connection
			if (mContext != null) {
				Boolean oNetworkUp = NetworkUtil.IsNetworkUp2(mContext, true,
						null, true);
				if (!oNetworkUp) {
					reportFailure("No network connection", MSG_FAILED_NETWORK);
					return oRet;
				}
			}

			reportProgress(0, 0);

			// now call the service
			if (mMultiPart != null)
				mCall = new WebServiceCall(mMultiPart);
			else
				mCall = new WebServiceCall(uri, mUsePost);

			if (mCall == null) {
				String oErrorMsg = "Invalid service call";
				if (Constants.Debug())
					oErrorMsg += " Url: " + uri.replace("%", "~");
				reportFailure(oErrorMsg, MSG_FAILED_SERVICE_CALL);
			} else {
				oRet = mCall.getXmlParser(mContext);

				// don't even try to parse if we didn't get a proper content
				if (oRet == null) {
					reportFailure(mCall.mStatus, MSG_FAILED_PARSE_RESULTS);
				} else
					reportSuccess();
			}

		} catch (Exception e) {
			if (Constants.Debug())
				Log.d(TAG, "callService error: " + e.toString(), e);
			reportFailure("Service call error: " + e.getMessage(),
					MSG_FAILED_SERVICE_CALL);
		}

		return oRet;
	}

	// grabs the value of any attribute of the first element with the given
	// name, stopping at the end of the NavItems element
	protected String parseValue(String key, String attributeName, XmlPullParser p) {
		String oRet = null;

		try {
			int eventType = p.getEventType();
			boolean found = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !found) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (p.getName().equalsIgnoreCase(key)) {
						oRet = p.getAttributeValue(null, attributeName);
						found = true;
					}
					break;
				case XmlPullParser.END_TAG:
					if (p.getName().equalsIgnoreCase("NavItems")) {
						found = true;
					}
					break;

				case XmlPullParser.TEXT:
					break;

				}
				eventType = p.next();
			}

		} catch (Exception e) {
			reportFailure("Parsing error: " + e.getMessage(),
					MSG_FAILED_PARSE_RESULTS);
		}

		return oRet;
	}

	public void destroy() {
		if (mCall != null)
			mCall.disconnect();
	}

	/**
	 * Represents the results when either success/failure/error message is
	 * generated by the handler
	 */
	public class ServiceResults {
		public String mStatusInfo = "";
		public int mStatusDetails = -1;
		public Context mContext = null;

	}
}
