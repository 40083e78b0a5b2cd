/*
 * Fetches the list of states from the navigation web service and returns them as StateItem objects
 * parsed from a StatesItemList element, or null when no reply arrives; destroy is called either
 * way.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.data.StateItem;
import com.cydarel.lib.service.NavigationService;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class StatesService extends NavigationService<StateItem> {
	/**
	 * Carries no placeholders, so it is resolved without String.format.
	 */
	private static String getStatesUrl = "WebService/Navigation.asmx/GetStates?";
	
	public StatesService(Handler handler, Context context) {
		super(handler, context);
	}
	
	public ArrayList<StateItem> getStates() {
		XmlPullParser parser;
		ArrayList<StateItem> results = null;
		String url = getStatesUrl;
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			results = parseResults(StateItem.class, parser, "StatesItemList", -1);
		}
		destroy();
		
		return results;
	}
}
