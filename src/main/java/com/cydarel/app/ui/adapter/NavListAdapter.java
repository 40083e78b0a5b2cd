/*
 * Backs a NavList with a list of BaseItem rows, binding each row to a recycled layout whose child
 * views are cached in a ViewHolder. setItem and setNavItems fill the list. While fewer counted
 * children are loaded than TotalCount, they keep a trailing placeholder item with Id "0". getView
 * draws that placeholder as a loading row and asks the NavList for the next page, so reaching the
 * end of the list drives paging. Icon and schedule loaders receive mUpdateHandler and
 * mUpdateResults, whose runnable calls notifyDataSetChanged to redraw rows. The Handler is bound
 * to the looper of the thread that constructs the adapter.
 */
package com.cydarel.app.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.data.tv.LiveChannel;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class NavListAdapter extends BaseAdapter {
	// instance variables
	private ArrayList<BaseItem> CatalogItems = new ArrayList<BaseItem>();// items list
	private LayoutInflater Inflater; // layout inflater
	private int ResourceId; // the resource id of the item view
	/**
	 * Number of children the parent reports. It is compared with loaded CountAsChild items to
	 * decide whether the placeholder stays and whether another page is requested; 0 means unknown
	 * and also triggers a fetch.
	 */
	private int TotalCount = 0;
	private Boolean ShowLoadingMessage = false;
	private float mDensity = 0;
	/**
	 * Pixel sizes from Utils for the icon and its frame, applied only when an item asks for the
	 * default image size.
	 */
	private int mPictureSize = 0;
	private int mPictureFrameSize = 0;
	private View.OnClickListener PictureClickListener;
	/**
	 * The item whose children are listed; its Name fills the loading message.
	 */
	private BaseItem mParentItem;
	/**
	 * Position of the most recently bound row, updated at the start of every getView call.
	 */
	public int mLastPosition = -1;
	/**
	 * Text color of the name view as inflated, captured when a row is created so recycled rows can
	 * be reset after showing the selection color.
	 */
	public int mDefaultColor;
	public int mFreeairBlueColor;
	/**
	 * Format string for the loading row, set from ui_status_loading by setItem and filled with the
	 * parent's Name.
	 */
	public String mLoadingStatus = "";


	// constructors
	public NavListAdapter(NavList _context, int _ResourceId, View.OnClickListener _PictureClickListener) {
		PictureClickListener = _PictureClickListener;
		// Assigned before the resource and display lookups below, which read it.
		context = _context;

		mFreeairBlueColor = context.getResources().getColor(R.color.freeair_blue);
		ResourceId = _ResourceId;
		Inflater = LayoutInflater.from(context);

		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

		// Density scales the name text size when a row is first inflated.
		mDensity = displaymetrics.density;
		mPictureSize = Utils.getPictureSize(context);
		mPictureFrameSize = Utils.getPictureFrameSize(context);
	}

	public NavList context;

	/**
	 * Switches to a new parent: empties the list, resets TotalCount to unknown and appends the
	 * loading placeholder, so binding that row requests the first page.
	 */
	public void setItem(BaseItem item) {
		mParentItem = item;
		CatalogItems.clear();
		TotalCount = 0;
		mLoadingStatus = context.getString(R.string.ui_status_loading);
		showLoading(true);
	}

	public ArrayList<BaseItem> getItems() {
		return CatalogItems;
	}

	/**
	 * Includes the loading placeholder when present, so there is one extra row while more pages
	 * are expected.
	 */
	public int getCount() {
		int count = CatalogItems.size();
		return count;
	}

	/**
	 * Updates only TotalCount; the placeholder is not added or removed until the next setNavItems
	 * or setItem.
	 */
	public void setCount(int count) {
		TotalCount = count;
	}

	/**
	 * Returns null for positions past the end instead of throwing.
	 */
	public Object getItem(int position) {
		if (CatalogItems != null) {
			if (position < CatalogItems.size())
				return CatalogItems.get(position);
		}

		return null;
	}

	/**
	 * Row ids are positions, so they shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Handed to icon and schedule loaders together with mUpdateResults; posting that runnable
	 * redraws the whole list.
	 */
	final Handler mUpdateHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
	
			notifyDataSetChanged();
		}
	};

	/**
	 * Binds one row. A numeric Id above 0, or exactly -1, draws a real item; any other value, such
	 * as the placeholder's "0", draws the loading row. Integer.parseInt throws
	 * NumberFormatException for a non-numeric Id.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		mLastPosition = position;
		ViewHolder holder; // view lookup cache stored in tag

		// validate the input
		BaseItem item = CatalogItems.get(position);
		// CatalogItems.get throws for a position past the end; only a null entry reaches this
		// early return.
		if (item == null)
			return null;

		if (convertView == null) {

			// request the layout inflater to inflate the item's layout
			convertView = Inflater.inflate(ResourceId, null);

			// create a new view holder for the newly inflated view
			holder = new ViewHolder();

			// store the text viewholder item
			holder.imageFrame = (FrameLayout) convertView.findViewById(R.id.icon_frame);
			holder.itemimage = (ImageView) convertView.findViewById(R.id.icon);
			holder.playimage = (ImageView) convertView.findViewById(R.id.play_overlay);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// getTextSize returns pixels while setTextSize takes scaled units; every bind of a
			// real item later replaces this size with 20 or 24.
			holder.name.setTextSize(holder.name.getTextSize() * mDensity);

			// Read on each inflation, before any selection color is applied, so it holds the
			// layout's own color.
			mDefaultColor = holder.name.getTextColors().getDefaultColor();

			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.lastupdate = (TextView) convertView.findViewById(R.id.last_update);
			holder.loadingStatus = (RelativeLayout) convertView.findViewById(R.id.loadingStatus);
			holder.navItem = (RelativeLayout) convertView.findViewById(R.id.navItem);
			holder.loadingProgressText = (TextView) convertView.findViewById(R.id.loadingProgressText);

			holder.previewimage = (ImageView) convertView.findViewById(R.id.icon_preview);
			holder.previewimageFrame = (FrameLayout) convertView.findViewById(R.id.icon_frame_preview);
			holder.previewItem = (RelativeLayout) convertView.findViewById(R.id.previewItem);

			holder.previewTime = (TextView) convertView.findViewById(R.id.name_preview_time);
			holder.previewName = (TextView) convertView.findViewById(R.id.name_preview);

			// store the view holder with the view.
			convertView.setTag(holder);
		}
		else {
			// we've just avoided calling findViewById() on resource every time
			// just use the viewHolder
			holder = (ViewHolder) convertView.getTag();
		}

		int id = Integer.parseInt(item.Id); 
		
		ServiceSettings.getInstance(context);
		// Hidden on every bind so a recycled row does not keep a previous item's overlay.
		holder.playimage.setVisibility(View.GONE);

		// Parse id. Id = 0 ==> Loading
		if (item != null && (id > 0 || id == -1)) {
			// A null bitmap hides the icon and its frame; the handler and runnable let a later
			// load redraw the row.
			Bitmap iconBitmap = item.getIcon(context, mUpdateHandler, mUpdateResults, 180);
			if (iconBitmap != null) {
				holder.itemimage.setImageBitmap(iconBitmap);

				if (PictureClickListener != null) {
					holder.itemimage.setOnClickListener(PictureClickListener);
				}
				holder.itemimage.setTag(item);
				holder.itemimage.setVisibility(View.VISIBLE);
				holder.imageFrame.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams p = holder.itemimage.getLayoutParams();
				ViewGroup.LayoutParams p2 = holder.imageFrame.getLayoutParams();

				// Default-size items get the fixed sizes from Utils; others wrap their bitmap.
				if (item.useDefailtImageSize()) {
					p.width = mPictureSize;
					p.height = mPictureSize;
					p2.width = mPictureFrameSize;
					p2.height = mPictureFrameSize;
				}
				else {
					p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					p2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					p2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}

				holder.itemimage.setLayoutParams(p);
				holder.imageFrame.setLayoutParams(p2);

				// Overlay precedence: the item currently playing in preview or in background play
				// gets the play icon. Otherwise a saved CurrentPosition above 0, or ContentStatus
				// 0, gets yplay, and ContentStatus 1 or 2 gets ok. ContentStatus -1 shows no
				// overlay.
				if ((item.canPlay()) && (item.ContentStatus != -1)) {
					Boolean done = false;
					BaseItem prItem = PreviewController.getInstance().getCurrentItem();
					if ((CydarelApplication.getInstance().isPreviewOn()) && (prItem != null)) {
						if (item.Id.equals(prItem.Id)) {

							holder.playimage.setImageResource(R.drawable.play);
							holder.playimage.setVisibility(View.VISIBLE);
							done = true;
						}
					}
					// Checked even when preview already matched; both branches set the same icon,
					// so the result does not change.
					BaseItem bgItem = BackgroundPlayController.getInstance().getCurrentItem();
					if ((CydarelApplication.getInstance().isBackgroundPlayOn()) && (bgItem != null)) {
						if (item.Id.equals(bgItem.Id)) {
							holder.playimage.setImageResource(R.drawable.play);
							holder.playimage.setVisibility(View.VISIBLE);
							done = true;
						}
					}
					if (!done) {
						if (item.CurrentPosition > 0) {
							holder.playimage.setImageResource(R.drawable.yplay);
							holder.playimage.setVisibility(View.VISIBLE);
						}
						else if (item.ContentStatus == 0) {
							holder.playimage.setImageResource(R.drawable.yplay);
							holder.playimage.setVisibility(View.VISIBLE);
						}
						else if ((item.ContentStatus == 2) || (item.ContentStatus == 1)) {
							holder.playimage.setImageResource(R.drawable.ok);
							holder.playimage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else {
				holder.itemimage.setVisibility(View.GONE);
				holder.imageFrame.setVisibility(View.GONE);
			}

			// Setup the text
			holder.name.setText(item.Name);

			// The selected row's name gets a fixed color; the else branch restores mDefaultColor
			// so recycled rows lose it.
			if (context.getSelectedItemPosition() == position ) {
				holder.name.setTextColor(Color.parseColor("#0053A1"));
			} else {
				holder.name.setTextColor(mDefaultColor);
			}

			// Null becomes empty so the length check cannot throw; the text shows only when it is
			// non-empty and showDescription agrees.
			String description = item.getDescription();
			description = (description == null) ? "" : description;
			holder.description.setText(description);
			if (description.length() > 0) {
				if (item.showDescription(context)) {
					holder.description.setVisibility(View.VISIBLE);
				}
				else {
					holder.description.setVisibility(View.GONE);
				}
			}
			else {
				holder.description.setVisibility(View.GONE);
			}

			// Duration takes precedence over LastUpdate; with neither set, the field is hidden.
			if ((item.Duration != null) && (item.Duration.length() > 0)) {
				holder.lastupdate.setText(item.Duration);
				holder.lastupdate.setVisibility(View.VISIBLE);
			}
			else if ((item.LastUpdate != null) && (item.LastUpdate.length() > 0)) {
				holder.lastupdate.setText(item.LastUpdate);
				holder.lastupdate.setVisibility(View.VISIBLE);
			}
			else {
				holder.lastupdate.setVisibility(View.GONE);
			}

			// Undoes the loading-row state a recycled view may carry.
			holder.loadingStatus.setVisibility(View.GONE);
			holder.navItem.setVisibility(View.VISIBLE);

			// Exact class comparison, so subclasses of ProgramItem get size 24.
			if ((item.getClass() == ProgramItem.class) && (item.canPlay())) {
				holder.name.setTextSize(20);
			}
			else {
				holder.name.setTextSize(24);
			}
			// Setup the schedule
			if ((item.getClass() == EpgChannel.class) || (item.getClass() == LiveChannel.class)) {
				EpgChannel epg = (EpgChannel) item;
				// Null means no current schedule entry, which hides the preview row.
				EpgScheduleItem schedule = epg.getNow(context, mUpdateHandler, mUpdateResults);

				if (schedule != null) {
					// A LiveChannel with a current schedule hides its own item row and shows only
					// the schedule preview.
					if (item.getClass() == LiveChannel.class) {
						holder.navItem.setVisibility(View.GONE);
					}
					else {
						holder.navItem.setVisibility(View.VISIBLE);
					}
					 if (context.getSelectedItemPosition()==position) {
				      
				      holder.previewTime.setTextColor(mFreeairBlueColor);
				      holder.previewName.setTextColor(mFreeairBlueColor);
				      } else {
				      
				       holder.previewTime.setTextColor(mDefaultColor);
				       holder.previewName.setTextColor(mDefaultColor);
				      }
				      
					holder.previewTime.setText(schedule.Times);

					holder.previewName.setText(schedule.Name);

					// The schedule's description replaces the item description set above.
					holder.description.setText(schedule.getDescription());
					if (holder.description.getText().length() > 0) {
						holder.description.setVisibility(View.VISIBLE);
					}
					else {
						holder.description.setVisibility(View.GONE);
					}

					Bitmap scheduleBitmap = schedule.getIcon(context, mUpdateHandler, mUpdateResults, 180);
					if (scheduleBitmap != null) {
						holder.previewimage.setImageBitmap(scheduleBitmap);

						if (PictureClickListener != null) {
							holder.previewimage.setOnClickListener(PictureClickListener);
						}
						holder.previewimage.setTag(item);
						holder.previewimage.setVisibility(View.VISIBLE);
						holder.previewimageFrame.setVisibility(View.VISIBLE);
					}
					else {
						// Listener and tag are cleared as well, so a recycled row's hidden preview
						// image carries nothing from the previous item.
						holder.previewimage.setImageBitmap(null);
						holder.previewimage.setOnClickListener(null);
						holder.previewimage.setTag(null);
						holder.previewimage.setVisibility(View.GONE);
						holder.previewimageFrame.setVisibility(View.GONE);
					}

					holder.previewItem.setVisibility(View.VISIBLE);
				}
				else {
					holder.previewItem.setVisibility(View.GONE);
				}
			}
			else {
				holder.previewItem.setVisibility(View.GONE);
			}
		}
		else {
			// Loading row: only the status text is shown.
			holder.loadingStatus.setVisibility(View.VISIBLE);

			if (mParentItem != null) {
				// With no parent set, the text from this view's previous use remains.
				holder.loadingProgressText.setText(String.format(mLoadingStatus, mParentItem.Name));
			}
			holder.navItem.setVisibility(View.GONE);
			holder.previewItem.setVisibility(View.GONE);
			holder.description.setVisibility(View.GONE);

			// Only loaded items flagged CountAsChild are compared, as in setNavItems. For example,
			// 20 counted items with TotalCount 50 asks for the next page.
			// TotalCount 0 also fetches.
			if (TotalCount > countLoadedAsChild() || TotalCount == 0) {
				// get the next page
				context.getNextPage(true);
			}
		}

		return convertView;
	}

	/**
	 * Counts loaded entries that are non-null, pass isValidId and are flagged CountAsChild.
	 */
	private int countLoadedAsChild() {
		int counted = 0;
		for (BaseItem other : CatalogItems) {
			if (other != null && other.isValidId() && other.CountAsChild) {
				counted++;
			}
		}
		return counted;
	}

	/**
	 * Shows or hides the trailing placeholder. Showing appends a CatalogItem with Id "0" when the
	 * list is empty or its last item passes isValidId, so a last item failing isValidId blocks a
	 * second append. Hiding removes the last item only if it fails isValidId.
	 */
	private void showLoading(Boolean visible) {
		ShowLoadingMessage = visible;
		BaseItem last = null;

		int size = CatalogItems.size();
		if (size > 0) {
			last = CatalogItems.get(size - 1);
		}

		if (visible)// Show Loading
		{
			Boolean show = false;
			if (last != null && last.isValidId()) {
				show = true;
			}
			else if (last == null) {
				show = true;
			}

			if (show) {
				last = new CatalogItem();
				last.Id = "0";
				CatalogItems.add(last);
			}
		}
		else// Hide Loading
		{
			if (last != null && !last.isValidId()) {
				CatalogItems.remove(last);
			}
		}
	}

	/**
	 * Replaces the list with items and sets TotalCount. If the counted children equal totalCount,
	 * the placeholder is hidden; any other count keeps or appends it, so 20 counted of 50 leaves a
	 * loading row. If items is null, TotalCount still changes but the list does not.
	 */
	public void setNavItems(ArrayList<BaseItem> items, int totalCount) {
		TotalCount = totalCount;
		int countedAsChild = 0;

		if (CatalogItems != null && items != null) {
			CatalogItems.clear();

			Iterator<BaseItem> itr = items.iterator();
			BaseItem nextItem = null;
			while (itr.hasNext()) {
				nextItem = itr.next();
				CatalogItems.add(nextItem);
				// CountAsChild is read on each entry, so entries must be non-null.
				if (nextItem.CountAsChild) {
					countedAsChild++;
				}
			}

			if (countedAsChild == TotalCount) {
				showLoading(false);
			}
			else {
				showLoading(true);
			}
		}
	}

	/**
	 * Leaves no placeholder, so no rows show and no page is requested until items are set again.
	 */
	public void clearNavItems() {
		if (CatalogItems != null) {
			CatalogItems.clear();
		}
		TotalCount = 0;
	}

	public void removeItem(BaseItem item) {
		if (CatalogItems != null && item != null) {
			CatalogItems.remove(item);
			// Adjusted by one alongside the list, so the counted-versus-total checks shift with
			// it.
			TotalCount--;
		}
	}

	public void addItem(BaseItem item) {
		if (CatalogItems != null && item != null) {
			CatalogItems.add(item);
			TotalCount++;
		}
	}

	/**
	 * Per-row cache of child views, stored in the row's tag on inflation so rebinding skips
	 * findViewById.
	 */
	static class ViewHolder {
		FrameLayout imageFrame;
		ImageView itemimage;
		ImageView playimage;
		TextView name;
		TextView description;
		TextView lastupdate;
		RelativeLayout loadingStatus;
		RelativeLayout navItem;

		TextView loadingProgressText;

		ImageView previewimage;
		FrameLayout previewimageFrame;
		RelativeLayout previewItem;
		TextView previewTime;
		TextView previewName;
	}
}
