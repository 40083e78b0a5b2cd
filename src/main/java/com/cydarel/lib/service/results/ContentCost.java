package com.cydarel.lib.service.results;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container gives the cost details of content.
 */
public class ContentCost
{
	/**
	 * Was or Wasn't The Result Successful
	 */
	public Boolean IsValid;

	/**
	 * In Package
	 */
	public String InPackage;

	/**
	 * Pay Per View Date Start
	 */
	public String PayPerViewDateStart;
	/**
	 * Pay Per View Date End
	 */
	public String PayPerViewDateEnd;
	/**
	 * Pay Per View Length
	 */
	public String PayPerViewLength;

	/**
	 * Pay Per View Expired
	 */
	public String PayPerViewExpired;
	/**
	 * Pay Purchased Date
	 */
	public String PayPurchasedDate;
	/**
	 * Pay Per View Service Id
	 */
	public String PayPerViewServiceId;
	/**
	 * Pay Per View Service Fee Id
	 */
	public String PayPerViewServiceFeeId;
	/**
	 * Pay Per View Date
	 */
	public String PayPerViewDate;
	/**
	 * Pay Purchased Watched
	 */
	public String PayPurchasedWatched;

	/**
	 * Pay Subscribed Renewal
	 */
	public String PaySubscribedRenewal;
	/**
	 * Pay Subscribed Expired
	 */
	public String PaySubscribedExpired;
	/**
	 * Pay Subscribed Date
	 */
	public String PaySubscribedDate;
	/**
	 * Pay Subscribed id
	 */
	public String PaySubscribedId;

	/**
	 * Pay Subscribed Status
	 */
	public String PaySubscribedStatus;
	/**
	 * Pay Subscribed Watched
	 */
	public String PaySubscribedWatched;

	/**
	 * Content is for rent
	 */
	public Boolean ForRent;

	/**
	 * Content is for purchase
	 */
	public Boolean ForPurchase;

	/**
	 * Content is for subscription
	 */
	public Boolean ForSubscription;

	/**
	 * Content is for streaming
	 */
	public Boolean ForStreaming;

	/**
	 * For Subscription To
	 */
	public String ForSubscriptionTo;
	/**
	 * For Subscription Id
	 */
	public String ForSubscriptionId;
	/**
	 * For Subscription Length
	 */
	public String ForSubscriptionLength;
	/**
	 * For Subscription Information
	 */
	public String ForSubscriptionTypeId;
	public String ForSubscriptionReferenceId;

	/**
	 * Contains the cost to subscribe
	 */
	public String CostToSubscribe;

	/**
	 * Contains the cost to rent
	 */
	public String CostToView;

	/**
	 * Contains the dates to view
	 */
	public String DatesToView;
	/**
	 * Contains the length to view
	 */
	public String LengthToView;
	/**
	 * Contains the cost to buy
	 */
	public String CostToPurchase;

	/**
	 * PayPerView
	 */
	public Boolean PayPerView;

	/**
	 * PayPurchased
	 */
	public Boolean PayPurchased;

	/**
	 * PayPurchasedDialogShown
	 */
	public Boolean PayPurchasedDialogShown;

	/**
	 * PaySubscribed
	 */
	public Boolean PaySubscribed;

	// Package descriptions of the content
	public List<SubscriptionDescription> mPackageDescriptions;

	/**
	 * Constructor.
	 */
	public ContentCost()
	{
		// Flags default to false, the For* and CostTo* strings to empty, and the Pay* strings to
		// null, so callers must null-check the Pay* strings but not the others.
		IsValid = false;

		InPackage = "";

		PayPerViewDateStart = null;
		PayPerViewDateEnd = null;
		PayPerViewLength = null;
		PayPerViewExpired = null;
		PayPurchasedDate = null;
		PayPerViewServiceId = null;
		PayPerViewServiceFeeId = null;
		PayPerViewDate = null;
		PayPurchased = false;
		PayPurchasedDialogShown = false;
		PayPurchasedWatched = null;

		PaySubscribed = false;
		PaySubscribedDate = null;
		PaySubscribedId = null;
		PaySubscribedStatus = null;
		PaySubscribedWatched = null;
		PaySubscribedRenewal = null;
		PaySubscribedExpired = null;
		PayPerView = false;
		PayPurchased = false;

		ForRent = false;
		ForPurchase = false;
		ForSubscription = false;
		ForSubscriptionTo = "";
		ForSubscriptionId = "";
		ForSubscriptionLength = "";
		ForSubscriptionTypeId = "";
		ForSubscriptionReferenceId = "";
		CostToSubscribe = "";

		ForStreaming = false;
		CostToView = "";
		DatesToView = "";
		LengthToView = "";
		CostToPurchase = "";

		// Neither constructor nor loadFromParser fills the package descriptions; they stay null
		// unless set from outside.
		mPackageDescriptions = null;
	}

