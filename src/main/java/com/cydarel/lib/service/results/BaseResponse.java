package com.cydarel.lib.service.results;

import android.content.Context;

import com.cydarel.lib.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container gives the common results of a service call.
 */
public class BaseResponse
{
	/**
	 * Was or Wasn't The Result Successful
	 */
	public Boolean IsValid;

	/**
	 * Message returned from service.
	 */
	public String Message;

	/**
	 * Service Status response.
	 */
	public int Status;
	
	protected String tag = "";

	/**
	 * Used as the result of a failed call: IsValid false, Status 0, empty Message.
	 */
	public BaseResponse()
	{
		IsValid = false;
		Status = 0;
		Message = "";	
	}
	
	/**
	 * Constructor. This takes a parser and the tag we want to find and pulls the details from that tag.
	 * <p>
	 * @param c Context used for the default message.
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 * @param _tag If there is a particular tag we need to seek out.
	 */
	public BaseResponse(Context c, XmlPullParser parser, String _tag)
	{
		tag = _tag;
		IsValid = false;
		Status = 0;
		// c must not be null. This default message stays unless the tag carries a Message
		// attribute.
		Message = c.getString(R.string.service_status);
		
		try
		{
			
			if (parser != null)
			{
				boolean done = false;
				int eventType = parser.getEventType();
				// Scans until the closing tag of the same name or document end. Names match
				// case-insensitively, and any exception leaves the values read so far.
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					String name;
					switch (eventType)
					{				
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
							parse(parser);
						break;
						
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
							done = true;
					}
					eventType = parser.next();
				}
			}
		}
		catch (Exception e)
		{	    	
		}
	}

	/**
	 * Pulls the details from the attributes of the current tag of the parser.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 * @return boolean false if the attributes could not be read.
	 */
	public boolean parse(XmlPullParser parser)
	{
		try
		{
			String temp = parser.getAttributeValue(null, "IsValid");
			if (temp != null)
				IsValid = temp.toString().equalsIgnoreCase("true");
				
			temp = parser.getAttributeValue(null, "Message");
			if (temp != null)
				Message = temp;
				
			temp = parser.getAttributeValue(null, "Status");
			if (temp != null)
			{
				// This has its own try, so a non-numeric Status leaves Status unchanged and parse
				// still returns true.
				try
				{
					Status = Integer.parseInt(temp);
				}
				catch (Exception e2)
				{	    
				}
			}
		}
		catch (Exception e)
		{	    
			return false;
		}
		
		return true;
	}
}
