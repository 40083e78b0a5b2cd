/*
 * Base item for recordings, adding the schedule, timing, file and channel fields that recording
 * sources fill in.
 */
package com.cydarel.lib.data.dvr;

import com.cydarel.lib.data.BaseItem;

public class DvrItem extends BaseItem {
	//these varies by dvr 
	public long PubDate = 0;	
	public long EndDate = 0;
	public String RepeatDays;
	public long ScheduleDate;	
	public String ScheduleGuid;
	public String FileName;
	public String Channel;
}
