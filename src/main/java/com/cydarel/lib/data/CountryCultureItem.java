/*
 * BaseItem listing the cultures of one country. A static map keeps one shared instance per country
 * name, and each instance fetches its children from CountryCulturesService once and caches them.
 */
package com.cydarel.lib.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.service.CountryCulturesService;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryCultureItem extends BaseItem {
    static private HashMap<String, CountryCultureItem> singleton = new HashMap<>();
    private String mCountry;

    public CountryCultureItem() {
    }

    public CountryCultureItem(String country) {
        mCountry = country;
    }

    /**
     * Returns the stored instance for a country, or creates and stores one. Repeated calls with
     * the same name therefore share one item and its cached children; a null name is an accepted
     * HashMap key.
     */
    static public CountryCultureItem getInstance(String country) {
        CountryCultureItem result = null;
        if (singleton.containsKey(country)) {
            result = singleton.get(country);
        } else {
            result = new CountryCultureItem(country);
            singleton.put(country, result);
        }

        return result;
    }

    @Override
    public ArrayList getChildren(Context context, Handler handler, int startIndex, int maxReturn) {
        ArrayList result = null;
        if (Children != null) {
            result = Children;
        } else {
            CountryCulturesService service = new CountryCulturesService(handler, context);
            Children = service.getCountryCultures(mCountry);
            result = Children;
        }
        return result;
    }    
}
