/*
 * Fetches the culture list for one country and parses the reply into CountryCultureItem objects
 * found under a CountryCultureItemList element. It returns null when the call yields no parser,
 * and it calls destroy after each call.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.CountryCultureItem;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CountryCulturesService extends NavigationService<CountryCultureItem> {

	private static String GetCountryCultures = "WebService/Navigation.asmx/GetCountryCultures?country=%s";


	public CountryCulturesService(Handler handler, Context ctx) {

		super(handler, ctx);

	}


	public ArrayList<CountryCultureItem> getCountryCultures(String country) {
		ArrayList<CountryCultureItem> result = null;

		// The country is inserted as given, without the HTMLUtils encoding that DeviceService
		// applies to its text values.
		String url = String.format(GetCountryCultures, country);

		XmlPullParser pullParser = this.callService(resolveServiceUrl(url));
		if (pullParser != null) {
			result = parseResults(CountryCultureItem.class, pullParser, "CountryCultureItemList", -1);
		}
		this.destroy();
		return result;
	}

}
