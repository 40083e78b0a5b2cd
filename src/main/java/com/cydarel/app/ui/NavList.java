/*
 * Drives a list screen that browses a catalog one level at a time. mParent is the level on screen,
 * and Catalog keeps the stack of visited levels that the breadcrumbs, Back handling and reloads
 * all read. navigateItem decides what a chosen item does. selectCatalogItem turns a navigable item
 * into the new level, resetting paging and moving the content-update receiver to that level's id.
 * Rows arrive through getNextPage, whose DownloadNavigation task fetches a page off the UI thread
 * and hands it to selectItems. Playback goes through the shared PreviewController and
 * BackgroundPlayController. onCreate must run setupActivity before setupViews, because the views
 * are built around mParent.
 */
package com.cydarel.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazon.device.ads.AdLayout;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.zenmerix.connect.model.MCData;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ads.AdsUtil;
import com.cydarel.app.appservice.DownloadService;
import com.cydarel.app.data.AudioQueueCategoryItem;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CategoryItem;
import com.cydarel.app.data.ChannelItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.data.DownloadAudioCategoryItem;
import com.cydarel.app.data.DownloadCategoryItem;
import com.cydarel.app.data.DownloadVideoCategoryItem;
import com.cydarel.app.data.FavoriteAudioProgramsCategoryItem;
import com.cydarel.app.data.FavoriteAudioQueuedProgramsCategoryItem;
import com.cydarel.app.data.FavoriteChannelsCategoryItem;
import com.cydarel.app.data.FavoriteLiveTVProgramsCategoryItem;
import com.cydarel.app.data.FavoriteProgramsCategoryItem;
import com.cydarel.app.data.FavoriteRadioProgramsCategoryItem;
import com.cydarel.app.data.FavoriteVideoProgramsCategoryItem;
import com.cydarel.app.data.FavoriteVideoQueuedProgramsCategoryItem;
import com.cydarel.app.data.FavoritesCategoriesByTypeCategoryItemBase;
import com.cydarel.app.data.FavoritesCategoriesCategoryItem;
import com.cydarel.app.data.FavoritesCategoryItem;
import com.cydarel.app.data.FeaturedCategoryItem;
import com.cydarel.app.data.FreeAirCategoryItem;
import com.cydarel.app.data.HistoryAudioCategoryItem;
import com.cydarel.app.data.HistoryLiveOnDemandCategoryItem;
import com.cydarel.app.data.HistoryLiveTVCategoryItem;
import com.cydarel.app.data.HistoryRadioCategoryItem;
import com.cydarel.app.data.HistoryVideoCategoryItem;
import com.cydarel.app.data.PreferencesCategoryItem;
import com.cydarel.app.data.ProgramCategoryItem;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.app.data.QueueCategoryItem;
import com.cydarel.app.data.SearchCategoryItem;
import com.cydarel.app.data.SearchItem;
import com.cydarel.app.data.SearchPersonalCategoryItem;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.data.VideoQueueCategoryItem;
import com.cydarel.app.remoteclient.RemoteClientMessages;
import com.cydarel.app.ui.account.VerifyPrivateAccessCodeActivity;
import com.cydarel.app.ui.adapter.NavListAdapter;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.PlayerMediaController;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.ui.remotecontrol.RemoteClientDelegate;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.ExceptionUtil;
import com.cydarel.app.util.ShareUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.data.dvr.BrowseDvrCategoryItem;
import com.cydarel.lib.data.dvr.LocalDvrItem;
import com.cydarel.lib.data.tv.LiveChannel;
import com.cydarel.lib.gcm.RegistrationIntentService;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.UploadService;
import com.cydarel.lib.ui.controllers.NetworkConnectionChangeHandler;
import com.cydarel.lib.ui.dvr.RenameItemActivity;
import com.cydarel.lib.ui.epg.SelectTVService;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.NetworkUtil;
import com.cydarel.lib.util.PlayServices;
import com.cydarel.lib.util.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NavList extends ListActivity implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, android.os.Handler.Callback, AppCompatCallback
{
	private static final String TAG = "NavList";

    /**
     * Request code for the preferences screen, used both by the menu entry and by a
     * PreferencesCategoryItem row. onActivityResult answers it with updateFromPreferences and a
     * download-service start without an immediate download.
     */
    public static final int SHOW_PREFERENCES = 1;
	
	/**
	 * Request codes matched in onActivityResult. They must stay distinct from SHOW_PREFERENCES,
	 * from the player's request code 0 and from the other codes checked there, because one
	 * if-chain tells the results apart.
	 */
	private static final int GENRE_LIST_CODE = 111;
	private static final int VERIFY_PRIVATE_VIEW_RESULT = 112;
	private static final int RENAME_RESULT = 113;
	
	/**
	 * Ids shared by the options menu and the long-press context menu. onOptionsItemSelected and
	 * onContextItemSelected each switch on these values, so every MENU_ id must differ from every
	 * other one; the order of the numbers carries no meaning.
	 */
	private static final int MENU_DOWNLOAD = 1;
	private static final int MENU_PLAY = 2;
	private static final int MENU_STOP = 3;
	private static final int MENU_DOWNLOAD_ALL = 4;
	private static final int MENU_DOWNLOAD_STOP = 5;
	private static final int MENU_PREFERENCES = 6;	
	private static final int MENU_DELETE = 7;
	private static final int MENU_ADD = 10;
	private static final int MENU_PREVIEW = 9;
	private static final int MENU_CATEGORIES = 14;
	private static final int MENU_SEARCH = 15;
	private static final int MENU_INTERNET = 12;
	private static final int MENU_VIEW = 11;
	private static final int MENU_REFRESH = 13;
	private static final int MENU_EXIT = 8;
	
	/**
	 * Also menu ids. The playing-now entry is shown only while background play is on.
	 */
	private static final int MENU_CHROMECAST = 30;
	private static final int MENU_PLAYING_NOW = 29;
	
	private static final int MENU_DOWNLOAD_DELETE = 19;
	private static final int MENU_DOWNLOAD_ADD = 18;
	private static final int MENU_VIEW_DETAILS = 21;
	private static final int MENU_ADD_FAV = 16;
	private static final int MENU_REMOVE_FAV = 17;
	
	private static final int MENU_SHARE = 20;
	
	private static final int DOWNLOAD_EPISODE = 2;
	private static final int DOWNLOAD_ALL = 3;
	private static final int PLAY_EPISODE = 4;
	private static final int STOP_EPISODE = 5;
	private static final int VIEW_EPISODE = 8;
	private static final int DELETE_EPISODE = 6;
	private static final int EXIT = 7;

	/**
	 * Clear-list entries. onPrepareOptionsMenu shows each one only for its matching category
	 * classes and only when the level has children; clearing search needs more than one child.
	 */
	private static final int MENU_CLEAR_HISTORY = 22;
	private static final int MENU_CLEAR_QUEUE = 23;
	private static final int MENU_CLEAR_DOWNLOADS = 24;
	private static final int MENU_CLEAR_FAVORITE = 25;
	private static final int MENU_CLEAR_SEARCH = 26;
	
	/**
	 * Context-menu ids for playing or stopping a row in the background player instead of the
	 * preview.
	 */
	private static final int MENU_PLAY_BACKGROUND = 27;
	private static final int MENU_STOP_BACKGROUND = 28;
	
	private static final int MENU_WATCHLATER = 31;

	private static final int MENU_RECORD = 32;

	private static final int MENU_RECORD_STOP = 33;

	private static final int MENU_RECORD_DELETE = 34;

	private static final int MENU_RENAME = 35;
	
	private static final int MENU_DELETE_ALL = 36;
	
    private static final int RECONNECTION_ATTEMPT_PERIOD_S = 15;
    /**
     * Cast volume step used when the stored "volume-increment" preference comes back as
     * Float.MIN_VALUE, which onCreate treats as unset.
     */
    public static final float DEFAULT_VOLUME_INCREMENT = 0.05f;

	/**
	 * Slash-joined names sent to trackPageView. setupTopNavigation rebuilds it from the whole
	 * navigation stack, so Top, Movies and Action give "Top/Movies/Action". setSelectedItem and
	 * the details entry append to it until the next rebuild.
	 */
	String mTrackPath = "";
	CydarelApplication mApp = null;
	Catalog mCatalog = null;
	
	/**
	 * Level whose children fill the list. setupActivity sets it first and selectCatalogItem
	 * replaces it. After a successful setup, most methods use it without a null check.
	 */
	private BaseItem mParent = null;
    /**
     * Only one page load runs at a time. selectCatalogItem cancels a running task, and getNextPage
     * starts a new instance only when the last one is not running.
     */
    private DownloadNavigation mDownloadNavigation = null;
    
    /**
     * Paging state for the current level. mPage is 1-based; selectCatalogItem resets it to 1 and
     * getNextPage(true) raises it.
     */
    public static final int PAGE_SIZE = 20;
    private int mPage = 1;
    
    /**
     * Row chosen by D-pad selection and its view, kept so the highlight can be taken off it when
     * the selection moves.
     */
    private int SelectedItemPos = -1;
    private View SelectedItemView = null;
    private static Bitmap mDefaultIcon = null;
    
    /**
     * Item last chosen for playback. setSelectedItem stops it first if it is still playing, and
     * the content-update receiver compares incoming ids against it.
     */
    private BaseItem SelectedItem;
    /**
     * Private item waiting for VerifyPrivateAccessCodeActivity. It is opened on RESULT_OK and
     * dropped on any other result.
     */
    private BaseItem PrivateSelectedItem = null;
    
    private NavListAdapter mListAdapter = null;
    private ListView mListView = null;
    private LayoutInflater mInflater;
    
    private AdLayout mAmazonAd = null;
    private ProgressBar mLoadingProgress = null;
    
    
    private RelativeLayout mTopNavigation = null;
    private LinearLayout mTopNavigationChildren = null;
    
    private ImageView mLogo = null;
    
    private VideoView mVideoView = null;
    /**
     * True while keys are meant to steer the preview video. The video's focus listener sends focus
     * back to the list while this is false, so only key handling and PreviewController's
     * SHOW_PROGRESS message keep focus on the video.
     */
    private Boolean mVideoViewFocus = false;
    /**
     * Set when the player controls fade out. On a non-touch device the next Back press clears it
     * and only returns focus to the list, instead of leaving the level.
     */
    private Boolean mVideoViewFadeout = false;
    
    private WebView mVideoViewDesc = null;
    
    private TextView mEmpty = null;
    
    private Boolean mServiceStarted = false;
    private NetworkConnectivityListener mNetworkConnectivityListener = null;
    
    /**
     * List position to restore. setupViews steps it back two rows before selecting, and
     * selectItems uses it to keep the reading place after a later page loads.
     */
    private int mLastPosition = -1;
    private Boolean mNeedRefresh =  false;
    
    /**
     * Set once onCreate gets past the startup check. onPause and onDestroy skip playback and
     * receiver cleanup while it is false, because on that path finish() was called before anything
     * was set up.
     */
    private Boolean isLoaded = false;
    /**
     * Set at the end of a setupViews call that found the list view. onResume and resumePlay do
     * nothing until then.
     */
    private Boolean isLoadedViews = false;
    
    private int mPictureSize = 0;
    private PreviewController mPreviewController = null;
    private BackgroundPlayController mBackgroundPlayController = null;	
    
    /**
     * Row whose context menu was used last. The content-update receiver adds this row back or
     * removes it when the service reports a matching item.
     */
    private BaseItem selected;
    /**
     * Tracks whether mServiceIntentReceiver is registered, so selectCatalogItem and onDestroy
     * unregister it only while it is.
     */
    private Boolean mServiceReceiverRegistered = false;
    /**
     * Query taken from an ACTION_SEARCH intent. When it is not empty, setupAds passes it instead
     * of the level name.
     */
    private String mSearchTerm = "";
    
    /**
     * Set by a yes reply after a failed navigation load. onResume then clears it and fetches the
     * current page again.
     */
    private Boolean reloadOnResume = false;
    
    /**
     * Values captured just before the preferences screen opens. completePreferenceUpdate compares
     * them with the current settings to decide whether the catalog must be rebuilt, then stores
     * the new values.
     */
    String mMediaLanguage = "";
    String mNavigationLanguage = "";
    String mPrivateAccessCode = "";
    /**
     * Mode read in onCreate. updateFromPreferences reloads from the top when the mode after the
     * preferences screen differs from it.
     */
    String mAppMode = "0";
    
    //Cast stuff
    private VideoCastManager mCastManager;
    /**
     * Cast callbacks. onResume adds them to the cast manager and onPause removes them.
     */
    private IVideoCastConsumer mCastConsumer;
    private MenuItem mediaRouteMenuItem;
    /**
     * Volume step that dispatchKeyEvent gives the cast manager for volume keys; onCreate reads it
     * from preferences.
     */
    private float mVolumeIncrement;
    /**
     * Mini controller, attached to the cast manager once: the first time a connected session finds
     * it in the layout.
     */
    private MiniController mMini;

    private RemoteClientDelegate mRemoteClient = null;
    
    /**
     * Created lazily by getDelegate. It supplies the toolbar and action bar that this ListActivity
     * otherwise lacks.
     */
    private AppCompatDelegate mDelegate = null;
        
	 /**
	  * Passed with mUpdateResults to getIcon in setupTopNavigation, so an icon that is not ready
	  * yet can be applied later. The runnable reads the icon again without a callback and sets it
	  * on the logo only when one is returned.
	  */
	 final Handler mUpdateHandler = new Handler();
     
     final Runnable mUpdateResults = new Runnable() {
         public void run() {
     		Bitmap icon = mParent.getIcon(getApplicationContext(), null, null,40);
     		if (icon != null){
     	        mLogo.setImageBitmap(icon);
     		}
         }
     };     
	 
     /**
      * Set when an item hands off to another activity or player, or when a SkipTop item is chosen.
      * The next goBack clears it and does nothing else, so returning from that activity does not
      * also leave the level.
      */
     Boolean skipBack = false;
	 private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){

         @Override
         public void onReceive(Context context, Intent intent) {
        	String status = intent.getStringExtra("DownloaderActivity_download_result");
        	int result_id = intent.getIntExtra("DownloaderActivity_download_result_id",0);
        	Boolean Listchanged = false;
        	
        	if (Listchanged){
	       	    mListAdapter.notifyDataSetChanged();
     	    }
         }	 
	 };

	 /**
	  * Registered by selectCatalogItem for the action "CONTENT_UPDATE" plus the current level's
	  * id. Message 3 always reloads the level. When both tracked items are set and the update's id
	  * or guid matches SelectedItem, it first adds the context-menu row back. Message 4 removes
	  * that row when its id or guid matches and does not reload. Messages 1 and 6 reload, and 1
	  * also redraws.
	  */
	 private BroadcastReceiver mServiceIntentReceiver = new BroadcastReceiver(){

         @Override
         public void onReceive(Context context, Intent intent) {
        	 if (mParent != null){
        		Boolean needToUpdate = false;
        		Boolean needToReload = false;
        		int messageId = intent.getIntExtra("CONTENT_UPDATE_MESSAGE", 0);
        		int itemId;
        		String itemGuid;
        		switch(messageId){
        		case 3:
        			if ((selected != null) && (SelectedItem != null)){
			       		itemId = intent.getIntExtra("CONTENT_UPDATE_ITEM", 0);
			       		itemGuid = intent.getStringExtra("CONTENT_UPDATE_ITEM_GUID");
	 				    // A match on either the id or the guid counts. Only when both differ is
	 				    // the row left alone and the level simply reloaded.
	 				    if ((!SelectedItem.isId(itemId)) && (!SelectedItem.isGuid(itemGuid))){				    	
	 		    		    needToUpdate = true;
	 		    		    needToReload = true;
	 		    		    break;
	 	                }

	       				mListAdapter.addItem(selected);
	       				mListAdapter.notifyDataSetChanged();
	       				invalidateOptionsMenu();
        			}
        			needToUpdate = true;
        			needToReload = true;
        			break;

        		case 4:
        			if (selected != null){

               			itemId = intent.getIntExtra("CONTENT_UPDATE_ITEM", 0);
         		       	itemGuid = intent.getStringExtra("CONTENT_UPDATE_ITEM_GUID");

         				if ((selected.isId(itemId)) || (selected.isGuid(itemGuid))){
        					mListAdapter.removeItem(selected);             			
	        				mListAdapter.notifyDataSetChanged();
	        				invalidateOptionsMenu();
         				}
        			}
        			break;
        			
        		case 1:
        			needToUpdate = true;
        			needToReload = true;
        			break;
        		case 6:
        			needToReload = true;
        			break;
        		default:
        			break;
        		}
        		
        		// reloadItem(true) drops the cached children, so the level is fetched again
        		// instead of being redrawn from memory.
        		if (needToReload)
        			reloadItem(true);
        		
	        	if (needToUpdate)
	       	        mListAdapter.notifyDataSetChanged();        			        		
        	 }
         }	 
	 };
	 
	 private BroadcastReceiver mServiceStopIntentReceiver = new BroadcastReceiver(){

         @Override
         public void onReceive(Context context, Intent intent) {        	 
        	 mServiceStarted = false;
        	 mListAdapter.notifyDataSetChanged();
         } 
	 };
	 
		private final View.OnClickListener mHomeClickListener = new View.OnClickListener() {
		    public void onClick(View v) {
		    	goHome();
		    }
		    
		};
		
		/**
		 * Breadcrumb taps; the tag holds the stack entry for that crumb. After setTheTop,
		 * removeFromTheTop takes the entry off, because navigateItem pushes it again through
		 * selectCatalogItem.
		 */
		private final View.OnClickListener mTitleClickListener = new View.OnClickListener() { 
		    public void onClick(View v) {
		    	BaseItem item = (BaseItem) v.getTag();
		    	mCatalog.setTheTop(item);
		    	mCatalog.removeFromTheTop();
		    	navigateItem(item);
		    }
		    
		};
		
		/**
		 * Given to NavListAdapter for picture taps. The tapped view's tag is the item to open.
		 */
		private final View.OnClickListener mGalleryPictureClickListener  = new View.OnClickListener() {
	        public void onClick(View v) {
			  	BaseItem m = (BaseItem) v.getTag();

			  	navigateItem(m);
		    }		    
		};		
		
		/**
		 * Set by goBack before it opens the parent, so the following getNextPage(false) shows the
		 * parent's children at once instead of starting a download task.
		 */
		private boolean isGoingBack = false;
		
		/**
		 * Registered with NetworkConnectivityListener for message 0, where arg1 carries the new
		 * state and obj a context. It acts only while preview is on. State 1 clears the preview's
		 * error flag and resumes play. Any other state sets the flag, stops a playing preview and
		 * hands the change to NetworkConnectionChangeHandler, whose reply goes to
		 * mNetworkConnectionMessageHandler. Any other message id throws.
		 */
		private final Handler mNetworkConnectionChangeHandler  = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0:
	                	{
	                		int state = msg.arg1;
	                        CydarelApplication app = CydarelApplication.getInstance();
	                        if (app.isPreviewOn()){
	                        	if (state != 1){
	                        		mPreviewController.ErrorOnConnection = true;
	                        		BaseItem currentItem = mPreviewController.getCurrentItem();
	                        		if (currentItem != null){
	                        			if (currentItem.isPlayingState()){
			                        		mPreviewController.stopPlay(true);
	                        			}
	                        		}
			                        NetworkConnectionChangeHandler.handleConnectionChange((Context)msg.obj, mNetworkConnectionMessageHandler);
	                        	}else if (state == 1){
	                        		mPreviewController.ErrorOnConnection = false;
	                        		resumePlay(false);
	                        	}	                        	
	                        }
	                	}		
	                	break;
	                default:
	                    throw new IllegalArgumentException("Unknown message id " + msg.what);
	            }
	        }

		};


		/**
		 * Replies from NetworkConnectionChangeHandler for the preview: MSG_NO turns the preview off;
		 * MSG_YES leaves it as it is.
		 */
		private final Handler mNetworkConnectionMessageHandler  = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case NetworkConnectionChangeHandler.MSG_NO:
	                	{
	                		mPreviewController.togglePreview(false,false);
	                	}
	                	break;
	                case NetworkConnectionChangeHandler.MSG_YES:
	                	break;
	                default:
	                    throw new IllegalArgumentException("Unknown message id " + msg.what);
	            }
	        }
		};	

		/**
		 * Replies for a failed navigation load: MSG_YES makes onResume fetch the page again.
		 */
		private final Handler mNetworkConnectionForNavigationMessageHandler  = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case NetworkConnectionChangeHandler.MSG_NO:
	                	break;
	                case NetworkConnectionChangeHandler.MSG_YES:
	                    reloadOnResume = true;
	                	break;
	                default:
	                    throw new IllegalArgumentException("Unknown message id " + msg.what);
	            }
	        }
		};		

		
		/**
		 * Focus messages from PreviewController, which receives this handler in init. FADE_OUT
		 * returns focus to the list and records that the video faded out, which goBack uses.
		 * SHOW_PROGRESS moves focus to the video view.
		 */
		private Handler mVideoViewControlsHandler = new Handler() {
	         public void handleMessage(Message msg) {
	             switch (msg.what) {
	             case PlayerMediaController.FADE_OUT:
	            	 mVideoViewFocus = false;
	            	 
	            	 mVideoViewFadeout = true;
	            	 
	            	 setFocusToList();
	               break;
	             case PlayerMediaController.SHOW_PROGRESS:
	            	 mVideoViewFocus = true;
	            	 mVideoView.requestFocus();
		               break;
	             default:
	            	 break;
	             }
	         }
	     };
		 

		    /**
		     * The order of steps matters here. The pre-API-11 fullscreen theme is set before
		     * super.onCreate. The AppCompat delegate receives the create call and the no-title
		     * request before any content view exists. setupActivity must choose mParent before
		     * setupViews builds the list around it.
		     */
		    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		    	if ((Build.VERSION.SDK_INT < 11)&&(DeviceUtil.fullDisplayMode()))
		    		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		    	super.onCreate(savedInstanceState);
		    	
		    	getDelegate().installViewFactory();
		    	getDelegate().onCreate(savedInstanceState);
		    	
		    	getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
		    
	    		 mApp = CydarelApplication.getInstance();
		    	 
			    		mCastManager = mApp.getCastManager(this);
			            if (null != mCastManager) {
			                mVolumeIncrement = Utils.getFloatFromPreference(
			                        this, "volume-increment");
			                // Float.MIN_VALUE is what this code treats as a missing preference,
			                // and it is replaced by the default step.
			                if (mVolumeIncrement == Float.MIN_VALUE) {
			                    mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;
			                }
			                // The singleton's manager replaces the application's one. A
			                // CastException keeps the application's instance.
			                try {
			                    mCastManager = VideoCastManager.getInstance();
			                } catch (CastException e) {
			                    // Ignore
			                }
			            }
			            
			            mCastConsumer = new VideoCastConsumerImpl() {

			                @Override
			                public void onCastAvailabilityChanged(boolean castPresent) {
			                    if (mediaRouteMenuItem != null) {
			                        mediaRouteMenuItem.setVisible(castPresent);
			                    }
			                }

			                @Override
			                public void onFailed(int resourceId, int statusCode) {
			                }

			                @Override
			                public void onConnectionSuspended(int cause) {
			                    DebugUtil.LogD(this, "onConnectionSuspended() was called with cause: " + cause, null);
			                    com.cydarel.lib.util.Utils.showToast(NavList.this, R.string.connection_temp_lost);
			                }

			                @Override
			                public void onConnectivityRecovered() {
			                    com.cydarel.lib.util.Utils.showToast(NavList.this, R.string.connection_recovered);
			                }

			                // Only the first detected device, as recorded by the stored first-use
			                // flag, schedules this check. After one second it runs only if the
			                // cast menu item exists and is visible.
			                @Override
			                public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
			                	if (!CydarelUserPreferences.isFtuShown(NavList.this)){
			                		CydarelUserPreferences.setFtuShown(NavList.this);
			                		DebugUtil.LogD(this, "Route is visible: " + info, null);
			                		Handler h = new Handler();
			                		h.postDelayed(new Runnable() {
						                    @Override
						                    public void run() {
						                        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
						                            DebugUtil.LogD(this, "Cast Icon is visible: " + info.getName(), null);
						                            showFtu();
						                        }
						                    }
						                }, 1000);
			                	}
			                }
			            };
			            
			            mRemoteClient = new RemoteClientDelegate(this);
			            mRemoteClient.onCreate(savedInstanceState);
			            
		    		 mCatalog = Catalog.getInstance();

		    		 mAppMode = mApp.getCydarelMode();
		    		 
		    		 mInflater = LayoutInflater.from(this);
		    		 
					 // Nothing below runs on this path, so isLoaded and isLoadedViews stay false
					 // and the later lifecycle calls skip playback and cleanup.
					 if (!mApp.IsInitialized){
						 mApp.launchStartup(this,0);
						 this.finish();
						 return;
					 }
					 
			    	// setupViews runs only when a level was found. Otherwise the error dialog from
			    	// setupActivity is showing and the list is never built.
			    	if (setupActivity(null)){
			    		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
			                    .getDefaultDisplay();
			    		setupViews(display.getOrientation(),true);
			    	}
			    	
			    	isLoaded = true;			    	
					// At most one message is shown. The user-message check runs only when the
					// device message showed nothing, and the upgrade check only when neither
					// showed.
					Boolean isShowing = mApp.showUserDeviceMessage(this);
					if (!isShowing)
						 isShowing = mApp.showUserMessage(this);
					 if (!isShowing) 
						 mApp.showUpgradeMessage(this);
					 
			        //Check Play Services registration
					if (Constants.CheckForPlayService){
				        if (PlayServices.checkPlayServices(this)) {
				        }
					}
			        
			        registerGCM();
			        
			        // A CONTENT_PATH extra is walked only after setup, because navigatePath starts
			        // from mParent.
			        Intent intent = getIntent();
			        Bundle extras = null;
			        if (intent != null)
			        	extras = intent.getExtras();
		            if (extras != null) {
		        		String pathToNavigate = extras.getString("CONTENT_PATH");
		        		navigatePath(pathToNavigate);
		            }
		    }
		    
		    /**
		     * Starts RegistrationIntentService with the sender id from resources, passed under the
		     * "senderid" extra.
		     */
		    private void registerGCM(){
		    	   Intent intent = new Intent(this, RegistrationIntentService.class);
			       String senderid = getString(R.string.gcm_defaultSenderId);
			       intent.putExtra("senderid", senderid);
	                
	               startService(intent);			    
		    }
		    
			private void showFtu() {
			}		    
			
			private void setupActionBar(ActionBar actionBar) {
		    }
		    
		    /**
		     * Configuration changes are handled in place. The preview stops with its position kept
		     * and the adapter's last position is saved. The layout is inflated again; because the
		     * adapter already exists, setupViews only rebuilds the breadcrumbs. Then preview
		     * playback resumes.
		     */
		    @Override
		    public void onConfigurationChanged(Configuration newConfig) {
		        super.onConfigurationChanged(newConfig);
		        getDelegate().onConfigurationChanged(newConfig);
		        stopPlay(true,false);

		        mLastPosition = mListAdapter.mLastPosition;
		        setupViews(newConfig.orientation,false);
		        resumePlay(true);
		    }	  
		    
		    /**
		     * Chooses mParent and returns whether one was found. A search intent builds the stack
		     * by hand, as the top level followed by the search category, and keeps it. Otherwise
		     * the stack is cleared and the level comes from the "parent" and "type" extras, or the
		     * top category when no positive parent id is given. The download service (without an
		     * immediate download) and, when enabled, the network listener start whether or not a
		     * level was found.
		     */
		    private boolean setupActivity(Bundle extras){
		    	Boolean ret = true;
		    	
		    	Boolean clearTop = true;
		    	Intent intent = getIntent();
		        if (intent != null){
		        	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		    	    	clearTop = false;
		        		// The term is also stored on the application, so a later
		        		// startSearchRequest can prefill it.
		        		mSearchTerm = intent.getStringExtra(SearchManager.QUERY);	        	
		        		mApp.LastSearchTerm = mSearchTerm;
		        		
		        		SearchCategoryItem item = (SearchCategoryItem)TopCategoryItem.getInstance().getSearchCategory();
		        		if (item == null)
		        			item = (SearchCategoryItem)TopCategoryItem.getInstance().getDefaultSearchCategory(this);
		        		
		        		item.mSearchTerm = mSearchTerm;
		        		mParent = item;
		        		BaseItem top = Catalog.getInstance().goTheTop();
		        		mCatalog.addToTop(top);
		        		mCatalog.addToTop(item);
		        		
		                // All children are fetched in one synchronous call (page 1, up to 10000)
		                // so each can be stamped with the term. This relies on every child of the
		                // search category being a SearchItem.
		                ArrayList<BaseItem> items = mParent.getChildren(this,null,1,10000);
		                if (items != null){
		                	Iterator<SearchItem> itr = mParent.Children.iterator();
		                    while (itr.hasNext()) {
		                    	SearchItem child = itr.next();
		                    	child.setSearchTerm(mSearchTerm);
		                    }
		                	           	
		                }
		        	}		        	
		        }
		        
		        if (clearTop)
					mCatalog.clearTheTop();
					
				// Skipped when the search branch has already set mParent.
				if (mParent == null){		    	
			    	if (extras == null)
			            if (intent != null)
			            	extras = intent.getExtras();
		        	int ParentId = 0;
		        	int CatalogItemTypeType = 0;
		            if (extras != null) {
		            	try{
		            		// Missing keys give 0. A ParentId of 0 or less falls through to the
		            		// top category, which is registered in the catalog with type 1.
		            		ParentId = extras.getInt("parent");
		            		CatalogItemTypeType = extras.getInt("type");
		            	} catch (Exception ex) {
				            Log.d(TAG, ex.toString());
				        }
		            }
		            
		            if (ParentId > 0){
		            	mParent = Catalog.getInstance().getItem(ParentId, CatalogItemTypeType);
		            }else{
			    		CategoryItem item = mApp.getTopCategory(false);
			           	Catalog.getInstance().addItem(item,1);
			    		mParent = item;		            	
		            }
				}

				// With no level nothing can be shown, so the dialog's only button exits the
				// application.
				if (mParent == null){
					ret = false;
			    	new AlertDialog.Builder(this)
	 			       .setTitle(getString(R.string.ui_status_error))
	 			       .setMessage(getString(R.string.unable_to_load))
	 			       .setNeutralButton(getString(R.string.ui_ok), new DialogInterface.OnClickListener() {
		 			           public void onClick(DialogInterface dialog, int which) {
		 			        	   exitApplication();
		 			           }
	 			       })
	 			       .show();
				}

				startDownloadService(false);

		        if (NetworkUtil.ListenToNetworkConnection()){
					mNetworkConnectivityListener = new NetworkConnectivityListener();
					mNetworkConnectivityListener.startListening(this);
					mNetworkConnectivityListener.registerHandler(mNetworkConnectionChangeHandler, 0);
		        }
		        
				return ret;
		    }
		    
		    /**
		     * Walks a path of numeric ids separated by ^, for example "12^34". It finds id 12
		     * among the current level's page and opens it, which makes that item mParent, then
		     * looks for 34 among the new level's children. Children are fetched synchronously with
		     * the current mPage and PAGE_SIZE, so only ids on that page can be found. A segment
		     * that is not a number throws NumberFormatException.
		     */
		    private void navigatePath(String path) {
				 
				if ((path == null)||(path.length() == 0))
					return;
				
				String[] walk = path.split("\\^"); 
				
				if (walk.length == 0)
					return;
				
				for(int i = 0; i < walk.length; i++)
				{
					String nav = walk[i];
					int navInt = Integer.parseInt(nav);
	                ArrayList<BaseItem> items = mParent.getChildren(this,null,mPage,PAGE_SIZE);
	            	
	            	for (int j = 0; (items != null) && (j < items.size()); j++){
	            		BaseItem item = items.get(j);
	            		int itemId  = Integer.parseInt(item.Id);
	            		// Ids 0 and -1 mark rows that cannot be opened, such as the placeholder
	            		// row from selectItems.
	            		if ((itemId != 0) && (itemId != -1)){
	            			if (itemId == navInt)
	            			{
	            				navigateItem(item);
	            				// Each step is also sent to connected remote hosts.
	            				selectCatalogItemOnRemoteHost(item);
	            			}
	            		}
					}
					
				}
				
		    }      
		    
		    /**
		     * Attaches the layout's mini controller once, and only while a session is connected.
		     * Otherwise mMini stays null and onResume tries again.
		     */
		    private void configureMini(){
		    	if (mCastManager != null){
			    	if (null == mMini && mCastManager.isConnected()) {
			            mMini = (MiniController) findViewById(R.id.miniController1);
			            if (null != mMini) {
			                mCastManager.addMiniController(mMini);
			            }
			        }
		    	}
		    }
		    
		    /**
		     * Builds the screen around mParent, and runs again after a configuration change or a
		     * genre result. The adapter is created only on the first call; later calls reuse it
		     * and redraw the breadcrumbs. After the views exist, it restores the list position,
		     * initialises the shared preview controller with this activity's handler and cast
		     * manager, applies the stored preview state and resumes any background play.
		     */
		    private void setupViews(int orientation,Boolean forceStart){
		    	try{
		    		// Content goes through the delegate so the toolbar can become the support
		    		// action bar. Any failure here is swallowed, and the null check on the list
		    		// view below decides what happens next.
		    		getDelegate().setContentView(R.layout.nav_list_view);
		    		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		    		if (toolbar != null){
		    			getDelegate().setSupportActionBar(toolbar);
		    		}
		    	}catch(Exception ex){
		    	}
		    	
		    	configureMini();
		    	
				if (Build.VERSION.SDK_INT >= 11) {
				}
		    		    	
				mListView = getListView();
				
				if (mListView == null){
					com.cydarel.lib.util.Utils.AlertOk(this,getString(R.string.error),"Fatal application error. Application is corrupted, please contact support!");
			    }else{			
					// The preview state depends on the list view, so it is read again and stored
					// on the application each time the views are rebuilt.
					Boolean isPreviewOn = mApp.isPreviewOn(mListView);
					mApp.setPreview(isPreviewOn);
					
					// D-pad selection moves the highlight and records the position on mParent so
					// setFocusToList returns to it. While preview is on, it also shows the row's
					// HTML description in the web view, unless the description is empty or the
					// item is shown in an embedded web view.
					mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						 public void onItemSelected(AdapterView parentView, View childView,
								 int position, long id) {
							
					    		//set selected
					    		SelectedItemPos = position;

					    		unhighlightCurrentRow(SelectedItemView);
					    		SelectedItemView = childView;
								highlightCurrentRow(SelectedItemView);
					    		
						  		mParent.ChildrenNavPosition = position;

						  		BaseItem item = (BaseItem) (getListAdapter()).getItem(position);

					    		if (item != null){

					    			String description = item.Description;
					    			if (description != null){
							    		
							    		if (mApp.isPreviewOn(mListView)){
							    			if (description.length() > 0){
							    				
										    	if (mVideoViewDesc != null){
										    		if ((item.Description != null) && (description.length() > 0)&&(!item.viewInWebViewEmbed())){
										    			mVideoViewDesc.setVisibility(View.VISIBLE);
										    			mVideoViewDesc.loadDataWithBaseURL(null, item.getDescription(), "text/html", "utf-8", null);
										    		}else{
												    	mVideoViewDesc.setVisibility(View.GONE);
										    		}
										    		
										    	}
									    	
							    			}
							    		}
					    			}
					    		}
					    		
						 }

						 public void onNothingSelected(AdapterView parentView) {
								SelectedItemPos = -1;
								unhighlightCurrentRow(SelectedItemView);
					    		SelectedItemView = null;
						 }

					});
					
					// When focus leaves both the list and the preview video, focus moves to the
					// first breadcrumb.
					mListView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange( View viewChange, boolean hasFocus ) {
					    		if ((!isListFocused())&&(!mVideoViewFocus)){

						    		unhighlightCurrentRow(SelectedItemView);
						    		SelectedItemView = null;
						    		
					    			Boolean showNav = true;
					    			if ((showNav)&&(mTopNavigationChildren != null)){
						    			View child = mTopNavigationChildren.getChildAt(0);
						    			if (child != null){
						    				TextView v = (TextView) child.findViewById(R.id.currentNav);
						    				if (v != null){
						    					v.setSelected(true);
							    				v.requestFocus();
							    			}
						    			}
					    			}
					    		}
						}
					});

					mPictureSize = com.cydarel.lib.util.Utils.getPictureSize(this);
					mAmazonAd = (AdLayout) findViewById(R.id.ad_view_amazon);
					mVideoViewDesc = (WebView) findViewById(R.id.video_preview_desc);
					mTopNavigation = (RelativeLayout) findViewById(R.id.TopNavigation);
					mTopNavigationChildren = (LinearLayout) findViewById(R.id.TopNavigationChildren);
					mTopNavigationChildren.setOnFocusChangeListener( new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange( View viewChange, boolean hasFocus ) {
							View v = getCurrentFocus();
							
							if ((hasFocus)&&(v != null))
								v.requestFocus();
							
						}
					});

					mTopNavigation.setVisibility(View.VISIBLE);
				
					mLogo = (ImageView) findViewById(R.id.logo);
					mLogo.setOnClickListener(mHomeClickListener);
					
			        mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		    		mLoadingProgress.setVisibility(View.GONE);
		    		
		    		mVideoView = (VideoView) findViewById(R.id.video_preview);
		    		// In non-touch mode, focus that reaches the video without a request from keys
		    		// or controls is sent back to the list.
		    		mVideoView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange( View viewChange, boolean hasFocus ) {
			    					View v = getCurrentFocus();
			    					if ((mVideoView.getId() == viewChange.getId())){
			    						if ((hasFocus)&&(!DeviceUtil.isTouchMode(viewChange))&&(!mVideoViewFocus)){
			    							setFocusToList();
			    						}
			    					}
							}
					});
						        
			        mEmpty = (TextView) findViewById(R.id.empty);
			        getListView().setEmptyView(mEmpty);
					
					// On the first build, a normal level is opened through navigateItem, which
					// pushes it and registers the update receiver. A search level was already
					// pushed by setupActivity, so for it only the breadcrumbs are built.
					if (mListAdapter == null){
			    		mListAdapter = new NavListAdapter(this, R.layout.nav_list_item, mGalleryPictureClickListener);
			    		mListAdapter.setItem(mParent);
			        	setListAdapter(mListAdapter);
			        	
			        	if (mParent.getClass() != SearchCategoryItem.class){
				        	navigateItem(mParent);
			        	}else{
			        		setupTopNavigation();
			        	}
			        }else{
			        	//rebuild top navigation
			        	setupTopNavigation();
			        }
					
			        getListView().setOnCreateContextMenuListener(this);

					// The selection is placed two rows above the remembered row, so 10 selects 8.
					// Anything below 3 gives 0, and 0 is not applied.
					mLastPosition = mLastPosition - 2;
					if (mLastPosition < 0)
						mLastPosition = 0;
							
					if (mLastPosition > 0){
			    		setSelection(mLastPosition);
			    		if (mListAdapter != null)
			    			mListAdapter.notifyDataSetChanged();
			    	}
					
			    	if (mPreviewController == null){
			    		mPreviewController = PreviewController.getInstance();
			    	}	
			    	// The background controller is fetched once per activity, and that first fetch
			    	// resets the application's background-play flag.
			    	if (mBackgroundPlayController == null){
			    		mBackgroundPlayController = BackgroundPlayController.getInstance();
			    		mApp.setBackgroundPlay(false);
			    	}
			    	
			        if (mCastManager != null && mCastManager.isConnected()) {
			            mCastManager.reconnectSessionIfPossible();
			        }
			        
			    	// init receives this activity's focus handler, so the controller's fade-out
			    	// and progress messages reach mVideoViewControlsHandler.
			    	mPreviewController.init(this,mNetworkConnectivityListener,mCastManager,mVideoViewControlsHandler);
					Boolean isOn = CydarelApplication.getInstance().isPreviewOn(mListView);
					// togglePreview reports whether something was found to preview. When preview
					// is on but nothing was found, the menu and rows are refreshed; when something
					// was found, the screen is kept on.
					Boolean found = mPreviewController.togglePreview(isOn, forceStart);
					if ((isOn)&&(!found)){
			    		invalidateOptionsMenu();
			    		mListAdapter.notifyDataSetChanged();
					}else if(isOn){
						//Don't allow the screen to dim while previewing
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}

					resumeBackgroundPlay();

		   			mListAdapter.notifyDataSetChanged();
		   			
		   			isLoadedViews = true;
			    }
				
			
		    }
		    
		    /**
		     * Puts the adapter's default text colour back on a row's name. A null view, as after
		     * onNothingSelected, is ignored.
		     */
		    private void unhighlightCurrentRow(View rowView) {
		        if (null != rowView) {
		            TextView name = (TextView) rowView.findViewById(R.id.name);
		            if (name != null) {
		                name.setTextColor(mListAdapter.mDefaultColor);
		            }
		        }
		    }
			
		    /**
		     * Highlight currently selected row
		     */
		    private void highlightCurrentRow(View rowView) {
		        if (null != rowView) {
		            TextView name = (TextView) rowView.findViewById(R.id.name);
		            if (name != null) {
		                name.setTextColor(Color.parseColor("#9CCFDF"));
		            }
		        }
		    }
			
			/**
			 * A search term, when present, replaces the level name as the ad keyword. With no
			 * level and no term, the keyword stays "videos".
			 */
			private void setupAds(){
				String keywords = "videos";

				if (mParent != null)
					keywords = mParent.Name;
				
				if (this.mSearchTerm.length() != 0){
					AdsUtil.configureAds(this,null,mSearchTerm);
				}else{
					AdsUtil.configureAds(this,keywords,null);
				}
				
			}
			
			/**
			 * Sharing is always off when DeviceUtil's TV-device check is true. Otherwise it
			 * follows mParent, and it is false when there is no level.
			 */
			private Boolean isShareableContent(){
				if (DeviceUtil.isAmazonFireTV()){
					return false;
				}

				if (mParent != null){
						return mParent.isShareableContent();
				}
				return false;
			}
			
			/**
			 * Rebuilds the header for mParent: the action bar title, the logo, the breadcrumbs,
			 * the tracking path and the empty-list text. Breadcrumbs walk the Catalog stack from
			 * its bottom entry (the root, i = 1) upward. On API 11 and later the root crumb is
			 * hidden; before that, it shows only when it is the only entry. Without touch mode
			 * only the second and last entries are kept, so a stack of four shows crumbs 2 and 4.
			 * Entries 1 and 2 get no separator.
			 */
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			private void setupTopNavigation(){
				if (Build.VERSION.SDK_INT >= 11) {
					ActionBar bar = getSupportActionBar();
					if (bar != null){
						bar.setTitle(CydarelApplication.getInstance().getAppName(this));
						bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
						if (Build.VERSION.SDK_INT >= 14) {
						}
						bar.setHomeAsUpIndicator(R.drawable.ic_logo);
						bar.setDisplayHomeAsUpEnabled(true);
					}
				}
							
				// Non-shareable levels hide the logo on API 11 and later, and show the default
				// logo at its natural size before that. Shareable levels other than favourites and
				// queue show their own icon at mPictureSize, which mUpdateResults may fill in
				// later.
				if (!isShareableContent()){
					if (Build.VERSION.SDK_INT >= 11) {
						mLogo.setVisibility(View.GONE);
					}else{
						mLogo.setVisibility(View.VISIBLE);
						mLogo.setImageBitmap(CydarelApplication.getDefaultLogo(this));
			
						ViewGroup.LayoutParams p = mLogo.getLayoutParams();
						p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						p.height = ViewGroup.LayoutParams.WRAP_CONTENT;	
					}
		    	}else{
					if ((mParent.getClass() != FavoritesCategoryItem.class)&&(mParent.getClass() != QueueCategoryItem.class)){
						Bitmap icon = mParent.getIcon(this, mUpdateHandler, mUpdateResults,40);
						if (icon != null){
					        mLogo.setImageBitmap(icon);
						}
				
						ViewGroup.LayoutParams p = mLogo.getLayoutParams();
						p.width = mPictureSize;
						p.height = mPictureSize;	
						mLogo.setLayoutParams(p);
						mLogo.setVisibility(View.VISIBLE);
					}
		    	}
	            
	            Stack<BaseItem> items = mCatalog.getNavItems();
	            Iterator<BaseItem> itr = items.listIterator();
	            int i = 1;
	            int totalCount = items.size();
	            
	            Boolean isTouchMode = DeviceUtil.isTouchMode(mListView);
	            
	            mTopNavigationChildren.removeAllViews();
	            mTrackPath = "";
	            
	            while (itr.hasNext()) {
	            	BaseItem child = itr.next();
	            	
	            	Boolean show = false;
	            	if (Build.VERSION.SDK_INT >= 11) {
		            	if (i > 1){
		            		show = true;
		            	}	
	            	}else{
		            	if ((totalCount == 1)||(i > 1)){
		            		show = true;
		            	}	            		
	            	}

	        		if (!isTouchMode){
	            		if ((i == 2)||(i == totalCount))
		            		show = true;
		            	else
		            		show = false;
	        		}
	        		
	            	if (show){
			    		View convertView = mInflater.inflate(R.layout.nav_list_breadcrumb, null);
		    			TextView currentCategory = (TextView) convertView.findViewById(R.id.currentNav);
		    			currentCategory.setFocusable(true);
		    			currentCategory.setFocusableInTouchMode(true);
		    			
		    			ImageView imgSep = (ImageView) convertView.findViewById(R.id.navSep);
		    			
		          		if ((i == 1)||(i == 2)){
		          			imgSep.setVisibility(View.GONE);
		        		}else{
		        			imgSep.setVisibility(View.VISIBLE);
		        		}		  
		    			
	            		// Search crumbs show the search term next to the name.
	            		if (child.getClass() == SearchItem.class){
	            			
	            			String query = ((SearchItem)child).getSearchTerm();
	            			
	            			currentCategory.setText(String.format("%s: %s",child.Name,query));
	            			
	            		}else if (child.getClass() == SearchCategoryItem.class){
	            			String query = ((SearchCategoryItem)child).mSearchTerm;
	            			currentCategory.setText(String.format("Select %s for: %s",child.Name,query));
	            		}else{
	            			currentCategory.setText(child.Name);
	            			
	            			// Each plain crumb also sets the action bar title, so the last one
	            			// shown wins.
	            			if (getSupportActionBar() != null){
	            				getSupportActionBar().setTitle(child.Name);
	            			}
	            		}
	            		
	            		currentCategory.setOnClickListener(mTitleClickListener);
	            		//Catalog itself maintains this. We don't have to add or delete from the stack
	    				currentCategory.setTag(child);   
	    				mTopNavigationChildren.addView(convertView);
	    				
	            	}
	            	
		    		// The tracking path includes every entry, shown or not. It stays empty when
		    		// the stack holds only the root.
		    		if (totalCount > 1){
		    			if (mTrackPath.length() > 0)
		    				mTrackPath = mTrackPath + "/";
		    			
		    			if (child != null)
		        			mTrackPath = mTrackPath + child.Name;
		    		}
	            	
	    			i++;	            	
	            }
	            

	    		DebugUtil.LogI(this,"Track path:" + mTrackPath,null);
	    		mApp.trackPageView(mTrackPath);
	    		
	            if (mParent != null)
	            	mEmpty.setText(String.format(getString(R.string.no_nav_items),mParent.Name));
	            else
	            	mEmpty.setText(String.format(getString(R.string.no_nav_items),""));
			}
		    
			    
		    /**
		     * Opens the current level again: it is popped from the stack, and navigateItem pushes
		     * it back through selectCatalogItem. clear drops the cached children so they are
		     * fetched again. The stack must hold the current level.
		     */
		    public void reloadItem(Boolean clear){
		    	BaseItem item = mCatalog.removeFromTheTop();
		    	
		    	if (clear)
		    		item.nullChildren();
		    	
		    	navigateItem(item);
		    }
		    
			/**
			 * Makes a navigable item the current level. A SkipTop item never becomes a level: its
			 * children are fetched on this thread and skipBack is set, while the list stays as it
			 * is. Otherwise the item is pushed and any running page load is cancelled. Paging
			 * resets, and the update receiver moves to the new item's id before ads, menu and
			 * focus are refreshed.
			 */
			public void selectCatalogItem(BaseItem item){
				
				if (item.canNavigate()){
					if (!item.SkipTop){

						mCatalog.addToTop(item);
					 	if (mDownloadNavigation != null){
				            if ( mDownloadNavigation.getStatus() == AsyncTask.Status.RUNNING ){
				    			// A cancelled AsyncTask does not run onPostExecute, so the old
				    			// level's rows never reach selectItems.
				    			mDownloadNavigation.cancel(true);
					 		}
						 	
							mDownloadNavigation = null;
						}
						 		    			
				    	// Resetting mLastPosition to 0 makes the new level start at its first row.
				    	mPage = 1;
						mLastPosition = 0;
		    			mParent = item;
		    			mListAdapter.setItem(item);
		    			
		    			// Invalidated rather than just changed, because the adapter now describes
		    			// a different level.
		    			mListAdapter.notifyDataSetInvalidated();
		    			
		    			setupTopNavigation();
		    			
		    			try {
			    			// Unregistering first keeps a single registration. The flag is set
			    			// before registerReceiver, so onDestroy will try to remove it.
			    			if (mServiceReceiverRegistered){
			    				unregisterReceiver(mServiceIntentReceiver);
			    				mServiceReceiverRegistered = false;
			    			}
		    			} catch (Exception ex) {}
		    			
		    			if (mParent != null){
							IntentFilter filter2 = new IntentFilter();
				    		filter2.addAction("CONTENT_UPDATE" + mParent.Id);
			    			mServiceReceiverRegistered = true;
			        		registerReceiver(mServiceIntentReceiver, filter2);
		    			}		    			
		    			setupAds();
		    			invalidateOptionsMenu();
		    			setFocusToList();

					}else{
						skipBack = true;
						item.getChildren(this,null,mPage,PAGE_SIZE);
					}
				} 
			}
			
			/**
			 * Sends NAVIGATE to remote hosts with the parent id, the item id and the class's
			 * toString, which is "class " plus the full class name.
			 */
			public void selectCatalogItemOnRemoteHost(BaseItem item){
				MCData messageData = new MCData();
				messageData.put("parentId", item.ParentId);
				messageData.put("itemId", item.Id);
				messageData.put("itemClass", item.getClass().toString());
				mApp.sendToRemoteHosts(RemoteClientMessages.NAVIGATE, messageData);
			}
			
			/**
			 * Same payload as selectCatalogItemOnRemoteHost, but sent as BACK.
			 */
			public void goBackOnRemoteHost(BaseItem item){
				MCData messageData = new MCData();
				messageData.put("parentId", item.ParentId);
				messageData.put("itemId", item.Id);
				messageData.put("itemClass", item.getClass().toString());
				mApp.sendToRemoteHosts(RemoteClientMessages.BACK, messageData);
			}
			
			/**
			 * Does nothing below API 11. Otherwise both the platform menu and the delegate's
			 * action bar menu are invalidated, so they are built and prepared again.
			 */
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		    public void invalidateOptionsMenu(){
				if (Build.VERSION.SDK_INT >= 11) {
		        	super.invalidateOptionsMenu();
		    		getDelegate().invalidateOptionsMenu();
		        }
			}
		    
		    /**
		     * Loads the current level's page. When coming back from goBack with advancePage false,
		     * the parent's children are read directly and shown at once. Otherwise a new
		     * DownloadNavigation starts unless one is still running, in which case the request is
		     * dropped. advancePage saves the adapter position and moves to the next page only when
		     * an earlier task exists, so the first load always uses the current mPage.
		     */
		    public void getNextPage(Boolean advancePage){
				if ((isGoingBack) && (mParent != null) && (!advancePage)) {
					isGoingBack = false;
					// Runs on the UI thread with no handler, so this path reports no load
					// failures.
					final ArrayList<BaseItem> items = mParent.getChildren(this,null,mPage,PAGE_SIZE);
					int itemsChildrenCount = mParent.ChildrenCount;
					selectItems(items,itemsChildrenCount,-1,"");
				} else {
					if (mDownloadNavigation != null){
						if ( mDownloadNavigation.getStatus() != AsyncTask.Status.RUNNING ){
					        // An AsyncTask can run only once, so every load needs a new instance.
					        mDownloadNavigation = new DownloadNavigation(this);
					        if (advancePage){
					        	mLastPosition = mListAdapter.mLastPosition;
					        	mPage ++;
					        }
					        	
					    	mDownloadNavigation.execute(new BaseItem[] { mParent });
					    }
					}else{
				        mDownloadNavigation = new DownloadNavigation(this);
				    	mDownloadNavigation.execute(new BaseItem[] { mParent });
					}
				}
		    }
		    
		    @Override
		    protected void onListItemClick(ListView l, View v, int position, long id) {
		  		  navigateListItem(position);
		    }
		    
			  /**
			   * Opens the tapped row unless its id is 0 or -1, storing the position so focus can
			   * return to it. Row ids must parse as integers.
			   */
			  private void navigateListItem(int position){
				 
			    BaseItem item = (BaseItem) (getListAdapter()).getItem(position);
		 			
	    		int itemId  = Integer.parseInt(item.Id);

	    		if ((itemId != 0) && (itemId != -1)){				    		
		    		mParent.ChildrenNavPosition = position;
			    	navigateItem(item);
			    	selectCatalogItemOnRemoteHost(item);
			    }
			  }
			    
			  /**
			   * Decides what choosing an item does, checking in this order. Special classes come
			   * first: a program with one child becomes that content, then preferences, free-air
			   * player, DVR browser and live channel. Next come playable items, followed by the
			   * default search category, then search categories, then the login and private-access
			   * checks. Finally selectCatalogItem opens navigable items. A null item, or an id of
			   * 0 or -1, does nothing.
			   */
			  private void navigateItem(BaseItem item){
				  
				  if (item != null){
					  ServiceSettings settings = ServiceSettings.getInstance(this);
					  int itemId  = Integer.parseInt(item.Id);
		    		  if ((itemId != 0) && (itemId != -1)){
						if (item.getClass() == ProgramItem.class){
							if (item.ChildrenCount == 1){
								BaseItem newitem = ((ProgramItem)item).getCurrentContent();
								if (newitem != null)
					    			item = newitem;
					    		}

						}else if (item.getClass() == PreferencesCategoryItem.class){

							Intent i = new Intent(this, CydarelUserPreferences.class);
			            	startActivityForResult(i, SHOW_PREFERENCES);
			            	
				    		// Returning here keeps preferences off the stack. The result comes
				    		// back as SHOW_PREFERENCES.
				    		return;
					    }else if (item.getClass() == FreeAirCategoryItem.class){
		    					
		    					// When the launch is not possible, the item goes on through the
		    					// checks below like any other.
		    					if ((DeviceUtil.isCloudAntenna())&&(CydarelApplication.getInstance().launchFreeAirPlayer(this,0)))
		    					   return;
		    					   
						}
						else if (item.getClass() == BrowseDvrCategoryItem.class){
	    					
	    					if ((DeviceUtil.isCloudAntenna())&&(LibApplication.getInstance().launchFreeAirPlayerActivity(this,"com.amlogic.DTVPlayer.DTVPvrManager"))){
	    					   // skipBack makes the Back press that returns from the outside DVR
	    					   // activity do nothing.
	    					   skipBack = true;
	    					   return;
	    					}
	    					   
						}
						else if (item.getClass() == LiveChannel.class){
							((LiveChannel) item).openFreeAirPlayer(this,!DeviceUtil.isCloudAntenna());
							return;
					    }			    
					    if (item.canPlay()){
			    			if (item.UseVLC){			    			
						    	// Only a successful hand-off through the UseVLC route records the
						    	// item as selected.
						    	if (item.viewInVLC(this))
						    	   setSelectedItem(item);			    				
			    			
			    			}else if (item.UseExternalPlayer){
							    if (item.viewInExternalPlayer(this))
							    {
							       skipBack = true;				    			
							       setSelectedItem(item);
							    }
			    			}else if (item.transcodeCompleted()){
			    				// A geo-blocked item is not opened and gets no message here.
			    				if (item.isGeoBlocked(this,null) == false){
			    					setSelectedItem(item);
			    					
			   				        mApp.startDeatilsView(item, this);
			    				}
			    				
			    			}else{
			    				//Show transcode status dialog
			    				String status = item.transcodeStatus(this);
			    				String descr = String.format(getString(R.string.transcode_status_message), status);
			    				
			    				com.cydarel.lib.util.Utils.AlertOk(this,getString(R.string.transcode_status_title),descr);
			    			}
					    }else if (item.Id.equals(settings.DefaultSearchCategoryId)){
							
							startSearchRequest();
					    }else if (item.getClass() == SearchCategoryItem.class){
			        		if (item.getChildren(this,null,1,10000) != null){
			                	Iterator<SearchItem> itr = item.Children.iterator();
			                    while (itr.hasNext()) {
			                    	SearchItem child = itr.next();
			                    	// Here the children get the category's Name as their search
			                    	// term, not a term typed by the user.
			                    	child.setSearchTerm(item.Name);
			                    }
			                	           	
			                }
					    	 
	    					selectCatalogItem(item);
					    }else if ((item.isLoginRequired())&&(!item.showLoginRequired(this))){
					    	//Do nothing for now
					    }else{
					    	boolean result = false;
					    	if (item.isPrivate())
					    	{
					    		// showPrivateRequired returns -1 to stop, 0 to ask for the access
					    		// code, and anything else to continue. For 0 the item is parked in
					    		// PrivateSelectedItem and opened in onActivityResult after
					    		// verification.
					    		int ret = item.showPrivateRequired(this);
					    		if (ret == -1){
					    			result = false;
					    			return;
					    		}else if (ret == 0){
						    		PrivateSelectedItem = item;
						    		
						    		Intent i = new Intent(this, VerifyPrivateAccessCodeActivity.class);
					            	startActivityForResult(i, VERIFY_PRIVATE_VIEW_RESULT);
					            	return;
						    	}else{
						    		result = true;
						    	}
					    	}else{
					    		result = true;
					    	}
					    	
					    	if (result == true){
					    		if (item.canNavigate()){
				    				selectCatalogItem(item);
					    		}
					    	}
					    }
		    		  }
				  }
			  }
			  
			  /**
			   * Opens the platform search UI, prefilled with the last term stored on the
			   * application.
			   */
			  private void startSearchRequest(){
				  CydarelApplication app = CydarelApplication.getInstance();
				  startSearch(app.LastSearchTerm,false,null,false);
			  }
			  
			    
		    /**
		     * Every entry is created here once, most of them hidden; onPrepareOptionsMenu decides
		     * what shows each time the menu is invalidated. The search and clear-search entries
		     * are not added when DeviceUtil's TV-device check is true, which is why
		     * onPrepareOptionsMenu checks those two for null. Remote-control entries go first when
		     * remote control is enabled.
		     */
		    @Override
		    public boolean onCreateOptionsMenu(Menu menu) {
		    	super.onCreateOptionsMenu(menu);
		    	
		    	if (mApp.enableRemoteControl(mListView)) {
		    		mRemoteClient.onCreateOptionsMenu(menu);
		    	}
		        
		    	CydarelApplication app = CydarelApplication.getInstance();
		        // The title names the action the entry will take, so it reads "off" while preview
		        // is on.
		        int previewStatus = R.string.menu_preview_on;
		        if (app.isPreviewOn(mListView))
		        	previewStatus = R.string.menu_preview_off;
		        
		        MenuItem itemPreview = menu.add(0, MENU_PREVIEW, 0, previewStatus);
		    	itemPreview.setIcon(R.drawable.ic_menu_preview);
				itemPreview.setVisible(true);
				com.cydarel.lib.util.Utils.showActionAlways(itemPreview,true);
		        
				if (mCastManager != null){
				}
				
				MenuItem itemPlay = menu.add(0, MENU_PLAY, 0, R.string.menu_play_full);
		    	itemPlay.setIcon(R.drawable.play_button);
				itemPlay.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemPlay,true);
		        
		        MenuItem itemPlayNow = menu.add(0, MENU_PLAYING_NOW, 0, R.string.menu_playing_now);
		        itemPlayNow.setIcon(R.drawable.play_button);
		        itemPlayNow.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemPlayNow,true);
				
		        MenuItem itemStop = menu.add(0, MENU_STOP, 0, R.string.menu_stop);
		        itemStop.setIcon(R.drawable.pause_button);
				itemStop.setVisible(false);	        
				com.cydarel.lib.util.Utils.showActionAlways(itemStop,true);
		        
				MenuItem itemMenu = menu.add(0, MENU_DOWNLOAD_ALL, 0, R.string.menu_download_start);
				itemMenu.setIcon(R.drawable.download_all);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu = menu.add(0, MENU_DOWNLOAD_STOP, 0, R.string.menu_download_stop);
				itemMenu.setIcon(R.drawable.stop_button);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				
				itemMenu = menu.add(0, MENU_REMOVE_FAV, 0, R.string.menu_remove_favorite);
				itemMenu.setIcon(R.drawable.ic_delete);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu = menu.add(0, MENU_ADD_FAV, 0, R.string.menu_add_favorite);
				itemMenu.setIcon(R.drawable.ic_input_add);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				
				itemMenu = menu.add(0, MENU_VIEW_DETAILS, 0, R.string.menu_preview_details);
				itemMenu.setIcon(android.R.drawable.ic_menu_view);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				
				if (!DeviceUtil.isAmazonFireTV()){
					itemMenu = menu.add(0, MENU_SEARCH, 0, R.string.menu_search);
					itemMenu.setIcon(android.R.drawable.ic_menu_search);
					itemMenu.setVisible(false);
					com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				}

				itemMenu = menu.add(0, MENU_WATCHLATER, 0, R.string.menu_add_watchlater);
				itemMenu.setIcon(R.drawable.schedule_cal);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu.setVisible(false);

				itemMenu = menu.add(0, MENU_RECORD, 0, R.string.menu_add_record);
				itemMenu.setIcon(R.drawable.recording_start);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu.setVisible(false);

				itemMenu = menu.add(0, MENU_RECORD_STOP, 0, R.string.menu_record_stop);
				itemMenu.setIcon(R.drawable.recording_stop);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu.setVisible(false);

				itemMenu = menu.add(0, MENU_RECORD_DELETE, 0, R.string.menu_delete);
				itemMenu.setIcon(R.drawable.recording_delete);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,true);
				itemMenu.setVisible(false);
				
				itemMenu = menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_delete_all);
				itemMenu.setIcon(R.drawable.recording_delete);
				itemMenu.setVisible(false);
				
				itemMenu = menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
				itemMenu.setIcon(R.drawable.ic_menu_edit);
				itemMenu.setVisible(false);
				
				itemMenu = menu.add(0, MENU_SHARE, 0, R.string.share_title);
				itemMenu.setIcon(R.drawable.ic_menu_share);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);

				itemMenu = menu.add(0, MENU_CLEAR_HISTORY, 0, R.string.menu_history_clear);
				itemMenu.setIcon(R.drawable.ic_menu_delete);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
				
				itemMenu = menu.add(0, MENU_CLEAR_QUEUE, 0, R.string.menu_queue_clear);
				itemMenu.setIcon(R.drawable.ic_menu_delete);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
				
		        itemMenu = menu.add(0, MENU_CLEAR_DOWNLOADS, 0, R.string.menu_downloads_clear);
		        itemMenu.setIcon(R.drawable.ic_menu_delete);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
				
		        itemMenu = menu.add(0, MENU_CLEAR_FAVORITE, 0, R.string.menu_favorite_clear);
		        itemMenu.setIcon(R.drawable.ic_menu_delete);
				itemMenu.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
				
				if (!DeviceUtil.isAmazonFireTV()){
			        itemMenu = menu.add(0, MENU_CLEAR_SEARCH, 0, R.string.menu_search_clear);
			        itemMenu.setIcon(R.drawable.ic_menu_delete);
					itemMenu.setVisible(false);
					com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
				}
				
		        itemMenu = menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
		        itemMenu.setIcon(R.drawable.ic_menu_preferences);
				com.cydarel.lib.util.Utils.showActionAlways(itemMenu,false);
		        
		        return true;
		    }
		    
			/**
			 * The remote client sees every selection first. Entries handled here return true;
			 * anything else goes to the superclass and returns false.
			 */
			@Override
		    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		    public boolean onOptionsItemSelected(MenuItem item) {
		    	Boolean handled = true;
		    	if (mApp.enableRemoteControl(mListView)){
		    		mRemoteClient.onOptionsItemSelected(item);
		    	}
		        
		    	CydarelApplication app = CydarelApplication.getInstance();
		    	
				int id = item.getItemId();

				switch(id){
				case MENU_PLAY:
					startPlayFullScreen(mPreviewController.getCurrentItem());
					
					invalidateOptionsMenu();
					break;
				case MENU_STOP:
					stopPlay(false,true);
					invalidateOptionsMenu();
					break;

				case MENU_SHARE:
					if (mParent != null)
						ShareUtil.share(this,mParent);
					break;
				case MENU_SEARCH:
					startSearchRequest();
					invalidateOptionsMenu();
					break;
				case MENU_DOWNLOAD_ALL:
					startDownloadService(true);
					invalidateOptionsMenu();
					break;
				case MENU_DOWNLOAD_STOP:
					stopDownloadService();
					invalidateOptionsMenu();
					break;

				case MENU_PREFERENCES:
		            Intent i = new Intent(this, CydarelUserPreferences.class);
		            // Preview stops with its position kept. The three values are captured before
		            // the launch so completePreferenceUpdate can tell what changed.
		            stopPlay(true,false);
		            
		        	mMediaLanguage     = app.getLanguage();
		        	mNavigationLanguage    = app.getUILanguage();
		        	mPrivateAccessCode = app.getPrivateAccessCode();
		        	
		            startActivityForResult(i, SHOW_PREFERENCES);
		            invalidateOptionsMenu();
					break;

				case MENU_PREVIEW:
					togglePreview(mPreviewController.getCurrentItem());
		    		invalidateOptionsMenu();
					break;
				case MENU_PLAYING_NOW:
			        if (app.isBackgroundPlayOn()){
			        	openPlayingNow();
			    		invalidateOptionsMenu();
			        }
					break;

				case MENU_EXIT:
			        exitApplication();
					break;
						
				case MENU_ADD_FAV:
					if (mParent != null){
						mParent.addToFavorites(this);
					}
					break;
					
				case MENU_VIEW_DETAILS:
					
			        if (app.isPreviewOn(mListView))
			        {
    					navigateItem(mPreviewController.getCurrentItem());
			    		invalidateOptionsMenu();
			        }
					break;
				case MENU_REMOVE_FAV:
					if (mParent != null)
						mParent.removeFromFavorites(this);
					break;
					
				case MENU_DELETE_ALL:
					deleteAll(mParent);
					break;					
				case MENU_RECORD_DELETE:
					deleteRecording(mParent);
					break;

				case MENU_RECORD_STOP:
					if (mParent != null)					
						mParent.stopRecording(this);
					break;
				case MENU_RECORD:
					if (mParent != null)					
						mParent.addToRecord(this);					
					break;
				
				case MENU_WATCHLATER:
					if (mParent != null)
						mParent.addToWatchLater(this);
					break;
					
				// The action bar's home/up button goes to the top level, not one step back.
				case android.R.id.home:
					goHome();
					invalidateOptionsMenu();
					break;
					
				case MENU_CLEAR_HISTORY:
					if (mParent != null){
						clearHistory();
			    		invalidateOptionsMenu();
					}
					break;										
				case MENU_CLEAR_QUEUE:
					if (mParent != null){
						clearQueue();
			    		invalidateOptionsMenu();
					}
					break;										
				case MENU_CLEAR_DOWNLOADS:
					if (mParent != null){
						clearDownloads();
			    		invalidateOptionsMenu();
					}
					break;	
					
				case MENU_CLEAR_FAVORITE:
					if (mParent != null){
						clearFavorite();
			    		invalidateOptionsMenu();
					}
					break;		
					
				case MENU_CLEAR_SEARCH:
					if (mParent != null){
						clearSearch();
			    		invalidateOptionsMenu();
					}
					break;										

					
				case MENU_RENAME:
					rename(mParent);
					break;
					
					
				default:
					super.onOptionsItemSelected(item);
					handled = false;
					break;					
				}

		        return handled;
		    }
			
			/**
			 * Null-tolerant helpers shared by the options menu, which passes mParent, and the
			 * context menu, which passes the long-pressed row.
			 */
			private void deleteRecording(BaseItem item){
				if (item != null)
					item.deleteRecording(this);
			}
			
			private void deleteAll(BaseItem item){
				if (item != null)
					item.deleteAll(this);
			}			
			/**
			 * Only an exact LocalDvrItem can be renamed. Its Key is sent under ITEM_KEY, and
			 * RENAME_RESULT reloads the level with fresh children.
			 */
			private void rename(BaseItem item){
				if ((item != null)&&(item.getClass() == LocalDvrItem.class)){
					Intent i = new Intent(this, RenameItemActivity.class);
			    	i.putExtra("ITEM_KEY", item.Key);
			    	startActivityForResult(i, RENAME_RESULT);
				}
			}			

		    /**
		     * Sets visibility and titles for the entries made in onCreateOptionsMenu. Share
		     * follows isShareableContent, and watch-later and record follow mParent's abilities.
		     * Favourites show remove when mParent is a favourite, or else add when it can become
		     * one. Search is hidden inside search levels. Download start and stop alternate on
		     * IsDowloading within download categories, and each clear entry needs its category
		     * class plus children. Class tests use exact classes, so subclasses never match.
		     */
		    @Override
		    public boolean onPrepareOptionsMenu(Menu menu) {
		    	super.onPrepareOptionsMenu(menu);
		    	
		    	mRemoteClient.onPrepareOptionsMenu(menu);
		    	
		    	CydarelApplication app = CydarelApplication.getInstance();
		    	
		    	MenuItem itemShare = menu.findItem(MENU_SHARE);
		    	if (!isShareableContent()){
		    		itemShare.setVisible(false);
		    	}else{
		    		itemShare.setVisible(true);
		    	}
		    	
		    	if (mParent != null){
			    	MenuItem itemWatchLater = menu.findItem(MENU_WATCHLATER);
					if (!mParent.canWatchLater()){
						itemWatchLater.setVisible(false);
			        }else{
						itemWatchLater.setVisible(true);
			        }
			    	MenuItem itemRecord = menu.findItem(MENU_RECORD);
					if (!mParent.canRecord()){
						itemRecord.setVisible(false);
			        }else{
						itemRecord.setVisible(true);
			        }
		    	}
		    	
				int previewStatus = R.string.menu_preview_on;
				if (app.isPreviewOn(mListView))
				    previewStatus = R.string.menu_preview_off;
				
				MenuItem itemPreview = menu.findItem(MENU_PREVIEW);
				itemPreview.setTitle(previewStatus);
					
				MenuItem itemPlayingNow = menu.findItem(MENU_PLAYING_NOW);
			    if (app.isBackgroundPlayOn()){
					itemPlayingNow.setVisible(true);
			    }else{
			    	itemPlayingNow.setVisible(false);
			    }
				
				MenuItem itemDownloadAll = menu.findItem(MENU_DOWNLOAD_ALL);
				MenuItem itemDownloadStop = menu.findItem(MENU_DOWNLOAD_STOP);
				itemDownloadAll.setVisible(false);
				itemDownloadStop.setVisible(false);
				

				MenuItem itemPlay = menu.findItem(MENU_PLAY);
				MenuItem itemStop = menu.findItem(MENU_STOP);
				itemPlay.setVisible(false);
				itemStop.setVisible(false);
				
				MenuItem itemDetails = menu.findItem(MENU_VIEW_DETAILS);
		    	
				if (app.isPreviewOn(mListView)){
					itemDetails.setVisible(true);
				}else{
					itemDetails.setVisible(false);
				}
				
				MenuItem itemRemoveFav = menu.findItem(MENU_REMOVE_FAV);
				MenuItem itemAddFav = menu.findItem(MENU_ADD_FAV);


				itemRemoveFav.setVisible(false);
				itemAddFav.setVisible(false);
				
				MenuItem itemSearch = menu.findItem(MENU_SEARCH);
				
				if (itemSearch != null)
					itemSearch.setVisible(false);
				
				if (mParent != null){
					if (mParent.isFavorite()){
						itemRemoveFav.setVisible(true);
					}else if(mParent.isFavoribleContent()){
						itemAddFav.setVisible(true);
					}					
				}
				
				if ((mParent != null)&&(itemSearch != null)){

					if ((mParent.getClass() == SearchItem.class)||(mParent.getClass() == SearchCategoryItem.class)||(mParent.getClass() == SearchPersonalCategoryItem.class)){
						itemSearch.setVisible(false);
					}else{
						itemSearch.setVisible(true);
					}
				}
					
				if ((mParent.getClass() == DownloadCategoryItem.class)||(mParent.getClass() == DownloadVideoCategoryItem.class)||(mParent.getClass() == DownloadAudioCategoryItem.class)){
					itemDownloadAll.setVisible(!CydarelApplication.getInstance().IsDowloading);
					itemDownloadStop.setVisible(CydarelApplication.getInstance().IsDowloading);
				}	

				
				MenuItem itemClearHistory = menu.findItem(MENU_CLEAR_HISTORY);
				if ((mParent.getClass() == HistoryVideoCategoryItem.class)||(mParent.getClass() == HistoryAudioCategoryItem.class)||(mParent.getClass() == HistoryRadioCategoryItem.class)||(mParent.getClass() == HistoryLiveTVCategoryItem.class)||(mParent.getClass() == HistoryLiveOnDemandCategoryItem.class)){
					if (mParent.ChildrenCount > 0)
						itemClearHistory.setVisible(true);					
					else
						itemClearHistory.setVisible(false);
				}else{
					itemClearHistory.setVisible(false);
				}

				MenuItem itemClearQueue = menu.findItem(MENU_CLEAR_QUEUE);
				if ((mParent.getClass() == VideoQueueCategoryItem.class)||(mParent.getClass() == AudioQueueCategoryItem.class)){
					if (mParent.ChildrenCount > 0)
						itemClearQueue.setVisible(true);					
					else
						itemClearQueue.setVisible(false);
				}else{
					itemClearQueue.setVisible(false);
				}
					
				MenuItem itemClearDownloads = menu.findItem(MENU_CLEAR_DOWNLOADS);
				if ((mParent.getClass() == DownloadVideoCategoryItem.class)||(mParent.getClass() == DownloadAudioCategoryItem.class)){
					if (mParent.ChildrenCount > 0)
						itemClearDownloads.setVisible(true);					
					else
						itemClearDownloads.setVisible(false);
				}else{
					itemClearDownloads.setVisible(false);
				}
				
				MenuItem itemClearSearch = menu.findItem(MENU_CLEAR_SEARCH);
				if (itemClearSearch != null){				
					// Personal search must have more than one child before clearing is offered.
					if ((mParent.getClass() == SearchPersonalCategoryItem.class)&&(mParent.ChildrenCount > 1)){
						itemClearSearch.setVisible(true);					
					}else{
						itemClearSearch.setVisible(false);
					}
				}
				
				MenuItem itemClearFavorite = menu.findItem(MENU_CLEAR_FAVORITE);
				if ((mParent.getClass() == FavoriteChannelsCategoryItem.class)&&(mParent.ChildrenCount > 0)){
					itemClearFavorite.setVisible(true);
					itemClearFavorite.setTitle(R.string.menu_favorite_clear_channels);
				}else if (((mParent.getClass() == FavoriteProgramsCategoryItem.class)||(mParent.getClass() == FavoriteAudioProgramsCategoryItem.class)||(mParent.getClass() == FavoriteAudioQueuedProgramsCategoryItem.class)||(mParent.getClass() == FavoriteVideoProgramsCategoryItem.class)||(mParent.getClass() == FavoriteVideoQueuedProgramsCategoryItem.class)||(mParent.getClass() == FavoriteLiveTVProgramsCategoryItem.class)||(mParent.getClass() == FavoriteRadioProgramsCategoryItem.class))&&(mParent.ChildrenCount > 0)){
					itemClearFavorite.setVisible(true);
					itemClearFavorite.setTitle(R.string.menu_favorite_clear_programs);
				}else if ((mParent.getClass() == FavoritesCategoriesCategoryItem.class)&&(mParent.ChildrenCount > 0)){
					itemClearFavorite.setVisible(true);
					itemClearFavorite.setTitle(R.string.menu_favorite_clear_categories);
				}else if ((mParent.getClass() == FavoritesCategoriesByTypeCategoryItemBase.class)&&(mParent.ChildrenCount > 0)){
					itemClearFavorite.setVisible(true);
					itemClearFavorite.setTitle(R.string.menu_favorite_clear_categories);
				}else{
					itemClearFavorite.setVisible(false);
				}
					
				return true;
		    }
			
			/**
			 * Applies settings after the preferences screen. Preview is switched to the stored
			 * state, and for an active device the languages are sent to DeviceService in the
			 * background. When the mode changed, a background device check runs first. Its
			 * onPostExecute then clears the stack, drops the featured children, opens the new top
			 * category and only then calls completePreferenceUpdate. When the mode is unchanged,
			 * that call happens at once.
			 */
			private void updateFromPreferences(){
				
		    	CydarelApplication app = CydarelApplication.getInstance();
		    	mPreviewController.togglePreview(app.isPreviewOn(),false);
		    	if (AccountUtil.IsDeviceActive(this, false, false, false, true,0)){
			    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
				    	protected Void doInBackground(Void... params)
						{
				        	CydarelApplication app = CydarelApplication.getInstance();
				    		final DeviceService service = new DeviceService(null, NavList.this);
				    		String user = app.getUserId_2();
				            service.updateDevicePreferences(user, app.getDeviceCode(), "", app.getLanguage(), app.getUILanguage());
				            
							return null;
						}
						
						@Override
				    	protected void onPostExecute(Void result) {
					    }						
			    	};
			    	
					task.execute((Void[]) null);
		    	}		    	
		    	
		        if (!mAppMode.equalsIgnoreCase(mApp.getCydarelMode())){
			    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				    	@Override
				    	protected Void doInBackground(Void... params)
				        {
				        	AccountUtil.IsDeviceActive(NavList.this, true, false, false, false,0);
				            return null;
				        }
		
						
				    	@Override
				    	protected void onPostExecute(Void result) {
				    		Catalog.getInstance().clearTheTop();
			            	mAppMode = mApp.getCydarelMode();
				    		FeaturedCategoryItem.getInstance().nullChildren();
				    		CategoryItem item = mApp.getTopCategory(true);
				    		navigateItem(item);
				    		
				    		completePreferenceUpdate();
					    }						
			    	};
			    	
					task.execute((Void[]) null);
		        }else{
		        	completePreferenceUpdate();
		        }
			}
			
			/**
			 * Rebuilds from the top when the UI or media language changed, after changeLanguages,
			 * or failing that when the private access code changed. The comparisons ignore case,
			 * so a snapshot of "en" against a current "fr" triggers the reload. The snapshot is
			 * then updated, so the next comparison starts from the current values.
			 */
			private void completePreferenceUpdate(){
		    	CydarelApplication app = CydarelApplication.getInstance();
		    	
				if ((!mNavigationLanguage.equalsIgnoreCase(app.getUILanguage())) || (!mMediaLanguage.equalsIgnoreCase(app.getLanguage()))){
					//reload everything with new language
					app.changeLanguages();
					Catalog.getInstance().clearTheTop();
		    		CategoryItem item = mApp.getTopCategory(true);
		    		navigateItem(item);
				}else if (!mPrivateAccessCode.equalsIgnoreCase(app.getPrivateAccessCode())){
					Catalog.getInstance().clearTheTop();
		    		CategoryItem item = mApp.getTopCategory(true);
		    		navigateItem(item);
				}

	    		mNavigationLanguage = app.getUILanguage();
	    		mMediaLanguage     = app.getLanguage();
	    		mPrivateAccessCode = app.getPrivateAccessCode();
		    	
				mListAdapter.notifyDataSetChanged();
			}
		    
			/**
			 * Dispatches results by request code. RENAME_RESULT reloads the level. A verified
			 * private code opens the waiting item. SHOW_PREFERENCES applies settings. A genre
			 * result sets the activity up again from the returned extras. Result
			 * REMOTE_CONTROL_CHOICE_OK_CONTROLLER for REMOTE_CONTROL_CHOICE goes home. Request
			 * SELECT_TV_SERVICE reloads on OK and steps back on cancel. The menu is refreshed in every
			 * case.
			 */
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);	
				if (requestCode == RENAME_RESULT) {
					reloadItem(true);			
				}else if (requestCode == VERIFY_PRIVATE_VIEW_RESULT) {
					if (resultCode != Activity.RESULT_OK){
						PrivateSelectedItem = null;
					}else{
	    				if (PrivateSelectedItem != null){
	    					PrivateSelectedItem.PrivateAccessVerifed = true;
	    					selectCatalogItem(PrivateSelectedItem);
	    				}
					}
				}else if (requestCode == SHOW_PREFERENCES) {
					updateFromPreferences();
					startDownloadService(false);
				} else if (requestCode == 2) {
					//Nothing to do when returning from the player
				}else if (requestCode == GENRE_LIST_CODE && resultCode == Activity.RESULT_OK  && data != null){
		            //user selected a genre
					if (mListAdapter != null)
						mListAdapter.notifyDataSetChanged();
					
					if (setupActivity(data.getExtras()))
			    		setupViews(1,true);
					
		        }else if (requestCode == RemoteClientDelegate.REMOTE_CONTROL_CHOICE){
		        	
		        	switch (resultCode){
		        	case RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_CONTROLLER:
		        		goHome();
		        		break;

		        	}
		        }else if (requestCode == SelectTVService.SELECT_TV_SERVICE){
		        	
		        	switch (resultCode){
		        	case Activity.RESULT_OK:
		        		reloadItem(false);
		        		break;
		        	case Activity.RESULT_CANCELED:
		        		goBack(false);
		        		break;
		        	}
		        }
		        
		        invalidateOptionsMenu();
		    }

		    /**
		     * Opens the full-screen player for an item, or for the preview's item when none is
		     * given and preview is on. The intent carries no item; setSelectedItem records it as
		     * the catalog's current item first. An item that has not finished transcoding gets a
		     * status dialog, and a geo-blocked one gets nothing.
		     */
		    private void startPlayFullScreen(BaseItem item){
		    	if ((item == null)&&(CydarelApplication.getInstance().isPreviewOn(mListView)))
		    		item = mPreviewController.getCurrentItem();
		    	
		    	if (item != null){
					if (item.transcodeCompleted()){
			    		if (item.isGeoBlocked(this,null) == false){
							setSelectedItem(item);
							
							Intent startIntent = new Intent(this, VideoPlayerView.class);
		 					startIntent.putExtra("CHECK_FOR_RESUME",true);
		 					
		 					startActivityForResult(startIntent,0);
			    		}
					}else{
						//Show transcode status dialog
						String status = item.transcodeStatus(this);
						String descr = String.format(getString(R.string.transcode_status_message), status);
	    				
	    				com.cydarel.lib.util.Utils.AlertOk(this,getString(R.string.transcode_status_title),descr);
					}

		    	}
		    }
		    
		    /**
		     * Toggles preview from the menu or play/pause key. SelectedItem is set first. With an
		     * item, a running preview is stopped and closed; otherwise that item starts
		     * previewing. With no item, the controller flips the stored preview state. Either way,
		     * focus returns to the list and the menu is refreshed.
		     */
		    private void togglePreview(BaseItem item){
		    	SelectedItem = item;
		    	if (item != null){
		    		
		    		if (CydarelApplication.getInstance().isPreviewOn(mListView)){
						if (DeviceUtil.isTouchMode(mListView))
							stopPlay(false,true);
						else
							stopPlay(false,true);
		    		}
		    		else{
		    			NavList.this.startPlay(item,false);
		    		}
		    		
		    	}
		    	else{
		    		Boolean isPreviewOn = mApp.isPreviewOn(mListView);
		    		mPreviewController.togglePreview(!isPreviewOn,true);
		    		mListAdapter.notifyDataSetChanged();
		    	}
		    	
		    	setFocusToList();
		    	
	    		invalidateOptionsMenu();		    	
		    }
		    
		    /**
		     * Context-menu preview: the item starts previewing, marked as chosen by the user.
		     */
		    private void setPreview(BaseItem item){
		    	  if (item != null){   			
		    			NavList.this.startPlay(item,true);
		    	  }
		    }
		    
			/**
			 * Starts a preview of an item that can play, has finished transcoding and is not
			 * geo-blocked. The application's preview flag is turned on and the controller receives
			 * the item before starting. setSelectedItem runs first, stopping any earlier item that
			 * is still playing.
			 */
			private void startPlay(BaseItem item,Boolean _CurrentItemSelectedByUser){
				setSelectedItem(item);
				if (SelectedItem != null){
					if (SelectedItem.canPlay()){
						if (SelectedItem.transcodeCompleted()){
				    		if (item.isGeoBlocked(this,null) == false){
								CydarelApplication.getInstance().setPreview(true);
								mPreviewController.SetCurrentItem(SelectedItem,_CurrentItemSelectedByUser);
									
								mPreviewController.startPlay(true);
					            mListAdapter.notifyDataSetChanged();
				    		}
						}else{
							//Show transcode status dialog
							String status = SelectedItem.transcodeStatus(this);
							String descr = String.format(getString(R.string.transcode_status_message), status);
		    				
		    				com.cydarel.lib.util.Utils.AlertOk(this,getString(R.string.transcode_status_title),descr);
						}

					}
				}
			}
			
			/**
			 * Resumes the preview only after the views exist. The rows are redrawn and focus
			 * restored whatever the controller returns.
			 */
			private void resumePlay(Boolean addFlags){
				if (isLoadedViews){					
					if (mPreviewController.resumePlay()){
					}
					mListAdapter.notifyDataSetChanged();
					setFocusToList();
				}
			}			
			
			/**
			 * resume is passed to the controller's stopPlay. closePreview also turns preview off
			 * in the application and the controller, then redraws the rows. Menu stops pass
			 * (false, true), while lifecycle and selection stops pass (true, false).
			 */
			private void stopPlay(Boolean resume, Boolean closePreview){
				
				if (mPreviewController != null)
	    			mPreviewController.stopPlay(resume);
				
				if (closePreview){
					CydarelApplication.getInstance().setPreview(false);
					
					if (mPreviewController != null)
						mPreviewController.turnOffPreview();
					mListAdapter.notifyDataSetChanged();
				}
			}
		    
			/**
			 * Acts only on an item that is playing in the background. The service is bound before
			 * it is told to stop.
			 */
			private void stopPlayBackground(BaseItem item){
				if (item.isBackgroundPlaying()){
					mBackgroundPlayController.bindService();
					mBackgroundPlayController.stopPlay(true);
					mListAdapter.notifyDataSetChanged();
				}
			}	
			
			/**
			 * Restarts background play after the views are rebuilt. The stored item id is turned
			 * into a ContentItem off the UI thread, and playback starts back on it. When
			 * background play is off or the id is not positive, the flag is cleared instead.
			 */
			private void resumeBackgroundPlay(){
				CydarelApplication app = CydarelApplication.getInstance();
				final int itemId = app.getBackgroundPlayItem();
				if ((app.isBackgroundPlayOn())&&(itemId > 0)){
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						BaseItem item = null;
						@Override
						protected Void doInBackground(Void... params) {				
							item = ContentItem.getContentItem(itemId,NavList.this);
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							startPlayBackground(item, false);
						}
					};
					task.execute((Void[]) null);
				}else{
					app.setBackgroundPlay(false);
				}
			}
						
			/**
			 * Background play needs the same checks as preview, plus audio focus from the preview
			 * controller; without focus nothing starts. The service is bound before the item is
			 * set and started.
			 */
			private void startPlayBackground(BaseItem item,Boolean _CurrentItemSelectedByUser){
				if (item != null){
					
					if (item.canPlay()){
						if (item.transcodeCompleted()){
				    		if (item.isGeoBlocked(this,null) == false){
				    			if (mPreviewController.requestAudioFocus()){
									mBackgroundPlayController.bindService();
									mBackgroundPlayController.setCurrentItem(item,_CurrentItemSelectedByUser,null);
									mBackgroundPlayController.startPlay(true,this);
									mListAdapter.notifyDataSetChanged();
				    			}
				    		}
						}else{
							//Show transcode status dialog
							String status = item.transcodeStatus(this);
							String descr = String.format(getString(R.string.transcode_status_message), status);
		    				
		    				com.cydarel.lib.util.Utils.AlertOk(this,getString(R.string.transcode_status_title),descr);
						}

					}
				}
			}		    
			
		    /**
		     * Starts DownloadService, telling it through DownloadAlarmReceiver_now whether to
		     * download now. If a download-now request fails the network check, it is downgraded,
		     * and the connection handler runs with no reply handler. IsDowloading records the
		     * final request before startService, so the menu's start and stop entries follow it
		     * even if the start throws.
		     */
		    private void startDownloadService(Boolean start){
		    	Intent startIntent;
	    	
		    	if ((start) && (!NetworkUtil.IsNetworkUp2(this, true,getString(R.string.download_network_setting), true))){
		    		start = false;
			        NetworkConnectionChangeHandler.handleConnectionChange(this, null);
		    	}
		    	
				startIntent = new Intent( this, DownloadService.class);
		    	startIntent.putExtra("DownloadAlarmReceiver_now", start);
		    	
		    	CydarelApplication.getInstance().IsDowloading = start;
		    	try{
		    		startService(startIntent); 
		    	} catch (Exception ex) {}
		    }
		    
		    /**
		     * IsDowloading is cleared only when stopService does not throw.
		     */
		    private void stopDownloadService(){
		    	
		    	try{
		    		stopService(new Intent(this, DownloadService.class));
		    		CydarelApplication.getInstance().IsDowloading = false;
		    	} catch (Exception ex) {}
		    }
		    
		    private void refreshList(){
		    	if (mNeedRefresh){
		    		mListAdapter.notifyDataSetChanged();
		    		mNeedRefresh = false;
		    	}
		    }
		    
		    /**
		     * Nothing here runs until setupViews has finished. A pending retry after a failed load
		     * goes through getNextPage(false). The cast manager is fetched again; the consumer and
		     * UI counter added here are removed and decremented in onPause.
		     */
		    @Override
		    protected void onResume(){
		        super.onResume();
		        
		        if (isLoadedViews){

		        	mRemoteClient.onResume();
		        	
			        if (isLoaded)
			        	resumePlay(false);
			        
			    	if (reloadOnResume){
			    		reloadOnResume = false;
			    		getNextPage(false);
			    	}
			    	
		    		mCastManager = mApp.getCastManager(this);
			    	if (mCastManager != null){
			    		mCastManager.addVideoCastConsumer(mCastConsumer);
				        mCastManager.incrementUiCounter();

			    		configureMini();
			    	}
			    	
			    	mListAdapter.notifyDataSetChanged();				            
		        }
		    }
		    
		    /**
		     * The preview stops with its position kept, so onResume can continue it.
		     */
		    @Override
		    protected void onPause(){
		        super.onPause();
		        
		        if (isLoaded)
		        	stopPlay(true,false);
		        
		    	if (mCastManager != null){
			        mCastManager.decrementUiCounter();
			        mCastManager.removeVideoCastConsumer(mCastConsumer);
		    	}
		    	
		    	mRemoteClient.onPause();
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
			    getDelegate().onStop();
			}
		   
		    /**
		     * Cast cleanup runs for any instance that has a cast manager. Preview teardown, the
		     * update receiver and the network listener exist only after a loaded start, so they
		     * are guarded by isLoaded.
		     */
		    @Override
		    protected void onDestroy()
		    {
		        super.onDestroy();
		        
		        getDelegate().onDestroy();
		        
		    	if (mCastManager != null){
			    	if (mMini != null){
				    	mMini.removeOnMiniControllerChangedListener(mCastManager);
				    	mCastManager.removeMiniController(mMini);
			    	}
		        	mCastManager.clearContext(this);
		    	}
		        		        
		        if (isLoaded){
				    if (mPreviewController != null){
				    	mPreviewController.Destroy();
				    }
		        	
		    		try {
		    			if (mServiceReceiverRegistered){
		    				unregisterReceiver(mServiceIntentReceiver);
		    			}
		    		} catch (Exception ex) {}

		    		if (mNetworkConnectivityListener != null)
		    			mNetworkConnectivityListener.stopListening();
		        }
		    }		    
	
		
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
			 /**
			  * Handles long-press entries for the row at the menu's position, which is kept in
			  * selected for the update receiver. A menu without adapter info returns false. The
			  * download, delete and add ids are consumed without any action.
			  */
			 @Override
			 public boolean onContextItemSelected(MenuItem item) {
			  AdapterView.AdapterContextMenuInfo info;
			  Boolean handled = false;
			  try {
			           info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			  } catch (ClassCastException e) {
			           return handled;
			  }
			 		 
			  selected = (BaseItem) (getListAdapter()).getItem(info.position);
			  
			  int menuId = item.getItemId();
			  switch(menuId){
			   case NavList.MENU_DOWNLOAD:
			    handled = true;
			    break;
			   case NavList.MENU_PLAY:
				    startPlayFullScreen(selected);
					invalidateOptionsMenu();
				    handled = true;
				   break;				    
			   case NavList.MENU_STOP:
					setSelectedItem(selected);
					stopPlay(false,true);
					invalidateOptionsMenu();
				    handled = true;
				   break;		    
			   case NavList.MENU_DELETE:
				    handled = true;
				   break;
			   case NavList.MENU_PREVIEW:
					setPreview(selected);
					invalidateOptionsMenu();
				    handled = true;
				   break;		
			   // Program rows open ContentParentView with type 2 and channel rows with type 3,
			   // after the item is registered in the catalog under the same type. The tracking
			   // path gains the row's name, HTML-encoded for programs. Other rows open through
			   // navigateItem.
			   case NavList.MENU_VIEW:
				   if (selected.getClass() == ProgramItem.class){					   
						Context context = getApplicationContext();
			    		Intent i = new Intent(context, ContentParentView.class);
			    		i.putExtra("itemId", Integer.parseInt(selected.Id));
		            	i.putExtra("type", 2);
			    		
		        		Catalog c = Catalog.getInstance();
		        		c.addItem(selected, 2);  								
		            	
			    		startActivity(i);	
						if (mTrackPath.length() > 0)
							mTrackPath = mTrackPath + "/";
			    		
			    		mTrackPath = mTrackPath + HTMLUtils.encode(selected.Name);
			    		
			    		mApp.trackPageView(mTrackPath);
			    		
				   }else if (selected.getClass() == ChannelItem.class){
						Context context = getApplicationContext();
			    		Intent i = new Intent(context, ContentParentView.class);
			    		i.putExtra("itemId", Integer.parseInt(selected.Id));
		            	i.putExtra("type", 3);
			    		
		        		Catalog c = Catalog.getInstance();
		        		c.addItem(selected, 3);  								
		            	
			    		startActivity(i);	
						
						if (mTrackPath.length() > 0)
							mTrackPath = mTrackPath + "/";
			    		
			    		mTrackPath = mTrackPath + selected.Name;
			    		mApp.trackPageView(mTrackPath);
				   }else{
						navigateItem(selected);	
				   }
			    handled = true;
			    break;				    
			   case NavList.MENU_ADD:
				   handled = true;
			    break;		    
			   
			   case MENU_ADD_FAV:
				   if (selected != null){
						selected.addToFavorites(this);
						invalidateOptionsMenu();
				   }

				   handled = true;
			    break;
			   case MENU_REMOVE_FAV:
				   if (selected != null)
						selected.removeFromFavorites(this);

				   handled = true;
			    break;
			   // The add and delete download entries are offered only for rows that report
			   // canDownload, and this cast to ContentItem relies on that.
			   case MENU_DOWNLOAD_ADD:
				   if (selected != null)
					   ((ContentItem)selected).addToDownloads(this);
				   
				   handled = true;
    			break;	
    				
			   case MENU_SHARE:
				   if (selected != null)
						ShareUtil.share(this,selected);
				   handled = true;
    			break;				    				   
			   case MENU_DOWNLOAD_DELETE:
				   if (selected != null)
					   ((ContentItem)selected).deleteFromDownloads(this);
				   handled = true;
    			break;				    
			   case MENU_PLAY_BACKGROUND:				    
				    startPlayBackground(selected,true);
					invalidateOptionsMenu();
				    handled = true;
				   break;				    				   
			   case MENU_STOP_BACKGROUND:
					stopPlayBackground(selected);
					invalidateOptionsMenu();
				    handled = true;
				   break;		    					   
			   case MENU_WATCHLATER:
				   if (selected != null)
						selected.addToWatchLater(this);
				   handled = true;
    			break;
			   case MENU_RECORD:
				   if (selected != null)
						selected.addToRecord(this);
				   handled = true;
    			break;
			   case MENU_RECORD_STOP:
				   if (selected != null)
						selected.stopRecording(this);
				   handled = true;
    			break;
			   case MENU_RECORD_DELETE:
					deleteRecording(selected);
				   handled = true;
    			break;
			   case MENU_RENAME:
					rename(selected);
				   handled = true;
    			break;
			   case MENU_DELETE_ALL:
					deleteAll(selected);
				   handled = true;
    			break;    				      				    				    			    				
			   default:
			    handled = false;
			    break;
			  }

			 return handled;
			 }

			 /**
			  * Builds the long-press menu for a row. Rows that cannot play, or play in an external
			  * player, get details, favourites and share only when they are programs or channels,
			  * favourites for program categories, then recording and edit entries from their
			  * abilities. Playable rows get details, play or preview entries, background play when
			  * not paid, queue or favourite entries, download add or delete, ability entries and
			  * share.
			  */
			 @Override
			 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			  AdapterView.AdapterContextMenuInfo info;
			  try {
			           info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			  } catch (ClassCastException e) {
			           return;
			  }

			  BaseItem item = (BaseItem) (getListAdapter()).getItem(info.position);		       
			   if (item != null){
				   
				     // This branch includes external-player items even when they can play.
				     if (!item.canPlay() || item.UseExternalPlayer) {
				    	 if ((item.getClass() == ProgramItem.class) || (item.getClass() == ChannelItem.class)){
				           
				           menu.setHeaderTitle(item.Name);
					       MenuItem itemDetails = menu.add(0, NavList.MENU_VIEW, 0, R.string.menu_view_details);
					       itemDetails.setIcon(R.drawable.ic_menu_info_details);
					       
				    	   if (item.isFavorite()){
						       MenuItem itemPreview = menu.add(0, MENU_REMOVE_FAV, 0, R.string.menu_remove_favorite);
						       itemPreview.setIcon(R.drawable.btn_close_normal);
				    	   }else{
						       MenuItem itemPreview = menu.add(0, MENU_ADD_FAV, 0, R.string.menu_add_favorite);
						       itemPreview.setIcon(R.drawable.ic_menu_star);   		    		   
				    	   }	
				    	   
					       if (item.isShareableContent()){
							    MenuItem itemShare = menu.add(0, MENU_SHARE, 0, R.string.share_title);
							    itemShare.setIcon(R.drawable.ic_menu_share);
					       }		
				    	   
				    	 }
				         
					     if ((item.getClass() == ProgramCategoryItem.class)){
					           menu.setHeaderTitle(item.Name);
							   if (item.isFavorite()){
								       MenuItem itemPreview = menu.add(0, MENU_REMOVE_FAV, 0, R.string.menu_remove_favorite);
								       itemPreview.setIcon(R.drawable.ic_delete);
						       }else{
						    	   MenuItem itemPreview = menu.add(0, MENU_ADD_FAV, 0, R.string.menu_add_favorite);
						    	   itemPreview.setIcon(R.drawable.ic_input_add);
						       }	
						       
					     }			     
					     if (item.canWatchLater()){
					         MenuItem itemWatchLater = menu.add(0, MENU_WATCHLATER, 0, R.string.menu_add_watchlater);
					         itemWatchLater.setIcon(R.drawable.schedule_cal);		    		    
					     }
					     if (item.canRecord()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD, 0, R.string.menu_add_record);
					         itemRecord.setIcon(R.drawable.recording_start);		    		    
					     }
					     if (item.canStop()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD_STOP, 0, R.string.menu_record_stop);
					         itemRecord.setIcon(R.drawable.recording_stop);		    		    
					     }
					     if (item.canDelete()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD_DELETE, 0, R.string.menu_delete);
					         itemRecord.setIcon(R.drawable.recording_delete);		    		    
					     }
					     if (item.canDeleteAll()){
					         MenuItem itemRecord = menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_delete_all);
					         itemRecord.setIcon(R.drawable.recording_delete);		    		    
					     }				     
					     if (item.canRename()){
					         MenuItem itemRecord = menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
					         itemRecord.setIcon(R.drawable.ic_menu_edit);		    		    
					     }				     
			     }else{
			    	 menu.setHeaderTitle(item.Name);
				     MenuItem itemDetails = menu.add(0, NavList.MENU_VIEW, 0, R.string.menu_view_details);
				     itemDetails.setIcon(R.drawable.ic_menu_info_details);
				     
			    	 Boolean showPlay = true;

			    	 // A paid item offers play only when the application reports a live service.
			    	 if (item.isPaid()){
					    DeviceServiceIds service = mApp.isLiveService();
						if (service == null)
							showPlay = false;
			    	 }
			    	 
			    	 if ((showPlay)&&(!item.UseExternalPlayer)){	 
					     // A row that is already previewing offers stop and full screen; any other
					     // row offers preview and full screen.
					     if ((item.isPlaying())&&(CydarelApplication.getInstance().isPreviewOn(mListView))){
					    	 MenuItem itemStop = menu.add(0, NavList.MENU_STOP, 0, R.string.menu_stop);
					    	 itemStop.setIcon(R.drawable.stop_button);        
					    	 
						     MenuItem itemPlay = menu.add(0, NavList.MENU_PLAY , 0, R.string.menu_play_full);
						     itemPlay.setIcon(R.drawable.ic_media_fullscreen);
					     }else{
					    	 MenuItem itemPreview = menu.add(0, NavList.MENU_PREVIEW, 0, R.string.menu_preview_show);
						     itemPreview.setIcon(R.drawable.ic_menu_preview);
					    	 
						     MenuItem itemPlay = menu.add(0, NavList.MENU_PLAY , 0, R.string.menu_play_full);
						     itemPlay.setIcon(R.drawable.play_button);   
					     }
			    	 }
				         
					     if (!item.isPaid()){
							   if ((item.isBackgroundPlaying())&&(CydarelApplication.getInstance().isBackgroundPlayOn())){
							    	 MenuItem itemStop = menu.add(0, NavList.MENU_STOP_BACKGROUND, 0, R.string.menu_stop_background);
							    	 itemStop.setIcon(R.drawable.stop_button);        
							     }else{	    
							    	 MenuItem itemPlay = menu.add(0, NavList.MENU_PLAY_BACKGROUND , 0, R.string.menu_play_background);
							    	 itemPlay.setIcon(R.drawable.play_button);    
							     }
					     }				    
				         
				         
					     // Rows that are neither radio nor live TV use queue wording for the same
					     // favourite ids; radio and live TV rows use favourite wording.
					     if (!item.isRadio() && !item.isLiveTV()){
							   if (item.isFavorite()){
						   			  MenuItem itemRemoveQueue = menu.add(0,MENU_REMOVE_FAV, 0, R.string.menu_remove_queue);
						   			itemRemoveQueue.setIcon(R.drawable.ic_delete);
						   	  }else{
						   			
							         MenuItem itemAddQueue = menu.add(0, MENU_ADD_FAV, 0, R.string.menu_add_queue);
							         itemAddQueue.setIcon(R.drawable.ic_input_add);	
						   	  }  
					     }else{
						   	  if (item.isFavorite()){
						   			 MenuItem itemRemoveFavorite = menu.add(0,MENU_REMOVE_FAV, 0, R.string.menu_remove_favorite);
						   			itemRemoveFavorite.setIcon(R.drawable.ic_delete);
						   	  }else{
						           MenuItem itemAddFavorite = menu.add(0, MENU_ADD_FAV, 0, R.string.menu_add_favorite);
						           itemAddFavorite.setIcon(R.drawable.ic_input_add);   		    		   
						   	  }				    	  
					     }
				         
				         
					     if (item.canDownload()){
				   			// A non-zero DownloadStatus offers delete; 0 offers add.
				   			if (item.DownloadStatus != 0){
						         MenuItem itemDeleteDownload = menu.add(0, MENU_DOWNLOAD_DELETE, 0, R.string.menu_delete_downloads_simple);
						         itemDeleteDownload.setIcon(R.drawable.ic_menu_delete);
							}else{
						         MenuItem itemAddDownload = menu.add(0, MENU_DOWNLOAD_ADD, 0, R.string.menu_add_download);
						         itemAddDownload.setIcon(R.drawable.ic_menu_download);		    			
				   			}    	 
					     }
					     if (item.canWatchLater()){
					         MenuItem itemWatchLater = menu.add(0, MENU_WATCHLATER, 0, R.string.menu_add_watchlater);
					         itemWatchLater.setIcon(R.drawable.schedule_cal);		    		    
					     }
					     if (item.canRecord()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD, 0, R.string.menu_add_record);
					         itemRecord.setIcon(R.drawable.recording_start);		    		    
					     }
					     if (item.canStop()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD_STOP, 0, R.string.menu_record_stop);
					         itemRecord.setIcon(R.drawable.recording_stop);		    		    
					     }
					     if (item.canDelete()){
					         MenuItem itemRecord = menu.add(0, MENU_RECORD_DELETE, 0, R.string.menu_delete);
					         itemRecord.setIcon(R.drawable.recording_delete);		    		    
					     }					     
					     if (item.isShareableContent()){
						    MenuItem itemShare = menu.add(0, MENU_SHARE, 0, R.string.share_title);
						    itemShare.setIcon(R.drawable.ic_menu_share);
					     }
			     }
			   }
			 }	
			 
			    
				/**
				 * Back and gamepad B always go back and are consumed. Left goes back from the
				 * list, or hands focus from the video to the list. Right moves focus from the list
				 * into the video. Media keys act only while the preview plays. Any key not marked
				 * handled, including left from the video, also goes to the superclass.
				 */
				@Override
				public boolean onKeyUp(int keyCode, KeyEvent event) {   
				   boolean result = true;
			       boolean handled = false;
				       switch (keyCode) {
	
					       case KeyEvent.KEYCODE_BACK:
					       case KeyEvent.KEYCODE_BUTTON_B:
						   		goBack(false);
				       			return true;
			
					       case KeyEvent.KEYCODE_DPAD_LEFT:
					       		if (isListFocused()){
					       			goBack(false);
	
					       			handled = true;
					       		}else if (isViewFocused()){
						       			mVideoViewFocus = false;
					       				setFocusToList();
					       			}
					       		break;
	
					       case KeyEvent.KEYCODE_DPAD_RIGHT:
					    	   	if (isListFocused()){
					    	   		mVideoViewFocus = true;
					    	   		mVideoView.requestFocus();
					    	   		
					    	   		handled = true;
					       		}
					    	   	break;

			    	   	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					    	   	if (mPreviewController.isPlaying()){
					    	   		togglePreview(mPreviewController.getCurrentItem());
					    	   		handled = true;
					       		}
					    	   	break;
					    	   	
			    	   	case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					    	   	if (mPreviewController.isPlaying()){
					    	   		mVideoViewFocus = true;
					       			mPreviewController.fastForward(false);
					       			handled = true;
					    	   	}
			    	   		break;
			    	   		
			    	   	case KeyEvent.KEYCODE_MEDIA_REWIND:
					    	   	if (mPreviewController.isPlaying()){
					    	   		mVideoViewFocus = true;
					       			mPreviewController.rewind(false);
					       			handled = true;
					    	   	}
					    	   	break;
					    	   	
					       default:
					           break;
				       }
			       
			       if (!handled){
			       	   result	= super.onKeyUp(keyCode, event);
			       }
			       
			       return result;
				}
				
				/**
				 * Reached through dispatchKeyEvent only when the cast manager did not consume the
				 * key. While a cast session is connected, volume keys change the receiver's volume
				 * by a fixed 0.05 step and are consumed.
				 */
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (mCastManager == null || !mCastManager.isConnected()) {
						return super.onKeyDown(keyCode, event);
					}
				    switch (keyCode) {
				        case KeyEvent.KEYCODE_VOLUME_UP:
				            changeVolume(0.05);
				            return true;
				        case KeyEvent.KEYCODE_VOLUME_DOWN:
				            changeVolume(-0.05);
				            return true;
				        default:
				            return super.onKeyDown(keyCode, event);
				    }
				}

			    /**
			     * Steps back one level. A pending skipBack, or a faded-out video on a non-touch
			     * device, is consumed without navigating. Otherwise the current level and then its
			     * parent are popped, and the parent is opened again, which pushes it back; if no
			     * parent remains, the root from goTheTop is opened. With at most one entry on the
			     * stack, the user is asked whether to exit unless overrideAskToQuit is set. For
			     * example, [Top, Movies, Action] becomes [Top, Movies].
			     */
			    private void goBack(Boolean overrideAskToQuit){
			    	if (skipBack){
			    		skipBack = false;
			    	}else{
			    		if ((DeviceUtil.isTouchMode(mListView) == false)&&(mVideoViewFadeout)) {
			    			mVideoViewFadeout = false;
				    		setFocusToList();
			    		}else{
					    	Boolean askToQuit = (mCatalog.topCount() <= 1);
					    	Boolean quitNow = false;
					    	
					    	if (overrideAskToQuit)
					    		askToQuit = false;
						    	
						    BaseItem m = mCatalog.removeFromTheTop();
						    if (m != null){
						    	m = Catalog.getInstance().removeFromTheTop();
						    	if (m != null){
						    		ServiceSettings settings = ServiceSettings.getInstance(this);
									// The default search category goes straight to
									// selectCatalogItem, because navigateItem would open the
									// search box for that id instead of its list.
									if (m.Id.equals(settings.DefaultSearchCategoryId)){
										askToQuit = false;
										isGoingBack = true;
										selectCatalogItem(m);
									}else{
										askToQuit = false;
										isGoingBack = true;
										navigateItem(m);							    		
									}
									goBackOnRemoteHost(m);
						    	}else{
						    		BaseItem top = Catalog.getInstance().goTheTop();
						    		if (top != null){
										isGoingBack = true;
							    		navigateItem(top);
							    		goBackOnRemoteHost(top);
						    		}
						    	}
						    }
						    
						    if (askToQuit)
						    {
						    	// The dialog is posted to the UI thread. Exit leaves through
						    	// exitApplication, and No leaves everything as it was.
						    	final String message = String.format(getString(R.string.app_question_exit_app),getString(R.string.title_main));
						    	final Context c = this;
						    	// Ask the user whether to quit
						    	runOnUiThread(new Runnable() {
	        					public void run() {						    	
								    	new AlertDialog.Builder(c)
										.setTitle(c.getString(R.string.app_question))
										.setMessage(message)
										.setPositiveButton(c.getString(R.string.ui_exit), new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int which) {
										        	   exitApplication();
										           }
										       })
										.setNegativeButton(c.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int which) {
										        	  return;
										           }
										       }).show();
						    	}
	        					});
						    }else if (quitNow){
						    	finish();
						    }	 			    	
			    		}
			    	}

			    }
			    
			    /**
			     * When background play is on, the user chooses whether to stop it. Both answers
			     * exit; stopping shuts down the background service first.
			     */
			    public void exitApplication(){
			    	
			    	CydarelApplication app = CydarelApplication.getInstance();
			    	
			    	if (app.isBackgroundPlayOn())
			    	{
		    			String message = getString(R.string.background_player_playing);
		    			
				    	new AlertDialog.Builder(this)
						.setTitle(getString(R.string.background_player_title))
						.setMessage(message)
						.setPositiveButton(getString(R.string.background_player_playing_stop), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   mBackgroundPlayController.stopService();
						        	   exitApplicationNow();
						           }
						       })
						.setNegativeButton(getString(R.string.background_player_playing_play), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	  exitApplicationNow();
						           }
						       }).show();
			    	}else{
			    		exitApplicationNow();
			    	}
			    }
			    
			    /**
			     * The device session is ended off the UI thread, and the activity finishes only
			     * after that call returns.
			     */
			    public void exitApplicationNow(){
			    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
				    	protected Void doInBackground(Void... params) {				
				        	CydarelApplication app = CydarelApplication.getInstance();
				    		app.endDeviceSession();
				    		return null;
				    	}
				    	
				    	@Override
				    	protected void onPostExecute(Void result) {
				    		finish();
				    	}
			    										
			    	};
			    	
					task.execute((Void[]) null);
			    }
			    
			    /**
			     * Opens the root item that goTheTop returns, the same way as any other navigation.
			     */
			    private void goHome(){
			    	BaseItem item = Catalog.getInstance().goTheTop();
		    		navigateItem(item);
			    }



			@Override
			public void onClick(View v) {
			}

			/**
			 * Reads the position straight from the list view captured in setupViews.
			 */
			@Override
			public int getSelectedItemPosition() { 
				return mListView.getSelectedItemPosition();
			}

			/**
			 * Moves the selection to the row remembered on mParent before taking focus, so
			 * returning to the list lands on the last chosen row.
			 */
			public void setFocusToList(){ 
				if (mListView != null){
					if (mParent != null){
						mListView.setSelection(mParent.ChildrenNavPosition);
					}
					mListView.requestFocus();
				}
			}

			/**
			 * These focus tests compare view ids, so any focused view with the same id counts.
			 */
			public Boolean isAdFocused(){
				Boolean isFocused = false;
				View v = getCurrentFocus();
				if ((v != null)&&(v.getId() == mAmazonAd.getId()))
					isFocused = true;
				return isFocused;
			}

			public Boolean isListFocused(){
				Boolean isFocused = false;
				View v = getCurrentFocus();
				if ((v != null)&&(v.getId() == mListView.getId()))
					isFocused = true;
				return isFocused;
			}

			public Boolean isViewFocused(){
				Boolean isFocused = false;
				View v = getCurrentFocus();
				if ((v != null)&&(v.getId() == mVideoView.getId()))
					isFocused = true;
				return isFocused;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			}
			
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
			
		
			  
			
		    /**
		     * Fetches one page of the given level in the background and hands it to selectItems on
		     * the UI thread. The page number is read from the activity when the task runs. The
		     * handler below records any failure, which selectItems then shows.
		     */
		    private class DownloadNavigation extends AsyncTask<BaseItem,Void,Void> {
		    	
		    	private int itemsChildrenCount;
		    	private ArrayList<BaseItem> items = null;
		    	private Context mContext = null;
		    	private int failedCode = -1;
		    	private String failedMessage = "";
		    	
		        public DownloadNavigation(Context context){
		        	mContext = context;
		        }

		        @Override
		        protected void onPreExecute() {
		        }

		        @Override
		        protected Void doInBackground(BaseItem... params) {
		        	 // Reset for each run, so an old failure is not reported for a page that
		        	 // loads.
		        	 failedCode = -1;
		        	 
		             items = params[0].getChildren(mContext, mLoadServiceHandler, mPage,PAGE_SIZE);
		             itemsChildrenCount = params[0].ChildrenCount;

		            return null;
		        }

		        @Override
		        protected void onProgressUpdate(Void... values) {
		            // Do nothing
		        }

		        @Override
		        protected void onPostExecute(Void result) {
		        	selectItems(items,itemsChildrenCount,failedCode,failedMessage);
		        }

		        /**
		         * This handler is created along with the task on the UI thread, so its messages
		         * are handled there even though getChildren runs in the background. MSG_SUCCEEDED and
		         * MSG_PROGRESS are ignored, MSG_FAILED reports a failure, MSG_REFRESH redraws rows, and
		         * any other id throws.
		         */
		        private final Handler mLoadServiceHandler = new Handler() {
		            public void handleMessage(Message msg) {
		            	String err = "";
		                switch (msg.what) {
		                    case BaseService.MSG_SUCCEEDED:
		                    case BaseService.MSG_PROGRESS:
			                	break;
			                case BaseService.MSG_FAILED:
			                	failedCode = BaseService.MSG_FAILED;
			                	if (msg.obj != null){
			                		BaseService.ServiceResults results = (BaseService.ServiceResults)msg.obj;
			                	    err = getString(R.string.ui_status_failed);
			                	    // Percent signs are doubled because selectItems uses this text
			                	    // as a format string: "50% loaded" becomes "50%% loaded" and
			                	    // prints back as "50% loaded".
			                	    failedMessage = err + String.valueOf(results.mStatusInfo).replace("%", "%%");
				            	    mListAdapter.mLoadingStatus = failedMessage;
					                // A MSG_FAILED_NETWORK failure hands the retry decision to
					                // NetworkConnectionChangeHandler. Its reply can set
					                // reloadOnResume.
					                if ((results.mStatusDetails == BaseService.MSG_FAILED_NETWORK)&&(results.mContext != null)){
					                	//Automatically retry this using wifi/cell phone.
					                	NetworkConnectionChangeHandler.handleConnectionChange(results.mContext, mNetworkConnectionForNavigationMessageHandler);
					                }
			                	}else{
			                	    err = getString(R.string.ui_status_failed_simple);
				            	    mListAdapter.mLoadingStatus = err;
			                	}
			                	break;
		                    case BaseService.MSG_REFRESH:
		                    	mListAdapter.notifyDataSetChanged();
		                    	break;
		                    default:
		                        throw new IllegalArgumentException("Unknown message id " + msg.what);
		                }
		            }
		        };
		    }
		    
		    

			/**
			 * Shows a loaded page. An empty or missing list becomes one placeholder row with id
			 * -1. Its name is the failure text when a failure was recorded, or the no-items text
			 * otherwise, both formatted with the level name. A program with a single child skips
			 * its own list: the child's details open and goBack leaves the level. A playlist's
			 * first page may start previewing, and later pages keep the position saved before the
			 * page advanced.
			 */
			private void selectItems(ArrayList<BaseItem> aItems, int itemsChildrenCount,int failedCode,String failedMessage){
				ArrayList<BaseItem> items = aItems;
				 // the placeholder row below must not go into the item's cached children
				 if ((items == null)||(items.size() == 0)){	 				
					 items = new ArrayList<BaseItem>();				
	             }
	            
	            if (items.size() == 0){
	            	//Placeholder row shown when nothing could be loaded
	            	Context c = getApplicationContext();
	            	BaseItem item = new BaseItem();
	            	item.Id = Integer.toString(-1);
	            	item.Image = null;
	            	
	            	String itemName = "";
	            	if ((failedCode >= 0)&&(failedMessage.length() != 0)){
						if (mParent != null)
							itemName = String.format(failedMessage,mParent.Name);
						else
							itemName = String.format(failedMessage,"");
	            	}else{
						if (mParent != null){
							itemName = String.format(c.getString(R.string.no_nav_items),mParent.Name);
						}else{
							itemName = String.format(c.getString(R.string.no_nav_items),"");
						}
					}
					
	            	item.Name = itemName;
	            	items.add(item);              

	            	// The count is forced to 1 so the adapter shows just the placeholder row.
	            	itemsChildrenCount = 1;
	            	
	            }else if (items.size() == 1){
	            	// A single row with id -1 is counted the same way. Its id must parse as an
	            	// integer.
	            	BaseItem item = items.get(0);
	            	
	            	Integer value = Integer.valueOf(item.Id);
	            	if (value.intValue() == -1)
	            	   itemsChildrenCount = 1;
	            }		            
	      
	            if (mParent.getClass() == ProgramItem.class){
		            	if (mParent.ChildrenCount == 1){
		            		BaseItem newitem = ((ProgramItem)mParent).getCurrentContent();
		            		if (newitem != null){
		            			setSelectedItem(newitem);
		   				        mApp.startDeatilsView(newitem, this);
		   				        goBack(false);
		   				        return;
		            		}
		            	}
		         
	            }

	            mListAdapter.setNavItems(items,itemsChildrenCount);
            
	            if ((mParent.isPlaylist())&&(mPage == 1)){
	            	BaseItem item = mParent.findChild("");
	            	if (item != null){
	            		if (mParent.PlayOrder > 0){
	            			// PlayOrder is 1-based, so a PlayOrder of 3 puts the list on row 2.
	            			mLastPosition = mParent.PlayOrder - 1;
	            			mParent.ChildrenNavPosition = mLastPosition;
	            		}
	            		
	            		// Auto-play starts when preview is off, when nothing is previewing, or
	            		// when the previewing item belongs to another parent. Reopening a playlist
	            		// whose item is already previewing does not restart it.
	            		Boolean isPreviewOn = mApp.isPreviewOn(mListView);
	            		Boolean playForSure = false;
	            		if (isPreviewOn == false)
	            			playForSure = true;
	            		else{
	            			BaseItem current = mPreviewController.getCurrentItem();
	            			if (current != null){
	            				if (current.ParentId != item.ParentId)
	            					playForSure = true;
	            			}else{
	            				playForSure = true;
	            			}
	            		}
	            		
	            		if (playForSure){
	                		startPlay(item,false);
	                    	invalidateOptionsMenu();
	            		}
	            	}
	            }else if (mPage > 1){
	        		mParent.ChildrenNavPosition = mLastPosition;
	        	}
	            
	            mListAdapter.notifyDataSetChanged();
	            setFocusToList();
			}

		    /**
		     * Stops the previous choice if it is still playing, keeping its position, then records
		     * the new item on the Catalog and adds its name to the tracking path. For an item
		     * named Clip, "Top/Movies" becomes "Top/Movies/Clip". The item must not be null.
		     */
		    private void setSelectedItem(BaseItem item){
		    	if (SelectedItem != null)
		    	{
			    	if (SelectedItem.isPlaying()){
			    		stopPlay(true,false);
			    	}
		    	}
		    	
		    	SelectedItem = item;
		    	Catalog.getInstance().setCurrentItem(SelectedItem);
		    	
				if (mTrackPath.length() > 0) 
					mTrackPath = mTrackPath + "/";
				mTrackPath = mTrackPath + item.Name;
				
				mApp.trackPageView(mTrackPath);
		    }

			/**
			 * Handler.Callback for this activity. It consumes no message and always returns false.
			 */
			@Override
			public boolean handleMessage(Message msg) {

	            if (msg != null){
	                switch (msg.what) {
	                	default:
	                    // Do nothing
	                }
					
	            }
	            
				return false;
			}
			
		    /**
		     * Asks before clearing. On Yes, the event is tracked, a progress handler shows, and
		     * the clear runs in the background chosen by level class. The live on-demand history
		     * uses its own overload without the handler. Back on the UI thread, a toast reports
		     * the result, and on success the list is emptied.
		     */
		    private void clearHistory(){
		    	final NavList list = this;
		    	new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_question_clear_history_question))
				.setMessage(R.string.app_question_clear_history)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   mApp.trackEvent("History", "Clear", mParent.Name, 0);
					        	final DefaultServiceHandler handler = new DefaultServiceHandler(list, getString(R.string.status_clearing), true);
					            handler.show(true);
					            
					            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					            	Boolean ret = false;
					            	@Override
							    	protected Void doInBackground(Void... params)
							        {
							    		if ((mParent.getClass() == HistoryVideoCategoryItem.class)||(mParent.getClass() == HistoryAudioCategoryItem.class)||(mParent.getClass() == HistoryRadioCategoryItem.class)||(mParent.getClass() == HistoryLiveTVCategoryItem.class)){
											ret = mParent.clearHistory(list,handler);
									   }
							    		else if (mParent.getClass() == HistoryLiveOnDemandCategoryItem.class)
							    			ret = ((HistoryLiveOnDemandCategoryItem)mParent).clearHistory(list);

							            return null;
							        }
				
									
							    	@Override
							    	protected void onPostExecute(Void result) {
							    		handler.done(list);
							    		
								        if (ret){
								        	Toast.makeText(NavList.this, R.string.app_question_clear_history_result_yes, Toast.LENGTH_LONG).show();
								        	mListAdapter.clearNavItems();
								        	mListAdapter.notifyDataSetChanged();
								        }else{
								        	Toast.makeText(NavList.this, R.string.app_question_clear_history_result_failed, Toast.LENGTH_LONG).show();
								        }
								    }						
					            	
					            };
					            
					        	task.execute((Void[]) null);
				           }
				       })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				                // Do nothing
				           }
				       }).show();
		    	
		    	
		    }

		    /**
		     * Same flow as clearHistory, for the video and audio queue levels.
		     */
		    private void clearQueue(){
		    	final NavList list = this;
		    	new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_question_clear_queue_question))
				.setMessage(R.string.app_question_clear_queue)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   mApp.trackEvent("Queue", "Clear", mParent.Name, 0);
					        	final DefaultServiceHandler handler = new DefaultServiceHandler(list, getString(R.string.status_clearing), true);
					            handler.show(true);
					            
					            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					            	Boolean ret = false;
					            	@Override
							    	protected Void doInBackground(Void... params)
							        {
							    		if ((mParent.getClass() == VideoQueueCategoryItem.class)||(mParent.getClass() == AudioQueueCategoryItem.class) ){
							    			ret = mParent.clearQueue(list,handler);
							    		}
							    		

							            return null;
							        }
				
									
							    	@Override
							    	protected void onPostExecute(Void result) {
							    		handler.done(list);
							    		
								        if (ret){
								        	Toast.makeText(NavList.this, R.string.app_question_clear_queue_result_yes, Toast.LENGTH_LONG).show();
								        	mListAdapter.clearNavItems();
								        	mListAdapter.notifyDataSetChanged();
								        }else{
								        	Toast.makeText(NavList.this, R.string.app_question_clear_queue_result_failed, Toast.LENGTH_LONG).show();
								        }
								    }						
					            	
					            };
					            
					        	task.execute((Void[]) null);
				           }
				       })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				                // Do nothing
				           }
				       }).show();
		    	
		    	
		    }
		    
		    /**
		     * Same flow, for the video and audio download levels.
		     */
		    private void clearDownloads(){
		    	final NavList list = this;
		    	new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_question_clear_downloads_question))
				.setMessage(R.string.app_question_clear_downloads)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   mApp.trackEvent("Downloads", "Clear", mParent.Name, 0);
					        	final DefaultServiceHandler handler = new DefaultServiceHandler(list, getString(R.string.status_clearing), true);
					            handler.show(true);
					            
					            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					            	Boolean ret = false;
					            	@Override
							    	protected Void doInBackground(Void... params)
							        {
							    		if ((mParent.getClass() == DownloadVideoCategoryItem.class)||(mParent.getClass() == DownloadAudioCategoryItem.class) ){
							    			ret = mParent.clearDownloads(list,handler);
							    		}
							    		

							            return null;
							        }
				
									
							    	@Override
							    	protected void onPostExecute(Void result) {
							    		handler.done(list);
							    		
								        if (ret){
								        	Toast.makeText(NavList.this, R.string.app_question_clear_downloads_result_yes, Toast.LENGTH_LONG).show();
								        	mListAdapter.clearNavItems();
								        	mListAdapter.notifyDataSetChanged();
								        }else{
								        	Toast.makeText(NavList.this, R.string.app_question_clear_downloads_result_failed, Toast.LENGTH_LONG).show();
								        }
								    }						
					            	
					            };
					            
					        	task.execute((Void[]) null);
				           }
				       })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				                // Do nothing
				           }
				       }).show();
		    	
		    	
		    }
		    
		    /**
		     * Same flow for the personal search level, except that on success the adapter is
		     * reloaded from mParent's remaining children and count instead of being emptied.
		     */
		    private void clearSearch(){
		    	final NavList list = this;
		    	new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_question_clear_search_question))
				.setMessage(R.string.app_question_clear_search)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   mApp.trackEvent("Search", "Clear", mParent.Name, 0);
					        	final DefaultServiceHandler handler = new DefaultServiceHandler(list, getString(R.string.status_clearing), true);
					            handler.show(true);
					            
					            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					            	Boolean ret = false;
					            	@Override
							    	protected Void doInBackground(Void... params)
							        {
							    		if (mParent.getClass() == SearchPersonalCategoryItem.class){
							    			ret = ((SearchPersonalCategoryItem)mParent).clearSearch(list,handler);
							    		}								    		
							            return null;
							        }

							    	@Override
							    	protected void onPostExecute(Void result) {
							    		handler.done(list);
							    		
								        if (ret){
								        	Toast.makeText(NavList.this, R.string.app_question_clear_search_result_yes, Toast.LENGTH_LONG).show();
								        	mListAdapter.setNavItems(mParent.Children, mParent.ChildrenCount);
								        	mListAdapter.notifyDataSetInvalidated();
								        }else{
								        	Toast.makeText(NavList.this, R.string.app_question_clear_search_result_failed, Toast.LENGTH_LONG).show();
								        }
								    }						
					            	
					            };
					            
					        	task.execute((Void[]) null);
				           }
				       })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				                // Do nothing
				           }
				       }).show();
		    	
		    	
		    }
		    
			
			
			/**
			 * Does nothing without a cast manager. A failed change is logged and passed to
			 * ExceptionUtil instead of being thrown.
			 */
			private void changeVolume(double volumeIncrement) {

		        if (mCastManager == null) {
		            return;
		        }
        
		        try
		        {
		            mCastManager.incrementVolume(volumeIncrement);
		        } catch (Exception e) {
		            DebugUtil.LogE(this, "onVolumeChange() Failed to change volume", e);
		            ExceptionUtil.handleException(this, e);
		        }
		    }				


			/**
			 * Clears the current level's favourites after a confirmation that cannot be cancelled.
			 * The noun in the texts (programs, channels or categories) follows the exact level
			 * class. The background task picks the matching clearFavorites overload by the same
			 * class test and sets the noun again for its result toast. Any other class leaves the
			 * result false.
			 */
			private void clearFavorite(){
				
				String fav = "";
				if ((mParent.getClass() == FavoriteProgramsCategoryItem.class)||(mParent.getClass() == FavoriteAudioProgramsCategoryItem.class)||(mParent.getClass() == FavoriteAudioQueuedProgramsCategoryItem.class)||(mParent.getClass() == FavoriteVideoProgramsCategoryItem.class)||(mParent.getClass() == FavoriteVideoQueuedProgramsCategoryItem.class)||(mParent.getClass() == FavoriteLiveTVProgramsCategoryItem.class)||(mParent.getClass() == FavoriteRadioProgramsCategoryItem.class)){
					fav = getString(R.string.category_programs);
				}else if (mParent.getClass() == FavoriteChannelsCategoryItem.class){
					fav = getString(R.string.category_channels);
				}else if (mParent.getClass() == FavoritesCategoriesCategoryItem.class){
					fav = getString(R.string.category_categories);
				}else if (mParent.getClass() == FavoritesCategoriesByTypeCategoryItemBase.class){
					fav = getString(R.string.category_categories);
				}
				
				String title = String.format(getString(R.string.app_question_clear_favorite_question),fav);
				String msg = String.format(getString(R.string.app_question_clear_favorite),fav);
		    	
		    	final NavList list = this;
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setCancelable(false);
	            builder.setTitle(title)
		            .setMessage(msg)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   mApp.trackEvent("Favorites", "Clear", mParent.Name, 0);
						        	final DefaultServiceHandler handler = new DefaultServiceHandler(list, getString(R.string.status_clearing), true);
						            handler.show(true);

						            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						            	Boolean ret = false;
						            	String fav = "";
						            	@Override
								    	protected Void doInBackground(Void... params)
								        {
								    		if (mParent.getClass() == FavoriteProgramsCategoryItem.class){
								    			ret = ((FavoriteProgramsCategoryItem)mParent).clearFavorites(list, handler);
								    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteAudioProgramsCategoryItem.class){
									    			ret = ((FavoriteAudioProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteAudioQueuedProgramsCategoryItem.class){
									    			ret = ((FavoriteAudioQueuedProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteVideoProgramsCategoryItem.class){
									    			ret = ((FavoriteVideoProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteVideoQueuedProgramsCategoryItem.class){
									    			ret = ((FavoriteVideoQueuedProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteLiveTVProgramsCategoryItem.class){
									    			ret = ((FavoriteLiveTVProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteRadioProgramsCategoryItem.class){
									    			ret = ((FavoriteRadioProgramsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_programs);
								    		}else if (mParent.getClass() == FavoriteChannelsCategoryItem.class){
									    			ret = ((FavoriteChannelsCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_channels);
								    		}else if (mParent.getClass() == FavoritesCategoriesCategoryItem.class){
									    			ret = ((FavoritesCategoriesCategoryItem)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_categories);
								    		}else if (mParent.getClass() == FavoritesCategoriesByTypeCategoryItemBase.class){
									    			ret = ((FavoritesCategoriesByTypeCategoryItemBase)mParent).clearFavorites(list, handler);
									    			fav = getString(R.string.category_categories);
								    		}				
								    		
								            return null;
								        }

								    	@Override
								    	protected void onPostExecute(Void result) {
								    		handler.done(list);
								    		
									        if (ret){
									        	String msg = String.format(getString(R.string.app_question_clear_favorite_result_yes),fav);
									        	Toast.makeText(NavList.this, msg, Toast.LENGTH_LONG).show();
									        	mListAdapter.clearNavItems();
									        	mListAdapter.notifyDataSetChanged();
									        }else{
									        	String msg = String.format(getString(R.string.app_question_clear_favorite_result_failed),fav);
									        	Toast.makeText(NavList.this, msg, Toast.LENGTH_LONG).show();
									        }
									    }						
						            	
						            };
						            
						        	task.execute((Void[]) null);
					           }
					       })
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					                // Do nothing
					           }
					       }).show();
		    	
		    }		    
			
		    /**
		     * Opens the content view for the item the background player is playing. Its id must
		     * parse as an integer.
		     */
		    void openPlayingNow(){
		    	BaseItem currentBackground = mBackgroundPlayController.getCurrentItem();
		    	if (currentBackground != null){
	   				CydarelApplication.getInstance().launchContentView(this,Integer.parseInt( currentBackground.Id), false);
		    	}
		    }		    
			
		    private void testUpload(){			
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
			    	protected Void doInBackground(Void... params)
					{
			        	CydarelApplication app = CydarelApplication.getInstance();
			    		UploadService service = new UploadService(null, NavList.this);
			    		String filePath = StorageUtils.getStoragePath("/cloudantenna") + "/ts/index1.ts";
			    		service.UploadFormatBinary("http://203.0.113.5:8080", filePath, "", "28851e14-51e0-4810-88fc-3bfbf6da77d6", 1L);
						return null;
					}
					
					@Override
			    	protected void onPostExecute(Void result) {
				    }						
		    	};
		    	
				task.execute((Void[]) null);
		    }
		    
		    /**
		     * The cast manager gets volume keys first, with mVolumeIncrement as the step. Normal
		     * dispatch, and so onKeyDown, runs only when it declines.
		     */
		    @Override
		    public boolean dispatchKeyEvent(KeyEvent event) {
		        return ((mCastManager != null) && mCastManager.onDispatchVolumeKeyEvent(event, mVolumeIncrement))
		                || super.dispatchKeyEvent(event);
		    }

		   
		    
			/**
			 * Returning null lets the delegate start its own action mode.
			 */
			@Override
			@Nullable
			public ActionMode onWindowStartingSupportActionMode(
					android.support.v7.view.ActionMode.Callback callback) {
				return null;
			}
			
			@Override
			public void onSupportActionModeFinished(ActionMode mode) {
			}
			
			@Override
			public void onSupportActionModeStarted(ActionMode mode) {
			}
			
			/**
			 * Created on first use, with this activity as both host and callback. Every delegate
			 * call in the class goes through here, so one instance serves them all.
			 */
			private AppCompatDelegate getDelegate() {
		        if (mDelegate == null) {
		            mDelegate = AppCompatDelegate.create(this, this);
		        }
		        return mDelegate;
		    }
			
		    /**
		     * Expose the delegate's action bar, which a ListActivity lacks; setupTopNavigation and
		     * setupViews use it.
		     */
		    public ActionBar getSupportActionBar() {
		        return getDelegate().getSupportActionBar();
		    }

		    public void setSupportActionBar(@Nullable Toolbar toolbar) {
		        getDelegate().setSupportActionBar(toolbar);
		    }
}
