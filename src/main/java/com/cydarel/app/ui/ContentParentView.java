/*
 * Detail screen for one catalog item, chosen by the itemId and type intent extras. It shows the
 * item's name, HTML description and icon, a favorite toggle button, an ad area and an options menu
 * with favorite and share actions. setupActivity runs once to look up the item and register a
 * receiver for that item's CONTENT_UPDATE broadcasts. setupViews rebuilds the layout at creation
 * and on each configuration change. Favorite state is read from the item whenever the button is
 * configured or the menu is prepared. The receiver refreshes both when message 1 arrives.
 */
package com.cydarel.app.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.ads.AdsUtil;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.util.ShareUtil;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

@TargetApi(11)
public class ContentParentView extends Activity implements DialogInterface.OnClickListener {

	/**
	 * Menu ids added in onCreateOptionsMenu, dispatched in onOptionsItemSelected and looked up
	 * again in onPrepareOptionsMenu.
	 */
	private static final int MENU_ADD = 3;
	private static final int MENU_REMOVE = 4;
	private static final int MENU_SHARE = 5;
	private static final int MENU_ADD_PROGRAM = 6;
	private static final int MENU_REMOVE_PROGRAM = 7;
	
	private String mPath = "";
	public BaseItem SelectedItem = null;
	private RelativeLayout mTitleLayout = null;
	private ImageView mVideoViewImage = null;
	private TextView mVideoViewTitle = null;
	private WebView mVideoViewDesc = null;
	private Button mButton1 = null;
	private Button mButton2 = null;
	private Button mButton3 = null;
	private int mPictureSize = 0;
	private ActionBar mActionBar = null;
	private Boolean mErrorDialogUp = false;

	@Override
	public void onCreate(Bundle icicle) {
		
        // The theme has to be set before super.onCreate so the window is built with it. It applies
        // only below Honeycomb, where there is no action bar, and when DeviceUtil reports full
        // display mode.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB && DeviceUtil.fullDisplayMode()){
            this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        } 

		super.onCreate(icicle);
		
