/*
 * Extends BaseItem with commerce, cover art, download progress, favorites and queue handling,
 * playback checks and Cast media descriptions for one catalog entry. loadContentCost fetches cost
 * data and setContentCost copies it onto the item's payment fields; getFilePath runs that fetch
 * for paid items before choosing a local or remote path. Cover art loads lazily: a local file is
 * decoded if present, otherwise a lookup and a download run in the background and a stored
 * Handler/Runnable pair is posted when the download ends. Favorite and queue changes run on
 * AsyncTasks, update singleton category lists and the static per-type lists, then broadcast an
 * Intent keyed by the item Id.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.ui.account.SetPrivateAccessCodeActivity;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.CacheManager;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.util.DateUtils;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DownloadParam;
import com.cydarel.lib.util.Downloader;
import com.cydarel.lib.util.NetworkUtil;
import com.cydarel.lib.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class CatalogItem extends BaseItem implements Serializable {
	/**
	 * Static lists shared by every instance. addToFavoritesByType appends to several of them, and
	 * clearQueue and clearDownloads reset the flags of the matching list through clearFlag and
	 * then empty it. ArrayList.add does not check for an existing entry, so repeated adds can
	 * leave the same item in a list more than once.
	 */
	protected static ArrayList<BaseItem> mFavoriteCategoriesOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mFavoriteChannelsOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mFavoriteProgramsOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mFavoriteQueuedProgramsOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mFavoriteVideoOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mFavoriteAudioOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mDownloadVideoOnDemand = new ArrayList<BaseItem>();
	protected static ArrayList<BaseItem> mDownloadAudioOnDemand = new ArrayList<BaseItem>();
	/**
	 * A null argument sets mContentCost to null and leaves every other field as it was. The
	 * boolean flags are only ever set to true here, so a later cost with PayPerView false keeps an
	 * earlier PayPerView true. PayPurchasedDate is copied even when PayPurchased is false. The two
	 * service id fields come from the same source fields in each of the three blocks.
	 */
	public void setContentCost(ContentCost _ContentCost) {
		mContentCost = _ContentCost;
		if(mContentCost != null) {
			// An empty InPackage keeps the item's previous value.
			if(mContentCost.InPackage.length() > 0) {
				InPackage = mContentCost.InPackage;
			}
			if(mContentCost.PayPerView) {
				PayPerView = true;
				PayPerViewDateStart = mContentCost.PayPerViewDateStart;
				PayPerViewDateEnd = mContentCost.PayPerViewDateEnd;
				PayPerViewLength = mContentCost.PayPerViewLength;
				PayPerViewExpired = mContentCost.PayPerViewExpired;
				PayPerViewServiceId = mContentCost.PayPerViewServiceId;
				PayPerViewServiceFeeId = mContentCost.PayPerViewServiceFeeId;
				PayPerViewDate = mContentCost.PayPerViewDate;
			}
			PayPurchasedDate = mContentCost.PayPurchasedDate;
			if(mContentCost.PayPurchased) {
				PayPurchased = true;
				PayPurchasedWatched = mContentCost.PayPurchasedWatched;
				PayPerViewServiceId = mContentCost.PayPerViewServiceId;
				PayPerViewServiceFeeId = mContentCost.PayPerViewServiceFeeId;
			}
			if(mContentCost.PaySubscribed) {
				PaySubscribed = true;
				PaySubscribedDate = mContentCost.PaySubscribedDate;
				PaySubscribedId = mContentCost.PaySubscribedId;
				PaySubscribedStatus = mContentCost.PaySubscribedStatus;
				PaySubscribedWatched = mContentCost.PaySubscribedWatched;
				PaySubscribedRenewal = mContentCost.PaySubscribedRenewal;
				PaySubscribedExpired = mContentCost.PaySubscribedExpired;
				
				PayPerViewServiceId = mContentCost.PayPerViewServiceId;
				PayPerViewServiceFeeId = mContentCost.PayPerViewServiceFeeId;
			}
		}
	}
	/**
	 * Returns the cached bitmap, or decodes and caches the local cover file if it exists.
	 * Otherwise it starts an asynchronous fetch and returns null at once; the caller is expected
	 * to call again when its Runnable is posted. After failedToLoad is set, no new attempt is made
	 * and null is returned. Exceptions from the path lookup or the decode are logged and give
	 * null.
	 */
	public Bitmap _getCoverArt(Context context,Handler _Handler,Runnable _UpdateResults) {
		Bitmap BM = CoverArt;
		if(BM == null) {
			if(!failedToLoad) {
				try {
					String LocalPath = Catalog.getInstance().getLocalCoverArtPath(this);
					if(LocalPath != null) {
						File F = new File(LocalPath);
						// drop empty leftovers of failed downloads
						if(F.exists() && F.length() == 0) {
							F.delete();
						}
						if(!F.exists()) {
							// Without a network connection nothing is scheduled and null is
							// returned, so the next call tries again.
							if (NetworkUtil.networkCheck(context)) {
								// The callback pair is stored on the item, so a second caller
								// arriving before the download finishes replaces the first
								// caller's callback.
								UpdateHandlerCover = _Handler;
								UpdateResultsCover = _UpdateResults;
								
								final String localPathFinal = LocalPath;
								
								// The first task looks up the source name on a worker thread.
								// onPostExecute runs on the main thread and starts
								// DownloadCoverArtTask from there. An empty name starts no
								// download, so no callback is posted either.
								AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
									String sourceName = "";
									@Override
									protected Void doInBackground(Void... params) {
										ContentService ContentService = new ContentService(null, context);
										// Id must parse as an int. This runs on the task's thread,
										// outside the enclosing try block.
										sourceName = ContentService.getContentCoverArt(Integer.parseInt(Id));
										return null;
									}
									@Override
									protected void onPostExecute(Void result) {
										if(sourceName.length() > 0) {
											DownloadParam param = new DownloadParam();
											param.fileSourceName = sourceName;
											param.fileDestName = localPathFinal;
											new DownloadCoverArtTask().execute(param);
										}
									}
								};
								task.execute((Void[])null);
							}
					    }
						// When a download has only just been scheduled, the file does not exist
						// yet and BM stays null for this call.
						if(F.exists()) {
							BM = BitmapFactory.decodeFile(LocalPath);
							CoverArt = BM;
						}
					}
				} catch (Exception e) {
					DebugUtil.LogI(this, "Failed to download:"+ImageId,e);
				}
			}
		}
		return BM;
	}
	/**
	 * Runs the Downloader on a worker thread. Back on the main thread it marks failedToLoad when
	 * the status is non-zero, and it posts the stored callback whether the download succeeded or
	 * not.
	 */
	private class DownloadCoverArtTask extends AsyncTask<DownloadParam, Void, DownloadParam> {
	    @Override
	    protected DownloadParam doInBackground(DownloadParam... params) {
	    	int fileSize = -1;
	    	boolean suppressErrorMessages = false;
	    	DownloadParam Param = params[0];
	    	Param.dl = new Downloader(Param.fileSourceName, Param.fileDestName, fileSize, suppressErrorMessages, null, null, null);
	    	Param.dl.run();
	    	return Param;
	    }

	    @Override
	    protected void onPostExecute(DownloadParam Param) {
	    	Downloader dl = Param.dl;
	    	// Any non-zero status counts as failure and blocks every later cover load for this
	    	// instance.
	    	if(dl.getStatus() != 0) {
	    		DebugUtil.LogI(new String("DownloadPicture"),"Failed to download:"+dl.getStatusMessage(),null);
	    		failedToLoad = true;
	    	}
	    	if(UpdateHandlerCover != null && UpdateResultsCover != null) {
	    		UpdateHandlerCover.post(UpdateResultsCover);
	    	}
	    }
	}
	/**
	 * Clears the cache when CacheManager decides it is needed, then downloads on a plain thread. A
	 * failure increments loadAtempts until that count has already passed MAX_LOAD_ATEMPTS; only
	 * after that does it set failedToLoad. The DownloadingStatus entry for iconHash is reset to
	 * false under the class lock whatever the outcome.
	 */
	private void oldstartDownload(final String fileSourceName, final String fileDestName, final String iconHash) {
		CacheManager cache = CacheManager.getInstance(CydarelApplication.getInstance().getApplicationContext());
		cache.clearCacheIfNeeded();

		Thread Worker = new Thread () {
			public void run () {
				int fileSize = -1;
		    	boolean suppressErrorMessages = false;
		    	Downloader dl = new Downloader(fileSourceName, fileDestName, fileSize, suppressErrorMessages, null, null, null);
		    	dl.run();
		    	if(dl.getStatus() != 0) {
		    		DebugUtil.LogI(new String("DownloadPicture"),"Failed to download:"+dl.getStatusMessage(),null);
		    		// The failure that first carries loadAtempts past the limit only increments
		    		// it; the next failure sets failedToLoad.
		    		if(loadAtempts > MAX_LOAD_ATEMPTS) {
		    			failedToLoad = true;
		    		} else {
		    			loadAtempts++;
		    		}
		    	}
		    	synchronized(CatalogItem.class)	{
		    		DownloadingStatus.put(iconHash, false);
		    	}
			}
		};
		Worker.start ();
	}
	/**
	 * Does the same work as DownloadCoverArtTask on a raw thread. Posting through the stored
	 * Handler moves the callback onto that handler's thread.
	 */
	private void startDownloadCover(final String fileSourceName, final String fileDestName) {
		Thread Worker = new Thread () {
			public void run () {
				int fileSize = -1;
		    	boolean suppressErrorMessages = false;
		    	Downloader dl = new Downloader(fileSourceName, fileDestName, fileSize, suppressErrorMessages, null, null, null);
		    	dl.run();
		    	if(dl.getStatus() != 0) {
		    		DebugUtil.LogI(new String("DownloadPicture"),"Failed to download:"+dl.getStatusMessage(),null);
		    		failedToLoad = true;
		    	}
		    	if(UpdateHandlerCover != null && UpdateResultsCover != null) {
		    		UpdateHandlerCover.post(UpdateResultsCover);
		    	}
			}
		};
		Worker.start ();
	}
	/**
	 * Status 4 shows StatusMessage as it is. Any other status formats DownloadProgress, which is
	 * scaled so that 10000 is the whole: for example, 2500 becomes 0.25 before mPercentFormat
	 * formats it. A time-remaining line follows after a "\n\r" separator.
	 */
	public String getProgressText(Context c) {
		String progress;
		if(Status == 4) {
			progress = StatusMessage;
		} else {
			String Prog = c.getString(R.string.download_progress);
		    
			progress = String.format(Prog, mPercentFormat.format((double)DownloadProgress/10000));
			long CurrentTime = SystemClock.elapsedRealtime();
			// The clock starts on the first display, not when the download starts, so the
			// remaining-time estimate measures from that moment. elapsedRealtime is not affected
			// by changes to the wall clock.
			if(DownloadStartTime == 0) {
				DownloadStartTime = CurrentTime;
			}
	    	progress+="\n\r"+DateUtils.TimeRemaining(c, CurrentTime, DownloadStartTime, DownloadProgress);
		}
		return progress;
	}
	/**
	 * Shares the DownloadStartTime start-up with getProgressText, so whichever of the two is
	 * called first fixes the start time.
	 */
	public String getTimeRemainingText(Context c) {
		long CurrentTime = SystemClock.elapsedRealtime();
		if(DownloadStartTime == 0) {
			DownloadStartTime = CurrentTime;
		}
    	String progress = DateUtils.TimeRemaining(c, CurrentTime, DownloadStartTime, DownloadProgress);
    	return progress;
	}
	/**
	 * Package descriptions are fetched only for a valid result with a non-empty InPackage. A null
	 * or invalid result is still passed to setContentCost, so an invalid result's fields are
	 * copied as well.
	 */
	public void loadContentCost(Context c) {
		CydarelApplication app = CydarelApplication.getInstance();
		CommerceService komerceService = new CommerceService(null,c);
		ContentCost subInfo = komerceService.GetContentCost(app.getUserId_2(), Id, app.getSessionId());
		if(subInfo != null && subInfo.IsValid) {
			if(subInfo.InPackage.length() > 0) {
				String UserId = app.getUserId_2();
				subInfo.mPackageDescriptions = komerceService.GetSubscriptionDescriptionListForServiceIds(UserId, app.getSessionId(),subInfo.InPackage);
			}
		}
		setContentCost(subInfo);
	}
	/**
	 * For paid items, the cost is fetched while mContentCost is null, so a fetch that returns null
	 * is tried again on every call. A DownloadStatus of 2 selects the local media path and any
	 * other value selects the remote URL. checkMP3 runs after the path has been chosen.
	 */
	@Override
	public String getFilePath(Context c,Handler H) {
		if(isPaid() && mContentCost == null) {
			loadContentCost(c);
		}
		String FilePath = "";

		if(DownloadStatus == 2) {
			FilePath = getLocalMediaUrlPath();
		} else {
			FilePath = getRemoteUrlPath(c);
		}
		checkMP3();
		return FilePath;
	}
	/**
	 * writeChars writes each string as UTF-16 characters with no length or separator between
	 * fields, and readObject reads none of them back.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeChars(Id);
        out.writeChars(Name);
        out.writeChars(Description);
        out.writeChars(Image);
        out.writeChars(Media);
        out.writeChars(Integer.toString(Type));
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
         return;
    }
    /**
     * With null Children it always reports true. For Page 1 or lower it drops the held children
     * and reports true. For later pages it reports true when fewer than Page*PageSize children are
     * held and ChildrenCount is unknown (0 or less) or larger than one page. Example: Page 3,
     * PageSize 20 and 45 held children; with ChildrenCount 100, 45 < 60 and 100 > 20, so true;
     * with ChildrenCount 15, false.
     */
    protected Boolean needToLoadIgnoreChildren(int Page,int PageSize) { 
    	Boolean NeedSomeChildren = true;
		if(Children != null) {
			if(Page > 1) {
				int MinRequired = Page * PageSize;
				int RealChildrenCount = ChildrenCount;
				if(Children.size() < MinRequired && (RealChildrenCount > PageSize || RealChildrenCount <= 0)) {
					NeedSomeChildren = true;
				} else {
					NeedSomeChildren = false;
				}
			} else {
				nullChildren();
			}
		}
		return NeedSomeChildren;
	}

	/**
	 * Runs only when the AccountUtil device check passes. The server removal runs in the
	 * background. On success the main thread shows a toast, resets Status to 0, removes the item
	 * from the singleton category that matches subType and MediaType, and broadcasts the update.
	 */
	public void removeFromFavoritesByType (final Context context,final int subType) {
		if(AccountUtil.IsDeviceActive(context,false,true,false,false,1)) {
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Favorites", "Remove", Name, subType);
			final CatalogItem currentItem = this;
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
				Boolean success = false;
				@Override
				protected Void doInBackground(Void... params) {
					QueueService QueueService = new QueueService(null, context);
					int id = Integer.parseInt(Id);
					int type = subType;
					// radio and live TV entries are stored through their parent program
					if(MediaType == 4 || MediaType == 5) {
						if(Parent != null) {
							type = SubscriptionType.PROGRAM;
							id = Integer.parseInt(Parent.Id);
						}
					}
					success = QueueService.removeFromQueue(CydarelApplication.getInstance().getUserId_2(), id, type);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// filename starts as the item's Id and becomes the Id of the category the item
					// was removed from. SEARCH, failure and unmatched types leave it equal to Id,
					// so only one broadcast is sent.
					String filename = Id;
					if(success) {
						int type = subType;
						if (type == SubscriptionType.CONTENT) {
							Toast.makeText(context, String.format(context.getString(R.string.queue_removed), Name), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, String.format(context.getString(R.string.favorites_removed), Name), Toast.LENGTH_SHORT).show();
						}
						// Only a successful removal resets the flag; on failure the item keeps its
						// current Status.
						Status = 0;
						ArrayList<BaseItem> temp = new ArrayList<BaseItem>();
						temp.add(currentItem);
						if(subType == SubscriptionType.CHANNEL) {
							FavoriteChannelsCategoryItem.getInstance().removeChildren(temp);
							filename = FavoriteChannelsCategoryItem.getInstance().Id;
						} else if(subType == SubscriptionType.PROGRAM) {
							if(MediaType == 1) {
								FavoriteVideoProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteVideoProgramsCategoryItem.getInstance().Id;
							} else if(MediaType == 2) {
								FavoriteAudioProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteAudioProgramsCategoryItem.getInstance().Id;
							} else if(MediaType == 4) {
								FavoriteRadioProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteRadioProgramsCategoryItem.getInstance().Id;
							} else if(MediaType == 5) {
								FavoriteLiveTVProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteLiveTVProgramsCategoryItem.getInstance().Id;
							}
						} else if(subType == SubscriptionType.ProgramQueue) {
							if(MediaType == 1) {
								FavoriteVideoQueuedProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteVideoQueuedProgramsCategoryItem.getInstance().Id;
							} else if(MediaType == 2) {
								FavoriteAudioQueuedProgramsCategoryItem.getInstance().removeChildren(temp);
								filename = FavoriteAudioQueuedProgramsCategoryItem.getInstance().Id;
							}
						} else if(subType == SubscriptionType.CONTENT) {
							if(MediaType == 1) {
								VideoQueueCategoryItem.getInstance().removeChildren(temp);
								filename = VideoQueueCategoryItem.getInstance().Id;
							} else if(MediaType == 2) {
								AudioQueueCategoryItem.getInstance().removeChildren(temp);
								filename = AudioQueueCategoryItem.getInstance().Id;
							}
						} else if(subType == SubscriptionType.SEARCH) {
						} else if(subType == SubscriptionType.Category) {
							FavoritesCategoriesCategoryItem.getInstance().removeChildren(temp);
							filename = FavoritesCategoriesCategoryItem.getInstance().Id;
						}
					} else {
						int type = subType;
						if (type == SubscriptionType.CONTENT) {
							Toast.makeText(context, String.format(context.getString(R.string.queue_removed_failed), Name), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, String.format(context.getString(R.string.favorites_removed_failed), Name), Toast.LENGTH_SHORT).show();
						}
					}
					// Sent on success and on failure, so views listening for this item refresh
					// either way.
					Intent intent = new Intent("CONTENT_UPDATE"+Id);
					intent.putExtra("CONTENT_UPDATE_MESSAGE", 1);
					context.sendBroadcast(intent);
					// the open list the item was removed from refreshes too
					if (!filename.equals(Id))
						context.sendBroadcast(new Intent(intent).setAction("CONTENT_UPDATE"+filename));
				}
			};
			task.execute((Void[])null);
		}
	}
	/**
	 * A false result from addToQueue is treated as already present: the flag is still set to 3 and
	 * the already-added toast is shown. ProgramQueue sets AllStatus, which clearAllFlag resets;
	 * every other type sets Status, which clearFlag resets. Singleton lists are updated only on
	 * success.
	 */
	public void addToFavoritesByType (final Context context,final int subType) {
		if(AccountUtil.IsDeviceActive(context,false,true,false,false,1)) {
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Favorites", "Add", Name, subType);
			
			final CatalogItem currentItem = this;
			
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
				Boolean success = false;
				@Override
				protected Void doInBackground(Void... params) {
					QueueService QueueService = new QueueService(null, context);
					
					int type = subType;
					int id = Integer.parseInt(Id);
					// radio and live TV entries are stored through their parent program
					if(MediaType == 4 || MediaType == 5) {
						if(Parent != null) {
							type = SubscriptionType.PROGRAM;
							id = Integer.parseInt(Parent.Id);
						}
					}
					success = QueueService.addToQueue(CydarelApplication.getInstance().getUserId_2(), id, type);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					if(success) {
						int type = subType;
						if (type == SubscriptionType.CONTENT) {
							Toast.makeText(context, String.format(context.getString(R.string.queue_added), Name), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, String.format(context.getString(R.string.favorites_added), Name), Toast.LENGTH_SHORT).show();
						}
						if(subType == SubscriptionType.ProgramQueue) {
							AllStatus = 3;
						} else {
							Status = 3;
						}
						ArrayList<BaseItem> temp = new ArrayList<BaseItem>();
						temp.add(currentItem);
						if(subType == SubscriptionType.CHANNEL) {
							// The static list gets the item before the loaded-list check, so it is
							// recorded even when no category list changes.
							mFavoriteChannelsOnDemand.add(currentItem);
							// A category whose Children is null has not been loaded and is left
							// alone. ChildrenCount is incremented only when setChildren reports
							// that it accepted the item.
							if(FavoriteChannelsCategoryItem.getInstance().Children !=null) {
								if(FavoriteChannelsCategoryItem.getInstance().setChildren(temp) == true) {
									FavoriteChannelsCategoryItem.getInstance().ChildrenCount++;
								}
							}
						} else if(subType == SubscriptionType.PROGRAM) {
							mFavoriteProgramsOnDemand.add(currentItem);
							if(MediaType == 1) {
								if(FavoriteVideoProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteVideoProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteVideoProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 2) {
								if(FavoriteAudioProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteAudioProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteAudioProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 4) {
								if(FavoriteRadioProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteRadioProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteRadioProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 5) {
								if(FavoriteLiveTVProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteLiveTVProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteLiveTVProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 7) {
								if(FavoriteLiveOnDemandProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteLiveOnDemandProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteLiveOnDemandProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							}
						} else if(subType == SubscriptionType.ProgramQueue) {
							mFavoriteQueuedProgramsOnDemand.add(currentItem);
							if(MediaType == 1) {
								if(FavoriteVideoQueuedProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteVideoQueuedProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteVideoQueuedProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 2) {
								if(FavoriteAudioQueuedProgramsCategoryItem.getInstance().Children !=null) {
									if(FavoriteAudioQueuedProgramsCategoryItem.getInstance().setChildren(temp) == true) {
										FavoriteAudioQueuedProgramsCategoryItem.getInstance().ChildrenCount++;
									}
								}
							}
						} else if(subType == SubscriptionType.CONTENT) {
							if(MediaType == 1) {
								mFavoriteVideoOnDemand.add(currentItem);
								if(VideoQueueCategoryItem.getInstance().Children !=null) {
									if(VideoQueueCategoryItem.getInstance().setChildren(temp) == true) {
										VideoQueueCategoryItem.getInstance().ChildrenCount++;
									}
								}
							} else if(MediaType == 2) {
								mFavoriteAudioOnDemand.add(currentItem);
								if(AudioQueueCategoryItem.getInstance().Children !=null) {
									if(AudioQueueCategoryItem.getInstance().setChildren(temp) == true) {
										AudioQueueCategoryItem.getInstance().ChildrenCount++;
									}
								}
							}
						}
					} else {
						// The flag is set here too, so the item shows as added even though the
						// server reported no change.
						if(subType == SubscriptionType.ProgramQueue) {
							AllStatus = 3;
						} else {
							Status = 3;
						}
						if (subType == SubscriptionType.CONTENT) {
							Toast.makeText(context, String.format(context.getString(R.string.queue_already), Name), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, String.format(context.getString(R.string.favorites_already), Name), Toast.LENGTH_SHORT).show();
						}
					}
					
					// Only the item's own channel is broadcast here, unlike the removal path.
					Intent intent = new Intent("CONTENT_UPDATE"+Id);
					intent.putExtra("CONTENT_UPDATE_MESSAGE", 1);
					context.sendBroadcast(intent);
				}
			};
			task.execute((Void[])null);
		}
	}
	@Override
	public Boolean isBackgroundPlaying() {
		BaseItem BI = Catalog.getInstance().getCurrentBackgroundItem();
		return LibApplication.getInstance().isBackgroundPlayOn() && BI != null && Id.equals(BI.Id);
	}
	@Override
	public Boolean isPlaying() {
		Boolean PlayingNow = false;
		BaseItem BI = PreviewController.getInstance().getCurrentItem();
		if(LibApplication.getInstance().isPreviewOn() && BI != null) {
			if(Id.equals(BI.Id)) {
				PlayingNow = true;
			} else {
				PlayingNow = false;
			}
		}

		return PlayingNow;
	}
	/**
	 * Flag 0 resets DownloadStatus on every item; any other Flag resets Status only where it
	 * equals Flag. The list is emptied in both cases. Example with Flag 3: an item with Status 3
	 * becomes 0, an item with Status 5 keeps 5, and both leave the list.
	 */
	protected static void clearFlag(ArrayList<BaseItem> Favorites,int Flag) {
		Iterator<BaseItem> itr = Favorites.iterator();
		while(itr.hasNext()) {
			BaseItem BI = itr.next();
			if(Flag == 0) {
				BI.DownloadStatus = 0;
			} else {
				if(BI.Status == Flag) {
					BI.Status = 0;
				}
			}
		}
		Favorites.clear();
	}
	/**
	 * Flag 0 changes no item but still empties the list.
	 */
	protected static void clearAllFlag(ArrayList<BaseItem> Favorites,int Flag) {
		Iterator<BaseItem> itr = Favorites.iterator();
		while(itr.hasNext()) {
			BaseItem BI = itr.next();
			if(Flag != 0) {
				if(BI.AllStatus == Flag) {
					BI.AllStatus = 0;
				}
			}
		}
		Favorites.clear();
	}
	@Override
	public int showPrivateRequired(Context context){
		int privateLevel = 1;
		//Private access
		if(PrivateAccessVerifed == false) {
			Boolean DeviceActive = AccountUtil.AskUserToRegisterForPrivate(context);
			if (DeviceActive == true) {
				CydarelApplication Globals = CydarelApplication.getInstance();
				String reqPrivateAccessCode = Globals.getPrivateAccessCode();
				if(reqPrivateAccessCode.equalsIgnoreCase("none")) {
					privateLevel = 1;
				} else {
					if(reqPrivateAccessCode.equalsIgnoreCase("disableitalltogether")) {
						privateLevel = 2;
					} else {
						if(reqPrivateAccessCode.length() == 0) {
							Intent newintent = new Intent(context, SetPrivateAccessCodeActivity.class);
							context.startActivity(newintent);
							privateLevel = -1;
						} else {
							if (reqPrivateAccessCode.length() > 0) {
								privateLevel = 0;
							} else {
								privateLevel = -1;
							}
						}
					}
				}
			} else {
				privateLevel = -1;
			}
		}
		return privateLevel;
	}
	@Override
	public Boolean showLoginRequired(Context context){
		Boolean LoggedIn = true;
		Boolean chk = false;
		CydarelApplication Globals = CydarelApplication.getInstance();
		if (Globals.isDeviceActive(false) != true) {
			chk = AccountUtil.IsDeviceActive(context, false, true, false, false, BaseOfferLevelRequired);
			if (chk != true) {
				LoggedIn = false;
			}
		}
		return LoggedIn;
	}
	/**
	 * ContentType values 1 to 7 map to string resources; any other value returns an empty string.
	 */
	public String getContentTypeString () {
		Context c = CydarelApplication.getInstance();
		String type = "";
		if(ContentType == 1) {
			type = c.getString(R.string.category_video);
		} else if(ContentType == 2) {
			type = c.getString(R.string.category_audio);
		} else if(ContentType == 3) {
			type = c.getString(R.string.category_text);
		} else if(ContentType == 4) {
			type = c.getString(R.string.category_radio);
		} else if(ContentType == 5) {
			type = c.getString(R.string.category_internettv);
		} else if(ContentType == 6) {
			type = c.getString(R.string.category_movie);
		} else if(ContentType == 7) {
			type = c.getString(R.string.category_tv);
		}

		return type;
	}
	@Override
	public Boolean clearHistory (Context context,Handler mainHandler) {
		Boolean Cleared = false;
		QueueService QueueService = new QueueService(mainHandler, context);
		Cleared = QueueService.clearHistory(CydarelApplication.getInstance().getUserId_2(), MediaType);
		if(Cleared) {
			nullChildren();
		}
		return Cleared;
	}
	@Override
	public Boolean clearQueue (Context context,Handler mainHandler) {
		Boolean success = false;
		QueueService QueueService = new QueueService(mainHandler, context);
		success = QueueService.clearQueue(CydarelApplication.getInstance().getUserId_2(), MediaType);
		if(success) {
			nullChildren();
			if(MediaType == 1) {
				clearFlag(mFavoriteVideoOnDemand,3);
			} else if(MediaType == 2) {
				clearFlag(mFavoriteAudioOnDemand,3);
			}
		}
		return success;
	}
	@Override
	public Boolean clearDownloads (Context context,Handler mainHandler) {
		Boolean success = false;
		// Loads every child (page 1, Integer.MAX_VALUE per page) before the server call, so the
		// local files of all items can be deleted once the server clears the downloads.
		getChildren(context,null,1,Integer.MAX_VALUE);
		QueueService QueueService = new QueueService(mainHandler, context);
		success = QueueService.clearDownloads(CydarelApplication.getInstance().getUserId_2(), MediaType, -1);
		if(success) {
			ContentDBAdapter ContentDB = new ContentDBAdapter(context);
			// The database delete holds the ContentDBAdapter class lock, which serializes it with
			// other code that locks the same class.
			synchronized(ContentDBAdapter.class) {
				ContentDB.deleteDownloadContentByTypeId(MediaType);
			}
			
			if(Children != null) {
				Iterator<ContentItem> itr = Children.iterator();
				while(itr.hasNext()) {
					ContentItem CI = itr.next();
					CI.deleteLocalMedia();
	    		}
			}
			nullChildren();
			// clearFlag with 3 resets Status values of 3 in the matching download list and then
			// empties that list.
			if(MediaType == 1) {
				clearFlag(mDownloadVideoOnDemand,3);
			} else if(MediaType == 2) {
				clearFlag(mDownloadAudioOnDemand,3);
			}
		}
		return success;
	}
	@Override
	public Boolean isGeoBlocked (Context context,DialogInterface.OnClickListener contextWithListener) {
		Boolean blocked = false;
		if(IsBlocked != null && IsBlocked.length() > 0) {
			String description = String.format(context.getString(R.string.msg_geo_blocked_details),IsBlocked);
			if(contextWithListener != null) {
				Utils.AlertOkH(context,contextWithListener,context.getString(R.string.msg_geo_blocked_title),description);
			} else {
				Utils.AlertOk(context,context.getString(R.string.msg_geo_blocked_title),description);
			}
			blocked = true;
		}
		return blocked;
	}
	/**
	 * Always builds movie-type metadata, with the title, subtitle, studio, a small and a large
	 * image, and custom JSON that carries Id and SecondsArchived to the receiver. The stream type,
	 * MIME type and URL come from getMediaInfo.
	 */
	private MediaInfo buildMediaInfo(
			String title, String subTitle, String studio, int streamType,String url, String mime_type, String picurl, String Largepicurl) {
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
		movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);
		if(LastUpdate != null && LastUpdate != "") {
			Date convertedDate = null;
			// LastUpdate is parsed as MM/dd/yyyy and stored as yyyy-MM-dd. A parse failure is
			// swallowed and the release date is left out.
			try {
			    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			    convertedDate = formatter.parse(LastUpdate);
			    SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd");
			    String thisDate = isoFormatter.format(convertedDate);
			    movieMetadata.putString(MediaMetadata.KEY_RELEASE_DATE, thisDate);
			} catch (Exception e) {
			}
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("ID", Id);
			obj.put("SecondsArchived", SecondsArchived);
		} catch (Exception e) {
			DebugUtil.LogI(this, "Failed to build json object:"+Id, e);
		}
		movieMetadata.addImage(new WebImage(Uri.parse(picurl)));
		movieMetadata.addImage(new WebImage(Uri.parse(Largepicurl)));
		MediaInfo mediaInfo = new MediaInfo.Builder(url)
				.setStreamType(streamType)
				.setContentType(mime_type)
				.setMetadata(movieMetadata)
				.setCustomData(obj)
				.build();
		return mediaInfo;
	}
	@Override
	public Object getMediaInfo(String Url) {
		String mime_type = "video/mp4";
		int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
		if(isMP3()) {
	 		mime_type = "audio/mp3";
	 		if(ContentType == 4) {
	 			streamType = MediaInfo.STREAM_TYPE_LIVE;
	 		}
		} else if(ContentSubType == 10 && SecondsArchived.isEmpty()) {
    		mime_type = "application/x-mpegURL";
    		streamType = MediaInfo.STREAM_TYPE_LIVE;
    	}

		String parent_title = "";
		if(Parent != null) {
			parent_title = Parent.Name;
		}
		String picurl = getRemoteImageUrlPath(180);
		String LargePicUrl = getRemoteImageUrlPath(640);
		MediaInfo mSelectedMedia = buildMediaInfo(Name,Description,parent_title, streamType, Url, mime_type, picurl, LargePicUrl);
		return mSelectedMedia;
	}
}
