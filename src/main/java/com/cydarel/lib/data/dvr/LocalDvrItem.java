/*
 * Single recording held on local storage, carrying booking details alongside the base recording
 * fields. Playback hands the path built from the storage folder and file name to an external
 * player, and deletion runs on a background task that removes the file through a content provider,
 * then the database row, and finally updates the UI with a toast and a content-update broadcast.
 */
package com.cydarel.lib.data.dvr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.ui.player.DvrPlayer;
import com.cydarel.lib.util.DeleteFileProvider;

public class LocalDvrItem extends DvrItem {
	private static final String TAG = "LocalDvrItem";

	public static final int ERR_PARAM       = -1;
	public static final int ERR_CONFLICT    = -2;			

	public static final int RP_NONE         = 0;         /* no repeat        */
	public static final int RP_DAILY        = 1;         /* daily repeat         */
	public static final int RP_WEEKLY       = 2;         /* weekly repeat        */

	public static final int FL_PLAY         = 0x0001;
	public static final int FL_RECORD       = 0x0002;

	public static final int ST_WAIT_START   = 0;
	public static final int ST_CANCELLED    = 1;
	public static final int ST_STARTED      = 2;
	public static final int ST_END          = 3;		

    public int BookingId;
    public long BookingStart;
    public long BookingDuration; 
    public int BookingEventId; 
    public String BookingEventName;
    public int BookingSrvId; 
    public String BookingProgramName;
    public int BookingPid;
    public int BookingFlag;
    public int BookingFmt; 
    // repeat format.  DAILY, WEEKLY
    public int BookingRepeat; 
    // Name of recording (file name)
    public String BookingRecFilePath;     
    // Destination for recording
    public String BookingRecStoragePath;        
    public int BookingStatus;
    public String BookingSubtitlesPids[];
    public String BookingSubtitlesLang[];
    public String BookingSubtitlesTypes[];
    public String BookingSubtitlesAnciPageIds[]; 
    public String BookingSubtitlesCompPageIds[]; 
    public String BookingTeletextsLang[];
    public String BookingTeletextsPids[];
    public String BookingTeletextsTypes[];
    public String BookingTeletextsMagNums[];
    public String BookingTeletextsPageNums[];
    public String BookingLanguages[];
    public String BookingAudios[];
    public String BookingAudioFmts[];
    public String BookingOtherPids[];
	
	/**
	 * Marks every local recording for external playback.
	 */
	public LocalDvrItem() {
		UseExternalPlayer = true;
	}	
	
	@Override
	public Boolean viewInExternalPlayer(Context c) {
		String url = getFilePath();
		return DvrPlayer.playUrl(c, url);		
	}	

	/**
	 * Joins the storage folder and file name with a slash, e.g. folder /mnt/usb and file show.ts
	 * give /mnt/usb/show.ts; both fields must be set before playback or deletion.
	 */
	public String getFilePath() {
		String value = BookingRecStoragePath + "/" +  FileName;
		return value;
	}
	
	@Override
	public Boolean canPlay() {
		return true;
	}	
	
	@Override
	public Boolean canDelete() {
		return true;
	}
	
	@Override
	public void deleteRecording(final Context context) {		
		LibApplication app = LibApplication.getInstance();
    	app.trackEvent("LocalDvrItem", "Delete", Name, 0);
    	// the file is deleted through a content provider
    	String msg = context.getString(R.string.wait);
		// The wait dialog is shown before the task starts and hidden in onPostExecute, so it
		// covers the whole background delete.
		final DefaultServiceHandler myHandler = new DefaultServiceHandler(context, msg, true);		
		myHandler.show(true);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Set only when the provider reports at least one file removed; written in the
			// background and read in onPostExecute, which AsyncTask runs after doInBackground.
			Boolean done = false;
			@Override
			protected Void doInBackground(Void... params) {	
				try {
					ContentResolver resolver = context.getContentResolver();
					String path = getFilePath();
					// The file path is passed as the provider's selection argument; a return of
					// zero, or any exception, leaves done false and leads to the not-found toast.
					int ret = resolver.delete(DeleteFileProvider.CONTENT_URI, path, null);
					if (ret > 0)
						done = true;
				} catch(Exception ex) {
							Log.d(TAG, "deleteRecording: " + ex.toString());
				}
				// The database row is removed whether or not the file delete succeeded, so a
				// recording whose file is already gone still drops out of the list.
				LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
				adapter.delete(LocalDvrItem.this);
				return null;
			}				
			@Override
			protected void onPostExecute(Void result) {
				if (myHandler != null ) {
					myHandler.show(false);
					myHandler.done(context);
				}
				if (done)
					Toast.makeText(context, context.getString(R.string.local_dvr_item_deleted), Toast.LENGTH_LONG).show();
				else	
					Toast.makeText(context, context.getString(R.string.local_dvr_item_not_found), Toast.LENGTH_LONG).show();		 								
				// The broadcast goes to the parent's id when there is a parent, so the list
				// showing this recording is told to refresh; otherwise the item's own id is used.
				String useThisId = Id;
				if (Parent != null)
					useThisId = Parent.Id;											
				Intent intent = new Intent("CONTENT_UPDATE" + useThisId);
						intent.putExtra("CONTENT_UPDATE_MESSAGE", 6);	
						intent.putExtra("CONTENT_UPDATE_ITEM", Integer.parseInt(Id));	
						intent.putExtra("CONTENT_UPDATE_ITEM_GUID", Guid);											
						context.sendBroadcast(intent);																							
			}						
		};
		task.execute((Void[])null);		
	}
		
	@Override
	public Boolean canRename() {
		return true;
	}

}
