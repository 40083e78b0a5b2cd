package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.service.results.RequestDVRJobForFormatResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Both a failed call and a parse exception produce an empty response, so this method never returns
 * null.
 */
public class DvrService extends BaseService {
	private static final String TAG = "DvrService";
	
	private static String RequestDVRJobForFormat = "WebService/Content.asmx/RequestDVRJobForFormat?computerId=%s&authorization=%s&sourceGuid=%s";
	
	public DvrService(Handler handler, Context context) {		
		super(handler, context);
	}
	
	/**
	 * Requests a DVR job for the given live stream source.
	 * 
	 * @param authorization - authorization value passed to the service
	 * @param sourceGuid - live stream number (without url parts and ".livestream")
	 * 	
	 * @return RequestDVRJobForFormatResponse, an empty one if the call or parsing failed
	 *
	 */
	public RequestDVRJobForFormatResponse RequestDVRJobForFormat(String authorization, String sourceGuid)
	{
		RequestDVRJobForFormatResponse retVal = null;

		// computerId is always sent empty. The three values fill the placeholders in order, so the
		// argument order must match the template.
		String get = String.format(RequestDVRJobForFormat, "", authorization, sourceGuid);

		XmlPullParser parser = callService(resolveServiceUrl(get));
		if (parser != null) {
			try {
				retVal = new RequestDVRJobForFormatResponse(parser, "RequestTranscodingJobSerilizer");
			}
			catch (Exception ex) {
				Log.d(TAG, "Failed in RequestDVRJobForFormat");
				retVal = new RequestDVRJobForFormatResponse();
			}
		}
		else {
			retVal = new RequestDVRJobForFormatResponse();
		}
		// Runs on every path, after the response has been built from the parser.
		destroy();

		return retVal;
	}
}
