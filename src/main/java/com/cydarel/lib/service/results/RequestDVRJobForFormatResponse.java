/*
 * Reads the result of a DVR-job request from an XML pull parser. From the element named by endTag
 * it takes only the inherited validity flag and message, plus the play-server id and name.
 * Scanning stops after the matching end tag. Any error is logged at debug level and ends parsing,
 * keeping the fields set so far.
 */
package com.cydarel.lib.service.results;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class RequestDVRJobForFormatResponse extends BaseResponse {

	/**
	 * These fields have no access modifier, so only classes in the same package can reach them.
	 */
	boolean IsEmpty = false;
	int Playlist = 0;
	String PlaylistPosition = "";
	boolean FinishedPlaylist = false;
	int Width = 0;
	int Height = 0;
	int VideoBitrate = 0;
	int AudioBitrate = 0;
	int Passes = 0;
	int Framerate = 0;
	int KeyframeRate = 0;
	int VideoContainer = 0;
	int BitrateType = 0;
	boolean AudioOnly = false;
	int Codec = 0;
	String CodecProfile = "";
	String CodecPreset = "";
	String CodecTune = "";
	String CodecCRF = "";
	String Params = "";
	boolean DoNotHint = false;
	int AudioCodec = 0;
	String UserId = "";
	String Ticket = "";
	String Title = "";
	String FileName = "";
	String FileSize = "";
	String ContentSource = "";
	int ContentId = 0;
	boolean loadToCloud = false;
	boolean deleteLocalCopy = false;
	int ServiceId = 0;
	boolean generateImageThumb = false;
	long StartPosition = 0;
	long EndPosition = 0;
	int ContentSourceLocaiton = 0;
	String SourceUrl = "";
	String SourceParam = "";
	int Cache = 0;
	int HlsTime = 0;
	int HlsListSize = 0;
	String BasePath = "";
	String OriginPath = "";
	String LocalPath = "";
	Boolean Transcode = false;
	String JobId = "";
	String SourceGuid = "";
	String TranscodingCommand = "";
	boolean DVR = false;
	boolean CreateMasterM3U8 = false;
	boolean InMemory = false;
	String Proxy = "";
	int ProxyPort = 0;
	boolean DownloadM3U8 = false;
	boolean PlayM3U8 = false;
	int DVRSeconds = 0;
	String UserAgent = "";
	String ServerId = "";

	public String PlayServerId = "";
	public String PlayServerName = "";

	/**
	 * Calls the base constructor explicitly and leaves every field at its default.
	 */
	public RequestDVRJobForFormatResponse() {
		super();
	}

	/**
	 * The inherited IsValid and Message fields are set directly from the element's attributes
	 * here, rather than through a base class parse call.
	 */
	public RequestDVRJobForFormatResponse(XmlPullParser xpp, String endTag) {

		if (xpp != null) {
			try {
				boolean inTag = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !inTag) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
						// Matching ignores case, so endTag "Result" also selects an element
						// written "RESULT".
						if (tag.equalsIgnoreCase(endTag)) {
							String attval = xpp.getAttributeValue(null,
									"IsValid");
							if (attval != null) {
								IsValid = (attval.toString()
										.equalsIgnoreCase("true"));
							}

							attval = xpp.getAttributeValue(null, "Message");
							if (attval != null) {
								Message = attval;
							}

							attval = xpp.getAttributeValue(null, "PlayServerId");
							if (attval != null) {
								PlayServerId = attval;
							}

							attval = xpp.getAttributeValue(null, "PlayServerName");
							if (attval != null) {
								PlayServerName = attval;
							}
							
						}
						break;
					case XmlPullParser.END_TAG:
						tag = xpp.getName();
						if (tag.equalsIgnoreCase(endTag)) {
							inTag = true;
						}
						break;
					default:
						break;
					}

					eventType = xpp.next();
				}
			} catch (Exception ex) {
				// The error is only logged. The object is still returned, holding whatever fields
				// were set before the exception.
				Log.d("ActivateAccountResult",
						"ActivateAccountResult error: " + ex.toString());
			}
		}
	}
}
