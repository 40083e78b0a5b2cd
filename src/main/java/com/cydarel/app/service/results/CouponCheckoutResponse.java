/*
 * Only passes the application instance, the parser and the ProcessSpecialOffer element name on to
 * BaseResponse.
 */
package com.cydarel.app.service.results;

import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.service.results.BaseResponse;

import org.xmlpull.v1.XmlPullParser;

public class CouponCheckoutResponse extends BaseResponse {

	public CouponCheckoutResponse(XmlPullParser parser) {	
		super(CydarelApplication.getInstance(), parser, "ProcessSpecialOffer");
	}

}
