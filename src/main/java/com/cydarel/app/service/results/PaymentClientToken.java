/*
 * Reads a PaymentClientToken element from a pull parser into IsValid, Message and Token. The
 * parsing constructor scans from the parser's current position to the first closing tag of that
 * name, advancing the shared parser one event beyond it. A null parser or an error leaves the
 * defaults.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class PaymentClientToken {
	
	public Boolean IsValid = false;
	public String Message = "";
	public String Token = "";

    private String tag = "PaymentClientToken";
    
	/**
	 * Gives the default state, not valid with an empty message and token, without touching any
	 * parser.
	 */
	public PaymentClientToken() {
		
	}
    
	public PaymentClientToken(XmlPullParser parser) {

		try {
			
			if (parser != null) {		
				
				int eventType = parser.getEventType();
				boolean done = false;
				
				while (eventType != XmlPullParser.END_DOCUMENT && !done){
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String name = parser.getName();		
							
							if (name.equalsIgnoreCase(tag)) {
								
								// Try to parse
								String isValidText = parser.getAttributeValue(null, "IsValid");
								if (isValidText != null) {
									IsValid = isValidText.toString().equalsIgnoreCase("true");
								}
								
								String messageText = parser.getAttributeValue(null, "Message");
								if (messageText != null) Message = messageText;
								
								// Token is copied only when IsValid was read as "true", so an
								// invalid reply always leaves it empty.
								if (IsValid) {
									
									String tokenText = parser.getAttributeValue(null, "Token");
									if (tokenText != null) Token = tokenText;

								}
						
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
			
			}
		} catch (Exception e) {
			// Return empty object if there is an error parsing
		}
	}
	
}
