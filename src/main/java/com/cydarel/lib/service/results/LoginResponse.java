/*
 * Parses a login reply. The constructor steps through pull-parser events until the closing
 * QuequeAuthorization element, reading IsValid from its start tag and UserId only when that is
 * true. A null parser leaves IsValid false and UserId empty, and any exception during parsing is
 * swallowed, keeping the fields as set so far.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class LoginResponse
{
	public Boolean IsValid = false;
	public String UserId = "";
	private String tag = "QuequeAuthorization";

	public LoginResponse(XmlPullParser parser)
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
    							
    							// UserId is read only when IsValid is true; otherwise it keeps its
    							// empty default, so callers should check IsValid before using it.
    							if(IsValid)
    							{
    								tempValue = parser.getAttributeValue(null, "UserId");
        							if(tempValue!=null)
        							{
        								UserId = tempValue;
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
