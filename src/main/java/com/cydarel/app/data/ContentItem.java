/*
 * Models one catalog content item and carries out the actions on it. It can load the item from the
 * local database, the in-memory catalog or the server, add or remove it from favorites and
 * downloads, resolve a playable URL, report viewing progress, and decide how playback is tracked
 * and billed. Download and viewing actions make their server call in an AsyncTask and change the
 * local database and category lists only after a successful call. Afterwards they broadcast
 * CONTENT_UPDATE intents to the item and its parent. URL resolution tries the cached Media link,
 * then MediaId, then a lazily fetched source list whose selected index and failed-id list it
 * shares with playAnother. startTracking and startMessageTimer read the same payment fields to
 * choose a tracker and a reminder timer.
 */
package com.cydarel.app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;
import android.widget.VideoView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.appservice.DownloadService;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.ContentUrlService;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.service.YTContentUrl;
import com.cydarel.app.service.results.WatchContentAlacarteResult;
import com.cydarel.app.service.results.WatchContentPurchaseResult;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.app.util.MessageWithTimer;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.ContentSourceService;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.service.results.QueueContentViewed;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Content I.e. - A movie
 */
public class ContentItem extends CatalogItem {
    public long PubDate;
    public long ScheduleDate;
    /**
     * Content sources for this item, fetched by getRemoteUrlPath on first need and then kept; it
     * stays null while the fetch returns null, so the next call fetches again.
     */
    protected ArrayList<ContentSourceItem> mMediaSource = null;
    /**
     * Ids of sources that failed, wrapped in commas so each id can be matched whole, e.g.
     * ",12,15," after sources 12 and 15 failed; handed to PlayerUtils.selectContentSourceToPlay on
     * every selection.
     */
    protected String mMediaSourceFailed = "";
    /**
     * Index of the chosen entry in mMediaSource; -1 means no choice has been made yet, and any
     * other negative value from the selector means no usable source is left.
     */
    protected int mMediaSourceIndex = -1;
    /**
     * Source last picked by getRemoteUrlPath; once set, canResume defers to it instead of the base
     * class.
     */
    private ContentSourceItem mMediaSourceItem = null;
    private Context mContext = null;

    /**
     * Get a content item by id from the local database
     * @param id
     * @param context
     * @return
     */
    public static ContentItem getContentItem(int id, Context context) {
        // Looks in three places in turn: the local database, then the in-memory catalog under type
        // 4, then the content service; the first non-null result is returned, and null comes back
        // only when all three miss.
        ContentItem item = null;
        // Takes the class-wide ContentDBAdapter lock, the same lock this class holds around its
        // other adapter writes, so this read does not interleave with them.
        synchronized (ContentDBAdapter.class) {
            ContentDBAdapter dbAdapter = new ContentDBAdapter(context);
            item = dbAdapter.getById(id);
        }
        if (item == null) {
            item = (ContentItem) Catalog.getInstance().getItem(id, 4);
        }
        if (item == null) {
            ContentService cMedia = new ContentService(null, context);
            if (cMedia==null) {
                return item;
            }
            item = cMedia.getContent(id);
        }
        return item;
    }

    /**
     * Remove from the parent favorites list
     * @param context
     */
    @Override
    public void removeFromFavorites(Context context) {
        // Hands off to the shared CatalogItem favorites logic with the CONTENT subscription type.
        removeFromFavoritesByType(context,SubscriptionType.CONTENT);
    }

    /**
     * Add to the parent favorites list
     * @param context
     */
    @Override
    public void addToFavorites(Context context) {
        // Same shared CatalogItem logic as removal, with the CONTENT subscription type.
        addToFavoritesByType(context,SubscriptionType.CONTENT);
    }

