/*
 * Fills IsValid, Message, Token, CancelUrl and ReturnUrl from the attributes of the
 * SubscriptionAuthorization start tag, matched without regard to case. The constructor steps the
 * pull parser until that tag's end tag or the end of the document. A missing attribute leaves its
 * field's initial value. Any parser exception is swallowed and keeps whatever was set before it.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class SubscriptionAuthorization {

	private String tag = "SubscriptionAuthorization";
	
	public Boolean IsValid = false;
	public String Message = "";
	public String Token = "";
	
	public String CancelUrl = "";
	public String ReturnUrl = "";
	
	
	public SubscriptionAuthorization(XmlPullParser parser) {

		Boolean bDone = false;
		
		try {
			if (parser != null) {
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT && !bDone){
					String name = null;
					
					switch (eventType){
						case XmlPullParser.START_TAG:
							name = parser.getName();
							
							// If a matching start tag appears again before the end tag, its
							// attributes overwrite the earlier ones.
							if (name.equalsIgnoreCase(tag)){
								String temp = parser.getAttributeValue(null, "IsValid");
								if (temp != null)
									IsValid = temp.toString().equalsIgnoreCase("true");
								
								temp = parser.getAttributeValue(null, "Message");
								if (temp != null)
									Message = temp;

								temp = parser.getAttributeValue(null, "CancelUrl");
								if (temp != null)
									CancelUrl = temp;
								
								temp = parser.getAttributeValue(null, "ReturnUrl");
								if (temp != null)
									ReturnUrl = temp;
								
								// Token is read only after IsValid came back true from this same
								// tag, so an invalid response keeps Token at its initial value
								// even when the attribute is present.
								if(IsValid){
									temp = parser.getAttributeValue(null, "Token");
									if (temp != null)
										Token = temp;
								}
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							
							if (name.equalsIgnoreCase(tag)){
								bDone = true;
							}
							break;
					}
					
					eventType = parser.next();
				}
			}
			
		} catch (Exception e){
		}
		
	}
}
