/*
 * Category showing the local recordings made on one day. The day is held as a month-day-year
 * string, parsed into a date whose start and end bounds from DateUtils select recordings from the
 * database, and each returned recording's name is extended with its channel before the list is
 * returned.
 */
package com.cydarel.lib.data.dvr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;
import com.cydarel.lib.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ViewLocalDvrForDateCategoryItem extends BaseItem {
	private final static String TAG = "ViewLocalDvrForDate";
	private String mDate = "";
	public ViewLocalDvrForDateCategoryItem(int parentId, int _Id, String _name, int imgageid, String _date) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		    	
		mDate = _date;
	}
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
    	ArrayList itemsNew = null;
		LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);	
        // The pattern must match the date string this category is built with; a string that fails
        // to parse throws, is logged below, and the method returns null.
        SimpleDateFormat  sdf = new SimpleDateFormat( "MM-dd-yyyy"); 
		try {
            Date d = sdf.parse(mDate);
            if (d == null)
                d = new Date(mDate);
            if (d != null) {
	    		int adjH = 0;//adjustment for hours
	    		int adjM = 0;//adjustment for minutes
				int start = (int)(DateUtils.epochStartDay(d) + adjH);
				int end = (int)DateUtils.epochEndDay(d) + adjM;
				ArrayList items = adapter.getByDate(start, end, 2);
				Iterator itr = items.iterator();	

				// expand name to include channel in the name
				LocalDvrItem item = null;				
				itemsNew = new ArrayList();
				String unknown = context.getString(R.string.channel_unknown);
				while(itr.hasNext()) {
					item = (LocalDvrItem)itr.next();
					// Only a known channel is appended: a recording named News on channel Ch 5
					// becomes News [Ch 5], while an empty channel or one equal, ignoring case, to
					// the localized unknown-channel text leaves the name unchanged.
					if (item.Channel != null && item.Channel.length() > 0 && item.Channel.equalsIgnoreCase(unknown) == false) {
						item.Name = item.Name + " [" + item.Channel + "]";
					}
					itemsNew.add(item);
				}
				ChildrenCount = itemsNew.size();
            }
        } catch(Exception ex){
            Log.d(TAG, "getChildren" + ex.toString());
        }		
		return itemsNew;
    }
}
