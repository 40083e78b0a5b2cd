package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container gives the results of starting content tracking.
 */
public class ContentTrackingInfo
{
	/**
	 * Was or Wasn't The Result Successful
	 */
	public Boolean IsValid;

	/**
	 * Message returned from StartContentTracking.
	 */
	public String Message;

	/**
	 * Token returned from StartContentTracking.
	 */
	public String Token;

	/**
	 * The constructor only reads attributes from a start tag with this name, matched
	 * case-insensitively.
	 */
	private String tag = "StartContentTracking";
	
	/**
	 * Constructor.
	 */
	public ContentTrackingInfo()
	{
		IsValid = false;
		Message = "";
		Token = "";
	}	
	
	/**
	 * Constructor.
	 * <p>
	 * This takes a parser and pulls the details from the StartContentTracking tag.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 */
	public ContentTrackingInfo(XmlPullParser parser)
	{
		IsValid = false;
		Message = "";
		Token = "";

		try
		{
			if (parser != null)
			{
				boolean done = false;
				int eventType = parser.getEventType();
				// Stops at the matching closing tag or document end; exceptions are dropped and
				// leave what was read.
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					String name;
					switch (eventType)
					{
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
							parseInfo(parser);
						break;

					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
							done = true;
						break;
					}
					eventType = parser.next();
				}
			}
		}
		catch (Exception e)
		{
		}
	}	

	public Boolean parseInfo(XmlPullParser parser)
	{
		// A null parser reads nothing and still returns true.
		if (parser != null)
		{		
			try
			{			
				String temp = parser.getAttributeValue(null, "IsValid");
				if (temp != null)
					IsValid = temp.toString().equalsIgnoreCase("true");
				// Message is read only for an invalid result and Token only for a valid one.
				// Without an IsValid attribute the field keeps its value, which is false at
				// construction, so Message is read.
				if (!IsValid)
				{
					temp = parser.getAttributeValue(null, "Message");
					if (temp != null)
						Message = (String) temp;
				}
				else
				{
					temp = parser.getAttributeValue(null, "Token");
					if (temp != null)
						Token = (String) temp;
				}
			}
			catch (Exception e)
			{
				return false;	
			}			
		}
		
		return true;
	}
}
