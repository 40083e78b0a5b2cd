/*
 * Reads the Result and IsValid flags from the attributes of the start tag whose name matches the
 * given tag, ignoring case. It steps the pull parser forward until that tag's end tag or the end
 * of the document. Both flags start false and stay false when an attribute is missing, the parser
 * is null or parsing throws.
 */
package com.cydarel.app.service.results;

import org.xmlpull.v1.XmlPullParser;

public class QueueContentViewingError {

	
	public QueueContentViewingError(XmlPullParser parser, String tag) {
		
		Boolean bDone = false;
		
		try {
			if (parser != null) {
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT && !bDone){
					String name = null;
					
					switch (eventType){
						case XmlPullParser.START_TAG:
							name = parser.getName();
							
							if (name.equalsIgnoreCase(tag)){
								String temp = parser.getAttributeValue(null, "Result");
								// Only the exact text "true", in any case, sets the flag; any
								// other present value sets it false.
								if (temp != null)
									Result = temp.toString().equalsIgnoreCase("true");
								
								temp = parser.getAttributeValue(null, "IsValid");
								if (temp != null)
									IsValid = temp.toString().equalsIgnoreCase("true");
								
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
	
	public Boolean IsValid = false;
	public Boolean Result = false;

}
