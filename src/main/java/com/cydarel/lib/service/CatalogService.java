/*
 * Fetches one page of a program's content for the current user in a given order and turns the XML
 * reply into ContentBaseItem objects through the inherited parseResults.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.ContentBaseItem;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CatalogService extends NavigationService<ContentBaseItem> {

	private static String GetProgramContentForUserAndOrder = "WebService/Navigation.asmx/GetProgramContentForUserAndOrder?programId=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s&user=%s&order=%s";

	
	public CatalogService(Handler handler, Context context) {
		super(handler, context);
	}

	public ArrayList<ContentBaseItem> GetProgramContentForUserAndOrder(String id,int page, int pageSize, int order) {

		ArrayList<ContentBaseItem> oRet = null;

		LibApplication oApp = LibApplication.getInstance();

		String oLang = oApp.getUILanguage();
		
		// page, pageSize and order format as plain decimals, so page 2 and pageSize 20 give
		// page=2&pageSize=20; id and the language go in without encoding.
		String oUrlString = String
				.format(GetProgramContentForUserAndOrder, id, oLang, page, pageSize,
						oApp.getSessionId(), oApp.getUserId_2(), order);

		XmlPullParser p = callService(resolveServiceUrl(oUrlString));
		// A null parser means callService already reported the failure, so the method returns
		// null.
		if (p != null) {
			String oBaseTag = "ContentItemList";
			oRet = parseResults(ContentBaseItem.class, p, oBaseTag, -1);
		}

		destroy();

		return oRet;
	}
}
