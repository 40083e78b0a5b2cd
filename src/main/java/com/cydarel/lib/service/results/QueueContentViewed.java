/*
 * Reads a queue-viewing response from an XML pull parser into public fields for purchase,
 * pay-per-view, queue and subscription state. The two-argument constructor walks parser events
 * until the closing element named by endTag. On each matching start tag it hands the parser to
 * parse, which first runs the base class parse and then copies each attribute that is present, so
 * absent attributes keep their defaults. Any exception ends parsing silently, and the caller sees
 * whatever fields were set before the failure.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class QueueContentViewed extends BaseResponse {
	public Boolean Result = false;
	/**
	 * Status stays -1 when the Status attribute is absent, which tells "not sent" apart from a
	 * sent value such as 0.
	 */
	public int Status = -1;
	public int Position = 0;
	public Boolean PayPurchased = false;
	public String PayPurchasedId = "";
	public String PayPurchasedDate = "";
	public String PayPurchasedWatched = "";
	
	public String PayPerView = "";
	public String PayPerViewId = "";
	public String PayPerViewExpired = "";
	public String PayPerViewDateRented = "";
	public String PayPerViewDate = "";
	public String PayPerViewDateStart = "";
	public String PayPerViewDateEnd = "";
	public String PayPerViewServiceId = "";
	public String PayPerViewServiceFeeId = "";
	public String PayPerViewLength = "";
	
	public boolean AlreadyInQueue = false;
	
	public String SubsriptionDate = "";
	public String SubsriptionRenewDate = "";
	public String SubscriptionStatus = "";
	public String SubscriptionCostId = "";
	public String SubscriptionTypeId = "";
	public String LastSubscribedOnDemand = "";
	
	/**
	 * Leaves every field at its default, for callers that fill the object themselves.
	 */
	public QueueContentViewed(){
		
	}
	/**
	 * endTag names both the element whose attributes are read and the end tag that stops the loop,
	 * and both matches ignore case.
	 */
	public QueueContentViewed(XmlPullParser xpp,  String endTag){
		try {
			if (xpp != null){
				boolean inTag = false; 
				int eventType = xpp.getEventType();
				// The loop ends at the end of the document or after the matching end tag. Because
				// next is called once more after inTag is set, the parser is left one event past
				// that end tag.
				while (eventType != XmlPullParser.END_DOCUMENT && !inTag) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
						if (tag.equalsIgnoreCase(endTag)) {
							// The boolean result of parse is ignored, so a failed parse still lets
							// the loop run on to the end tag.
							parse(xpp);
						}	
						
						break;
					case XmlPullParser.END_TAG:
						tag = xpp.getName();
						if (tag.equalsIgnoreCase(endTag)) {
							inTag = true;
						}
						break;
					default:
						break;
					}
					eventType = xpp.next();
				}
			}
		} catch (Exception e) {

		}	
	}
	@Override
	public boolean parse(XmlPullParser xpp) {
		super.parse(xpp);
		try {
			String attval = xpp.getAttributeValue(null, "Result");
			if (attval != null){
				// Only "true" in any letter case gives true; any other text, such as "1", gives
				// false.
				Result = (attval.toString().equalsIgnoreCase("true"));
			}
			
			attval = xpp.getAttributeValue(null, "Status");
			if (attval != null){
				// A non-numeric Status throws NumberFormatException, which skips every later
				// attribute, such as Position and all the pay and subscription fields.
				Status= Integer.parseInt(attval); 
			}
			
			attval = xpp.getAttributeValue(null, "Position");
			if (attval != null) {
				Position = Integer.parseInt(attval);
			}

			attval = xpp.getAttributeValue(null, "PayPurchased");
			if (attval != null) {
				PayPurchased = (attval.toString().equalsIgnoreCase("true"));
			}
			
			attval = xpp.getAttributeValue(null, "PayPurchasedId");
			if (attval != null) {
				PayPurchasedId = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPurchasedDate");
			if (attval != null) {
				PayPurchasedDate = attval;
			}
			
			attval = xpp.getAttributeValue(null, "PayPurchasedWatched");
			if (attval != null) {
				PayPurchasedWatched = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerView");
			if (attval != null) {
				PayPerView = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewId");
			if (attval != null) {
				PayPerViewId = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewExpired");
			if (attval != null) {
				PayPerViewExpired = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewDateRented");
			if (attval != null) {
				PayPerViewDateRented = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewDate");
			if (attval != null) {
				PayPerViewDate = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewDateStart");
			if (attval != null) {
				PayPerViewDateStart = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewDateEnd");
			if (attval != null) {
				PayPerViewDateEnd = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewServiceId");
			if (attval != null) {
				PayPerViewServiceId = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewServiceFeeId");
			if (attval != null) {
				PayPerViewServiceFeeId = attval;
			}
			attval = xpp.getAttributeValue(null, "PayPerViewLength");
			if (attval != null) {
				PayPerViewLength = attval;
			}
			attval = xpp.getAttributeValue(null, "AlreadyInQueue");
			if (attval != null) {
				AlreadyInQueue = (attval.toString().equalsIgnoreCase("true"));
			}
			
			attval = xpp.getAttributeValue(null, "SubsriptionDate");
			if (attval != null) {
				SubsriptionDate = attval;
			}
			
			attval = xpp.getAttributeValue(null, "SubsriptionRenewDate");
			if (attval != null) {
				SubsriptionRenewDate = attval;
			}
			attval = xpp.getAttributeValue(null, "SubscriptionStatus");
			if (attval != null) {
				SubscriptionStatus = attval;
			}
			attval = xpp.getAttributeValue(null, "SubscriptionCostId");
			if (attval != null) {
				SubscriptionCostId = attval;
			}
			attval = xpp.getAttributeValue(null, "SubscriptionTypeId");
			if (attval != null) {
				SubscriptionTypeId = attval;
			}
			attval = xpp.getAttributeValue(null, "LastSubscribedOnDemand");
			if (attval != null) {
				LastSubscribedOnDemand = attval;
			}
			return true;
		} catch (Exception e) {

		}
		return false;
	}

}
