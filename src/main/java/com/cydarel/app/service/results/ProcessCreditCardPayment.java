/*
 * Reads a ProcessCreditCardPayment element from a pull parser into IsValid, Message, TransactionId
 * and Amount. The constructor walks forward from the parser's position, loads attributes at the
 * matching start tag, and stops one event past the first closing tag of that name. A null parser
 * or any exception leaves IsValid false and the strings empty.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class ProcessCreditCardPayment {
	
	public Boolean IsValid = false;
	public String Message = "";
	
	public String TransactionId = "";
	public String Amount = "";

    private String tag = "ProcessCreditCardPayment";
    
	public ProcessCreditCardPayment(XmlPullParser parser) {

		try {
			
			if (parser != null) {		
				
				int eventType = parser.getEventType();
				boolean done = false;
				
				// The loop also stops at the end of the document, so a reply without the element
				// keeps all defaults.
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
								
								// TransactionId and Amount are read only when IsValid is "true" in
								// any case; otherwise they stay empty.
								if (IsValid) {
									
									String transactionIdText = parser.getAttributeValue(null, "TransactionId");
									if (transactionIdText != null) TransactionId = transactionIdText;
									
									String amountText = parser.getAttributeValue(null, "Amount");
									if (amountText != null) Amount = amountText;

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
