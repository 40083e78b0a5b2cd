package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container details an active subscription service.
 */
public class ActiveSubscriptionService
{
	public final static String tag = "ActiveSubscriptionService";
	
	/**
	 * Was or Wasn't The Result Successful
	 */
	public Boolean IsValid;

	/**
	 * Id
	 */
	public String Id;
	
	public String ProductId;

	/**
	 * Name of Service
	 */
	public String Name;
	
	public int OfferTypeValue;

	/**
	 * Constructor.
	 */
	public ActiveSubscriptionService()
	{
		IsValid = false;
	}

	/**
	 * Pulls the details from the attributes of the current tag of the parser.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 * @return Boolean true if the service is valid and was read.
	 */
	public Boolean loadFromParser(XmlPullParser parser)
	{
		// This local shadows the field: the field holds the IsValid attribute, and the local is
		// the return value. A missing attribute keeps the field's current value, which is false on
		// a fresh instance.
		Boolean IsValid = true;

		try
		{
			String temp = parser.getAttributeValue(null, "IsValid");

			if (temp != null)
				this.IsValid = temp.toString().equalsIgnoreCase("true");
			if (!this.IsValid)
			{
				IsValid = false;
			}
			else
			{
				temp = parser.getAttributeValue(null, "Name");
				if (temp != null)
					Name = (String) temp;
				temp = parser.getAttributeValue(null, "Id");
				if (temp != null)
					Id = (String) temp;
				temp = parser.getAttributeValue(null, "ProductId");
				if (temp != null)
					ProductId = (String) temp;
				temp = parser.getAttributeValue(null, "OfferTypeValue");
				// A non-numeric OfferTypeValue throws, so the method returns false, but the fields
				// read before it stay set.
				if (temp != null)
					OfferTypeValue = Integer.parseInt((String) temp);
			}

		}
		catch (Exception e)
		{
			IsValid = false;
		}
		return IsValid;
	}
}
