/*
 * Defines and creates the on-device SQLite database "FreeAir.db", which holds a single table,
 * LocalContent, plus seven indexes on it. The public column-name constants let other code build
 * queries against this schema. SQLiteOpenHelper calls onCreate when the database file does not
 * exist yet. It calls onUpgrade when the stored version is lower than DATABASE_VERSION, and here
 * that drops the table and rebuilds it empty. All schema text is assembled once into static
 * strings, so the CREATE statements and the column constants cannot drift apart.
 */
package com.cydarel.lib.db.dvr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Open the database through getWritableDatabase or getReadableDatabase on an instance. The first
 * such call is the point at which onCreate or onUpgrade runs.
 */
public class FreeAirDB extends SQLiteOpenHelper {

    private static final String TAG = "FreeAirDB";

    /**
     * Android's CursorAdapter looks for a column with this name. It is separate from the "Id"
     * column named by TABLE_CONTENT_ID.
     */
    public static final String KEY_ID = "_id";

    private static final String DATABASE_NAME = "FreeAir.db";
    private final Context mContext;
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, and onUpgrade
     * here discards every stored row.
     */
    private static final int DATABASE_VERSION = 2;

    public FreeAirDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The camel-case names below and the lower-case names further down are all columns of this one
     * table.
     */
    public static final String TABLE_CONTENT = "LocalContent";
    public static final String TABLE_CONTENT_ID = "Id";
    public static final String TABLE_CONTENT_db_id = "db_id";
    public static final String TABLE_CONTENT_SCHEDULE_GUID = "ScheduleGuid";
    public static final String TABLE_CONTENT_TITLE = "Title";
    public static final String TABLE_CONTENT_DESCRIPTION = "Description";
    public static final String TABLE_CONTENT_PUB_DATE = "PubDate";
    public static final String TABLE_CONTENT_SCHEDULE_DATE = "ScheduleDate";
    public static final String TABLE_CONTENT_END_DATE = "EndDate";
    public static final String TABLE_CONTENT_FAVORITE = "Favorite";
    public static final String TABLE_CONTENT_PICTURE = "Picture";
    public static final String TABLE_CONTENT_MEDIA = "Media";
    /**
     * "ContentStatus" is a separate column from the lower-case "status" named by
     * TABLE_CONTENT_status.
     */
    public static final String TABLE_CONTENT_STATUS = "ContentStatus";
    public static final String TABLE_CONTENT_TYPEID = "TypeId";
    public static final String TABLE_CONTENT_STATUS_MESSAGE = "StatusMessage";
    public static final String TABLE_CONTENT_CURRENT_POSITION = "CurrentPosition";
    public static final String TABLE_CONTENT_DOWNLOAD_STATUS = "DownloadStatus";
    public static final String TABLE_CONTENT_CHANNEL = "Channel";
    /**
     * "FileName" is a separate column from "file_name", named by TABLE_CONTENT_file_name.
     */
    public static final String TABLE_CONTENT_FILE_NAME = "FileName";
    public static final String TABLE_CONTENT_REPEAT_DAYS = "RepeatDays";

    /**
     * The names of the seven indexes that onCreate builds. Only the ScheduleGuid index name is
     * public.
     */
    private static final String TABLE_CONTENT_INDEX_ID = "IX_CONTENT_ID";
    private static final String TABLE_CONTENT_INDEX_db_id = "IX_CONTENT_db_id";
    public static final String TABLE_CONTENT_INDEX_SCHEDULE_GUID = "IX_CONTENT_ScheduleGuid";
    private static final String TABLE_CONTENT_INDEX_start = "IX_CONTENT_start";
    private static final String TABLE_CONTENT_INDEX_FAVORITE = "IX_CONTENT_Favorite";
    private static final String TABLE_CONTENT_INDEX_CHANNEL = "IX_CONTENT_Channel";
    private static final String TABLE_CONTENT_INDEX_DATE = "IX_CONTENT_Date";

    /**
     * These lower-case columns follow the camel-case block in the same table.
     */
    public static final String TABLE_CONTENT_db_srv_id = "db_srv_id";
    public static final String TABLE_CONTENT_db_evt_id = "db_evt_id";
    public static final String TABLE_CONTENT_srv_name = "srv_name";
    public static final String TABLE_CONTENT_evt_name = "evt_name";
    public static final String TABLE_CONTENT_start = "start";
    public static final String TABLE_CONTENT_duration = "duration";
    public static final String TABLE_CONTENT_flag = "flag";
    public static final String TABLE_CONTENT_status = "status";
    public static final String TABLE_CONTENT_file_name = "file_name";
    public static final String TABLE_CONTENT_vid_pid = "vid_pid";
    public static final String TABLE_CONTENT_vid_fmt = "vid_fmt";
    public static final String TABLE_CONTENT_aud_pids = "aud_pids";
    public static final String TABLE_CONTENT_aud_fmts = "aud_fmts";
    public static final String TABLE_CONTENT_aud_languages = "aud_languages";
    public static final String TABLE_CONTENT_sub_pids = "sub_pids";
    public static final String TABLE_CONTENT_sub_types = "sub_types";
    public static final String TABLE_CONTENT_sub_composition_page_ids = "sub_composition_page_ids";
    public static final String TABLE_CONTENT_sub_ancillary_page_ids = "sub_ancillary_page_ids";
    public static final String TABLE_CONTENT_sub_languages = "sub_languages";
    public static final String TABLE_CONTENT_ttx_pids = "ttx_pids";
    public static final String TABLE_CONTENT_ttx_types = "ttx_types";
    public static final String TABLE_CONTENT_ttx_magazine_numbers = "ttx_magazine_numbers";
    public static final String TABLE_CONTENT_ttx_page_numbers = "ttx_page_numbers";
    public static final String TABLE_CONTENT_ttx_languages = "ttx_languages";
    public static final String TABLE_CONTENT_other_pids = "other_pids";
    public static final String TABLE_CONTENT_from_storage = "from_storage";
    public static final String TABLE_CONTENT_repeat = "repeat";


