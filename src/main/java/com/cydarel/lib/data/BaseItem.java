/*
 * Models one catalog entry as a large set of public fields (names, ids, media URL, pay,
 * subscription, playback and download state), plus grouped integer code tables that those fields
 * are compared against. Items form a tree: setChildren appends pages of child items and links each
 * one back to this item, and needToLoad decides whether a requested page is already held. getIcon
 * finds a thumbnail in three tiers: the per-item mImageIcon, the static Icons table shared by all
 * items, and a cache file. When the file is missing it starts a background DownloadImageTask and
 * later posts the caller's runnable so the caller can ask again. Most capability and action
 * methods here return fixed defaults or do nothing; the routing methods decide from ContentType
 * and ContentSubType.
 */
package com.cydarel.lib.data;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.CacheManager;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.common.interfaces.ContentTrackerInterface;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.service.results.GetContentUrlForUserByContentIdResult;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.DownloadImageTaskUtil;
import com.cydarel.lib.util.DownloadParam;
import com.cydarel.lib.util.Downloader;
import com.cydarel.lib.util.FileUtil;
import com.cydarel.lib.util.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

public class BaseItem
{
	/*Type*/
	public static final int ALL = 0;
	/**
	 * Type codes. isNavigation treats VIDEO as a navigation item, and getIcon falls back to the
	 * parent's icon only for RADIO. Values 1 to 8 equal the ContentTypeEnum values 1 to 8, which
	 * is why ContentType is compared against these constants throughout the class.
	 */
	public static final int VIDEO = 1;
	public static final int AUDIO = 2;
	public static final int TEXT = 3;
	public static final int RADIO = 4;
	public static final int INTERNETV = 5;
	public static final int MOVIE = 6;
	public static final int LIVEVIDEO = 7;
	public static final int LIVEAUDIO = 8;

	/*Favorite Types*/
	public static final int FavoriteAudioPrograms = 301;
	public static final int FavoriteVideoPrograms = 302;
	public static final int FavoriteAudioQueuePrograms = 303;
	public static final int FavoriteVideoQueuePrograms = 304;
	public static final int FavoriteQueuePrograms = 305;
	public static final int FavoriteRadioPrograms = 306;
	public static final int FavoriteLiveTVPrograms = 307;
	public static final int FavoriteLiveOnDemandPrograms = 308;

	/*Image Size*/
	public static final int IMAGE_40 = 40;
	public static final int IMAGE_180 = 180;
	public static final int IMAGE_640 = 640;

	public static final String CONTENT_ITEM = "CONTENT_ITEM";
	public static final String CONTENT_ITEM_TYPE = "CONTENT_ITEM_TYPE";
	public static final String CONTENT_PATH = "CONTENT_PATH";

	/*CDSContentSourceSubTypeEnum*/
	public static final int ContentSourceVideoSubTypeEnumNone = 0;
	/**
	 * Video source subtypes, read from ContentSubType by viewInWebView, viewInWebViewEmbed and
	 * canResume; canResume also compares ContentSubTypeType against LinkToHLSFile (20).
	 */
	public static final int ContentSourceVideoSubTypeEnumUnknown = 1;
	public static final int ContentSourceVideoSubTypeEnumWebPage = 2;
	public static final int ContentSourceVideoSubTypeEnumFlash = 3;
	public static final int ContentSourceVideoSubTypeEnumWindows = 4;
	public static final int ContentSourceVideoSubTypeEnumReal = 5;
	public static final int ContentSourceVideoSubTypeEnumEmbeded = 6;
	public static final int ContentSourceVideoSubTypeEnumLinkToMP4 = 7;
	public static final int ContentSourceVideoSubTypeEnumClickThrough = 8;
	public static final int ContentSourceVideoSubTypeEnumRTMP = 9;
	public static final int ContentSourceVideoSubTypeEnumHLS = 10;
	public static final int ContentSourceVideoSubTypeEnumLinkToAVI = 11;
	public static final int ContentSourceVideoSubTypeEnumLinkToM4V = 12;
	public static final int ContentSourceVideoSubTypeEnumIPTV = 13;
	public static final int ContentSourceVideoSubTypeEnumPseudostreaming = 14;
	public static final int ContentSourceVideoSubTypeEnumLinkToMOV = 15;
	public static final int ContentSourceVideoSubTypeEnumLinkToRTMPSmil = 16;
	public static final int ContentSourceVideoSubTypeEnumLinkToYT = 17;
	public static final int ContentSourceVideoSubTypeEnumLinkToWebM = 18;
	public static final int ContentSourceVideoSubTypeEnumLinkToDailymotion = 19;
	public static final int ContentSourceVideoSubTypeEnumLinkToHLSFile = 20;
	
	/*CDSContentSourceAudioSubTypeEnum*/
	public static final int ContentSourceAudioSubTypeEnumUnknown = 0;
	/**
	 * Audio subtypes reuse the same integer range as the video ones, so a ContentSubType value
	 * only has meaning together with ContentType. For example, 3 means Flash for video but Windows
	 * for audio.
	 */
	public static final int ContentSourceAudioSubTypeEnumMP3 = 1;
	public static final int ContentSourceAudioSubTypeEnumMP3Playlist = 2;
	public static final int ContentSourceAudioSubTypeEnumWindows = 3;
	public static final int ContentSourceAudioSubTypeEnumReal = 4;
	public static final int ContentSourceAudioSubTypeEnumFlash = 5;
	public static final int ContentSourceAudioSubTypeEnumAAC = 6;
	public static final int ContentSourceAudioSubTypeEnumBroadcast = 7;
	public static final int ContentSourceAudioSubTypeEnumWeb = 8;
	public static final int ContentSourceAudioSubTypeEnumQT = 9;
	public static final int ContentSourceAudioSubTypeEnumOGG = 10;
	public static final int ContentSourceAudioSubTypeEnumEmbeded = 11;
	public static final int ContentSourceAudioSubTypeEnumWebPage = 12;
	public static final int ContentSourceAudioSubTypeEnumRTMP = 13;
	public static final int ContentSourceAudioSubTypeEnumRadioWindowsStream = 14;
	public static final int ContentSourceAudioSubTypeEnumClickThrough = 15;
	public static final int ContentSourceAudioSubTypeEnumHLS = 16;
	public static final int ContentSourceAudioSubTypeEnumPseudostreaming = 17;
	public static final int ContentSourceAudioSubTypeEnumUnknownAtAll = 18;
	public static final int ContentSourceAudioSubTypeEnumLinkToYT = 19;

