/*
 * Reads a one-time content tracking reply from an XML pull parser, starting at the parser's
 * current event. At the element whose name matches tag (ignoring case) it sets IsValid, then takes
 * the Message attribute when invalid or the Token attribute when valid. Reading stops at that
 * element's end tag or at the end of the document.
 */
package com.cydarel.app.data;

import org.xmlpull.v1.XmlPullParser;

public class OneTimeContentTrackingInfo {
	public Boolean IsValid = false;
	public String Message = "";
	public String Token = "";
	
	private String tag = "OneTimeTrackingWithServiceAndCloudResponse";
	
	public OneTimeContentTrackingInfo(XmlPullParser xpp)
	{
		try {
			// The catch below swallows any exception, so a null parser or a read failure leaves
			// the fields as far as they were filled; if nothing was read, IsValid is false and
			// both strings are empty.
			if (xpp != null) {
				int parserEvent = xpp.getEventType();
				boolean stop = false;
				while ((parserEvent != XmlPullParser.END_DOCUMENT) && !stop) {
					switch (parserEvent) {
						case XmlPullParser.START_TAG:
							String xppName = xpp.getName();
							if( xppName.equalsIgnoreCase( tag)) {
                                //valid
                                String valid = xpp.getAttributeValue(null, "IsValid");
                                // Only the text true, in any case, counts as valid; a missing
                                // attribute keeps false, so Message is read.
                                if( valid != null ) {
                                    IsValid = valid.toString().equalsIgnoreCase("true");
                                }

                                if (!IsValid) {
                                    String value = xpp.getAttributeValue(null, "Message");
                                    if( value != null) {
                                         Message =  value.toString();
                                    }

                                } else {
                                    String value = xpp.getAttributeValue(null, "Token");
                                    if( value != null) {
                                         Token =  value.toString();
                                    }
                                }
							}

							break;
						case XmlPullParser.END_TAG: {
								xppName = xpp.getName();
								if (xppName.equalsIgnoreCase(tag)) {
									stop = true;
								}
							}
	                       break;
	                    default:
	                    	break;
	                }

	                parserEvent = xpp.next();
	            }
	        }
		} catch(Exception e) {
		}
	}
}