    /**
     * Each piece ends with ", " except the last column, which closes with " );". A column added at
     * the end therefore needs a comma before it. Title is the only column declared not null, so an
     * insert without it fails. By SQLite's affinity rules, "long" contains none of INT, CHAR,
     * TEXT, BLOB, REAL, FLOA or DOUB, so those columns get NUMERIC affinity. AUTOINCREMENT keeps
     * _id values from being reused after rows are deleted.
     */
    private static final String DATABASE_CREATE_TABLE_CONTENT = "create table "
            + TABLE_CONTENT + " (" + KEY_ID + " integer primary key autoincrement, "
            + TABLE_CONTENT_ID + " integer, " + TABLE_CONTENT_TITLE + " text not null, "
            + TABLE_CONTENT_DESCRIPTION + " text" + ", "
            + TABLE_CONTENT_PUB_DATE + " long, "  + TABLE_CONTENT_SCHEDULE_DATE
            + " long, " + TABLE_CONTENT_END_DATE + " long" + ", "
            + TABLE_CONTENT_PICTURE + " text" + ", "
            + TABLE_CONTENT_MEDIA + " text" + ", "
            + TABLE_CONTENT_FAVORITE + " integer" + ", "
            + TABLE_CONTENT_STATUS + " integer" + ", "
            + TABLE_CONTENT_DOWNLOAD_STATUS + " integer" + ", "
            + TABLE_CONTENT_STATUS_MESSAGE + " text" + ", "
            + TABLE_CONTENT_CURRENT_POSITION + " integer" + ", "
            + TABLE_CONTENT_TYPEID + " integer" + ", "
            + TABLE_CONTENT_CHANNEL + " text" + ", "
            + TABLE_CONTENT_FILE_NAME + " text" + ", "
            + TABLE_CONTENT_SCHEDULE_GUID + " text" + ", "
            + TABLE_CONTENT_REPEAT_DAYS + " text" + ", "

            + TABLE_CONTENT_db_id + " integer" + ", "
            + TABLE_CONTENT_db_srv_id + " integer" + ", "
            + TABLE_CONTENT_db_evt_id + " integer" + ", "
            + TABLE_CONTENT_srv_name + " text" + ", "
            + TABLE_CONTENT_evt_name + " text" + ", "
            + TABLE_CONTENT_start + " long" + ", "
            + TABLE_CONTENT_duration + " integer" + ", "
            + TABLE_CONTENT_flag + " integer" + ", "
            + TABLE_CONTENT_status + " integer" + ", "
            + TABLE_CONTENT_file_name + " text" + ", "
            + TABLE_CONTENT_vid_pid + " integer" + ", "
            + TABLE_CONTENT_vid_fmt + " integer" + ", "
            + TABLE_CONTENT_aud_pids + " text" + ", "
            + TABLE_CONTENT_aud_fmts + " text" + ", "
            + TABLE_CONTENT_aud_languages + " text" + ", "
            + TABLE_CONTENT_sub_pids + " text" + ", "
            + TABLE_CONTENT_sub_types + " text" + ", "
            + TABLE_CONTENT_sub_composition_page_ids + " text" + ", "
            + TABLE_CONTENT_sub_ancillary_page_ids + " text" + ", "
            + TABLE_CONTENT_sub_languages + " text" + ", "
            + TABLE_CONTENT_ttx_pids + " text" + ", "
            + TABLE_CONTENT_ttx_types + " text" + ", "
            + TABLE_CONTENT_ttx_magazine_numbers + " text" + ", "
            + TABLE_CONTENT_ttx_page_numbers + " text" + ", "
            + TABLE_CONTENT_ttx_languages + " text" + ", "
            + TABLE_CONTENT_other_pids + " text" + ", "
            + TABLE_CONTENT_from_storage + " text" + ", "
            + TABLE_CONTENT_repeat + " integer"

            + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_ID + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_ID + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_FAVORITE_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_FAVORITE + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_FAVORITE + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_CHANNEL_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_CHANNEL + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_CHANNEL + " );";

    /**
     * Named as a date index but built on PubDate, not on ScheduleDate or EndDate.
     */
    private static final String DATABASE_CREATE_TABLE_CONTENT_DATE_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_DATE + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_PUB_DATE + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_DB_ID_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_db_id + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_db_id + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_SCHEDULE_GUID_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_SCHEDULE_GUID + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_SCHEDULE_GUID + " );";

    private static final String DATABASE_CREATE_TABLE_CONTENT_START_INDEX_ID = "create index "
            + TABLE_CONTENT_INDEX_start + " ON " + TABLE_CONTENT + " (" + TABLE_CONTENT_start + " );";


    /**
     * The table must be created before its indexes, because each CREATE INDEX refers to
     * LocalContent.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_FAVORITE_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CHANNEL_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_DATE_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_DB_ID_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_SCHEDULE_GUID_INDEX_ID);
        db.execSQL(DATABASE_CREATE_TABLE_CONTENT_START_INDEX_ID);
    }

    /**
     * Recreates the schema from scratch for any version pair instead of migrating it, and logs a
     * warning first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Dropping a table in SQLite also drops its indexes, so the plain CREATE INDEX statements
        // in onCreate do not hit "already exists".
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);
        onCreate(db);
    }

}
