package com.cydarel.lib.service.results;

import android.content.Context;
import android.util.Log;

import com.cydarel.lib.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container details an account activation.
 */
public class ActivateAccountResult
{
	/**
	 * Was or Wasn't The Result Successful
	 */
	public Boolean IsValid;

	/**
	 * UserId.
	 */
	public String UserId;

	/**
	 * Service Status response.
	 */
	public int Status;

	/**
	 * Message returned from service.
	 */
	public String Message;

	/**
	 * A null Context leaves Message empty; otherwise it starts as the contact-support string.
	 */
	public ActivateAccountResult(Context c)
	{
		IsValid = false;
		UserId = "";		
		Status = 0;
		Message = "";
		
		if (c != null)
			Message = c.getString(R.string.contact_support);		
	}	

	/**
	 * Constructor.
	 * <p>
	 * This takes a parser and the tag we want to find and pulls the details from that tag.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 * @param tag If there is a particular tag we need to seek out.
	 */
	public ActivateAccountResult(XmlPullParser parser, String tag)
	{
		IsValid = false;
		UserId = "";
		Status = 0;
		Message = "";
		
		try
		{
			boolean done = false;
			if (parser != null)
			{
				int eventType = parser.getEventType();
				// Stops at the closing tag of the same name or at document end; names match
				// case-insensitively.
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					String name;
					switch (eventType)
					{
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
						{
							String temp = parser.getAttributeValue(null, "IsValid");
							if (temp != null)
								IsValid = temp.toString().equalsIgnoreCase("true");
							
							// UserId is read only for a valid result; Message and Status are read
							// either way.
							if (IsValid)
							{
								temp = parser.getAttributeValue(null, "UserId");
								if (temp != null)
									UserId = (String) temp;
							}
							
							temp = parser.getAttributeValue(null, "Message");
							if (temp != null)
								Message = (String) temp;
							
							temp = parser.getAttributeValue(null, "Status");
							// A non-numeric Status throws and is only logged, so Status stays 0
							// while earlier fields keep what was read.
							if (temp != null)
								Status = Integer.parseInt((String) temp);								
						}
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
			Log.d("ActivateAccountResult", "ActivateAccountResult error: " + e.toString());
		}		
	}
}
