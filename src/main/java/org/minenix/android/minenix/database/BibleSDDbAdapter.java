package org.minenix.android.minenix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.minenix.android.minenix.Util;

/**
 * Database access helper for the database on the SD card. Defines the basic
 * CRUD operations for underlines, memos, read checks, widgets and Bible
 * version settings, returning a Cursor for queries.
 */
public class BibleSDDbAdapter {

	public static final String KEY_BOOK_ID = "book_id";
	public static final String KEY_CHAPTER_NO = "chapter_no";
	public static final String KEY_VERSE_NO = "verse_no";
	public static final String KEY_VERSE_CONTENT = "verse_content";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VER = "ver";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_CHECK_TABLE_ID = "check_table_id";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CHECK_START = "start_date";
	public static final String KEY_CHECK_LAST = "last_date";
	public static final String KEY_CHECK_TABLE_NAME = "name";
	public static final String KEY_WIDGET_ID = "widget_id";
	public static final String KEY_TEXT_COLOR= "text_color";
	public static final String KEY_BACKGROUND_COLOR = "background_color";
	public static final String KEY_TRANSPARENCY = "transparency";
	public static final String KEY_DISPLAY_TYPE = "display_type";
	public static final String KEY_CONTENT_DISPLAY_TYPE = "content_display_type";
	public static final String KEY_UPDATE_INTERVAL = "update_interval";
	public static final String KEY_VERSE = "verse";
	public static final String KEY_VER_ORDER = "ver_order";

	/**
	 * Values for the orderOption parameter of fetchAllUnderlines and fetchAllMemos. TIMELY_ORDER
	 * sorts newest rows first by row id, and any other value falls back to book, chapter, verse
	 * order.
	 */
	public static final int TIMELY_ORDER = 1;
	public static final int BOOK_ORDER = 2;

	private static final String DATABASE_NAME = "minenix";
	private static final String DATABASE_TABLE = "my_underline";
	private static final String DATABASE_TABLE_MEMO = "my_memo";
	private static final String DATABASE_TABLE_READ_CHECK = "my_read_check";
	private static final String DATABASE_TABLE_WIDGET_LIST = "widget_list";
	private static final String DATABASE_TABLE_WIDGET_VERSES = "widget_verses";
	private static final String DATABASE_TABLE_VER_SETTING = "ver_setting";

	/**
	 * Used only by DatabaseHelper. open() opens the file by path and runs only the helper's create
	 * statements on it, so this number is not applied to that connection.
	 */
	private static final int DATABASE_VERSION = 6;

	
	/**
	 * Every create statement uses "if not exists", so running it against a database that already
	 * has the table leaves the existing rows untouched. onUpgrade depends on this.
	 */
	private static final String DATABASE_CREATE =
		"create table if not exists " + DATABASE_TABLE + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_BOOK_ID +" integer not null, "+
		KEY_CHAPTER_NO +" integer not null,"+
		KEY_VERSE_NO + " integer not null, "+
		KEY_VERSE_CONTENT + " text not null, "+
		KEY_TYPE + " integer not null, "+
		KEY_VER + " text not null);";
	
	private static final String DATABASE_CREATE_MEMO =
		"create table if not exists " + DATABASE_TABLE_MEMO + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_BOOK_ID +" integer not null, "+
		KEY_CHAPTER_NO +" integer not null,"+
		KEY_VERSE_NO + " integer not null, "+
		KEY_MEMO + " text not null, "+
		KEY_TYPE + " integer not null, "+
		KEY_VER + " text not null);";
	
	/**
	 * There is no unique constraint, so the same book, chapter, check table and version can be
	 * marked more than once. The read-check queries use distinct and group by to return one row
	 * per chapter.
	 */
	private static final String DATABASE_CREATE_READ_CHECK =
		"create table if not exists " + DATABASE_TABLE_READ_CHECK + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_BOOK_ID +" integer not null, "+
		KEY_CHAPTER_NO +" integer not null,"+
		KEY_CHECK_TABLE_ID + " integer not null, "+
		KEY_VER + " text not null);";
	
	private static final String DATABASE_CREATE_WIDGET_LIST =
		"create table if not exists " + DATABASE_TABLE_WIDGET_LIST + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_WIDGET_ID +"  integer not null,"+
		KEY_TEXT_COLOR + " text not null,"+
		KEY_BACKGROUND_COLOR + " text not null,"+
		KEY_TRANSPARENCY + " text not null,"+
		KEY_DISPLAY_TYPE + " integer not null,"+
		KEY_CONTENT_DISPLAY_TYPE + " integer not null,"+
		KEY_UPDATE_INTERVAL + " integer not null);";

