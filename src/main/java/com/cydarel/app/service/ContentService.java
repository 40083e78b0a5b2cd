/*
 * Fetches content lists and single content values from the Navigation, Queue, Cloud and Device web
 * services and turns the XML replies into ContentItem objects. Every public method follows the
 * same path: fill one relative URL template with its arguments and the current session id from
 * LibApplication, pass it through resolveServiceUrl and callService, parse the reply when
 * callService returned a parser, then call destroy before returning. List methods read the
 * "ContentItemList" element, and several then overwrite MediaType and Status on every returned
 * item so callers can tell which list an item came from. Nothing is kept between calls.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ContentService extends NavigationService<ContentItem> {

    /**
     * String.format fills these templates by position, so the argument order in each call must
     * match the order of the %s slots. An int such as page 3 becomes "page=3". Each template is
     * used by exactly one method below.
     */
    private static String programContentUrl = "WebService/Navigation.asmx/GetProgramContent?programId=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String programContentWithUserUrl = "WebService/Navigation.asmx/GetProgramContentWithUser?programId=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s&user=%s";
    private static String playlistContentWithUserUrl = "WebService/Navigation.asmx/GetProgramPlaylist?programId=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s&user=%s";
    private static String contentCoverArtUrl = "WebService/Navigation.asmx/GetContentCoverArt?contentId=%s&sessionId=%s";
    private static String contentUrl = "WebService/Navigation.asmx/GetContent?contentId=%s&sessionId=%s";
    private static String searchContentUrl = "WebService/Navigation.asmx/SearchContent?user=%s&contentType=%s&lang=%s&searchTerm=%s&includeDescription=%s&page=%s&pageSize=%s&sessionId=%s";
    /**
     * The Queue download and history templates take user first, then lang, page, pageSize and
     * session id. This matches the parameter order of the get...Content(user, lang, page,
     * pageSize) methods.
     */
    private static String audioDownloadContentUrl = "WebService/Queue.asmx/GetAudioDownloadContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String videoDownloadContentUrl = "WebService/Queue.asmx/GetVideoDownloadContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String audioHistoryContentUrl = "WebService/Queue.asmx/GetAudioHistoryContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String videoHistoryContentUrl = "WebService/Queue.asmx/GetVideoHistoryContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String radioHistoryContentUrl = "WebService/Queue.asmx/GetRadioHistoryContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String livetvHistoryContentUrl = "WebService/Queue.asmx/GetLiveTVHistoryContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String liveOndemandHistoryContentUrl = "WebService/Queue.asmx/GetLiveHistoryContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
    /**
     * The slot order here is user, lang, contentId, session id. getOnDemandContent receives its
     * parameters as (user, contentId, lang) and reorders them when formatting.
     */
    private static String onDemandContentUrl = "WebService/Device.asmx/GetOnDemandContent?user=%s&lang=%s&contentId=%s&sessionId=%s";

    /**
     * These templates have no language slot. User, page, pageSize and session id fill the four
     * slots, and the methods that use them take no lang parameter.
     */
    private static String cloudContentUrl = "WebService/Cloud.asmx/GetCloudContent?user=%s&page=%s&pageSize=%s&sessionId=%s";
    private static String purchasedUrl = "WebService/Queue.asmx/GetPurchasedContent?user=%s&page=%s&pageSize=%s&sessionId=%s&locale=";
    private static String rentedCurrentUrl = "WebService/Queue.asmx/GetRentalsCurrentContent?user=%s&page=%s&pageSize=%s&sessionId=%s&locale=";
    private static String rentedPastUrl = "WebService/Queue.asmx/GetRentalsPastContent?user=%s&page=%s&pageSize=%s&sessionId=%s&locale=";
    private static String alacarteUrl = "WebService/Queue.asmx/GetAlacarteContent?user=%s&page=%s&pageSize=%s&sessionId=%s";

    public ContentService(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Returns the item only when the reply holds exactly one entry. Zero entries, several entries,
     * a null parser or a null parse result all give null; for example, a reply listing two items
     * for one id yields null rather than the first item.
     */
    public ContentItem getContent(int id) {
        ArrayList<ContentItem> results = null;
        ContentItem result = null;

        // The int id is written as decimal text in the contentId slot, and the session id in the
        // second slot.
        String url = String.format(contentUrl, id, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            // Every parseResults call in this class passes -1 as the total-results argument.
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        if (results != null && results.size() == 1) {
            result = results.get(0);
        }

        // destroy is reached on every path, including when callService returned null and no
        // parsing happened.
        destroy();

        return result;
    }

    /**
     * Returns one page of a program's content. The result is null when callService gives no
     * parser; otherwise it is whatever parseResults returns.
     */
    public ArrayList<ContentItem> getProgramContent(int programId, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(programContentUrl, programId, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        destroy();

        return results;
    }

    /**
     * Same as getProgramContent, but the user fills the last slot, after the session id, matching
     * programContentWithUserUrl.
     */
    public ArrayList<ContentItem> getProgramContentWithUser(int programId, String lang, int page, int pageSize, String user) {
        ArrayList<ContentItem> results = null;

        String url = String.format(programContentWithUserUrl, programId, lang, page, pageSize, LibApplication.getInstance().getSessionId(), user);
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        destroy();

        return results;
    }

    /**
     * Uses the playlist endpoint with the same argument order and parsing as
     * getProgramContentWithUser.
     */
    public ArrayList<ContentItem> getPlaylistContentWithUser(int programId, String lang, int page, int pageSize, String user) {
        ArrayList<ContentItem> results = null;

        String url = String.format(playlistContentWithUserUrl, programId, lang, page, pageSize, LibApplication.getInstance().getSessionId(), user);
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        destroy();

        return results;
    }

    /**
     * Returns the user's downloaded audio. Every item is forced to MediaType 2 and DownloadStatus
     * 6, whatever the server sent.
     */
    public ArrayList<ContentItem> getDownloadAudioContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(audioDownloadContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set mediatype for audio
        if (results != null) {
            // The loop changes the parsed items in place, so the returned list holds the stamped
            // objects. An empty list passes through unchanged.
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 2;
                element.DownloadStatus = 6; // downloaded
            }
        }

        destroy();

        return results;
    }

    /**
     * Video counterpart of getDownloadAudioContent: items get MediaType 1 instead of 2, and the
     * same DownloadStatus 6.
     */
    public ArrayList<ContentItem> getDownloadVideoContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(videoDownloadContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set mediatype for video
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 1;
                element.DownloadStatus = 6; // downloaded
            }
        }
        destroy();

        return results;
    }

    /**
     * Audio history: items are stamped with MediaType 2 and Status 7, and DownloadStatus is left
     * as parsed.
     */
    public ArrayList<ContentItem> getHistoryAudioContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(audioHistoryContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 2;
                element.Status = 7; // history
            }
        }

        destroy();

        return results;
    }

    /**
     * Video history: items get MediaType 1 with the same Status 7 that the other history methods
     * use.
     */
    public ArrayList<ContentItem> getHistoryVideoContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(videoHistoryContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 1;
                element.Status = 7; // history
            }
        }

        destroy();

        return results;
    }

    /**
     * Radio history: items get MediaType 4 and Status 7, so this list differs from the audio and
     * video history lists only in MediaType.
     */
    public ArrayList<ContentItem> getHistoryRadioContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(radioHistoryContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 4;
                element.Status = 7;
            }
        }

        destroy();

        return results;
    }

    /**
     * Cloud content: every item gets MediaType -1 and Status 8, replacing whatever media type the
     * server reported.
     */
    public ArrayList<ContentItem> getCloudContent(String user, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(cloudContentUrl, user, page, pageSize, LibApplication.getInstance().getSessionId());

        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = -1;
                element.Status = 8; // cloud
            }
        }

        destroy();

        return results;
    }

    /**
     * Same shape as getCloudContent, but items are stamped with Status 12.
     */
    public ArrayList<ContentItem> getAlacarteContent(String user, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(alacarteUrl, user, page, pageSize, LibApplication.getInstance().getSessionId());

        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = -1;
                element.Status = 12; // alacarte
            }
        }

        destroy();

        return results;
    }

    /**
     * Current rentals come from rentedCurrentUrl and are stamped with Status 9. Past rentals go
     * through getRentedHistoryContent, which uses Status 11.
     */
    public ArrayList<ContentItem> getRentedContent(String user, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(rentedCurrentUrl, user, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }
        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = -1;
                element.Status = 9; // rental
            }
        }

        destroy();

        return results;
    }

    /**
     * Purchased items get Status 10 and MediaType -1.
     */
    public ArrayList<ContentItem> getPurchasedContent(String user, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(purchasedUrl, user, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }
        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = -1;
                element.Status = 10; // purchased
            }
        }

        destroy();

        return results;
    }

    /**
     * Past rentals get Status 11 and MediaType -1.
     */
    public ArrayList<ContentItem> getRentedHistoryContent(String user, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(rentedPastUrl, user, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }
        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = -1;
                element.Status = 11; // rental history
            }
        }

        destroy();

        return results;
    }

    /**
     * Live TV history: items get MediaType 5 with the shared history Status 7.
     */
    public ArrayList<ContentItem> getHistoryLiveTVContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(livetvHistoryContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 5; 
                element.Status = 7; 
            }
        }

        destroy();

        return results;
    }

    /**
     * Live on-demand history: items get MediaType 7 and Status 7.
     */
    public ArrayList<ContentItem> getHistoryLiveOnDemandContent(String user, String lang, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(liveOndemandHistoryContentUrl, user, lang, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        //set valid status
        if (results != null) {
            for (Iterator<ContentItem> itr = results.iterator(); itr.hasNext();) {
                ContentItem element = itr.next();
                element.MediaType = 7; 
                element.Status = 7; 
            }
        }

        destroy();

        return results;
    }

    /**
     * Searches content by type and term. searchTerm goes through HTMLUtils.encode so it can sit in
     * the query string. The Boolean includeDescription is formatted as "true" or "false", or as
     * "null" if null is passed.
     */
    public ArrayList<ContentItem> searchContent(String user, int contentType, String lang, String searchTerm, Boolean includeDescription, int page, int pageSize) {
        ArrayList<ContentItem> results = null;

        String url = String.format(searchContentUrl, user, contentType, lang, HTMLUtils.encode(searchTerm), includeDescription, page, pageSize, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, "ContentItemList", -1);
        }

        destroy();

        return results;
    }

    /**
     * Returns the "Url" value that parseValue reads from the "ContentCoverArt" reply. Returns null
     * when callService gives no parser.
     */
    public String getContentCoverArt(int contentId) {

        String coverArt = null;

        String url = String.format(contentCoverArtUrl, contentId, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            coverArt = parseValue("ContentCoverArt", "Url", parser);
        }

        destroy();

        return coverArt;
    }

    /**
     * Returns the "Description" text of the "DeviceContent" element as a String rather than a
     * ContentItem. Returns null when there is no parser.
     */
    public String getOnDemandContent(String user, int contentId, String lang) {

        String content = null;

        // lang is passed before contentId because that is the slot order of onDemandContentUrl.
        String url = String.format(onDemandContentUrl, user, lang, contentId, LibApplication.getInstance().getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            content = parseValue("DeviceContent", "Description", parser);
        }

        destroy();

        return content;
    }
}
