/*
 * Builds and caches the root menu of categories, which is a single shared instance whose Id comes
 * from the service's default category id. getChildren and getTopSubCategory assemble the child
 * list once, from device-supplied categories plus fixed entries chosen by device type and string
 * resources, then parent each entry to this root and register it in Catalog. unregisterDevice
 * drops the list so it is rebuilt. registerDevice swaps the default search entry for the personal
 * one in place. Id must hold a numeric string, because several methods parse it into child
 * ParentId values.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TopCategoryItem extends CategoryItem {
	private static TopCategoryItem singleton = null;
	public static TopCategoryItem getInstance(){
		// A new instance is created only when none exists yet.
		if (singleton == null) {			
			singleton = new TopCategoryItem();
		}
		return singleton;
	}
	public TopCategoryItem(){
		super();
		
		ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		Id = settings.DefaultCategoryId;
		Context context = CydarelApplication.getInstance();
		resetName(context);

		// Every construction, direct or through getInstance, replaces the shared instance, so
		// getInstance returns the most recently built root.
		singleton = this;
	}
	public void resetName(Context context){
		Name = CydarelApplication.getInstance().getAppName(context);
	}
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize){
		// Paging arguments are ignored: the whole list is built in one pass, and only while no
		// children have been counted yet.
		if (ChildrenCount==0){
			Children = getTopSubCategory(context);
		}
		return Children;
	}
	
	public ArrayList<CategoryItem> getTopSubCategory(Context context){
		// The list is assembled only when Children is null, so later calls reuse it until
		// unregisterDevice clears it. The parenting and Catalog loop below still runs on every
		// call.
		if (Children==null){
			Children = new ArrayList<CategoryItem>();
			
			CydarelApplication app = CydarelApplication.getInstance();
			ServiceSettings.getInstance(context);
			int startCategory = 0;
			DeviceId device = app.getDeviceIdObject();
			if (device!=null && device.CategoryItems.size()>0){
				Iterator<BaseItem> itr = device.CategoryItems.iterator();
				while (itr.hasNext()){
					BaseItem item = itr.next();
					CategoryItem newItem = new CategoryItem(item);
					
					Children.add(newItem);
				}
			}
			
			CategoryItem itemDiscover = new DiscoverCategoryItem();
			Children.add(itemDiscover);
		    
		    if (DeviceUtil.isCloudAntenna() && !Constants.TestFreeAir) {
			    FreeAirCategoryItem itemFA = new FreeAirCategoryItem();
		    	if (itemFA!=null) {
		    		// Index 0 puts this entry ahead of the device categories. Example: with no
		    		// device categories and freeair_navigate set to "0", the list goes from
		    		// [Discover] to [FreeAir, Discover].
		    		Children.add(startCategory, itemFA);
		    	}
		    } else {
		    	FreeAirChannelsItem itemFA = new FreeAirChannelsItem();
		    	if (itemFA!=null){
		    		if (context.getString(R.string.freeair_navigate).equals("0"))
		    			Children.add(startCategory, itemFA);
		    		else 
		    			Children.add(itemFA);
		    	}
		    }

		    CategoryItem itemFeatured = FeaturedCategoryItem.getInstance();
		    itemFeatured.Name = context.getString(R.string.category_featured);
		    itemFeatured.ParentId = Integer.parseInt(Id);
		    itemFeatured.MediaType = 0;
		    itemFeatured.mImageIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_featured);	
	    	Children.add(itemFeatured);
	    	
		    if (!DeviceUtil.isNook()) {
			    CategoryItem itemCloud = CloudCategoryItem.getInstance();
	    		Children.add(itemCloud);
		    }

		    
	    	//Personal Search menu items.
	    	String user = app.getUserId_2();
	    	if (!DeviceUtil.isAmazonFireTV()){
		    	// user must be non-null here, since length() is called on it. An empty user id
		    	// falls back to the default search entry.
		    	if (user.length()>0 && app.isBasicService()!=null){
		    		CategoryItem search = getPersonalSearchCategory(context);
			    	Children.add(search);
		    	}else{
		    		CategoryItem search = getDefaultSearchCategory(context);
				    Children.add(search);
		    	}
	    	}
		    // The help category at the end is added only when no help channel was added.
		    Boolean addHelp=true;
		    
		    if (context.getString(R.string.help_channel).equals("1")) {
		    	HelpChannelItem itemHelp= new HelpChannelItem();
		    	if (itemHelp!=null){
		    		Children.add(itemHelp);
		    	}
		    	addHelp=false;
	    	}
		    
		    CategoryItem itemMy= new MyCydarelCategoryItem();
		    // Inserted after the free-air or first device entry, so it lands second. Continuing
		    // the example, this gives [FreeAir, MyCydarel, Discover, Featured, ...].
		    Children.add(1, itemMy);
		    
		    AccountCategoryItem itemAccount= AccountCategoryItem.getInstance();
		    Children.add(itemAccount);
		    PreferencesCategoryItem itemPref= PreferencesCategoryItem.getInstance();
		    Children.add(itemPref);
		    
		    if (addHelp) {
		    	HelpCategoryItem itemHelp= HelpCategoryItem.getInstance();
		    	Children.add(itemHelp);
		    }
		}
	    if  (Children!=null){
	    	ChildrenCount = Children.size();
	    	
			Iterator<BaseItem> itr = Children.iterator();
	        while (itr.hasNext()){
	        	BaseItem item = itr.next();
	        	
	        	// Each non-null child gets this root as Parent and is registered in Catalog at
	        	// level 1, including children from an earlier build.
	        	if (item!=null){
	        		item.Parent = this;
					Catalog.getInstance().addItem(item, 1);
	        	}
	        }
	    }else
	    	ChildrenCount=0;
	    
		return Children;
	}
	
	
	/**
	 * Does a linear scan for the child whose Id matches the configured default search id. It
	 * returns null when the list is unbuilt or nothing matches. Every child must have a non-null
	 * Id.
	 */
	public BaseItem getSearchCategory(){
		BaseItem res = null;
		if (Children!=null){
			Iterator<BaseItem> itr = Children.iterator();
			int index=0;
			
			ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			String defaultSerchId = settings.DefaultSearchCategoryId;
			
			while (itr.hasNext()){
				BaseItem item = itr.next();
				if (item.Id.equals(defaultSerchId)){
					return item;
				}
				index++;
			}
		}
		
		return res;
	}
	
	/**
	 * Builds a fresh SearchCategoryItem on each call, keyed by the default search id, which lets
	 * registerDevice find it later.
	 */
	public CategoryItem getDefaultSearchCategory(Context context){
	    CategoryItem search = new SearchCategoryItem();
		ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		search.Id = settings.DefaultSearchCategoryId;
	    search.ParentId = Integer.parseInt(Id);
	    search.MediaType = 0;
	    search.Name = context.getString(R.string.category_search);
	    search.Parent = this;
	    search.mImageIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_search);
	    return search;
	}
	
	public void unregisterDevice(Context context){
		if (Children!=null){
			// Clearing before nulling also empties any list a caller got earlier from getChildren.
			Children.clear();
		}
		Children=null;
		Children = getTopSubCategory(context);
		
		
	}
	
	public void registerDevice(Context context){
		if (Children!=null){
			Iterator<BaseItem> itr = Children.iterator();
			int index=0;
			
			ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			String defaultSerchId = settings.DefaultSearchCategoryId;
			
			// Only the first match is replaced. The break is required because the list is changed
			// under the live iterator, so another next() would throw
			// ConcurrentModificationException.
			while (itr.hasNext()){
				BaseItem item = itr.next();
				if (item.Id.equals(defaultSerchId)){
					CategoryItem search = getPersonalSearchCategory(context);
					Children.remove(index);
					Children.add(index, search);
					
					Catalog.getInstance().addItem(search, 1);
					break;
				}
				index++;
			}

		}
	}
	
	/**
	 * Returns the shared personal search instance after overwriting its fields. Its Id becomes the
	 * personal search constant rather than the default search id.
	 */
	public CategoryItem  getPersonalSearchCategory(Context context){
		CategoryItem search = SearchPersonalCategoryItem.getInstance();
	    search.ParentId = Integer.parseInt(Id);
	    search.MediaType = 0;
	    search.Name = context.getString(R.string.category_search);
	    search.Id = Integer.toString(Constants.SEARCH_CATEGORY_PERSONAL_ID);
	    search.mImageIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_search);
	    search.Parent = this;
	    return search;
	}
	

}
