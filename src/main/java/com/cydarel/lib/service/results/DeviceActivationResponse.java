/*
 * Parses a device-activation reply and offers a lookup over it. The constructor walks pull-parser
 * events until the closing DeviceActivation element. That element's start tag supplies IsValid
 * and, on failure, Message and ErrorCode. Each ActiveSubscriptionServices start tag met on the way
 * goes to a new ActiveSubscriptionService that loads itself from the parser, and the service is
 * kept when loading returns true. getFirstActiveSubscriptionForType then searches that list by
 * offer type.
 */
package com.cydarel.lib.service.results;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DeviceActivationResponse
{
	public Boolean IsValid = false;
	public String Message = "";
	public String ErrorCode = "";
	private String tag = "DeviceActivation";
	/**
	 * Public and static so other code can refer to the element name without an instance; it is
	 * matched ignoring case.
	 */
	public static final String tagList = "ActiveSubscriptionServices";

	public List<ActiveSubscriptionService> ActiveSubscriptionServices = new ArrayList<ActiveSubscriptionService>();
		
	public DeviceActivationResponse(XmlPullParser parser)
	{
		try
		{
			if (parser!=null)
			{
				int eventType = parser.getEventType();

			    boolean done = false;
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
    								IsValid = tempValue.toString().equalsIgnoreCase("true");
    							}
    							if(!IsValid)
    							{
        							tempValue = parser.getAttributeValue(null, "Message");
        							if(tempValue!=null)
        							{
        								Message = (String)tempValue;
        							}	
        							tempValue = parser.getAttributeValue(null, "ErrorCode");
        							if(tempValue!=null)
        							{
        								ErrorCode = (String)tempValue;
        							}
    							}
    							
            				}
            				else if (name.equalsIgnoreCase(tagList))
            				{
            					// The service reads from the same parser, so the loop's next call
            					// to parser.next() continues from wherever loadFromParser stopped;
            					// a service whose load returns false is dropped.
            					ActiveSubscriptionService temp = new ActiveSubscriptionService();
            					if(temp.loadFromParser(parser))
        							ActiveSubscriptionServices.add(temp);
            				}
	                    	break;
				        case XmlPullParser.END_TAG:				        
				        	name = parser.getName();
				        	// Only the closing DeviceActivation tag ends the loop; closing
				        	// ActiveSubscriptionServices tags fall through.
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

	/**
	 * Returns the first service in list order whose OfferTypeValue equals type, or null when none
	 * matches or the list is empty; result is reset to null after each miss, so a final miss
	 * cannot leak out.
	 */
	public ActiveSubscriptionService getFirstActiveSubscriptionForType(int type)
	{
		ActiveSubscriptionService result = null;
		Iterator<ActiveSubscriptionService> itr = ActiveSubscriptionServices.iterator();
		while (itr.hasNext())
		{
			result = itr.next();
			if(result.OfferTypeValue==type)
				break;
			else
				result = null;
		}
		return result;
	}
}
