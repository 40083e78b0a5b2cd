/*
 * Parses a device-deactivation reply. The constructor steps through pull-parser events until the
 * closing DeviceDeactivated element, reading IsValid from its start tag and, only when that is not
 * true, the Description attribute. A null parser leaves the defaults of false and an empty string,
 * and any exception during parsing is swallowed, leaving the fields as set so far.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class DeactivateDeviceResponse 
{
	public Boolean IsValid = false;
	public String Description = "";
	private String tag = "DeviceDeactivated";

	public DeactivateDeviceResponse(XmlPullParser parser)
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
    							// Description is read only for a failed result, so on success it
    							// keeps its empty default.
    							if(!IsValid)
    							{
        							tempValue = parser.getAttributeValue(null, "Description");
        							if(tempValue!=null)
        							{
        								Description = tempValue;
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
