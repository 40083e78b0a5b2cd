/*
 * Category entry for browsing recordings: it decodes its icon from a drawable resource id, and
 * when children are requested on a cloud-antenna device it hands off to an external
 * recordings-manager activity, launched by class name, instead of building a list.
 */
package com.cydarel.lib.data.dvr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;

public class BrowseDvrCategoryItem extends BaseItem {
	public BrowseDvrCategoryItem(int parentId, int _Id, String _name, int imgageid) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		
	}
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
    		if (DeviceUtil.isCloudAntenna())
    			LibApplication.getInstance().launchFreeAirPlayerActivity(context, "com.amlogic.DTVPlayer.DTVPvrManager");
       return Children;
    }
}
