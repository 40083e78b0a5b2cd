/*
 * Help channel whose content comes from ChannelItem, with its Id from
 * ServiceSettings.DefaultHelpChannelId. It puts the shared HelpCategoryItem first in the list so
 * the help page link comes first.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

public class HelpChannelItem extends ChannelItem
{

	private static HelpChannelItem singleton = null;

	public static HelpChannelItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new HelpChannelItem();
		}

		return singleton;
	}

	public HelpChannelItem()
	{
		// There is no explicit super() call, so ChannelItem's no-argument constructor runs before
		// these assignments.
		ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		Id = serviceSettings.DefaultHelpChannelId;

		Context context = CydarelApplication.getInstance();
		Name = context.getString(R.string.help);
		Resources res = context.getResources();
		mImageIcon = BitmapFactory.decodeResource(res, R.drawable.cat_help);

		singleton = this;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
	{
		// The return value is discarded. The lines below read the Children field, so the base call
		// is expected to have stored its list there.
		super.getChildren(context, handler, page, pageSize);

		// The help link entry is inserted first, once, only when the base load produced a list.
		// ChildrenCount is recomputed so that it includes the inserted entry.
		CategoryItem location = HelpCategoryItem.getInstance();
		if ((Children != null) && !Children.contains(location))
		{
			Children.add(0, location);

			ChildrenCount = Children.size();
		}

		return Children;
	}
}
