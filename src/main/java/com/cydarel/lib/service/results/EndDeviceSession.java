/*
 * Parses an end-of-session reply. The constructor walks pull-parser events until the closing
 * EndDeviceSession element, taking IsValid from its start tag and, for a failed result only,
 * Description. With a null parser nothing is read; any exception thrown while parsing is caught
 * and ignored, so the fields keep their values from before it.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class EndDeviceSession 
{
	public Boolean IsValid = false;
	public String Description = "";
	private String tag = "EndDeviceSession";
	
	public EndDeviceSession(XmlPullParser parser)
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
								
								// On success Description is not read and keeps its empty default.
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
