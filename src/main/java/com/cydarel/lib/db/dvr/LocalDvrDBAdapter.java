/*
 * Maps rows of the LocalContent table to LocalDvrItem objects and back, and offers lookups,
 * filtered lists and single-column updates over that table. loadFromCursor and toValues are the
 * two column mappings; insertOrUpdate and the update, query and delete methods pass their results
 * to the insertDB, updateDB, queryDB and deleteDB helpers inherited from DBAdapter. getChannels,
 * getDates and getForDate instead open the reader themselves and close it afterwards unless
 * KeepOpen is set. syncAll reconciles the table with the recording files that ExternalDeviceUtils
 * lists. It deletes or adds rows and refreshes stored directories, guarded by a static flag so it
 * does its work once unless a refresh is requested.
 */
package com.cydarel.lib.db.dvr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.dvr.LocalDvrItem;
import com.cydarel.lib.db.DBAdapter;
import com.cydarel.lib.db.DBHelper;
import com.cydarel.lib.util.DateUtils;
import com.cydarel.lib.util.ExternalDeviceUtils;
import com.cydarel.lib.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class LocalDvrDBAdapter  extends DBAdapter<LocalDvrItem>{
	private static final String TAG = "LocalDvrDBAdapter";

	/**
	 * Set to true by syncAll before it scans, so later calls return at once unless they pass
	 * refresh; it is public and static, so any code can reset it to force another scan.
	 */
	static public Boolean ALREADY_SYNCHED = false;

    public LocalDvrDBAdapter(Context context) {
		this.context = context;
		dbHelper = new FreeAirDB(context);
	}

	/**
	 * Sets neither context nor dbHelper; fromCursor and toValues touch neither field.
	 */
	public LocalDvrDBAdapter() {
	}

	// ----- specific methods for reading from cursor -----
 	public LocalDvrItem fromCursor(Cursor result) {
		return loadFromCursor(result);
	}

	// ------ general methods ------

	@Override
	protected LocalDvrItem loadFromCursor(Cursor result) {
		// Reads every column by name through getColumnIndex, so the cursor must carry all of them;
		// the Booking* fields come from the lower-case columns that toValues writes.
		LocalDvrItem item = new LocalDvrItem();

		item.Key = result.getLong(result.getColumnIndex("_id"));
		item.Name = result.getString(result.getColumnIndex("Title"));

		// Reading ID
		int key = result.getInt(result.getColumnIndex("Id"));
		// if id = 0, that means this item is created by local PVR
		if (key == 0) {
			// Example: a row with _id 42 and Id 0 gets item.Id "42", so every item has a non-zero
			// textual Id even before insertOrUpdate copies the key into the Id column.
			item.Id = Long.toString(item.Key);
		} else {
			item.Id = Integer.toString(key);
		}

		item.Description = result.getString(result.getColumnIndex("Description"));
		item.PubDate = result.getLong(result.getColumnIndex("PubDate"));
		item.ScheduleDate = result.getLong(result.getColumnIndex("ScheduleDate"));

		try {
			// PubDate is stored in seconds, hence the multiplication by 1000 for java.util.Date; a
			// PubDate of 0 or less leaves LastUpdate unset.
			if (item.PubDate > 0) {
				java.util.Date d = new java.util.Date(item.PubDate * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM-dd-yyyy");
				item.LastUpdate = sdf.format(d);
			}
		} catch (Exception ex) {
			// A formatting failure is only logged, leaving LastUpdate as it was so the rest of the
			// row still loads.
			Log.d(TAG, "loadFromCursor: " + ex.toString());
		}

		item.EndDate = result.getLong(result.getColumnIndex("EndDate"));
		item.Image = result.getString(result.getColumnIndex("Picture"));
		item.Media = result.getString(result.getColumnIndex("Media"));
		item.Status = result.getInt(result.getColumnIndex("ContentStatus"));
		item.DownloadStatus = result.getInt(result
				.getColumnIndex("DownloadStatus"));
		item.StatusMessage = result.getString(result
				.getColumnIndex("StatusMessage"));
		item.CurrentPosition = result.getInt(result
				.getColumnIndex("CurrentPosition"));
		item.ContentType = result.getInt(result
				.getColumnIndex("TypeId"));
		item.Channel = result.getString(result
				.getColumnIndex("Channel"));
		item.FileName = result.getString(result
				.getColumnIndex("FileName"));
        item.ScheduleGuid = result.getString(result
                .getColumnIndex("ScheduleGuid"));
        item.RepeatDays = result.getString(result
                .getColumnIndex("RepeatDays"));

        item.BookingId = result.getInt(result.getColumnIndex("db_id"));
        item.BookingSrvId = result.getInt(result.getColumnIndex("db_srv_id"));
        item.BookingEventId = result.getInt(result.getColumnIndex("db_evt_id"));
        item.BookingProgramName = result.getString(result.getColumnIndex("srv_name"));
        item.BookingEventName = result.getString(result.getColumnIndex("evt_name"));
        item.BookingStart = result.getInt(result.getColumnIndex("start"));
        item.BookingDuration = result.getInt(result.getColumnIndex("duration"));
		try {
			if (item.BookingDuration > 0) {
				// Adds the duration in seconds to the date DateUtils.startDay returns for now and
				// keeps only HH:mm; from a 00:00 start a duration of 5400 prints 01:30. Durations
				// of a day or more wrap, because only hours and minutes are kept.
				java.util.Date d = DateUtils.startDay(new java.util.Date());
				java.util.Date d2 = DateUtils.addSecond(d, (int)item.BookingDuration);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String time = sdf.format(d2);

				// Appends the bracketed time to the MM-dd-yyyy text built above, giving for
				// example "MM-dd-yyyy [01:30]", or just "[01:30]" when PubDate produced no date.
				if (item.LastUpdate != null && item.LastUpdate.length() >0) {
					item.LastUpdate = item.LastUpdate + " [" + time + "]";
				} else {
					item.LastUpdate = "[" + time +"]";
				}
			}
		} catch (Exception ex){
			Log.d(TAG, "loadFromCursor: " + ex.toString());
		}


        item.BookingFlag = result.getInt(result.getColumnIndex("flag"));
        item.BookingStatus = result.getInt(result.getColumnIndex("status"));
        item.BookingRecFilePath = result.getString(result.getColumnIndex("file_name"));
        item.BookingPid = result.getInt(result.getColumnIndex("vid_pid"));
        item.BookingFmt = result.getInt(result.getColumnIndex("vid_fmt"));
        // The list-valued columns are stored as single strings and turned into arrays by
        // DBHelper.fromStrToArray; toValues writes them back with DBHelper.fromArrayToStr.
        item.BookingAudios = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("aud_pids")));
        item.BookingAudioFmts = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("aud_fmts")));
        item.BookingLanguages = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("aud_languages")));
        item.BookingSubtitlesPids = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("sub_pids")));
        item.BookingSubtitlesTypes = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("sub_types")));
        item.BookingSubtitlesCompPageIds = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("sub_composition_page_ids")));
        item.BookingSubtitlesAnciPageIds = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("sub_ancillary_page_ids")));
        item.BookingSubtitlesLang = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("sub_languages")));
        item.BookingTeletextsPids = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("ttx_pids")));
        item.BookingTeletextsTypes = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("ttx_types")));
        item.BookingTeletextsMagNums = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("ttx_magazine_numbers")));
        item.BookingTeletextsPageNums = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("ttx_page_numbers")));
        item.BookingTeletextsLang = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("ttx_languages")));
        item.BookingOtherPids = DBHelper.fromStrToArray(result.getString(result.getColumnIndex("other_pids")));
        item.BookingRecStoragePath = result.getString(result.getColumnIndex("from_storage"));
		item.BookingRepeat = result.getInt(result.getColumnIndex("repeat"));

		return item;
	}

	/**
	 * Mirror of loadFromCursor except for _id, which is left out so the same values serve for both
	 * insert and update. Integer.parseInt throws for a null, non-numeric or out-of-int-range Id,
	 * and nothing here catches it.
	 */
	public ContentValues toValues(LocalDvrItem item) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("Title", item.Name);
		initialValues.put("Id", Integer.parseInt(item.Id));
		initialValues.put("Description", item.Description);
		initialValues.put("PubDate", item.PubDate);
		initialValues.put("ScheduleDate", item.ScheduleDate);
		initialValues.put("EndDate", item.EndDate);
		initialValues.put("Picture", item.Image);
		initialValues.put("Media", item.Media);
		initialValues.put("ContentStatus", item.Status);
		initialValues.put("DownloadStatus", item.DownloadStatus);
		initialValues.put("StatusMessage", item.StatusMessage);
		initialValues.put("CurrentPosition", item.CurrentPosition);
		initialValues.put("TypeId", item.ContentType);
		initialValues.put("Channel", item.Channel);
		initialValues.put("FileName", item.FileName);
        initialValues.put("ScheduleGuid", item.ScheduleGuid);
        initialValues.put("RepeatDays", item.RepeatDays);

        initialValues.put("db_id", item.BookingId);
        initialValues.put("db_srv_id", item.BookingSrvId);
        initialValues.put("db_evt_id", item.BookingEventId);
        initialValues.put("srv_name", item.BookingProgramName);
        initialValues.put("evt_name", item.BookingEventName);
        initialValues.put("start", item.BookingStart);
        initialValues.put("duration", item.BookingDuration);

        initialValues.put("flag", item.BookingFlag);
        initialValues.put("status", item.BookingStatus);
        initialValues.put("file_name", item.BookingRecFilePath);
        initialValues.put("vid_pid", item.BookingPid);
        initialValues.put("vid_fmt", item.BookingFmt);
        initialValues.put("aud_pids", DBHelper.fromArrayToStr(item.BookingAudios));
        initialValues.put("aud_fmts", DBHelper.fromArrayToStr(item.BookingAudioFmts));
        initialValues.put("aud_languages", DBHelper.fromArrayToStr(item.BookingLanguages));
        initialValues.put("sub_pids", DBHelper.fromArrayToStr(item.BookingSubtitlesPids));
        initialValues.put("sub_types", DBHelper.fromArrayToStr(item.BookingSubtitlesTypes));
        initialValues.put("sub_composition_page_ids", DBHelper.fromArrayToStr(item.BookingSubtitlesCompPageIds));
        initialValues.put("sub_ancillary_page_ids", DBHelper.fromArrayToStr(item.BookingSubtitlesAnciPageIds));
        initialValues.put("sub_languages", DBHelper.fromArrayToStr(item.BookingSubtitlesLang));
        initialValues.put("ttx_pids", DBHelper.fromArrayToStr(item.BookingTeletextsPids));
        initialValues.put("ttx_types", DBHelper.fromArrayToStr(item.BookingTeletextsTypes));
        initialValues.put("ttx_magazine_numbers", DBHelper.fromArrayToStr(item.BookingTeletextsMagNums));
        initialValues.put("ttx_page_numbers", DBHelper.fromArrayToStr(item.BookingTeletextsPageNums));
        initialValues.put("ttx_languages", DBHelper.fromArrayToStr(item.BookingTeletextsLang));
        initialValues.put("other_pids", DBHelper.fromArrayToStr(item.BookingOtherPids));
        initialValues.put("from_storage", item.BookingRecStoragePath);
		initialValues.put("repeat", item.BookingRepeat);
		return initialValues;
	}

	/**
	 * Decides between insert and update by Key: 0 means the row was never stored. The return value
	 * is the new _id after an insert, the updateDB result after an update, or 0 when an exception
	 * was caught.
	 */
	public long insertOrUpdate(LocalDvrItem item) {
		long res = 0;
		try {
			ContentValues initialValues = toValues(item);
            // Parsed before any database call, so an Id that is not an int aborts the whole save;
            // the exception is caught below and 0 is returned.
            int id = Integer.parseInt(item.Id);
			if (item.Key == 0) {
				item.Key = insertDB(initialValues, "LocalContent");
                // res is still 0 here, so this asks whether the insert produced a positive key.
                // When the item carried Id "0", the new _id is written into the Id column.
                // Example: insert returns 17, so Id becomes 17 and getById(17) finds the row.
                if (res < item.Key && id == 0) {
                    updateId(item, Long.toString(item.Key));
                }
				res = item.Key;
			} else {
				// Updates match only the _id primary key, so at most one row changes.
				String where = "_id = ?";
				String[] whereArgs = { Long.toString(item.Key) };
				res = updateDB(initialValues, "LocalContent", where,
						whereArgs);
			}
 		} catch (Exception ex) {
			Log.d(TAG, "insertOrUpdate: " + ex.toString());
		}
		return res;
	}

	/**
	 * Writes only the CurrentPosition column; an item with Key 0 or less was never stored, so 0 is
	 * returned without touching the database. The same guard applies in updateId, updatePath and
	 * updateName.
	 */
	public long updateCurrentPosition(LocalDvrItem item) {
		long res = 0;
		if (item.Key > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("CurrentPosition", item.CurrentPosition);
			String where = "_id = ?";
			String[] whereArgs = { Long.toString(item.Key) };
			res = updateDB(initialValues, "LocalContent", where, whereArgs);
		}
		return res;
	}

	public long updateId(LocalDvrItem item, String id) {
		long res = 0;
		if (item.Key > 0) {
			ContentValues initialValues = new ContentValues();
			// Puts the id as a String into the Id column that toValues fills with an int;
			// insertOrUpdate calls this right after an insert.
			initialValues.put("Id", id);
			String where = "_id = ?";
			String[] whereArgs = { Long.toString(item.Key) };
			res = updateDB(initialValues, "LocalContent", where, whereArgs);
		}
		return res;
	}

    public long updatePath(LocalDvrItem item, String path) {
        long res = 0;
        if (item.Key > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("from_storage", path);
            String where = "_id = ?";
            String[] whereArgs = { Long.toString(item.Key) };
            res = updateDB(initialValues, "LocalContent", where, whereArgs);
        }
        return res;
    }

    /**
     * Matches on db_id (BookingId) rather than _id, so every row sharing that booking id gets the
     * GUID. Non-positive ids are skipped, and failures are logged with 0 returned.
     */
    public long updateScheduleGuid(int bookid, String scheduleGuid) {
        long res = 0;
        if (bookid > 0) {
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("ScheduleGuid", scheduleGuid);
				String where = "db_id = ?";
				String[] whereArgs = { Integer.toString(bookid) };
				res = updateDB(initialValues, "LocalContent", where, whereArgs);
			} catch (Exception ex){
				Log.d(TAG, "updateScheduleGuid:" + ex.toString());
			}
        }
        return res;
    }

	public long updateName(LocalDvrItem item, String name) {
		long res = 0;
		if (item.Key > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("Title", name);
			String where = "_id = ?";
			String[] whereArgs = { Long.toString(item.Key) };
			res = updateDB(initialValues, "LocalContent", where, whereArgs);
		}
		return res;
	}

    /**
     * Writes the same fileName to both FileName and file_name, the two columns read back into
     * FileName and BookingRecFilePath, so they stay equal. It also sets the directory and
     * ContentStatus for all rows with this db_id.
     */
    public long updateFileNameAndPathForBookingId(int bookid, String fileName, String path, int status) {
        long res = 0;
        if (bookid > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("FileName", fileName);
            initialValues.put("file_name", fileName);
            initialValues.put("from_storage", path);
            initialValues.put("ContentStatus", status);
            String where = "db_id = ?";
            String[] whereArgs = { Integer.toString(bookid) };
            res = updateDB(initialValues, "LocalContent", where, whereArgs);
        }
        return res;
    }

    /**
     * Same four columns as the booking-id variant but selected by ScheduleGuid. An empty GUID
     * returns 0 without an update, while a null GUID throws on length().
     */
    public long updateFileNameAndPathFoScheduleGuid(String scheduleGuid, String fileName, String path, int status) {
        long res = 0;
        if (scheduleGuid.length() > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("FileName", fileName);
            initialValues.put("file_name", fileName);
            initialValues.put("from_storage", path);
            initialValues.put("ContentStatus", status);
            String where = "ScheduleGuid = ?";
            String[] whereArgs = { scheduleGuid };
            res = updateDB(initialValues, "LocalContent", where, whereArgs);
        }
        return res;
    }


	/**
	 * Unlike the item-based updates this has no key check, so a key matching no row simply yields
	 * the updateDB result for zero matches.
	 */
	public long updateFileNameAndPathNow(long key, String fileName, String path, int status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("FileName", fileName);
		initialValues.put("file_name", fileName);
		initialValues.put("from_storage", path);
		initialValues.put("ContentStatus", status);
		String where = "_id = ?";
		String[] whereArgs = { Long.toString(key) };
		return updateDB(initialValues, "LocalContent", where, whereArgs);
 	}

	/**
	 * The caller chooses the columns; only the _id filter and the table are fixed here.
	 */
	public long updateFileNameAndPathNow(long key, ContentValues values) {
		String where = "_id = ?";
		String[] whereArgs = { Long.toString(key) };
		return updateDB(values, "LocalContent", where, whereArgs);
	}

	public ArrayList<LocalDvrItem> getAll() {
		// Newest scheduled recordings come first; no filter, so every row in LocalContent is
		// returned.
		String orderBy = "ScheduleDate DESC";
		return queryDB("LocalContent", null, null, orderBy);
	}

	public ArrayList<LocalDvrItem> getAll(int status) {
		String where = "ContentStatus = ? ";
		String[] whereArgs = { Integer.toString(status) };
		String orderBy = "ScheduleDate DESC";
		return queryDB("LocalContent", where, whereArgs, orderBy);
	}

	/**
	 * Matches the Id column, not the _id key; for items created locally insertOrUpdate makes both
	 * equal. Only the first matching row is returned, or null when none or when queryDB gave null.
	 */
	public LocalDvrItem getById(long Id) {
		String where = "Id = ?";
		String[] whereArgs = { Long.toString(Id) };
		ArrayList<LocalDvrItem> items = queryDB("LocalContent", where,
				whereArgs, null);
		return items != null && items.size() > 0 ? items.get(0) : null;
	}

	public LocalDvrItem getByKey(long Id) {
		String where = "_id = ?";
		String[] whereArgs = { Long.toString(Id) };
		ArrayList<LocalDvrItem> items = queryDB("LocalContent", where,
				whereArgs, null);
		return items != null && items.size() > 0 ? items.get(0) : null;
	}

    /**
     * Looks up by db_id and returns the first match or null, like getById.
     */
    public LocalDvrItem getByBookingId(int Id) {
        String where = "db_id = ?";
        String[] whereArgs = { Integer.toString(Id) };
        ArrayList<LocalDvrItem> items = queryDB("LocalContent", where,
                whereArgs, null);
        return items != null && items.size() > 0 ? items.get(0) : null;
    }

    public ArrayList<String> getChannels(int status) {
        ArrayList<String> items = new ArrayList<String>();
        // Open the database
        try {
            // Uses dbReader directly because the result is plain strings, not items built through
            // loadFromCursor.
            openReader();
            // Query the database
            String[] cols = { "Channel" };
            String groupBy = "Channel";
            String where = "ContentStatus = ? ";
            String[] whereArgs = { Integer.toString(status) };
            String orderBy = "Channel ASC";

            // The first argument true asks for DISTINCT, and with the GROUP BY each channel name
            // appears once, sorted A to Z. A null Channel value is added as null.
            Cursor result = dbReader.query(true, "LocalContent", cols,
                    where, whereArgs, groupBy, null, orderBy, null);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        String item = result.getString(result.getColumnIndex("Channel"));
                        items.add(item);
                    } while (result.moveToNext());
                }
                // On an exception the cursor and connection are not reached; the error is logged
                // and whatever was collected so far is returned, possibly an empty list.
                result.close();
            }
            // close connection
            if (!KeepOpen)
                close();
        } catch (Exception ex) {
            Log.e(TAG, "queryDB error: " + ex.toString(), ex);
        }
        return items;
    }

    public ArrayList<String> getDates(int status) {
        ArrayList<String> items = new ArrayList<String>();
        // Open the database
        try {
            openReader();
            // Query the database
            String groupBy = "date(ScheduleDate , 'unixepoch', 'localtime') ";
            String[] cols = { groupBy };
            String where = "ContentStatus = ? ";
            String[] whereArgs = { Integer.toString(status) };
            String orderBy = "ScheduleDate DESC";

            Cursor result = dbReader.query(true, "LocalContent", cols,
                    where, whereArgs, groupBy, null, orderBy, null);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        String item = result.getString(0);
                        // Each day string is reformatted to MM-dd-yyyy, the same pattern
                        // loadFromCursor uses for LastUpdate. A parse failure ends the loop
                        // through the outer catch and leaves the list partly filled.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                        Date d = f.parse(item);
                        if (d != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MM-dd-yyyy");
                            String str = sdf.format(d);
                            items.add(str);
                        }
                    } while (result.moveToNext());
                }
                result.close();
            }
            // close connection
            if (!KeepOpen)
                close();
        } catch (Exception ex) {
            Log.e(TAG, "queryDB error: " + ex.toString(), ex);
        }
        return items;
    }

	/**
	 * Never returns null: a null from queryDB is replaced by an empty list so callers can iterate
	 * directly.
	 */
	public ArrayList<LocalDvrItem> getByChannel(String channel, int status) {
		String where = "Channel = ? AND ContentStatus = ? ";
		String[] whereArgs = { channel, Integer.toString(status) };
        String orderBy = "ScheduleDate DESC";
        ArrayList<LocalDvrItem> items = queryDB("LocalContent", where,
				whereArgs, orderBy);
		if (items == null) {
			items = new ArrayList<LocalDvrItem>();
		}
		return items;
	}

	/**
	 * Both bounds are inclusive and compared with ScheduleDate in the same units it is stored in,
	 * which addFile writes in seconds. Like getByChannel, it returns an empty list instead of
	 * null.
	 */
	public ArrayList<LocalDvrItem> getByDate(int startDate, int endDate, int status) {
		String where = "ScheduleDate >= ? AND ScheduleDate <= ? AND ContentStatus = ? ";
		String[] whereArgs = { Integer.toString(startDate),
				Integer.toString(endDate) , Integer.toString(status) };
		String orderBy = "ScheduleDate DESC";
		ArrayList<LocalDvrItem> items = queryDB("LocalContent", where,
				whereArgs, orderBy);
		if (items == null) {
			items = new ArrayList<LocalDvrItem>();
		}
		return items;
	}

    // Returns null when no recording covers the given date
    public ArrayList<Long> getForDate(long date, int status) {
        // The list is created only once a first row exists, which is how the null result arises.
        // An exception before any row also leaves null, while one during the loop returns a
        // partial list.
        ArrayList<Long> items = null;
        // Open the database
        try {
            openReader();
            // Query the database
            String[] cols = { "_id" };
            String groupBy = null;
            // Selects rows whose span from ScheduleDate to EndDate contains the given instant,
            // both ends inclusive, with only their _id keys returned, newest key first.
            String where = "ScheduleDate <= ? AND EndDate >= ? AND ContentStatus = ? ";
            String[] whereArgs = { Long.toString(date),
                    Long.toString(date), Integer.toString(status) };
            String orderBy = "_id DESC";

            Cursor result = dbReader.query(true, "LocalContent", cols,
                    where, whereArgs, groupBy, null, orderBy, null);
            if (result != null) {
                if (result.moveToFirst()) {
                    items = new ArrayList<Long>();
                    do {
                        Long item = result.getLong(0);
                        items.add(item);
                    } while (result.moveToNext());
                }
                result.close();
            }
            // close connection
            if (!KeepOpen)
                close();
        } catch (Exception ex) {
            Log.e(TAG, "queryDB error: " + ex.toString(), ex);
        }
        return items;
    }

	public Boolean deleteAll() {
		// True when at least one row was removed, so an already empty table gives false.
		return deleteDB("LocalContent", null, null) > 0;
	}

	/**
	 * Deletes by _id only, so an item with Key 0 matches no stored row and returns false.
	 */
	public Boolean delete(LocalDvrItem item) {
		String where = "_id = ?";
		String[] whereArgs = { Long.toString(item.Key) };
		return deleteDB("LocalContent", where, whereArgs) > 0;
	}

	/**
	 * Builds an item for a recording file that has no row yet and saves it through insertOrUpdate.
	 * Key 0 forces an insert, and Id "0" makes the new _id become the Id.
	 */
	public long addFile(File f) {
		LocalDvrItem item = new LocalDvrItem();
		item.Key = 0;
		item.Id = "0";
		item.Name = "";
		// lastModified is epoch milliseconds; the device timezone offset is added and the sum is
		// turned into seconds. Example: 10,000,000 ms with a 3,600,000 ms offset gives 13,600.
		item.PubDate = (f.lastModified() + DateUtils
				.getDeviceTimezoneOffsetMilliseconds()) / 1000;
		item.ScheduleDate = item.PubDate;

		String channel = "";
		String name = f.getName();
		// The channel is built from the dash-separated parts before the first one that
		// Utils.tryParseInt accepts. Example: "BBC-One-20-30.ts" gives "BBC-One" if "20" is
		// accepted. A name with a numeric first part gives an empty channel.
		String[] info = name.split("\\-");
		if (info.length > 1) {
			for (int i = 0; i < info.length; i++) {
				if (Utils.tryParseInt(info[i]) != null) {
					break;
				}
				if (channel.length() > 0) {
					channel += "-";
				}
				channel += info[i];
			}
		} else {
			// Only names without any dash get the localized unknown-channel text; this is the one
			// place the context field is read.
			channel = context.getString(R.string.channel_unknown);
		}
		item.Channel = channel;
		item.BookingProgramName = channel;
		item.BookingRecFilePath = name;
		item.FileName = name;
		// Strips the extension: "a.b.ts" becomes "a.b". A name starting with its only dot, index
		// 0, is kept whole.
		int index = name.lastIndexOf(".");
		if (index > 0) {
			item.Name = name.substring(0, index);
		} else {
			item.Name = name;
		}

		String path = f.getPath();
		// Stores the directory part of the path, so later syncs can detect a moved file; a path
		// without a slash after the first character leaves BookingRecStoragePath unset.
		index = path.lastIndexOf("/");
		if (index > 0) {
			item.BookingRecStoragePath = path.substring(0, index);
		}

		// New file rows get ContentStatus 2 and BookingId 0, so they show up in the lists filtered
		// by status 2 and match no booking-id update.
		item.Status = 2;
		item.BookingId = 0;

		return insertOrUpdate(item);
	}

	/**
	 * Always returns the empty string. The method is static synchronized, so concurrent callers
	 * run one after another and a second caller sees the flag already set.
	 */
	static public synchronized String syncAll(Context c, Boolean refresh) {
		String str = "";
		if (!ALREADY_SYNCHED || refresh) {
			synchronized (LocalDvrDBAdapter.class) {
				ALREADY_SYNCHED = true;
			}

			// Nothing happens when no device is reported or when its file list is null, yet the
			// flag stays set, so only a refresh call tries again.
			if (ExternalDeviceUtils.getDevice() != null) {
				List<File> filenameList = ExternalDeviceUtils.getPvrFileList();
				if (filenameList != null) {
					// Indexes the disk files by bare file name, keeping the first File seen for a
					// name; directories are not part of the key.
					Hashtable<String, File> filesDisk = new Hashtable<String, File>();
					for (int i = 0; i < filenameList.size(); i++) {
						File f = filenameList.get(i);
						String fileName = f.getName();
						if (fileName != null && fileName.length() > 0 && !filesDisk.containsKey(fileName)) {
							filesDisk.put(fileName, f);
						}
					}
					LocalDvrDBAdapter db = new LocalDvrDBAdapter(c);
					ArrayList<LocalDvrItem>  dbList = db.getAll();

					Hashtable<String, LocalDvrItem> filesTable = new Hashtable<String, LocalDvrItem>();
					if (dbList != null) {
						Iterator<LocalDvrItem> itr = dbList.iterator();
						LibApplication app = LibApplication.getInstance();
						while (itr.hasNext()) {
							LocalDvrItem item = itr.next();
							if (item.FileName != null && item.FileName.length() > 0) {
								// With the app's delete setting on, rows whose FileName is not on
								// disk are removed and only the surviving rows are indexed. With
								// it off, every row with a file name is kept. Rows without a
								// FileName are neither deleted nor indexed.
								if (app.getDeleteLocalRecordingsNoFile()) {
									if (!filesDisk.containsKey(item.FileName)) {
										db.delete(item);
									} else {
										filesTable.put(item.FileName, item);
									}
								} else {
									// When several rows share a FileName, the one iterated last is
									// the one kept in the table.
									filesTable.put(item.FileName, item);
								}
							}
						}
					}
					for (int i = 0; i < filenameList.size(); i++) {
						File f = filenameList.get(i);
						String fileName = f.getName();
						// A disk file whose name has no row is inserted through addFile; a known
						// one only has its directory compared.
						if (!filesTable.containsKey(fileName)) {
							db.addFile(f);
						} else {
							LocalDvrItem checkItem = filesTable.get(fileName);
							if (checkItem != null) {
								String path = f.getPath();
								int index = path.lastIndexOf("/");
								if (index > 0) {
									String pathDisk = path.substring(0, index);
									// The directory comparison ignores case; a different directory
									// rewrites from_storage through updatePath, which needs the
									// row's positive Key.
									if (!pathDisk.equalsIgnoreCase(checkItem.BookingRecStoragePath)) {
										db = new LocalDvrDBAdapter(c);
										db.updatePath(checkItem, pathDisk);
									}
								}
							}
						}
					}
				}
			}
		}
		return str;
	}

}
