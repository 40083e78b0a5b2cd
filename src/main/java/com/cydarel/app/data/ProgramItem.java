/*
 * Represents a program whose children are content items fetched page by page from ContentService,
 * either as a playlist or as plain program content. One child at a time is current:
 * getRemoteUrlPath picks it by mMediaSourceIndex, and playAnother advances that index. Playback,
 * tracking, download and some favorites calls are passed on to the current content when it exists.
 * getProgramItem finds a program in Catalog, or fetches it from ProgramService and caches it
 * there.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.VideoView;

import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.ProgramService;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;

import java.util.ArrayList;

public class ProgramItem extends CatalogItem {
	public static final int FAVORITES = 0x00000001;
	public static final int CHANNELS = 0x00000002;
	public static final int FEATURED = 0x00000000;
	public static final int BrowseSelectionEnumCategoriesContent = 3;
	public static final int BrowseSelectionEnumCategoriesFeaturedContent = 30;
	public static final int BrowseSelectionEnumHomeCategories = 43;
	public static final int BrowseSelectionEnumCategoriesFavoritesContent = 7;
	public static final int FEATURED_HOME = 0x00000003;
	public static final int ALL = -1;

	/**
	 * Index of the child to play; ALL (-1) means none has been chosen yet, and it is treated as 0
	 * on first use.
	 */
	protected int mMediaSourceIndex = -1;
	/**
	 * Set by getRemoteUrlPath or getCurrentContent, and cleared by playAnother when it moves to
	 * the next child.
	 */
	protected ContentItem mCurrentContent = null;

	public ContentItem getCurrentContent() {
		// Only a program with exactly one child gets a current content here without an earlier
		// getRemoteUrlPath call.
		if (mCurrentContent == null && ChildrenCount == 1 && Children != null && Children.size() > 0) {
			mCurrentContent = (ContentItem) Children.get(0);
		}
		return mCurrentContent;
	}

	@Override
	public Boolean isPlaylist() {
		return ContentSubType == 2 ? true : false;
	}

	@Override
	public BaseItem findChild(String id) {
		// An empty id means the saved play marker, so PlayContentId is looked up instead.
		if (id.length() == 0) {
			id = Integer.toString(PlayContentId);
		}
		return super.findChild(id);
	}

	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {
		Boolean needLoading = needToLoad(page, size);

		if (needLoading) {
			// Get content from service
			ContentService service = new ContentService(mHandler, context);
			LibApplication ctx = LibApplication.getInstance();
			String language = ctx.getLanguage();
			// Status 8 drops the language filter, and the loop further down also stamps every
			// loaded item with status 8.
			if(Status == 8) language = "";
			ArrayList<ContentItem>list = null;		
			if( this.isPlaylist()) {
				list = service.getPlaylistContentWithUser(Integer.parseInt( Id), language, page, size, ctx.getUserId_2());
				if(ContentType != 4)
				{
					//Store place marker values	
					if( page == 1 && service.PlayContentId > 0) {
						PlayContentPosition = service.PlayContentPosition;
						PlayContentId = service.PlayContentId;
						PlayOrder = service.PlayOrder;
						PlayPage = service.PlayPage;
					}
				}
			} else {
				list = service.getProgramContentWithUser( Integer.parseInt( Id), language, page, size, ctx.getUserId_2());
			}
			// The status overrides run in order and later ones win; for example, an item under
			// Status 8 whose program is all-favorite ends with status 3.
			if(MediaType == 4 || MediaType == 5)
			{
				if( isFavorite())
				{
					for( ContentItem cItem : list) {
						cItem.Status = 3;
					}
				}
			}
			if(Status == 8) {
				for( ContentItem cItem : list) {
					cItem.Status = 8;
				}
			}
			if( isAllFavorite()) {
				for( ContentItem cItem : list) {
					cItem.Status = 3;
				}
			}
			
			setChildren(list);
			// ChildrenCount comes from the service's Length rather than from the size of this
			// page.
			ChildrenCount = service.Length;			
		}
				
		// The preview controller is set whenever children are known, even when nothing was
		// reloaded on this call.
		if( ChildrenCount > 0) {
			PreviewController.getInstance().setOnDemandProgram( this);
		}

		return Children;
	}

	@Override
	public void removeFromFavorites(Context context) {
		if( mCurrentContent != null) {
			mCurrentContent.removeFromFavorites( context);
		} else {
			int fixedSubscriptionType = SubscriptionType.PROGRAM;
			removeFromFavoritesByType( context, fixedSubscriptionType);
		}
	}

	@Override
	public void addToFavorites(Context context) {
		int fixedSubscriptionType = SubscriptionType.PROGRAM;
		addToFavoritesByType( context, fixedSubscriptionType);
	}

	@Override
	public void removeAllFromFavorites(Context context) {
		int fixedSubscriptionType = SubscriptionType.ProgramQueue;
		removeFromFavoritesByType( context, fixedSubscriptionType);
	}

	@Override
	public void addAllToFavorites(Context context) {
		if( mCurrentContent != null) {
			mCurrentContent.addAllToFavorites( context);
		} else {
			int fixedSubscriptionType = SubscriptionType.ProgramQueue;
			addToFavoritesByType( context, fixedSubscriptionType);
		}
	}

	@Override
	public Boolean isShareableContent() {
		return true;
	}

	@Override
	public Boolean isFavoribleContent() {
		return true;
	}

	@Override
	public Boolean canPlay() {
		//Radio and Live TV can be played without program
		if( isLiveTV() || isRadio()) {
			return true;
		}
		
		Boolean retVal = false;
		if( mCurrentContent != null) {
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	public Boolean viewInWebView() {
		return false;
	}

	@Override
	public String getUrlToViewInBrowser() {
		// %1$s becomes Id; e.g. Id "42" gives WebAppPath + "category/0-42/cydarel".
		String urlToCall = Constants.WebAppPath + "category/0-%1$s/cydarel";
		return String.format(urlToCall, Id);
	}
	
	public static ProgramItem getProgramItem(int programId, Context ctx) {
		ProgramItem item = null;
		
		Catalog c = Catalog.getInstance();
		BaseItem ci = null;
		if( ci == null) {
			// A catalog hit of kind 2 is used directly. Otherwise the program is fetched from the
			// service and added to the catalog, so the next call finds it there. The method
			// returns null when neither source has it.
			ci = c.getItem( programId, 2);
		}
		if( ci != null) {
			item = (ProgramItem) ci;
		}
		
		//Search program in the service
		if( item == null) {
			ProgramService service = new ProgramService( null, ctx);
			ci = service.getProgram(programId);
			if( ci != null) {
				item = (ProgramItem) ci;
				c.addItem(ci, 2);
			}
		}
		
		return item;
	}
	
	@Override
	public String getRemoteUrlPath(Context c) {
		
		String retVal = "";
		
		if(mCurrentContent != null) {
			retVal = mCurrentContent.getRemoteUrlPath(c);
		} else {
			
			// Loads the first page of up to 100 children so that a child can be chosen; a null
			// result or a zero count returns the empty string.
			ArrayList children = getChildren(c, null, 1, 100);
			if( children == null) {
				return retVal;
			}
			
			if( ChildrenCount == 0) {
				return retVal;
			}
			
			// First use picks child 0 and records index 0; later calls use the index that
			// playAnother advanced. The chosen URL is also stored in Media.
			if( ProgramItem.ALL == mMediaSourceIndex) {
				mCurrentContent = (ContentItem) children.get(0);
				mMediaSourceIndex = 0;
			} else {
				mCurrentContent = (ContentItem) children.get( mMediaSourceIndex);
			}
			
			Media = mCurrentContent.getRemoteUrlPath(c);
			retVal = Media;
		}
			
		return retVal;
	}
	
	@Override
	public String getCurrentPlayId() {
		return mCurrentContent != null ? mCurrentContent.getCurrentPlayId() : Id;
	}
	
	@Override
	public String getCurrentPlayName() {
		return mCurrentContent != null ? mCurrentContent.getCurrentPlayName() : Name;
	}
	
	@Override
	public Boolean playAnother(Context c ) {
		
		if( mCurrentContent != null) {
			// The current content gets the first chance to switch to another source of its own;
			// only when it has none does the program move to its next child. For example, with
			// ChildrenCount 3, index 0 moves to 1 and then to 2; at 2 the test 3 - 1 > 2 fails and
			// false is returned.
			Boolean currentHasMoreSources = mCurrentContent.playAnother(c);
			if( currentHasMoreSources) return true;
			if( ChildrenCount - 1 > mMediaSourceIndex) {
				mMediaSourceIndex++;
				// Clearing the current content makes the next getRemoteUrlPath call pick the child
				// at the new index.
				mCurrentContent = null;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void recordViewingCompleted( Context c) {
		if( mCurrentContent != null) { 
			mCurrentContent.recordViewingCompleted(c);
		}
	}
	
	@Override
	public void recordViewingPosition( Context c, int position) {
		if( mCurrentContent != null) { 
			mCurrentContent.recordViewingPosition(c, position);
		}
	}
	
	@Override
	public void recordViewing( Context c, QueueContentViewedInterface q) {
		if( mCurrentContent != null) { 
			mCurrentContent.recordViewing(c, q);
		}
	}
	
	@Override
	public void addToDownloads(Context c) {
		if( mCurrentContent != null) { 
			mCurrentContent.addToDownloads(c);
		}
		
	}
	
	@Override
	public void deleteFromDownloads(Context c) {
		if( mCurrentContent != null) { 
			mCurrentContent.deleteFromDownloads(c);
		}		
	}
	
	@Override
	public void startDownloadService(Context c) {
		if( mCurrentContent != null) { 
			mCurrentContent.startDownloadService(c);
		}
	}
	
	@Override
	public void stopDownloadService(Context c) {

		if( mCurrentContent != null) { 
			mCurrentContent.stopDownloadService(c);
		}
	}
	
	@Override
	public long updateCurrentPosition(Context c) {
		return mCurrentContent != null ? mCurrentContent.updateCurrentPosition(c) : 0;			
	}
	
	@Override
	public ContentTracker startTracking(VideoView v, MediaPlayer m, Context context, DialogInterface.OnClickListener resumeDialogListener) {
		return mCurrentContent != null ? mCurrentContent.startTracking(v, m, context, resumeDialogListener) : null;
	}
	
	@Override
	public MessageWithTimerInterface startMessageTimer(VideoView v, Context context, DialogInterface.OnClickListener resumeDialogListener) {
		return mCurrentContent != null ? mCurrentContent.startMessageTimer(v, context, resumeDialogListener) : null;
	}
	
	@Override
	public Boolean canResume() {
		// With no current content this returns null rather than false.
		return mCurrentContent != null ? mCurrentContent.canResume() : null;
	}
}
