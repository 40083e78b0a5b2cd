/*
 * Requests the schedule days of a guide entry from the Guide web service and returns them as
 * EpgScheduleDay items, with the XML read by the inherited NavigationService parseResults. Empty
 * time arguments are replaced with defaults before the URL is built, and every returned day is
 * stamped with the requested status.
 */
package com.cydarel.lib.service.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.epg.EpgScheduleDay;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class EpgScheduleDaysService extends NavigationService<EpgScheduleDay> {
	
	private static String GetScheduleDays = "WebService/Guide.asmx/GetScheduleDays?contentId=%s&programId=%s&channelId=%s&TVServiceChannelId=%s&fromTime=%s&toTime=%s&page=%s&pageSize=%s&sortBy=%s&sortDirection=%s&sessionId=%s&status=%s&user=%s&applyTimezone=%s&timeZoneOffset=%s";
	

	public EpgScheduleDaysService(Handler uiHandler, Context appContext) {
		super(uiHandler, appContext);	
	}	

	/**
	 * fromTimeEpoch and toTimeEpoch must not be null because their length is read; an empty string
	 * asks for the default, the current time for the start and fourteen days ahead for the end.
	 */
	public ArrayList<EpgScheduleDay> GetScheduleDays(String contentId, String programId, String channelId, String TVServiceChannelId, String fromTimeEpoch, String toTimeEpoch, int page, int pageSize, int status, int sortDirection) {
		ArrayList<EpgScheduleDay> result = null;
		
		// Arguments are ammended with default current date if no times were passed
		if (fromTimeEpoch.length() == 0) {
			fromTimeEpoch = Long.toString(DateUtils.nowEpoch());
		}
		if (toTimeEpoch.length() == 0) {
			Date twoWeeksFromToday = DateUtils.addDay(new Date(), 14); // Load 2 weeks ahead
			toTimeEpoch = Long.toString(DateUtils.epoch(twoWeeksFromToday));
		}
			
		// Current recordings are fetched up to the start time only
		if (status == EpgScheduleItem.StatusNowRecording) {
			// This override runs after the defaults, so with both times empty and this status the
			// request spans from now to now instead of two weeks.
			toTimeEpoch = fromTimeEpoch;
		}
		
		// Retrieve session and settings
		LibApplication app = LibApplication.getInstance();
		
		String applyTimezone = app.getApplyTimezone();
		
		String sortBy = "DateValue";
		
		// Arguments follow the template's placeholder order, not the parameter order: the times
		// come after TVServiceChannelId, and status sits between the session id and the user id.
		String url = String.format(GetScheduleDays, contentId, programId, channelId, TVServiceChannelId, fromTimeEpoch, toTimeEpoch, page, pageSize, sortBy, sortDirection, app.getSessionId(), status, app.getUserId_2(), applyTimezone, DateUtils.getTimezoneOffset());

		// call service and fetch result
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			result = parseResults(EpgScheduleDay.class, parser, "ScheduleDaysList", -1);		
			// Update current status on each item
			if (result != null) {
				Iterator<EpgScheduleDay> itr = result.iterator();
				while(itr.hasNext()) {
					EpgScheduleDay item = itr.next();
					// Each day gets the status this request was made with.
					item.setScheduleStatus(status);			
				}
			}
		}
		
		destroy(); 
		  	
		return result;
	}
		
}
