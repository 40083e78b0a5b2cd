/*
 * Reads an upload result from an XML pull parser. It takes validity, message, the recording
 * amounts purchased, used and left, and flags for offline state, space, time and service. The
 * constructor scans to the element named by endTag, copies its attributes, and stops after the
 * matching end tag. Any exception is logged at debug level and ends parsing.
 */
package com.cydarel.lib.service.results;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class UploadFormatBinaryResult extends BaseResponse {

	public boolean IsOffline = false;
	public boolean HasSpace = false;
	public boolean HasTime = false;
	public boolean HasService = false;
	/**
	 * The three amounts are parsed as long values, and nothing here checks that RecordingLeft
	 * equals RecordingPurchased minus RecordingUsage.
	 */
	public long RecordingPurchased = 0;
	public long RecordingUsage = 0;
	public long RecordingLeft = 0;

	/**
	 * Leaves every field at its default.
	 */
	public UploadFormatBinaryResult() {
		super();
	}

	public UploadFormatBinaryResult(XmlPullParser xpp, String endTag) {
		if (xpp != null) {
			try {

				boolean inTag = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !inTag) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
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

							attval = xpp.getAttributeValue(null,
									"RecordingPurchased");
							if (attval != null) {
								// A non-numeric value throws here and skips every later attribute,
								// so the boolean flags would stay false.
								RecordingPurchased = Long.parseLong(attval);
							}
							attval = xpp.getAttributeValue(null,
									"RecordingUsage");
							if (attval != null) {
								RecordingUsage = Long.parseLong(attval);
							}
							attval = xpp.getAttributeValue(null,
									"RecordingLeft");
							if (attval != null) {
								RecordingLeft = Long.parseLong(attval);
							}

							attval = xpp.getAttributeValue(null, "IsOffline");
							if (attval != null) {
								IsOffline = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							attval = xpp.getAttributeValue(null, "HasSpace");
							if (attval != null) {
								HasSpace = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							attval = xpp.getAttributeValue(null, "HasTime");
							if (attval != null) {
								HasTime = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							attval = xpp.getAttributeValue(null, "HasService");
							if (attval != null) {
								HasService = (attval.toString()
										.equalsIgnoreCase("true"));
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
					// next runs even after the end tag is found, so the parser ends one event past
					// that tag.
					eventType = xpp.next();
				}
			} catch (Exception e) {
				Log.d("UploadFormatBinaryResult",
						"UploadFormatBinaryResult error: " + e.toString());
			}
		}
	}
}
