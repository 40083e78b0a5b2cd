/*
 * Loads the user's queue categories from the Queue web service as ProgramCategoryItem lists, using
 * the UI language and session id from CydarelApplication and the encoded user. Both methods format
 * a template, call the service, parse "CategoryItemList", mark every item with queue Status 3, and
 * call destroy whether or not a parser came back.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CategoryItem;
import com.cydarel.app.data.ProgramCategoryItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class FavoriteCategoryService extends NavigationService<ProgramCategoryItem> {

    private static String categoryQueueUrl = "WebService/Queue.asmx/GetQueueCategory?user=%s&lang=%s&sessionId=%s";
    private static String categoryQueueByTypeUrl = "WebService/Queue.asmx/GetQueueCategoryByType?user=%s&lang=%s&typeId=%s&sessionId=%s";

    public FavoriteCategoryService(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Appends " - " and the item's content type string to each category name, so a category named
     * "Drama" becomes "Drama - " followed by that string. The items are newly parsed, so the
     * suffix is added only once per call.
     */
    public ArrayList<ProgramCategoryItem> getQeueuCategoryChildren(String user) {
        ArrayList<ProgramCategoryItem> results = null;

        CydarelApplication app = CydarelApplication.getInstance();

        String url = String.format(categoryQueueUrl, HTMLUtils.encode(user), app.getUILanguage(), app.getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ProgramCategoryItem.class, parser, "CategoryItemList", -1);
            //create queue category name
            if (results != null) {
                for (Iterator<ProgramCategoryItem> itr = results.iterator(); itr.hasNext();) {
                    CategoryItem element = itr.next();
                    element.Name = element.Name + " - " + element.getContentTypeString();
                    element.Status = 3; //status queue
                }
            }
        }

        destroy();

        return results;
    }

    /**
     * Unlike getQeueuCategoryChildren, names are left as sent. Every item's MediaType is set to
     * the requested contentType, the same value that is sent as typeId.
     */
    public ArrayList<ProgramCategoryItem> getQeueuCategoryChildrenByType(String user, int contentType) {
        ArrayList<ProgramCategoryItem> results = null;

        CydarelApplication app = CydarelApplication.getInstance();

        String url = String.format(categoryQueueByTypeUrl, HTMLUtils.encode(user), app.getUILanguage(), contentType, app.getSessionId());
        XmlPullParser parser = callService(resolveServiceUrl(url));
        if (parser != null) {
            results = parseResults(ProgramCategoryItem.class, parser, "CategoryItemList", -1);
            //set media type and queue status
            if (results != null) {
                for (Iterator<ProgramCategoryItem> itr = results.iterator(); itr.hasNext();) {
                    CategoryItem element = itr.next();
                    element.MediaType = contentType;
                    element.Status = 3; //status queue
                }
            }
        }

        destroy();

        return results;
    }

}
