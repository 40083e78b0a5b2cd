package com.cydarel.lib.ui.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.cydarel.lib.data.epg.EpgChannel;

/**
 * A checkable list item for user selected channels of interest.
 * The list adapter is:
 * 	SelectChannelListAdapter
 * The check state is kept in the channel's IsSelected field.
 * 
  */
public class SelectChannelListItem extends LinearLayout implements Checkable  {

	@SuppressWarnings("unused")
	private static final String TAG = "SelectChannelListItem";

    /**
     * This is the channel whose IsSelected field backs the row's check state. The adapter sets it
     * on every bind.
     */
    public EpgChannel mChannel;
    
    private static final int[] CHECKED_STATE_SET = new int[] {
        android.R.attr.state_checked
    };

	public SelectChannelListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#isChecked()
	 */
	public boolean isChecked() {
		// A row with no bound channel reports unchecked.
		return mChannel != null && mChannel.IsSelected.equals("true");
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#setChecked(boolean)
	 */
	public void setChecked(boolean b) {
		// Without a bound channel nothing is stored, but the drawable state is still refreshed.
		if (mChannel != null) {
			if (b)
				mChannel.IsSelected = "true";
			else
				mChannel.IsSelected = "false";
		}
        refreshDrawableState();
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#toggle()
	 */
	public void toggle() {
    	setChecked(!isChecked());
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which is merged in only while the row is
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
