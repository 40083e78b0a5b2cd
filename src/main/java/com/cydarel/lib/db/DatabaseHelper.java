/*
 * Defines the app's local SQLite schema and manages its creation and replacement through Android's
 * SQLiteOpenHelper. Public string constants name the tables and columns, so query code elsewhere
 * can use the same identifiers that the private CREATE TABLE and CREATE INDEX strings are built
 * from. On a new file, onCreate runs those strings to build ten tables and their indexes. On any
 * version change, onUpgrade drops the same ten tables, calls onCreate again and then clears the
 * CacheManager cache, so stored data is discarded rather than migrated. The static clear method
 * reaches that same drop-and-rebuild path on demand.
 */
package com.cydarel.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cydarel.lib.common.CacheManager;

/**
 * Constructing a DatabaseHelper opens nothing. SQLiteOpenHelper opens the file on the first
 * getWritableDatabase or getReadableDatabase call, and only then compares the file's stored
 * version with DATABASE_VERSION to decide whether onCreate or onUpgrade must run.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Matches the local row key that every CREATE TABLE string below writes as the literal "_id
	 * integer primary key autoincrement". The strings do not use this constant, so renaming it
	 * would not rename the column.
	 */
	public static final String KEY_ID = "_id";

	// SETTINGS table
	public static final String TABLE_SETTINGS = "Settings";

	/**
	 * Every Settings column is declared text, so under SQLite type affinity a numeric id written
	 * here is stored as a string: writing 12 stores "12".
	 */
	public static final String TABLE_SETTINGS_SERVER_URL = "ServerUrl";
	public static final String TABLE_SETTINGS_VERSION = "Version";
	public static final String TABLE_SETTINGS_DEFAULT_CATEGORY_ID = "DefaultCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_VIDEO_CATEGORY_ID = "DefaultVideoCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_AUDIO_CATEGORY_ID = "DefaultAudioCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_QUEUE_CATEGORY_ID = "DefaultQueueCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_LOAD_CATEGORY_ID = "DefaultLoadCategoryId";
	public static final String TABLE_SETTINGS_DEAFAULT_FEATURED_CATEGORY_ID = "DefaultFeaturedCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_RADIO_CATEGORY_ID = "DefaultRadioCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_RADIO_LOCATION_CATEGORY_ID = "DefaultRadioLocationCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_LIVETV_CATEGORY_ID = "DefaultLiveTVCategoryId";
	public static final String TABLE_SETTINGS_DEFAULT_LIVETV_LOCATION_CATEGORY_ID = "DefaultLiveTVLocationCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_MOVIES_CATEGORY_ID = "DefaultMoviesCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_ETHNIC_CATEGORY_ID = "DefaultEthnicCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_LANGUAGE_CATEGORY_ID = "DefaultLanguageCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_SPARK_CATEGORY_ID = "DefaultSparkCategoryId";

	public static final String TABLE_SETTINGS_DEFAULT_HELP_CHANNEL_ID = "DefaultHelpChannelId";

    public static final String TABLE_SETTINGS_DEFAULT_LIVE_CATEGORY_ID = "DefaultLiveCategoryId";


	public static final String TABLE_SETTINGS_DEFAULT_SUBSCRIPTION_ID = "DefaultSubscriptionId";

	public static final String TABLE_SETTINGS_QUEUE_VIDEO_ID = "QueueVideoId";
	public static final String TABLE_SETTINGS_QUEUE_AUDIO_ID = "QueueAudioId";
	public static final String TABLE_SETTINGS_QUEUE_CATEGORY_ID = "QueueCategoryId";
	public static final String TABLE_SETTINGS_QUEUE_PROGRAM_ID = "QueueProgramId";
	public static final String TABLE_SETTINGS_QUEUE_CHANNEL_ID = "QueueChannelId";
	public static final String TABLE_SETTINGS_PREFERENCE_ID = "PreferencesId";
	public static final String TABLE_SETTINGS_PREFERENCE_MEDIA_LANGUAGE_ID = "PreferencesMediaLanguagesId";
	public static final String TABLE_SETTINGS_CONTENT_PATH_ID = "ContentPath";
	public static final String TABLE_SETTINGS_DEFAULT_PRIVATE_CATEGORY_ID = "DefaultPrivateCategoryId";
	public static final String TABLE_SETTINGS_ADMOB_APP_ID = "AdMobAppId";

	private static final String TABLE_SETTINGS_INDEX_ID = "IX_Settings_ID";

	// CATEGORIES table
	public static final String TABLE_CATEGORIES = "Categories";
	/**
	 * Server-side category id, kept apart from the local _id key. IX_Categories_ID indexes it, but
	 * it has no unique constraint, so nothing in the schema stops two rows from carrying the same
	 * Id.
	 */
	public static final String TABLE_CATEGORIES_ID = "Id";
	public static final String TABLE_CATEGORIES_NAME = "Name";
	/**
	 * ParentId is declared not null, so an insert without it fails. Unlike Id it has no index, so
	 * lookups by parent scan the table.
	 */
	public static final String TABLE_CATEGORIES_PARENT = "ParentId";
	public static final String TABLE_CATEGORIES_CHILDREN = "Children";
	public static final String TABLE_CATEGORIES_ORDER = "OrderNum";
	public static final String TABLE_CATEGORIES_MEDIA_TYPE = "MediaType";
	
	public static final String TABLE_CATEGORIES_TYPE = "NavType";
	public static final String TABLE_CATEGORIES_PICTURE = "Picture";
	
	/**
	 * Declared as "long", which is not an SQLite type name, so the column gets NUMERIC affinity. A
	 * value such as 1000 is stored as an integer, and ordering by this column is numeric rather
	 * than textual.
	 */
	public static final String TABLE_CATEGORIES_LAST_UPDATE = "LastUpdate";

	// CONTENT table
	public static final String TABLE_CONTENT = "Content";
	/**
	 * IX_CONTENT_ID indexes this column. Like the Categories Id, it has no unique constraint.
	 */
	public static final String TABLE_CONTENT_ID = "Id";
	/**
	 * Title is the only not-null column besides the key, so every Content insert must supply it.
	 */
	public static final String TABLE_CONTENT_TITLE = "Title";
	public static final String TABLE_CONTENT_DESCRIPTION = "Description";
	/**
	 * PubDate and ScheduleDate are declared long, like Categories.LastUpdate, so they get NUMERIC
	 * affinity and compare numerically.
	 */
	public static final String TABLE_CONTENT_PUB_DATE = "PubDate";
	public static final String TABLE_CONTENT_SCHEDULE_DATE = "ScheduleDate";
	public static final String TABLE_CONTENT_PICTURE = "Picture";
	public static final String TABLE_CONTENT_MEDIA = "Media";
	/**
	 * Favorite is an integer column with its own index, IX_CONTENT_Favorite, so filtering Content
	 * on this value can use the index instead of scanning every row.
	 */
	public static final String TABLE_CONTENT_FAVORITE = "Favorite";
	public static final String TABLE_CONTENT_STATUS = "Status";
	public static final String TABLE_CONTENT_DOWNLOAD_STATUS = "DownloadStatus";
	public static final String TABLE_CONTENT_STATUS_MESSAGE = "StatusMessage";
	public static final String TABLE_CONTENT_CURRENT_POSITION = "CurrentPosition";
	public static final String TABLE_CONTENT_TYPEID = "TypeId";

	// CONTENT PICTURES table
	public static final String TABLE_CONTENT_PICTURES = "ContentPictures";
	public static final String TABLE_CONTENT_PICTURES_ID = "Id";
	public static final String TABLE_CONTENT_PICTURES_CONTENT_ID = "ContentId";
	public static final String TABLE_CONTENT_PICTURES_NAME = "Name";
	public static final String TABLE_CONTENT_PICTURES_URL = "Url";
	/**
	 * Width and Height are text columns, so sorting or comparing them compares strings: "100"
	 * sorts before "20".
	 */
	public static final String TABLE_CONTENT_PICTURES_WIDTH = "Width";
	public static final String TABLE_CONTENT_PICTURES_HEIGHT = "Height";
	public static final String TABLE_CONTENT_PICTURES_TYPE = "Type";
	public static final String TABLE_CONTENT_PICTURES_PUB_DATE = "PubDate";

	// CONTENT CLIPS table
	public static final String TABLE_CONTENT_CLIPS = "ContentClips";
	public static final String TABLE_CONTENT_CLIPS_ID = "Id";
	/**
	 * The content link for clips lives in a column named MovieId, not ContentId as in
	 * ContentPictures and Downloads, so code must reach it through this constant.
	 * IX_ContentClips_MovieID indexes it.
	 */
	public static final String TABLE_CONTENT_CLIPS_CONTENT_ID = "MovieId";
	public static final String TABLE_CONTENT_CLIPS_NAME = "Name";

	// CONTENT CLIP FILES table
	public static final String TABLE_CONTENT_CLIP_FILES = "ContentClipFiles";
	/**
	 * ContentClipFiles has no server Id column of its own. Rows are found through ClipId, which is
	 * not null and is the column covered by the table's only index, IX_MovieClipFiles_ID.
	 */
	public static final String TABLE_CONTENT_CLIP_FILE_CLIP_ID = "ClipId";
	public static final String TABLE_CONTENT_CLIP_FILE_FORMAT = "Format";
	/**
	 * FormatSize, Width, ScreenSize, FileSize and Duration are all text columns, so numbers
	 * written to them are stored as strings. Url is not null here, as in ContentPictures.
	 */
	public static final String TABLE_CONTENT_CLIP_FILE_FORMAT_SIZE = "FormatSize";
	public static final String TABLE_CONTENT_CLIP_FILE_URL = "Url";
	public static final String TABLE_CONTENT_CLIP_FILE_WIDTH = "Width";
	public static final String TABLE_CONTENT_CLIP_FILE_SCREEN_SIZE = "ScreenSize";
	public static final String TABLE_CONTENT_CLIP_FILE_FILE_SIZE = "FileSize";
	public static final String TABLE_CONTENT_CLIP_FILE_DURATION = "Duration";
	public static final String TABLE_CONTENT_CLIP_FILE_PUB_DATE = "PubDate";

	// PROGRAM CATEGORIES table
	public static final String TABLE_PROGRAM_CATEGORIES = "ProgramCategories";
	/**
	 * Join table with one row per category and program pair. Both ids are not null and each has
	 * its own index, so lookups work in either direction, but no unique constraint stops the same
	 * pair from being stored twice.
	 */
	public static final String TABLE_PROGRAM_CATEGORIES_CATEGORY_ID = "CategoryId";
	public static final String TABLE_PROGRAM_CATEGORIES_PROGRAM_ID = "ProgramId";

	// PROGRAMS table
	public static final String TABLE_PROGRAMS = "Programs";
	public static final String TABLE_PROGRAMS_PROGRAM_ID = "ProgramId";
	public static final String TABLE_PROGRAMS_PROGRAM_NAME = "Name";
	public static final String TABLE_PROGRAMS_PROGRAM_PICTURE = "Picture";
	/**
	 * Ties a program to a channel by ChannelId and is indexed by IX_Programs_Channel. No foreign
	 * key is declared, so a program may name a channel that has no row.
	 */
	public static final String TABLE_PROGRAMS_CHANNEL_ID = "ChannelId";
	
	// CHANNEL table
	public static final String TABLE_CHANNELS = "Channels";
	public static final String TABLE_CHANNELS_CHANNEL_ID = "ChannelId";
	public static final String TABLE_CHANNELS_CHANNEL_NAME = "Name";
	public static final String TABLE_CHANNELS_CHANNEL_PICTURE = "Picture";
	
	// DOWNLOADS table
	public static final String TABLE_DOWNLOADS = "Downloads";
	/**
	 * ContentId is the only not-null column in Downloads and is indexed by IX_Downloads_Content.
	 * No uniqueness is declared, so one content id may have several download rows.
	 */
	public static final String TABLE_DOWNLOADS_CONTENT_ID = "ContentId";
	public static final String TABLE_DOWNLOADS_STATUS = "Status";
	public static final String TABLE_DOWNLOADS_STATUS_INFO = "StatusInfo";

	/**
	 * Every DatabaseHelper instance, including the temporary one made in clear, opens this same
	 * file.
	 */
	private static final String DATABASE_NAME = "CydarelDatabase.db";
	/**
	 * Raising this makes the next open of an existing file call onUpgrade, which wipes every
	 * table. Lowering it below the stored version makes SQLiteOpenHelper call onDowngrade, whose
	 * default implementation throws.
	 */
	private static final int DATABASE_VERSION = 39;

	// SETTINGS
	private static final String DATABASE_CREATE_TABLE_SETTINGS = "create table "
			+ TABLE_SETTINGS
			+ " (_id integer primary key autoincrement, "
			+ TABLE_SETTINGS_SERVER_URL
			+ " text, "
			+ TABLE_SETTINGS_VERSION
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_VIDEO_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_AUDIO_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_QUEUE_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_LOAD_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEAFAULT_FEATURED_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_QUEUE_VIDEO_ID
			+ " text, "
			+ TABLE_SETTINGS_QUEUE_AUDIO_ID
			+ " text, "
			+ TABLE_SETTINGS_QUEUE_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_QUEUE_PROGRAM_ID
			+ " text, "
			+ TABLE_SETTINGS_QUEUE_CHANNEL_ID
			+ " text, "
			+ TABLE_SETTINGS_PREFERENCE_ID
			+ " text, "
			+ TABLE_SETTINGS_PREFERENCE_MEDIA_LANGUAGE_ID
			+ " text, "
			+ TABLE_SETTINGS_CONTENT_PATH_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_SUBSCRIPTION_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_RADIO_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_RADIO_LOCATION_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_LIVETV_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_LIVETV_LOCATION_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_MOVIES_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_ETHNIC_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_ADMOB_APP_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_LIVE_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_PRIVATE_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_LANGUAGE_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_SPARK_CATEGORY_ID
			+ " text, "
			+ TABLE_SETTINGS_DEFAULT_HELP_CHANNEL_ID
			+ " text);";
		
	// CATEGORIES
	private static final String DATABASE_CREATE_TABLE_CATEGORIES = "create table "
			+ TABLE_CATEGORIES
			+ " (_id integer primary key autoincrement, "
			+ TABLE_CATEGORIES_ID
			+ " integer, "
			+ TABLE_CATEGORIES_NAME
			+ " text not null, "
			+ TABLE_CATEGORIES_PARENT
			+ " integer not null, "
			+ TABLE_CATEGORIES_ORDER + " integer, " 
			+ TABLE_CATEGORIES_MEDIA_TYPE
			+ " integer, "
			+ TABLE_CATEGORIES_TYPE
			+ " integer, "
			+ TABLE_CATEGORIES_CHILDREN + " integer, "
			+ TABLE_CATEGORIES_PICTURE + " text, " + TABLE_CATEGORIES_LAST_UPDATE
			+ " long);";

	private static final String TABLE_CATEGORIES_INDEX_ID = "IX_Categories_ID";

	/**
	 * The index statements omit IF NOT EXISTS, so each may run only after its table exists and
	 * only where the index is absent. onCreate runs each one right after its table, and the table
	 * drops in onUpgrade remove the old indexes first.
	 */
	private static final String DATABASE_CREATE_TABLE_CATEGORIES_INDEX_ID = "create index "
			+ TABLE_CATEGORIES_INDEX_ID
			+ " ON "
			+ TABLE_CATEGORIES
			+ " ("
			+ TABLE_CATEGORIES_ID + " );";

	// CONTENT
	private static final String DATABASE_CREATE_TABLE_CONTENT = "create table "
			+ TABLE_CONTENT + " (_id integer primary key autoincrement, "
			+ TABLE_CONTENT_ID + " integer, " + TABLE_CONTENT_TITLE
			+ " text not null, " + TABLE_CONTENT_DESCRIPTION + " text, "
			+ TABLE_CONTENT_PUB_DATE + " long, " + TABLE_CONTENT_SCHEDULE_DATE
			+ " long, " + TABLE_CONTENT_PICTURE + " text, "
			+ TABLE_CONTENT_MEDIA + " text, " + TABLE_CONTENT_FAVORITE
			+ " integer, " + TABLE_CONTENT_STATUS + " integer, "
			+ TABLE_CONTENT_DOWNLOAD_STATUS + " integer, "
			+ TABLE_CONTENT_STATUS_MESSAGE + " text, "
			+ TABLE_CONTENT_CURRENT_POSITION + " integer, "
			+ TABLE_CONTENT_TYPEID + " integer " + ");";

	/**
	 * SQLite keeps index and table names in one namespace per database, so each index name here
	 * must differ from every other index and table name.
	 */
	private static final String TABLE_CONTENT_INDEX_ID = "IX_CONTENT_ID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_INDEX_ID = "create index "
			+ TABLE_CONTENT_INDEX_ID
			+ " ON "
			+ TABLE_CONTENT
			+ " ("
			+ TABLE_CONTENT_ID + " );";

	private static final String TABLE_CONTENT_INDEX_FAVORITE = "IX_CONTENT_Favorite";

	private static final String DATABASE_CREATE_TABLE_CONTENT_FAVORITE_INDEX_ID = "create index "
			+ TABLE_CONTENT_INDEX_FAVORITE
			+ " ON "
			+ TABLE_CONTENT
			+ " ("
			+ TABLE_CONTENT_FAVORITE + " );";

	// CONTENT PICTURES
	private static final String DATABASE_CREATE_TABLE_CONTENT_PICTURES = "create table "
			+ TABLE_CONTENT_PICTURES
			+ " (_id integer primary key autoincrement, "
			+ TABLE_CONTENT_PICTURES_ID
			+ " integer, "
			+ TABLE_CONTENT_PICTURES_CONTENT_ID
			+ " integer not null, "
			+ TABLE_CONTENT_PICTURES_URL
			+ " text not null, "
			+ TABLE_CONTENT_PICTURES_NAME
			+ " text, "
			+ TABLE_CONTENT_PICTURES_WIDTH
			+ " text, "
			+ TABLE_CONTENT_PICTURES_HEIGHT
			+ " text, "
			+ TABLE_CONTENT_PICTURES_TYPE
			+ " integer, "
			+ TABLE_CONTENT_PICTURES_PUB_DATE + " long);";

	private static final String TABLE_CONTENT_PICTURES_INDEX_ID = "IX_Pictures_ID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_PICTURES_INDEX_ID = "create index "
			+ TABLE_CONTENT_PICTURES_INDEX_ID
			+ " ON "
			+ TABLE_CONTENT_PICTURES
			+ " ("
			+ TABLE_CONTENT_PICTURES_ID
			+ " );";

	/**
	 * Second index on ContentPictures, on ContentId, so fetching all pictures of one content row
	 * uses an index rather than a scan.
	 */
	private static final String TABLE_CONTENT_PICTURES_INDEX_COTENTID = "IX_Pictures_ContentID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_PICTURES_INDEX_COTENTID = "create index "
			+ TABLE_CONTENT_PICTURES_INDEX_COTENTID
			+ " ON "
			+ TABLE_CONTENT_PICTURES
			+ " ("
			+ TABLE_CONTENT_PICTURES_CONTENT_ID
			+ " );";

	// CONTENT CLIPS
	private static final String DATABASE_CREATE_TABLE_CONTENT_CLIPS = "create table "
			+ TABLE_CONTENT_CLIPS
			+ " (_id integer primary key autoincrement, "
			+ TABLE_CONTENT_CLIPS_ID
			+ " integer, "
			+ TABLE_CONTENT_CLIPS_CONTENT_ID
			+ " integer not null, " + TABLE_CONTENT_CLIPS_NAME + " text " + ");";

	/**
	 * ContentClips gets two indexes: this one on the clip Id, and one on MovieId, which links a
	 * clip to its content row.
	 */
	private static final String TABLE_CONTENT_CLIPS_INDEX_ID = "IX_ContentClips_ID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_CLIPS_INDEX_ID = "create index "
			+ TABLE_CONTENT_CLIPS_INDEX_ID
			+ " ON "
			+ TABLE_CONTENT_CLIPS
			+ " ("
			+ TABLE_CONTENT_CLIPS_ID
			+ " );";

	private static final String TABLE_CONTENT_CLIPS_INDEX_CONTENTID = "IX_ContentClips_MovieID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_CLIPS_INDEX_CONTENTID = "create index "
			+ TABLE_CONTENT_CLIPS_INDEX_CONTENTID
			+ " ON "
			+ TABLE_CONTENT_CLIPS
			+ " ("
			+ TABLE_CONTENT_CLIPS_CONTENT_ID
			+ " );";

	// CONTENT CLIP FILES
	private static final String DATABASE_CREATE_TABLE_CONTENT_CLIP_FILES = "create table "
			+ TABLE_CONTENT_CLIP_FILES
			+ " (_id integer primary key autoincrement, "
			+ TABLE_CONTENT_CLIP_FILE_CLIP_ID
			+ " integer not null, "
			+ TABLE_CONTENT_CLIP_FILE_FORMAT
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_FORMAT_SIZE
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_URL
			+ " text not null, "
			+ TABLE_CONTENT_CLIP_FILE_WIDTH
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_SCREEN_SIZE
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_FILE_SIZE
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_DURATION
			+ " text, "
			+ TABLE_CONTENT_CLIP_FILE_PUB_DATE + " long);";

	/**
	 * Despite the ID in its name, this index is built on ClipId, since ContentClipFiles has no Id
	 * column.
	 */
	private static final String TABLE_CONTENT_CLIP_FILES_INDEX_ID = "IX_MovieClipFiles_ID";

	private static final String DATABASE_CREATE_TABLE_CONTENT_CLIP_FILES_INDEX_ID = "create index "
			+ TABLE_CONTENT_CLIP_FILES_INDEX_ID
			+ " ON "
			+ TABLE_CONTENT_CLIP_FILES
			+ " ("
			+ TABLE_CONTENT_CLIP_FILE_CLIP_ID
			+ " );";

	// PROGRAM CATEGORIES
	private static final String DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES = "create table "
			+ TABLE_PROGRAM_CATEGORIES
			+ " (_id integer primary key autoincrement, "
			+ TABLE_PROGRAM_CATEGORIES_CATEGORY_ID
			+ " integer not null, "
			+ TABLE_PROGRAM_CATEGORIES_PROGRAM_ID
			+ " integer not null " + " );";

	private static final String TABLE_PROGRAM_CATEGORIES_INDEX_CATEGORY = "IX_ProgramCategories_Category";

	private static final String DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES_INDEX_CATEGORY = "create index "
			+ TABLE_PROGRAM_CATEGORIES_INDEX_CATEGORY
			+ " ON "
			+ TABLE_PROGRAM_CATEGORIES
			+ " ("
			+ TABLE_PROGRAM_CATEGORIES_CATEGORY_ID + " );";

	private static final String TABLE_PROGRAM_CATEGORIES_INDEX_PROGRAM = "IX_ProgramCategories_Program";

	/**
	 * The constant name says MOVIE, but the index it builds is on ProgramId.
	 */
	private static final String DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES_INDEX_MOVIE = "create index "
			+ TABLE_PROGRAM_CATEGORIES_INDEX_PROGRAM
			+ " ON "
			+ TABLE_PROGRAM_CATEGORIES
			+ " ("
			+ TABLE_PROGRAM_CATEGORIES_PROGRAM_ID + " );";

	// PROGRAMS
	private static final String DATABASE_CREATE_TABLE_PROGRAMS = "create table "
			+ TABLE_PROGRAMS
			+ " (_id integer primary key autoincrement, "
			+ TABLE_PROGRAMS_PROGRAM_ID
			+ " integer, "
			+ TABLE_PROGRAMS_CHANNEL_ID
			+ " integer, "
			+ TABLE_PROGRAMS_PROGRAM_NAME
			+ " text, "
			+ TABLE_PROGRAMS_PROGRAM_PICTURE + " text " + " );";

	/**
	 * Programs is indexed on both ProgramId and ChannelId, so both a single-program lookup and a
	 * listing of one channel's programs can use an index.
	 */
	private static final String TABLE_PROGRAMS_INDEX_PROGRAM = "IX_Programs_Program";

	private static final String DATABASE_CREATE_TABLE_PROGRAMS_INDEX_PROGRAM = "create index "
			+ TABLE_PROGRAMS_INDEX_PROGRAM
			+ " ON "
			+ TABLE_PROGRAMS
			+ " ("
			+ TABLE_PROGRAMS_PROGRAM_ID
			+ " );";
	
	private static final String TABLE_PROGRAMS_INDEX_CHANNEL = "IX_Programs_Channel";

	private static final String DATABASE_CREATE_TABLE_PROGRAMS_INDEX_CHANNEL = "create index "
			+ TABLE_PROGRAMS_INDEX_CHANNEL
			+ " ON "
			+ TABLE_PROGRAMS
			+ " ("
			+ TABLE_PROGRAMS_CHANNEL_ID
			+ " );";

	// CHANNELS
	private static final String DATABASE_CREATE_TABLE_CHANNELS = "create table "
			+ TABLE_CHANNELS
			+ " (_id integer primary key autoincrement, "
			+ TABLE_CHANNELS_CHANNEL_ID
			+ " integer, "
			+ TABLE_CHANNELS_CHANNEL_NAME
			+ " text, "
			+ TABLE_CHANNELS_CHANNEL_PICTURE + " text " + " );";

	/**
	 * Index on ChannelId, the only index on the Channels table.
	 */
	private static final String TABLE_CHANNELS_INDEX_CHANNEL = "IX_Channels_Writer";

	private static final String DATABASE_CREATE_TABLE_CHANNELS_INDEX_CHANNEL = "create index "
			+ TABLE_CHANNELS_INDEX_CHANNEL
			+ " ON "
			+ TABLE_CHANNELS
			+ " ("
			+ TABLE_CHANNELS_CHANNEL_ID
			+ " );";
	
	// DOWNLOADS
	private static final String DATABASE_CREATE_TABLE_DOWNLOADS = "create table "
			+ TABLE_DOWNLOADS
			+ " (_id integer primary key autoincrement, "
			+ TABLE_DOWNLOADS_CONTENT_ID
			+ " integer not null, "
			+ TABLE_DOWNLOADS_STATUS
			+ " integer, "
			+ TABLE_DOWNLOADS_STATUS_INFO + " text " + " );";
	
	private static final String TABLE_DOWNLOADS_INDEX_CONTENT = "IX_Downloads_Content";

	private static final String DATABASE_CREATE_TABLE_DOWNLOADS_INDEX_CONTENT = "create index "
			+ TABLE_DOWNLOADS_INDEX_CONTENT
			+ " ON "
			+ TABLE_DOWNLOADS
			+ " ("
			+ TABLE_DOWNLOADS_CONTENT_ID
			+ " );";

	/**
	 * Kept only so onUpgrade can pass a Context to CacheManager.getInstance.
	 */
	private final Context mContext;

	public static final int CATEGORY_ID_NONE = 0;
	public static final int CATEGORY_ID_NEW = -1;
	public static final int CATEGORY_ID_COMING = -2;
	/**
	 * Because CATEGORY_ID_CUSTOM holds the same value, a switch may use only one of the two as a
	 * case label, since equal constants are a duplicate case. An id of -100 also matches both in
	 * equality tests.
	 */
	public static final int CATEGORY_ID_FAVORITES = -100;
	// same value as CATEGORY_ID_FAVORITES
	public static final int CATEGORY_ID_CUSTOM = -100;
	public static final int CATEGORY_ID_PURCHASES = -101;

	/**
	 * The null argument selects the default cursor factory. The call only records the name and
	 * version; no file is opened until a database is requested.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade here calls it
	 * too. The CREATE statements lack IF NOT EXISTS, so calling it while any of these tables
	 * exists throws.
	 */
	@Override
	public void onCreate(SQLiteDatabase _db) {
		_db.execSQL(DATABASE_CREATE_TABLE_SETTINGS);
		// Each index statement follows its own table's CREATE, since CREATE INDEX fails on a table
		// that does not exist yet. Settings, created first, gets no index.
		_db.execSQL(DATABASE_CREATE_TABLE_CATEGORIES);
		_db.execSQL(DATABASE_CREATE_TABLE_CATEGORIES_INDEX_ID);
		
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_INDEX_ID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_FAVORITE_INDEX_ID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_PICTURES);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_PICTURES_INDEX_ID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_PICTURES_INDEX_COTENTID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CLIPS);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CLIPS_INDEX_ID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CLIPS_INDEX_CONTENTID);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CLIP_FILES);
		_db.execSQL(DATABASE_CREATE_TABLE_CONTENT_CLIP_FILES_INDEX_ID);
		
		// The program, channel and download tables follow the same table-then-index order. No
		// foreign keys link them, so the order between tables does not matter.
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES);
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES_INDEX_CATEGORY);
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAM_CATEGORIES_INDEX_MOVIE);
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAMS);
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAMS_INDEX_PROGRAM);
		_db.execSQL(DATABASE_CREATE_TABLE_PROGRAMS_INDEX_CHANNEL);
		
		_db.execSQL(DATABASE_CREATE_TABLE_CHANNELS);
		_db.execSQL(DATABASE_CREATE_TABLE_CHANNELS_INDEX_CHANNEL);
		
		_db.execSQL(DATABASE_CREATE_TABLE_DOWNLOADS);
		_db.execSQL(DATABASE_CREATE_TABLE_DOWNLOADS_INDEX_CONTENT);
	}

	/**
	 * Both version numbers are only logged, so every upgrade from any version empties the
	 * database. For example, an existing file at version 38 opened with DATABASE_VERSION 39 runs
	 * this with 38 and 39 and ends with ten empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		Log.w("MovieDatabaseUpgrade", "Upgrading from version " + _oldVersion
				+ " to " + _newVersion + ", which will destroy all old data");
		// IF EXISTS keeps a missing table from raising an error, so this list runs even on a file
		// where some tables were never created. Dropping a table also drops its indexes, which
		// lets onCreate recreate them without name clashes.
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_PICTURES);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_CLIPS);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_CLIP_FILES);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM_CATEGORIES);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAMS);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELS);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
		// Must come after all ten drops, because a CREATE TABLE for a table that still exists
		// would throw.
		onCreate(_db);
		// The cache is cleared after the rebuild, so the tables and the cache are emptied together
		// on every upgrade and on every clear call.
		CacheManager cm = CacheManager.getInstance(mContext);
		cm.clearCache();
	}

	/**
	 * Wipes and rebuilds the database on demand by calling onUpgrade directly. The version stored
	 * in the file stays unchanged, so the next open does not trigger a further upgrade.
	 */
	public static void clear(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Opening may itself run onCreate for a new file, or onUpgrade for an older one, before
		// this method's own wipe. The tables can then be built twice in one call, but the result
		// is the same empty schema.
		SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
		// The 0 and 0 versions appear only in the log message, since onUpgrade does not otherwise
		// read them.
		dbHelper.onUpgrade(dbWriter, 0, 0);
		// Closes the database this temporary helper opened through getWritableDatabase.
		dbHelper.close();
	}
}