	/**
	 * Constructor.
	 * <p>
	 * This takes a parser and the tag we want to find and pulls the details from that tag.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 * @param tag If there is a particular tag we need to seek out.
	 */
	public ContentCost(XmlPullParser parser, String tag)
	{
		// Repeats the defaults of the no-argument constructor, so a new field needs its default in
		// both.
		IsValid = false;

		InPackage = "";

		PayPerViewDateStart = null;
		PayPerViewDateEnd = null;
		PayPerViewLength = null;
		PayPerViewExpired = null;
		PayPurchasedDate = null;
		PayPerViewServiceId = null;
		PayPerViewServiceFeeId = null;
		PayPerViewDate = null;
		PayPurchased = false;
		PayPurchasedDialogShown = false;
		PayPurchasedWatched = null;

		PaySubscribed = false;
		PaySubscribedDate = null;
		PaySubscribedId = null;
		PaySubscribedStatus = null;
		PaySubscribedWatched = null;
		PaySubscribedRenewal = null;
		PaySubscribedExpired = null;
		PayPerView = false;
		PayPurchased = false;

		ForRent = false;
		ForPurchase = false;
		ForSubscription = false;
		ForSubscriptionTo = "";
		ForSubscriptionId = "";
		ForSubscriptionLength = "";
		ForSubscriptionTypeId = "";
		ForSubscriptionReferenceId = "";
		CostToSubscribe = "";

		ForStreaming = false;
		CostToView = "";
		DatesToView = "";
		LengthToView = "";
		CostToPurchase = "";

		mPackageDescriptions = null;

		try
		{
			boolean done = false;
			if (parser != null)
			{
				int eventType = parser.getEventType();
				// Scans until the closing tag of the same name or document end, with
				// case-insensitive names. A null parser leaves every default with IsValid false;
				// an exception keeps what was read so far.
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					String name;
					switch (eventType)
					{
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(tag))
						{
							// IsValid here means only that the attributes were read without an
							// exception; no IsValid attribute is consulted.
							IsValid = loadFromParser(parser);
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
		}

	}

	/**
	 * Only the exact string "1" counts as active; null, "0", " 1" or "true" all give false.
	 */
	public static Boolean isActive(String status)
	{
		if (status == null)
		{
			return false;
		}
		else if (status.equals("1"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the attributes of the current start tag. A missing attribute keeps the field's current
	 * value. A present boolean attribute is true only for "true" in any case, so "1" or "yes" set
	 * it false. The local IsValid shadows the field and is false only if reading throws, with
	 * earlier fields already set.
	 */
	public Boolean loadFromParser(XmlPullParser parser)
	{
		Boolean IsValid = true;

		try
		{
			// InPackage is kept as the raw string and is not turned into a boolean.
			String temp = parser.getAttributeValue(null, "InPackage");
			if (temp != null)
				this.InPackage = (String) temp;
			temp = parser.getAttributeValue(null, "ForRent");
			if (temp != null)
				this.ForRent = temp.toString().equalsIgnoreCase("true");
			temp = parser.getAttributeValue(null, "ForPurchase");
			if (temp != null)
				this.ForPurchase = temp.toString().equalsIgnoreCase("true");
			temp = parser.getAttributeValue(null, "ForStreaming");
			if (temp != null)
				this.ForStreaming = temp.toString().equalsIgnoreCase("true");
			temp = parser.getAttributeValue(null, "ForSubscription");
			if (temp != null)
				this.ForSubscription = temp.toString().equalsIgnoreCase("true");
			temp = parser.getAttributeValue(null, "ForSubscriptionTo");
			if (temp != null)
				this.ForSubscriptionTo = (String) temp;
			temp = parser.getAttributeValue(null, "ForSubscriptionId");
			if (temp != null)
				this.ForSubscriptionId = (String) temp;
			temp = parser.getAttributeValue(null, "ForSubscriptionLength");
			if (temp != null)
				this.ForSubscriptionLength = (String) temp;
			temp = parser.getAttributeValue(null, "ForSubscriptionTypeId");
			if (temp != null)
				this.ForSubscriptionTypeId = (String) temp;
			temp = parser.getAttributeValue(null, "ForSubscriptionReferenceId");
			if (temp != null)
				this.ForSubscriptionReferenceId = (String) temp;
			temp = parser.getAttributeValue(null, "CostToSubscribe");
			if (temp != null)
				this.CostToSubscribe = (String) temp;
			temp = parser.getAttributeValue(null, "CostToView");
			if (temp != null)
				this.CostToView = (String) temp;
			temp = parser.getAttributeValue(null, "DatesToView");
			if (temp != null)
				this.DatesToView = (String) temp;
			temp = parser.getAttributeValue(null, "LengthToView");
			if (temp != null)
				this.LengthToView = (String) temp;
			temp = parser.getAttributeValue(null, "CostToPurchase");
			if (temp != null)
				this.CostToPurchase = (String) temp;
			
			// Pay Subscribed
			temp = parser.getAttributeValue(null, "PaySubscribed");
			// PaySubscribed, PayPerView and PayPurchased follow the same rule: an absent attribute
			// keeps the previous value rather than resetting it to false.
			if (temp != null)
			{
				if (temp.equalsIgnoreCase("true"))
					this.PaySubscribed = true;
				else
					this.PaySubscribed = false;
			}

			// Pay Subscribed Date
			temp = parser.getAttributeValue(null, "PaySubscribedDate");
			if (temp != null)
				this.PaySubscribedDate = (String) temp;

			// Pay Subscribed Id
			temp = parser.getAttributeValue(null, "PaySubscribedId");
			if (temp != null)
				this.PaySubscribedId = (String) temp;

			// Pay Subscribed Status
			temp = parser.getAttributeValue(null, "PaySubscribedStatus");
			if (temp != null)
				this.PaySubscribedStatus = (String) temp;

			// Pay Subscribed Watched
			temp = parser.getAttributeValue(null, "PaySubscribedWatched");
			if (temp != null)
				this.PaySubscribedWatched = (String) temp;

			// Pay Subscribed Renewal
			temp = parser.getAttributeValue(null, "PaySubscribedRenewal");
			if (temp != null)
				this.PaySubscribedRenewal = (String) temp;

			// Pay Subscribed Expired
			temp = parser.getAttributeValue(null, "PaySubscribedExpired");
			if (temp != null)
				this.PaySubscribedExpired = (String) temp;

			// Pay Per View
			temp = parser.getAttributeValue(null, "PayPerView");
			if (temp != null)
			{
				if (temp.equalsIgnoreCase("true"))
					this.PayPerView = true;
				else
					this.PayPerView = false;
			}

			// Pay Per View Expired
			temp = parser.getAttributeValue(null, "PayPerViewExpired");
			if (temp != null)
				this.PayPerViewExpired = (String) temp;

			// Pay Per View Length
			temp = parser.getAttributeValue(null, "PayPerViewLength");
			if (temp != null)
				this.PayPerViewLength = (String) temp;

			// Pay Per View Date
			temp = parser.getAttributeValue(null, "PayPerViewDate");
			if (temp != null)
				this.PayPerViewDate = (String) temp;

			// Pay Per View Date Start
			temp = parser.getAttributeValue(null, "PayPerViewDateStart");
			if (temp != null)
				this.PayPerViewDateStart = (String) temp;

			// Pay Per View Date End
			temp = parser.getAttributeValue(null, "PayPerViewDateEnd");
			if (temp != null)
				this.PayPerViewDateEnd = (String) temp;

			// Pay Per View Service Id
			temp = parser.getAttributeValue(null, "PayPerViewServiceId");
			if (temp != null)
				this.PayPerViewServiceId = (String) temp;

			// Pay Per View Service Fee Id
			temp = parser.getAttributeValue(null, "PayPerViewServiceFeeId");
			if (temp != null)
				this.PayPerViewServiceFeeId = (String) temp;

			// Pay Purchased
			temp = parser.getAttributeValue(null, "PayPurchased");
			if (temp != null)
			{
				if (temp.equalsIgnoreCase("true"))
					this.PayPurchased = true;
				else
					this.PayPurchased = false;
			}

			// Pay Purchased Date
			temp = parser.getAttributeValue(null, "PayPurchasedDate");
			if (temp != null)
				this.PayPurchasedDate = (String) temp;

			// Pay Purchased Watched
			temp = parser.getAttributeValue(null, "PayPurchasedWatched");
			if (temp != null)
				this.PayPurchasedWatched = (String) temp;

		}
		catch (Exception e)
		{
			IsValid = false;
		}
		return IsValid;
	}
}
