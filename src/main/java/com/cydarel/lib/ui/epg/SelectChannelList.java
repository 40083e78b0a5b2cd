/*
 * Lets the user pick TV channels for one service option and sends the choice back to the service.
 * onCreate reads the service, option, device and locale ids from the launching intent, then loads
 * the channel choices on a background task through EpgService. setupViews then shows them as a
 * checkable list whose checks mirror each channel's IsSelected text. Submitting sends the
 * references of the selected channels back to the service. On success, the activity returns the
 * same ids plus those references as result extras and finishes. mChannels is filled on the
 * background thread and read on the UI thread only after the task completes.
 */
package com.cydarel.lib.ui.epg;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.epg.EpgService;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectChannelList extends ListActivity {

	TextView mAbout;
	Button mSelectAll, mSelectNone, mSubmit; 

	ArrayList<EpgChannel> mChannels;
	
	SelectChannelListAdapter mAdapter;
	
	String mSelectedServiceId;
	String mSelectedServiceOptionId;
	String mSelectedDeviceId;
	String mSelectedCultureId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_channel_list);
        
        mAbout = (TextView)findViewById(R.id.select_channels_about);
        
        mSelectAll = (Button)findViewById(R.id.select_all);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectChannels(true);
			}        	
        });
        mSelectNone = (Button)findViewById(R.id.select_none);
        mSelectNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectChannels(false);
			}        	
        });
        mSubmit = (Button)findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitChannels();
			}        	
        });
        
        // Load data
		Intent i = getIntent();
		// With no intent all four ids stay null.
		if (i != null) {
			// A missing or empty old service id falls back to "0"; the other extras stay null when
			// absent.
			mSelectedServiceId = i.getStringExtra("OldTVServiceId");
			if (mSelectedServiceId == null || mSelectedServiceId.length() == 0)
				mSelectedServiceId = "0";
			mSelectedServiceOptionId = i.getStringExtra("TVServiceId");
			mSelectedDeviceId = i.getStringExtra("DeviceId");
			mSelectedCultureId = i.getStringExtra("Locale");
		}
		
		// get channels
		String msgStatus = getString(R.string.loading_navigation);
		final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
		handler.show(true);
		// Kept so the anonymous task can pass the activity, since this inside the task refers to
		// the task itself.
		final SelectChannelList list = this;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			Boolean isValid = false;
			String msg = "";

			@Override
			protected Void doInBackground(Void... params) {
				EpgService service = new EpgService(handler, list);
				// Runs off the UI thread; setupViews reads mChannels in onPostExecute, which runs
				// after this returns.
				mChannels = service.LoadTVServiceChoicesForUser(mSelectedCultureId, mSelectedDeviceId, mSelectedServiceOptionId);
				isValid = service.ServiceIsValid;
				msg = service.ServiceMessage;
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				setupViews(isValid, msg);
				handler.done(list);
			}
		};
		task.execute((Void[])null);		
	}

	private void setupViews(boolean isValid, String msg) {

		// Built even when mChannels is null, in which case the adapter reports a count of 0.
		mAdapter = new SelectChannelListAdapter(this, mChannels);
		setListAdapter(mAdapter);
		
		// With no channels the select buttons are hidden and the no-channels text is shown, but
		// submit stays visible.
		if (mChannels == null || mChannels.size() == 0) {
			mSelectAll.setVisibility(View.GONE);
			mSelectNone.setVisibility(View.GONE);
			mAbout.setText(R.string.select_tv_channels_none);
		}

		ListView list = getListView();
		if (mChannels != null) {
		    // The adapter count is mChannels.size(), so each index here is valid for mChannels.
		    for (int i = 0; i < getListAdapter().getCount(); i++) {
		    	// equals is case sensitive, so any value other than exactly "true", for example
		    	// "True", leaves the row unchecked.
		    	EpgChannel item = mChannels.get(i);
		    	// set selected
		    	if (item.IsSelected.equals("true")) {
		    		list.setItemChecked(i, true);
		    	}
		    	else {
		    		list.setItemChecked(i, false);
		    	}
		    }
		}
		
		// An invalid result with an empty message shows no alert.
		if (!isValid && msg.length() > 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), msg);			
		}
	}

	private void selectChannels(boolean select) {
		String msgStatus = getString(R.string.loading_navigation);
		final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
		handler.show(true);
		
		ListView list = getListView();
	    for (int i = 0; i < getListAdapter().getCount(); i++) {
	    	list.setItemChecked(i, select);
	    	// The model is updated along with the list check, because submitChannels reads
	    	// IsSelected, not the list view.
	    	mChannels.get(i).IsSelected = select ? "true" : "false";
	    }
		
		handler.done(this);
	}

	private void submitChannels() {
		
		final ArrayList<String> selectedChannels = new ArrayList<String>();
    	if (mChannels != null) {
    		Iterator<EpgChannel> itr = mChannels.iterator(); 
    		while (itr.hasNext()) {
    			EpgChannel child = itr.next();
    			if (child.IsSelected.equals("true")) {
    				selectedChannels.add(child.Reference);
    			}
    		}
    		// The prompt appears only when channels exist but none are chosen: 5 channels with 0
    		// selected alerts and returns. A null or empty list submits an empty selection.
    		if (selectedChannels.size() == 0 && mChannels.size() > 0) {
		        Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.select_tv_channels_prompt));
		        return;
    		}
    	}
    	
		String msgStatus = getString(R.string.loading_navigation);
		final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
		handler.show(true);
		final SelectChannelList list = this;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
	    	String msg = "";
	    	BaseResponse response = null;

			@Override
			protected Void doInBackground(Void... params) {
				EpgService service = new EpgService(handler, list);
				response = service.UpdateUserTVServiceListWithChannels(mSelectedServiceId, mSelectedServiceOptionId, mSelectedCultureId, mSelectedDeviceId, selectedChannels);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Called before the result is inspected so the handler is finished on both success
				// and failure.
				handler.done(list);
	            if (response.IsValid) {
	    			Intent i = new Intent();
	    			// The result repeats the launching extras under the same keys and adds the
	    			// selected references under "Channels".
	    			i.putExtra("OldTVServiceId", mSelectedServiceId);
	    			i.putExtra("TVServiceId", mSelectedServiceOptionId);
	    			i.putExtra("DeviceId", mSelectedDeviceId);
	    			i.putExtra("Locale", mSelectedCultureId);
	    			i.putExtra("Channels", selectedChannels);
	    			setResult(RESULT_OK, i);
	    			finish();
	            }
	            else {
	    			Utils.AlertOk(list, getString(R.string.error_dialog_title), response.Message);
	            }
			}
		};
		task.execute((Void[])null);
	}


}