	/*CDSContentTypeEnum*/
	public static final int ContentTypeEnumAll = -1;
	/**
	 * ContentType values. LiveTV (9) has no matching Type constant, which is why isLiveTV checks
	 * it separately from INTERNETV (5).
	 */
	public static final int ContentTypeEnumVideo = 1;
	public static final int ContentTypeEnumAudio = 2;
	public static final int ContentTypeEnumText = 3;
	public static final int ContentTypeEnumRadio = 4;
	public static final int ContentTypeEnumInternetTV = 5;
	public static final int ContentTypeEnumMovie = 6;
	public static final int ContentTypeEnumLiveVideo = 7;
	public static final int ContentTypeEnumLiveAudio = 8;
	public static final int ContentTypeEnumLiveTV = 9;

	/*CDSContentSubTypeEnum*/
	public static final int ContentSubTypeEnumAll = -1;
	
	/*CDSContentQualityAudioEnum*/
	public static final int ContentQualityAudioEnumUnknown = 0;
	public static final int ContentQualityAudioEnumLow = 1;
	public static final int ContentQualityAudioEnumMedium = 2;
	public static final int ContentQualityAudioEnumHigh = 3;

	/*CDSContentQualityEnum*/
	public static final int ContentQualityEnumUnknown = 0;
	public static final int ContentQualityEnumMobile = 1;
	public static final int ContentQualityEnumSD16_9 = 2;
	public static final int ContentQualityEnumSD4_3 = 3;
	public static final int ContentQualityEnumHD720P = 4;
	public static final int ContentQualityEnumHD1080P = 5;

	/*CDSContentDatarateAudioEnum*/
	public static final int ContentDatarateAudioEnumUnknown = 0;
	public static final int ContentDatarateAudioEnumSlow = 1;
	public static final int ContentDatarateAudioEnumMedium = 2;
	public static final int ContentDatarateAudioEnumFast = 3;

	/*CDSContentDatarateEnum*/
	public static final int ContentDatarateEnumUnknown = 0;
	public static final int ContentDatarateEnumVerySlow = 1;
	public static final int ContentDatarateEnumSlow = 2;
	public static final int ContentDatarateEnumMedium = 3;
	public static final int ContentDatarateEnumFast = 4;
	public static final int ContentDatarateEnumSuperFast = 5;
	
	/*CDSContentFavoriteStatusEnum*/
	public static final int ContentFavoriteStatusAll = -1;
	public static final int ContentFavoriteStatusAdded = 0;
	public static final int ContentFavoriteStatusAddedPlayed = 1;
	public static final int ContentFavoriteStatusPlayed = 2;
	
	/*CDSDownloadStatusEnum*/
	public static final int DownloadStatusAll = -1;
	public static final int DownloadStatusRequested = 1;
	public static final int DownloadStatusUploading = 2;
	public static final int DownloadStatusTranscoding = 3;
	public static final int DownloadStatusDownload = 4;

	/*CDSProgramSubTypeEnum*/
	public static final int ProgramSubTypeEnumNone = -1;
	public static final int ProgramSubTypeEnumAll = 0;
	public static final int ProgramSubTypeEnumOnDemand = 1;
	public static final int ProgramSubTypeEnumLive = 2;
	public static final int ProgramSubTypeEnumFilms = 3;
	public static final int ProgramSubTypeEnumTV = 4;
	public static final int ProgramSubTypeEnumRadio = 5;
	public static final int ProgramSubTypeEnumArchive = 6;
	public static final int ProgramSubTypeEnumStreamLive = 7;
	public static final int ProgramSubTypeEnumOTACable = 8;
	public static final int ProgramSubTypeEnumPodcasts = 9;
	

	/**
	 * Decoded bitmaps shared by every item, keyed either "ImageId-size" or "Imagepath-" plus the
	 * Image URL. getIcon writes to it under the BaseItem.class lock; Hashtable's own methods are
	 * synchronized as well.
	 */
	protected static Hashtable<String, Bitmap> Icons = new Hashtable<String, Bitmap>();
	/**
	 * Maps an icon key to true while a DownloadImageTask for it is running, and back to false when
	 * it ends. getIcon treats a missing key as false and will not start a second download for a
	 * key that is true.
	 */
	protected static Hashtable<String, Boolean> DownloadingStatus = new Hashtable<String, Boolean>();
	protected static int MAX_LOAD_ATEMPTS = 3;
	public String Name;
	public String Name1;
	public String NameOriginal;
	public String SubName;
	public String SubName1;
	public String Description;
	public String Description1;
	public String DescriptionOriginal;
	public int Order = 0;
	public String ScheduleProgramId = null;
	public String ScheduleContentId = null;
	/**
	 * Stored as text but parsed with Integer.parseInt by isId and setChildren, so a non-numeric Id
	 * throws NumberFormatException there. isValidId treats "0" or "" with an empty Guid as
	 * invalid.
	 */
	public String Id = "0";
	public String ParentIdStr = null;
	public int ParentId = 0;
	public String Guid = "";
	public String Reference;
	public String IsSelected = "";
	public String IsLocked;
	public String IsBlocked;
	public String LastUpdate;
	public long Key = 0;
	public String Duration;
	public String ContentSourceId = "";
	/**
	 * When true, needToLoad always reports that page 1 must be reloaded, even if children are
	 * already held.
	 */
	public Boolean DoNotCache = false;
	/**
	 * Cleared by DownloadImageTask when a download finishes, whether it succeeded or failed.
	 */
	public boolean isLoading = false;
	public boolean UseVLC = false;
	public boolean UseExternalPlayer = false;
	public boolean SkipTop = false;
	public String ArchiveSourceFile = "";
	public String SecondsArchived = "";
	public String PointOfTime = "";
	public String TimeToPlay = "";

