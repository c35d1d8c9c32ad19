/*
 * Runs a verse-text keyword search screen: the user picks a range in a spinner (whole, Old or New
 * Testament, one of 13 themes, or one book), enters one or two keywords, and a worker thread scans
 * the matching data files line by line. Matches go into a staging list on the worker and are
 * flushed to the list adapter on the UI thread, alongside a parallel list of two-digit book
 * numbers that a tapped result uses to open its verse. When a plain data file cannot be read, the
 * search switches to a zipped per-chapter archive. Cursor fields for file, book, chapter and
 * running count persist between calls, so searching again with the same keywords, range and
 * translation resumes a cancelled search instead of restarting it. Footer buttons, a context menu
 * and a more-options dialog lead to other screens or share and copy the results.
 */
package org.minenix.android.minenix;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public class SearchView extends ListActivity {

	private static final int SEL_VER_ID = Menu.FIRST;
	private static final int RESET_KEYWORDS_ID = Menu.FIRST + 1; 
	
	ProgressDialog mPDialog;
	EditText mEditText, mEditText2;
	LinearLayout mHeadLayout;
	Spinner mSearchSpinner;
	ImageButton mBtn;
	
	/**
	 * Spinner labels: slots 0-2 are whole, OT and NT, 3-15 are the 13 themes, and book names start
	 * at slot 16, so the 82 slots hold at most 66 book names.
	 */
	String[] mSearchArea = new String[82];
	
	/**
	 * Backing list handed to the result adapter; onListItemClick and getWholeText read results
	 * from it by position.
	 */
	ArrayList<String> mVersesReturned;
	/**
	 * Two-digit book number of each result, kept at the same position as its entry in
	 * mVersesReturned; the two lists must stay the same length for a tap to find the right book.
	 */
	ArrayList<String> mBookPositions;
	ArrayAdapter<String> mArrAdapter;
	static ArrayAdapter<String> mSearchAreaAdapter;
	String mBibleVer;
	int mSelectedBookIndex, mSelectedChapter;
	ListActivity activity = this;
	
	/**
	 * Count of fixed range entries ahead of the themes; a theme at spinner index s uses row s-3 of
	 * bookIndexInTheme.
	 */
	final int SPINNER_INDEX_OFFSET = 3;
	
	/**
	 * Count of theme entries; a spinner index minus 3 minus 13 gives a 0-based book index, e.g.
	 * index 16 is book 0 and index 81 is book 65.
	 */
	final int SPINNER_INDEX_OFFSET_FOR_THEME = 13;
	
	// book indices of each theme in the search spinner; negative entries are skipped in the optimized search
	final int[][] bookIndexInTheme= {
			{0,1,2,3,4},
			{5,6,7,8,9,10,11,12,13,14,15,16},
			{17,18,19,20,21},
			{22,23,24,25,26},
			{27,28,29,30,31,32,33,34,35,36,37,38},
			{39,40,41,42},
			{43},
			{44,45,46,47,48,49,50,51,52,53,54,55, 56},
			{44,45,46,47,-48,-49,-50,51,52},
			{48,49,50,-51,-52,-53,-54,-55,56},
			{53,54,55},
			{57,58,59,60,61,62,63,64},
			{65}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchview);
		
		mHeadLayout = (LinearLayout) findViewById(R.id.head_layout);
		
		mEditText = (EditText) findViewById(R.id.input);
		mEditText2 = (EditText) findViewById(R.id.input2);
		mBtn = (ImageButton) findViewById(R.id.btn);
		mBtn.setOnClickListener(mBtnListener);
		
		mVersesReturned = new ArrayList<String>();	
		mBookPositions = new ArrayList<String>();	
		mArrAdapter = new SearchAdapter(this, R.layout.search_verse_list_item, mVersesReturned);
		setListAdapter(mArrAdapter);
		
		// Slots 0-15 get the fixed range and theme labels in the order the search switch expects.
		mSearchArea[0] = getResources().getString(R.string.text_total);
		mSearchArea[1] = getResources().getString(R.string.text_ot);
		mSearchArea[2] = getResources().getString(R.string.text_nt);
		mSearchArea[3] = getResources().getString(R.string.text_moses);
		mSearchArea[4] = getResources().getString(R.string.text_hist);
		mSearchArea[5] = getResources().getString(R.string.text_poet);
		mSearchArea[6] = getResources().getString(R.string.text_maj_prophet);
		mSearchArea[7] = getResources().getString(R.string.text_mnr_prophet);
		mSearchArea[8] = getResources().getString(R.string.text_gospel);
		mSearchArea[9] = getResources().getString(R.string.text_nt_hist);
		mSearchArea[10] = getResources().getString(R.string.text_paul_letter);
		mSearchArea[11] = getResources().getString(R.string.text_gen_letter);
		mSearchArea[12] = getResources().getString(R.string.text_prison_letter);
		mSearchArea[13] = getResources().getString(R.string.text_pastor_letter);
		mSearchArea[14] = getResources().getString(R.string.text_com_letter);
		mSearchArea[15] = getResources().getString(R.string.text_rev);
		
		// Book names are built once from the preference and kept in a Util static, so later
		// screens reuse the same array.
		if(Util.gArrayForBookNameOption1 == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String bookNameOption1Preference = settings.getString("booknameoption1_preference",
					getResources().getString(R.string.default_book_name_option_1));		
			Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);
		}
			
		// Names fill the spinner from slot 16 onward, matching the book-index arithmetic used in
		// the search.
		for(int i = 0; i < Util.gArrayForBookNameOption1.length; i++)
			mSearchArea[i + SPINNER_INDEX_OFFSET + SPINNER_INDEX_OFFSET_FOR_THEME] = Util.gArrayForBookNameOption1[i];
		
		mSearchAreaAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, mSearchArea);
		mSearchSpinner = (Spinner)activity.findViewById(R.id.SearchSpinner);
		mSearchSpinner.setAdapter(mSearchAreaAdapter);
		
		// restore selected book index from the intent(This happens onCreate is called only)
		int selectedBookIndex;

		// Bundle.getInt returns 0 for a missing key, so extras present without "selectedBookIndex"
		// select the first book; no extras at all gives -1.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			selectedBookIndex = extras.getInt("selectedBookIndex");
		else
			selectedBookIndex = -1;
		
		// mSettings is first set here; doSearch writes the chosen range through it, so it must be
		// ready before any search.
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		int defaultSearchOption = mSettings.getInt("DefaultSearchOption", 0);
		int recentSearchRange = mSettings.getInt("RecentSearchRange", 0);
		// Picks the initial range from the saved default option; only the current-book case
		// depends on the intent, and it leaves the spinner unchanged when no book index was
		// passed.
		switch(defaultSearchOption){
		case Util.SEARCH_DEFAULT_OPTION_CURRENT_SELECTED:
			if(selectedBookIndex >= 0)
				mSearchSpinner.setSelection(selectedBookIndex +SPINNER_INDEX_OFFSET_FOR_THEME + SPINNER_INDEX_OFFSET);		
			break;
		case Util.SEARCH_DEFAULT_OPTION_RECENT:
			// RecentSearchRange is the spinner index stored by the last doSearch call.
			mSearchSpinner.setSelection(recentSearchRange);
			break;
		case Util.SEARCH_DEFAULT_OPTION_ALL:
			mSearchSpinner.setSelection(0);
			break;
		case Util.SEARCH_DEFAULT_OPTION_OT:
			mSearchSpinner.setSelection(1);
			break;
		case Util.SEARCH_DEFAULT_OPTION_NT:
			mSearchSpinner.setSelection(2);
			break;
		case Util.SEARCH_DEFAULT_OPTION_MOSES:
			mSearchSpinner.setSelection(3);
			break;
		default:
			// Options past the fixed ones map to spinner slots by removing Util's option offset
			// and adding 16.
			mSearchSpinner.setSelection(defaultSearchOption - Util.SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET + SPINNER_INDEX_OFFSET_FOR_THEME + SPINNER_INDEX_OFFSET);
			break;
		}
		
		mSearchSpinner.setOnItemSelectedListener(listenerForSpinner);
		// Long-press on a result opens the send and copy menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		initNewButtons();
		initBanner();
		initFooter();
	}

    /**
     * Wires the version-picker button and a button that empties both keyword fields; clearing the
     * fields leaves the resume cursor untouched.
     */
    private void initNewButtons() {
    	ImageButton btn_other_book = (ImageButton) findViewById(R.id.btn_other_book);
    	btn_other_book.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	showDialog(Util.SEL_ONE_VER);
			}});
    	
    	ImageButton btn_init_edittext = (ImageButton) findViewById(R.id.btn_init_edittext);
    	btn_init_edittext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mEditText.setText("");
				mEditText2.setText("");
			}});
    }
	
    private void initBanner() {
    }

    private void initFooter() {
    	ImageButton btn_footer_menu0 = (ImageButton) findViewById(R.id.btn_footer_menu0);
    	btn_footer_menu0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts a new instance of this search screen.
				Intent i = new Intent(getApplicationContext(), SearchView.class);
				SearchView.this.startActivity(i);
			}});
    	
    	ImageButton btn_footer_menu1 = (ImageButton) findViewById(R.id.btn_footer_menu1);
    	btn_footer_menu1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The toast names the new state: when autoscroll was on, it reports "disable" and
				// stores false. The speed flag is flipped as well, each change committed
				// separately.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SearchView.this);
				boolean autoScrollEnabled = settings.getBoolean("autoscroll_preference", false);
				boolean autoScrollSpeed = settings.getBoolean("autoscroll_speed_preference", false);
				
				String toastMsg;
				
				if(autoScrollEnabled)
					toastMsg = "disable";
				else
					toastMsg = "enable";
				
				Toast.makeText(SearchView.this, toastMsg, Toast.LENGTH_SHORT).show();
				
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("autoscroll_preference", !autoScrollEnabled);
				ed.commit();
				
				ed.putBoolean("autoscroll_speed_preference", autoScrollSpeed?false:true);
				ed.commit();
			}});
    	
    	ImageButton btn_footer_menu2 = (ImageButton) findViewById(R.id.btn_footer_menu2);
    	btn_footer_menu2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// HistoryList serves both bookmarks and history; the selectedMenu extra chooses
				// which.
				Intent i = new Intent(SearchView.this, HistoryList.class);
				i.putExtra("selectedMenu", "bookmark");
		    	SearchView.this.startActivity(i);
			}});
    	
    	ImageButton btn_footer_menu3 = (ImageButton) findViewById(R.id.btn_footer_menu3);
    	btn_footer_menu3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchView.this, HistoryList.class);
				i.putExtra("selectedMenu", "history");
		    	SearchView.this.startActivity(i);
			}});
    	
    	ImageButton btn_footer_menu4 = (ImageButton) findViewById(R.id.btn_footer_menu4);
    	btn_footer_menu4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchView.this, MemoList.class);
		    	SearchView.this.startActivity(i);
			}});
    	
    	ImageButton btn_footer_menu5 = (ImageButton) findViewById(R.id.btn_footer_menu5);
    	btn_footer_menu5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchView.this, UnderlineList.class);
		    	SearchView.this.startActivity(i);
			}});
    	
    	ImageButton btn_footer_menu6 = (ImageButton) findViewById(R.id.btn_footer_menu6);
    	btn_footer_menu6.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(Util.SEL_VER);
			}});
		
    	ImageButton btn_footer_menu7 = (ImageButton) findViewById(R.id.btn_footer_menu7);
    	btn_footer_menu7.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CustomDialogMore dialog = new CustomDialogMore(SearchView.this);
				dialog.show();
			}});
	}
    
    private void openBrowser(String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
    	intent.setData(uri);
    	startActivity(intent);
    }
    
    /**
     * Only records the chosen index; doSearch and the worker read mSelectedSearchArea when a
     * search runs.
     */
    AdapterView.OnItemSelectedListener listenerForSpinner = new AdapterView.OnItemSelectedListener() {     
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                int selectedIndex, long arg3) {
        	mSelectedSearchArea = selectedIndex;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		// isSaved is set by onPause, so on return the version, book and chapter globals revert to
		// their values when this screen was left, undoing changes other screens made to them.
		if(isSaved) {
			Util.BibleVer = mBibleVer;
			Util.gSelectedBookIndex = mSelectedBookIndex;
			Util.gSelectedChapter = mSelectedChapter;
			isSaved = false;
		}
		
		// After restoring, the selection is persisted and the title and background color are
		// applied.
		Util.savePreferenceOfSelectedBibleVers(this);
		Util.setTitle(this);
        mHeadLayout.setBackgroundColor(Util.gBackgroundColor);
        getListView().setBackgroundColor(Util.gBackgroundColor);
	}
	
	boolean isSaved = false;
	private void saveState() {
		isSaved = true;
		mBibleVer = Util.BibleVer;
		mSelectedBookIndex = Util.gSelectedBookIndex;
		mSelectedChapter = Util.gSelectedChapter;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}
	
	/**
	 * Context menu item ids; SEND and SEND_WHOLE share the share-intent path.
	 */
	final int SEND = 12;
	final int COPY_VERSE = 13;
	final int COPY_WHOLE = 14;
	final int SEND_WHOLE = 15;
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent i = new Intent(this, VerseList.class);
		
		String verse = mVersesReturned.get(position);
		String strBookPosition = mBookPositions.get(position);
		// Book position comes from the parallel mBookPositions list, not from the displayed text,
		// because the book number was removed from each result line.
		int bookPosition = Util.getBookPosition(strBookPosition);
		
		// Result text begins "(n) "; skipping past ")" and the following space removes that
		// numbering.
		verse = verse.substring(verse.indexOf(")")+2); // trim result order
		
		// Verse number is the text between the colon and the next space; for trimmed text whose
		// first space is followed by "3:16 ", this yields 16.
		int verseNumber = Integer.parseInt(
				verse.substring(verse.indexOf(":")+1)
					.subSequence(0, verse.substring(verse.indexOf(":")+1).indexOf(" ")).toString());
		
		i.putExtra("type", "search");
		// Chapter is the text between the first space and the colon, 3 in the same example; the
		// reading position is stored before VerseList starts so it can open there.
		Util.saveCurentReadingPositionInSpecialCase(this, bookPosition + 1,
				Integer.parseInt(verse.substring(verse.indexOf(" ")+1, verse.indexOf(":"))),
				verseNumber);
		
		startActivity(i);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(getResources().getString(R.string.text_select_menu));

	    menu.add(0, SEND, 0, R.string.menu_verse_send);
	    menu.add(0, COPY_VERSE, 0, R.string.menu_copy_verse);
	    
	    // Whole-result send and copy are offered only while fewer than 200 results are listed.
	    if(mArrAdapter.getCount() < 200) {
	    	menu.add(0, SEND_WHOLE, 0, R.string.menu_send_whole);
	    	menu.add(0, COPY_WHOLE, 0, R.string.menu_copy_whole);
	    }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String targetText;
		
		if(item.getItemId() == COPY_WHOLE || item.getItemId() == SEND_WHOLE)
			targetText = getWholeText();
		else {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// A single result is taken from the tapped row and stripped of its "(n) " numbering.
			targetText = getListView().getItemAtPosition(info.position).toString();
			targetText = targetText.substring(targetText.indexOf(")")+2); // trim result order
		}
		
		switch (item.getItemId()) {
			case COPY_VERSE:
				clipboard.setText(targetText);
				Util.showMessage(this, getResources().getString(R.string.text_notice),
						getResources().getString(R.string.text_copied_selected_verses));
				return true;
			case COPY_WHOLE:
				clipboard.setText(targetText);

				Util.showMessage(this, getResources().getString(R.string.text_notice),
						getResources().getString(R.string.text_copied_search_results));
				return true;
			case SEND_WHOLE:
			case SEND:
			  	// Both send items share the text through the system chooser as plain text.
			  	Intent it = new Intent(Intent.ACTION_SEND);  
			 	it.putExtra(android.content.Intent.EXTRA_TEXT, targetText);
			  	it.setType("text/plain");
			    startActivity(Intent.createChooser(it,
			    		getResources().getString(R.string.menu_verse_send)));
			  	return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Builds a header with the keyword(s) and result count, then one line per result without its
	 * numbering.
	 */
	String getWholeText() {
		String contents = "";
		String query2 = "";
		// A second keyword is shown after a comma, e.g. keywords "love" and "world" appear as
		// "love,world".
		if(!mQuery2.equals(""))
			query2 = "," + mQuery2;

		contents += getResources().getString(R.string.text_search_results) + "(" + getResources().getString(R.string.text_keyword) + ": \""+ mQuery + query2 + "\")"
				 + getResources().getString(R.string.text_total_count) + " " +
				mVersesReturned.size() + getResources().getString(R.string.text_found_verses) + "\n";

		
		for(String temp : mVersesReturned)
			contents += "\n" + temp.substring(temp.indexOf(")")+2); // trim result order
		
		return contents;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Enter in either field starts or resumes a search, the same as the search button.
	    if(keyCode == KeyEvent.KEYCODE_ENTER)
		doSearch();
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog contents come from Util.getDialog for every id.
		return Util.getDialog(this, id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    // Removing the version dialogs makes the next showDialog build them again through
	    // onCreateDialog instead of reusing the cached one.
	    if(id == Util.SEL_VER || Util.SEL_ONE_VER == id)
		removeDialog(id);
	}
	
	SharedPreferences mSettings;
	/**
	 * Keywords of the current search, trimmed and lowercased; matching lowercases each line to
	 * compare.
	 */
	String mQuery="", mQuery2="";
	/**
	 * Staging list the worker fills; only its first acomplishedListSize entries are moved to the
	 * adapter.
	 */
	ArrayList<String> temp = new ArrayList<String>();
	final int CANCEL_SEARCHING = 0;
	
	/**
	 * Resume cursor: file 1 with book -1 means a fresh search; all three at -1 after a run means
	 * the range is finished.
	 */
	int recentFileIndex = -1;
	int recentChapterSeq = -1, recentBookIndex = -1;
	
	/**
	 * Keywords of the previous search, compared to tell a new search from a resumed one.
	 */
	String recentSearchKeyword = "";
	String recentSearchKeyword2 = "";
	
	/**
	 * Running count of matches in fully read files or chapters across all runs of one search; used
	 * for result numbering and messages.
	 */
	int listSizeUntilPrviousFile = 0;
	/**
	 * Matches from fully read files or chapters in the current run; partial-file matches in temp
	 * beyond this count are never shown.
	 */
	int acomplishedListSize = 0;
	/**
	 * Translation used by the previous search, compared by reference with Util.BibleVer.
	 */
	String currentBibleVer = Util.BibleVer; 
	int mSelectedSearchArea = 0; 
	
	private View.OnClickListener mBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doSearch();
		}
	};
	
	/**
	 * Starts a new search or resumes the previous one. Runs on the UI thread, sets up the progress
	 * dialog, then hands the scan to a worker thread.
	 */
	void doSearch() {
		// Remember the selected search range
		SharedPreferences.Editor editor = mSettings.edit();
		// The range is saved even when the search is then refused, so the recent-range default
		// reflects the last attempt.
		editor.putInt("RecentSearchRange", mSelectedSearchArea);
	
		editor.commit();
		
		mQuery = mEditText.getText().toString().trim().toLowerCase();
		mQuery2 = mEditText2.getText().toString().trim().toLowerCase();
		((SearchAdapter)mArrAdapter).setKeywords(mQuery, mQuery2);
		
		// An empty first keyword does nothing, even if the second field has text.
		if (!mQuery.equals("")) {
			// A one-character first keyword over the whole range or OT shows a notice instead of
			// searching, unless a different second keyword is given; e.g. "a" is refused there but
			// allowed within NT.
			if (mQuery.length() <= 1 && (mSelectedSearchArea == 0 || mSelectedSearchArea == 1)	
					&& (mQuery2.length() == 0 || mQuery.equals(mQuery2)))
					Util.showMessage(activity, "알림", "검색어A에 두 글자 이상 입력하세요.");
			else {
				// Any change of keyword, translation or range starts over from file 1 with no book
				// or chapter cursor and a zero running count.
				if(!mQuery.equals(recentSearchKeyword) 
						|| !mQuery2.equals(recentSearchKeyword2)
						|| currentBibleVer != Util.BibleVer
						|| currentSearchArea != mSelectedSearchArea) {
					recentSearchKeyword = mQuery;
					recentSearchKeyword2 = mQuery2;
					currentSearchArea = mSelectedSearchArea;
					recentFileIndex = 1;
					recentBookIndex = -1;
					recentChapterSeq = -1;
					listSizeUntilPrviousFile = 0;
					currentBibleVer = Util.BibleVer;
				}
				else {
					// All cursors at -1 only happen after a run reached the end of its range, so a
					// repeat search just reports that it is finished.
					if(recentBookIndex == -1 && recentChapterSeq == -1
							&& recentFileIndex == -1) {
						Util.showMessage(activity,
								getResources().getString(R.string.text_notice),
								getResources().getString(R.string.text_search_finished));
						return;
					}
					else if(!(recentFileIndex == 1 && recentBookIndex == -1))
						Util.showMessage(activity,
							getResources().getString(R.string.text_notice),
							getResources().getString(R.string.text_same_keyword));
				}

				mPDialog = new ProgressDialog(activity);
				mPDialog.setIndeterminate(true);
				mPDialog.setCancelable(true);
				mPDialog.setTitle(getResources().getString(R.string.text_searching));
				mPDialog.setMessage(getResources().getString(R.string.text_take_time) + "\n"
						+ getResources().getString(R.string.text_waiting));
				
	        	mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// The flag is polled once per line by the worker; a cancel after the
						// worker ended is ignored.
						if(worker.isAlive())
							isBackButtonPressed = true;
					}
				});
				mPDialog.show();
				
				// Called on the UI thread, runOnUiThread runs this at once, so the old results are
				// cleared before the worker starts; a resume keeps them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(recentFileIndex == 1 && recentBookIndex == -1) {
							mArrAdapter.clear();
							mBookPositions.clear();
						}

					}
				});
				
				worker = new Thread (new Runnable() {
					@Override
					public void run() {
						// Staging and the per-run count reset each run, while the running total
						// keeps counting from earlier runs.
						currentLine = "";
						temp.clear();
						acomplishedListSize = 0;
						
						// Files are scanned from the saved index up to Util.NUM_FILES, so a resume
						// restarts at the file that was being read.
						for(int i=recentFileIndex; i<=Util.NUM_FILES; i++) {
							
							int fileIndexOfSelectedBook=1, selectedBookIndex = 0;
							
							// Maps the range to data files: OT reads files 1-5, NT files 6 onward,
							// each theme one or two files (theme slot 6 reads 4 and 5), and themes
							// 9-15 file 7.
							switch(mSelectedSearchArea) {
							case 0: break;
							case 1 :
								if(i>5)
									shouldSkip = true;
								break;
							case 2 :
								if(i<=5)
									shouldSkip = true;
								break;
							case 3: // only moses
								if(i>2)
									shouldSkip = true;
								break;
							case 4: // 역사서
								if(2<=i && i<=3);
								else
									shouldSkip = true;
								break;									
							case 5: // 서정서
								if(4<=i && i<=4);
								else
									shouldSkip = true;
								break;									
							case 6: // 대선지(Major Prophets)
								if(4<=i && i<=5);
								else
									shouldSkip = true;
								break;									
							case 7:
								if(5<=i && i<=5);
								else
									shouldSkip = true;
								break;
							case 8:
								if(6<=i && i<=6);
								else
									shouldSkip = true;
								break;									
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
								if(7<=i && i<=7);
								else
									shouldSkip = true;
								break;
							default:
								// A single book picks one file by index range, e.g. spinner 26 is
								// book 10, which is below 17 and so file 3.
								selectedBookIndex = mSelectedSearchArea - SPINNER_INDEX_OFFSET - SPINNER_INDEX_OFFSET_FOR_THEME;
								if(selectedBookIndex < 4)
									fileIndexOfSelectedBook = 1;
								else if(selectedBookIndex < 10)
									fileIndexOfSelectedBook = 2;
								else if(selectedBookIndex < 17)
									fileIndexOfSelectedBook = 3;
								else if(selectedBookIndex < 23)
									fileIndexOfSelectedBook = 4;
								else if(selectedBookIndex < 39)
									fileIndexOfSelectedBook = 5;
								else if(selectedBookIndex < 43)
									fileIndexOfSelectedBook = 6;
								else if(selectedBookIndex < 66)
									fileIndexOfSelectedBook = 7;
								
								if(fileIndexOfSelectedBook!=i)
									shouldSkip = true;
								
								break;
							}
							
							if(shouldSkip == false) {
								try {
									// The file index is recorded before reading so a cancel or
									// later resume reopens this file.
									recentFileIndex = i;
										
									File datafile = new File(Util.gDataRoot + File.separator + Util.BibleVer + i + ".bdf" );
							   
									FileInputStream fis = new FileInputStream(datafile);
								    // Data files are decoded with the MS949 charset.
								    InputStreamReader isr = new InputStreamReader(fis, "MS949");
									BufferedReader br = new BufferedReader(isr);
									
									int n = 0;

									while((currentLine = br.readLine()) != null) {
										// Cancel flushes completed files first, then the posted
										// trim drops mBookPositions entries past the adapter
										// count, i.e. those of the partially read file. Both
										// runnables run in posting order, so the trim sees the
										// flushed adapter. recentFileIndex still names this file,
										// so a resume reads it again from the top.
										if(isBackButtonPressed) {
											isBackButtonPressed = false;
											mPDialog.dismiss();
						            		
											br.close();
											isr.close();

											updateResultList();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													for(int i = mBookPositions.size();  mArrAdapter.getCount() < i; i--)
														mBookPositions.remove(i - 1);
													
													if(listSizeUntilPrviousFile == 0)
														Util.showMessage(activity,
																getResources().getString(R.string.text_notice),
																getResources().getString(R.string.text_no_search_result));
													else {
														Util.showMessage(activity,
																getResources().getString(R.string.text_notice),
																getResources().getString(R.string.text_search_canceled) + "\n"
																+listSizeUntilPrviousFile + getResources().getString(R.string.text_found_verses));
													}
													
												}
											});
						            		
											return;
										}
										
										// Offset is the first space at or after the first colon,
										// the end of the verse reference; with no such space the
										// search starts at 0.
										int offset = currentLine.indexOf(" ", currentLine.indexOf(":"));
										if(offset < 0)
											offset = 0;
										
										String currentLineIngnoreingCase = currentLine.toLowerCase();
			                            // Both keywords must appear in the lowercased text from
			                            // that space onward, so the book number and reference
			                            // digits never match; an empty second keyword always
			                            // passes.
			                            if(currentLine.indexOf(" ", offset) >= 0 &&
			                                			currentLineIngnoreingCase.substring(currentLineIngnoreingCase.indexOf(" ", offset)).contains(mQuery))
			          
			                            	if((mQuery2.equals(""))	|| (currentLineIngnoreingCase.substring(currentLineIngnoreingCase.indexOf(" ", offset)).contains(mQuery2))) {
			                            	    // Whole, OT and NT ranges take every matching line
			                            	    // of the files already chosen by the switch.
			                            	    if(mSelectedSearchArea < SPINNER_INDEX_OFFSET) {
			                            	    	n++;
			                            	    	
			                            	    	// Numbering continues from earlier files and runs,
			                            	    	// e.g. with 12 earlier matches the third match here
			                            	    	// shows as "(15)".
			                            	    	temp.add("(" + (listSizeUntilPrviousFile + n) + ") " + currentLine.substring(2)); // leave out Bible book number
			                            	    	mBookPositions.add(currentLine.substring(0, 2));
				                            	}
			                            	    else if(mSelectedSearchArea < SPINNER_INDEX_OFFSET_FOR_THEME + SPINNER_INDEX_OFFSET) {
			                            	    	// Themes filter by the line's two-digit book prefix,
			                            	    	// built as index+1 with a leading zero below 9, e.g.
			                            	    	// entry 4 gives "05" and entry 43 gives "44".
			                            	    	int tempBookIndexInATheme[] = bookIndexInTheme[mSelectedSearchArea - SPINNER_INDEX_OFFSET];
			                            	    	for(int iInTheme = 0; iInTheme < tempBookIndexInATheme.length; iInTheme++) {
			                            	    		String strBookSqeuence;
			                            	    		if(tempBookIndexInATheme[iInTheme] < 9)
			                            		    		strBookSqeuence = "0" + (tempBookIndexInATheme[iInTheme]+1);
			                            		    	else
			                            		    		strBookSqeuence = "" + (tempBookIndexInATheme[iInTheme]+1);
			                            	    		
			                            		    	if(currentLine.startsWith(strBookSqeuence)) {
			                            		    		n++;

			                            		    		temp.add("(" + (listSizeUntilPrviousFile + n) + ") " + currentLine.substring(2)); // leave out Bible book number
			                            		    		mBookPositions.add(currentLine.substring(0, 2));
			                            		    		// Stops at the first matching book so a line is
			                            		    		// added once.
			                            		    		break;
			                            		    	}
			                            	    	}
			                            	    }
			                            	    else {
			                            	    	// selectedBookIndex was set by the switch for this
			                            	    	// file; only lines of that book are kept.
			                            	    	String bookSequence;
			                            		    if(selectedBookIndex<9)
			                            			    	bookSequence = "0" + (selectedBookIndex + 1);
			                            		    else
			                            			    	bookSequence = "" + (selectedBookIndex + 1);
			                            		    
			                            		    if(currentLine.startsWith(bookSequence)) {
			                            			    	n++;
			                            			    	
			                            			    	temp.add("(" + (listSizeUntilPrviousFile + n) + ") " + currentLine.substring(2)); // leave out Bible book number
			                            			    	mBookPositions.add(currentLine.substring(0, 2));
			                            		    }
			                            	    }
				                            	    
			                            	}                              
									}
										
									br.close();
									isr.close();
			                        // Counts advance only after a file is fully read, which keeps
			                        // a cancelled file's matches out of the flush.
			                        listSizeUntilPrviousFile += n;
			                        acomplishedListSize += n;
								}
								catch(Throwable e) {
									// Any failure in the file path, such as a missing data file,
									// switches to a zipped archive for this translation: first in
									// the data root unless the version ends in "_hs", then a copy
									// under "restrict" when one of two listed packages is
									// installed.
									final File optimizedFile = new File(Util.gDataRoot + File.separator + Util.BibleVer + ".lfa");
									final File nonFreeOptimizatedFile = new File(Util.gDataRoot + File.separator + "restrict" + File.separator + Util.BibleVer + ".lfa");
									if(optimizedFile.exists() && !Util.BibleVer.endsWith("_hs")) {
										doSearchFromOptimizedFile(optimizedFile);
									}
									else if(nonFreeOptimizatedFile.exists()
											&& (Util.nonFreeDataExist("org.minenix.android.bible.data.NKRV") || Util.nonFreeDataExist("org.minenix.android.bible.audio.NKRV"))) {
										doSearchFromOptimizedFile(nonFreeOptimizatedFile);
									}
									else {
										// No archive either: the dialog closes and an error asks
										// for another translation.
										mPDialog.dismiss();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Util.showMessage(activity, getResources().getString(R.string.text_error),
														getResources().getString(R.string.text_no_bible_data_change_translation));
											}
										});
										
									}
									
									// The archive search runs over the whole range from its own
									// book and chapter cursor, so the worker ends here instead of
									// continuing the file loop.
									return;
								}
							}
							else
								shouldSkip = false;
						}
						
						// Leaving the loop means the range's last file is finished, which marks the
						// search as done, whether or not that file is file 7.
						recentFileIndex = -1;
						updateResultList();
					}	
		        });
		        worker.start();
			}
		} // end of if(!mQuery.equals(""))
	}
	
	/**
	 * Line being scanned, shared by both search paths.
	 */
	String currentLine;
	
	/**
	 * Archive search, called on the worker thread. Each zip entry holds one chapter, so resume
	 * works per book and chapter using recentBookIndex and recentChapterSeq.
	 */
	void doSearchFromOptimizedFile(File optimizedFile) {
		currentLine = "";
		temp.clear();
		acomplishedListSize = 0;
		
		int lastBookIndex, lastChapterSeq;
		
		// A -1 book cursor starts the range at its first book, chapter 1; otherwise the saved
		// cursor is kept, e.g. NT starts at book 39 and ends at 65.
		switch(mSelectedSearchArea) {
		case 0: 
			if(recentBookIndex==-1) {recentBookIndex = 0; recentChapterSeq = 1;}
			lastBookIndex = 65; 
			break;
		case 1 : // Old Testament(OT: Old Testament)
			if(recentBookIndex==-1) {recentBookIndex = 0; recentChapterSeq = 1;}
			lastBookIndex = 38;  
			break;
		case 2 : // New Testament(NT: New Testament)
			if(recentBookIndex==-1) {recentBookIndex = 39; recentChapterSeq = 1;}
			lastBookIndex = 65; 
			break;
		default:
		    	if(mSelectedSearchArea < SPINNER_INDEX_OFFSET_FOR_THEME + SPINNER_INDEX_OFFSET) {
			    	int tempBookIndexInATheme[] = bookIndexInTheme[mSelectedSearchArea - SPINNER_INDEX_OFFSET];
			    	
			    	if(recentBookIndex==-1) {recentBookIndex = tempBookIndexInATheme[0]; recentChapterSeq = 1;}
			    	lastBookIndex = tempBookIndexInATheme[tempBookIndexInATheme.length-1];
		    	}
		    	else {
			    	// A single book always resets the book cursor to that book and keeps a saved
			    	// chapter.
			    	recentBookIndex = mSelectedSearchArea - SPINNER_INDEX_OFFSET - SPINNER_INDEX_OFFSET_FOR_THEME;
			    	if(recentChapterSeq==-1) recentChapterSeq = 1;
			    	lastBookIndex = recentBookIndex;
		    	}
			
			break;
		}
		
		try {
			ZipFile zf = new ZipFile(optimizedFile);

        	for(int b = recentBookIndex; b <= lastBookIndex; b++) {
        		
        		if(mSelectedSearchArea >= SPINNER_INDEX_OFFSET && mSelectedSearchArea < SPINNER_INDEX_OFFSET_FOR_THEME + SPINNER_INDEX_OFFSET) {
        	    	int tempBookIndexInATheme[] = bookIndexInTheme[mSelectedSearchArea - SPINNER_INDEX_OFFSET];
        			// Maps a book to its position in a theme row by counting back from the row's
        			// last entry, e.g. row {44..52} with 48 negated: b=48 gives position 4, entry
        			// -48, so the book is skipped.
        			int matchedIndexWithBookIndexInATheme = tempBookIndexInATheme.length -1 - (lastBookIndex - b);
        			if(tempBookIndexInATheme[matchedIndexWithBookIndexInATheme] < 0)
        				continue;
        		}

        		recentBookIndex = b;
        		
        		// Chapter counts come from Util.numOfChapters, indexed by 0-based book.
        		lastChapterSeq = Util.numOfChapters[b];
        		
	        	for(int i=recentChapterSeq; i<=lastChapterSeq; i++) {
	        		// The chapter is recorded before reading so a cancel resumes at this chapter.
	        		recentChapterSeq = i;

	        		String strSelectedBookIndex = (recentBookIndex < 9)? "0" : "";
					strSelectedBookIndex += (recentBookIndex + 1);
					
	        		// Entry names join version, padded book number and chapter, e.g. book index 0,
	        		// chapter 3 gives version + "01_3.lfb".
	        		String optimizedFileName = Util.BibleVer + strSelectedBookIndex + "_" + recentChapterSeq + ".lfb";
					
					InputStream is = zf.getInputStream(zf.getEntry(optimizedFileName));
	
					InputStreamReader isr = new InputStreamReader(is);
											
					BufferedReader br = new BufferedReader(isr, 8129);

					int n = 0;
					while((currentLine = br.readLine()) != null) {
						// Cancel here mirrors the file path: completed chapters are flushed, the
						// partial chapter's positions are trimmed, and the zip is closed.
						if(isBackButtonPressed) {
							isBackButtonPressed = false;
							mPDialog.dismiss();
		            		
							br.close();
							isr.close();
							zf.close();

							updateResultList();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for(int i = mBookPositions.size();  mArrAdapter.getCount() < i; i--)
										mBookPositions.remove(i - 1);
									
									if(listSizeUntilPrviousFile == 0)
										Util.showMessage(activity,
												getResources().getString(R.string.text_notice),
												getResources().getString(R.string.text_no_search_result));
									else {
										Util.showMessage(activity,
												getResources().getString(R.string.text_notice),
												getResources().getString(R.string.text_search_canceled) + "\n" 
												+listSizeUntilPrviousFile + getResources().getString(R.string.text_found_verses));
									}
								}
							});
		            		
							return;
						}
						
						int offset = currentLine.indexOf(" ", currentLine.indexOf(":"));
						
						String currentLineIngnoreingCase = currentLine.toLowerCase();
                            if(currentLine.indexOf(" ", offset) >= 0 &&
                            		currentLineIngnoreingCase.substring(currentLineIngnoreingCase.indexOf(" ", offset)).contains(mQuery))
		          
	                            	if((mQuery2.equals(""))	|| (currentLineIngnoreingCase.substring(currentLineIngnoreingCase.indexOf(" ", offset)).contains(mQuery2))) {
		    	                            	    	// No book filter is needed because each entry holds
		    	                            	    	// one book's chapter.
		    	                            	    	n++;
		    	                            	    	
		    	                            	    	temp.add("(" + (listSizeUntilPrviousFile + n) + ") " + currentLine.substring(2)); // leave out Bible book number
		    	                            	    	mBookPositions.add(currentLine.substring(0, 2));
		                            	}
                                                             
					}
	
					br.close();
					isr.close();
	                // Counts advance per completed chapter.
	                listSizeUntilPrviousFile += n;
	                acomplishedListSize += n;
        		}
	        	
	    		// After a book's last chapter the chapter cursor resets to 1 so the next book
	    		// starts at its beginning.
	    		if(recentChapterSeq==lastChapterSeq) recentChapterSeq = 1;        		
        	}
        	zf.close();
        	
        	// Reaching the last book marks the search finished, so a repeat search only reports
        	// completion.
        	if(recentBookIndex==lastBookIndex) {
        		recentBookIndex = -1;
        		recentChapterSeq = -1;
        		recentFileIndex = -1;
        	}
        } catch(Throwable e) {
        	e.printStackTrace();
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        	        Util.showMessage(activity,
        					getResources().getString(R.string.text_error),
        					getResources().getString(R.string.text_error_on_data_file),
        					Toast.LENGTH_LONG);
        		}; 
        	});
            return;
        }
		
		updateResultList();
	}

	/**
	 * Posts the flush to the UI thread: staged matches go into the adapter, the dialog closes and
	 * the total is reported.
	 */
	void updateResultList() {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only matches from fully read units are added, leaving a partial file's staged
				// lines behind.
				for(int i = 0; i < acomplishedListSize; i++)
					mArrAdapter.add(temp.get(i));

				
				mPDialog.dismiss();
				temp.clear();
				// The message reports the running total across runs, not just this run's
				// additions.
				if(listSizeUntilPrviousFile == 0)
					Util.showMessage(activity,
							getResources().getString(R.string.text_notice),
							getResources().getString(R.string.text_no_search_result));
				else
					Util.showMessage(activity,
							getResources().getString(R.string.text_notice),
							listSizeUntilPrviousFile + getResources().getString(R.string.text_found_verses));
			}
        });
	}
	
	/**
	 * Set per file by the range switch and cleared after a skipped file.
	 */
	boolean shouldSkip = false; 
	/**
	 * Range used by the previous search, compared to decide between reset and resume.
	 */
	int currentSearchArea = 0;

	Thread worker;
	
	boolean isBackButtonPressed = false;
	
	/**
	 * Full-screen translucent dialog with five buttons that each start an action and then close
	 * the dialog.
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
            
            // Dims the screen behind the dialog to 80 percent.
            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.8f;
            getWindow().setAttributes(lpWindow);

            setContentView(R.layout.custom_dialog2);
            setLayout();
        }
        
        private void setLayout() {
            btn_dialog_menu1 = (Button) findViewById(R.id.btn_dialog_menu1);
            btn_dialog_menu1.setText(R.string.menu_report_issue);
            btn_dialog_menu1.setVisibility(Button.VISIBLE);
            btn_dialog_menu1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Util.sendIssueReport();
					dismiss();
				}});
            
            btn_dialog_menu2 = (Button) findViewById(R.id.btn_dialog_menu2);
            btn_dialog_menu2.setText(R.string.menu_read_check_table);
            btn_dialog_menu2.setVisibility(Button.VISIBLE);
            btn_dialog_menu2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchView.this, ReadCheckTable.class);
					SearchView.this.startActivity(intent);
					dismiss();
				}});
            
            btn_dialog_menu3 = (Button) findViewById(R.id.btn_dialog_menu3);
            btn_dialog_menu3.setText(R.string.menu_download);
            btn_dialog_menu3.setVisibility(Button.VISIBLE);
            btn_dialog_menu3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchView.this, AddBibleData.class);
					SearchView.this.startActivity(intent);
					dismiss();
				}});
            
            btn_dialog_menu4 = (Button) findViewById(R.id.btn_dialog_menu4);
            btn_dialog_menu4.setText(R.string.menu_help);
            btn_dialog_menu4.setVisibility(Button.VISIBLE);
            btn_dialog_menu4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
			    	// Shown through the activity so the dialog comes from Util.getDialog like the
			    	// others.
			    	SearchView.this.showDialog(Util.HELP);
					dismiss();
				}});
            
            btn_dialog_menu5 = (Button) findViewById(R.id.btn_dialog_menu5);
            btn_dialog_menu5.setText(R.string.menu_settings);
            btn_dialog_menu5.setVisibility(Button.VISIBLE);
            btn_dialog_menu5.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchView.this, Settings.class);
					SearchView.this.startActivity(intent);
					dismiss();
				}});
        }
	}

}
