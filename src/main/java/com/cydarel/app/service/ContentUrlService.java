/*
 * Requests playback URLs for a media id and parses the reply with its own parser, which also reads
 * status attributes on the "ContentMediaItemList" element. Both request methods build the URL from
 * the encoded media id and user plus the session id from CydarelApplication, call the service and
 * hand the parser to the overridden parseResults. That parser sets IsValid, Message, ErrorCode,
 * CloudfileHostingServiceId and the inherited Length as side effects. Callers read these public
 * fields after the call, and each field keeps its value across calls until a reply supplies that
 * attribute again.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ContentUrlService extends NavigationService<ContentItem> {

    private static String contentUrlForUserUrl = "WebService/Navigation.asmx/GetContentUrlForUser?mediaId=%s&sessionId=%s&user=%s";
    private static String contentUrlForUserWithTimeUrl = "WebService/Navigation.asmx/GetContentUrlForUserTimed?mediaId=%s&sessionId=%s&user=%s&timeout=%s";

    /**
     * Set from the parent element's IsValid attribute. If a reply lacks the attribute, the value
     * left by an earlier call on this instance (false at first) decides whether the reply is
     * treated as an error.
     */
    public Boolean IsValid = false;
    /**
     * Message and ErrorCode are filled only when IsValid is false and the reply carries the
     * matching attribute.
     */
    public String Message = "";
    public String ErrorCode = "";
    public int CloudfileHostingServiceId = 0;
    
    /**
     * The parent element name that both request methods pass to parseResults.
     */
    private String tag = "ContentMediaItemList";

    public ContentUrlService(Handler handler, Context context) {
        super(handler, context);
    }

    public ArrayList<ContentItem> getContentUrlForUser(String mediaId, String user) {
        ArrayList<ContentItem> results = null;

        String url = String.format(contentUrlForUserUrl, HTMLUtils.encode(mediaId), CydarelApplication.getInstance().getSessionId(), HTMLUtils.encode(user));
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, tag, -1);
        }

        destroy();

        return results;
    }

    /**
     * Same as getContentUrlForUser, but adds the int timeout as the fourth slot.
     */
    public ArrayList<ContentItem> getContentUrlForUserWithTime(String mediaId, String user, int timeout) {
        ArrayList<ContentItem> results = null;

        String url = String.format(contentUrlForUserWithTimeUrl, HTMLUtils.encode(mediaId), CydarelApplication.getInstance().getSessionId(), HTMLUtils.encode(user), timeout);
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ContentItem.class, parser, tag, -1);
        }

        destroy();

        return results;
    }
    
    /**
     * Walks the pull parser until the parent element closes or the document ends. At the parent
     * start tag it creates the result list. If IsValid is false, it records Message and ErrorCode
     * and returns null at once, skipping the success report and the network check. Each "NavItems"
     * start tag raises the progress count and adds the parsed item when parseItem returns
     * non-null.
     */
    @Override
    protected ArrayList<ContentItem> parseResults(Class<ContentItem> itemType, XmlPullParser parser, String parentNode,
    		int totalResults) {
        ArrayList<ContentItem> result = null;
        int resultCount = 0; // This variable is used to report progress
        
        Boolean foundResult = false; // at least one result found
        
        try {
            int eventType = parser.getEventType();
            boolean finished = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
                String name;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        
                        if (name.equalsIgnoreCase(parentNode)) {
                        	
                        	foundResult = true;
                        	
                        	// A non-numeric Length throws NumberFormatException before the list is
                        	// created. The catch then reports failure code 2 and null is returned.
                        	if(parser.getAttributeValue(null, "Length") != null) Length = Integer.parseInt(parser.getAttributeValue(null, "Length"));
                        	
                        	
                            result = new ArrayList<ContentItem>();
                            
                            //IsValid
                            String value = parser.getAttributeValue(null, "IsValid");
                            if (value != null) {
                                IsValid = value.toString().equalsIgnoreCase("true") ? true : false;
                            }
                            
                            String objDescription;
                            
                            if(!IsValid){
                                //Message
                            	objDescription = parser.getAttributeValue(null, "Message");
                                if (objDescription != null) {
                                    Message = objDescription;
                                }
                                //ErrorCode
                                objDescription = parser.getAttributeValue(null, "ErrorCode");
                                if (objDescription != null) {
                                    ErrorCode = objDescription;
                                }
                                
                            	return null;
                            } else {
                                //CloudfileHostingServiceId
                                if(parser.getAttributeValue(null, "CloudfileHostingServiceId") != null) CloudfileHostingServiceId = Integer.parseInt(parser.getAttributeValue(null, "CloudfileHostingServiceId"));
                            }
                            
                            
                            
                        } else if (name.equalsIgnoreCase("NavItems")) {
                        	foundResult = true;
                            resultCount++;
                            reportProgress(resultCount, totalResults);
                            ContentItem item = parseItem(itemType, parser);
                            if (item != null) {
                                result.add(item);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(parentNode)) {
                            // Closing the parent element is the only way reportSuccess gets
                            // called; reaching END_DOCUMENT without it ends the loop silently.
                            finished = true;
                            reportSuccess();
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            reportFailure("Parsing error: " + e.getMessage(), 2);
        }
        
        // The network is checked only when no parent or NavItems tag was seen, for example on an
        // empty reply. If the network is down, a failure with code 0 is reported and the null
        // result is still returned.
        if(!foundResult && !NetworkUtil.IsNetworkUp2(mContext, false, null, true)){
            reportFailure("Network connection is not available.", 0);
        }

        return result;
    }
    
}
