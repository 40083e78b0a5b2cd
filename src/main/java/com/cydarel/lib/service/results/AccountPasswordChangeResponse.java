package com.cydarel.lib.service.results;

import com.cydarel.lib.common.LibApplication;

import org.xmlpull.v1.XmlPullParser;

/**
 * This simple container gives the results of a Password Change.
 */
public class AccountPasswordChangeResponse extends BaseResponse
{
	/**
	 * Constructor. This takes a parser and pulls the details from the AccountPasswordChange tag.
	 * <p>
	 * @param parser XmlPullParser with data that needs to be parsed out.
	 */
	public AccountPasswordChangeResponse(XmlPullParser parser)
	{
		// The application instance serves as the Context for the default message, so callers need
		// only the parser.
		super(LibApplication.getInstance(), parser, "AccountPasswordChange");
	}
}
