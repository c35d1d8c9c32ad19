/*
 * Shows every memo saved through BibleDbAdapter in book or time order, each as "BookName
 * chapter:verse" with the memo text on the next line, for MemoAdapter to split. fillList reloads
 * three parallel lists that share list positions: coordinates, display text and Bible version.
 * memoContent is the adapter's own backing list, so it is refilled in place and the adapter is
 * notified. Tapping a memo switches the current Bible version to the memo's, saves the reading
 * position and opens VerseList. The options menu changes the order, sends all memos as plain text
 * or deletes them all; backup and delete-all run on a worker thread and return to the UI thread to
 * close the progress dialog.
 */
package org.minenix.android.minenix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class MemoList extends ListActivity {
	/**
	 * BOOK_ORDER or TIMELY_ORDER, passed to fetchAllMemos. The menu offers only the order
	 * not in use.
	 */
	int mOrderOption = BibleDbAdapter.BOOK_ORDER;
	/**
	 * Each entry is {book index, chapter, verse}, with the book index zero-based.
	 */
	ArrayList<Integer[]> memoCoordinate;
	ArrayList<String> memoContent;
	ArrayList<String> memoBibVer;
	ArrayList<String> histories = new ArrayList<String>();
	ArrayList<String[]> historyIndex = new ArrayList<String[]>();
	
	/**
	 * Menu IDs are distinct offsets from Menu.FIRST; DELETE_ID belongs to the context menu and the
	 * rest to the options menu.
	 */
	private static final int MEMO_BACKUP_ID = Menu.FIRST + 3;
	private static final int MEMO_DELETE_ALL_ID = Menu.FIRST + 4;
	private static final int TIMELY_ORDER_ID = Menu.FIRST + 1;
	private static final int BOOK_ORDER_ID = Menu.FIRST + 2;
	
	private static final int DELETE_ID = Menu.FIRST;
	
	TextView tvTitle;
	String selectedMenu = "";
	LinearLayout mLinearLayout;
	ProgressDialog mPDialog;
	Thread worker;
	ArrayAdapter<String> adapter;
	ListActivity activity;
	/* database */
	private BibleDbAdapter mDbHelper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.underlinelist);
        activity = this;        
        
        /* database */
        mDbHelper = new BibleDbAdapter(this);

        /* Top layout */
        mLinearLayout = (LinearLayout)findViewById(R.id.body_layout);
        
        tvTitle = (TextView)findViewById(R.id.history);   
        
        
        memoCoordinate = new ArrayList<Integer[]>();
        memoContent = new ArrayList<String>();
        memoBibVer = new ArrayList<String>();

        // Passing memoContent itself lets fillList change what the list shows by editing that
        // list.
        adapter = new MemoAdapter(this, R.layout.search_verse_list_item,  memoContent);
        setListAdapter(adapter);
    }
    @Override
    protected void onResume() {
    	super.onResume();
        mLinearLayout.setBackgroundColor(Util.gBackgroundColor);
        Util.setTitle(this);
        // The list is reloaded on every resume so memos changed elsewhere appear, and the title is
        // set afterwards so it reflects the new count.
        fillList();
        tvTitle.setBackgroundColor(Util.gBackgroundColor);
        tvTitle.setTextColor(Util.gTextColor);
        if (memoBibVer.size() == 0) {
    		tvTitle.setText(getResources().getString(R.string.text_my_memo_list_none));
        }
        else {
    		tvTitle.setText(getResources().getString(R.string.text_my_memo_list));        	
        }
    }
    
    void fillList() {
		/* database */
		mDbHelper.open();
		// All three lists are cleared together so their positions stay aligned.
		memoCoordinate.clear();
		memoContent.clear();
		memoBibVer.clear();
		
	    Cursor memoCursor = mDbHelper.fetchAllMemos(mOrderOption);

	    while(memoCursor.moveToNext()) {
	    	Integer[] temp = {0,0,0};
	    	temp[0] = memoCursor.getInt(memoCursor.getColumnIndex("book_id"));
	    	temp[1] = memoCursor.getInt(memoCursor.getColumnIndex("chapter_no"));
	    	temp[2] = memoCursor.getInt(memoCursor.getColumnIndex("verse_no"));
	    	String bibVer = memoCursor.getString(memoCursor.getColumnIndex("ver"));
	    	
	    	// Book names are loaded from the booknameoption1_preference setting when not yet
	    	// present, so the content can be built even if no other screen has loaded them.
	    	if (Util.gArrayForBookNameOption1 == null) {
	    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				String bookNameOption1Preference = settings.getString("booknameoption1_preference", getResources().getString(R.string.default_book_name_option_1));
				Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);
	    	}
	    	
	    	
			// The newline is the split point MemoAdapter uses between the position label and the
			// memo text.
			String content = Util.gArrayForBookNameOption1[temp[0]] + " "
							 + temp[1] + ":" + temp[2] + "\n" + memoCursor.getString(memoCursor.getColumnIndex("memo"));
			memoCoordinate.add(temp);
			memoContent.add(content);	    	
			memoBibVer.add(bibVer);
	    }
	    memoCursor.close();
	    mDbHelper.close();

	    adapter.notifyDataSetChanged();
    }
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	super.onListItemClick(parent, v, position, id);
		Intent i = new Intent(this, VerseList.class);
		int bookPosition = memoCoordinate.get(position)[0];
		
		i.putExtra("type", "search"); 
		
		// The book index is stored zero-based, so it is passed as bookPosition + 1.
		Util.saveCurentReadingPositionInSpecialCase(this, bookPosition + 1, memoCoordinate.get(position)[1], memoCoordinate.get(position)[2]);
		
		// The memo's version becomes the current one and is saved as "BibleVer"; after
		// Util.initIsSelectedBibles it is marked selected and the selection is saved, so VerseList
		// opens in that version.
		Util.BibleVer = memoBibVer.get(position);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BibleVer", Util.BibleVer);
		editor.commit();
		Util.initIsSelectedBibles(this);    				
    	Util.isSelectedBibles.put(Util.BibleVer, true);     	
		Util.savePreferenceOfSelectedBibleVers(this);
		
		startActivity(i);
    }
    /**
     * Rewrites the cache-directory file named by selectedMenu without the line at index id; if
     * reading fails, an empty file is written.
     */
    void deleteHistory(int id){
		String oldLines = "";
		File cacheDir = this.getCacheDir();
		File targetFile = new File(cacheDir, selectedMenu + ".txt");
		try {
    	Scanner scanner = new Scanner(targetFile);
    	int i = 0;
    	while(scanner.hasNextLine()){
		    String currentLine = scanner.nextLine();
		    if (i != id) {
		    	oldLines += (currentLine + "\n"); //현재라인 끝에 \n 추가
		    }
		    i++;
    	}
		scanner.close();
		}
		catch (FileNotFoundException e) {
			
		}
		
    	try {                                    
    		FileOutputStream fos = new FileOutputStream(targetFile);
    		fos.write(oldLines.getBytes());
    		fos.close();
    	} catch (FileNotFoundException e) {
    		
    	} catch (IOException e) {
    		
    	}  
    }
   /**
    * Built up with += on the worker thread and reset only after the share Intent has taken it, so
    * each backup starts from empty.
    */
   String backUpContent = "";
    void backUpMemos() {
    	for (String item : this.memoContent)    		
    		backUpContent += (item + "\n");
    	// Dialog and activity calls must run on the UI thread, so once the text is built on the
    	// worker, the rest is posted here.
    	runOnUiThread(new Runnable() {
    	    public void run() {
            	mPDialog.dismiss();            	   
            	Intent it = new Intent(Intent.ACTION_SEND);
            	it.putExtra(Intent.EXTRA_TEXT, backUpContent);
            	it.setType("text/plain");
            	startActivity(Intent.createChooser(it, getResources().getString(R.string.menu_verse_send)));
                backUpContent = "";        				            	   
    	    }
    	});     	
    }
    
    void deleteAllMemos() {
		/* database */
		mDbHelper.open();
    	mDbHelper.deleteAllMemo();
    	mDbHelper.close();
    	
    	// fillList changes the adapter's list, so it runs on the UI thread after the delete has
    	// finished.
    	runOnUiThread(new Runnable() {
    	    public void run() {
        		mPDialog.dismiss();  

        		fillList();        		
    			Util.showMessage(activity,getResources().getString(R.string.text_notice), getResources().getString(R.string.text_deleted_all_my_memo));
    	    }
    	});     	
    }
    
	/**
	 * Rebuilt each time the menu opens: only the order not in use is offered, and backup appears
	 * only when at least one memo is listed.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (mOrderOption == BibleDbAdapter.BOOK_ORDER)
			menu.add(0, TIMELY_ORDER_ID, 0, R.string.menu_timely_order).setIcon(android.R.drawable.ic_menu_sort_alphabetically);  
		if (mOrderOption == BibleDbAdapter.TIMELY_ORDER)
			menu.add(0, BOOK_ORDER_ID, 0, R.string.menu_book_order).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		if (memoContent.size() > 0)
			menu.add(0, MEMO_BACKUP_ID, 0, R.string.menu_memo_backup).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(0, MEMO_DELETE_ALL_ID, 0, R.string.menu_delete_all).setIcon(android.R.drawable.ic_delete);
		return true;
	}
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
        case TIMELY_ORDER_ID:
        	// Changing the order reloads the list from the database at once in the new order.
        	mOrderOption = BibleDbAdapter.TIMELY_ORDER;
        	fillList();
            return true;
        case BOOK_ORDER_ID:
        	mOrderOption = BibleDbAdapter.BOOK_ORDER;
        	fillList();
        	return true;	            	
        case MEMO_BACKUP_ID:
        	// The progress dialog is shown before the worker starts, and backUpMemos dismisses it
        	// once the text is ready.
        	mPDialog = new ProgressDialog(activity);
        	mPDialog.setIndeterminate(true);
        	mPDialog.setCancelable(true);
        	mPDialog.setMessage(getResources().getString(R.string.txt_generate_data));
        	mPDialog.show();
        	worker = new Thread(new Runnable() {
        	    public void run() {
        	    	backUpMemos();		
        	    }
        	});
        	worker.start();
       		return true;
            
        case MEMO_DELETE_ALL_ID:
        	// The progress dialog is shown before the confirmation; Cancel dismisses it, and
        	// Delete leaves it for deleteAllMemos to dismiss when done.
        	mPDialog = new ProgressDialog(activity);
        	mPDialog.setIndeterminate(true);
        	mPDialog.setCancelable(true);
        	mPDialog.setMessage(getResources().getString(R.string.txt_delete_all_data));
        	mPDialog.show();     
        	new AlertDialog.Builder(activity)
        	.setIcon(android.R.drawable.ic_dialog_info)
        	.setTitle(getResources().getString(R.string.text_delete_all_memos))
        	.setMessage(getResources().getString(R.string.text_ask_to_delete_all_my_memos))
        	.setPositiveButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
                	worker = new Thread(new Runnable() {
                	    public void run() {
                	    	deleteAllMemos();
                	    }
                	});
                	worker.start(); 
        		}
        	}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			mPDialog.dismiss();
        		}
        	}).create().show();      		        	       		
       		return true;
       		
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case DELETE_ID:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); //default structure for the info parameter of onContextItemSelected(MenuItem)
            // For an ArrayAdapter, info.id equals the row position.
            deleteHistory((int)info.id);
            fillList();
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
