/*
 * Represents a catalog category that loads its child categories from CategoryService, turns each
 * raw result into the right item subclass, and registers every child in the shared Catalog.
 * getChildren calls getSubCategory only while ChildrenCount is zero. getSubCategory picks the
 * service id, swapping the discover id by app mode. It then filters out hidden entries, rebuilds
 * each child through recreateCategoryItem, and lets updateChildren insert synthetic channel,
 * favorites, by-language and local-radio entries. Cached Children skip the service call but are
 * still re-parented and re-registered. getCategoryPrograms is a separate paged path that fills
 * Children with programs from ProgramService.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.CategoryService;
import com.cydarel.app.service.ProgramService;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryItem extends CatalogItem
{
	private static final long serialVersionUID = 1L;
	/**
	 * These are two spellings of the same two ContentType values; getSubCategory compares
	 * ContentType against CATEGORY_TYPE_NAVIGATION.
	 */
	public static final int CategoryTypeNavigate = 1;	
	public static final int CategoryTypeDoNotNavigate = 0;
	public static final int CATEGORY_TYPE_NAVIGATION = 1;
	public static final int CATEGORY_TYPE_CONTENT = 0;
	
	
	public CategoryItem()
	{
		super();
		this.Type = 1;
	}
	/**
	 * Copies only identity, names, image, description, content type and provided child count;
	 * parent, media type, language, order and children keep their defaults.
	 */
	public CategoryItem(BaseItem cloneItem)
	{
			this.Id = cloneItem.Id;
			this.Name  = cloneItem.Name;
			this.Name1 = cloneItem.Name1;
			this.NameOriginal = cloneItem.NameOriginal;
			this.ImageId = cloneItem.ImageId;
			this.Description = cloneItem.Description;
			this.DescriptionOriginal = cloneItem.DescriptionOriginal;
			this.ContentType = cloneItem.ContentType;
			this.ChildrenCountProvided = cloneItem.ChildrenCountProvided;
	}
		
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
	{
		
			// A zero ChildrenCount covers both a category that was never loaded and one that
			// loaded empty, so an empty category asks again on each call; this path always passes
			// addFavorites as true.
			if (ChildrenCount ==0)
			{
				Children = getSubCategory(context,handler,page, pageSize,true);
			}
			return Children;
	}
	/**
	 * Builds Children once when it is null and reuses it otherwise. Either way every child is
	 * registered in Catalog, and ChildrenCount ends equal to the list size, or 0 when the service
	 * returned null. Id must parse as an int or NumberFormatException is thrown.
	 */
	public ArrayList <BaseItem>getSubCategory(Context context, Handler handler, int page, int pageSize, Boolean addFavorites)
	{
		CydarelApplication app = CydarelApplication.getInstance();
		ServiceSettings  settings = ServiceSettings.getInstance(context);
		int useOrder = 0;
		int order = 0;
		int useThisId = 0;
		// useOrder is 1 only for the default and default-queue categories and is passed straight
		// to the service as its useOrder argument.
		if (settings.DefaultCategoryId.equalsIgnoreCase(Id) || settings.DefaultQueueCategoryId.equalsIgnoreCase(Id))
		{
			useOrder = 1;
		}
		useThisId = Integer.parseInt(Id);
		// The discover category is fetched under an id chosen by app mode: mode "1" uses 3469, "2"
		// uses 3473, and "0" or any other mode uses 0.
		if (Integer.parseInt(Id)== Constants.DISCOVER_CATEGORY_ID)
		{
			String mode = app.getCydarelMode();		 
			 if (mode.equalsIgnoreCase("0"))
			 {
				 useThisId= 0;
			 }
			 else  if (mode.equalsIgnoreCase("1"))
			 {
				 useThisId =3469;
			 }
			 else  if (mode.equalsIgnoreCase("2"))
			 {
				 useThisId= 3473;
			 }
			 else
			 {
				 useThisId= 0;
			 }
		}
		// order starts at 1 and goes up for every child that is not skipped, so it sets each
		// child's position among its siblings.
		order = 1;
		if (Children==null)
		{
			CategoryService service = new CategoryService(handler,context);
			if (useThisId == Constants.RADIO_LOCAL_CATEGORY_ID)
			{
				// The first two entries returned for local radio are dropped, each step guarded,
				// so a list with fewer than two entries simply ends up empty.
				Children = service.getLocalRadioCategoryChildren();
				if (Children != null)
				{
					if (Children.size()>0)
					{
						Children.remove(0);
					}
					if (Children.size()>0)
					{
						Children.remove(0);
					}
				}
			}
			else
			{
				// A non-empty MediaLanguage selects the language-filtered query; MediaLanguage
				// must be non-null here because length() is called on it.
				if (MediaLanguage.length()>0)
				{
					Children = service.getCategoryChildrenForLanguage(useThisId, useOrder, MediaLanguage);
				}
				else
				{
					Children = service.getCategoryChildren(useThisId, useOrder);
				}
			}
			if(Children!=null)
			{
				Iterator <CatalogItem> itr = Children.iterator();
				ArrayList <BaseItem> childrenTemp = new ArrayList<BaseItem>();
				// The private category is hidden in modes "1" and "2", and in any other mode only
				// when the private access code equals the fixed disable value.
				Boolean skipPrivate = false;
				if (app.getCydarelMode().equalsIgnoreCase("1"))
				{
					skipPrivate = true;
				}				
				else if (app.getCydarelMode().equalsIgnoreCase("2"))
				{
					skipPrivate = true;
				}				
				else
				{	
					String accessCode = app.getPrivateAccessCode();
				   if (accessCode.equalsIgnoreCase("disableitalltogether"))
				   {
					   skipPrivate = true;
				   }
				}
				
				while (itr.hasNext())
				{
					CatalogItem item = itr.next();
					Boolean skipThisCategory = false;					
					// When the DeviceUtil device check matches, the default live category is left
					// out for that device.
					if (DeviceUtil.isNook())
					{
						if (item.Id.equalsIgnoreCase(settings.DefaultLiveCategoryId))
						{
						   skipThisCategory = true;	 
						}
					}
					
					if (item.Id.equalsIgnoreCase(settings.DefaultPrivateCategoryId))
					{
						if (skipPrivate)
						{
							skipThisCategory= true;
						}
					}
					if (skipThisCategory==false)
					{			
					   // Each kept child is rebuilt as its concrete subclass and parented to this
					   // node. It takes this category's MediaType, which overwrites the value
					   // recreateCategoryItem copied from the service result.
					   BaseItem newItem = recreateCategoryItem(item,context);
					   newItem.Parent = this;
					   newItem.ParentId = Integer.parseInt(Id);
					   newItem.Order = order;
					   newItem.MediaType = this.MediaType;
					   if (!item.Id.equalsIgnoreCase(settings.PreferencesId))//Add to this list for any categories that we do not want to show in Categories.
					   {
						   childrenTemp.add(newItem);
					   }
					   // order advances even for the preferences entry excluded above, so children
					   // A, preferences, B get orders 1 and 3.
					   order++;					  					   
					}
				} //end looping through top categories 
				Children = childrenTemp;
				if (addFavorites)
				{					 
					// updateChildren gets the translated id, so for the discover category the
					// mode-specific id, or 0, decides whether synthetic entries are added.
					Children = updateChildren(context, useThisId, Name, Children);				
				}				
			}
		}
		else
		{
			// order is advanced per cached child, so a radio browse entry added below gets the
			// next position; with three cached children its Order is 4.
			Iterator <BaseItem> itr = Children.iterator();
			while (itr.hasNext())
			{
				BaseItem item = itr.next();
				item.Parent = this;
				Catalog.getInstance().addItem(item,1);
				order++;
			}
		}
		if (Children!=null)
		{						
			  
			  // For MediaType 4, the value updateChildren gives radio entries, a category that
			  // reports children and is not navigation-only gets a ProgramCategoryItem appended.
			  // That item shares this Id and takes the next order value.
			  if (this.MediaType == 4 && ChildrenCountProvided > 0 && ContentType !=CATEGORY_TYPE_NAVIGATION)
			  {
				    ProgramCategoryItem itemRadio = new ProgramCategoryItem();
				    String formatRadioBrowseIn = context.getString(R.string.radio_browse_in);
				    itemRadio.Name = String.format(formatRadioBrowseIn, Name);
				    itemRadio.Id =Id;
				    itemRadio.Order = order;
					itemRadio.ParentId = Integer.parseInt(Id);
					itemRadio.MediaType = this.MediaType ;
					itemRadio.Parent = this;
					Children.add(itemRadio);
			  }
			// ChildrenCount includes any synthetic entries added above, and each child copies this
			// node's PrivateAccessVerifed flag before it is registered.
			ChildrenCount = Children.size();
			Iterator<CatalogItem> itr = Children.iterator();
			while (itr.hasNext())
			{
				CatalogItem item = itr.next();
				item.PrivateAccessVerifed = this.PrivateAccessVerifed;
				Catalog.getInstance().addItem(item,1);
			}
		}
		else
		{
			ChildrenCount = 0;
		}
		return Children;
	}
	  /**
	   * Picks the concrete class for a raw service result. It checks the result's own id against
	   * the four queue and favorites singleton ids, then its parent id against the search,
	   * default, video and audio roots, and then its provided child count. Zero gives
	   * ProgramCategoryItem, positive gives CategoryItem, and negative gives ProgramCategoryItem,
	   * except for media types 4 and 5, where item stays null and falls back to CategoryItem
	   * below.
	   */
	  protected BaseItem  recreateCategoryItem(CatalogItem result, Context c)
	  {
		    BaseItem item = null;
	        
	        int itemId = Integer.parseInt(result.Id);		
			int parentId = result.ParentId;
			int mediaType = result.MediaType;
			int navType = result.ContentType;
			int children = result.ChildrenCountProvided;
			String thisMediaLanguage =  result.MediaLanguage;
		    ServiceSettings  settings = ServiceSettings.getInstance(c);
		    
		    // The queue and favorites cases return shared singleton instances, so the field copies
		    // below overwrite those shared objects.
		    if(settings.QueueVideoId.equalsIgnoreCase(Integer.toString(itemId)))
	        {
	        	item = VideoQueueCategoryItem.getInstance();
	        }
		    else if(settings.QueueAudioId.equalsIgnoreCase(Integer.toString(itemId)))
	        {
	        	item = AudioQueueCategoryItem.getInstance();
	        }
		    else if(settings.QueueProgramId.equalsIgnoreCase(Integer.toString(itemId)))
	        {
	        	item =  FavoriteProgramsCategoryItem.getInstance();
	        }
		    else if(settings.QueueChannelId.equalsIgnoreCase(Integer.toString(itemId)))
	        {
	        	item = FavoriteChannelsCategoryItem.getInstance();
	        }
		    else if(settings.DefaultSearchCategoryId.equalsIgnoreCase(Integer.toString(parentId)))
			{
				item = new SearchItem();
			}
		    else if(settings.DefaultCategoryId.equalsIgnoreCase(Integer.toString(parentId)))
			{
				item = new CategoryItem();
			}
			else
			{
				if (settings.DefaultVideoCategoryId.equalsIgnoreCase(Integer.toString(parentId)))
				{
					//video
					item = new CategoryItem();
				}
				else if (settings.DefaultAudioCategoryId.equalsIgnoreCase(Integer.toString(parentId)))
				{
					//audio
					item = new CategoryItem();
				}
				else if (mediaType== 4 || mediaType== 5)
				{
					if (children==0)
					{
						item = new   ProgramCategoryItem();
					}
					else if  (children >0)
					{
						item = new CategoryItem();
					}
				}
				else
				{
					if (children==0)
					{
						item = new   ProgramCategoryItem();
					}
					else if  (children >0)
					{
						item = new CategoryItem();
					}
					else
					{
						item = new   ProgramCategoryItem();
					}
				}
			}//end it is a normal category type item
			if (item == null)
			{
				item = new CategoryItem();
			}
			
			// Key and Id both come from the parsed integer, so Id ends up in plain integer form;
			// for example "007" becomes "7".
			item.Key = itemId;
			item.Name = result.Name;
			item.Id  = Integer.toString (itemId);
			item.Order = result.Order;
			item.ImageId = result.ImageId;
			item.ParentId = parentId;
			item.MediaType = mediaType;
			item.ChildrenCountProvided = children;
			item.ContentType = navType;
			item.MediaLanguage = thisMediaLanguage;
			item.Explicit = result.Explicit;
			item.RatingSymbol = result.RatingSymbol;		
			
			
		    return item;
	  }
		/**
		 * Works on a non-empty list in place and returns the same list. It puts a channels entry
		 * at index 0 and a favorites entry at 1. For the video, audio or radio root it adds a
		 * by-language entry at 2, and for radio also a local-radio CategoryItem at 3. Nothing is
		 * added for the discover id, for id 0, or when MediaLanguage is non-empty. A null or empty
		 * list is returned unchanged.
		 */
		public ArrayList <BaseItem> updateChildren(Context context, int categoryId, String categoryName, ArrayList <BaseItem> items)
		{
			if(items !=null)
			{
				if (items.size()>0)
				{
						ServiceSettings  settings = ServiceSettings.getInstance(context);
						BaseItem item = items.get(0);
			            //add entries for the channel and favorites list to the first category level
						Boolean addFavorite = true;
						if (Constants.DISCOVER_CATEGORY_ID==categoryId || categoryId == 0)
						{
							//don't add it for discover
							addFavorite = false;
						}
						if (MediaLanguage.length()>0)
						{
							addFavorite = false;
						}
						if (addFavorite)
						{
							BaseItem channelItem = new CategoryChannelsItem();				
							channelItem.Parent = this;
							channelItem.ParentId = Integer.parseInt(Id);
							String formatChannelCategoty = context.getString(R.string.channels_category);
							channelItem.Name =String.format(formatChannelCategoty,  categoryName);
							channelItem.MediaType = MediaType;
							channelItem.Id = Integer.toString(CategoryChannelsItem.CHANNELS_CATEGORY_ID);
							items.add(0,channelItem);
							BaseItem favoritesItem = new FavoritesInCategoryItem();
							String formatFavoritesCategoty = context.getString(R.string.favorites_category);
							favoritesItem.Name =String.format(formatFavoritesCategoty,  categoryName);
							favoritesItem.Id = Integer.toString(Constants.FAVORITES_CATEGORY_ID);; 
							favoritesItem.ParentId = categoryId;
							favoritesItem.MediaType = -1;
							items.add(1,favoritesItem);
												
							if (settings.DefaultVideoCategoryId.equalsIgnoreCase(Integer.toString(categoryId)))
							{
								BaseItem byLanguageItem = new ByLanguageCategoryItem();				
								byLanguageItem.ParentId = categoryId;
								String formatByLanguage = context.getString(R.string.category_by_language);
								byLanguageItem.Name = String.format(formatByLanguage, categoryName);
								byLanguageItem.Description = context.getString(R.string.category_by_language_about);
								byLanguageItem.MediaType = 1;
								byLanguageItem.Id = Integer.toString(Constants.BY_LANGUAGE_VIDEO_CATEGORY_ID);
								byLanguageItem.Parent = this;
								items.add(2,byLanguageItem);
							}
							else if (settings.DefaultAudioCategoryId.equalsIgnoreCase(Integer.toString(categoryId)))
							{
								BaseItem byLanguageItem = new ByLanguageCategoryItem();				
								byLanguageItem.ParentId = categoryId;
								String formatByLanguage = context.getString(R.string.category_by_language);
								byLanguageItem.Name = String.format(formatByLanguage, categoryName);
								byLanguageItem.Description = context.getString(R.string.category_by_language_about);
								byLanguageItem.MediaType = 2;
								byLanguageItem.Id = Integer.toString(Constants.BY_LANGUAGE_AUDIO_CATEGORY_ID);
								byLanguageItem.Parent = this;
								items.add(2,byLanguageItem);
							}
							else if(settings.DefaultRadioCategoryId.equalsIgnoreCase(Integer.toString(categoryId)))
							{
								BaseItem byLanguageItem = new ByLanguageCategoryItem();				
								byLanguageItem.ParentId = categoryId;
								String formatByLanguage = context.getString(R.string.category_by_language);
								byLanguageItem.Name = String.format(formatByLanguage, categoryName);
								byLanguageItem.Description = context.getString(R.string.category_by_language_about);
								byLanguageItem.MediaType = 4;
								byLanguageItem.Id = Integer.toString(Constants.BY_LANGUAGE_RADIO_CATEGORY_ID);
								byLanguageItem.Parent = this;
								items.add(2,byLanguageItem);
								 
								//add the radio Local Category
								BaseItem radioLocalItem = new CategoryItem();				
								radioLocalItem.ParentId = categoryId;
								radioLocalItem.Name = context.getString(R.string.category_radio_Local);
								radioLocalItem.Description = context.getString(R.string.category_radio_Local_about);
								radioLocalItem.MediaType = 4;
								radioLocalItem.Id = Integer.toString(Constants.RADIO_LOCAL_CATEGORY_ID);
								radioLocalItem.Parent = this;
								// A radio root therefore lists channels, favorites, by-language,
								// local radio, then its real children; getSubCategory recognizes
								// this id and trims the first two service entries for it.
								items.add(3,radioLocalItem);
							}					
						}
				}
			}
			return items;
		}
		
		
		/**
		 * Loads a page only when needToLoad reports it is needed, and otherwise returns the
		 * current Children. An empty MediaLanguage falls back to the app language, and
		 * ChildrenCount takes the service's Length rather than the list size.
		 */
		public ArrayList <ProgramItem> getCategoryPrograms(int useThisId, int browseSelection, Context context, Handler handler, int page, int pageSize)
		{					    
			Boolean doIt = needToLoad(page,pageSize);
			if (doIt)
			{				
				String lang = MediaLanguage;
				if (lang.length() ==0)
				{
					lang = CydarelApplication.getInstance().getLanguage();
				}
				ProgramService programs = new ProgramService(handler, context);
			    setChildren(programs.getCategoryPrograms(useThisId, MediaType, browseSelection, lang, page, pageSize));
				ChildrenCount = programs.Length;
			}
			return Children;
		}
	 
}
