/*
 * Asks YouTube's get_video_info endpoint about a video id and turns the query-string reply into
 * stream URLs. getUrlsAndParse hands the raw reply to ContentSourceService, while getUrls parses
 * it here into YTUrl records, keeping only a fixed set of itag codes. Both follow one sequence:
 * log the request, check the network, report progress, fetch the text through a WebServiceCall
 * kept in the inherited mCall field, then report success or a failure with a numeric code. The
 * codes are 0 for no network, 2 for an empty reply and 1 for the rest.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.ContentSourceService;
import com.cydarel.lib.service.WebServiceCall;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;

public class YTContentUrl extends BaseService {

	/**
	 * Only video_id is filled in; the rest of the query is fixed, and the id is inserted without
	 * encoding.
	 */
	private static String ytUrl = "http://www.youtube.com/get_video_info?&video_id=%s&el=detailpage&ps=default&eurl=&gl=US&hl=en";

	// YouTube itag format codes
	public static final byte FORMAT_MOBILE_0 = 13;
	public static final byte FORMAT_MOBILE_144 = 17;
	public static final byte FORMAT_MOBILE_240 = 36;
	public static final byte FORMAT_MP4_360 	= 18;
	public static final byte FORMAT_MP4_720 	= 22;
	public static final byte FORMAT_MP4_1080 	= 37;
	public static final byte FORMAT_MP4_3072 	= 38;
	public static final byte FORMAT_WEBM_360 	= 43;
	public static final byte FORMAT_WEBM_480 	= 44;
	public static final byte FORMAT_WEBM_720 	= 45;
	public static final byte FORMAT_WEBM_1080 	= 46;
	/**
	 * The four 3D codes below are not in the set getUrls accepts, so streams tagged with them are
	 * dropped there.
	 */
	public static final byte FORMAT_MP4_360_3D 	= 82;
	public static final byte FORMAT_MP4_240_3D 	= 83;
	public static final byte FORMAT_MP4_720_3D 	= 84;
	public static final byte FORMAT_MP4_520_3D 	= 85;
	
	public YTContentUrl(Handler resultHandler, Context context) {
		super(resultHandler, context);
	}

	/**
	 * Returns whatever ContentSourceService builds from the raw reply, or null after a reported
	 * failure; a parse exception is reported with code 1 and, in debug builds, its text.
	 */
	public ArrayList<ContentSourceItem> getUrlsAndParse(String videoId) {
		String urlToCall = String.format(ytUrl, videoId);
		
		DebugUtil.LogI(this, "Calling: " + urlToCall, null);

		// The network check runs only when a context is present; with a null mContext the request
		// goes ahead.
		if (mContext != null && !NetworkUtil.IsNetworkUp2(mContext, true, null, true)) {
			reportFailure("No network connection", 0);
			return null;
		}

		reportProgress(0, 0);
		mCall = new WebServiceCall(urlToCall);

		if (mCall == null) {
			String status = "Invalid service call";
			if (Constants.Debug()) status += " Url: " + urlToCall.replace("%", "~");
			reportFailure(status, 1);
		} else {			
			String response = mCall.getText(mContext);

			if (response == null) {
				reportFailure(mCall.mStatus, 2);
			} else {			
				try {
					ContentSourceService parser = new ContentSourceService(mHandler, mContext, true);
					ArrayList<ContentSourceItem> urls = parser.getContentSourcesForValues(response);	
					// Success is reported only after parsing returned without throwing.
					reportSuccess();
					return urls;					
				} catch (Exception e) {
					String status = "";
					if (Constants.Debug()) status += " Failed to parse: " + e.toString();	
					reportFailure(status, 1);
				}
			}
		}

		return null;		
	}

	/**
	 * Returns one YTUrl per accepted stream, in reply order. It returns null only for no network
	 * or no reply; once text arrived the list is returned even if parsing failed part-way, so it
	 * may be empty or partial.
	 */
	public ArrayList<YTUrl> getUrls(String videoId) {

		ArrayList<YTUrl> urls = null;

		String urlToCall = String.format(ytUrl, videoId);

		DebugUtil.LogI(this, "Calling: " + urlToCall, null);
		
		if (mContext != null && !NetworkUtil.IsNetworkUp2(mContext, true, null, true)) {
			reportFailure("No network connection", 0);
			return null;
		}

		reportProgress(0, 0);
		mCall = new WebServiceCall(urlToCall);

		if (mCall == null) {
			String status = "Invalid service call";
			if (Constants.Debug()) status += " Url: " + urlToCall.replace("%", "~");
			reportFailure(status, 1);
		} else {				
			String response = mCall.getText(mContext);

			if (response == null) {
				reportFailure(mCall.mStatus, 2);
			} else {
				
				// Success is reported before parsing, so a later parse error adds a failure report
				// after the success.
				reportSuccess();
				
				try {
					Hashtable<String, String[]> values = HTMLUtils.parseQueryString(response);
					// The list exists before any lookup, so a missing url_encoded_fmt_stream_map
					// key ends in the outer catch and an empty list is returned with the failure
					// report.
					urls = new ArrayList<YTUrl>();
					String[] urlEncodedFmts = values.get("url_encoded_fmt_stream_map");	
					
					if (urlEncodedFmts.length > 0) {
						// Only the first value of the map is used. It holds comma-separated
						// entries, and each entry is itself a query string with keys such as url,
						// fallback_host and sig.
						String[] formats = urlEncodedFmts[0].split(",");
						for (String f : formats) {
							Hashtable<String,String[]> format = HTMLUtils.parseQueryString(f);
							// This lookup is outside the inner try, so an entry without a url key
							// ends the whole loop through the outer catch, keeping the entries
							// collected so far.
							String[] url = format.get("url");
							
							if (url.length > 0) {
								// The itag comes from the query part of the stream url itself,
								// after the first '?'; with no '?' indexOf gives -1 and the whole
								// url is parsed.
								Hashtable<String, String[]> parts = HTMLUtils.parseQueryString(url[0].substring(url[0].indexOf('?') + 1));
								
								// Any exception from here on drops only this entry. Examples are a
								// missing itag or fallback_host key, or an itag that does not fit
								// in a byte.
								try {
									String[] itags = parts.get("itag");
									if (itags.length > 0) {
										byte itag = Byte.valueOf(itags[0]);
										if (itag == FORMAT_MOBILE_0
												|| itag == FORMAT_MOBILE_144
												|| itag == FORMAT_MOBILE_240
												|| itag == FORMAT_MP4_360
												|| itag == FORMAT_MP4_720
												|| itag == FORMAT_MP4_1080
												|| itag == FORMAT_MP4_3072
												|| itag == FORMAT_WEBM_360
												|| itag == FORMAT_WEBM_720
												|| itag == FORMAT_WEBM_1080
												|| itag == FORMAT_WEBM_480) {
											
											String[] fallbackHosts = format.get("fallback_host");
											String fh = "";
											
											// fallback_host must be present, because a missing key
											// throws and skips the entry; sig is optional and
											// stays empty.
											if (fallbackHosts.length > 0) {
												fh = URLDecoder.decode(fallbackHosts[0], "UTF-8");
											}
											
											String sig = "";
											
											String[] sigs = format.get("sig");
											if (sigs != null) {
												if (sigs.length > 0) {
													sig = URLDecoder.decode(sigs[0], "UTF-8");													
												}
											}
											
											String finalUrl = url[0] + "&fallback_host=" + fh + "&signature=" + sig;
											
											YTUrl ytUrl = new YTUrl();
											
											// Paired MP4 and WebM codes share a height, so itag 18
											// or 43 gives 360, while itag 13 gets 100. Every
											// accepted code has a branch here, so Size is never
											// left at 0.
											if (itag == FORMAT_WEBM_360 || itag == FORMAT_MP4_360) {
												ytUrl.Size = 360;
											} else if (itag == FORMAT_MP4_720 || itag == FORMAT_WEBM_720) {
												ytUrl.Size = 720;
											} else if (itag == FORMAT_MP4_1080 || itag == FORMAT_WEBM_1080) {
												ytUrl.Size = 1080;
											} else if (itag == FORMAT_WEBM_480) {
												ytUrl.Size = 480;
											} else if (itag == FORMAT_MP4_3072) {
												ytUrl.Size = 3072;
											} else if (itag == FORMAT_MOBILE_0) {
												ytUrl.Size = 100;
											} else if (itag == FORMAT_MOBILE_144) {
												ytUrl.Size = 144;
											} else if (itag == FORMAT_MOBILE_240) {
												ytUrl.Size = 240;
											}
											
											ytUrl.Format = itag;
											ytUrl.Url = finalUrl;
											urls.add(ytUrl);
										}
									}
								} catch (Exception e) {
									// Don't care if this throws a nullpointer on each value.
								}
							}
						}
					}
					
				} catch (Exception e) {
					
					String status = "";
					
					if (Constants.Debug()) status += " Failed to parse: " + e.toString();
					
					reportFailure(status, 1);
				}
			}
		}

		return urls;
	}

	/**
	 * An inner, non-static class, so instances need an enclosing YTContentUrl, as in getUrls. Size
	 * is the height chosen from the itag, Format is the raw itag and Url is the full stream URL
	 * with fallback host and signature appended.
	 */
	public class YTUrl {
		public int Size;
		public byte Format;
		public String Url;
	}
	
	
}
