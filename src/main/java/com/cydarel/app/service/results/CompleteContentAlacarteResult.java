/*
 * Reads a CompleteContentSubscription element from a pull parser into public fields describing a
 * subscription result. The constructor walks events from the parser's current position, copies
 * attributes when the start tag appears, and stops at the first closing tag of that name or at the
 * end of the document. It advances the caller's parser one event past that closing tag. A parse
 * error leaves the defaults in place, and IsValid stays false unless the attribute reads "true" in
 * any case.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class CompleteContentAlacarteResult {
		
	public static final String tag = "CompleteContentSubscription";
		
	public int ErrorCode;
	public String PaySubscribedDate = null;
	public String PaySubscribedId = null;
	public String PaySubscribedStatus = null;
	public String PaySubscribedRenewal = null;
		
	public String PayPerViewServiceId = null;
	public String PayPerViewServiceFeeId = null;
		
	public String Message = "";
	public Boolean IsValid = false;
	
		
	public CompleteContentAlacarteResult(XmlPullParser parser) {

		try {
			
			int eventType = parser.getEventType();
			boolean done = false;
			
			// Tag matching ignores case; the loop ends at the first matching end tag, so later
			// elements with the same name are not read.
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();		

						if (name.equalsIgnoreCase(tag)) {
							loadFromParser(parser);
						}

						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag)) {
							done = true;
						}
						break;
				}
				eventType = parser.next();
			}
			
		} catch (Exception e) {
			// Return empty object if there is an error parsing
		}
		
	}

	/**
	 * Each attribute overrides its field only when present, so absent ones keep their defaults:
	 * null strings, empty Message and ErrorCode 0. A non-numeric ErrorCode throws after IsValid
	 * and Message are set, forces IsValid to false and skips every field read after it.
	 */
	private void loadFromParser(XmlPullParser parser) {
		
		try {
			
			String isValidText = parser.getAttributeValue(null, "IsValid");
			if (isValidText != null) {
				IsValid = isValidText.toString().equalsIgnoreCase("true");
			}
			
			String messageText = parser.getAttributeValue(null, "Message");
			if (messageText != null) Message = messageText;
			
			String errorCodeText = parser.getAttributeValue(null, "ErrorCode");
			if (errorCodeText != null) ErrorCode = Integer.parseInt(errorCodeText);
			
			// Attribute names differ from field names here: PaySubscriptionDate fills
			// PaySubscribedDate, and the PaySubscribedService attributes fill the PayPerView
			// fields.
			String paySubscribedDateText = parser.getAttributeValue(null, "PaySubscriptionDate");
			if (paySubscribedDateText != null) PaySubscribedDate = paySubscribedDateText;

			String paySubscribedRenewalText = parser.getAttributeValue(null, "PaySubscriptionRenewalDate");
			if (paySubscribedRenewalText != null) PaySubscribedRenewal = paySubscribedRenewalText;				
			
			String paySubscribedIdText = parser.getAttributeValue(null, "PaySubscribedId");
			if (paySubscribedIdText != null) PaySubscribedId = paySubscribedIdText;			
			
			String payPerViewServiceIdText = parser.getAttributeValue(null, "PaySubscribedServiceId");
			if (payPerViewServiceIdText != null) PayPerViewServiceId = payPerViewServiceIdText;
			
			String payPerViewServiceFeeIdText = parser.getAttributeValue(null, "PaySubscribedServiceFeeId");
			if (payPerViewServiceFeeIdText != null) PayPerViewServiceFeeId = payPerViewServiceFeeIdText;								
				
		} catch (Exception e) {
			IsValid = false;
		}
		
	}
}