	private static final String DATABASE_CREATE_WIDGET_VERSES =
		"create table if not exists " + DATABASE_TABLE_WIDGET_VERSES + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_WIDGET_ID +"  integer not null,"+
		KEY_VERSE + " text not null);";
	
	/**
	 * ver_order is the display position of a version, starting at 0. text_color is an integer
	 * column here but a text column in widget_list.
	 */
	private static final String DATABASE_CREATE_VER_SETTING =
		"create table if not exists " + DATABASE_TABLE_VER_SETTING + " (" + KEY_ROWID +" integer primary key autoincrement, "+
		KEY_VER +" text not null, "+
		KEY_VER_ORDER +" integer not null,"+
		KEY_TEXT_COLOR + " integer not null);";
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	public String getDatabaseName() {return DATABASE_NAME;}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE_MEMO);
			db.execSQL(DATABASE_CREATE_READ_CHECK);
			db.execSQL(DATABASE_CREATE_WIDGET_LIST);
			db.execSQL(DATABASE_CREATE_WIDGET_VERSES);
			db.execSQL(DATABASE_CREATE_VER_SETTING);
		}

		/**
		 * Reruns the create statements. This only adds tables that do not exist yet. Existing
		 * tables are never altered or dropped, so a column change to an existing table does not
		 * reach a database that already has it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			onCreate(db);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public BibleSDDbAdapter(Context ctx) {
		mDbHelper = new DatabaseHelper(ctx);
	}

	/**
	 * Open the database on the SD card, creating it if it does not exist.
	 * A previously opened database is closed first.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public BibleSDDbAdapter open() throws SQLException {

		// The path is fixed. The helper's create statements add any table the file lacks.
		File outfileName = new File("/sdcard/bible/"+getDatabaseName());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(outfileName, null);
		mDbHelper.onCreate(db);
		// The new handle is opened before the old one is closed. If opening throws, the previous
		// mDb stays in place.
		if(mDb!=null && mDb.isOpen())
			mDb.close();
		mDb = db;
		Log.d("log", "Db opened?"+db.isOpen());
		return this;

	}
	
	public SQLiteDatabase getDB() {
		return mDb;
	}

	public void close() {

		if (mDbHelper != null) {
			mDbHelper.close();
		}
		if (mDb != null) {
			mDb.close();
		}
	}
	
	/**
	 * Create a new underline. If it is successfully created return the new
	 * rowId, otherwise return a -1 to indicate failure.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createUnderline(int book_id, int chapter_no, int verse_no, String verse_content, int type, String ver) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_ID, book_id);
		initialValues.put(KEY_CHAPTER_NO, chapter_no);
		initialValues.put(KEY_VERSE_NO, verse_no);
		initialValues.put(KEY_VERSE_CONTENT, verse_content);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_VER, ver);
		
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	
	/**
	 * Create a new memo using the book_id, chapter_no, verse_no, memo, type, ver provided. 
	 * If the memo is successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure. An empty memo is not stored.
	 * 
	 * @return rowId or -1 if failed
	 */	
	public long createMemo(int book_id, int chapter_no, int verse_no, String memo, int type, String ver) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_ID, book_id);
		initialValues.put(KEY_CHAPTER_NO, chapter_no);
		initialValues.put(KEY_VERSE_NO, verse_no);
		initialValues.put(KEY_MEMO, memo);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_VER, ver);

		// An empty memo returns -1 without touching the database, the same value a failed insert
		// gives. A null memo throws NullPointerException at equals.
		if(!memo.equals("")) return mDb.insert(DATABASE_TABLE_MEMO, null, initialValues);
		else return -1;
	}
	
	public long createReadCheck(int book_id, int chapter_no, int check_table_id, String ver) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_ID, book_id);
		initialValues.put(KEY_CHAPTER_NO, chapter_no);
		initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
		initialValues.put(KEY_VER, ver);

		return mDb.insert(DATABASE_TABLE_READ_CHECK, null, initialValues);
	}
	
	/**
	 * All rows are inserted in one transaction. They are committed together only if the loop
	 * finishes.
	 */
	public long createReadCheckForManyVers(int book_id, int chapter_no, int check_table_id, ArrayList<String> selectedBibleVers) {

		ContentValues initialValues = new ContentValues();
		long affectedNums = 0;
		try {
			mDb.beginTransaction();
			for(String ver:selectedBibleVers)
			{
				// One ContentValues object is reused for every row. It is cleared so no value from
				// the previous row carries over.
				initialValues.clear();
				initialValues.put(KEY_BOOK_ID, book_id);
				initialValues.put(KEY_CHAPTER_NO, chapter_no);
				initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
				initialValues.put(KEY_VER, ver);
				if (mDb.insert(DATABASE_TABLE_READ_CHECK, null, initialValues) != -1) affectedNums++;
			}
			mDb.setTransactionSuccessful();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
        finally
        {
        	// endTransaction commits only if setTransactionSuccessful was reached. Otherwise every
        	// row inserted by this call is rolled back.
        	mDb.endTransaction();
        }

		return affectedNums;
	}
	
	//한 권의 모든 장에 대해 선택된 버전들의 읽음표시를 한다.
	public long createReadCheckOfBookForManyVers(int book_id, int check_table_id, ArrayList<String> selectedBibleVers) {

		ContentValues initialValues = new ContentValues();
		long affectedNums = 0;
		try {
         	mDb.beginTransaction();
			// Chapters run from 1 to Util.numOfChapters[book_id], so book_id must be a valid index
			// into that array. For example, a book with 3 chapters and 2 selected versions inserts
			// 6 rows.
			for(int chapter_no = 1 ; chapter_no <= Util.numOfChapters[book_id] ; chapter_no++)
			{
				for(String ver:selectedBibleVers)
				{
					initialValues.clear();
					initialValues.put(KEY_BOOK_ID, book_id);
					initialValues.put(KEY_CHAPTER_NO, chapter_no);
					initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
					initialValues.put(KEY_VER, ver);
					affectedNums += mDb.insert(DATABASE_TABLE_READ_CHECK, null, initialValues);
				}			
			}
			mDb.setTransactionSuccessful();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
        finally
        {
        	mDb.endTransaction();
        }
		
		return affectedNums;
	}
	
	
	public long createWidget(int widget_id, String text_color, String background_color, 
			String transparency, int display_type, int content_display_type, String update_interval) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WIDGET_ID, widget_id);
		initialValues.put(KEY_TEXT_COLOR, text_color);
		initialValues.put(KEY_BACKGROUND_COLOR, background_color);
		initialValues.put(KEY_TRANSPARENCY, transparency);
		initialValues.put(KEY_DISPLAY_TYPE, display_type);
		initialValues.put(KEY_CONTENT_DISPLAY_TYPE, content_display_type);
		initialValues.put(KEY_UPDATE_INTERVAL, update_interval);

		
		return mDb.insert(DATABASE_TABLE_WIDGET_LIST, null, initialValues);		
	}

	/**
	 * The input is split on the literal "||". For example, "a||b" stores two rows, "a" and "b". An
	 * empty string stores one empty verse. Trailing separators are dropped by split, so "a||b||"
	 * still stores two rows. No transaction is used, so each row commits on its own.
	 */
	public long createWidgetVerses(int widget_id, String whole_verses) {
		
		long result = 0;
		ContentValues initialValues = new ContentValues();
		String[] verses = whole_verses.split(Util.VERSE_SEPERATOR_EXPR);
		
		for(String temp:verses)
		{
			// The same two keys are overwritten on every pass, so no clear is needed.
			initialValues.put(KEY_WIDGET_ID, widget_id);
			initialValues.put(KEY_VERSE, temp);
			result += mDb.insert(DATABASE_TABLE_WIDGET_VERSES, null, initialValues);
		}
		
		return result;		
	}
	
	/**
	 * Rows are appended and existing ones are kept, so calling this twice leaves two rows per
	 * version unless deleteAllVerSetting runs first. For example, ["A","B"] stores A with order 0
	 * and B with order 1. A version with no entry in verTextColor gets color 0.
	 */
	public long createVerOrder(ArrayList<String> selectedBibleVers, HashMap<String, Integer> verTextColor) {

		ContentValues initialValues = new ContentValues();
		long affectedNums = 0;
		try {
         	mDb.beginTransaction();
         	int ver_order = 0;
			for(String ver:selectedBibleVers)
			{
				initialValues.clear();
				initialValues.put(KEY_VER, ver);
				initialValues.put(KEY_VER_ORDER, ver_order);
				if(verTextColor.get(ver) != null) initialValues.put(KEY_TEXT_COLOR, verTextColor.get(ver));
				else initialValues.put(KEY_TEXT_COLOR, 0);
				affectedNums += mDb.insert(DATABASE_TABLE_VER_SETTING, null, initialValues);
				ver_order++;
			}
			mDb.setTransactionSuccessful();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
        finally
        {
        	mDb.endTransaction();
        }

		return affectedNums;

	}

	/**
	 * Delete the underline of the given verse and version
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteUnderline(int book_id, int chapter_no, int verse_no, String ver) {

		// The numeric ids are concatenated into the clause and the version is bound as an
		// argument. Every underline of that verse and version is removed, whatever its type.
		return mDb.delete(DATABASE_TABLE, KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_VERSE_NO + "=" + verse_no +
				" AND " + KEY_VER + "=?", new String[] { String.valueOf(ver) }) > 0;
	}
	
	/**
	 * Delete all
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllUnderline() {
		
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}
	
	
	/**
	 * Delete a memo with the given rowId
	 * 
	 * @param rowId
	 *            id of memo to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMemo(Long rowId) {

		// A null rowId builds "_id=null", which matches no row in SQL, so false is returned.
		return mDb.delete(DATABASE_TABLE_MEMO, KEY_ROWID + "="+ rowId, null) > 0;
	}
	
	/**
	 * Delete All memos
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllMemo() {

		return mDb.delete(DATABASE_TABLE_MEMO, null, null) > 0;
	}
	
	public boolean deleteAllReadCheckOfOneBibleVer(String ver) {

		return mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_VER+"=?", new String[] { String.valueOf(ver) }) > 0;
	}
	
	public boolean deleteReadCheck(int book_id, int chapter_no, int check_table_id, String ver) {

		return mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_CHECK_TABLE_ID + "=" + check_table_id 
				+ " AND " + KEY_VER + "=?", new String[] { String.valueOf(ver) }) > 0;
	}
	
	
	/**
	 * Builds "AND ( ver=? OR ver=? )" with one placeholder per version. For example, two versions
	 * bind two arguments in list order. An empty list returns false without querying.
	 */
	public boolean deleteReadCheckForManyVers(int book_id, int chapter_no, int check_table_id, ArrayList<String> selectedBibleVers) {

		boolean result = false;
		String queryBibleVers = "";
		if(selectedBibleVers.size() > 0)
		{
			String[] verArgs = new String[selectedBibleVers.size()];
			for(int i=0 ; i < selectedBibleVers.size() ; i++)
			{
				queryBibleVers += " " + KEY_VER + "=? ";
				verArgs[i] = String.valueOf(selectedBibleVers.get(i));
				if(i < selectedBibleVers.size()-1) queryBibleVers +=  " OR ";
			}
			queryBibleVers += ")";
			queryBibleVers = "AND (" + queryBibleVers;
			
			result = mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND "
					+ KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_CHECK_TABLE_ID + "=" + check_table_id 
					+ " "+ queryBibleVers, verArgs) > 0;
		}

		return result;
	}


	/**
	 * The list must not be empty. With no versions the clause becomes "()", which SQLite rejects
	 * as a syntax error.
	 */
	public boolean deleteReadCheckOfBookForManyVers(int book_id, int check_table_id, ArrayList<String> selectedBibleVers) {

		String queryBibleVers = "(";
		String[] verArgs = new String[selectedBibleVers.size()];
		for(int i=0 ; i < selectedBibleVers.size() ; i++)
		{
			queryBibleVers += " " + KEY_VER + "=? ";
			verArgs[i] = String.valueOf(selectedBibleVers.get(i));
			if(i < selectedBibleVers.size()-1) queryBibleVers +=  " OR ";
			
		}
		queryBibleVers += ")";
		boolean result = mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHECK_TABLE_ID + "=" + check_table_id + " AND " + queryBibleVers, verArgs) > 0;

	
		return result;
	}
	
	/**
	 * Delete the widget with the given widget_id and its verses
	 * 
	 * @param widget_id
	 *            id of widget to delete
	 * @return true if deleted, false otherwise
	 */	
	public boolean deleteWidget(int widget_id) {
		
		// && short-circuits, so verse rows are deleted only when at least one widget_list row was
		// deleted. True means both deletes removed rows.
		return mDb.delete(DATABASE_TABLE_WIDGET_LIST, KEY_WIDGET_ID + "="+ widget_id, null) > 0 && 
				mDb.delete(DATABASE_TABLE_WIDGET_VERSES, KEY_WIDGET_ID + "="+ widget_id, null) > 0;
	}
	
	/**
	 * Delete All widgets
	 * 
	 * @return true if deleted, false otherwise
	 */	
	public boolean deleteAllWidget() {
		
		// Same short-circuit rule as deleteWidget. An empty widget_list leaves widget_verses
		// untouched.
		return mDb.delete(DATABASE_TABLE_WIDGET_LIST, null, null) > 0 && 
				mDb.delete(DATABASE_TABLE_WIDGET_VERSES, null, null) > 0;
	}
	
	
	public boolean deleteAllVerSetting() {
		
		return mDb.delete(DATABASE_TABLE_VER_SETTING, null, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all underlines in the database
	 * 
	 * @return Cursor over all underlines
	 */
	public Cursor fetchAllUnderlines(int orderOption) {

		String orderString;
        
		if(orderOption == TIMELY_ORDER) orderString = KEY_ROWID+" DESC";
		else orderString = KEY_BOOK_ID+","+KEY_CHAPTER_NO+","+KEY_VERSE_NO; 
		return mDb.query(DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO,
						KEY_VERSE_NO, KEY_VERSE_CONTENT, KEY_TYPE, KEY_VER }, null, null, null, null, orderString);
	}
	
	/**
	 * Return a Cursor over the list of all memos in the database
	 * 
	 * @return Cursor over all memos
	 */
	public Cursor fetchAllMemos(int orderOption) {

		String orderString;
        
		if(orderOption == TIMELY_ORDER) orderString = KEY_ROWID+" DESC";
		else orderString = KEY_BOOK_ID+","+KEY_CHAPTER_NO+","+KEY_VERSE_NO;
		return mDb.query(DATABASE_TABLE_MEMO,
				new String[] { KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO,
						KEY_VERSE_NO, KEY_MEMO, KEY_TYPE, KEY_VER }, null, null, null, null, orderString);
	}
	
	public Cursor fetchAllReadCheckOfOneBibleVer(String ver) {
		
		String orderString;
        
		orderString = KEY_BOOK_ID+","+KEY_CHAPTER_NO; 
		// distinct with group by returns one row per read chapter, even when it is marked under
		// several check tables or more than once.
		return mDb.query(true, DATABASE_TABLE_READ_CHECK,
				new String[] {  KEY_BOOK_ID, KEY_CHAPTER_NO },
				KEY_VER+"=?", new String[] { String.valueOf(ver) }, KEY_BOOK_ID+","+KEY_CHAPTER_NO, null, orderString, null); 
	}
	
	public Cursor fetchAllReadCheckOfChapter(String ver, int book_id) {
		
		String orderString;
        
		orderString = KEY_BOOK_ID+","+KEY_CHAPTER_NO;
		// Returns one row per marked chapter of the given book in the given version, in chapter
		// order.
		return mDb.query(true, DATABASE_TABLE_READ_CHECK,
				new String[] {  KEY_BOOK_ID, KEY_CHAPTER_NO },
				KEY_VER+"=? AND " + KEY_BOOK_ID+"=" + book_id, new String[] { String.valueOf(ver) }, KEY_BOOK_ID+","+KEY_CHAPTER_NO, null, orderString, null);
	}
	
	public Cursor fetchAllVerOrder() {

		String orderString;
		
		orderString = KEY_VER_ORDER;
		// Sorted by ver_order, so cursor rows follow the list order saved by createVerOrder.
		return mDb.query(true, DATABASE_TABLE_VER_SETTING,
				new String[] { KEY_VER, KEY_TEXT_COLOR}, null, null, null, null, orderString, null);
	}

	/**
	 * Return a Cursor positioned at the underline that matches the given rowId
	 * 
	 * @param rowId
	 *            id of underline to retrieve
	 * @return Cursor positioned to matching underline, if found
	 * @throws SQLException
	 *             if underline could not be found/retrieved
	 */
	public Cursor fetchUnderline(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO,
				KEY_VERSE_NO, KEY_VERSE_CONTENT, KEY_TYPE, KEY_VER}, 
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		// When no row matches, moveToFirst returns false and the cursor is empty. Callers need to
		// check getCount before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor positioned at the memo that matches the given rowId
	 * 
	 * @param rowId
	 *            id of memo to retrieve
	 * @return Cursor positioned to matching memo, if found
	 * @throws SQLException
	 *             if memo could not be found/retrieved
	 */
	public Cursor fetchMemo(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE_MEMO, new String[] { KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO,
				KEY_VERSE_NO, KEY_MEMO, KEY_TYPE, KEY_VER}, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor positioned at the memo of the given verse
	 * 
	 * @return Cursor positioned to matching memo, if found
	 * @throws SQLException
	 *             if memo could not be found/retrieved
	 */
	public Cursor fetchMemo(int book_id, int chapter_no, int verse_no) throws SQLException {

		// There is no version filter, so memos from every version on that verse are returned.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE_MEMO, new String[] { KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO,
				KEY_VERSE_NO, KEY_MEMO, KEY_TYPE, KEY_VER}, 
				KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_VERSE_NO + "=" + verse_no, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	
	public Cursor fetchReadCheck(int book_id, int chapter_no, int check_table_id, String ver) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE_READ_CHECK, new String[] { KEY_ROWID}, 
				KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHAPTER_NO + "=" + chapter_no +" AND "
				+ KEY_CHECK_TABLE_ID + "=" + check_table_id+" AND "
				+ KEY_VER + "=?", new String[] { String.valueOf(ver) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	Cursor fetchUnderlinesInToChapter(int book_id, int chapter_no)
	이 함수는 book_id 와 chapter_no 와 매치되는 모든 주석들을 가져오는 함수이다.
	@param book_id
	:  선택된 주석들이 있는 책의 id
	@param chapter_no
	: 선택된 주석들이 있는 장을 의미
	@return Cursor positioned(주석리스트에 대한 커서)
	@throws SQLException:
	*/
	public Cursor fetchUnderlinesInToChapter(int book_id, int chapter_no) throws SQLException {

		// Unlike the single-row fetches, this cursor is not moved. It starts before the first row,
		// ready for moveToNext.
		Cursor mCursor =

		//verse_no, ver, type 조합의 중복제거
		mDb.query(true, DATABASE_TABLE, new String[] {KEY_VERSE_NO, KEY_VER, KEY_TYPE},
				KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHAPTER_NO + "=" + chapter_no +" ",
				null, null, null, null, null);
		return mCursor;
	}
	
	public Cursor fetchMemosInToChapter(int book_id, int chapter_no) throws SQLException {

		Cursor mCursor =

		//verse 중복제거
				mDb.query(true, DATABASE_TABLE_MEMO, new String[] {KEY_VERSE_NO, KEY_TYPE}, 
				KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHAPTER_NO + "=" + chapter_no +" ",
				null, null, null, null, null);
		return mCursor;
	}
	
	public Cursor fetchWidgetInfo(int widget_id) throws SQLException {
		
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE_WIDGET_LIST, new String[] { KEY_TEXT_COLOR, KEY_BACKGROUND_COLOR, 
				KEY_TRANSPARENCY, KEY_DISPLAY_TYPE, KEY_CONTENT_DISPLAY_TYPE, KEY_UPDATE_INTERVAL}, 
				KEY_WIDGET_ID + "=" + widget_id, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchWidgetVerses(int widget_id) throws SQLException {
		
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE_WIDGET_VERSES, new String[] { KEY_VERSE}, 
				KEY_WIDGET_ID + "=" + widget_id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Update the text of the memo with the given rowId
	 * 
	 * @param rowId
	 *            id of memo to update
	 * @param memo
	 *            new text of the memo
	 * @return true if the memo was successfully updated, false otherwise
	 */
	public boolean updateMemo(long rowId, String memo) {

		ContentValues args = new ContentValues();
		args.put(KEY_MEMO, memo);

		// Unlike createMemo, an empty text is stored here.
		return mDb.update(DATABASE_TABLE_MEMO, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Update the update interval value of the widget with the given widget_id
	 * 
	 * @param widget_id
	 *            id of widget to update
	 * @param updateInterval
	 *            value to store in the update interval column
	 * @return true if the widget was successfully updated, false otherwise
	 */
	public boolean updateWidgetUpdatedTime(int widget_id, String updateInterval) {

		ContentValues args = new ContentValues();
		args.put(KEY_UPDATE_INTERVAL, updateInterval);

		// Every row with this widget_id is updated.
		return mDb.update(DATABASE_TABLE_WIDGET_LIST, args, KEY_WIDGET_ID + "=" + widget_id, null) > 0;
	}
}
