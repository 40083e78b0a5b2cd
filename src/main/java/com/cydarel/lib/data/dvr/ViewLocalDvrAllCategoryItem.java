/*
 * Category listing every local recording, with a delete-all action. Each request for children
 * re-reads all recordings from the local database and replaces the cached list. Delete-all runs on
 * a background task that removes each file through a content provider along with its database row,
 * then hides the wait dialog, clears the cached children and broadcasts a content update so the
 * list reloads.
 */
package com.cydarel.lib.data.dvr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.DeleteFileProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewLocalDvrAllCategoryItem extends BaseItem {
	private final static String TAG = "ViewLocalDvrAll";
	public ViewLocalDvrAllCategoryItem(int parentId, int _Id, String _name, int imgageid) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		
	}
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
		LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
    	ArrayList items = adapter.getAll(2);
		// Clearing before setting makes each call reflect the current database rather than keeping
		// a previous result.
		nullChildren();
		setChildren(	items);
        return Children;
    }
    
	@Override
	public Boolean canDeleteAll() {
		return true;
	}
	
	@Override
	public void deleteAll(final Context context) {		
		LibApplication app = LibApplication.getInstance();
    	app.trackEvent("LocalDvrItem", "DeleteAll", Name, 0);
    	String msg = context.getString(R.string.wait);
		final DefaultServiceHandler myHandler = new DefaultServiceHandler(context, msg, true);		
		myHandler.show(true);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			Boolean done = false;
			// doneAll starts true and is cleared by any file that could not be deleted; done is
			// reset for each item so one success does not carry over to the next. For example,
			// with three recordings whose second file is missing, two per-item toasts appear, the
			// summary toast does not, and all three rows are still removed.
			Boolean doneAll = true;
			@Override
			protected Void doInBackground(Void... params) {	
				LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
				ArrayList items = adapter.getAll(2);
				Iterator itr = items.iterator();
				ContentResolver resolver = context.getContentResolver();	
				while(itr.hasNext()) {
					LocalDvrItem item = (LocalDvrItem)itr.next();	
					done = false;
					try {
						// Here the path is appended to the provider URI rather than passed as a
						// selection.
						Uri uri = Uri.withAppendedPath(DeleteFileProvider.CONTENT_URI, item.getFilePath());
						int ret = resolver.delete(uri, null,	null);				
						if (ret > 0)
							done = true;
					} catch(Exception ex) {
							Log.d(TAG, "deleteAll: " + ex.toString());
					}
					// inform user that deleted this record
					if (done)
						// toasts must be shown from the main thread
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, context.getString(R.string.local_dvr_item_deleted), Toast.LENGTH_LONG).show();
							}
						});
					else	
						doneAll = false;

					LocalDvrDBAdapter adapter1 = new LocalDvrDBAdapter(context);
					adapter1.delete(item);					
				}
				return null;
			}				
			@Override
			protected void onPostExecute(Void result) {
				if (myHandler != null ) {
					myHandler.show(false);
					myHandler.done(context);					
				}
				if (doneAll)
					Toast.makeText(context, context.getString(R.string.local_dvr_item_deleted_all), Toast.LENGTH_LONG).show();	
				// Dropping the cached children makes the next getChildren query the emptied
				// database.
				nullChildren();						
				String useThisId = Id;
				if (Parent != null)
					useThisId = Parent.Id;											
				// Addressed to the parent's id when present, otherwise to this category's own id.
				Intent intent = new Intent("CONTENT_UPDATE" + useThisId);
						intent.putExtra("CONTENT_UPDATE_MESSAGE", 6);	
						intent.putExtra("CONTENT_UPDATE_ITEM", Integer.parseInt(Id));	
						intent.putExtra("CONTENT_UPDATE_ITEM_GUID", Guid);											
						context.sendBroadcast(intent);																							
			}						
		};		
		task.execute((Void[])null);
	}	    
}
