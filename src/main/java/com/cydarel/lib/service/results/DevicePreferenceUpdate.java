/*
 * Parses a device-preference-update reply. The constructor walks pull-parser events until the
 * closing DevicePreferenceUpdate element, taking IsValid from its start tag and reading
 * Description only when IsValid is not true. A null parser leaves the defaults unchanged, and any
 * parsing exception is swallowed, keeping the fields as set so far.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class DevicePreferenceUpdate 
{
	public Boolean IsValid = false;
	public String Description = "";
	private String tag = "DevicePreferenceUpdate";
	
	public DevicePreferenceUpdate(XmlPullParser parser)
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
								
								// A missing IsValid attribute counts as failure here, so
								// Description is still read from the same start tag.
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
