/*
 * Parses the UpdateUserPrivateAccessResult element from an XML pull parser into a validity flag
 * and, for a failed update, a description. The constructor scans events until the matching end
 * tag, matching names without regard to case, and silently drops any exception.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class UpdateUserPrivateAccessResult {
	public Boolean IsValid = false;
	public String Description = "";
	private String tag = "UpdateUserPrivateAccessResult";

	public UpdateUserPrivateAccessResult(XmlPullParser xpp) {
		try {
			if (xpp != null) {
				boolean inTag = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !inTag) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
						if (tag.equalsIgnoreCase(this.tag)) {
							String attval = xpp.getAttributeValue(null,"IsValid");
							if (attval != null) {
								IsValid = (attval.toString().equalsIgnoreCase("true"));
							}
							// A valid result never reads Description, so it stays the empty
							// string.
							if (!IsValid) {
								attval = xpp.getAttributeValue(null,"Description");
								if (attval != null)
									Description = attval;
							}
						}

						break;
					case XmlPullParser.END_TAG:
						tag = xpp.getName();
						if (tag.equalsIgnoreCase(this.tag)) {
							inTag = true;
						}
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			}
		} catch (Exception e) {

		}
	}

}
