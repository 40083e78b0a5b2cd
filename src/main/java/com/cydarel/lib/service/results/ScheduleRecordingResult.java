/*
 * Reads the outcome of a recording-schedule request from an XML pull parser. It takes validity,
 * message, a status code, and flags for started, record-now, already-scheduled and tuner need. The
 * constructor scans to the element named by endTag, copies its attributes, and stops after the
 * matching end tag. Errors are logged at debug level.
 */
package com.cydarel.lib.service.results;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class ScheduleRecordingResult extends BaseResponse {

	public boolean RecordingStarted = false;
	public boolean ShouldRecordNow = false;
	public boolean AlreadyScheduled = false;
	public boolean NeedsTuner = false;
	/**
	 * RecordingId stays null unless the response is valid and carries an Id attribute, so callers
	 * must check it for null.
	 */
	public String RecordingId = null;
	public int RecordingStatus = 0;

	public ScheduleRecordingResult(XmlPullParser xpp, String endTag) {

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
							// Id is read only after this element has set IsValid to true, so an
							// invalid response keeps RecordingId null even if an Id is sent.
							if (IsValid) {
								attval = xpp.getAttributeValue(null, "Id");
								if (attval != null)
									RecordingId = attval;
							}

							attval = xpp.getAttributeValue(null, "Message");
							if (attval != null) {
								Message = attval;
							}

							attval = xpp
									.getAttributeValue(null, "RecordingStatus");
							if (attval != null) {
								// A non-integer RecordingStatus throws here and skips the
								// remaining flags, which then stay false.
								RecordingStatus = Integer.parseInt(attval);
							}
							attval = xpp.getAttributeValue(null,
									"RecordingStarted");
							if (attval != null) {
								RecordingStarted = (attval.toString()
										.equalsIgnoreCase("true"));
							}

							attval = xpp.getAttributeValue(null,
									"ShouldRecordNow");
							if (attval != null) {
								ShouldRecordNow = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							attval = xpp.getAttributeValue(null,
									"AlreadyScheduled");
							if (attval != null) {
								AlreadyScheduled = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							attval = xpp.getAttributeValue(null, "NeedsTuner");
							if (attval != null) {
								NeedsTuner = (attval.toString()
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
					eventType = xpp.next();
				}
			} catch (Exception e) {
				Log.d("ActivateAccountResult",
						"ActivateAccountResult error: " + e.toString());
			}
		}
	}
}
