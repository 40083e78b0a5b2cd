/*
 * Maps one ServiceSettings object to and from rows of the "Settings" table, leaving the actual SQL
 * work to the queryDB, insertDB and updateDB methods it inherits from DBAdapter. get() fetches the
 * rows and hands back the first one, while loadFromCursor turns the cursor's current row into an
 * object. insertOrUpdate builds the column values and then picks insert or update from the
 * object's id. The column names read in loadFromCursor and written in insertOrUpdate are the same
 * 28 names, so a new column has to be added in both places.
 */
package com.cydarel.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

/**
 * Typed to ServiceSettings, so the inherited query helpers produce lists of ServiceSettings built
 * by loadFromCursor below.
 */
public class ServiceSettingsDBAdapter extends DBAdapter<ServiceSettings> {
    public ServiceSettingsDBAdapter(Context context) {
        super(context);
    }

    /**
     * Reads the "Settings" table with no selection arguments and treats the first row returned as
     * the settings.
     */
    public ServiceSettings get() {
        ArrayList<ServiceSettings> arrList = queryDB("Settings", null, null, null);

        // Only a null list yields null. For a non-null list, get(0) is taken without a size check,
        // so the list must hold at least one row.
        if (arrList != null) {
            return arrList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reads only the row the cursor currently points at and never moves it, so the caller
     * positions the cursor. Every column is read as a string except _id, which is read as a long.
     */
    @Override
    protected ServiceSettings loadFromCursor(Cursor result) {
        ServiceSettings item = new ServiceSettings();
        // Android's getColumnIndex returns -1 for a column name the cursor lacks, so every name
        // here must match a column in the queried table exactly.
        item.id = result.getLong(result.getColumnIndex("_id"));
        item.Version = result.getString(result.getColumnIndex("Version"));
        item.DefaultCategoryId = result.getString(result.getColumnIndex("DefaultCategoryId"));
        item.DefaultVideoCategoryId = result.getString(result.getColumnIndex("DefaultVideoCategoryId"));
        item.DefaultAudioCategoryId = result.getString(result.getColumnIndex("DefaultAudioCategoryId"));
        item.DefaultQueueCategoryId = result.getString(result.getColumnIndex("DefaultQueueCategoryId"));
        item.DefaultLoadCategoryId = result.getString(result.getColumnIndex("DefaultLoadCategoryId"));
        item.DefaultFeaturedCategoryId = result.getString(result.getColumnIndex("DefaultFeaturedCategoryId"));
        item.QueueVideoId = result.getString(result.getColumnIndex("QueueVideoId"));
        item.QueueAudioId = result.getString(result.getColumnIndex("QueueAudioId"));
        item.QueueCategoryId = result.getString(result.getColumnIndex("QueueCategoryId"));
        item.QueueProgramId = result.getString(result.getColumnIndex("QueueProgramId"));
        item.QueueChannelId = result.getString(result.getColumnIndex("QueueChannelId"));
        item.PreferencesId = result.getString(result.getColumnIndex("PreferencesId"));
        item.PreferencesMediaLanguagesId = result.getString(result.getColumnIndex("PreferencesMediaLanguagesId"));
        item.ContentPath = result.getString(result.getColumnIndex("ContentPath"));
        item.DefaultSubscriptionId = result.getString(result.getColumnIndex("DefaultSubscriptionId"));

        item.DefaultRadioCategoryId = result.getString(result.getColumnIndex("DefaultRadioCategoryId"));
        item.DefaultRadioLocationCategoryId = result.getString(result.getColumnIndex("DefaultRadioLocationCategoryId"));

        item.DefaultLiveTVCategoryId = result.getString(result.getColumnIndex("DefaultLiveTVCategoryId"));
        item.DefaultLiveTVLocationCategoryId = result.getString(result.getColumnIndex("DefaultLiveTVLocationCategoryId"));

        item.DefaultMoviesCategoryId = result.getString(result.getColumnIndex("DefaultMoviesCategoryId"));
        item.DefaultEthnicCategoryId = result.getString(result.getColumnIndex("DefaultEthnicCategoryId"));

        item.DefaultHelpChannelId = result.getString(result.getColumnIndex("DefaultHelpChannelId"));
        item.AdMobAppId = result.getString(result.getColumnIndex("AdMobAppId"));

        item.DefaultLiveCategoryId = result.getString(result.getColumnIndex("DefaultLiveCategoryId"));
        item.DefaultPrivateCategoryId = result.getString(result.getColumnIndex("DefaultPrivateCategoryId"));
        item.DefaultLanguageCategoryId = result.getString(result.getColumnIndex("DefaultLanguageCategoryId"));
        item.DefaultSparkCategoryId = result.getString(result.getColumnIndex("DefaultSparkCategoryId"));

        return item;
    }

    /**
     * The _id key is never placed in values, so an update leaves the key alone and an insert
     * leaves it to insertDB.
     */
    public long insertOrUpdate(ServiceSettings item) {
        long res = 0;
        ContentValues values = new ContentValues();
        values.put("Version", item.Version);
        values.put("DefaultCategoryId", item.DefaultCategoryId);
        values.put("DefaultVideoCategoryId", item.DefaultVideoCategoryId);
        values.put("DefaultAudioCategoryId", item.DefaultAudioCategoryId);
        values.put("DefaultQueueCategoryId", item.DefaultQueueCategoryId);
        values.put("DefaultLoadCategoryId", item.DefaultLoadCategoryId);
        values.put("DefaultFeaturedCategoryId", item.DefaultFeaturedCategoryId);
        values.put("QueueVideoId", item.QueueVideoId);
        values.put("QueueAudioId", item.QueueAudioId);
        values.put("QueueCategoryId", item.QueueCategoryId);
        values.put("QueueProgramId", item.QueueProgramId);
        values.put("QueueChannelId", item.QueueChannelId);
        values.put("PreferencesId", item.PreferencesId);
        values.put("PreferencesMediaLanguagesId", item.PreferencesMediaLanguagesId);
        values.put("ContentPath", item.ContentPath);
        values.put("DefaultSubscriptionId", item.DefaultSubscriptionId);

        values.put("DefaultRadioCategoryId", item.DefaultRadioCategoryId);
        values.put("DefaultRadioLocationCategoryId", item.DefaultRadioLocationCategoryId);

        values.put("DefaultLiveTVCategoryId", item.DefaultLiveTVCategoryId);
        values.put("DefaultLiveTVLocationCategoryId", item.DefaultLiveTVLocationCategoryId);

        values.put("DefaultMoviesCategoryId", item.DefaultMoviesCategoryId);
        values.put("DefaultEthnicCategoryId", item.DefaultEthnicCategoryId);

        values.put("DefaultHelpChannelId", item.DefaultHelpChannelId);
        values.put("AdMobAppId", item.AdMobAppId);

        values.put("DefaultLiveCategoryId", item.DefaultLiveCategoryId);
        values.put("DefaultPrivateCategoryId", item.DefaultPrivateCategoryId);
        values.put("DefaultLanguageCategoryId", item.DefaultLanguageCategoryId);
        values.put("DefaultSparkCategoryId", item.DefaultSparkCategoryId);

        // An id of 0 marks an object not yet stored. After the insert, the new id is written back
        // into item, so calling this again with the same object takes the update branch.
        if (item.id == 0) {
            item.id = insertDB(values, "Settings");
            res = item.id;
        } else {
            // The id is bound through the ? placeholder rather than pasted into the SQL. For
            // example, item.id 5 gives selection "_id = ?" with the argument "5".
            String selection = "_id = ?";
            String[] selectionArgs = {Long.toString(item.id)};
            res = updateDB(values, "Settings", selection, selectionArgs);
        }
        // Returns the insertDB result in one branch and the updateDB result in the other, so the
        // value's meaning depends on which branch ran.
        return res;
    }
}
