/*
 * Parses the WatchContentSubscribed element into a result. The constructor advances the pull
 * parser until the matching end tag or the end of the document. On each matching start tag it
 * calls loadFromParser, which copies IsValid, Message, PaySubscribedRenewal and ErrorCode from the
 * attributes. A null parser throws inside the try, leaving every field at its default.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class WatchContentAlacarteResult {

	public static final String tag = "WatchContentSubscribed";
	
	public Boolean IsValid = false;
	public String Message;
	public String PaySubscribedRenewal;
	public int ErrorCode;
	
	public WatchContentAlacarteResult(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			Boolean bDone = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT && !bDone){
				String name = null;
				
				switch (eventType){
					case XmlPullParser.START_TAG:
						name = parser.getName();
						
						if (name.equalsIgnoreCase(tag)){
							loadFromParser(parser);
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
			
		} catch (Exception ex){
			
		}
	}
	
	
	private void loadFromParser(XmlPullParser parser){

		try {

			String temp = parser.getAttributeValue(null, "IsValid");
			if (temp != null)
				IsValid = temp.toString().equalsIgnoreCase("true");
			
			temp = parser.getAttributeValue(null, "Message");
			if (temp != null)
				Message = temp;


			temp = parser.getAttributeValue(null, "PaySubscribedRenewal");
			if (temp != null)
				PaySubscribedRenewal = temp;

			// A missing ErrorCode leaves it at 0.
			temp = parser.getAttributeValue(null, "ErrorCode");
			if (temp != null)
				ErrorCode = Integer.parseInt(temp);
			

		} catch (Exception ex) {
			// A non-numeric ErrorCode makes parseInt throw, so the result is forced invalid even
			// if IsValid read "true". Message and PaySubscribedRenewal keep the values already
			// copied.
			this.IsValid = false;
		}
	}
	
}