	protected int BaseOfferLevelRequired = 1;
	/**
	 * A DecimalFormat pattern containing % multiplies the value by 100, so 0.1234 formats as
	 * "12.34 %".
	 */
	protected final DecimalFormat mPercentFormat = new DecimalFormat("0.00 %");

	public Boolean CountAsChild = true;
	public BaseItem Parent = null;
	/**
	 * Raw list of BaseItem children. It stays null until setChildren receives a non-empty list,
	 * and removeChildren and nullChildren set it back to null.
	 */
	public ArrayList Children = null;
	public int ChildrenCountProvided = -1;
	/**
	 * Total number of children expected. needToLoad uses it to skip loading, setChildren fills it
	 * from the first page's size while it is still 0, and removeChildren counts it down.
	 */
	public int ChildrenCount = 0;
	public int ChildrenNavPosition = 0;
	public String NavItemType = "";

	// Logo, Thumbnail, Image
	public String Image = null;
	public String ImageId = null;
	/**
	 * Per-item memo. Once set, getIcon and loadIcon return it straight away without checking Icons
	 * or the cache.
	 */
	public Bitmap mImageIcon = null;

	// Media url
	public GetContentUrlForUserByContentIdResult MediaObject = null;
	public String MediaError = "";
	/**
	 * Remote media URL. getFileName takes the text after its last "/", and getFileNameUrl takes
	 * everything up to and including that slash.
	 */
	public String Media = "";
	public Date MediaTimestamp = null;
	public String MediaId = null;
	protected Boolean isMP3 = false;

	// Streaming Info
	public int TranscodeStatus = 0;
	public Boolean CanShare = true;
	public String MediaParams = null;
	public String Lang = null;
	public int Resolution = 0;
	public int Datarate = 0;
	public int Cost = 1; // CDSCreditsEnum, None=0, Paid=1, Free=2
	public int CloudServiceIdToBill = 0;
	public String InPackage = "";
	public Boolean PackageRequired = false;

	// Pay Info
	public Boolean PayPerView = false;
	public String PayPerViewDateStart = null;
	public String PayPerViewDateEnd = null;
	public Boolean PayPerViewDateEndDialogShown = false; 
	public String PayPerViewLength = null;
	public String PayPerViewExpired = null;
	public Boolean PayPerViewExpiredDialogShown = false;
	public String PayPurchasedDate = null;
	
	// Pay VP2 Info
	public String PayPerViewServiceId = null;
	public String PayPerViewServiceFeeId = null;
	public String PayPerViewDate = null;
	public Boolean PayPurchased = false;
	public Boolean PayPurchasedDialogShown = false; 
	public String PayPurchasedWatched = null;
	
	public String DatesToView = null;
	
	// Subcribed
	public Boolean PaySubscribed = false;
	public Boolean PaySubscribedExpiredDialogShown = false;
	public String PaySubscribedDate = null;
	public String PaySubscribedId = null;
	public String PaySubscribedStatus = null;
	public String PaySubscribedWatched = null;
	public String PaySubscribedRenewal = null;
	public String PaySubscribedExpired = null;
	
	public Boolean AlwaysTrackPlayback = false;
	public Boolean ProgramAlwaysTrackPlayback = false;

	public int Type = 0;
	public int CurrentPosition = 0;
	public int ContentStatus = -1;
	public int ContentType = -1;
	public int ContentSubType = -1;
	public int ContentSubTypeType = -1;

	// VideoStatus
	public int mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
	/**
	 * isFavorite treats a value of 3 here, or 3 in AllStatus, as favorite.
	 */
	public int Status = 0;
	public int AllStatus = 0;

	/**
	 * The codes read from this field are the ones handled in getDownloadTitle (1, 2, 4, 5, 6);
	 * isDownloaded checks for 2.
	 */
	public int DownloadStatus = 0;
	public String StatusMessage = "";
	protected Bitmap CoverArt = null;
	public Boolean Expanded = false;
	public long DownloadProgress = 0;
	public long TotalSize = 0;
	public long DownloadStartTime = 0;
	protected Handler UpdateHandlerCover = null;
	protected Runnable UpdateResultsCover = null;
	/**
	 * Starts at 1 and rises by one on each failed icon download until it passes MAX_LOAD_ATEMPTS.
	 * Trace: failures 1 to 3 take it to 2, 3 and 4, so failedToLoad is set on the fourth failure.
	 */
	protected int loadAtempts = 1;
	/**
	 * Once true, getIcon skips the cache-file and download step for this item, so only the
	 * in-memory tiers and default icons are used.
	 */
	protected Boolean failedToLoad = false;

	// Rating
	public int MediaType = 0;
	public int MediaType2 = 0;
	public String MediaLanguage = "";

	public int PlayContentPosition = 0;
	public int PlayContentId = 0;
	public int PlayOrder = 0;
	public int PlayPage = 0;

