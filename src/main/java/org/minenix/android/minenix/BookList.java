/*
 * Shows a tabbed index of 66 books: the first two tabs hold lists of 39 and 27 books, and the last
 * two tabs launch an outside web page or app instead of showing content. onCreate builds the tabs,
 * footer buttons and list listeners once. onResume rebuilds both adapters from the book-name
 * preferences, recomputes each book's read state from the database for the selected versions, and
 * restores the tab and scroll position from Util.gSelectedBookIndex. A long press sets that same
 * shared index, and the context menu then marks the whole book read or unread in the database and
 * patches the cached state arrays. Indices 0–38 belong to the first list and 39–65 to the second.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BookList extends TabActivity {   
	static final private int SEL_VER_ID = 3;
	static final private int SEL_ONE_VER_ID = 9;	
	static final private int BOOKMARK_ID = 1;	
	static final private int HISTORY_ID = 2;
	static final private int SEARCH_ID = 7;
	static final private int MY_MEMO_LIST_ID = 12;
	static final private int MY_UNDERLINE_LIST_ID = 10;
	static final private int DOWNLOAD_ID = 6;
    static final private int SETTINGS_ID = 16;
    static final private int MY_READ_CHECK_ID = 13;
    static final private int REPORTISSUE_ID = 18;
    static final private int HELP_ID = 5;

    static final private int READBOOK_CHECK_ID = 14;	
    static final private int READBOOK_UNCHECK_ID = 15;
    
    public static final String SMARTNOTE_URL = "http://memo-partner.example";
    public static final String TOON_BIBLE_URL = "http://toon-partner.example";
    
    ListView mOldList;
    ListView mNewList;

    BookAdapter mAdapterForOld;
    BookAdapter mAdapterForNew;

	ArrayAdapter<String> bookAdapter;
	
	TextView selection;

    private BibleDbAdapter mDbHelper;
    
    ArrayList<String> selectedBibleVer;
    
    /**
     * Per-book read state for each list (Util.READ_ALL, READING or READ_NOTHING), indexed from 0
     * within its list; setReadBooks reallocates them, so the adapters must be handed the new
     * arrays after each call.
     */
    int[] mIsBookReadCheckedForOld;
    int[] mIsBookReadCheckedForNew;
    
	Activity act;

	TabHost mTabHost;
	
    /**
     * Shared by both lists: picks the list that fired and passes the tapped row's display text
     * both as the book name and, through Util, as the book position to ChapterTable.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			Intent i = new Intent(act, ChapterTable.class);
			
			ListView temp;
			
			// The display text may carry a bracketed second name (see onResume), so the lookup
			// gets the same string that the row shows.
			if(adapterView.equals(mOldList)) {
				temp = mOldList;
			}else {
				temp = mNewList;
			}
		
			i.putExtra("bookPosition", Util.getBookPositionByBookName(temp.getItemAtPosition(position).toString()));
			i.putExtra("bookName", temp.getItemAtPosition(position).toString());
			
			act.startActivity(i);
		}
    };
    
    
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loads the selected-version preferences before any view work so that later calls to
        // Util.getSelectedBibleVerions see them.
        Util.readPreferenceOfIsSelectedBibles(this);
        
        mTabHost = getTabHost();
 
        // Inflating into the tab content view makes R.id.list and R.id.list2 findable below; the
        // tabs themselves are added afterwards.
        LayoutInflater.from(this).inflate(R.layout.tabs, mTabHost.getTabContentView(), true);

        mOldList = (ListView)findViewById(R.id.list);
        mNewList = (ListView)findViewById(R.id.list2);

        initFooter();
    
        mTabHost.setBackgroundColor(Color.BLACK);
        
    	mTabHost.addTab(mTabHost.newTabSpec("tab1")
    			.setIndicator(getResources().getString(R.string.tab_old))
    			.setContent(R.id.list));
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
			.setIndicator(getResources().getString(R.string.tab_new))
			.setContent(R.id.list2));
		// Tabs 3 and 4 share one placeholder view; selecting them makes setTabColor fire an
		// outside intent rather than show content.
		mTabHost.addTab(mTabHost.newTabSpec("tab3")
			.setIndicator("쇼핑")
			.setContent(R.id.tv_search_empty_area));
		mTabHost.addTab(mTabHost.newTabSpec("tab4")
			.setIndicator("만화")
			.setContent(R.id.tv_search_empty_area));
		
		// Styles the initial tab (index 0), since the change listener only fires on later
		// switches.
		setTabColor();

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				setTabColor();
			}
        });

		mOldList.setTextFilterEnabled(true);
		mNewList.setTextFilterEnabled(true);
        
        mOldList.setOnItemClickListener(listener);
        mNewList.setOnItemClickListener(listener);
         
        // Set here and read by the click listener and onResume; clicks and onResume only happen
        // after onCreate returns.
        act = this;
        
    	registerForContextMenu(mOldList);
    	registerForContextMenu(mNewList);
        
        mDbHelper = new BibleDbAdapter(this);

        // Cleared on each creation so that onResume may again open the download screen when no
        // Bible data exists.
        Util.gInitialDownloadCancelled = false;
    }
    
    void setTabInit() {
		for(int i=0; i<mTabHost.getTabWidget().getChildCount();i++)
		{     
			RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(i); 
			TextView tv = (TextView)relLayout.getChildAt(1);
			tv.setTextSize(15); 
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 0);
			tv.setPaintFlags(tv.getPaintFlags()&(~Paint.FAKE_BOLD_TEXT_FLAG));
			tv.setTextColor(Color.DKGRAY);
			
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.GRAY);
			
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height/2;
        }
		
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int widthInDP = Math.round(dm.widthPixels / dm.density);
		
		mTabHost.getTabWidget().getChildAt(0).getLayoutParams().width = widthInDP/4;
		mTabHost.getTabWidget().getChildAt(1).getLayoutParams().width = widthInDP/4;

        RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()); 
        TextView tv = (TextView)relLayout.getChildAt(1);        
        tv.setTextSize(17);
		tv.setPadding(0, 0, 0, 0);
		tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tv.setTextColor(Color.WHITE);
		
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.BLACK);
    }    
    
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
	 * the next line means it exists.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
	    try {
        	pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        	installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        installed = false;
	    }
	    return  installed;
	}
    
    void setTabColor_fix() {
		if(mTabHost.getCurrentTab()==2) {
           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop-partner.example")); 
           startActivity(browserIntent);
		} else if(mTabHost.getCurrentTab()==3) {
	           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.comicbible.comicbible"));
	           startActivity(browserIntent);
		} else {
			for(int i=0; i<mTabHost.getTabWidget().getChildCount();i++)
			{     
				RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(i); 
				TextView tv = (TextView)relLayout.getChildAt(1);
				tv.setTextSize(15); 
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 0, 0, 0);
				tv.setPaintFlags(tv.getPaintFlags()&(~Paint.FAKE_BOLD_TEXT_FLAG));
				tv.setTextColor(Color.DKGRAY);
				
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.GRAY);
	        }

	        RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()); 
	        TextView tv = (TextView)relLayout.getChildAt(1);        
	        tv.setTextSize(17);
			tv.setPadding(0, 0, 0, 0);
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			tv.setTextColor(Color.WHITE);
			
			mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.BLACK);
		}
    }
    
    /**
     * Tabs 2 and 3 open the shop page and the comic app; the other tabs are restyled.
     */
	void setTabColor() {
		// Called from onCreate and on every tab change; tab 2 opens the shop URL in a browser, tab
		// 3 starts the comic app if installed and otherwise opens its store page.
		if(mTabHost.getCurrentTab()==2) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop-partner.example"));
			startActivity(browserIntent);
		} else if(mTabHost.getCurrentTab()==3) {
			String packageName = "org.comicbible.comicbible";
			if(isAppInstalled(packageName)) {
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(LaunchIntent);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
				startActivity(browserIntent);
			}
		} else {
            // Resets every tab to the unselected look first; the code after the loop then marks
            // only the current tab white, bold and on black. Child 1 of each tab's RelativeLayout
            // is treated as its title TextView.
            for(int i=0; i<mTabHost.getTabWidget().getChildCount();i++)
            {     
            	RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(i); 
            	TextView tv = (TextView)relLayout.getChildAt(1);
            	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
            	tv.setGravity(Gravity.CENTER);
            	tv.setPadding(0, 0, 0, 0);
            	tv.setPaintFlags(tv.getPaintFlags()&(~Paint.FAKE_BOLD_TEXT_FLAG));
            	tv.setTextColor(Color.DKGRAY);

            	mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.GRAY);
            }

            RelativeLayout relLayout = (RelativeLayout) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()); 
            TextView tv = (TextView)relLayout.getChildAt(1);        
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tv.setPadding(0, 0, 0, 0);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            tv.setTextColor(Color.WHITE);

            mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.BLACK);
		}
	}
    
    private void initFooter() {    		
		ImageButton btn_footer_menu0 = (ImageButton)findViewById(R.id.btn_footer_menu0);
		btn_footer_menu0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			    Intent i = new Intent(getApplicationContext(), SearchView.class);
			    startActivity(i);
			}
		});
    
		ImageButton btn_footer_menu1 = (ImageButton)findViewById(R.id.btn_footer_menu1);
		btn_footer_menu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BookList.this);
				// Both flags are read before either is written, so each is flipped from its stored
				// value; with autoscroll stored as true the toast reads "disable" and the stored
				// value becomes false.
				boolean autoScrollEnabled = settings.getBoolean("autoscroll_preference", false);
				boolean autoScrollSpeed = settings.getBoolean("autoscroll_speed_preference", false);
                String toastMsg = autoScrollEnabled ? "disable" : "enable";
                Toast.makeText(BookList.this,
                        toastMsg,
                        Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("autoscroll_preference", !autoScrollEnabled);
				ed.commit();
				ed.putBoolean("autoscroll_speed_preference", (autoScrollSpeed==true) ? false: true);
				ed.commit();
			}
		});
		
		ImageButton btn_footer_menu2 = (ImageButton)findViewById(R.id.btn_footer_menu2);
		btn_footer_menu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			    Intent i = new Intent(BookList.this, HistoryList.class);
			    i.putExtra("selectedMenu", "bookmark");
			    startActivity(i);
			}
		});
		
		ImageButton btn_footer_menu3 = (ImageButton)findViewById(R.id.btn_footer_menu3);
		btn_footer_menu3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			    Intent i = new Intent(BookList.this, HistoryList.class);
			    i.putExtra("selectedMenu", "history");
			    startActivity(i);
			}
		});
		
		ImageButton btn_footer_menu4 = (ImageButton)findViewById(R.id.btn_footer_menu4);
		btn_footer_menu4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			    Intent i = new Intent(BookList.this, MemoList.class);
			    startActivity(i);
			}
		});
		
		ImageButton btn_footer_menu5 = (ImageButton)findViewById(R.id.btn_footer_menu5);
		btn_footer_menu5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			    Intent i = new Intent(BookList.this, UnderlineList.class);
			    startActivity(i);
			}
		});
		
		ImageButton btn_footer_menu6 = (ImageButton)findViewById(R.id.btn_footer_menu6);
		btn_footer_menu6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Uses the same dialog id that onPrepareDialog removes, so the version picker is
				// rebuilt each time it opens.
				showDialog(Util.SEL_VER);
			}
		});
		
		ImageButton btn_footer_menu7 = (ImageButton)findViewById(R.id.btn_footer_menu7);
		btn_footer_menu7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				CustomDialogMore dialog = new CustomDialogMore(BookList.this);
				dialog.show();
			}
		});		
	}
    
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    
    /* implement of using onResume() makes the list to be refreshed. */
    protected void onResume() {
        super.onResume();
        
        if (getCallingPackage() != null) {
            Log.d("log", getCallingPackage());
        } else {
            Log.d("log", "!!!");
        }
        
        // onResume runs on first start and on every return to this screen, so changes to name,
        // style or version preferences take effect here.
        Util.setTitle(this);
        
        Util.readStylePreferences(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String[] oldTastament = new String[39];
		String[] newTastament = new String[27];		
		
	    // Option 1 supplies the main name; option 2 may yield a null array, in which case names
	    // carry no bracketed part.
	    String bookNameOption1Preference = settings.getString("booknameoption1_preference", getResources().getString(R.string.default_book_name_option_1));
		Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);
		
	    String bookNameOption2Preference = settings.getString("booknameoption2_preference", getResources().getString(R.string.default_book_name_option_2));
		Util.gArrayForBookNameOption2 = Util.getArrayForBookNameOption2(bookNameOption2Preference);

		// Builds display names such as "Genesis (Gen)" when a second array exists, or just
		// "Genesis" when it is null; indices 39–65 fill the second array from position 0.
		for(int i=0;i<39;i++){
			oldTastament[i] = Util.gArrayForBookNameOption1[i] + (Util.gArrayForBookNameOption2==null? "" : (" (" + Util.gArrayForBookNameOption2[i] + ")"));
		}		
		for(int i=39;i<66;i++){
			newTastament[i-39] = Util.gArrayForBookNameOption1[i] + (Util.gArrayForBookNameOption2==null? "" : (" (" + Util.gArrayForBookNameOption2[i] + ")"));
		}		
		
		mAdapterForOld = new BookAdapter(this, R.layout.book_list_item, oldTastament, 0);
		mAdapterForNew = new BookAdapter(this, R.layout.book_list_item, newTastament, 1);
		
		mOldList.setAdapter(mAdapterForOld);
		mNewList.setAdapter(mAdapterForNew);
		
		mOldList.clearTextFilter();
		mNewList.clearTextFilter();
    			
	    // Must come before setReadBooks, which loops over this list of versions; the context menu
	    // also reuses this cached list.
	    selectedBibleVer = Util.getSelectedBibleVerions();

        setReadBooks();

		// setReadBooks has just reallocated both arrays, so the adapters are pointed at the new
		// ones before the refresh.
		mAdapterForOld.setReadCheckBooleanList(mIsBookReadCheckedForOld);
		mAdapterForNew.setReadCheckBooleanList(mIsBookReadCheckedForNew);

        refreshListView();

        // Restores the last book: index 42, for example, selects tab 1 and scrolls row 3 of the
        // second list to the top.
        if(Util.gSelectedBookIndex>=39){
    		mTabHost.setCurrentTab(1);
    		mNewList.setSelectionFromTop(Util.gSelectedBookIndex-39, 0);
    	}else {
    		mTabHost.setCurrentTab(0);
    		mOldList.setSelectionFromTop(Util.gSelectedBookIndex, 0);
    	}
                
        // With no installed Bible data, and unless the first download was cancelled, the download
        // screen opens on each resume.
        if(Util.getExistingBibleCode(act).size()==0 && Util.gInitialDownloadCancelled==false){
            Intent i = new Intent(this, AddBibleData.class);
        	startActivity(i);
        }
    }
    
    /* Read state per book: 0 = all chapters read, 2 = partly read, 3 = nothing read */
    void setReadBooks() {

        /* this is for BookAdapter */
        mDbHelper.open();
		
        // A book starts as READ_ALL and is lowered by any selected version: no rows gives
        // READ_NOTHING and stops, while fewer rows than chapters or a gap in the chapter sequence
        // gives READING.
        mIsBookReadCheckedForOld = new int[39];
        mIsBookReadCheckedForNew = new int[27];
		for(int i=0;i<39;i++){
			int AllcheckedOfBook = Util.READ_ALL;
			
			for(String biblever:selectedBibleVer){
				Cursor c = mDbHelper.fetchAllReadCheckOfChapter(biblever, i);
				int recordCount = c.getCount();
				if(recordCount==0) {
					AllcheckedOfBook = Util.READ_NOTHING;
					c.close();
					break;
				}
				// Rows are compared against 1, 2, 3… in cursor order; rows 1,2,3 for a
				// three-chapter book keep READ_ALL, while rows 1,3,4 fail at the second row
				// (expected 2, got 3).
				if(recordCount>=Util.numOfChapters[i]) {
					int order = 1;
					while (c.moveToNext()) {
						if (order != c.getInt(c.getColumnIndex("chapter_no"))) {
							// In this loop READING does not end the version loop, so a later
							// version with no rows still changes the result to READ_NOTHING.
							AllcheckedOfBook = Util.READING;
							break;
						} else {
							order++;
						}
					}
				} else {
					AllcheckedOfBook = Util.READING;
				}
				c.close();
			}
			
			mIsBookReadCheckedForOld[i] = AllcheckedOfBook;
		}
		
		for(int i=39;i<66;i++){
			int AllcheckedOfBook = Util.READ_ALL;
			
			for(String biblever:selectedBibleVer){
				Cursor c = mDbHelper.fetchAllReadCheckOfChapter(biblever, i);
				int recordCount = c.getCount();
				if(recordCount==0) {
					AllcheckedOfBook = Util.READ_NOTHING;
					c.close();
					break;
				}
				// Unlike the first loop, READING here ends the version loop at once, so later
				// versions cannot change it.
				if(recordCount<Util.numOfChapters[i]) {
					AllcheckedOfBook = Util.READING;
					c.close();
					break;
				}
				int order = 1;
				while (c.moveToNext()) {
					if (order != c.getInt(c.getColumnIndex("chapter_no"))) {
						AllcheckedOfBook = Util.READING;
						break;
					} else {
						order++;
					}
				}
				c.close();
			}
			mIsBookReadCheckedForNew[i-39] = AllcheckedOfBook;
		}
		// Opened at the top and closed here; every cursor is closed on each path before this
		// point.
		mDbHelper.close();
    }
    
    /**
     * Returns true only if every selected version has at least as many rows as the book has
     * chapters, numbered 1, 2, 3… in cursor order. It reads the versions afresh instead of the
     * cached field and opens and closes the database itself.
     */
    boolean isBookReadChecked(int bookIndex) {
	    ArrayList<String> selectedBibleVer = Util.getSelectedBibleVerions();
		
        /* this is for BookAdapter */
        mDbHelper.open();
		
		boolean AllcheckedOfBook = true;
			
		for(String biblever:selectedBibleVer){
			Cursor c = mDbHelper.fetchAllReadCheckOfChapter(biblever, bookIndex);
			if(c.getCount()<Util.numOfChapters[bookIndex]) {
				AllcheckedOfBook = false;
				c.close();
				break;
			} else {
				int order = 1;
				while (c.moveToNext()) {
					if (order != c.getInt(c.getColumnIndex("chapter_no"))) {
						AllcheckedOfBook = false;
						break;
					} else {
						order++;
					}
				}
			}
			c.close();
		}
			
		mDbHelper.close();
		
		return AllcheckedOfBook;
    }
       
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    return true;
	}
    
    @Override
    public  void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// Stores a global 0–65 index: a long press on row 2 of the second list gives 41.
    	// onContextItemSelected and onResume both read this value.
    	Util.gSelectedBookIndex = v.equals(mOldList) ? ((AdapterView.AdapterContextMenuInfo)menuInfo).position
    				 	: ((AdapterView.AdapterContextMenuInfo)menuInfo).position + 39; 	
    	
    	menu.setHeaderTitle("메뉴를 선택하세요.");
    	
    	
    	boolean AllcheckedOfBook = true;
        mDbHelper.open();

		// Repeats the full-read check of isBookReadChecked with the cached version list; the
		// result chooses which single item the menu shows.
		for(String biblever:selectedBibleVer){
			Cursor c = mDbHelper.fetchAllReadCheckOfChapter(biblever, Util.gSelectedBookIndex);
			if(c.getCount()<Util.numOfChapters[Util.gSelectedBookIndex]) {
				AllcheckedOfBook = false;
				c.close();
				break;
			} else {
				int order = 1;
				while (c.moveToNext()) {
					if (order != c.getInt(c.getColumnIndex("chapter_no"))) {
						AllcheckedOfBook = false;
						break;
					} else {
						order++;
					}
				}
			}
			c.close();
		}
		
		mDbHelper.close();
		
    	if(!AllcheckedOfBook) {
    		String temp = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + " " + getResources().getString(R.string.menu_readbook_check);
    		menu.add(0, READBOOK_CHECK_ID, 0, temp);
    	} else {
    		String temp = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + " " + getResources().getString(R.string.menu_readbook_uncheck);
    		menu.add(0, READBOOK_UNCHECK_ID, 0, temp);
    	}
    }
    
    @Override
	public  boolean onContextItemSelected(MenuItem item) {
    	
    	boolean retValue = false;
    	
    	switch (item.getItemId()) {
    	case READBOOK_CHECK_ID:
	        mDbHelper.open();
			
	        Util.showMessage(act, getResources().getString(R.string.text_notice), Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + getResources().getString(R.string.text_checked_as_read));
	        
	        // Existing marks for this book in every selected version are deleted before the marks
	        // are created, then the cached state is set directly rather than reread from the
	        // database.
	        mDbHelper.deleteReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
			mDbHelper.createReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
			
			mDbHelper.close();
			if(Util.gSelectedBookIndex<39) {
				mIsBookReadCheckedForOld[Util.gSelectedBookIndex] = Util.READ_ALL;
			}else {
				mIsBookReadCheckedForNew[Util.gSelectedBookIndex-39] = Util.READ_ALL;
			}
			refreshListView();
			retValue = true;
    		  break;
    	case READBOOK_UNCHECK_ID:
    		mDbHelper.open();
    		
    		Util.showMessage(act, "알림", Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + getResources().getString(R.string.text_release_as_unread));
            // Unmarking only deletes rows; the book then shows as READ_NOTHING even if some
            // chapters had been marked before.
            mDbHelper.deleteReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
    		mDbHelper.close();
    		if(Util.gSelectedBookIndex<39) {
    			mIsBookReadCheckedForOld[Util.gSelectedBookIndex] = Util.READ_NOTHING;
    		}else {
    			mIsBookReadCheckedForNew[Util.gSelectedBookIndex-39] = Util.READ_NOTHING;
    		}
    		refreshListView();
    		retValue = true;
    		break;
    	default:
    		// Items this screen did not add go to the default handling, whose return value is
    		// passed back unchanged.
    		return super.onContextItemSelected(item);
    	}
    	return retValue;
    }
    
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every handled item returns true; unknown ids fall through to the superclass.
		boolean retValue = true;
    	switch (item.getItemId()) {
	    case SEL_VER_ID:
	    	showDialog(Util.SEL_VER);
		    break;
	    case SEL_ONE_VER_ID:
	    	showDialog(Util.SEL_ONE_VER);
		    break;
    	case DOWNLOAD_ID:
    		Intent i = new Intent(this, AddBibleData.class);
    		startActivity(i);
    		break;
    	case BOOKMARK_ID:
		    Intent bookmark = new Intent(this, HistoryList.class);
		    bookmark.putExtra("selectedMenu", "bookmark");
		    startActivity(bookmark);
    		break;
    	case HISTORY_ID:
		    Intent history = new Intent(this, HistoryList.class);
		    history.putExtra("selectedMenu", "history");
		    startActivity(history);
    		break;
	    case SEARCH_ID:
		    Intent search = new Intent(this, SearchView.class);
		    startActivity(search);		    
    		break;
    	case MY_MEMO_LIST_ID:
		    Intent myMemoList = new Intent(this, MemoList.class);		    
		    startActivity(myMemoList);
    		break;
    	case MY_UNDERLINE_LIST_ID:
		    Intent myUnderlineList = new Intent(this, UnderlineList.class);		    
		    startActivity(myUnderlineList);
    		break;
    	case MY_READ_CHECK_ID:
    	    Intent myReadCheck = new Intent(this, ReadCheckTable.class);            
    	    startActivity(myReadCheck);
    		break;
    	case SETTINGS_ID:
    		Intent settings = new Intent(this, Settings.class);		    
    	    startActivity(settings);
	    	break;
    	case REPORTISSUE_ID:
			Util.sendIssueReport();
	    	break;	    	
    	case HELP_ID:
	    	showDialog(Util.HELP);				
	    	break;	    	
    	default:
    		return super.onMenuItemSelected(featureId, item);
    	}
		return retValue;
	} 

    @Override
    protected Dialog onCreateDialog(int id) {
    	// All dialogs, including help and version selection, are built by Util for this activity.
    	return Util.getDialog(this, id);
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	// Removing the version dialogs here discards the cached instance, so the next showDialog
    	// builds them again through onCreateDialog with current data.
    	if(Util.SEL_VER == id || Util.SEL_ONE_VER == id) {
    		removeDialog(id);
    	}    	
    }

	/**
	 * Redraws both lists from the adapters' current data, including the read-state arrays they
	 * were given.
	 */
	void refreshListView() {
        mAdapterForOld.notifyDataSetChanged();
        mAdapterForNew.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {    		
        Intent i = new Intent(this, SearchView.class);
        // Passes the current shared book index to the search screen; returning false stops the
        // system search box from opening as well.
        i.putExtra("selectedBookIndex", Util.gSelectedBookIndex);
        startActivity(i);
        return false;
    }
    
    
	/**
	 * Full-screen translucent menu opened from the last footer button; each of its five buttons
	 * starts an action and then closes the dialog.
	 */
	class CustomDialogMore extends Dialog {

		private Button btn_dialog_menu1;
		private Button btn_dialog_menu2;
		private Button btn_dialog_menu3;
		private Button btn_dialog_menu4;
		private Button btn_dialog_menu5;

		public CustomDialogMore(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			// Dims the screen behind the dialog to 80 percent so the buttons stand out on the
			// translucent theme.
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.8f;
			getWindow().setAttributes(lpWindow);

			setContentView(R.layout.custom_dialog2);

			// Must run after setContentView, since the buttons are looked up in that layout.
			setLayout();
		}

		private void setLayout() {
			btn_dialog_menu1 = (Button)findViewById(R.id.btn_dialog_menu1);
			btn_dialog_menu1.setText(R.string.menu_report_issue);
			btn_dialog_menu1.setVisibility(View.VISIBLE);
			btn_dialog_menu1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{	
					Util.sendIssueReport();
					dismiss();
				}
			});	
			
        	btn_dialog_menu2 = (Button)findViewById(R.id.btn_dialog_menu2);
        	btn_dialog_menu2.setText(R.string.menu_read_check_table);
        	btn_dialog_menu2.setVisibility(View.VISIBLE);
        	btn_dialog_menu2.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {       			
            		Intent intent = new Intent(BookList.this, ReadCheckTable.class);
            		BookList.this.startActivity(intent);
        			dismiss();
        		}
        	});
        	
        	btn_dialog_menu3 = (Button)findViewById(R.id.btn_dialog_menu3);
        	btn_dialog_menu3.setText(R.string.menu_download);
        	btn_dialog_menu3.setVisibility(View.VISIBLE);
        	btn_dialog_menu3.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) { 			
            		Intent intent = new Intent(BookList.this, AddBibleData.class);
            		BookList.this.startActivity(intent);
        			dismiss();
        		}
        	});
        	
        	btn_dialog_menu4 = (Button)findViewById(R.id.btn_dialog_menu4);
        	btn_dialog_menu4.setText(R.string.menu_help);
        	btn_dialog_menu4.setVisibility(View.VISIBLE);
        	btn_dialog_menu4.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) { 			
		    		// Shows the help dialog through the activity, so it is created by
		    		// onCreateDialog like the menu's help entry.
		    		BookList.this.showDialog(Util.HELP);
        			dismiss();
        		}
        	});
        	
        	btn_dialog_menu5 = (Button)findViewById(R.id.btn_dialog_menu5);
        	btn_dialog_menu5.setText(R.string.menu_settings);
        	btn_dialog_menu5.setVisibility(View.VISIBLE);
        	btn_dialog_menu5.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {        			
		    		Intent intent = new Intent(BookList.this, Settings.class);
		    		BookList.this.startActivity(intent);
        			dismiss();
        		}
        	});
		}
	}
}
