/*
 * Reads the result attributes of a PaymentAuthorization element from a pull parser. The
 * constructor scans forward from the parser's position to the first closing tag of that name and
 * advances once past it. A null parser or any parse error leaves the defaults: IsValid false and
 * empty strings.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class PaymentAuthorization {
	
	public Boolean IsValid = false;
	public String Message = "";
	
	public String PayerId = "";
	public String AmountPaid = "";

    /**
     * The tag is matched ignoring case at both the start and the end of the element.
     */
    private String tag = "PaymentAuthorization";
    
	public PaymentAuthorization(XmlPullParser parser) {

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
								
								// PayerId and AmountPaid are read only when IsValid was "true" in
								// any case, so a rejected authorization keeps them empty even if
								// they were sent.
								if (IsValid) {
									
									String payerIdText = parser.getAttributeValue(null, "PayerId");
									if (payerIdText != null) PayerId = payerIdText;
									
									String amountPaidText = parser.getAttributeValue(null, "AmountPaid");
									if (amountPaidText != null) AmountPaid = amountPaidText;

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
