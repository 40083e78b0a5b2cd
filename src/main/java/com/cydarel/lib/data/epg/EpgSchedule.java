/*
 * A schedule query whose fields are the filters passed to EpgScheduleService.GetScheduleList.
 * getChildren makes that request on the caller's thread and stores the returned list as its
 * children, with the service's Length as ChildrenCount. The status filter defaults to published
 * items and can be changed through the constructor or setScheduleStatus.
 */
package com.cydarel.lib.data.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.epg.EpgScheduleService;

import java.util.ArrayList;

public class EpgSchedule extends BaseItem {

	//default format for day range
	public static String DFORMAT = "EEE, MMM d";	
	public String FromDateEpoch = "";
	public String ToDateEpoch = "";	
	public String FromTimeEpoch = "";
	
	public String ContentId = "0";
	public String ProgramId = "0";
	public String ChannelId = "0";
	public String HostingId = "";	
	
	protected int ScheduleStatus = EpgScheduleItem.StatusPublished;
	
	public EpgSchedule(){}
	public EpgSchedule(int _status){
		ScheduleStatus = _status;
	}
	
	public void setScheduleStatus(int _status){
		ScheduleStatus = _status;
	}
	
	@Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {
		// a day is always loaded in one page
		pageSize=1000; 
		// Whatever page size the caller passes, it was replaced with 1000 above, so needToLoad and
		// the service both see 1000.
		Boolean needToLoad = needToLoad(page, pageSize);
    	// isLoading skips a second request while one is in progress. When no load is needed or one
    	// is already running, the current Children are returned unchanged.
    	if (needToLoad && !this.isLoading){
    		this.isLoading = true;
    		EpgScheduleService service = new EpgScheduleService(handler, context);
    		ArrayList<EpgScheduleItem> children = service.GetScheduleList(ContentId, ProgramId, ChannelId, TVServiceChannelId, FromDateEpoch, ToDateEpoch, FromTimeEpoch, page, pageSize, ScheduleStatus);
    		setChildren(children);
    		ChildrenCount = service.Length;
    		isLoading = false;
    	}
    	return Children;
    	
    }
	
	@Override
	public Boolean getDefaultIcon() {
		return false;
	}	
}
