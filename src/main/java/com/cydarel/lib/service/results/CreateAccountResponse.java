/*
 * Hands the parser and the element name AccountAuthorization to BaseResponse, together with the
 * application instance from LibApplication.
 */
package com.cydarel.lib.service.results;

import com.cydarel.lib.common.LibApplication;

import org.xmlpull.v1.XmlPullParser;

public class CreateAccountResponse extends BaseResponse
{
	public CreateAccountResponse(XmlPullParser parser)
	{
		super(LibApplication.getInstance(), parser, "AccountAuthorization");
	}
}
