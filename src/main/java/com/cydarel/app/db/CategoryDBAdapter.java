/*
 * Reads and writes rows of the Categories table and turns each row into the matching CategoryItem
 * subclass. getChildren returns the rows under a parent and, for grandchildren of the video or
 * audio root, prepends a synthetic featured entry. loadFromCursor picks shared singletons for the
 * configured special ids, and new objects otherwise. insertOrUpdate uses Key, the row's _id, to
 * choose between insert and update.
 */
package com.cydarel.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydarel.app.R;
import com.cydarel.app.data.AudioQueueCategoryItem;
import com.cydarel.app.data.CategoryItem;
import com.cydarel.app.data.FavoriteChannelsCategoryItem;
import com.cydarel.app.data.FavoriteProgramsCategoryItem;
import com.cydarel.app.data.FeaturedCategoryItem;
import com.cydarel.app.data.FeaturedInCategoryItem;
import com.cydarel.app.data.ProgramCategoryItem;
import com.cydarel.app.data.SearchItem;
import com.cydarel.app.data.VideoQueueCategoryItem;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.db.DBAdapter;

import java.util.ArrayList;

public class CategoryDBAdapter extends DBAdapter<CategoryItem> {

	
	public CategoryDBAdapter(Context context) {
		super(context);
		
	}
	public CategoryItem getCategory(int Id){
		CategoryItem item = null;
		String selection = "Id = ?";
		String[] selectionArgs = new String[] {Integer.toString(Id)};
		String OrderBy = null;
		// Returns the first row with this Id, or null when there is none.
		ArrayList<CategoryItem> items = queryDB("Categories",selection, selectionArgs,OrderBy);
		
		if (items!=null && items.size()>0){
			item = items.get(0);
		}
		return item;
	}
	public ArrayList<CategoryItem> getChildren(int parentId,Boolean useOrder){
		ArrayList<CategoryItem> items;
		
		String selection = "ParentId = ?";
		String[] selectionArgs = new String[] {Integer.toString(parentId)};
		String OrderBy;
		
		// OrderNum gives the server-defined order; otherwise rows are sorted alphabetically by
		// Name.
		if (useOrder) 
			OrderBy = "OrderNum";
		else
			OrderBy = "Name";
		
		items = queryDB("Categories",selection, selectionArgs,OrderBy);
		
		if (items!=null && items.size()>0){
			ServiceSettings settings = ServiceSettings.getInstance(context);
			CategoryItem firstItem = items.get(0);
			
			//Add a featured category when the parent lies under the video or audio category.
			CategoryItem item; 
			Boolean addFeaturedFavs = false;
			
			// Every row matched the parentId filter, so this fetches the parent row. Its own
			// ParentId is the grandparent that is tested below.
			CategoryItem parentItem=getCategory(firstItem.ParentId);
			if (parentItem!=null){
			
				// A grandparent equal to the root category blocks the featured entry, even if it
				// also equals the video or audio id. Example: the parent row 50 has ParentId equal
				// to DefaultVideoCategoryId, so a featured entry is put at index 0.
				if  (!settings.DefaultCategoryId.equalsIgnoreCase(Integer.toString(parentItem.ParentId))){
					
					if (settings.DefaultVideoCategoryId.equalsIgnoreCase(Integer.toString(parentItem.ParentId))){
						addFeaturedFavs=true;
					}else if (settings.DefaultAudioCategoryId.equalsIgnoreCase(Integer.toString(parentItem.ParentId))){
						addFeaturedFavs=true;
					}
				}
			}
			if (addFeaturedFavs){
				item = new FeaturedInCategoryItem();
				
				item.ParentId = parentId;
				
				item.Name = String.format(context.getString(R.string.featured_category), parentItem.Name);
				
				item.MediaType = firstItem.MediaType;
				item.Id = Integer.toString(Constants.FEATURED_CATEGORY_ID);
				// CountAsChild is false, so this added entry is marked as not a real child.
				item.CountAsChild =false;
				
				items.add(0,item);
			}
		}
		return items;
	}
	
