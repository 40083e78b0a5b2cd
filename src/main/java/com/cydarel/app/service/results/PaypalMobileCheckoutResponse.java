package com.cydarel.app.service.results;

import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.service.results.BaseResponse;

import org.xmlpull.v1.XmlPullParser;

public class PaypalMobileCheckoutResponse extends BaseResponse 
{
	/**
	 * BaseResponse parses the reply, keyed on the ProcessPaypalMobileCheckout element.
	 */
	public PaypalMobileCheckoutResponse(XmlPullParser parser) {	
		super(CydarelApplication.getInstance(), parser, "ProcessPaypalMobileCheckout");
	}
	
}