	protected String privateKey = "";
	public Boolean PrivateAccessVerifed = false;

	// Rating
	public String UserRating = "";
	// Like
	public String ServerId = "";
	public int RatingSymbol = 0;

	public int Explicit = 0;

	// TV Fields
	public String TVServiceChannelId = "";
	public String TVDevice = "";
	public String TVServiceLocale = "";
	
	protected ContentCost mContentCost = null;

	/**
	 * An inner, non-static class, so it updates the owning item's loadAtempts, failedToLoad and
	 * isLoading. The download runs in doInBackground, and the status and notification updates
	 * happen in onPostExecute on the main thread.
	 */
	private class DownloadImageTask extends AsyncTask<DownloadParam, Void, DownloadParam>
	{
		@Override
		protected DownloadParam doInBackground(DownloadParam... params)
		{
			int fileSize = -1;
			boolean suppressErrorMessages = false;
			// Only the first parameter is used; getIcon always passes exactly one.
			DownloadParam p = params[0];
			p.dl = new Downloader(p.fileSourceName, p.fileDestName, fileSize, suppressErrorMessages, null, null, null);
			// run is called directly, so the download happens on this AsyncTask worker thread and
			// has ended by the time the parameter is returned.
			p.dl.run();
			return p;
		}

		@Override
		protected void onPostExecute(DownloadParam p)
		{
			Downloader dl = p.dl;

			// a status of 0 means the download succeeded
			if (dl.getStatus() != 0)
			{
				DebugUtil.LogI(new String("DownloadPicture"), "Failed to download:" + dl.getStatusMessage(), null);

				// On a failure, the counter is bumped until it already exceeds the limit; only
				// then is the item marked as permanently failed.
				if (loadAtempts > MAX_LOAD_ATEMPTS)
				{
					failedToLoad = true;
				}
				else
				{
					loadAtempts += 1;
				}
			}

			// The flag is cleared whether or not the download succeeded, so a later getIcon call
			// may start a new download unless failedToLoad has been set.
			synchronized (BaseItem.class)
			{
				DownloadingStatus.put(p.iconHash, false);
			}

			if (p.UpdateHandler != null)
			{
				if (p.UpdateHandler != null)
				{
					// Runs the caller's runnable on its handler. A following getIcon call then
					// finds the downloaded file in the cache and decodes it.
					p.UpdateHandler.post(p.UpdateResults);
				}
			}

			isLoading = false;
		}
	}

	public BaseItem()
	{
	}

	/**
	 * Throws NumberFormatException when Id is not numeric, for example "" or a GUID.
	 */
	public boolean isId(int id)
	{
		return id == Integer.parseInt(Id);
	}

	/**
	 * Blank values never match, so two items with empty Guids are not considered equal; Guid must
	 * be non-null.
	 */
	public boolean isGuid(String id)
	{
		return id != null && id.length() > 0 && Guid.length() > 0 && Guid.equals(id);
	}

	public void destroy()
	{
	}

	public void loaded(Context c)
	{
	}

	public boolean canNavigate()
	{
		return true;
	}

	public boolean useDefailtImageSize()
	{
		return true;
	}

	/**
	 * Shows the description only when the device is in touch mode.
	 */
	public boolean showDescription(Context c)
	{
		return DeviceUtil.isTouchMode(c);
	}

	/**
	 * Unlike getIcon, this skips Icons and the cache file and always hands the remote URL to
	 * DownloadImageTaskUtil for the view. If neither ImageId nor Image is set, the URL is empty
	 * and nothing happens.
	 */
	public void setImageView(ImageView view, Integer size, boolean downloadImage)
	{
		String fileSourceName = getRemoteImageUrlPath(size);
		if (fileSourceName.length() > 0)
		{
			// And download it.
			try
			{
				DownloadImageTaskUtil task = new DownloadImageTaskUtil(view);
				task.execute(fileSourceName);
			}
			catch (Exception ex)
			{
				DebugUtil.LogE(this, "Error in setImageView: " + ex.toString(), ex);
			}
		}
	}

	/**
	 * Returns the memoized bitmap if there is one. Otherwise it starts a DownloadImageTaskUtil,
	 * giving it the caller's handler, the runnable and this item, and returns null right away.
	 */
	public Bitmap loadIcon(Handler _Handler, Runnable _UpdateResults, Integer size)
	{
		Bitmap img = null;

		if (mImageIcon != null)
		{
			img = mImageIcon;
		}
		else
		{
			String fileSourceName = getRemoteImageUrlPath(size);
			if (fileSourceName.length() > 0)
			{
				// And download it.
				DownloadImageTaskUtil task = new DownloadImageTaskUtil(_Handler, _UpdateResults, this);
				task.execute(fileSourceName);
			}
		}

		return img;
	}