	/**
	 * Converts from cursor to the object.
	 */
	@Override
	protected CategoryItem loadFromCursor(Cursor result){
		CategoryItem item =null;
		int itemId = result.getInt(result.getColumnIndex("Id"));

		int parentId = result.getInt(result.getColumnIndex("ParentId"));
		int  mediaType = result.getInt(result.getColumnIndex("MediaType"));
		int  navType = result.getInt(result.getColumnIndex("NavType"));
		int  children = result.getInt(result.getColumnIndex("Children"));
		
		ServiceSettings settings = ServiceSettings.getInstance(context);
		
		// Checks run in order. The special item ids are checked first and return shared
		// singletons, whose fields are then overwritten from this row.
		if (settings.DefaultFeaturedCategoryId.equalsIgnoreCase(Integer.toString(itemId))){
			item = FeaturedCategoryItem.getInstance();
		}else if (settings.QueueVideoId.equalsIgnoreCase(Integer.toString(itemId))) {
			item = VideoQueueCategoryItem.getInstance();
		} else if (settings.QueueAudioId.equalsIgnoreCase(Integer.toString(itemId))) {
			item = AudioQueueCategoryItem.getInstance();
		} else if (settings.QueueProgramId.equalsIgnoreCase(Integer.toString(itemId))) {
			item = FavoriteProgramsCategoryItem.getInstance();
		} else  if (settings.QueueChannelId.equalsIgnoreCase(Integer.toString(itemId))) {
			item  = FavoriteChannelsCategoryItem.getInstance();
		
		} else if (settings.DefaultSearchCategoryId.equalsIgnoreCase(Integer.toString(parentId))) {
			item = new SearchItem();
		} else if  (settings.DefaultCategoryId.equalsIgnoreCase(Integer.toString(parentId))) {
			item = new CategoryItem();
		} else if (settings.DefaultVideoCategoryId.equalsIgnoreCase(Integer.toString(parentId))) {
			item = new CategoryItem();
		} else if (settings.DefaultAudioCategoryId.equalsIgnoreCase(Integer.toString(parentId))) {
			item = new CategoryItem();
		} else if (mediaType == 4 || mediaType == 5) {		
			if (children==0)
				item = new ProgramCategoryItem();
			else if (children>0)
				item = new CategoryItem();
		} else {
			if (children==0)
				item = new ProgramCategoryItem();
			else if (children>0)
				item = new CategoryItem();
			else {
				item = new ProgramCategoryItem();
			}
		}

		if (item==null) {
			item = new CategoryItem();
		}
		
		item.Key = result.getLong(result.getColumnIndex("_id"));
		item.Name = result.getString(result.getColumnIndex("Name"));
		item.Id = Integer.toString(itemId);
		item.Order = result.getInt(result.getColumnIndex("OrderNum"));
		item.ImageId = result.getString(result.getColumnIndex("Picture"));
		
		item.ParentId = parentId;
		item.MediaType = mediaType;
		item.ChildrenCountProvided = children;
		item.ContentType = navType;
		return item;
	}
	
	public long insertOrUpdate(CategoryItem item){
		long res=0;
		ContentValues values = new ContentValues();
		values.put("Name", item.Name);
		// item.Id must be numeric, or parseInt throws before anything is written.
		values.put("Id", Integer.parseInt(item.Id));
		values.put("ParentId", item.ParentId);
		values.put("OrderNum", item.Order);
		values.put("MediaType", item.MediaType);
		values.put("NavType", item.ContentType);
		values.put("Children", item.ChildrenCountProvided);
		values.put("Picture", item.ImageId);
		
		// Key 0 means the row was never stored. The new row id is written back to the item, so the
		// next call updates that row. The update branch returns updateDB's result instead.
		if (item.Key==0){
			item.Key = insertDB(values,"Categories");
			res = item.Key;
		}else{
			String selection = "_id = ?";
			String[] selectionArgs = new String[] {Long.toString(item.Key)};
			res = updateDB(values, "Categories", selection, selectionArgs);
		}
		return res;
	}
	public Boolean deleteAll(){
		// Returns true only if at least one row was removed.
		return deleteDB("Categories",null, null)>0;
	}
}
