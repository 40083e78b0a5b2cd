/*
 * Category of channels for ParentId and MediaType, fetched once in the app's language and then
 * served from the cache.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ChannelService;

import java.util.ArrayList;

public class CategoryChannelsItem extends CategoryItem
{
    public static int CHANNELS_CATEGORY_ID = 10000002;
    private static int TOP_CHANNELS_COUNT = 20;

    @Override
    public ArrayList getChildren(Context ctx, Handler handler, int offset, int limit) 
    {
        if (Children == null) //Cache
        {
	        ChannelService service = new ChannelService(handler, ctx);
	        // Offset and limit are ignored; the request always asks for TOP_CHANNELS_COUNT, which
	        // is 20.
	        ArrayList<ChannelItem> items = service.getCategoryChannels(ParentId, MediaType, CydarelApplication.getInstance().getLanguage(), TOP_CHANNELS_COUNT);
	        setChildren(items);  
	        ChildrenCount = service.Length;
        }
        return Children;
    } 
}