	public Bitmap getIcon(Context c, Handler _Handler, Runnable _UpdateResults, Integer size)
	{
		Bitmap img = null;

		if (mImageIcon != null)
		{
			img = mImageIcon;
		}
		else
		{
			// Lets get in memory image first
			String iconHash = "";
			img = null;

			// An ImageId of "0" counts as unset. Example: ImageId "57" at size 180 gives the key
			// "57-180". An Image URL gives a key that does not depend on size.
			if (ImageId != null && ImageId.length() != 0 && ImageId.equals("0") == false)
			{
				iconHash = ImageId.toString() + "-" + size.toString();
				img = Icons.get(iconHash);

				if (img != null)
				{
					mImageIcon = img;
					return img;
				}
			}
			else if (Image != null && Image.length() != 0)
			{
				iconHash = "Imagepath-" + Image.toString();
				img = Icons.get(iconHash);

				if (img != null)
				{
					mImageIcon = img;
					return img;
				}
			}

			// Second lets check if file exists in cache
			if (((ImageId != null && ImageId.length() != 0) || (Image != null && Image.length() != 0)) && failedToLoad == false)
			{
				try
				{

					String fileDestName = getLocalImageUrlPath(size);

					if (fileDestName != null)
					{
						File f = new File(fileDestName);

						// A zero-length file is taken as a broken earlier download and deleted so
						// it can be fetched again.
						if (f.exists() && f.length() == 0)
						{
							f.delete();
						}

						if (f.exists() == false)
						{
							// An unset key means no download is running for this icon.
							Boolean downloading = BaseItem.DownloadingStatus.get(iconHash);
							if (downloading == null)
							{
								downloading = false;
							}

							// No download starts when the device is offline or the same key is
							// already downloading; the method then carries on and may return a
							// default or null.
							if (NetworkUtil.networkCheck(c) && !downloading)
							{
								// The key is marked before the task starts, so a second call for
								// the same icon skips starting another download.
								synchronized (BaseItem.class)
								{
									BaseItem.DownloadingStatus.put(iconHash, true);
								}

								String fileSourceName = getRemoteImageUrlPath(size);

								DownloadParam param = new DownloadParam();
								param.UpdateHandler = _Handler;
								param.UpdateResults = _UpdateResults;
								param.fileSourceName = fileSourceName;
								param.fileDestName = fileDestName;
								param.iconHash = iconHash;

								(new DownloadImageTask()).execute(param);
							}
						}

						// On the call that starts a download, the file usually does not exist yet
						// because the task runs asynchronously, so img stays null. The decoded
						// bitmap goes into Icons rather than mImageIcon, and the next call
						// memoizes it from there.
						if (f.exists())
						{
							Bitmap upd = null;
							try
							{
								// decodeFile returns null for a file it cannot decode, which
								// leaves img null.
								upd = BitmapFactory.decodeFile(fileDestName);
							}
							catch (Exception err)
							{
								DebugUtil.LogE(this, "BitmapFactory.decodeFile: " + fileDestName, err);
							}

							if (upd != null)
							{
								img = upd;
								synchronized (BaseItem.class)
								{
									BaseItem.Icons.put(iconHash, upd);
								}
							}
						}
					}
				}
				catch (Exception err)
				{
					DebugUtil.LogI(this, "Failed to download:" + ImageId, err);
				}

			}
		}

		// Fallbacks apply only when getDefaultIcon is true. A non-navigation RADIO item uses its
		// parent's icon, a recursive call that may itself start a download, or the app default. A
		// navigation item uses the nav logo only when ImageId is set. Every other case returns
		// null.
		if (img == null)
		{
			if (getDefaultIcon().booleanValue())
			{
				if (isNavigation() == false)
				{
					if (Type == RADIO)
					{
						if (Parent != null)
						{
							img = Parent.getIcon(c, _Handler, _UpdateResults, size);
						}
						else
						{
							// get default
							img = LibApplication.getDefaultIcon(c);
						}
					}
				}
				else
				{
					// get default
					if (ImageId != null && ImageId.length() > 0)
					{
						img = LibApplication.getDefaultNavLogo(c);
					}
				}
			}
		}

		return img;
	}

	/**
	 * Switches on the fallback icons at the end of getIcon.
	 */
	public Boolean getDefaultIcon()
	{
		return true;
	}

	/**
	 * Empty, not null, when neither ImageId nor Image is set.
	 */
	public String getLocalImageUrlPath(Integer size)
	{
		String sfn = "";
		if ((ImageId != null && ImageId.length() != 0) || (Image != null && Image.length() != 0))
		{
			sfn = getLocalIconPath(this, size);
		}

		return sfn;
	}

	/**
	 * The cache file name is built from the given item's image fields and the size argument.
	 * Example: ImageId "57" at size 40 gives cacheDir/57_40.png. Image "covers/b.jpg" gives
	 * cacheDir/b.jpg at every size. An Image ending in "/" gets a new random name on each call.
	 */
	public String getLocalIconPath(BaseItem item, Integer size)
	{
		String fileId = "";
		if (item.ImageId != null && item.ImageId.length() != 0 && item.ImageId.equals("0") == false)
		{
			fileId = item.ImageId + "_" + size.toString() + ".png";
		}
		else if (item.Image != null && item.Image.length() != 0)
		{
			fileId = item.getImageFileName();
			if (fileId.length() == 0)
			{
				fileId = UUID.randomUUID().toString() + ".png";
			}
		}
		else
		{
			return null;
		}

		CacheManager cache = CacheManager.getInstance(LibApplication.getInstance().getApplicationContext());
		File cacheDir = cache.getCacheDir();
		String cachePath = cacheDir + "/" + fileId;

		return cachePath;
	}

	/**
	 * Example: ImageId "57" at size 180 gives ContentPath + "57_180.png". Otherwise the Image URL
	 * is used as it is, and the result is "" when neither is set.
	 */
	public String getRemoteImageUrlPath(Integer size)
	{
		String sfn = "";

		if (ImageId != null && ImageId.length() != 0 && ImageId.equals("0") == false)
		{
			ServiceSettings mSettings = ServiceSettings.getInstance(LibApplication.getInstance().getApplicationContext());
			sfn = mSettings.ContentPath + ImageId.toString() + "_" + size.toString() + ".png";
		}
		else if (Image != null && Image.length() != 0)
		{
			sfn = Image;
		}

		return sfn;
	}

	public String getImageFileName()
	{
		String imageId = "";

		if (Image != null)
		{
			// lastIndexOf returns -1 when there is no "/", so substring(0) keeps the whole string.
			int last = Image.lastIndexOf("/");
			imageId = Image.substring(last + 1);
		}

		return imageId;
	}

