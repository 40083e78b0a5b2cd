/*
 * Calls two cloud endpoints, a recording alert and a URL check, through the shared callService
 * path and wraps each XML reply in a BaseResponse read under its own element name. A reply that is
 * missing or cannot be parsed yields an empty BaseResponse; null is returned only when an
 * exception escapes before that, and then destroy is skipped.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.util.HTMLUtils;

import org.xmlpull.v1.XmlPullParser;

public class CloudService extends BaseService {

	private static final String TAG = "DvrService";

	private static String VerifyUrl = "WebService/Cloud.asmx/VerifyUrl?sessionId=%s&authorization=%s&urlToVerify=%s";
	private static String RecordingAlert = "WebService/Cloud.asmx/RecordingAlert?sessionId=%s&user=%s&Id=%s&spaceNeeded=%s&internal=%s";
	
	public CloudService(Handler handler, Context context) {
		super(handler, context);
	}

	public BaseResponse RecordingAlert(String id, Long spaceNeeded, Boolean internal) {

		BaseResponse bResponse = null;

		try {
			LibApplication libApp = LibApplication.getInstance();

			// Long.toString and Boolean.toString unbox their arguments, so a null spaceNeeded or
			// internal throws here and the outer catch makes the method return null.
			String endUrl = String.format(RecordingAlert, libApp.getSessionId(), 
					libApp.getUserId_2(), id, Long.toString(spaceNeeded), Boolean.toString(internal));

			XmlPullParser parser = callService(resolveServiceUrl(endUrl));

			if (parser != null) {
				try {
					bResponse = new BaseResponse(mContext, parser, "RecordingAlertSerilizer");
				} catch (Exception e) {
					Log.d(TAG, "Failed in RecordingAlert");
					bResponse = new BaseResponse();
				}
			} else
				bResponse = new BaseResponse();

			destroy();
		} catch (Exception e) {
			Log.d(TAG, "Failed in RecordingAlert for: " + id +" Error: " + e.toString());
		}
		return bResponse;
	}
	
	public BaseResponse VerifyUrl(String authorization, String urlToVerify) {

		BaseResponse bResponse = null;

		try {
			LibApplication libApp = LibApplication.getInstance();

			// Only urlToVerify is passed through HTMLUtils.encode; the authorization value goes
			// into the query as given.
			String endUrl = String.format(VerifyUrl, libApp.getSessionId(), 
					authorization, HTMLUtils.encode(urlToVerify));

			XmlPullParser parser = callService(resolveServiceUrl(endUrl));

			if (parser != null) {
				try {
					bResponse = new BaseResponse(mContext, parser, "VerifyUrlSerializer");
				} catch (Exception e) {
					Log.d(TAG, "Failed in VerifyUrl");
					bResponse = new BaseResponse();
				}
			} else
				bResponse = new BaseResponse();

			destroy();
		} catch (Exception e) {
			Log.d(TAG, "Failed in VerifyUrl for: " + urlToVerify +" Error: " + e.toString());
		}
		return bResponse;
	}

}
