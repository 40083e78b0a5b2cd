/*
 * Splits a category into one child per language that has programs of this item's media type, using
 * counts from LanguageItem. The result is cached in Children after the first successful build.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ByLanguageCategoryItem extends CategoryItem{
    
	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset, int limit) 
    {
		// Later calls return the cache whatever offset and limit they pass.
		if (Children != null) 
		{
			return Children;
		}
		
		LanguageItem languages = LanguageItem.getInstance();
		ArrayList languageList = languages.getChildren(ctx, handler,offset, limit) ;
		
		if (languageList == null)
		{
			// Children is still null here, so a missing language list returns null and the next
			// call tries again.
			return Children;
		}
		
		Children = new ArrayList();
		
		Iterator<LanguageItem> itr = languageList.iterator();
		
		while (itr.hasNext())
		{
			LanguageItem item = itr.next();

			// Only MediaType 1, 2 and 4 match; any other value leaves an empty list. Example: with
			// MediaType 2, a language with ProgramAudioCount 5 gets a child named from that
			// language and 5, while a count of 0 adds nothing.
			if (this.MediaType == 1 && item.ProgramVideoCount > 0)
			{
				CategoryItem newitem = new CategoryItem();
				// Children reuse Parent's id and media type and differ only by MediaLanguage, so
				// Parent must be set before this runs.
				newitem.Id = Parent.Id;
				newitem.Name = String.format(ctx.getString(R.string.category_by_this_language), item.Name, item.ProgramVideoCount);
				newitem.MediaType = Parent.MediaType;
				newitem.Parent = this;
				newitem.MediaLanguage = item.Id;
				Children.add(newitem);
			}
			else if (this.MediaType == 2 && item.ProgramAudioCount > 0)
			{
				CategoryItem newitem = new CategoryItem();
				newitem.Id = Parent.Id;
				newitem.Name = String.format(ctx.getString(R.string.category_by_this_language), item.Name, item.ProgramAudioCount);
				newitem.MediaType = Parent.MediaType;
				newitem.Parent = this;
				newitem.MediaLanguage = item.Id;
				Children.add(newitem);
			}
			else if (this.MediaType == 4 && item.ProgramRadioCount > 0)
			{
				CategoryItem newitem = new CategoryItem();
				newitem.Id = Parent.Id;
				newitem.Name = String.format(ctx.getString(R.string.category_by_this_language), item.Name, item.ProgramRadioCount);
				newitem.MediaType = Parent.MediaType;
				newitem.Parent = this;
				newitem.MediaLanguage = item.Id;
				Children.add(newitem);
			}
        }
		
		ChildrenCount = Children.size();
		
        return Children;
    }
	
}
