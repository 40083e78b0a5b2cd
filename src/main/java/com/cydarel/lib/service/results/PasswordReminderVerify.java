/*
 * Hands the parser and the element name PasswordReminderVerify to BaseResponse, together with the
 * application instance from LibApplication; it adds no fields of its own.
 */
package com.cydarel.lib.service.results;

import com.cydarel.lib.common.LibApplication;

import org.xmlpull.v1.XmlPullParser;

public class PasswordReminderVerify extends BaseResponse 
{
	public PasswordReminderVerify(XmlPullParser parser)
	{
		super(LibApplication.getInstance(), parser, "PasswordReminderVerify");
	}		
}