		setupActivity();
		setupViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity is not recreated when this callback is delivered, so SelectedItem and the
		// receiver survive. Only the views are rebuilt, and setupActivity is not rerun, so the
		// receiver is not registered twice.
		super.onConfigurationChanged(newConfig);
		setupViews();
	}

	private void setupActivity() {

		Bundle extras = getIntent().getExtras();
		// getInt returns a primitive that is boxed here, defaulting to 0 when the extra is
		// missing. Whether an item exists depends only on the catalog lookup.
		Integer itemId = extras.getInt("itemId");
		int type = extras.getInt("type");
		
		Catalog c = Catalog.getInstance();
		if (itemId != null)
			SelectedItem = c.getItem(itemId, type);
		
		if (SelectedItem != null){

		}

		if (SelectedItem != null){
			
			IntentFilter filter2 = new IntentFilter();
	        // The action is built per item: an item with Id 42 listens only for
	        // "CONTENT_UPDATE42", so updates about other items never reach this screen.
	        filter2.addAction("CONTENT_UPDATE" + SelectedItem.Id);
	        this.registerReceiver(mServiceIntentReceiver, filter2);
		}

	}

	@TargetApi(14)
	private void setupViews() {
		// Inflating again replaces every view, which is why all view fields below are looked up
		// anew on each call.
		setContentView(R.layout.content_parent_view);

        // getActionBar exists only from Honeycomb on; on older devices mActionBar stays null and
        // the layout's own title bar is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            mActionBar = getActionBar();
        }
        
		mPictureSize = Utils.getPictureSize(this);
		       
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = display.getOrientation();
        int displayPictureSize = 0;
        if (orientation != Surface.ROTATION_0){
        	// The resource value is in dp and is scaled to pixels by density: 100 at density 2.0
        	// gives 200. When the rotation is ROTATION_0 the value stays 0.
        	displayPictureSize = (int) (getResources().getInteger(R.integer.VerticalPreviewItemSize) * getResources().getDisplayMetrics().density);
        }
        

        
		mVideoViewImage = (ImageView) findViewById(R.id.video_item_image);
		mVideoViewTitle = (TextView) findViewById(R.id.video_item_title);
		mVideoViewDesc = (WebView) findViewById(R.id.video_item_desc);
		mButton1 = (Button) findViewById(R.id.button_item_1);
		mButton2 = (Button) findViewById(R.id.button_item_2);
		mButton3 = (Button) findViewById(R.id.button_item_3);
		mTitleLayout = (RelativeLayout) findViewById(R.id.TopNavigation);

		if (SelectedItem != null) {

			// With an action bar, the item name becomes its title and the layout's TopNavigation
			// bar is hidden. Without one, the layout title is filled in and shown.
			if (mActionBar != null) {
		        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		        	mActionBar.setTitle(SelectedItem.Name);
		        	mTitleLayout.setVisibility(View.GONE);
		        	// setHomeButtonEnabled needs API 14. The resulting home press arrives as
		        	// android.R.id.home and finishes the activity.
		        	if (android.os.Build.VERSION.SDK_INT >= 14)
		        		mActionBar.setHomeButtonEnabled(true);
		        }

			} else {
				mVideoViewTitle.setText(SelectedItem.Name);
				mTitleLayout.setVisibility(TextView.VISIBLE);
			}

			// The description is rendered as HTML with no base URL. A missing or empty description
			// hides the WebView completely.
			if (SelectedItem.Description != null  && SelectedItem.Description.length() > 0){				
				mVideoViewDesc.loadDataWithBaseURL(null, SelectedItem.getDescription(), "text/html", "utf-8", null);
			}
			else
				mVideoViewDesc.setVisibility(View.GONE);

			// getIcon receives mUpdateHandler and mUpdateResults. A null bitmap hides the image
			// for now, and mUpdateResults, when run, repeats the size-180 lookup and shows or
			// hides the image the same way.
			Bitmap b = SelectedItem.getIcon(this, mUpdateHandler, mUpdateResults, 180);
			if (b != null) {
				mVideoViewImage.setImageBitmap(b);
				mVideoViewImage.setVisibility(View.VISIBLE);
			} else
				mVideoViewImage.setVisibility(View.GONE);

			configureButtons();
			
			// The item name and description are joined into the text passed to the ad setup.
			AdsUtil.configureAds(this, SelectedItem.Name + " " + SelectedItem.getDescription(), null);
		}

	}

	/**
	 * Created during construction on the main thread, so this Handler posts to the main looper,
	 * where the image view may be updated.
	 */
	final Handler mUpdateHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			Bitmap b = SelectedItem.getIcon(getApplicationContext(), null, null, 180);
			if (b != null){

				mVideoViewImage.setImageBitmap(b);
				mVideoViewImage.setVisibility(View.VISIBLE);
			} else
				mVideoViewImage.setVisibility(View.GONE);
		}
	};
	final Runnable mUpdateResultsSmall = new Runnable() {
		public void run() {

			Bitmap b = SelectedItem.getIcon(getApplicationContext(), null, null, 40);
			if (b != null){
				if (mActionBar != null){
				}

			}
		}
	};


	/**
	 * Button 1 swaps its label, icon and listener to match the current favorite state, so it has
	 * to be called again after the state changes. setCompoundDrawables draws at the bounds set on
	 * each drawable, hence the explicit 30 by 30 pixel bounds.
	 */
	private void configureButtons() {

		final Drawable imgPlus = this.getResources().getDrawable(R.drawable.ic_input_add);
		imgPlus.setBounds(0, 0, 30, 30);
		final Drawable imgMinus = this.getResources().getDrawable(R.drawable.ic_delete);
		imgMinus.setBounds(0, 0, 30, 30);

		if (SelectedItem.isFavorite()){
			mButton1.setText(R.string.menu_remove_favorite);
			mButton1.setOnClickListener(mRemoveFavClickListener);
			mButton1.setCompoundDrawables(imgMinus, null, null, null);
		} else {
			mButton1.setText(R.string.menu_add_favorite);
			mButton1.setOnClickListener(mAddToFavClickListener);
			mButton1.setCompoundDrawables(imgPlus, null, null, null);
		}

		mButton1.setVisibility(View.VISIBLE);
		// Button 3 is always hidden. Button 2 is left as the layout defines it.
		mButton3.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item = null;
		
        // Every item except share starts hidden. onPrepareOptionsMenu later reveals either add or
        // remove, and it changes only those two.
        item = menu.add(0, MENU_ADD, 0, R.string.menu_add_favorite);
        item.setIcon(R.drawable.ic_input_add);
        item.setVisible(false);
        Utils.showActionAlways(item, true);

        item = menu.add(0, MENU_ADD_PROGRAM, 0, R.string.menu_add_program_to_queue);
        item.setIcon(R.drawable.ic_menu_add_playlist);
        item.setVisible(false);
        Utils.showActionAlways(item, true);
        
        item = menu.add(0, MENU_REMOVE, 0, R.string.menu_remove_favorite);
        item.setIcon(R.drawable.ic_delete);
        item.setVisible(false);
        Utils.showActionAlways(item, true);

        item = menu.add(0, MENU_REMOVE_PROGRAM, 0, R.string.menu_remove_program_from_queue);
        item.setIcon(R.drawable.ic_menu_clear_playlist);
        item.setVisible(false);
        Utils.showActionAlways(item, true);

        item = menu.add(0, MENU_SHARE, 0, R.string.share_title);
        item.setIcon(R.drawable.ic_menu_share);
        item.setVisible(true);
        Utils.showActionAlways(item, true);

        return true;
	}

	@Override
	public void invalidateOptionsMenu() {
		// Activity.invalidateOptionsMenu exists only from Honeycomb, so this guard lets the
		// handlers below call it on any version. On older versions the menu is prepared again each
		// time it opens.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			super.invalidateOptionsMenu();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	
    	// Starts true and turns false only for unknown ids, so the framework can pass those on
    	// elsewhere.
    	boolean handled = true;
    	
        switch (item.getItemId()) {
	        case MENU_ADD:
	        	addToFavorites();
	        	// Invalidating makes onPrepareOptionsMenu run again, so add is swapped for remove
	        	// after the change.
	        	invalidateOptionsMenu();
	            break;
	            
	        case MENU_REMOVE:
	        	removeFromFavorites();
	        	invalidateOptionsMenu();
	        	break;

	        case MENU_SHARE:
	        	if (SelectedItem != null){
	        		ShareUtil.share(this, SelectedItem);
	        	}
	        	break;
	        	
	        case MENU_ADD_PROGRAM:
	        	addToAllFavorites();
	        	invalidateOptionsMenu();
	            break;
	            
	        case MENU_REMOVE_PROGRAM:
	        	removeAllFromFavorites();
	        	invalidateOptionsMenu();
	        	break;
        
	        case android.R.id.home:
				finish();
				break;
				
			default:
                handled = false;
                break;
        }
        
        return handled;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
		super.onPrepareOptionsMenu(menu);

        // Without an item the hidden defaults from onCreateOptionsMenu remain, so only share is
        // offered.
        if (SelectedItem != null) {

	        MenuItem itemRemove = menu.findItem(MENU_REMOVE);
	        MenuItem itemAdd = menu.findItem(MENU_ADD);

	        if (SelectedItem.isFavorite()) {
	            itemRemove.setVisible(true);
	            itemAdd.setVisible(false);
	        } else {
	            itemRemove.setVisible(false);
	            itemAdd.setVisible(true);
	        }
            
        }
        return true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
	protected void onPause()
    {
    	super.onPause();
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
	protected void onDestroy()
    {
    	super.onDestroy();

    	// the receiver is registered in setupActivity only when an item was found
    	if (SelectedItem != null)
    		this.unregisterReceiver(mServiceIntentReceiver);
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	

	private void removeFromFavorites(){

		SelectedItem.removeFromFavorites(this);
		configureButtons();
	}
	
	/**
	 * Unlike removeFromFavorites, this does not reconfigure button 1 directly. The button changes
	 * when the CONTENT_UPDATE receiver gets message 1.
	 */
	private void addToFavorites(){

		SelectedItem.addToFavorites(this);

	}
	
	private void removeAllFromFavorites(){
		
		SelectedItem.removeAllFromFavorites(this);
		
	}
	
	private void addToAllFavorites(){
		
		SelectedItem.addAllToFavorites(this);
	}
	
	/**
	 * Both listeners are kept in fields so configureButtons can reattach the same instances every
	 * time it swaps the button's role.
	 */
	private final View.OnClickListener mRemoveFavClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			removeFromFavorites();
		}
	};
	
	private final View.OnClickListener mAddToFavClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			addToFavorites();
		}
	};

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may update views
	 * directly.
	 */
	private BroadcastReceiver mServiceIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (SelectedItem != null){

			    // A missing extra reads as 0. Only message 1 refreshes the button and menu, and
			    // every other value is ignored.
			    int messageId = intent.getIntExtra("CONTENT_UPDATE_MESSAGE", 0);
			    switch (messageId){
			    case 1:
			    	
			    	configureButtons();
			    	invalidateOptionsMenu();
			    	break;
				} 		
			}
		}
	};

}
