/*
 * Reads a content-tracking reply from an XML pull parser into public fields. The constructor walks
 * events from the parser's current position until the closing TrackContent element or the end of
 * the document. The IsValid attribute decides which other attributes are read: Message on failure,
 * or the two new service ids on success. Any exception thrown while parsing is caught and
 * discarded, so the fields keep whatever values were set before it.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class ContentTrackingResponse
{
	public Boolean IsValid = false;
	public String Message = "";
	private String tag = "TrackContent";
	public String NewServiceId = "";
	public String NewCloudServiceId = "";
	
	public ContentTrackingResponse(XmlPullParser parser)
	{
		try
		{
			if (parser!=null)
			{
				int eventType = parser.getEventType();

			    boolean done = false;
			    // The loop stops at the first END_TAG named TrackContent, matched ignoring case,
			    // and leaves the parser on that tag; other elements before it are passed over.
			    while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
			        String name = null;
			        switch (eventType)
					{
                        case XmlPullParser.START_DOCUMENT:                    	
			        		break;                        
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
            				if(name.equalsIgnoreCase(tag))
            				{
    							String tempValue = parser.getAttributeValue(null, "IsValid");
    							if(tempValue!=null)
    							{
    								// Only "true" in any letter case gives true, so "1" or "yes"
    								// give false; a missing attribute keeps the default false.
    								IsValid = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							if(!IsValid)
    							{
    								tempValue = parser.getAttributeValue(null, "Message");
        							if(tempValue!=null)
        							{
        								Message = (String)tempValue;
        							}
    							}
    							else
    							{
    								tempValue = parser.getAttributeValue(null, "NewServiceId");
        							if(tempValue!=null)
        							{
        								NewServiceId = (String)tempValue;
        							}
        							tempValue = parser.getAttributeValue(null, "NewCloudServiceId");
        							if(tempValue!=null)
        							{
        								NewCloudServiceId = (String)tempValue;
        							}
    							}
            				}
	                    	break;
				        case XmlPullParser.END_TAG:				        
				        	name = parser.getName();
				        	if (name.equalsIgnoreCase(tag))
							{
								done = true;
				        	}
				        	break;
			        }
			        eventType = parser.next();
                }
			}

		}
		catch(Exception ex)
		{
		}
	}
}
