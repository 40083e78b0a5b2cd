/*
 * Loads the list of states once from StatesService, caches it in Children and shares one instance
 * through getInstance.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.service.StatesService;

import java.util.ArrayList;

public class StateItem extends CatalogItem
{
    private static StateItem singleton = null;

    public StateItem()
    {
        // Every constructor call replaces the shared instance, so getInstance returns the most
        // recently built object.
        singleton = this;
    }

    public static StateItem getInstance()
    {
        if (singleton == null)
        {
            singleton = new StateItem();
        }

        return singleton;
    }

     /**
     * Get children of this item.
     *
     * @return the list of child items.
     */
    @Override
    public ArrayList getChildren(Context context, Handler handler, int pIndex, int pPageSize)
    {
        // Once loaded, the list is returned no matter what page index or size is asked for; if the
        // service returns null, the next call fetches again.
        if (Children != null)
        {
            return Children;
        }
        else
        {
            StatesService service = new StatesService(handler, context);
            Children = service.getStates();
            return Children;
        }
    }
}
