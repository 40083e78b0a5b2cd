/*
 * Builds a subscription offer description from an XML pull parser, covering pricing, discounts,
 * period texts, payment details and offer type. The constructor finds the SubscriptionDescription
 * element and reads IsValid. Only when that is true does it call loadFromParser, whose result
 * replaces IsValid, so a failed parse marks the object invalid. isTrial classifies an offer type,
 * either this instance's or a number the caller passes.
 */
package com.cydarel.lib.service.results;

import org.xmlpull.v1.XmlPullParser;

public class SubscriptionDescription {
	/**
	 * The constructor matches this name without regard to case, both to start reading and to stop
	 * scanning.
	 */
	public static final String tag = "SubscriptionDescription";
	public Boolean IsValid = false;
	public int SubscriptionId = 0;
	public String Description = "";
	public String SubscriptionStart = "";
	public String SubscriptionEnd = "";
	public String CurrencyCode = "";
	public String FeeStr = "";
	public String PaymentType = "";
	public String NotifyUrl = "";
	private String OfferName = "";
	public int OfferDurationType = 0;
	public int OfferDuration = 0;
	public String FrequencyText = "";
	public String PeriodFrequencyText = "";
	public float TotalPrice = 0;
	public float TotalPricePerPeriod = 0;
	public float DiscountPrice = 0;
	public float DiscountPricePerPeriod = 0;
	public int PromotionDiscount = 0;
	public float Discount = 0;
	/**
	 * DiscountType and OfferType start at 1, not 0, so they read 1 when their attributes are
	 * absent.
	 */
	public int DiscountType = 1;
	public Boolean ApplyDiscount = false;
	public float FinalPrice = 0;
	public int OfferType = 1;

