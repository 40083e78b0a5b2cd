/*
 * Presents EPG schedule data for one schedule status as a category. The constructor fixes the
 * status, and getChildren picks one of two paths from it. For the now-recording status, it fetches
 * a single schedule entry over a two-year window and wraps it as one LiveChannel with one content
 * child. For any other status, it fetches a page of schedule days, sorted by status, and adds an
 * all-recordings day to a non-empty recorded list.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.ContentBaseItem;
import com.cydarel.lib.data.enums.SortDirection;
import com.cydarel.lib.data.epg.EpgScheduleDay;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.data.tv.LiveChannel;
import com.cydarel.lib.service.epg.EpgScheduleDaysService;
import com.cydarel.lib.service.epg.EpgScheduleService;
import com.cydarel.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/*
* Virtual category listing EPG schedule entries of a given schedule status.
*/
public class EpgScheduleCategoryItem extends CategoryItem {


    private static EpgScheduleCategoryItem singleton=null;

    private static String TAG = "EpgScheduleCategoryItem";
    /**
     * Selects both the service call and the sort order in getChildren; it is set once in the
     * constructor.
     */
    private int ScheduleStatus=0;


    public EpgScheduleCategoryItem(int status, int ParentId,int _Id,String _name,int imgageid) {
        ScheduleStatus=status;
        this.ParentId = ParentId;
        Name = _name;
        MediaType = -1;
        Id=Integer.toString(_Id);

        // A failed icon decode is only logged, leaving mImageIcon unset, so construction still
        // completes.
        try {
            mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(), imgageid);
        }
        catch (Exception e) {
            Log.d(TAG, e.toString());

        }
        // Each new instance replaces the shared reference, even though instances differ by status.
        singleton=this;
    }




    @Override
    public ArrayList getChildren(Context context, Handler mHandler, int page, int pageSize) {
        // Page 1 calls nullChildren before the load check, so a fresh first page is not served
        // from an older list.
        if (page==1)
         nullChildren();

        Boolean lload = needToLoadIgnoreChildren(page, pageSize);
        if (lload) {

            if (ScheduleStatus==EpgScheduleItem.StatusNowRecording) {

                    // Window runs from 365 days before now to 365 days after now, passed to the
                    // service as epoch strings.
                    Date d1 = DateUtils.addDay(new Date(), -365);

                    String fromDate = Long.toString(DateUtils.epoch(d1));

                    d1 = DateUtils.addDay(new Date(), 365);

                    String toDate = Long.toString(DateUtils.epoch(d1));

                    EpgScheduleService service = new EpgScheduleService(mHandler, context);
                    // Page 1 with page size 1 asks for at most one entry, the current recording.
                    ArrayList<EpgScheduleItem> Children = service.GetScheduleList("0", "0", "0", "",
                            fromDate, toDate, "",
                            1, 1, ScheduleStatus);
                    // wrap the current recording as a single live channel with one content child
                    if (Children != null && Children.size() > 0) {
                        EpgScheduleItem recNow=Children.get(0);
                        // Both ids are needed to build the wrapper; if either is null, the
                        // children are left as they were.
                        if (recNow.ScheduleProgramId!=null && recNow.ScheduleContentId!=null) {
                            LiveChannel item=new LiveChannel();
                            item.Id=recNow.ScheduleProgramId;
                            item.Name=recNow.Name;
                            item.Name1=recNow.Name1;
                            item.NameOriginal=recNow.NameOriginal;
                            item.Description=recNow.Description;
                            item.Description1=recNow.Description1;
                            item.ImageId=recNow.ImageId;
                            // The lone child carries only the schedule content id, and
                            // ChildrenCount is set to 1 to match.
                            ContentBaseItem contentItem=new ContentBaseItem();
                            contentItem.Id=recNow.ScheduleContentId;
                            ArrayList<ContentBaseItem> arr=new ArrayList<ContentBaseItem>();
                            arr.add(contentItem);
                            item.setChildren(arr);
                            item.ChildrenCount=1;
                            ArrayList<LiveChannel> arrRet=new ArrayList<LiveChannel>();
                            arrRet.add(item);
                            setChildren(arrRet);
                            ChildrenCount=1;
                        }
                    }
            }
            else {
                    EpgScheduleDaysService service = new EpgScheduleDaysService(mHandler, context);
                    String fromDate = "";
                    String toDate = "";
                    // Ascending is the default; only watch-list history and recorded switch to
                    // descending, newest first. They also use a from-date one year back, and the
                    // to-date stays empty.
                    int sortType = SortDirection.Ascending;
                    if (ScheduleStatus == EpgScheduleItem.StatusWatchListHistory || ScheduleStatus == EpgScheduleItem.StatusRecorded) {
                        sortType = SortDirection.Descending;
                        Date d1 = DateUtils.addDay(new Date(), -365);

                        fromDate = Long.toString(DateUtils.epoch(d1));
                    }

                    ArrayList<EpgScheduleDay> Children = service.GetScheduleDays("0", "0", "0", "",
                            fromDate, toDate,
                            page, pageSize, ScheduleStatus, sortType);

                    // The extra day is added only when the service returned at least one day, so
                    // an empty recorded list stays empty.
                    if (ScheduleStatus == EpgScheduleItem.StatusRecorded && Children != null && Children.size()>0) {
                        EpgScheduleDay rec = new EpgScheduleDay(ScheduleStatus);
                        rec.Name = context.getString(R.string.all_clooud_recordings);
                        rec.Id = Integer.toString(Constants.CLOUD_ALL_RECORDINGS_CATEGORY_ID);
                        Date d =new  Date();
                        // The span runs from the start of the day 100 years before now to the end
                        // of the day 100 years after, so it covers every recording.
                        Date dStart = DateUtils.addYear(d, -100);
                        Date dEnd = DateUtils.addYear(d, 100);
                        rec.FromDateEpoch = Long.toString(DateUtils.epochStartDay(dStart));
                        rec.ToDateEpoch = Long.toString(DateUtils.epochEndDay(dEnd));
                        Children.add(rec);
                    }
                    if (Children!=null) {

                        setChildren(Children);
                        // The count includes the appended all-recordings day; for example, 3 days
                        // returned become 4.
                        ChildrenCount = Children.size();
                    }
            }
        }
        return Children;
    }


    @Override
    public Boolean isLoginRequired() {
        CydarelApplication mCydarelApplication = CydarelApplication.getInstance();

        // Login is required exactly when isBasicService returns null.
        return (mCydarelApplication.isBasicService()==null) ? true:false;
    }


}
