/*
 * Builds, on first request, the fixed set of recording and watch-list subcategories for the live
 * TV area, using this category's Id as each child's parent id. Each child pairs a schedule status
 * or the local DVR source with a constant category id, localized name and icon, and the list is
 * then kept in Children.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.dvr.LocalDvrCategoryItem;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;

public class MyLiveTVCategoryItem extends CategoryItem {

	private static MyLiveTVCategoryItem singleton = null;

	public MyLiveTVCategoryItem() {
		super();

		// Any construction replaces the object returned by getInstance.
		singleton = this;
	}	

	static public MyLiveTVCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new MyLiveTVCategoryItem();
		}
		return singleton;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {

		// Children is built once; context is used only on this first call, for the localized
		// names.
		if (Children == null) {
			Children = new ArrayList();

			// Create Local Recordings Category
			if(DeviceUtil.isCloudAntenna()) {
				// Id must be a decimal integer string here, since Integer.parseInt throws
				// NumberFormatException otherwise.
				LocalDvrCategoryItem itemLocal = new LocalDvrCategoryItem(Integer.parseInt(Id),
						Constants.LOCAL_RECORDINGS_CATEGORY_ID,
						context.getString(R.string.local_recordings),
						R.drawable.recording_local);
				// Added first, so it precedes the cloud recordings entry in the list.
				Children.add(itemLocal);
			}

			// create MyRecordings Category
			EpgScheduleCategoryItem item = new EpgScheduleCategoryItem(EpgScheduleItem.StatusRecorded, 
					Integer.parseInt(Id), 
					Constants.RECORDINGS_CATEGORY_ID, 
					context.getString(R.string.my_recordings),R.drawable.recording_cloud);
			Children.add(item);

			// create MyRecordings Now Category
			EpgScheduleCategoryItem item1 = new EpgScheduleCategoryItem(EpgScheduleItem.StatusNowRecording, 
					Integer.parseInt(Id), 
					Constants.RECORDING_NOW_CATEGORY_ID, 
					context.getString(R.string.my_recordings_now),R.drawable.recording_stop);
			Children.add(item1);

			// create My Schedule Category
			EpgScheduleCategoryItem item2 = new EpgScheduleCategoryItem(EpgScheduleItem.StatusScheduledToRecord, 
					Integer.parseInt(Id), 
					Constants.SCHEDULE_CATEGORY_ID, 
					context.getString(R.string.my_schedule_recordings),R.drawable.schedule_clock);
			Children.add(item2);

			// create My Watch Later Category
			EpgScheduleCategoryItem item3 = new EpgScheduleCategoryItem(EpgScheduleItem.StatusWatchList, 
					Integer.parseInt(Id), 
					Constants.WATCHLIST_CATEGORY_ID, 
					context.getString(R.string.my_watchlater),R.drawable.schedule_cal);
			Children.add(item3);

			// create My Watch Later History Category
			EpgScheduleCategoryItem item4 = new EpgScheduleCategoryItem(EpgScheduleItem.StatusWatchListHistory, 
					Integer.parseInt(Id), 
					Constants.WATCHLIST_HISTORY_CATEGORY_ID, 
					context.getString(R.string.my_watchlater_history),R.drawable.cat_history);
			Children.add(item4);

			// Five entries, or six when isCloudAntenna() adds the local recordings item at the
			// front.
			ChildrenCount = Children.size();
		}

		return Children;
	}	
}
