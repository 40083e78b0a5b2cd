/*
 * Parses a password-reminder reply. The constructor walks pull-parser events until the closing
 * PasswordReminder element. IsValid on its start tag decides which single attribute is then read
 * from that tag: Message on failure or Question on success. With a null parser nothing is read,
 * and exceptions during parsing are caught and ignored, keeping the fields as set so far.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class PasswordReminderResponse 
{
	public Boolean IsValid = false;
	public String Message = "";
	public String Question = "";
	private String tag = "PasswordReminder";
	
	public PasswordReminderResponse(XmlPullParser parser)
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
								
								// A missing IsValid attribute counts as failure. For example, a
								// PasswordReminder tag with only Message="x" sets Message to x and
								// leaves Question empty.
								if(!IsValid)
								{
									tempValue = parser.getAttributeValue(null, "Message");
									if(tempValue!=null)
									{
										Message = tempValue;
									}								
								}
								else
								{
									tempValue = parser.getAttributeValue(null, "Question");
									if(tempValue!=null)
									{
										Question = tempValue;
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
