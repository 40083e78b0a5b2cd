/*
 * Shared BaseItem whose children are the country list from CountriesService, fetched on first
 * request and cached in Children.
 */
package com.cydarel.lib.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.service.CountriesService;

import java.util.ArrayList;

public class CountryItem extends BaseItem {
    static private CountryItem singleton = null;

    /**
     * Every construction replaces the shared instance, so getInstance then returns the newest
     * object and its cache.
     */
    public CountryItem() {
        singleton = this;
    }

    static public CountryItem getInstance() {
        if (singleton == null) {
            singleton = new CountryItem();
        }
        return singleton;
    }

    @Override
    public ArrayList getChildren(Context context, Handler handler, int startIndex, int maxReturn) {
        ArrayList result = null;
        if (Children != null) {
            result = Children;
        } else {
            CountriesService service = new CountriesService(handler, context);
            Children = service.getCountries();
            result = Children;
        }

        return result;
    }    
}
