/*
 * Keeps a reader's personal data in one SQLite database: verse underlines and memos keyed by book,
 * chapter and verse number and a version string, chapter read checks per version and check table,
 * widget display settings with each widget's verse list, and an ordered list of versions with text
 * colors. Callers must call open() before any other method, because every query and write goes
 * through mDb, which open() gets from the nested DatabaseHelper. The helper creates all six tables
 * on first use and repairs the schema when the version number changes. Multi-row read-check and
 * version-order inserts each run inside a single transaction.
 */
package org.minenix.android.minenix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BibleDbAdapter {
    /**
     * Column names used in ContentValues, where clauses and projections below. The create
     * statements spell the same names out literally, so renaming a column means changing both
     * places.
     */
    public static final String KEY_ROWID               = "_id";
    
    public static final String KEY_BOOK_ID             = "book_id";
    public static final String KEY_CHAPTER_NO          = "chapter_no";
    public static final String KEY_VERSE_NO            = "verse_no";

    public static final String KEY_WIDGET_ID           = "widget_id";
    public static final String KEY_TEXT_COLOR          = "text_color";
    public static final String KEY_BACKGROUND_COLOR    = "background_color";
    public static final String KEY_TRANSPARENCY        = "transparency";
    public static final String KEY_DISPLAY_TYPE        = "display_type";
    public static final String KEY_CONTENT_DISPLAY_TYPE= "content_display_type";
    public static final String KEY_UPDATE_INTERVAL     = "update_interval";
	public static final String KEY_VERSE			   = "verse";
	
	public static final String KEY_VERSE_CONTENT	   = "verse_content";
	public static final String KEY_TYPE          	   = "type";
	
	public static final String KEY_MEMO  			   = "memo";
	
	public static final String KEY_VER 	           	   = "ver";
	
	public static final String KEY_VER_ORDER 		   = "ver_order";
	

	public static final String KEY_CHECK_TABLE_ID      = "check_table_id";
	public static final String KEY_CHECK_TABLE_NAME    = "name";
	public static final String KEY_CHECK_START         = "start_date";
	public static final String KEY_CHECK_LAST      	   = "last_date";
	public static final String KEY_CHECK_DATETIME	   = "check_datetime";
	
    /**
     * Order codes for fetchAllUnderlines and fetchAllMemos; any value other than TIMELY_ORDER
     * gives book order.
     */
    public static final int TIMELY_ORDER = 1;
    public static final int BOOK_ORDER   = 2;
    
    /**
     * Null until open() runs, and replaced by each later open() call.
     */
    private SQLiteDatabase mDb;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * number.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "minenix";
    
    private static final String DATABASE_TABLE = "my_underline";
    private static final String DATABASE_TABLE_MEMO = "my_memo";
    
    private static final String DATABASE_TABLE_WIDGET_LIST = "widget_list";
    private static final String DATABASE_TABLE_WIDGET_VERSES = "widget_verses";
    private static final String DATABASE_TABLE_VER_SETTING = "ver_setting";
    private static final String DATABASE_TABLE_READ_CHECK = "my_read_check";

    /**
     * Every create statement uses "if not exists", so onUpgrade can rerun onCreate on an existing
     * database; only missing tables are made, and existing tables keep their columns and rows.
     */
    private static final String DATABASE_CREATE =
        "create table if not exists my_underline (_id integer primary key autoincrement, "
        		+ "book_id integer not null, chapter_no integer not null,"
        		+ "verse_no integer not null, verse_content text not null, type integer not null, ver text not null);";
    
    private static final String DATABASE_CREATE_MEMO =
            "create table if not exists my_memo (_id integer primary key autoincrement, "
            		+ "book_id integer not null, chapter_no integer not null,"
            		+ "verse_no integer not null, memo text not null, type integer not null, ver text not null);";
    
    private static final String DATABASE_CREATE_WIDGET_LIST =
            "create table if not exists widget_list (_id integer primary key autoincrement, "
            		+ "widget_id  integer not null,"
            		+ "text_color text not null,"
            		+ "background_color text not null,"
            		+ "transparency text not null,"
            		+ "display_type integer not null,"
            		+ "content_display_type integer not null,"
            		+ "update_interval integer not null);";
            		
    private static final String DATABASE_CREATE_WIDGET_VERSES =
            "create table if not exists widget_verses (_id integer primary key autoincrement, "
            		+ "widget_id  integer not null,"
            		+ "verse text not null);";
    
    /**
     * Here text_color is an integer column, while widget_list stores text_color as text.
     */
    private static final String DATABASE_CREATE_VER_SETTING =
            "create table if not exists ver_setting (_id integer primary key autoincrement, "
            		+ "ver text not null, "
            		+ "ver_order integer not null,"
            		+ "text_color integer not null);";
    
    /**
     * Applied only from onUpgrade, after onCreate has made sure the table exists, and only when
     * the table has no check_datetime column yet.
     */
    private static final String DATABASE_ALTER__READ_CHECK =
    		"alter table my_read_check add check_datetime datetime";
    
    /**
     * SQLite fills check_datetime with local time when an insert omits it; the insert methods
     * below set it explicitly.
     */
    private static final String DATABASE_CREATE_READ_CHECK = "create table if not exists my_read_check (_id integer primary key autoincrement, "
    		+"book_id integer not null, chapter_no integer not null,"
    		+"check_table_id integer not null, ver text not null, check_datetime datetime default (datetime('now','localtime')));";

    private final Context mCtx;
    private DatabaseHelper mDbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens or creates the database named DATABASE_NAME at DATABASE_VERSION, using the default
         * cursor factory.
         */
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

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Runs first so that my_read_check exists before the query below reads its columns.
            onCreate(db);
            // A table that onCreate has just made, or that an earlier upgrade altered, has the
            // column already.
            Cursor readCheck = db.rawQuery("select * from my_read_check limit 0", null);
            // The limit 0 query returns no rows, but its cursor still carries the table's column
            // names, and getColumnIndex returns -1 when check_datetime is not among them.
            if (readCheck.getColumnIndex(KEY_CHECK_DATETIME) < 0)
                db.execSQL(DATABASE_ALTER__READ_CHECK);
            readCheck.close();
        }
    }
    
    /**
     * @return the Database name
     */
    public String getDatabaseName(){
    	return DATABASE_NAME;    	
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public BibleDbAdapter(Context ctx) {
        // Only the context is kept here; the helper and the database are made later, in open().
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public BibleDbAdapter open() throws SQLException {
        // A new helper is made on every call. An mDb that is already open is closed first, so
        // calling open() twice does not leave the earlier handle open.
        mDbHelper = new DatabaseHelper(mCtx);
        
        if(mDb!=null && mDb.isOpen()){
        	mDb.close();
        }
        
        // getWritableDatabase runs onCreate or onUpgrade as needed, and throws SQLiteException if
        // the file can't be opened for writing.
        mDb = mDbHelper.getWritableDatabase();
        
        return this;
    }
    
    /**
     * Returns the writable database opened by open(), so that callers
     * work on the same database as this adapter.
     *
     * @return the writable SQLiteDatabase
     */
    public SQLiteDatabase getDB(){
        return mDb;
    }

    public void close() {
        // Closing the helper closes the database it opened. mDb still refers to that closed
        // database, so call open() again before any further use.
        mDbHelper.close();
    }
    
    public long createUnderline(int book_id, int chapter_no, int verse_no, String verse_content, int type, String ver) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOK_ID, book_id);
        initialValues.put(KEY_CHAPTER_NO, chapter_no);
        initialValues.put(KEY_VERSE_NO, verse_no);
        initialValues.put(KEY_VERSE_CONTENT, verse_content);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_VER, ver);

        // insert returns the new row id, or -1 when the row could not be written.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public long createMemo(int book_id, int chapter_no, int verse_no, String memo, int type, String ver) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOK_ID, book_id);
        initialValues.put(KEY_CHAPTER_NO, chapter_no);
        initialValues.put(KEY_VERSE_NO, verse_no);
        initialValues.put(KEY_MEMO, memo);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_VER, ver);

        // An empty memo is never stored and gives -1, the same value insert returns on failure. A
        // null memo throws NullPointerException at the equals call.
        return memo.equals("") ? -1 : mDb.insert(DATABASE_TABLE_MEMO, null, initialValues);
    }
    
    public long createReadCheck(int book_id, int chapter_no, int check_table_id, String ver) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOK_ID, book_id);
        initialValues.put(KEY_CHAPTER_NO, chapter_no);
        initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
        initialValues.put(KEY_VER, ver);
        
        // Formats the time in the device's default time zone as "yyyy-MM-dd HH:mm:ss". This is the
        // text form SQLite's datetime functions use, and it sorts correctly as text.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        initialValues.put(KEY_CHECK_DATETIME, sf.format(d));
        
        return mDb.insert(DATABASE_TABLE_READ_CHECK, null, initialValues);
    }
    
    /**
     * Adds one read-check row per version in the list, all with the same book, chapter, check
     * table and timestamp. For example, the versions ["A","B"] give two rows and a result of 2. An
     * empty list writes nothing and returns 0.
     */
    public long createReadCheckForManyVers(int book_id, int chapter_no, int check_table_id, ArrayList<String> selectedBibleVers) {
        ContentValues initialValues = new ContentValues();
        
        long affectedNums = 0;
        
        try {
        	mDb.beginTransaction(); 
        	
            // The Date is taken once, before the loop, so that every row of one call gets the same
            // check_datetime.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = new Date();
            
        	for(String ver : selectedBibleVers) {
        		// The ContentValues object is reused, so it is cleared before each row is filled.
        		initialValues.clear();
        		initialValues.put(KEY_BOOK_ID, book_id);
        		initialValues.put(KEY_CHAPTER_NO, chapter_no);
        		initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
        		initialValues.put(KEY_VER, ver);
        		initialValues.put(KEY_CHECK_DATETIME, sf.format(d));

        		// Only inserts that return a row id are counted.
        		if (mDb.insert(DATABASE_TABLE_READ_CHECK, null, initialValues) != -1) affectedNums++;
        	}
        	 
        	// The rows are committed only when the loop ends without an SQLException reaching the
        	// catch block. Otherwise endTransaction rolls them back.
        	mDb.setTransactionSuccessful();
     	 
        } catch(SQLException e) { 
            e.printStackTrace(); 
        } finally { 
        	mDb.endTransaction(); 
        }
        
        return affectedNums;
    }
    
    /**
     * Adds a read check for every chapter of the book, for every listed version, in one
     * transaction. For example, a book with 3 chapters and two versions gives 6 inserts.
     */
    public long createReadCheckOfBookForManyVers(int book_id, int check_table_id, ArrayList<String> selectedBibleVers) {
        ContentValues initialValues = new ContentValues();
        
        long affectedNums = 0;
        
        try {
        	mDb.beginTransaction();
        
        	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	Date d = new Date();
        	
			// Chapters run from 1 through Util.numOfChapters[book_id], with book_id used directly
			// as the array index. An index out of range throws ArrayIndexOutOfBoundsException,
			// which this catch does not handle, but the finally block still ends the transaction
			// without committing.
			for (int chapter_no = 1; chapter_no <= Util.numOfChapters[book_id]; chapter_no++) {
				for (String ver : selectedBibleVers) {

					initialValues.clear();
					initialValues.put(KEY_BOOK_ID, book_id);
					initialValues.put(KEY_CHAPTER_NO, chapter_no);
					initialValues.put(KEY_CHECK_TABLE_ID, check_table_id);
					initialValues.put(KEY_VER, ver);
					initialValues.put(KEY_CHECK_DATETIME, sf.format(d));

					affectedNums += mDb.insert(DATABASE_TABLE_READ_CHECK,
							null, initialValues);
				}
			}
        	 
        	// Commits all chapter and version rows together.
        	mDb.setTransactionSuccessful();
     	 
        } catch(SQLException e) { 
            e.printStackTrace(); 
        } finally { 
        	mDb.endTransaction(); 
        }
        
        return affectedNums;
    }
    
    /**
     * update_interval arrives as a String while its column is declared integer. SQLite's integer
     * affinity stores numeric text as an integer.
     */
    public long createWidget(int widget_id, String text_color, String background_color, String transparency, int display_type, int content_display_type, String update_interval) {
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
     * Splits whole_verses with Util.VERSE_SEPERATOR_EXPR and inserts one widget_verses row per
     * piece. The inserts do not share a transaction.
     */
    public long createWidgetVerses(int widget_id, String whole_verses) {
        ContentValues initialValues = new ContentValues();
        
        long result = 0;
        
        // verses are separated by "||"
        String[] verses = whole_verses.split(Util.VERSE_SEPERATOR_EXPR);
        
        for(String temp : verses) {
            // Each pass puts the same two keys again, overwriting the previous values, so no
            // clear() is needed.
            initialValues.put(KEY_WIDGET_ID, widget_id);
            initialValues.put(KEY_VERSE, temp);
            
            result += mDb.insert(DATABASE_TABLE_WIDGET_VERSES, null, initialValues);
        }
        
        return result;
    }
    
    /**
     * Writes one ver_setting row per listed version, numbering ver_order 0, 1, 2 and so on in list
     * order; fetchAllVerOrder later sorts by that number. Existing rows are not removed, so
     * callers clear them with deleteAllVerSetting first. For example, ["X","Y"] with the colors
     * {Y:5} gives the rows (X,0,0) and (Y,1,5).
     */
    public long createVerOrder(ArrayList<String> selectedBibleVers, HashMap<String, Integer> verTextColor) {
        ContentValues initialValues = new ContentValues();
        
        long affectedNums = 0;
        
        try {
        	mDb.beginTransaction(); 

        	int ver_order_index = 0;
        	
        	for(String ver : selectedBibleVers) {
        		
        		initialValues.clear();
        		initialValues.put(KEY_VER, ver);
        		initialValues.put(KEY_VER_ORDER, ver_order_index);        		
        		// A version that is missing from the map, or mapped to null, gets color 0.
        		if(verTextColor.get(ver) != null) {
        			initialValues.put(KEY_TEXT_COLOR,verTextColor.get(ver));
        		}
        		else {
        			initialValues.put(KEY_TEXT_COLOR,0);
        		}

        		affectedNums += mDb.insert(DATABASE_TABLE_VER_SETTING, null, initialValues);
        		ver_order_index++;
        	}
        	 
        	// Commits all version rows together.
        	mDb.setTransactionSuccessful();
     	 
        } catch(SQLException e) { 
            e.printStackTrace(); 
        } finally { 
        	mDb.endTransaction(); 
        }
        
        return affectedNums;
    }

    public boolean deleteUnderline(int book_id, int chapter_no, int verse_no, String ver) {

        // The int arguments are written into the where clause as text, and only ver is bound as an
        // argument. Every matching row is removed, duplicates included; the result is true when at
        // least one row was deleted.
        return mDb.delete(DATABASE_TABLE, KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_VERSE_NO + "=" + verse_no + " AND " + KEY_VER + "=?", new String[] {String.valueOf(ver)}) > 0;
    }
    
    public boolean deleteAllUnderline() {
        return mDb.delete(DATABASE_TABLE, null, null) > 0;
    }
    
    public boolean deleteMemo(Long memoId) {
    	// With a null memoId the clause becomes "_id=null", which matches no row, so the result is
    	// false.
    	return mDb.delete(DATABASE_TABLE_MEMO, "_id" + "=" + memoId, null) > 0;
    }
    
    public boolean deleteAllMemo() {
    	// Every memo row is removed; true when any row was deleted.
    	return mDb.delete(DATABASE_TABLE_MEMO, null, null) > 0;
    }
    
    public boolean deleteAllReadCheckOfOneBibleVer(String ver) {

    	// Removes the version's read checks across all books, chapters and check tables.
    	return mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_VER + "=?", new String[] {String.valueOf(ver)}) > 0;
    }
    
    public boolean deleteReadCheck(int book_id, int chapter_no, int check_table_id, String ver) {

        // Deletes the one chapter's check for a single version and check table; the result is true
        // when any row was removed.
        return mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND " 
        		+ KEY_CHAPTER_NO + "=" + chapter_no + " AND " 
        		+ KEY_CHECK_TABLE_ID + "=" + check_table_id + " AND "
        		+ KEY_VER + "=?", new String[] {String.valueOf(ver)}) > 0;
    }
    
    public boolean deleteReadCheckForManyVers(int book_id, int chapter_no, int check_table_id, ArrayList<String> selectedBibleVers) {
    	String queryBibleVers = "";
    	boolean result = false;
    	
    	// An empty list deletes nothing and returns false.
    	if(selectedBibleVers.size() > 0){
    		String[] verArgs = new String[selectedBibleVers.size()];
    		
    		for(int i=0; i<selectedBibleVers.size();i++) {
    			// Adds one bound placeholder per version, joined by OR. For two versions the
    			// clause ends "AND ( ver=?  OR  ver=? )".
    			queryBibleVers += " "+ KEY_VER + "=? ";
    			verArgs[i] = String.valueOf(selectedBibleVers.get(i));
    			if(i < selectedBibleVers.size()-1) queryBibleVers += " OR ";
    		}
    		// The OR chain is closed here and "AND (" is put in front of it. Without the
    		// parentheses, AND would bind tighter than OR, and a version's rows from every chapter
    		// would match.
    		queryBibleVers += ")";
    		queryBibleVers = "AND ("+queryBibleVers;
    		
    		result = mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND " 
            		+ KEY_CHAPTER_NO + "=" + chapter_no + " AND " 
            		+ KEY_CHECK_TABLE_ID + "=" + check_table_id 
            		+ " " + queryBibleVers, verArgs) > 0;    		
    	}

    	return result;
    }
    
    /**
     * Same as deleteReadCheckForManyVers, but the chapter is not part of the clause, so the checks
     * for every chapter of the book are removed.
     */
    public boolean deleteReadCheckOfBookForManyVers(int book_id, int check_table_id, ArrayList<String> selectedBibleVers) {
    	String queryBibleVers = "(";
    	String[] verArgs = new String[selectedBibleVers.size()];
    	// Returns before the clause is built, since an empty "()" would be invalid SQL.
    	if (selectedBibleVers.size() == 0) return false;

		for(int i=0; i<selectedBibleVers.size();i++) {
			queryBibleVers += " "+ KEY_VER + "=? ";
			verArgs[i] = String.valueOf(selectedBibleVers.get(i));
			if(i < selectedBibleVers.size()-1) queryBibleVers += " OR ";
		}
		queryBibleVers += ")";
		
		boolean result = mDb.delete(DATABASE_TABLE_READ_CHECK, KEY_BOOK_ID + "=" + book_id + " AND "
				+ KEY_CHECK_TABLE_ID + "=" + check_table_id + " AND "
				+ queryBibleVers, verArgs) > 0;

    	return result;
    }
    
    public boolean deleteWidget(int widget_id) {

        // Because of &&, the widget_verses delete runs only when the widget_list delete removed a
        // row. The result is true only when both deletes removed rows.
        return mDb.delete(DATABASE_TABLE_WIDGET_LIST, KEY_WIDGET_ID + "=" + widget_id, null) > 0
        		&& mDb.delete(DATABASE_TABLE_WIDGET_VERSES, KEY_WIDGET_ID + "=" + widget_id, null) > 0;
    }
    
    public boolean deleteAllWidget() {

        // The same short-circuit applies here: verses are cleared only when the widget list had
        // rows.
        return mDb.delete(DATABASE_TABLE_WIDGET_LIST, null, null) > 0
        		&& mDb.delete(DATABASE_TABLE_WIDGET_VERSES, null, null) > 0;
    }
    
    public boolean deleteAllVerSetting() {

        return mDb.delete(DATABASE_TABLE_VER_SETTING, null, null) > 0;
    }

    /**
     * Return a Cursor over the list of all underlines in the database
     *
     * @return Cursor over all underlines
     */
    public Cursor fetchAllUnderlines(int order) {
    	String orderString = "";
    	
    	// Because ids are autoincrement and keep growing, ordering by _id descending puts the
    	// newest entries first.
    	if(order == TIMELY_ORDER) {
    		orderString = KEY_ROWID + " DESC";
    	}

    	else { //BOOK_ORDER
    		// Sorts in Bible position, ascending by book, then chapter, then verse.
    		orderString = KEY_BOOK_ID + "," + KEY_CHAPTER_NO + "," + KEY_VERSE_NO;
    	}
    	
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO, KEY_VERSE_NO, KEY_VERSE_CONTENT, KEY_TYPE, KEY_VER}, null, null, null, null, orderString);
    }
    
    /**
     * Return a Cursor over the list of all memos in the database
     *
     * @return Cursor over all memos
     */
    public Cursor fetchAllMemos(int order) {
    	String orderString = "";
    	
    	// Uses the same ordering choice as fetchAllUnderlines.
    	if(order == TIMELY_ORDER) {
    		orderString = KEY_ROWID + " DESC";
    	}

    	else { //BOOK_ORDER
    		orderString = KEY_BOOK_ID + "," + KEY_CHAPTER_NO + "," + KEY_VERSE_NO;
    	}
    	
        return mDb.query(DATABASE_TABLE_MEMO, new String[] {KEY_ROWID, KEY_BOOK_ID, KEY_CHAPTER_NO , KEY_VERSE_NO , KEY_MEMO , KEY_TYPE, KEY_VER}, null, null, null, null, orderString);
    }
    
    public Cursor fetchAllReadCheckOfOneBibleVer(String ver) {
    	
    	String orderString = KEY_BOOK_ID + "," + KEY_CHAPTER_NO;
    	
        // A distinct query grouped by book and chapter lists each read chapter once, even when
        // several check tables or repeated checks cover it.
        return mDb.query(true, DATABASE_TABLE_READ_CHECK, new String[] { KEY_BOOK_ID, KEY_CHAPTER_NO }, KEY_VER + "=?", new String[] {String.valueOf(ver)}, KEY_BOOK_ID + "," + KEY_CHAPTER_NO, null, orderString, null);
    }
    
    public Cursor fetchAllReadCheckOfChapter(String ver, int book_id) {
    	
    	String orderString = KEY_BOOK_ID + "," + KEY_CHAPTER_NO;
    	
        // Like fetchAllReadCheckOfOneBibleVer, but limited to one book, whose id is written into
        // the clause directly.
        return mDb.query(true, DATABASE_TABLE_READ_CHECK, new String[] { KEY_BOOK_ID, KEY_CHAPTER_NO }, KEY_VER + "=? AND "+KEY_BOOK_ID+"="+book_id, new String[] {String.valueOf(ver)}, KEY_BOOK_ID + "," + KEY_CHAPTER_NO, null, orderString, null);
    }
    
    public Cursor fetchAllVerOrder() {
    	
    	String orderString = KEY_VER_ORDER; 
    	
        // Returns the versions and their colors sorted by ver_order. Because the query is
        // distinct, identical version-and-color rows appear only once.
        return mDb.query(true, DATABASE_TABLE_VER_SETTING, new String[] { KEY_VER, KEY_TEXT_COLOR }, null, null, null, null, orderString, null);
    }

    /**
     * Return a Cursor positioned at the underline that matches the given rowId
     *
     * @param rowId id of underline to retrieve
     * @return Cursor positioned to matching underline, if found
     * @throws SQLException if underline could not be found/retrieved
     */
    public Cursor fetchUnderline(long rowId) throws SQLException {

        // Because _id is the primary key, the cursor holds at most one row.
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                		KEY_BOOK_ID, KEY_CHAPTER_NO, KEY_VERSE_NO, KEY_VERSE_CONTENT, KEY_TYPE, KEY_VER}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        // The cursor is moved to its first row. When no row matches, it is empty, so callers check
        // getCount() before reading any columns.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Return a Cursor positioned at the memo that matches the given rowId
     *
     * @param rowId id of memo to retrieve
     * @return Cursor positioned to matching memo, if found
     * @throws SQLException if memo could not be found/retrieved
     */
    public Cursor fetchMemo(long rowId) throws SQLException {

        // Works like fetchUnderline, but reads the memo table.
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE_MEMO, new String[] {KEY_ROWID,
                		KEY_BOOK_ID, KEY_CHAPTER_NO, KEY_VERSE_NO, KEY_MEMO, KEY_TYPE, KEY_VER}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Return a Cursor positioned at the memos of the given verse
     *
     * @param book_id
     * @param chapter_no
     * @param verse_no
     * @return Cursor positioned to the first matching memo, if found
     * @throws SQLException if memo could not be found/retrieved
     */
    public Cursor fetchMemo(int book_id, int chapter_no, int verse_no) throws SQLException {

        // Matches memos of every version and type at that verse. Since _id is in the projection,
        // distinct removes no rows.
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE_MEMO, new String[] {KEY_ROWID,
                		KEY_BOOK_ID, KEY_CHAPTER_NO, KEY_VERSE_NO, KEY_MEMO, KEY_TYPE, KEY_VER}, KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_VERSE_NO + "=" + verse_no,
                        null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    /**
     * Return a Cursor positioned at the read check of the given chapter and version
     *
     * @param book_id
     * @param chapter_no
     * @param check_table_id
     * @param ver
     * @return Cursor positioned to matching read check, if found
     * @throws SQLException if read check could not be found/retrieved
     */
    public Cursor fetchReadCheck(int book_id, int chapter_no, int check_table_id, String ver) throws SQLException {

        // Only _id is read, so callers can use the cursor's row count to tell whether the check
        // exists.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_READ_CHECK, new String[] {KEY_ROWID},
        		KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " AND " + KEY_CHECK_TABLE_ID + "=" + check_table_id + " AND " + KEY_VER + "=?", new String[] {String.valueOf(ver)},
                        null, null, null, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    public Cursor fetchUnderlinesInToChapter(int book_id, int chapter_no) throws SQLException {

    	// Unlike fetchUnderline, there is no moveToFirst here. The cursor starts before its first
    	// row, so callers step through it with moveToNext.
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_VERSE_NO, KEY_VER, KEY_TYPE},
    			KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " ", null,
                        null, null, null, null);
        return mCursor;
    }
    
    public Cursor fetchMemosInToChapter(int book_id, int chapter_no) throws SQLException {

    	// Like fetchUnderlinesInToChapter, this returns an unpositioned cursor holding every memo
    	// in the chapter.
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE_MEMO, new String[] {KEY_VERSE_NO, KEY_TYPE, KEY_MEMO},
    			KEY_BOOK_ID + "=" + book_id + " AND " + KEY_CHAPTER_NO + "=" + chapter_no + " ", null,
                        null, null, null, null);
        return mCursor;
    }
    
    public Cursor fetchWidgetInfo(int widget_id) throws SQLException {

    	// The schema does not make widget_id unique. If createWidget ran twice for the same id,
    	// the cursor holds both rows and is positioned on the first.
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE_WIDGET_LIST, new String[] {KEY_TEXT_COLOR, KEY_BACKGROUND_COLOR, KEY_TRANSPARENCY, KEY_DISPLAY_TYPE, KEY_CONTENT_DISPLAY_TYPE, KEY_UPDATE_INTERVAL},
    			KEY_WIDGET_ID + "=" + widget_id, null,
                        null, null, null, null);
    	
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    public Cursor fetchWidgetVerses(int widget_id) throws SQLException {

    	// The query is distinct, so identical verse strings stored for one widget come back once.
    	// No order is given.
    	Cursor mCursor = mDb.query(true, DATABASE_TABLE_WIDGET_VERSES, new String[] {KEY_VERSE},
    			KEY_WIDGET_ID + "=" + widget_id, null,
                        null, null, null, null);
    	
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }

    public boolean updateMemo(long rowId, String memo) {
        ContentValues args = new ContentValues();
        args.put(KEY_MEMO, memo);

        // Unlike createMemo, this accepts an empty memo. The result is true when a row with that
        // id exists.
        return mDb.update(DATABASE_TABLE_MEMO, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean updateWidgetUpdatedTime(int widget_id, String update_interval) {
        ContentValues args = new ContentValues();
        args.put(KEY_UPDATE_INTERVAL, update_interval);

        // Sets the new interval on every widget_list row that has this widget_id.
        return mDb.update(DATABASE_TABLE_WIDGET_LIST, args, KEY_WIDGET_ID + "=" + widget_id, null) > 0;
    }
}