    /**
     * Delete from download store
     * @param context
     */
    @Override
    public void deleteFromDownloads(final Context context) {
        // Nothing happens unless AccountUtil.IsDeviceActive passes; when it fails, this method
        // itself shows no message.
        if (AccountUtil.IsDeviceActive(context, false, true, false, false, 1)) {
            Activity activity = null;
            // A context that is not an Activity, such as an application context, makes the cast
            // throw; the exception is swallowed, activity stays null and the dialog is silently
            // skipped.
            try {activity = (Activity)context;} catch (Exception ex) {}
            if (activity != null) {
                // The confirmation dialog is built on the UI thread, so the caller may be on any
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.confirm_title))
                                .setMessage(String.format(context.getString(R.string.confirm_download_remove), Name))
                                .setPositiveButton(context.getString(R.string.ui_delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The server removal starts only from the positive
                                                // button; the negative button just closes the
                                                // dialog.
                                                doRremoveFromDowloads(context);
                                            }
                                        })
                                .setNegativeButton(context.getString(R.string.ui_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                });
            }
        }
    }


    /**
     * Remove from download store
     * @param context
     */
    private void doRremoveFromDowloads(final Context context) {
        CydarelApplication mApp = CydarelApplication.getInstance();

        final ContentItem contentItem = this;
        // The event is recorded before the server call, so it counts attempts whether or not the
        // removal succeeds.
        mApp.trackEvent("Downloads", "Remove", Name, 0);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            Boolean success = false;

            @Override
            protected Void doInBackground(Void... params) {
                QueueService cMedia = new QueueService(null, context);
                // Id is held as a string and must parse as an integer, or Integer.parseInt throws
                // on the background thread.
                success = cMedia.removeFromDownload(CydarelApplication.getInstance().getUserId_2(),Integer.parseInt(Id));
                // Local state changes only after the server confirms: the database row, the
                // download category entry and the media file are all left alone on failure.
                if (success) {
                    synchronized (ContentDBAdapter.class) {
                        ContentDBAdapter dbAdapter = new ContentDBAdapter(context);
                        dbAdapter.delete(contentItem);
                    }
                    ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
                    items.add(contentItem);
                    // checkMP3 picks the category list the item lives in: audio when true, video
                    // when false.
                    if (checkMP3()==false) {
                        DownloadVideoCategoryItem cv = DownloadVideoCategoryItem.getInstance();
                        cv.removeChildren(items);
                    } else {
                        DownloadAudioCategoryItem cv = DownloadAudioCategoryItem.getInstance();
                        cv.removeChildren(items);
                    }

                    // Delete the local media file
                    deleteLocalMedia();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (success) {
                    Toast.makeText(context, String.format(context.getString(R.string.download_removed), Name), Toast.LENGTH_LONG).show();
                    // DownloadStatus is reset to 0 here, on the UI thread, and only after a
                    // successful removal.
                    DownloadStatus = 0;
                } else {
                    Toast.makeText(context, String.format(context.getString(R.string.download_removed_failed), Name), Toast.LENGTH_LONG).show();
                }

                // Notify listeners of this item
                Intent i_main = new Intent("CONTENT_UPDATE"+ContentItem.this.Id);
                // The action name is "CONTENT_UPDATE" plus the item id, e.g. Id "123" gives
                // "CONTENT_UPDATE123"; message code 1 goes to listeners of the item itself.
                i_main.putExtra("CONTENT_UPDATE_MESSAGE",1);
                context.sendBroadcast(i_main);

                // Notify the parent list
                if (ContentItem.this.Parent != null) {
                    // The parent list receives message code 4 along with the numeric item id;
                    // addToDownloads sends code 3 on the same action.
                    Intent i_main2 = new Intent("CONTENT_UPDATE"+ContentItem.this.Parent.Id);
                    i_main2.putExtra("CONTENT_UPDATE_MESSAGE",4);
                    i_main2.putExtra("CONTENT_UPDATE_ITEM",Integer.parseInt(ContentItem.this.Id));
                    context.sendBroadcast(i_main2);
                }
            }
        };
        task.execute((Void[])null);
    }

    /**
     * Add to download store
     * @param context
     */
    @Override
    public void addToDownloads(final Context context) {
        // Uses the same device-active gate as deleteFromDownloads, but asks for no confirmation.
        if (AccountUtil.IsDeviceActive(context, false, true, false, false, 1)) {

            CydarelApplication mApp = CydarelApplication.getInstance();
            // Tracked before the server call, so failed adds are counted as well.
            mApp.trackEvent("Downloads", "Add", Name, 0);
            final ContentItem contentItem = this;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                Boolean success = false;

                @Override
                protected Void doInBackground(Void... params) {
                    QueueService cMedia = new QueueService(null, context);
                    success = cMedia.addToDownload(CydarelApplication.getInstance().getUserId_2(),Integer.parseInt(Id));
                    if (success) {
                        // DownloadStatus becomes 6 whether or not the server accepted the request;
                        // the else branch below sets the same value.
                        DownloadStatus = 6;
                        synchronized (ContentDBAdapter.class) {
                            ContentDBAdapter dbAdapter = new ContentDBAdapter(context);
                            // Key is copied from any existing row with this Id, or set to 0 when
                            // there is none, before insertOrUpdate writes the item.
                            ContentItem row = dbAdapter.getById(Integer.parseInt(Id));
                            Key = row == null ? 0 : row.Key;
                            dbAdapter.insertOrUpdate(contentItem);
                        }
                        // The following may be null if the user has not opened the download or favorites yet.
                        if (DownloadVideoCategoryItem.getInstance().Children != null) {
                            ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
                            items.add(contentItem);
                            if (checkMP3()==false) {
                                // ChildrenCount goes up only when setChildren returns true, yet
                                // the item is appended to the on-demand list either way.
                                if (DownloadVideoCategoryItem.getInstance().setChildren(items)) {
                                    ChildrenCount++;
                                }
                                mDownloadVideoOnDemand.add(contentItem);
                            } else {
                                if (DownloadAudioCategoryItem.getInstance().setChildren(items)) {
                                    ChildrenCount++;
                                }
                                mDownloadAudioOnDemand.add(contentItem);
                            }
                        }
                    } else {
                        DownloadStatus = 6;
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    if (success) {
                        Toast.makeText(context, String.format(context.getString(R.string.download_added), Name), Toast.LENGTH_SHORT).show();
                    } else {
                        // A rejected add is reported with the already-in-downloads message.
                        Toast.makeText(context, String.format(context.getString(R.string.download_already), Name), Toast.LENGTH_SHORT).show();
                    }

                    // Notify listeners of this item
                    Intent i_main = new Intent("CONTENT_UPDATE"+ContentItem.this.Id);
                    // Item listeners get message code 1, as after a removal.
                    i_main.putExtra("CONTENT_UPDATE_MESSAGE",1);
                    context.sendBroadcast(i_main);

                    // Notify the parent list
                    if (ContentItem.this.Parent != null) {
                        Intent i_main2 = new Intent("CONTENT_UPDATE"+ContentItem.this.Parent.Id);
                        // Message code 3 tells the parent list about the addition, with the item
                        // id as an extra.
                        i_main2.putExtra("CONTENT_UPDATE_MESSAGE",3);
                        i_main2.putExtra("CONTENT_UPDATE_ITEM",Integer.parseInt(ContentItem.this.Id));
                        context.sendBroadcast(i_main2);
                    }
                }
            };
            task.execute((Void[]) null);
        }
    }

    /**
     * Adopt the old content list and merge new content list from the server
     * @param newList
     */
    public static void adoptNewDownloadList(ArrayList<ContentItem> newList, Context context) {
        Catalog c = Catalog.getInstance();
        Iterator<ContentItem> itrNew = newList.iterator();
        // One adapter serves the whole loop; the getById reads run outside the class lock, and
        // only the insert takes it.
        ContentDBAdapter dbAdapter = new ContentDBAdapter(context);
        // Add any new to our list
        while (itrNew.hasNext()) {
            ContentItem newItem = itrNew.next();
            // Queries the local database once per server item to learn whether this device already
            // knows the item.
            ContentItem localItem = dbAdapter.getById(Integer.parseInt(newItem.Id));
            if (localItem == null) {
                // On device does not exist in local database, so must have been added on another device,
                // add now
                synchronized (ContentDBAdapter.class) {
                    dbAdapter.insertOrUpdate(newItem);
                }
            }
            // add to main catalog list
            ContentItem c_itemThere = (ContentItem) c.getItem(Integer.parseInt(newItem.Id), 4);
            // When the catalog already holds the item, the local database values overwrite the
            // catalog copy, and the server item then takes the catalog's DownloadStatus. For
            // example, a local row with DownloadStatus 6 sets both copies to 6. Otherwise the
            // server item takes the local values, if there are any, and is itself added to the
            // catalog.
            if (c_itemThere != null) {
                // Update current properties to match local DB state
                if (localItem != null) {
                    c_itemThere.DownloadStatus = localItem.DownloadStatus;
                    c_itemThere.Status         = localItem.Status;
                    c_itemThere.StatusMessage  = localItem.StatusMessage;
                    c_itemThere.CurrentPosition= localItem.CurrentPosition;
                    c_itemThere.ContentType    = localItem.ContentType;
                }
                newItem.DownloadStatus = c_itemThere.DownloadStatus;
            } else {
                // Add the item to the catalog
                if (localItem!=null) {
                    newItem.DownloadStatus = localItem.DownloadStatus;
                    newItem.Status         = localItem.Status;
                    newItem.StatusMessage  = localItem.StatusMessage;
                    newItem.CurrentPosition= localItem.CurrentPosition;
                    newItem.ContentType    = localItem.ContentType;
                }
                // Items that are in the catalog but missing from newList are not removed by this
                // merge.
                c.addItem(newItem, 4);
            }
        }
    }

    /**
     * Adopt the old content list and merge new content list from the server
     * @param newList
     */
    public static void adoptNewFavoriteList(ArrayList newList,CatalogItem parent) {
        // The raw list is cast without a check; an element that is not a ContentItem throws
        // ClassCastException when next() reaches it.
        Iterator<ContentItem> itrNew = ((ArrayList<ContentItem>)newList).iterator();
        Catalog c = Catalog.getInstance();
        // Add any new to our list
        while (itrNew.hasNext()) {
            ContentItem newItem = itrNew.next();
            // Parent is set on every server item, even when the existing catalog copy is the one
            // that stays.
            newItem.Parent = parent;
            // add to main catalog list
            ContentItem c_itemThere = (ContentItem)c.getItem(Integer.parseInt(newItem.Id),4);
            if (c_itemThere != null) {
                // Mark the existing item as a favorite
                c_itemThere.Status = 3;
                newItem.DownloadStatus = c_itemThere.DownloadStatus;
            } else {
                c.addItem(newItem, 4);
            }
        }
    }

    /**
     * Can this object be shared?
     * @return
     */
    @Override
    public Boolean isShareableContent() {
        // Sharing follows the CanShare flag loaded with the item.
        return CanShare;
    }

    /**
     * Can this object be add to favorites?
     * @return
     */
    @Override
    public Boolean isFavoribleContent() {
        return true;
    }

    /**
     * Has this item been transcode completed to the cloud?
     * @return
     */
    @Override
    public Boolean transcodeCompleted() {
        // Statuses 0, 4, 6 and 9 count as completed; any other value, e.g. 5, returns false.
        if (TranscodeStatus==0
                || TranscodeStatus==4
                || TranscodeStatus==6
                || TranscodeStatus==9){
            return true;
        }
        return false;
    }

    /**
     * Can this content be played on Android?
     * @return
     */
    @Override
    public Boolean canPlay() {
        return true;
    }

    /**
     * Record when viewing content has completed
     */
    @Override
    public void recordViewingCompleted(final Context c) {
        // The local position is reset to 0 before the server call, so it reads as finished even if
        // the request later fails.
        CurrentPosition = 0;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            QueueContentViewed response = null;

            @Override
            protected Void doInBackground(Void... params) {
                QueueService qs = new QueueService(null,c);
                response = qs.recordViewingCompleted(CydarelApplication.getInstance().getUserId_2(),Integer.parseInt(Id));
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (response != null) {
                    // ContentStatus is updated on the UI thread, and only when the server returns
                    // a response.
                    ContentStatus = response.Status;
                }
            }
        };
        task.execute((Void[])null);
    }

    /**
     * Record viewing current position
     * @param c
     */
    @Override
    public void recordViewingPosition(final Context c, final int CurrentPosition) {
        // The parameter has the same name as the field, so this. is needed to set the field; the
        // task below sends the final parameter, not the field.
        this.CurrentPosition = CurrentPosition;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            QueueContentViewed response = null;

            @Override
            protected Void doInBackground(Void... params) {
                QueueService qs = new QueueService(null,c);
                // The position is sent to the server as a decimal string.
                response = qs.recordViewingPosition(CydarelApplication.getInstance().getUserId_2(),Integer.parseInt(Id),Integer.toString(CurrentPosition));
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (response != null) {
                    ContentStatus = response.Status;
                }
            }
        };
        task.execute((Void[])null);
    }

    /**
     * Record that the content is being viewed
     * @param c
     */
    @Override
    public void recordViewing(final Context c, final QueueContentViewedInterface listener) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            QueueContentViewed response = null;

            @Override
            protected Void doInBackground(Void... params) {
                QueueService qs = new QueueService(null,c);
                response = qs.recordViewing(CydarelApplication.getInstance().getUserId_2(),Integer.parseInt(Id));
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // The listener is optional; when the response is null it is not called, so the
                // caller gets no failure callback.
                if (response != null && listener != null) {
                    listener.onResults(response, c);
                }
            }
        };
        task.execute((Void[])null);
    }

    /**
     * Get the URL to view this content in a browser
     * @return
     */
    @Override
    public String getUrlToViewInBrowser() {
        // %1$s is replaced by the item Id on the next line.
        String urlToCall = Constants.WebAppPath + "%1$s/cydarel/preview.aspx";
        // For example, Id "123" gives WebAppPath followed by "123/cydarel/preview.aspx".
        urlToCall = String.format(urlToCall, Id);

        // In embedded web view mode, items without a description return the Media link, which may
        // be null or empty.
        if (viewInWebViewEmbed()) {
            // With a description show the preview page, otherwise the media itself
            if (Description != null && Description.length()>0) {
                return urlToCall;
            }
            return Media;
        }
        return urlToCall;
    }

    /**
     * Picks a stream for a video id from the parsed source list. The cap is the network speed from
     * NetworkUtil times 10. Up to three passes run over the sources, for ContentSubType 18, then
     * 5, then 7, and each keeps the largest Resolution that does not exceed the cap. A later pass
     * runs only if the earlier ones chose nothing. For example, speed 50 gives a cap of 500, so
     * subtype-18 sources of 360 and 720 yield the 360 one. Media is set to the result, which is
     * empty when nothing fits.
     */
    private String getRemoteUrlPathForVideoId(String videoId,Context c) {
        String mediaUrl="";

        int fileSize = 0;
        int targetSize = NetworkUtil.getNetworkSpeed(c);

        // Scales the reported speed by 10 to form the size cap that every pass below compares
        // against.
        targetSize *= 10;

        ArrayList<ContentSourceItem> sources = new YTContentUrl(null,c).getUrlsAndParse(videoId);
        if (sources!=null) {
            for (int i = 0; i < sources.size(); i++) {
                ContentSourceItem item = sources.get(i);
                if (item.ContentSubType==18 && item.Resolution>fileSize && item.Resolution<=targetSize) {
                    mediaUrl = item.Media;
                    fileSize = item.Resolution;
                }
            }
            if (mediaUrl=="") {
                for (int i = 0; i < sources.size(); i++) {
                    ContentSourceItem item = sources.get(i);
                    if (item.ContentSubType==5 && item.Resolution>fileSize && item.Resolution<=targetSize) {
                        mediaUrl = item.Media;
                        fileSize = item.Resolution;
                    }
                }
            }
            if (mediaUrl=="") {
                for (int i = 0; i < sources.size(); i++) {
                    ContentSourceItem item = sources.get(i);
                    if (item.ContentSubType==7 && item.Resolution>fileSize && item.Resolution<=targetSize) {
                        mediaUrl = item.Media;
                        fileSize = item.Resolution;
                    }
                }
            }
            Media = mediaUrl;
        } else {
            // A null source list sets MediaError and returns empty without touching Media.
            MediaError= c.getString(R.string.unable_to_load);
            return "";
        }
        return mediaUrl;
    }

    /**
     * Same cap and largest-that-fits rule as getRemoteUrlPathForVideoId, but it uses the raw URL
     * list and Size field with three groups of format codes in turn: 43, 44, 45 and 46 first, then
     * 13, 17 and 36, then 18, 22, 37 and 38. Media is set to the chosen URL, or to empty when
     * nothing fits.
     */
    private String getRemoteUrlPathForVideoIdLocal(String videoId,Context c) {
        String mediaUrl="";

        int fileSize = 0;
        int targetSize = NetworkUtil.getNetworkSpeed(c);

        targetSize *= 10;

        ArrayList<YTContentUrl.YTUrl> sources = new YTContentUrl(null,c).getUrls(videoId);
        if (sources!=null) {
            for (int i = 0; i < sources.size(); i++) {
                YTContentUrl.YTUrl item = sources.get(i);
                if ((item.Format==43 || item.Format==45 || item.Format==44 || item.Format==46) && item.Size>fileSize && item.Size<=targetSize) {
                    mediaUrl = item.Url;
                    fileSize = item.Size;
                }
            }
            if (mediaUrl=="") {
                for (int i = 0; i < sources.size(); i++) {
                    YTContentUrl.YTUrl item = sources.get(i);
                    if ((item.Format == 13 || item.Format == 17 || item.Format == 36) && item.Size > fileSize && item.Size <= targetSize) {
                        mediaUrl = item.Url;
                        fileSize = item.Size;
                    }
                }
            }
            if (mediaUrl=="") {
                for (int i = 0; i < sources.size(); i++) {
                    YTContentUrl.YTUrl item = sources.get(i);
                    if ((item.Format==18 || item.Format==22 || item.Format==38 || item.Format==37) && item.Size>fileSize && item.Size<=targetSize) {
                        mediaUrl = item.Url;
                        fileSize = item.Size;
                    }
                }
            }
            Media = mediaUrl;
        } else {
            MediaError= c.getString(R.string.unable_to_load);
            return "";
        }
        return mediaUrl;
    }

    /**
     * Retrieve the media path by media id
     * @param mediaId
     * @param c
     * @return
     */
    private String getRemoteUrlPathForMediaId(String mediaId,Context c) {
        // Stores the id in the field, so any later getRemoteUrlPath call takes the MediaId branch
        // before it looks at the source list.
        MediaId = mediaId;
        CydarelApplication mApp = CydarelApplication.getInstance();
        ContentUrlService cMedia = new ContentUrlService(null, c);
        ArrayList<ContentItem> items = cMedia.getContentUrlForUser(MediaId, mApp.getUserId_2());
        // A URL is used only when the list is non-null and the service marked the reply valid.
        if (items!=null && cMedia.IsValid) {
            for (int i = 0; i < items.size(); i++) {
                ContentItem itm = items.get(i);
                // The first entry with ContentType 1 wins. Its subtype and the hosting service id
                // for billing are copied onto this item. Media is cleared rather than set, so
                // later getRemoteUrlPath calls run this lookup again.
                if (itm.ContentType==1) {
                    ContentSubType = itm.ContentSubType;
                    CloudServiceIdToBill = cMedia.CloudfileHostingServiceId;
                    Media="";
                    return itm.Media;
                }
            }
        } else if (cMedia.ErrorCode.equalsIgnoreCase("1")==false) {
            // Any error code other than "1" is kept as MediaError for the caller to show.
            MediaError = cMedia.Message;
            return "";
        } else {
            // Error code 1 goes to the cloud upgrade check
            DeviceUtil.CloudUpgradeNotNeeded(false, c, true, null, cMedia.Message, c.getPackageName());
        }
        // Empty is also returned when a valid list has no ContentType 1 entry, and after the error
        // code 1 path.
        return "";
    }

    /**
     * Get the remote URL based on the passed in source items
     * @param c
     * @return
     */
    @Override
    public String getRemoteUrlPath(Context c) {
        // If we have an existing Media link, then use that
        if (Media != null && Media.length()>0) {
            return Media;
        }

        // If we have a media id, then use that
        if (MediaId != null && MediaId.length()>0) {
            return getRemoteUrlPathForMediaId(MediaId, c);
        }

        // If we have none of the above, then lookup the content sources for this content
        // from the server.
        if (mMediaSource ==null) {
            CydarelApplication mApp = CydarelApplication.getInstance();
            ContentSourceService cVideo = new ContentSourceService(null,c);
            // Blocking service call made on the calling thread; the result is cached in
            // mMediaSource for later calls and for playAnother.
            mMediaSource = cVideo.getContentSourcesWithUser(this.Id,mApp.getUserId_2());
        }
        if (mMediaSource !=null && mMediaSource.size()>0) {
            // Get the best content source to use
            if (-1 == mMediaSourceIndex) {
                // The selector runs only while the index is -1; after that the same index is
                // reused until playAnother moves it.
                mMediaSourceIndex = PlayerUtils.selectContentSourceToPlay(ContentType, mMediaSource, mMediaSourceFailed);
            }
            // A negative index means no usable source, and the method falls through to return
            // empty.
            if (mMediaSourceIndex >= 0) {
                mMediaSourceItem = mMediaSource.get(mMediaSourceIndex);
                ContentSourceId = mMediaSourceItem.ContentSourceId;
                // Sources with subtype 17 are resolved through a video id; every other subtype
                // uses its Media link or MediaId directly.
                if (mMediaSourceItem.ContentSubType == 17) {
                    // Youtube video
                    String videoid = "";
                    // MediaParams, when present and non-empty, is used as the video id without
                    // parsing Media.
                    if (mMediaSourceItem.MediaParams != null) {
                        videoid = mMediaSourceItem.MediaParams;
                    }
                    if (videoid.length() == 0) {
                        try {
                            // Otherwise the "v" query parameter is read from Media, e.g.
                            // "x?v=abc&t=5" gives "abc". With no '?', indexOf returns -1 and the
                            // whole string is parsed. Any exception, such as a null Media or a
                            // missing "v" key, leaves the id empty.
                            String[] vid = HTMLUtils.parseQueryString(mMediaSourceItem.Media.substring(mMediaSourceItem.Media.indexOf('?') + 1)).get("v");
                            if (vid.length>0) {
                                videoid = vid[0];
                            }
                        } catch ( Exception ex) {
                        }
                    }
                    if (videoid.length() > 0) {
                        // A missing id skips this call, and the method returns empty.
                        return getRemoteUrlPathForVideoId(videoid, c);
                    }
                } else {
                    // Non yt video
                    if (mMediaSourceItem.Media.length() > 0) {
                        // Media and the subtype are cached, so the next call returns at the first
                        // check without another lookup.
                        Media = mMediaSourceItem.Media;
                        ContentSubType = mMediaSourceItem.ContentSubType;
                        return mMediaSourceItem.Media;
                    }
                    // If we have a media id, then use that
                    if (mMediaSourceItem.MediaId != null && mMediaSourceItem.MediaId.length()>0) {
                        // The MediaId lookup also records that id on this item (see
                        // getRemoteUrlPathForMediaId).
                        return getRemoteUrlPathForMediaId(mMediaSourceItem.MediaId,c);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Get another video to play
     */
    @Override
    public Boolean playAnother(Context c) {
        Boolean success= false;
        // Works only after getRemoteUrlPath has fetched sources and chosen an index; before that
        // it returns false and changes nothing.
        if (mMediaSource !=null && mMediaSource.size()>0 && mMediaSourceIndex>=0) {
            if (mMediaSourceFailed.length()==0) {
                // Starts the list with a comma so each id is enclosed, e.g. a failure of id 12
                // gives ",12,", and a later failure of id 15 gives ",12,15,".
                mMediaSourceFailed = ",";
            }
            mMediaSourceFailed = mMediaSourceFailed + mMediaSource.get(mMediaSourceIndex).Id + ",";
            // Clears the cached link so the next getRemoteUrlPath call resolves the newly selected
            // source instead of returning the failed one.
            Media = "";
            // Get the best content source to use
            mMediaSourceIndex = PlayerUtils.selectContentSourceToPlay(ContentType,mMediaSource,mMediaSourceFailed);
            // Returns true only when the selector finds another source that has not failed. The
            // caller should then call getRemoteUrlPath again, which still takes the MediaId branch
            // first if an earlier lookup set MediaId.
            if (mMediaSourceIndex>=0) {
                success= true;
            }
        }
        return success;
    }

    /**
     * Can content be resumed
     * @return
     */
    @Override
    public Boolean canResume() {
        // Defer to the selected content source if there is one
        if (mMediaSourceItem != null) {
            // Before any source is selected, the base class decides.
            return mMediaSourceItem.canResume();
        }
        return super.canResume();
    }


    @Override
    public void startDownloadService(Context context) {
        // Asks DownloadService to start this item's download right away; the item is identified by
        // its numeric id.
        Intent dlServiceIntent = new Intent(context, DownloadService.class);
        dlServiceIntent.putExtra("DownloadAlarmReceiver_now", true);
        dlServiceIntent.putExtra("DownloadAlarmReceiver_id", Integer.parseInt(Id));
        context.startService(dlServiceIntent);
    }

    @Override
    public void stopDownloadService(Context context) {
        // The stop request is also delivered through startService, using a different flag extra
        // with the same id.
        Intent dlServiceIntent = new Intent(context, DownloadService.class);
        dlServiceIntent.putExtra("DownloadAlarmReceiver_stop_now", true);
        dlServiceIntent.putExtra("DownloadAlarmReceiver_id", Integer.parseInt(Id));
        context.startService(dlServiceIntent);
    }


    /**
     * Update the current position of watching
     * @param c
     */
    @Override
    public long updateCurrentPosition(Context c) {
        // Writes this item's current CurrentPosition field to its database row under the adapter
        // lock and returns the adapter's result.
        long lVal = 0;
        synchronized (ContentDBAdapter.class) {
            ContentDBAdapter dbAdapter = new ContentDBAdapter(c);
            lVal = dbAdapter.updateCurrentPosition(this);
        }
        return lVal;
    }

    /**
     * Start tracking the activity so time can be added to the users account
     * @param view
     * @param mp
     * @param c
     * @param listener
     */
    @Override
    public ContentTracker startTracking(final VideoView view, final MediaPlayer mp, final Context c, DialogInterface.OnClickListener listener) {
        // Checks run in order and the first match returns a tracker: paid content with an active
        // live service, then pay-per-view, then a package service, then cloud-host billing, then
        // the always-track flags. When none matches, the result is null. Setting proceed to false
        // stops only the pay-per-view tracker; the later checks still run.
        Boolean proceed =true;

        // Check if user must pay some money to watch the video, in the case of Live_
        if (isPaid()) {
            //Check live
            if (AccountUtil.IsLiveActive(c, true,listener, "",this)) {

                // Reached only for paid content when AccountUtil.IsLiveActive passes; if no live
                // service is found, the method falls through to the pay-per-view checks.
                CydarelApplication mApp = CydarelApplication.getInstance();
                DeviceServiceIds service = mApp.isLiveService();
                if (service != null) {
                    return new ContentTracker(Id, ContentSourceId, getMediaInfoContentId(), view, mp, c, null, service.ServiceId, service.ServiceLevel, this.CloudServiceIdToBill);
                }
            }
        }

        // Both service ids must be non-null; PayPerViewServiceId must also parse as an integer for
        // the tracker below.
        if (isPaid() && PayPerViewServiceId!=null && PayPerViewServiceFeeId!=null) {
            // For a purchase, the server is told about the viewing once per item.
            // PayPurchasedDialogShown is set only after a valid reply, so a failed request lets
            // the next call try again.
            if (PayPurchased && !PayPurchasedDialogShown) {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    WatchContentPurchaseResult response = null;

                    @Override
                    protected Void doInBackground(Void... params) {
                        CydarelApplication mApp = CydarelApplication.getInstance();
                        CommerceService cAlacarte = new CommerceService(null, c);
                        response = cAlacarte.WatchContentPurchase(mApp.getUserId_2(), ContentItem.this.Id, mApp.getSessionId());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (response != null & response.IsValid) {
                            ContentItem.this.PayPurchasedWatched = response.PayPurchasedWatched;
                            String msg = "";
                            // Picks the message: with both watched and purchase dates, the watched
                            // message; with only a purchase date, the purchased message; with
                            // neither, the title string doubles as the message.
                            if (ContentItem.this.PayPurchasedWatched != null && ContentItem.this.PayPurchasedDate != null) {
                                msg = String.format(c.getString(R.string.msg_purchased_watched), ContentItem.this.PayPurchasedDate, ContentItem.this.PayPurchasedWatched);
                            } else if (ContentItem.this.PayPurchasedDate != null) {
                                msg = String.format(c.getString(R.string.msg_purchased), ContentItem.this.PayPurchasedDate);
                            } else {
                                msg = c.getString(R.string.msg_purchase_enjoy_title);
                            }
                            String t = c.getString(R.string.msg_purchase_enjoy_title);
                            ContentItem.this.PayPurchasedDialogShown = true;
                            Utils.AlertOk(c, t, msg);
                        } else {
                            String t = c.getString(R.string.msg_purchase_now_watch_title_failed);
                            String msg = "";
                            if (response != null) {
                                msg = String.format(c.getString(R.string.msg_purchase_now_watch_details_failed),response.Message,c.getString(R.string.title_main));
                            } else {
                                msg = c.getString(R.string.msg_purchase_now_watch_title_failed);
                            }
                            Utils.AlertOk(c,t,msg);
                        }
                    }
                };
                task.execute((Void[]) null);

            } else if (PayPerView) {
                // An expired rental shows its dialog once but blocks the pay-per-view tracker on
                // every call.
                if (PayPerViewExpired != null) {
                    if (!PayPerViewExpiredDialogShown) {
                        PayPerViewExpiredDialogShown = true;
                        String t = c.getString(R.string.msg_rent_expired_title);
                        String msg = String.format(c.getString(R.string.msg_rent_expired), PayPerViewExpired);
                        Utils.AlertOk(c, t, msg);
                    }
                    proceed = false;
                } else if (PayPerViewDateEnd==null && PayPerViewDate!=null) {
                }
            } else if (PaySubscribed  && PaySubscribedId != null) {
                // An inactive subscription always blocks the pay-per-view tracker; the expiry
                // dialog appears only if an expiry date is set, and only once.
                if (!ContentCost.isActive(PaySubscribedStatus)) {
                    if (PaySubscribedExpired != null) {
                        if (!PaySubscribedExpiredDialogShown) {
                            PaySubscribedExpiredDialogShown = true;
                            String t = c.getString(R.string.msg_alacarte_expired_title);
                            String msg = String.format(c.getString(R.string.msg_alacarte_expired), PaySubscribedExpired);
                            Utils.AlertOk(c, t, msg);
                        }
                    }
                    proceed = false;
                } else if (ContentCost.isActive(PaySubscribedStatus)) {
                    // For an active subscription, the server is notified on each call while the
                    // expiry dialog flag is unset; the reply only updates PaySubscribedRenewal.
                    if (!PaySubscribedExpiredDialogShown) {
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            WatchContentAlacarteResult response = null;

                            @Override
                            protected Void doInBackground(Void... params) {
                                CydarelApplication mApp = CydarelApplication.getInstance();
                                CommerceService cAlacarte = new CommerceService(null, c);
                                response = cAlacarte.WatchContentAlacarte(mApp.getUserId_2(), ContentItem.this.PaySubscribedId, mApp.getSessionId());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                if (response != null & response.IsValid) {
                                    ContentItem.this.PaySubscribedRenewal = response.PaySubscribedRenewal;
                                }
                            }
                        };
                        task.execute((Void[]) null);
                    }
                }
            }

            // Track against the pay-per-view service
            if (proceed) {
                // Bills the pay-per-view service id at service level 12 and passes along any cloud
                // host to bill.
                return new ContentTracker(Id, ContentSourceId, getMediaInfoContentId(), view, mp, c, null, Integer.parseInt(PayPerViewServiceId), 12, this.CloudServiceIdToBill);
            }
        }


        // InPackage must be non-null here; an empty string skips the package lookup.
        if (this.InPackage.length()>0) {
            CydarelApplication mApp =    CydarelApplication.getInstance();
            DeviceServiceIds service =  mApp.isPackageService(this.InPackage);
            if (service != null) {
                return new ContentTracker(Id, ContentSourceId, getMediaInfoContentId(), view, mp, c, null, service.ServiceId, service.ServiceLevel, this.CloudServiceIdToBill);
            }
        }
        // A cloud host id set by getRemoteUrlPathForMediaId gives a tracker with no service id or
        // level, billing only that host.
        if (this.CloudServiceIdToBill>0) {
            return new ContentTracker(Id, ContentSourceId, getMediaInfoContentId(), view, mp, c, null, 0, 0, this.CloudServiceIdToBill);
        }


        if (this.AlwaysTrackPlayback || this.ProgramAlwaysTrackPlayback) {
            // Track playback when always-track is set
            return new ContentTracker(Id, ContentSourceId, getMediaInfoContentId(), view, mp, c, null, 0, 0, 0);
        }

        // Otherwise no tracking
        return null;
    }

    /**
     * Start timer to notify user how long video viewed
     */
    @Override
    public MessageWithTimerInterface startMessageTimer(final VideoView view, final Context c, DialogInterface.OnClickListener listener) {
        // A null result means no reminder. Free content, an active live service and a package
        // service all return null. Otherwise a 60-second MessageWithTimer is created when a rental
        // has expired or has no end date, when a subscription is inactive, or, outside both modes,
        // when the item is not purchased.
        MessageWithTimerInterface timer=null;

        if (isPaid()) {
            //Check live
            if (AccountUtil.IsLiveActive(c, false, null, "", this)) {
                // The live check passes false and a null listener, unlike startTracking.
                return timer;
            }
            // If the service is in the package as prime for the device, then no need to show message
            if (this.InPackage.length()>0) {
                CydarelApplication mApp = CydarelApplication.getInstance();
                DeviceServiceIds service = mApp.isPackageService(this.InPackage);
                if (service != null) {
                    return timer;
                }
            }

            // For example, a rental with no expiry but a set end date creates no timer and returns
            // null.
            if (PayPerView) {
                if (PayPerViewExpired!=null) {
                    // Wait 60 seconds
                    timer = new MessageWithTimer(60,view,c,listener,this);
                } else if (PayPerViewDateEnd==null) {
                    timer = new MessageWithTimer(60,view,c,listener,this);
                }

            } else if (PaySubscribed) {
                if (ContentCost.isActive(PaySubscribedStatus)==false) {
                    // Wait 60 seconds
                    timer = new MessageWithTimer(60,view,c,listener,this);
                }
            } else {
                if (PayPurchased==false) {
                    // Wait 60 seconds
                    timer = new MessageWithTimer(60,view,c,listener,this);
                }
            }
        }
        return timer;
    }

    @Override
    public Boolean isPaid() {
        // Only a Cost of 2 counts as paid; any other value, e.g. 1, does not.
        return (this.Cost==2) ? true : false;
    }
}
