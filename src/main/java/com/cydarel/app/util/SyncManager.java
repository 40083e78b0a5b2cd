/*
 * Brings the local download table in line with the server's video and audio download lists: stored
 * rows the server no longer lists are deleted, and items with Key 0 are written.
 */
package com.cydarel.app.util;

import android.content.Context;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.service.ContentService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/*
 * Manager object used for syncing downloads.
 */
public class SyncManager {
	// the allowed max number of downloads
	private static int MAX_DOWNLOADS = Integer.MAX_VALUE;
	
	/**
	 * The service and database calls all run on the calling thread.
	 */
	public static void syncDownloads(Context context) {
		// create service items
		ContentService service = new ContentService(null, context);
		
		CydarelApplication app = CydarelApplication.getInstance();
		String user = app.getUserId_2();

		// split to into audio and video
		// construct data
		Hashtable<Integer, ContentItem> downloads = new Hashtable<Integer, ContentItem>();
		// The video and audio lists merge into one table keyed by numeric Id, so an audio item
		// with the same Id as a video item replaces it.
		ArrayList<ContentItem> downloadVideoList = service.getDownloadVideoContent(user,
			app.getLanguage(), 1, MAX_DOWNLOADS);
		Iterator<ContentItem> itr = downloadVideoList.iterator();
		while(itr.hasNext()){
			ContentItem item = itr.next();
			downloads.put(Integer.parseInt(item.Id), item);
		}
		ArrayList<ContentItem> downloadAudioList = service.getDownloadAudioContent(user,
				app.getLanguage(), 1, MAX_DOWNLOADS);
		itr = downloadAudioList.iterator();
		while(itr.hasNext()){
			ContentItem item = itr.next();
			downloads.put(Integer.parseInt(item.Id), item);
		}

		ContentDBAdapter db = new ContentDBAdapter(context);

		// get the current downloads
		ArrayList<ContentItem> dbList = db.getAllDownloadContent();

		// sync the server res with the db res
		if(dbList != null){
			itr = dbList.iterator();
			while(itr.hasNext()){
				ContentItem item = itr.next();

				// A DB row missing from the server map is deleted. A matched row replaces the
				// server copy in the map, so the stored object, with its Key, is what the final
				// loop sees.
				ContentItem potd = downloads.get(Integer.parseInt((item.Id)));
				if(potd == null){
					// Writes lock ContentDBAdapter.class so they do not interleave with other code
					// that locks the same class.
					synchronized(ContentDBAdapter.class){
						db.delete(item);
					}
				}
				else{
					downloads.put(Integer.parseInt((item.Id)), item);
				}
			}
		}

		// add new items
		itr = downloads.values().iterator();
		while(itr.hasNext()){
			ContentItem item = itr.next();
			// Only items whose Key is 0 go to insertOrUpdate; DB rows put back into the map are
			// written only if their own Key is 0.
			if(item.Key == 0){
				synchronized(ContentDBAdapter.class){
					db.insertOrUpdate(item);
				}
			}
		}
	}
}
