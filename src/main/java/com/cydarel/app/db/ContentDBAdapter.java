/*
 * Stores content items in the Content table, keyed by the row's _id and by Id. A fixed set of
 * DownloadStatus codes selects rows for the download queries and deletes. loadFromCursor and
 * insertOrUpdate map the same columns in both directions, Title to Name and TypeId to ContentType.
 */
package com.cydarel.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.db.DBAdapter;

import java.util.ArrayList;

public class ContentDBAdapter extends DBAdapter<ContentItem> {

	public ContentDBAdapter(Context context) {
		super(context);
	}
	
	public ContentItem getById(int Id){
		String selection =  "Id = ?";
		String[] selectionArgs = new String[] {Long.toString(Id)};
		
		ArrayList<ContentItem> items = queryDB("Content",selection, selectionArgs, null);
		// Returns the first matching row, or null when the query gives nothing.
		return items!=null && items.size()>0?items.get(0):null;
	}
	
	
	public Boolean delete(ContentItem item){
		String selection =  "Id = ?";
		String[] selectionArgs = new String[] {item.Id};
		return deleteDB("Content",selection, selectionArgs)>0;
	}
	
	public Boolean deleteAll(){
		return deleteDB("Content",null, null)>0;
	}
	
	public ArrayList<ContentItem> getContentForDownload(){
		// Matches status codes 6, 1, 4 and 5, newest ScheduleDate first. A null query result is
		// replaced by an empty list, so callers never receive null.
		String selection = "DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? ";
		String[] selectionArgs = new String[] {Integer.toString(6)
												, Integer.toString(1)
												, Integer.toString(4)
												, Integer.toString(5)};
		
		String OrderBy = "ScheduleDate DESC";
		
		ArrayList<ContentItem> items = queryDB("Content",selection, selectionArgs,OrderBy);
		if (items==null){
			items = new ArrayList<ContentItem>();
		}
		return items ;
	}
	
	public ArrayList<ContentItem> getAllDownloadContent(){
		// Uses the same codes plus 2. The query result is returned as is, without the null guard
		// used by getContentForDownload.
		String selection = "DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? ";
		String[] selectionArgs = new String[] {Integer.toString(6)
												, Integer.toString(1)
												, Integer.toString(4)
												, Integer.toString(5)
												, Integer.toString(2)};
		
		String OrderBy = "ScheduleDate DESC";
		
		return queryDB("Content",selection, selectionArgs,OrderBy);
	}
	public int deleteAllDownloadContent(){
		String selection = "DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? ";
		
		String[] selectionArgs = new String[] {Integer.toString(6)
												, Integer.toString(1)
												, Integer.toString(4)
												, Integer.toString(5)
												, Integer.toString(2)};
		
		// Returns the number of rows deleted.
		return deleteDB("Content",selection, selectionArgs);
		
	}
	
	public int deleteDownloadContentByTypeId(int typeId){
		// The parentheses make the TypeId condition apply to every status alternative, because SQL
		// binds AND tighter than OR.
		String selection = "( TypeId = ? ) AND (DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? OR DownloadStatus = ? )";
		
		String[] selectionArgs = new String[] {Integer.toString(typeId)
												, Integer.toString(6)
												, Integer.toString(1)
												, Integer.toString(4)
												, Integer.toString(5)
												, Integer.toString(2)};
			
				return deleteDB("Content",selection, selectionArgs);
		
	}	
	/**
	 * Converts from cursor to the object.
	 */
	@Override
	protected ContentItem loadFromCursor(Cursor result){
		ContentItem item = new ContentItem();
		
		item.Key = result.getLong(result.getColumnIndex("_id"));
		item.Name = result.getString(result.getColumnIndex("Title"));
		item.Id = Integer.toString(result.getInt(result.getColumnIndex("Id")));
		item.Description = result.getString(result.getColumnIndex("Description"));
		item.PubDate = result.getLong(result.getColumnIndex("PubDate"));
		item.ScheduleDate = result.getLong(result.getColumnIndex("ScheduleDate"));
		item.Image = result.getString(result.getColumnIndex("Picture"));
		item.Media = result.getString(result.getColumnIndex("Media"));
		item.Status  = result.getInt(result.getColumnIndex("Status"));
		item.DownloadStatus  = result.getInt(result.getColumnIndex("DownloadStatus"));
		item.StatusMessage = result.getString(result.getColumnIndex("StatusMessage"));
		item.CurrentPosition = result.getInt(result.getColumnIndex("CurrentPosition"));
		item.ContentType = result.getInt(result.getColumnIndex("TypeId"));
		
		return item;
	}

	public long insertOrUpdate(ContentItem item){
		long res=0;
		ContentValues values = new ContentValues();
		values.put("Title", item.Name);
		values.put("Id", Integer.parseInt(item.Id));
		values.put("Description", item.Description);
		values.put("PubDate", item.PubDate);
		values.put("ScheduleDate", item.ScheduleDate);
		values.put("Picture", item.Image);
		values.put("Media", item.Media);
		values.put("Status", item.Status);
		values.put("DownloadStatus",  item.DownloadStatus);
		values.put("StatusMessage", item.StatusMessage);
		values.put("CurrentPosition",item.CurrentPosition);
		values.put("TypeId",item.ContentType);
		
		// Same rule as the category adapter: Key 0 inserts and records the new row id in Key, and
		// any other value updates that row.
		if (item.Key==0){
			item.Key = insertDB(values,"Content");
			res = item.Key;
		}else{
			String selection = "_id = ?";
			String[] selectionArgs = new String[] {Long.toString(item.Key)};
			res = updateDB(values, "Content", selection, selectionArgs);
		}
		return res;
	}
	
	public long updateCurrentPosition(ContentItem item){
		long res = 0;
		// Only a stored item, with Key above 0, is written. Otherwise nothing is written and 0 is
		// returned.
		if (item.Key>0){
			ContentValues values = new ContentValues();
			values.put("CurrentPosition",item.CurrentPosition);
			String selection = "_id = ?";
			String[] selectionArgs = new String[] {Long.toString(item.Key)};
			res = updateDB(values, "Content", selection, selectionArgs);
		}
		
		return res;
	}
}