	public Boolean isNavigation()
	{
		return (Type == BaseItem.VIDEO);
	}

	public Boolean isDownloaded()
	{
		return (DownloadStatus == 2);
	}

	public Boolean isFavorite()
	{
		return ((Status == 3) || isAllFavorite());
	}

	public Boolean isAllFavorite()
	{
		return (AllStatus == 3);
	}

	public ArrayList getChildren(Context c, Handler handler, int page, int size)
	{
		return Children;
	}

	/**
	 * Reports whether a page must be fetched, with pages counted from 1 because page * size
	 * entries must already be held. Example: page 2, size 20 and 40 children gives pos 40, so
	 * nothing is loaded. Nothing is loaded either when all ChildrenCount items fit in one page. A
	 * null list always needs loading.
	 */
	protected Boolean needToLoad(int page, int size)
	{
		Boolean load = true;
		if (Children != null)
		{
			if (DoNotCache && page == 1)
			{
				load = true;
			}
			else
			{
				int pos = page * size;
				if (Children.size() >= pos)
				{
					load = false;
				}

				if (ChildrenCount <= size)
				{
					load = false;
				}

			}
		}
		return load;
	}

	/**
	 * Returns false when list is null. It also returns false on a first non-empty page when
	 * ChildrenCount was unknown (0), which it then sets from the page size. An empty first page
	 * leaves Children null. Items are linked rather than copied: each one gets this item as Parent
	 * and inherits PrivateAccessVerifed.
	 */
	public Boolean setChildren(ArrayList list)
	{
		Boolean success = true;

		if (list == null)
		{
			ChildrenCount = 0;
			success = false;
		}
		else if (Children == null)
		{
			if (list.size() > 0)
			{
				if (ChildrenCount == 0)
				{
					ChildrenCount = list.size();
					success = false;
				}

				Children = new ArrayList();
				Iterator itr = list.iterator();
				while (itr.hasNext())
				{
					BaseItem item = (BaseItem) itr.next();
					item.Parent = this;
					item.PrivateAccessVerifed = this.PrivateAccessVerifed;
					Children.add(item);
				}
			}
			else
			{
				ChildrenCount = 0;
			}
		}
		else
		{
			if (Children.size() > 0)
			{
				BaseItem item = (BaseItem) Children.get(0);

				// A first child with Id -1 acts as a placeholder and is dropped before the real
				// page is appended. parseInt throws if that child's Id is not numeric.
				if (Integer.parseInt(item.Id) == -1)
				{
					// remove don't load
					Children.remove(0);
					if (ChildrenCount == 0)
					{
						ChildrenCount = list.size();
						success = false;
					}
				}
			}

			Iterator itr = list.iterator();
			while (itr.hasNext())
			{
				BaseItem item = (BaseItem) itr.next();
				item.Parent = this;
				item.PrivateAccessVerifed = this.PrivateAccessVerifed;
				Children.add(item);
				// In this branch the result is false only when a placeholder was removed,
				// ChildrenCount was 0 and the new list is empty.
				success = true;
			}
		}

		return success;
	}

	public Boolean canPlay()
	{
		return false;
	}

	public Boolean canRecord()
	{
		return false;
	}

	public Boolean canDelete()
	{
		return false;
	}

	public Boolean canDeleteAll()
	{
		return false;
	}

	public Boolean canRename()
	{
		return false;
	}

	public Boolean canStop()
	{
		return false;
	}

	public Boolean canWatchLater()
	{
		return false;
	}

	public Boolean transcodeCompleted()
	{
		return true;
	}

	/**
	 * TranscodeStatus indexes the transcode_status string array. An out-of-range index or a
	 * missing resource is caught and gives "".
	 */
	public String transcodeStatus(Context c)
	{
		String res = "";
		try
		{
			String[] transcode_status = c.getResources().getStringArray(R.array.transcode_status);
			res = transcode_status[this.TranscodeStatus];

		}
		catch (Exception ex)
		{
		}

		return res;
	}

	public Boolean isPaid()
	{
		return false;
	}

	/**
	 * Only VIDEO or AUDIO content can be downloaded, and never when isPaid returns true.
	 */
	public Boolean canDownload()
	{
		Boolean ret = true;

		if (ContentType == BaseItem.VIDEO || ContentType == BaseItem.AUDIO)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}

		if (isPaid())
		{
			ret = false;
		}

