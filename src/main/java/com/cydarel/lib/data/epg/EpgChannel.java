package com.cydarel.lib.data.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydarel.lib.R;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.tv.LiveChannel;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.epg.EpgScheduleService;
import com.cydarel.lib.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Channel node whose children are a live "now" entry at index 0, then a today schedule, then the
 * six following days.
 */
public class EpgChannel extends BaseItem {
	
	public static final int EpgChannelOrderAlpha = 1;
	public static final int EpgChannelOrderRecent = 2;
	public Boolean LoadNow = true;
	protected EpgScheduleItem mNow;
	
	private Date loadedDate = null;
	private Thread mNowThread = null;
	
	public void setNow(EpgScheduleItem now)
	{
		mNow = now;		
	}
	
    /**
     * Returns the cached current programme until its end epoch has passed. Otherwise it clears the
     * cache, starts one background load and returns null meanwhile. isLoading stops a second call
     * from starting another thread.
     */
    public EpgScheduleItem getNow(final Context context, final Handler _Handler, final Runnable _UpdateResults)
    {
		if (mNow != null){			
			//check to see if the date(hour) has change			
			if (mNow.ToTimeEpoch>=DateUtils.nowEpoch()){
				return mNow;
			}else{
				mNow=null;
			}
		}
		//load now
		if (!isLoading){
			this.isLoading = true;
			mNowThread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				EpgChannel.this.loadNow(context, _Handler, _UpdateResults);
    			}
    		});
			mNowThread.start();
    	}    	
    	return null;
    }
	
    /**
     * Runs on the worker thread. Handler.post runs the callback on the handler's thread; with no
     * callback, MSG_REFRESH is sent instead. isLoading is reset whether or not a programme was found.
     */
    public EpgScheduleItem loadNow(final Context context, final Handler _Handler, final Runnable _UpdateResults)
	{
		EpgScheduleService service = new EpgScheduleService(null, context);
		mNow = service.GetScheduleListNow("0", this.Id, "0", this.TVServiceChannelId);
		if (mNow!=null){			
			setLiveChannelNow(mNow);
			if (_Handler!=null && _UpdateResults!=null){
				_Handler.post(_UpdateResults);
			}else if (_Handler!=null){
				Message msg = _Handler.obtainMessage(BaseService.MSG_REFRESH);							
				_Handler.sendMessage(msg);
			}
		}			
		isLoading = false;
		return mNow;
	}	
	
	/**
	 * Copies the current programme onto the first child, but only when that child's class is
	 * exactly LiveChannel.
	 */
	private void setLiveChannelNow(EpgScheduleItem now){
		if (Children!=null && now!=null){
			//TODO for now we are using the first child..need to find live channel better way
			BaseItem item = (BaseItem)Children.get(0);  
			if (item.getClass() == LiveChannel.class){
				LiveChannel c = (LiveChannel)item;
				c.Name = now.Name;
				c.ImageId = now.ImageId;
				c.mImageIcon = now.mImageIcon;
				c.Description = now.Description;
				c.setNow(now);				
			}
		}
	}
	
	private LiveChannel createLiveChannel(Context context, Handler handler)
	{
		// Returns null while the background load runs; the entry then gets the channel name plus
		// the live suffix.
		EpgScheduleItem now= this.getNow(context, handler, null);
		LiveChannel ret = new LiveChannel();		
		ret.ParentIdStr = this.Id;
		ret.Id= this.Id;
		ret.TVServiceChannelId=this.TVServiceChannelId;
		if (now!=null){
			ret.Name = now.Name;
			ret.ImageId = now.ImageId;
			ret.mImageIcon = now.mImageIcon;
			ret.Description = now.Description;
			ret.setNow(now);				
		} else {
			ret.Name = this.Name + " " + context.getString(R.string.tv_live);
		}
		return ret;
	}
	
	@Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {
		if (Children!=null && this.LoadNow){
			Date d = new Date();
			//this check is for day change recreate the loadToday and loadAll, to update the day strings
			if (loadedDate.getDate()!=d.getDate() || loadedDate.getYear()!=d.getYear() || loadedDate.getMonth()!=d.getMonth()){
				//reset the children so it will be reloaded
				nullChildren();				
			}
			//check for hour change to update the now
			if (Children!=null && mNow!=null && mNow.ToTimeEpoch < DateUtils.nowEpoch()){
				//recreate now
				mNow = null;
				LiveChannel c1 = createLiveChannel(context, handler);
				// Index 0 is always the live entry, so replacing it in place keeps the day entries
				// where they are.
				Children.remove(0);
				Children.add(0, c1);
			}
		}
		if (Children==null){//this is where we will hit if Children is null or refresh child is needed
			Children = new ArrayList<BaseItem>();
			// add live channel now shows
    		LiveChannel c1 = createLiveChannel(context, handler);
    		Children.add(c1);
			
    		EpgSchedule s = new EpgSchedule();
    		s.Id="1";
    		s.ParentIdStr = this.Id;
    		s.ProgramId = this.Id;
    		// Today's entry starts from the current time rather than the start of the day.
    		s.FromTimeEpoch = Long.toString(DateUtils.nowEpoch());
    		s.TVServiceChannelId = this.TVServiceChannelId; 
    		s.Name = context.getString(R.string.tv_today);
    		Children.add(s);
    		
    		loadedDate = new Date();
    		Locale locale = DateUtils.getLocale(context);
    		
    		SimpleDateFormat sdf = new SimpleDateFormat(EpgSchedule.DFORMAT, locale);
    		// i runs from 1 to 6 and adds the next six days with Ids "2" to "7"; today is "1".
    		for (int i=1;i<7;i++){
	    		Date d1 = DateUtils.addDay(this.loadedDate, i);
	    		s = new EpgSchedule();
	    		s.Id=Integer.toString(i+1);
	    		s.ParentIdStr = this.Id;
	    		s.ProgramId = this.Id;
	    		s.FromDateEpoch = Long.toString(DateUtils.epochStartDay(d1));
	    		s.ToDateEpoch = Long.toString(DateUtils.epochEndDay(d1));
	    		s.TVServiceChannelId = this.TVServiceChannelId; 
	    		s.Name = sdf.format(d1);
	    		Children.add(s);
    		}    		
    		this.ChildrenCount = Children.size();
		}
		return Children;		
    }
}
