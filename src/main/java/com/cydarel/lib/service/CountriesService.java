/*
 * Fetches the full country list and parses it into CountryItem objects, returning null when the
 * service call fails.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.CountryItem;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CountriesService extends NavigationService<CountryItem> {

	private static String getCounrtiesUrl = "WebService/Navigation.asmx/GetFullCountries?";
	
	public CountriesService(Handler handler, Context context) {
		super(handler, context);
	}
	
	public ArrayList<CountryItem> getCountries() {
		
		ArrayList<CountryItem> oRet = null;
		
		// The template ends in "?" with no parameters, so it is used as is, with no String.format
		// and no session id.
		String oUrlString = getCounrtiesUrl;

		XmlPullParser p = callService(resolveServiceUrl(oUrlString));
		if (p != null) {
			String rootTag = "CountryItemList";
			oRet = parseResults(CountryItem.class, p, rootTag, -1);
		}

		destroy();

		return oRet;
	}

}
