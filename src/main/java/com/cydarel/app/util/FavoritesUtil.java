/*
 * Helpers over lists of catalog items and their downloaded media files.
 */
package com.cydarel.app.util;

import com.cydarel.app.data.CatalogItem;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class FavoritesUtil {
	
	/**
	 * Returns true as soon as any item has Status 6; a null or empty list yields false.
	 */
	public static Boolean NeedToDownloadFavorites(ArrayList<CatalogItem> items) { 
		if(items != null) {			
			ListIterator<CatalogItem> iterator = items.listIterator();
			while(iterator.hasNext()) {
				CatalogItem current = iterator.next(); 
				if(current.Status == 6) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static Boolean IsInFavorites(ArrayList<CatalogItem> items, CatalogItem item) { 
		if(items == null) {
			return false;
		} else {			
			ListIterator<CatalogItem> iterator = items.listIterator();
			while(iterator.hasNext()) {
				iterator.next();
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes the file at the item's local media path and returns whether it was removed; a
	 * missing file gives false.
	 */
	public static Boolean DeleteFavoritesFile(CatalogItem item) { 
		File f = new File(item.getLocalMediaUrlPath());
		if(f.exists()) {
			return f.delete();
		} else {
			return false;
		}
		
	}
}
