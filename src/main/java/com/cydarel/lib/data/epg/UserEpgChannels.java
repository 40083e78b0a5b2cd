/*
 * Item whose children are the user's live channels. They are fetched from EpgService one page at a
 * time, in EpgChannelOrderRecent order, when needToLoad reports the page is missing. The service's
 * Length becomes ChildrenCount.
 */
package com.cydarel.lib.data.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.epg.EpgService;

import java.util.ArrayList;

public class UserEpgChannels extends BaseItem {
	
	public static final int EpgChannelOrderAlpha = 1;
	public static final int EpgChannelOrderRecent = 2;
	
	@Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {
    	Boolean needToLoad = needToLoad(page, pageSize);
    	// The fetch runs on the calling thread; when no load is needed, the cached Children are
    	// returned.
    	if (needToLoad){
    		String s = this.MediaLanguage;
    		EpgService service = new EpgService(handler, context);
    		ArrayList<EpgChannel> children = service.GetLiveChannelsForUser(EpgChannelOrderRecent,page, pageSize);
    		setChildren(children);
    		ChildrenCount = service.Length;
    	}
    	return Children;
    }
	
}