	public SubscriptionDescription(XmlPullParser xpp) {
		try {
			if (xpp != null) {
				boolean inTag = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !inTag) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xpp.getName();
						if (tag.equalsIgnoreCase(SubscriptionDescription.tag)) {
							String attval = xpp.getAttributeValue(null,
									"IsValid");
							if (attval != null) {
								IsValid = (attval.toString()
										.equalsIgnoreCase("true"));
							}
							// If IsValid is false, no other attribute is read and every other
							// field keeps its default.
							if (IsValid) {
								IsValid = loadFromParser(xpp);
							}

						}

						break;
					case XmlPullParser.END_TAG:
						tag = xpp.getName();
						if (tag.equalsIgnoreCase(SubscriptionDescription.tag)) {
							inTag = true;
						}
						break;
					default:
						break;
					}
					// Once the end tag is found, next is not called again, so the parser stays on
					// the SubscriptionDescription end tag and a caller can continue from there.
					if (!inTag)
						eventType = xpp.next();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reads attributes from the parser's current start tag and returns true only if every numeric
	 * attribute parses. A failure stops reading, so later fields such as SubscriptionId and
	 * OfferType keep their defaults while earlier ones stay set.
	 */
	public Boolean loadFromParser(XmlPullParser xpp) {
		boolean res = false;
		try {
			String attval = xpp.getAttributeValue(null, "Description");
			if (attval != null) {
				Description = attval;
			}
			// Each "<br />" becomes a newline, so "Line one<br />Line two" becomes two lines,
			// while forms such as "<br>" are left as they are. The length check only skips the
			// replace for empty text.
			if (Description.length() > 0)
				Description = Description.replace("<br />", "\n");
			
			attval = xpp.getAttributeValue(null, "SubscriptionStart");
			if (attval != null) {
				SubscriptionStart = attval;
			}
			attval = xpp.getAttributeValue(null, "SubscriptionEnd");
			if (attval != null) {
				SubscriptionEnd = attval;
			}
			attval = xpp.getAttributeValue(null, "CurrencyCode");
			if (attval != null) {
				CurrencyCode = attval;
			}
			attval = xpp.getAttributeValue(null, "FeeStr");
			if (attval != null) {
				FeeStr = attval;
			}
			attval = xpp.getAttributeValue(null, "PaymentType");
			if (attval != null) {
				PaymentType = attval;
			}
			attval = xpp.getAttributeValue(null, "NotifyUrl");
			if (attval != null) {
				NotifyUrl = attval;
			}
			attval = xpp.getAttributeValue(null, "OfferName");
			if (attval != null) {
				OfferName = attval;
			}
			if (OfferName.length() > 0)
				OfferName = OfferName.replace("<br />", "\n");
			
			
			attval=xpp.getAttributeValue(null, "OfferDurationType");
			if (attval != null) {
				OfferDurationType = Integer.parseInt(attval);
			}
			attval=xpp.getAttributeValue(null, "OfferDuration");
			if (attval != null) {
				OfferDuration = Integer.parseInt(attval);
			}
			attval = xpp.getAttributeValue(null, "FrequencyText");
			if (attval != null) {
				FrequencyText = attval;
			}
			attval = xpp.getAttributeValue(null, "PeriodFrequencyText");
			if (attval != null) {
				PeriodFrequencyText = attval;
			}
			attval = xpp.getAttributeValue(null, "TotalPrice");
			if (attval != null) {
				TotalPrice = Float.parseFloat(attval);
			}		
			attval = xpp.getAttributeValue(null, "TotalPrice");
			if (attval != null) {
				TotalPrice = Float.parseFloat(attval);
			}
			attval = xpp.getAttributeValue(null, "TotalPricePerPeriod");
			if (attval != null) {
				TotalPricePerPeriod = Float.parseFloat(attval);
			}		
			attval = xpp.getAttributeValue(null, "DiscountPrice");
			if (attval != null) {
				DiscountPrice = Float.parseFloat(attval);
			}		
			attval = xpp.getAttributeValue(null, "DiscountPricePerPeriod");
			if (attval != null) {
				DiscountPricePerPeriod = Float.parseFloat(attval);
			}		
			attval = xpp.getAttributeValue(null, "PromotionDiscount");
			if (attval != null) {
				PromotionDiscount = Integer.parseInt(attval);
			}
			attval = xpp.getAttributeValue(null, "Discount");
			if (attval != null) {
				Discount = Float.parseFloat(attval);
			}
			attval = xpp.getAttributeValue(null, "DiscountType");
			if (attval != null) {
				DiscountType = Integer.parseInt(attval);
			}
			attval = xpp.getAttributeValue(null, "ApplyDiscount");
			if (attval != null) {
				ApplyDiscount = (attval.toString().equalsIgnoreCase("true"));
			}
			attval = xpp.getAttributeValue(null, "FinalPrice");
			if (attval != null) {
				FinalPrice = Float.parseFloat(attval);
			}
			attval = xpp.getAttributeValue(null, "SubscriptionId");
			if (attval != null)
				SubscriptionId =Integer.parseInt(attval);
			
			// The offer type is taken from the attribute named OfferTypeValue.
			attval = xpp.getAttributeValue(null, "OfferTypeValue");
			if (attval != null)
				OfferType = Integer.parseInt(attval);
			
			res = true;
		} catch (Exception e) {
			res = false;
		}
		return res;
	}
	
	// Offer types 5, 6, 7, 11 and 17 are trial offers.
	public Boolean isTrial() {
		// When no OfferTypeValue was read, OfferType is still 1, so this returns false.
		return (OfferType == 6 || OfferType==5 || OfferType==7
				|| OfferType == 11 || OfferType ==17
				)
				;
	}
	/**
	 * Applies the same five-value test to a number the caller supplies. It must be kept in step
	 * with the instance method.
	 */
	public static Boolean isTrial(int OfferType) {
		return (OfferType == 6 || OfferType==5 || OfferType ==7
				|| OfferType == 11 || OfferType ==17
				)
				;
	}
}
