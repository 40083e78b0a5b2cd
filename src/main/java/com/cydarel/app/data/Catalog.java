/*
 * Holds app-wide catalog state: four id-keyed lookup tables selected by a type code 1 to 4, the
 * navigation stack of browsed items, the current foreground and background items, and the list
 * whose first entry is the top-level parent. The tables are static and so shared by every Catalog.
 * The stack and current items belong to the instance getInstance returns, which each new Catalog
 * replaces.
 */
package com.cydarel.app.data;

import android.content.Context;

import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.CacheManager;
import com.cydarel.lib.data.BaseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class Catalog
{
	private static Catalog singleton = null;
	protected static final HashMap<Integer, BaseItem> mCategories = new HashMap<Integer, BaseItem>();
	protected static final HashMap<Integer, BaseItem> mPrograms = new HashMap<Integer, BaseItem>();
	protected static final HashMap<Integer, BaseItem> mChannels = new HashMap<Integer, BaseItem>();
	protected static final HashMap<Integer, BaseItem> mContent = new HashMap<Integer, BaseItem>();
	private BaseItem mCurrent = null;
	private BaseItem mCurrentBackground = null;
	private ArrayList<BaseItem> mItems = null;
	private Context mContext;
	//Stores navigation stack for the catalog browsing
	private Stack<BaseItem> mNavItems = new Stack<BaseItem>();
	public Boolean mPreviewOn = false; //When we first open the app, we don't have preview on

	public Catalog(Context _context)
	{
		mContext = _context;
		singleton = this;
	}
	/**
	 * @return singleton
	 */
	public static Catalog getInstance() {
		if (singleton == null) {
			singleton = new Catalog(CydarelApplication.getInstance().getApplicationContext());
		}
		return singleton;
	}

	/**
	 * Type 1 reads categories, 2 programs, 3 channels and 4 content; any other type, or an unknown
	 * id, gives null.
	 */
	public BaseItem getItem(int itemId, int type)
	{
		BaseItem item = null;

		switch (type)
		{
		case 1:
			item = mCategories.get(itemId);
			break;

		case 2:
			item = mPrograms.get(itemId);
			break;

		case 3:
			item = mChannels.get(itemId);
			break;

		case 4:
			item = mContent.get(itemId);
			break;

		default:
			break;
		}
		return item;
	}

	public void addItem(BaseItem item, int type)
	{
		switch (type)
		{
		case 1:
			// Id must parse as an int or NumberFormatException is thrown; an existing id is
			// replaced.
			mCategories.put(Integer.parseInt(item.Id), item);
			break;

		case 2:
			mPrograms.put(Integer.parseInt(item.Id), item);
			break;

		case 3:
			mChannels.put(Integer.parseInt(item.Id), item);
			break;

		case 4:
			mContent.put(Integer.parseInt(item.Id), item);
			break;

		default:
			break;
		}
	}

	public void removeItems(int type)
	{
		switch (type)
		{
			case 1:
				mCategories.clear();
				break;
			case 2: 
				mPrograms.clear();
				break;
			case 3:
				mChannels.clear();
				break;
			case 4: 
				mContent.clear();
				break;
			default:
				break;
		}
	}
	public void addToTop(BaseItem item) {
		mNavItems.push(item);
	}

	public int topCount() {
		return mNavItems.size();
	}

	public BaseItem removeFromTheTop() {
		// Never pops the last remaining entry: with one item or none it returns null, so the
		// bottom entry stays on the stack.
		return (mNavItems.size()!=1 && !mNavItems.isEmpty()) ? mNavItems.pop(): null;
	}
	public BaseItem goTheTop() {
		loop: try
		{
			// Returns the bottom entry and empties the whole stack; on an empty stack get throws
			// and null is returned.
			BaseItem item = mNavItems.get(0);
			mNavItems.clear();
			return item; 
		}
		catch(Exception e)
		{
			break loop;
		}
		return null;
	}

	public void clearTheTop() {
		mNavItems.clear();
	}
	public void setTheTop(BaseItem item) {
		// Removes the entries above item. Example: with size 4 and item at index 1, indices 3 then
		// 2 are removed. If item is absent, indexOf gives -1, and the j>0 guard still keeps index
		// 0.
		int i = mNavItems.indexOf(item);
		for (int j = mNavItems.size()-1; j>i; j--){
			if(j>0)
				mNavItems.remove(j);
		}
	}

	public Stack<BaseItem> getNavItems() {
		return mNavItems;
	}

	public BaseItem getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(BaseItem item) {
		mCurrent = item;
	}
	public BaseItem getCurrentBackgroundItem() {
		return mCurrentBackground;
	}

	public void setCurrentBackgroundItem(BaseItem item) {
		mCurrentBackground = item;
	}

	public BaseItem GetTopLevelParent(){
		if (mItems!=null){
			BaseItem toplevel = null;
			if (mItems.size()>0){
				BaseItem root = mItems.get(0);
				if (root != null)
					toplevel = root;
			}
			if (toplevel != null)
				return toplevel;
		}
		return null;
	}

	public void SetCatalogItems(ArrayList<BaseItem> items){
		mItems = items;
	}

	public String getLocalCoverArtPath(CatalogItem item) {
		
		String file = null;

		// Only builds a path, cache dir plus ImageId plus _180.png, when Image is non-empty, and
		// returns null otherwise; it does not check that the file exists.
		if (item.Image!=null && item.Image.length()!=0) {
			String filename = item.ImageId+"_180.png";

			//calculate filename
			CacheManager cache = CacheManager.getInstance(CydarelApplication.getInstance().getApplicationContext());
			File cachedir = cache.getCacheDir();
			file = cachedir+"/"+filename;
		}

		return file;
	}


}