		return ret;
	}

	public Boolean isLiveTV()
	{
		return (ContentType == BaseItem.INTERNETV || ContentType == BaseItem.ContentTypeEnumLiveTV);
	}

	public Boolean isPlaylist()
	{
		return false;
	}

	/**
	 * Radio content counts only when isPlaylist is false.
	 */
	public Boolean isRadio()
	{
		Boolean ret = false;
		if (ContentType == BaseItem.RADIO)
		{
			if (isPlaylist() == false)
			{
				ret = true;
			}
		}

		return ret;
	}

	public Boolean isFavoribleContent()
	{
		return false;
	}

	public Boolean isShareableContent()
	{
		return false;
	}

	public Boolean isLoginRequired()
	{
		return false;
	}

	public Boolean isPrivate()
	{
		if (Explicit == 4)
		{ // CDSProgramExplicitEnum.Explicit
			return true;
		}
		else if (RatingSymbol == 14)
		{// CDSRatingSymbolEnum.AdultProgramming
			return true;
		}

		return false;
	}

	/**
	 * An id of "0" returns the first child. Otherwise the match is by case-insensitive Id, and
	 * null is returned when there are no children or no match. id must be non-null.
	 */
	public BaseItem findChild(String id)
	{

		if (Children != null)
		{
			Iterator itr = Children.iterator();
			while (itr.hasNext())
			{
				BaseItem item = (BaseItem) itr.next();
				if (id.equalsIgnoreCase("0") || item.Id.equalsIgnoreCase(id))
				{
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Items are removed with equals. ChildrenCount drops by one for each entry in list, whether or
	 * not it was found, and never goes below zero. Once it reaches zero the whole list is
	 * discarded. list must be non-null whenever Children is set.
	 */
	public void removeChildren(ArrayList list)
	{

		if (Children != null)
		{
			Iterator itr = list.iterator();
			while (itr.hasNext())
			{
				BaseItem item = (BaseItem) itr.next();
				Children.remove(item);
				if (ChildrenCount > 0)
				{
					ChildrenCount--;
				}
			}

			if (ChildrenCount <= 0)
			{
				ChildrenCount = 0;
				Children = null;
			}
		}
	}

	/**
	 * Calls destroy on each child before clearing the list.
	 */
	public void nullChildren()
	{
		ChildrenCount = 0;

		if (Children != null)
		{
			Iterator itr = Children.iterator();
			while (itr.hasNext())
			{
				BaseItem b = (BaseItem) itr.next();
				b.destroy();
			}

			Children.clear();
		}

		Children = null;
	}

	/**
	 * Example: Name "News" with LastUpdate "Today" gives "News - Today". A null Name gives "null -
	 * Today" through string concatenation.
	 */
	public String getName()
	{
		String ret = Name;
		if (this.LastUpdate != null && this.LastUpdate.length() > 0)
		{
			ret = ret + " - " + this.LastUpdate;
		}
		return ret;
	}

	/**
	 * The duration goes in front, for example "12:00 " followed by the description.
	 */
	public String getDescription()
	{
		String ret = Description;

		if (this.Duration != null && this.Duration.length() > 0)
		{
			ret = this.Duration + " " + ret;
		}

		return ret;
	}

	public Boolean isGeoBlocked(Context c, DialogInterface.OnClickListener OnClickListener)
	{
		return false;
	}

	public Boolean isBackgroundPlaying()
	{
		return false;
	}

	public Boolean showLoginRequired(Context c)
	{
		return false;
	}

	public int showPrivateRequired(Context c)
	{
		return 1;
	}

	public void removeFromFavorites(Context c)
	{
	}

	public void addToFavorites(Context c)
	{
	}

	public void addToRecord(Context c)
	{
	}

	public void addToWatchLater(Context c)
	{
	}

	public void deleteRecording(Context c)
	{
	}

	public void deleteAll(Context c)
	{
	}

	public void stopRecording(Context c)
	{
	}

	public void removeAllFromFavorites(Context c)
	{
	}

	public void addAllToFavorites(Context c)
	{
	}

	public Boolean isPlayingState()
	{
		return (this.mVideoStatus == CatalogItemVideoStatusEnum.Playing);
	}

	public Boolean isPlaying()
	{
		return false;
	}

	public Boolean clearQueue(Context c, Handler handler)
	{
		return false;
	}

	public Boolean clearDownloads(Context c, Handler handler)
	{
		return false;
	}

	public Boolean clearHistory(Context c, Handler handler)
	{
		return false;
	}
	
	/**
	 * Video-like types (INTERNETV, VIDEO, MOVIE and live video 7) check the video Embeded code
	 * (6). Every other type checks the audio Embeded code (11).
	 */
	public Boolean viewInWebViewEmbed()
	{
		boolean b = false;
		if (ContentType == BaseItem.INTERNETV || ContentType == BaseItem.VIDEO || ContentType == BaseItem.MOVIE || ContentType == BaseItem.ContentTypeEnumLiveVideo)
		{
			if (ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumEmbeded)
			{
				b = true;
			}
		}
		else if (ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumEmbeded)
		{
			b = true;
		}
		
		return b;
		
	}

	public void recordViewingCompleted(Context c)
	{
	}

	public void recordViewingPosition(Context c, int position)
	{
	}

	public void deleteFromDownloads(Context c)
	{
	}

	public void addToDownloads(Context c)
	{
	}

	public Boolean playAnother(Context c)
	{
		return false;
	}

	public void startDownloadService(Context c)
	{
	}

	public void stopDownloadService(Context c)
	{
	}

	public long updateCurrentPosition(Context c)
	{
		return 0;
	}

	/**
	 * && binds tighter than ||, so the id is invalid only when Guid is empty and Id is "0" or "".
	 * Example: Id "0" with Guid "abc" is valid.
	 */
	public boolean isValidId()
	{
		return !("0".equals(Id) && "".equals(Guid) || "".equals(Id) && "".equals(Guid));
	}

	public String getCurrentPlayId()
	{
		return this.Id;
	}

	public String getCurrentPlayName()
	{
		return this.Name;
	}

	/**
	 * Example: Media "x/y/clip.mp4" gives "clip.mp4". Without Media the name becomes Name plus
	 * ".mp3" for audio-like types or ".mp4" otherwise; calling checkMP3 here also refreshes isMP3.
	 */
	public String getFileName()
	{
		String fileName = "";
		if (Media != null && Media.length() > 0)
		{
			int last = Media.lastIndexOf("/");
			fileName = Media.substring(last + 1);
		}
		else if (checkMP3())
		{
			fileName = Name + ".mp3";
		}
		else
		{
			fileName = Name + ".mp4";
		}
		return fileName;
	}

	/**
	 * Example: Media "x/y/clip.mp4" gives "x/y/". A Media value without "/" gives "". Media must
	 * be non-null.
	 */
	public String getFileNameUrl()
	{
		String fileName = "";
		int last = Media.lastIndexOf("/");
		fileName = Media.substring(0, last + 1);
		return fileName;
	}

	/**
	 * Returns the flag last stored by checkMP3, which getFileName and getDownloadDir call.
	 */
	public Boolean isMP3()
	{
		return this.isMP3;
	}

	public Boolean checkMP3()
	{
		// AUDIO, RADIO and LIVEAUDIO count as MP3, and the result is stored in isMP3.
		if (ContentType == BaseItem.AUDIO || ContentType == BaseItem.RADIO || ContentType == BaseItem.LIVEAUDIO)
		{
			isMP3 = true;
		}
		else
		{
			isMP3 = false;
		}

		return this.isMP3;
	}

	public String getMediaInfoContentId()
	{
		return this.Id;
	}

	public String getFilePath(Context c, Handler handler)
	{
		return "";
	}

	/**
	 * RADIO and INTERNETV never resume. HLS (10) resumes only when ContentSubTypeType is
	 * LinkToHLSFile (20). RTMP, Real, Windows and IPTV do not resume, and any other subtype does.
	 * The video codes are used whatever the ContentType, so audio AAC (6) resumes.
	 */
	public Boolean canResume()
	{
		if (ContentType != BaseItem.RADIO && ContentType != BaseItem.INTERNETV)
		{
			if (ContentSubType == ContentSourceVideoSubTypeEnumHLS)
			{
				if (ContentSubTypeType == ContentSourceVideoSubTypeEnumLinkToHLSFile)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (ContentSubType != ContentSourceVideoSubTypeEnumRTMP && ContentSubType != ContentSourceVideoSubTypeEnumReal && ContentSubType != ContentSourceVideoSubTypeEnumWindows && ContentSubType != ContentSourceVideoSubTypeEnumIPTV)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Codes without a case, such as 3, give "".
	 */
	public String getDownloadTitle(Context c)
	{
		String result = "";

		switch (DownloadStatus)
		{
		case 1:
		{
			result = c.getString(R.string.download_info_downloading);
		}
			break;
		case 2:
		{
			result = c.getString(R.string.download_info_downloaded);
		}
			break;
		case 4:
		{
			result = c.getString(R.string.download_info_failedDownload);
		}
			break;
		case 5:
		{
			result = c.getString(R.string.download_info_verifying);
		}
			break;
		case 6:
		{
			result = c.getString(R.string.download_info_needToDownload);
		}
			break;
		}

		return result;
	}

	/**
	 * Example: title "Saving" gives "Saving " + the download title + " " + Name. An unmapped
	 * status leaves two spaces in a row.
	 */
	public String getProgressTitle(String title, Context c)
	{
		title += (" " + getDownloadTitle(c));

		title += (" " + Name);

		return title;
	}

	public String getDownloadDir()
	{
		String baseDir;
		LibApplication mApplication = LibApplication.getInstance();

		// checkMP3 decides between the music and movie download folders.
		if (checkMP3())
		{
			baseDir = mApplication.getMusicDownloadDir();
		}
		else
		{
			baseDir = mApplication.getMovieDownloadDir();
		}

		return baseDir;
	}

	public String getLocalMediaUrlPath()
	{
		return getDownloadDir() + "/" + getFileName();
	}

	/**
	 * Any exception while building the path or deleting the file is swallowed and gives false.
	 */
	public Boolean deleteLocalMedia()
	{
		Boolean ret = false;

		try
		{
			String filePath = getLocalMediaUrlPath();
			ret = FileUtil.deleteFile(filePath);
		}
		catch (Exception ex)
		{
		}

		return ret;
	}

	/**
	 * Never returns null: it gives "" when Media is null or empty.
	 */
	public String getRemoteUrlPath(Context c)
	{
		String fileName = "";

		if (Media != null && Media.length() > 0)
		{
			fileName = Media;
		}

		return fileName;
	}

	public ContentCost getContentCost()
	{
		return mContentCost;
	}

	public MessageWithTimerInterface startMessageTimer(VideoView mVideoView, Context c, DialogInterface.OnClickListener OnClickListener)
	{
		return null;
	}

	public ContentTrackerInterface startTracking(VideoView mVideoView, MediaPlayer mp, Context c, DialogInterface.OnClickListener OnClickListener)
	{
		return null;
	}

	public void recordViewing(Context c, QueueContentViewedInterface listener)
	{
	}

	public Object getMediaInfo(String Media)
	{
		return null;
	}
	
	public String getUrlToViewInBrowser()
	{
		String result = "";
		return result;

	}
	
	/**
	 * Video-like types open in a web view for Windows, WebPage, Flash, Embeded, ClickThrough or
	 * RTMP sources. Every other type is checked against the listed audio subtypes.
	 */
	public Boolean viewInWebView()
	{
		boolean b = false;
		
		if (ContentType == BaseItem.INTERNETV || ContentType == BaseItem.VIDEO || ContentType == BaseItem.MOVIE || ContentType == BaseItem.ContentTypeEnumLiveVideo)
		{
			if (ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumWindows
					|| ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumWebPage
					|| ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumFlash
					|| ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumEmbeded
					|| ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumClickThrough
					|| ContentSubType == BaseItem.ContentSourceVideoSubTypeEnumRTMP)
			{
				b = true;
			}
		}
		else
		{
			if (ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumWindows
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumFlash
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumWeb
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumQT
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumEmbeded
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumWebPage
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumRTMP
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumRadioWindowsStream
					|| ContentSubType == BaseItem.ContentSourceAudioSubTypeEnumClickThrough)
			{
				b = true;
			}
		}

		return b;
		
	}
	
	public Boolean viewInVLC(Context c)
	{
		return false;
	}
	
	public Boolean viewInExternalPlayer(Context c)
	{
		return false;
	}
	
}
