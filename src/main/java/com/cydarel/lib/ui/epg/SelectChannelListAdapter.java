package com.cydarel.lib.ui.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;

/**
 * List adapter for EPG listing of 
 * user selected channels of interest.
 * 
  */
public class SelectChannelListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<EpgChannel> mChannels;
    private LayoutInflater mInflater;

    /**
     * Construct a new adapter based on the supplied context and list of channels.
     * @param c The context to use
     * @param _channels The list of channels to use
     */
    public SelectChannelListAdapter(Context c, ArrayList<EpgChannel> _channels) {
        mContext = c;
        mChannels = _channels;
 	    this.mInflater = LayoutInflater.from(c);
   }

    /*
 	* Helper class to keep view information.
 	  */
    static class ChannelViewHolder {
        ImageView image;
        TextView name;
    }

    /**
     * @return the count of channels in list.
     */
    public int getCount() {
  		// A null channel list is shown as an empty list.
  		return mChannels != null ? mChannels.size() : 0;
    }

    /**
     * Return the name of channel at position.
     */
    public String getItem(int position) {
    	// Returns the channel's name, not the channel, so getItem serves as the row label.
    	EpgChannel c = mChannels.get(position);
        return c.Name;
    }

    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list changes.
        return position;
    }

    /**
     * Create a new view for each item.
     * Use a ViewHolder to cache the view to make scrolling smoother.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ChannelViewHolder holder;
        if (convertView == null) {
            // The row layout's root must be a SelectChannelListItem, because it is cast to that
            // type below.
            convertView = mInflater.inflate(R.layout.select_channel_list_item, parent, false);
            holder = new ChannelViewHolder();

            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.name = (TextView)convertView.findViewById(R.id.name);

            int pictureSize = Utils.getPictureSize(mContext);
            Utils.getPictureFrameSize(mContext);

            // image
            ViewGroup.LayoutParams p = holder.image.getLayoutParams();
			// The image is kept square, with both sides set to Utils.getPictureSize for this
			// context.
			p.width = pictureSize;
			p.height = pictureSize;
            holder.image.setLayoutParams(p);

            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder)convertView.getTag();
        }

        // load channel selection state
        SelectChannelListItem item = (SelectChannelListItem)convertView;
        // Recycled rows are bound again to the channel at this position before their check state
        // is set. This way a toggle always changes the channel shown on the row.
        EpgChannel c = mChannels.get(position);
        if (c != null) {
        	item.mChannel = c;
        	if (c.IsSelected.equals("true")) {
        		item.setChecked(true);
        	}
        	else {
        		item.setChecked(false);
        	}
        }

        // load data
        holder.name.setText(getItem(position));
		c.setImageView(holder.image, 180, false);

        return convertView;
    }


}
