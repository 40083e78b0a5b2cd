/*
 * Reads a CompleteContentRental element from a pull parser into public fields. The constructor
 * scans forward from the parser's position, loads attributes at the matching start tag, and stops
 * at the first closing tag of that name. The shared parser is left one event past that tag. Any
 * exception leaves the defaults, with IsValid false.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

// Parser methods for the rental packet data

public class CompleteContentRentalResult {
		
	public static final String tag = "CompleteContentRental";
	
	/**
	 * The string fields stay null unless their attribute is present.
	 */
	public String PayPerViewDate;
	public String DatesToView;
	public String LengthToView;
	public int ErrorCode;
	public String PayPerViewServiceId;
	public String PayPerViewServiceFeeId;

	public String Message = "";
	public Boolean IsValid = false;
	
		
	public CompleteContentRentalResult(XmlPullParser parser) {

		try {
			
			int eventType = parser.getEventType();
			boolean done = false;
			
			// Matching ignores case, and the loop also ends at the end of the document when the
			// element never closes.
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
	 * Each present attribute overrides its field. ErrorCode is read last, so a non-numeric value
	 * throws only after every string field is filled and only forces IsValid back to false.
	 */
	private void loadFromParser(XmlPullParser parser) {
		
		try {
			
			String isValidText = parser.getAttributeValue(null, "IsValid");
			if (isValidText != null) {
				IsValid = isValidText.toString().equalsIgnoreCase("true");
			}
			
			String messageText = parser.getAttributeValue(null, "Message");
			if (messageText != null) Message = messageText;
			
			String payPerViewDateText = parser.getAttributeValue(null, "PayPerViewDate");
			if (payPerViewDateText != null) PayPerViewDate = payPerViewDateText;
			
			String datesToViewText = parser.getAttributeValue(null, "DatesToView");
			if (datesToViewText != null) DatesToView = datesToViewText;
			
			String lengthToViewText = parser.getAttributeValue(null, "LengthToView");
			if (lengthToViewText != null) LengthToView = lengthToViewText;
			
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
