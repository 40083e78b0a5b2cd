/*
 * Reads a CompleteContentPurchase element from a pull parser into public fields describing a
 * purchase result. The constructor scans forward to the matching start tag, copies its attributes,
 * and stops one event past the first closing tag of that name. A parse error leaves the defaults:
 * null strings, ErrorCode 0, empty Message and IsValid false.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class CompletePurchaseCheckoutResult {
			
	public static final String tag = "CompleteContentPurchase";
	
	public String PayPurchasedDate;
	public int ErrorCode;
	public String PayPerViewServiceId;
	public String PayPerViewServiceFeeId;

	public String Message = "";
	public Boolean IsValid = false;
	
		
	public CompletePurchaseCheckoutResult(XmlPullParser parser) {

		try {
			
			int eventType = parser.getEventType();
			boolean done = false;
			
			// The loop also ends at the end of the document, so input without the element leaves
			// every field at its default.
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
	 * Attributes are copied only when present. ErrorCode is parsed last, so a non-numeric value
	 * throws after the other fields are filled and just sets IsValid to false.
	 */
	private void loadFromParser(XmlPullParser parser) {
		
		try {
			
			String isValidText = parser.getAttributeValue(null, "IsValid");
			if (isValidText != null) {
				IsValid = isValidText.toString().equalsIgnoreCase("true");
			}
			
			String messageText = parser.getAttributeValue(null, "Message");
			if (messageText != null) Message = messageText;
			
			String payPurchasedDateText = parser.getAttributeValue(null, "PayPurchasedDate");
			if (payPurchasedDateText != null) PayPurchasedDate = payPurchasedDateText;
			
			String payPerViewServiceIdText = parser.getAttributeValue(null, "PayPerViewServiceId");
			if (payPerViewServiceIdText != null) PayPerViewServiceId = payPerViewServiceIdText;
			
			String payPerViewServiceFeeIdText = parser.getAttributeValue(null, "PayPerViewServiceFeeId");
			if (payPerViewServiceFeeIdText != null) PayPerViewServiceFeeId = payPerViewServiceFeeIdText;
			
			String errorCodeText = parser.getAttributeValue(null, "ErrorCode");
			if (errorCodeText != null) ErrorCode = Integer.parseInt(errorCodeText);
				
		} catch (Exception e) {
			IsValid = false;
		}
		
	}
}
