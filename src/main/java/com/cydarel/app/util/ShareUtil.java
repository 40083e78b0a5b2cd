package com.cydarel.app.util;

import android.content.Context;
import android.content.Intent;

import com.cydarel.app.R;
import com.cydarel.app.data.ChannelItem;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;

/**
 * utility to provide Sharing functionality
 *
 */
public class ShareUtil{
	/**
	 * 
	 * @param context The caller context
	 * @param subject the mail subject
	 * @param text the message text
	 */
	public static void share(Context context, String subject, String text){
		// Plain text lets any app that accepts text appear in the chooser.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_SUBJECT, subject);
	    share.putExtra(Intent.EXTRA_TEXT, text);

	    // Shows a chooser every time instead of opening a default app.
	    context.startActivity(Intent.createChooser(share,
	        context.getString(R.string.share_title)));		
	}
	/**
	 * 
	 * @param context The caller context
	 * @param baseItem The item to share.
	 */
	public static void share(Context context, BaseItem baseItem){
        Intent share = new Intent(Intent.ACTION_SEND);

        // get the sharing text from resources
        String shareText = context.getString(R.string.share_message);
        String shareSubject = context.getString(R.string.share_subject);
        // build the share view to share the link of the content on the site
		final String WEB_APP_PATH = Constants.WebAppPath;
		String url = WEB_APP_PATH;
		
		// if cant play then need to send to link of category of channel
		if(baseItem.canPlay()){
			// share_message must take the name, then the url, as its format arguments. For
			// example, Id "42" gives WebAppPath + "42/cydarel/view.aspx".
			url = String.format(url + "%1$s/cydarel/view.aspx", baseItem.Id);
			shareText = String.format(shareText, baseItem.Name, url);
		}
		else if(baseItem.getClass() == ProgramItem.class){
			url = String.format(url + "category/0-%1$s/", baseItem.Id);
			shareText = String.format(shareText, baseItem.Name, url);
		}
		else if(baseItem.getClass() == ChannelItem.class){
			url = String.format(url + "channel/%1$s/", baseItem.Id);
			shareText = String.format(shareText, baseItem.Name, url);
		}
		
		// Items that match no branch are shared with the message left unformatted.
		ShareUtil.share(context, shareSubject, shareText);
	}
}
