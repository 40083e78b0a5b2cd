/*
 * A schedule for one day, with the day taken from its Id. loaded turns the Id into a formatted
 * name and start and end of day epochs. getChildren clears the cached list on page 1 so the day is
 * fetched again.
 */
package com.cydarel.lib.data.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EpgScheduleDay  extends EpgSchedule {

	public EpgScheduleDay(){}
	public EpgScheduleDay(int _status){
		super(_status);
	}
	
    @Override
    public void loaded(Context c)
    {   
    	//Id holds the day as epoch seconds
    	Locale locale = DateUtils.getLocale(c);    	    
        SimpleDateFormat sdf = new SimpleDateFormat(DFORMAT, locale);
        // Id holds epoch seconds and is multiplied by 1000 for Date's milliseconds, so Id "86400"
        // gives 86400000 ms. A non-numeric Id throws NumberFormatException.
        long epochTime=Long.parseLong(Id)*1000;
        Date d1= new Date(epochTime);
        Name = sdf.format(d1);
    	FromDateEpoch = Long.toString(DateUtils.epochStartDay(d1));
    	ToDateEpoch = Long.toString(DateUtils.epochEndDay(d1));
    }
    
    
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
    {
    	ArrayList<BaseItem> ret;
    	if (page==1){
    		// A request for page 1 drops the cached children, so the parent's needToLoad check
    		// fetches fresh data instead of reusing the old list.
    		this.nullChildren();
    	}
    	ret = super.getChildren(context, handler, page, pageSize);
    	return ret;        	
    }    
}
