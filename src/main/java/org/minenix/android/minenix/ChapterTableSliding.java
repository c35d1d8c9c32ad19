/*
 * Shows one swipeable page per book, 66 in all, inside a WorkspaceView, each page holding a grid
 * of chapter cells coloured by read status. onCreate inflates every page with an empty table.
 * onResume refreshes the book-name labels and builds the tables for the current book and two on
 * each side. A touch-down anywhere on a page calls fillScreens, which builds tables further out
 * only when they are still empty. Tapping a chapter saves the reading position and opens
 * VerseList, while a long press offers marking the chapter or the whole book read or unread for
 * all selected versions. The statics Util.gSelectedBookIndex and Util.gSelectedChapter carry the
 * selection between these steps.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.minenix.android.minenix.util.WorkspaceView;

// 권, 장 선택 표
public class ChapterTableSliding extends Activity{

	/**
	 * Screen index equals book index 0..65, and getCurrentScreen() is what pause, fillScreens, the
	 * context actions and search read to learn which book is shown.
	 */
	WorkspaceView mWorkSpace;
	// 권마다 하나씩 workspace 에 들어가는 layout
	LinearLayout[] arrLayout;

	/**
	 * Options-menu ids use offsets 0, 1, 2, 3, 6, 7, 8, 13, 14 and 15 from Menu.FIRST, and the
	 * context-menu ids further down use 9 to 12, so no value is shared between the two menus.
	 */
	private final static int SEL_VER_ID = Menu.FIRST + 2;
	private final static int SEL_ONE_VER_ID = Menu.FIRST + 3;
	private final static int SEARCH_ID = Menu.FIRST + 6;
	private final static int MY_UNDERLINE_LIST_ID = Menu.FIRST + 7;
	private final static int MY_MEMO_LIST_ID = Menu.FIRST + 8;
	private final static int HELP_ID = Menu.FIRST + 15;
	private final static int SETTINGS_ID = Menu.FIRST + 13;
	private final static int REPORTISSUE_ID = Menu.FIRST + 14;

	String bookName;
	int bookPosition;
	/**
	 * Cells per table row; the last row index is (n-1)/5, so a 50-chapter book gives rows 0..9 and
	 * a 6-chapter book gives rows 0..1.
	 */
	final int MAX_NUM_ROW_ITEM = 5;
	TableLayout mTableLayout[];
	private BibleDbAdapter mDbHelper;
	/**
	 * Scratch list, refilled by generateTable for each selected version in turn.
	 */
	ArrayList<Integer> mReadChapterList;
	Button tvBookName[];
	/**
	 * The cell whose context menu is open, recoloured by onContextItemSelected after a
	 * single-chapter action.
	 */
	TextView textViewForCheck;
	/**
	 * Per book, every cell in creation order, filler cells included, so index j is chapter j+1 for
	 * j below the chapter count.
	 */
	ArrayList<TextView> mTextViewList[];
	/**
	 * Notices picked at random when a filler cell is tapped.
	 */
	String[] message;
	Activity act;
	private final static int READ_CHECK_ID = Menu.FIRST + 9;
	final static private int READ_UNCHECK_ID = Menu.FIRST + 10;
	final static private int BOOKREAD_CHECK_ID = Menu.FIRST + 11;
	final static private int BOOKREAD_UNCHECK_ID = Menu.FIRST + 12;
	final static private int BOOKMARK_ID = Menu.FIRST;
	final static private int HISTORY_ID = Menu.FIRST + 1;
	/**
	 * Assigned only in generateTable; the context menu and its actions read it, and onResume
	 * always builds at least one table first.
	 */
	ArrayList<String> selectedBibleVer;
	/**
	 * True only between onCreate and the first onResume that follows it.
	 */
	boolean isFromCreate = false;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// 선택된 책 번호를 가져온다.
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry the "bookPosition" extra; getExtras() returns null when
		// an intent has no extras at all.
		Util.gSelectedBookIndex = extras.getInt("bookPosition");
		bookPosition = Util.gSelectedBookIndex;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		mWorkSpace = new WorkspaceView(this, null, bookPosition);
		mWorkSpace.setTouchSlop(35); //better handle scroll to next screen
		
		this.act = this;
		
		// Every per-book array here has 66 slots, indexed by book 0..65.
		mTextViewList = new ArrayList[66];
		for(int i = 0; i < mTextViewList.length; i++)
		{
			mTextViewList[i] = new ArrayList<TextView>();
		}

		mDbHelper = new BibleDbAdapter(this);
		
		mReadChapterList = new ArrayList<Integer>();

		String[] init_message = {
				getResources().getString(R.string.text_holy_fruit_1),
				getResources().getString(R.string.text_holy_fruit_2),
				getResources().getString(R.string.text_holy_fruit_3),
				getResources().getString(R.string.text_holy_fruit_4),
				getResources().getString(R.string.text_holy_fruit_5),
				getResources().getString(R.string.text_holy_fruit_6),
				getResources().getString(R.string.text_holy_fruit_7),
				getResources().getString(R.string.text_holy_fruit_8),
				getResources().getString(R.string.text_holy_fruit_9),
		};
		message = init_message;

		mTableLayout = new TableLayout[66];

		arrLayout = new LinearLayout[66];
		tvBookName = new Button[66];
		
		// All pages are inflated up front, but their tables stay empty until generateTable runs;
		// fillScreens treats a table with no rows as not yet built.
		for( int	 i = 0; i < 66; i++ ){
			// chaptertable은 각각의 권에 해당하는 항목을 가진 layout파일이다.
			arrLayout[i] = (LinearLayout)inflater.inflate(R.layout.chaptertable, null, false);
			arrLayout[i].setClickable(true);
			// The page-level touch listener is what triggers fillScreens when a swipe starts.
			arrLayout[i].setOnTouchListener(getOnLayoutTouchListener());
			tvBookName[i] = (Button)arrLayout[i].findViewById(R.id.book_name); 
			mTableLayout[i] = (TableLayout)arrLayout[i].findViewById(R.id.table);

			mWorkSpace.addView(arrLayout[i]);
		}
		
		setContentView(mWorkSpace);
		// Makes the following onResume skip the explicit setCurrentScreen and scrollToScreen
		// calls.
		isFromCreate = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.setTitle(this);

		Util.readStylePreferences(this);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// 축약방식1이 설정되었을 경우
		String bookNameOption1Preference = settings.getString("booknameoption1_preference",
				getResources().getString(R.string.default_book_name_option_1));
		// Both label arrays are re-read on every resume, so a change made in Settings shows when
		// the user comes back.
		Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);

		// 축약방식2가 설정되었을 경우
		String bookNameOption2Preference = settings.getString("booknameoption2_preference",
				getResources().getString(R.string.default_book_name_option_2));
		Util.gArrayForBookNameOption2 = Util.getArrayForBookNameOption2(bookNameOption2Preference);

		for (int i = 0; i < 66; i++) {
			bookName = Util.gArrayForBookNameOption1[i];
			// With first name A and second name B the label reads "A(B)"; a null second array
			// leaves just "A".
			tvBookName[i].setText(bookName + (Util.gArrayForBookNameOption2 == null ? ""
					:"(" + Util.gArrayForBookNameOption2[i] + ")"));
			tvBookName[i].setOnClickListener(getOnBookNameClickListener());
		}
		
		bookPosition = Util.gSelectedBookIndex;
		mWorkSpace.setDefaultScreen(bookPosition);
		
		// 현재 권과 앞뒤 두 권의 표만 미리 그린다.
		for (int i = bookPosition - 2; i < (bookPosition + 3); i++) {
			if(0 <= i && 66 > i) generateTable(i);
		}
		// On later resumes the workspace is moved to the index onPause stored, or to one another
		// screen set in Util.gSelectedBookIndex.
		if(!isFromCreate)
		{
			mWorkSpace.setCurrentScreen(bookPosition);
			mWorkSpace.scrollToScreen(bookPosition);
		}
		
		isFromCreate = false;
	}
	
	/* 현재 브라우징하고 있는 위치를 저장. 다시 본 화면으로 돌아왔을 때
	 * 최근에 읽던 화면을 보여줄 수 있도록 한다. */
	@Override
	protected void onPause() {
		super.onPause();
		// Stores the shown book so the next onResume reopens it.
		Util.gSelectedBookIndex = mWorkSpace.getCurrentScreen();
	}

	// 각 해당 권의 몇장에 해당하는 표를 그려주는 함수
	void generateTable(int i) {
		// Refreshed on every build, so a version change made elsewhere applies to newly built
		// tables and to the context menu.
		this.selectedBibleVer = Util.getSelectedBibleVerions();
		// 설정된 번역의 장의 개수를 가져온다.
		int numOfChapter = Util.numOfChapters[i];
		// Example: 52 chapters gives (52-1)/5 = 10, so rows 0..10 are built, eleven rows in all.
		int indexOfLastRow = (numOfChapter-1)/MAX_NUM_ROW_ITEM;

			mReadChapterList.clear();
			mDbHelper.open();

			int j=0;
			// Every flag starts true and any version lacking a record clears it, so a chapter
			// shows as read only if all selected versions have it; with no versions selected every
			// chapter shows read.
			ArrayList<Boolean> existCh = new ArrayList<Boolean>();
			Cursor readCheckCursor = null;
			for( j=0; j < Util.numOfChapters[i]; j++ ){
				existCh.add(true);
			}
			// 선택된 모든 번역에서 읽음 점검된 장만 점검된 것으로 표시한다.
			for(String biblever : selectedBibleVer)
			{
				readCheckCursor = mDbHelper.fetchAllReadCheckOfChapter(biblever, i);
				mReadChapterList.clear();

				while (readCheckCursor.moveToNext()) {
					mReadChapterList.add(readCheckCursor.getInt(readCheckCursor.getColumnIndex("chapter_no")));
				}
	
				for( j=0; j < Util.numOfChapters[i]; j++ ){
					// contains takes a boxed Integer here, so it compares chapter numbers by
					// value; chapter_no is 1-based, hence j+1.
					if( mReadChapterList.contains((j+1)) == false){
						existCh.set(j, false);
					}
				}
				readCheckCursor.close();
			}
			mDbHelper.close();

			// Clearing both lists keeps mTextViewList aligned with the cells actually shown, since
			// a rebuild would otherwise append a second set.
			mTextViewList[i].clear();
			mTableLayout[i].removeAllViews(); 
			for( int 		 x = 0; x <= indexOfLastRow; x++ ){
				
				TableRow newTableRow = new TableRow(this);
				newTableRow.setBackgroundColor(Color.GRAY);
				for( int y = 0; y < MAX_NUM_ROW_ITEM; y++ ){
					TextView newTextView = new TextView(this);
					// The cell number is y+1+x*5; for 52 chapters the last row holds 51 and 52
					// followed by three heart fillers for 53 to 55.
					if( numOfChapter < (y+1+x*MAX_NUM_ROW_ITEM)){
						newTextView.setText("\u2665"); 
						
						newTextView.setBackgroundColor(Color.BLACK);
					} else {
						newTextView.setText(""+(y+1+x*MAX_NUM_ROW_ITEM)); 
						// Subtracting one turns the 1-based chapter number back into an index into
						// existCh.
						if( existCh.get((y+1+x*MAX_NUM_ROW_ITEM)-1) == true ){
							newTextView.setBackgroundColor(Util.gColorForChecked);
						} else {
							newTextView.setBackgroundColor(Color.BLACK);
						}
						// Only numbered cells get the long press and context menu, because
						// onCreateContextMenu parses the cell text as an integer.
						newTextView.setOnLongClickListener(getOnLongClickListener());
						registerForContextMenu(newTextView);
					}
					newTextView.setTextSize(22.9f);
					newTextView.setGravity(Gravity.CENTER);
					newTextView.setPadding(3,6,3,6);
					TableRow.LayoutParams params = new TableRow.LayoutParams();
					
					params.topMargin = 1;
					params.bottomMargin = 1;
					params.leftMargin = 1;
					params.rightMargin = 1;
					newTextView.setLayoutParams(params);

					newTextView.setOnClickListener(getOnClickListener());
					// Cells get the page touch listener too, so a touch-down inside the grid still
					// starts fillScreens.
					newTextView.setOnTouchListener(getOnLayoutTouchListener());
					mTextViewList[i].add(newTextView);
					newTableRow.addView(newTextView);

				}
				mTableLayout[i].addView(newTableRow);

			}
			mTableLayout[i].setStretchAllColumns(true);
	}
	
	// chapter-table에서 특정 장이 클릭되었을 때 처리
	View.OnClickListener getOnClickListener() 
	{
		View.OnClickListener tempListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The text is either a chapter number or the heart marker used for filler cells.
				String chapter = ((TextView)v).getText().toString();
				
				Log.d("log", "4 Click");
				
				// chapter-table의 빈 칸을 클릭하면 임의의 메시지를 보여준다.
				if (chapter.equals("\u2665")) {
					Util.showMessage(act, getResources().getString(R.string.text_notice),
							message[new Random().nextInt(message.length)]);

				} else {
					Intent i = new Intent(act, VerseList.class);
					// 현재 읽는 위치를 저장
					Util.saveCurentReadingPosition(ChapterTableSliding.this, (bookPosition + 1), Integer.parseInt(chapter), 1);
					act.startActivity(i);
				}
			}
		};

		return tempListener;
	}

	// chapter-table에서 책 이름을 클릭했을 때 처리
	View.OnClickListener getOnBookNameClickListener() {
		View.OnClickListener tempListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Closing this activity goes back to whatever screen launched it.
				ChapterTableSliding.this.finish();
			}
		};

		return tempListener;
	}
	
	
	// 터치가 시작되면 주변 권의 표를 채워주는 터치 리스너를 만들어준다.
	View.OnTouchListener getOnLayoutTouchListener() {
		View.OnTouchListener tempListener = new View.OnTouchListener() {

			public boolean onTouch(View touchedView, MotionEvent touchMotion) {
				Log.d("log", "2. Touch Event: " + touchMotion.getAction() + " " + mWorkSpace.getCurrentScreen());

				if (touchMotion.getAction() == MotionEvent.ACTION_DOWN) {
					fillScreens();
				}
				
				// Returning false leaves the event unconsumed, so workspace scrolling and the
				// click listeners still receive it.
				return false;
			}
		};
		return tempListener;
	}
	
	/**
	 * Builds the tables three and two books away on each side when empty; at book 11 it checks 8,
	 * 9, 13 and 14. The lower pair runs only when the book is 3 or higher, and the upper pair only
	 * when it is 62 or lower.
	 */
	void fillScreens() {
		Util.gSelectedBookIndex = mWorkSpace.getCurrentScreen();
		bookPosition = Util.gSelectedBookIndex;
		
		if (0 <= bookPosition - 3) {

			if (mTableLayout[bookPosition - 3].getChildCount() == 0) {
				generateTable(bookPosition - 3);
			}
			if (mTableLayout[bookPosition - 2].getChildCount() == 0) {
				generateTable(bookPosition - 2);
			}
		}

		if (66 > bookPosition + 3) {
			if (mTableLayout[bookPosition + 2].getChildCount() == 0) {
				generateTable(bookPosition + 2);
			}
			if (mTableLayout[bookPosition + 3].getChildCount() == 0) {
				generateTable(bookPosition + 3);
			}
		}

	}
	

	View.OnLongClickListener getOnLongClickListener() {
		View.OnLongClickListener tempListener = new View.OnLongClickListener() {

			public boolean onLongClick(View touchedView) {
				Log.d("log", "3 long Click!");
				// Returning true consumes the long press, so the short-click listener does not
				// also open the chapter.
				openContextMenu(touchedView);
				return true;
			}

		};
		return tempListener;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Kept so the selected action can recolour this exact cell.
		textViewForCheck = (TextView) v;
		mDbHelper.open();

		// Safe to parse because only numbered cells were registered for the context menu.
		Util.gSelectedChapter = Integer.parseInt(((TextView) v).getText().toString());
		Cursor dbCursor;
	

		// 한 장에 대한 읽음 점검 여부를 알아본다. 
		// 용도: 1장을 체크하기 위한 것인지, 1장을 삭제하기 위한 것인지 결정해야하기 때문
		boolean Allchecked = true;
		for (String biblever : selectedBibleVer) {
			// The chapter counts as read only if every selected version has a record for it. The
			// default check table is the one the check and uncheck actions use.
			dbCursor = mDbHelper.fetchReadCheck(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, biblever);
			if (!(dbCursor.getCount() > 0)) {
				Allchecked = false;
			}
			dbCursor.close();

		}

		// 책 전체에 대한 읽음 점검 여부를 알아본다.
		// 용도: 1권을 체크하기 위한 것인지, 1권을 삭제하기 위한 것인지 결정해야하기 때문
		boolean AllcheckedOfBook = true;
		// A version passes only with at least numOfChapters records whose chapter_no values read
		// 1, 2, 3... in cursor order; records 1, 3, 4 for a 3-chapter book fail at the second row.
		for (String biblever : selectedBibleVer) {
			dbCursor = mDbHelper.fetchAllReadCheckOfChapter(biblever, Util.gSelectedBookIndex);
			if(dbCursor.getCount() < Util.numOfChapters[Util.gSelectedBookIndex])
			{
				AllcheckedOfBook = false;
				dbCursor.close();
				break;
			}
			int i = 1;
			while (dbCursor.moveToNext()) {
				if(i!=dbCursor.getInt(dbCursor.getColumnIndex("chapter_no"))) {
					AllcheckedOfBook = false;
					break;
				}
				i++;
			}
			dbCursor.close();
		}

		menu.setHeaderTitle(this.getResources().getString(R.string.text_select_menu));
		String temp;
		String temp1;
		// Offers "check" unless every selected version already has the chapter, in which case it
		// offers "uncheck"; the book item follows the same rule.
		if(!Allchecked) {
			temp = Util.gSelectedChapter+" "+getResources().getString(R.string.menu_read_check);
			menu.add(0,READ_CHECK_ID, 0, temp);
		} else {
			temp1 = Util.gSelectedChapter+" "+getResources().getString(R.string.menu_read_uncheck);
			menu.add(0,READ_UNCHECK_ID, 0, temp1);

		}
		
		if(!AllcheckedOfBook) {
			temp = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + " "+
				getResources().getString(R.string.menu_readbook_check);
			menu.add(0,BOOKREAD_CHECK_ID,0,temp);
		} else {
			temp1 = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]+" "+ 
				getResources().getString(R.string.menu_readbook_uncheck); 
			menu.add(0,BOOKREAD_UNCHECK_ID,0, temp1);
		}
		mDbHelper.close();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The target book comes from the screen shown now, not from Util.gSelectedBookIndex.
		int targetBookIndex = mWorkSpace.getCurrentScreen();

		switch (item.getItemId()) {

			case READ_CHECK_ID: 
				{
					mDbHelper.open();
					Util.showMessage(act,
							getResources().getString(R.string.text_notice),
							getResources().getString(R.string.text_checked_as_read_in_chapter_list));

					// Deleting before creating means versions that already had this chapter are
					// not given a second record.
					mDbHelper.deleteReadCheckForManyVers(targetBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,selectedBibleVer);
					mDbHelper.createReadCheckForManyVers(targetBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,selectedBibleVer);
					mDbHelper.close();
		
					textViewForCheck.setBackgroundColor(Util.gColorForChecked);
				}
				return true;
			case READ_UNCHECK_ID: 
				mDbHelper.open();

				Util.showMessage(act,
						getResources().getString(R.string.text_notice),
						getResources().getString(R.string.text_release_as_unread_in_chapter_list));

				mDbHelper.deleteReadCheckForManyVers(targetBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,selectedBibleVer);
				mDbHelper.close();

				textViewForCheck.setBackgroundColor(Color.BLACK);
				return true;
			case BOOKREAD_CHECK_ID: 
				mDbHelper.open();
				Util.showMessage(act,
						getResources().getString(R.string.text_notice),
						getResources().getString(R.string.text_checked_as_read_whole_book_in_chapter_list));
				mDbHelper.deleteReadCheckOfBookForManyVers(targetBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
				mDbHelper.createReadCheckOfBookForManyVers(targetBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
				mDbHelper.close();

				// Cells were added in chapter order, so index i is chapter i+1 and filler cells
				// beyond the chapter count are left alone.
				for (int i = 0; i < Util.numOfChapters[targetBookIndex]; i++) {
					mTextViewList[targetBookIndex].get(i).setBackgroundColor(Util.gColorForChecked);
				}
				return true;
			case BOOKREAD_UNCHECK_ID: 
				mDbHelper.open();
				Util.showMessage(act,
						getResources().getString(R.string.text_notice),
						getResources().getString(R.string.text_release_as_unread_whole_book_in_chapter_list));
				mDbHelper.deleteReadCheckOfBookForManyVers(targetBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
				mDbHelper.close();

				for (int i = 0; i < Util.numOfChapters[targetBookIndex]; i++) {
					mTextViewList[targetBookIndex].get(i).setBackgroundColor(Color.BLACK);

				}

				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, BOOKMARK_ID, 0, R.string.menu_bookmark).setIcon(
				android.R.drawable.ic_input_get);
		menu.add(0, HISTORY_ID, 0, R.string.menu_history).setIcon(
				android.R.drawable.ic_menu_recent_history);
		menu.add(0, SEARCH_ID, 0, R.string.label_search).setIcon(
				android.R.drawable.ic_search_category_default);
		menu.add(0, SEL_ONE_VER_ID, 0, R.string.menu_sel_one_ver).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, SEL_VER_ID, 0, R.string.menu_sel_ver).setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(0, REPORTISSUE_ID, 0, R.string.menu_report_issue).setIcon(
				android.R.drawable.ic_dialog_alert);
		menu.add(0, MY_UNDERLINE_LIST_ID, 0, R.string.menu_underline_list).setIcon(
				android.R.drawable.ic_menu_sort_by_size);
		menu.add(0, MY_MEMO_LIST_ID, 0, R.string.menu_memo_list).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, HELP_ID, 0, R.string.menu_help).setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(0, SETTINGS_ID, 0, R.string.menu_settings).setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Bookmark and history both open HistoryList and differ only in the "selectedMenu" extra;
		// the other cases replace the intent or do not use it.
		Intent i = new Intent(this, HistoryList.class);

		switch (item.getItemId()) {
		case BOOKMARK_ID:
			i.putExtra("selectedMenu", "bookmark");
			startActivity(i);
			return true;
		case HISTORY_ID:
			i.putExtra("selectedMenu", "history");
			startActivity(i);
			return true;
		case SEL_VER_ID:
			showDialog(Util.SEL_VER);
			return true;
		case SEL_ONE_VER_ID:
			showDialog(Util.SEL_ONE_VER);
			return true;
		case SEARCH_ID:
			onSearchRequested();
			return true;
		case REPORTISSUE_ID:
			Util.sendIssueReport();
			return true;
		case HELP_ID:
			showDialog(Util.HELP);
			return true;
		case MY_UNDERLINE_LIST_ID:
			i = new Intent(this, UnderlineList.class);
			startActivity(i);
			return true;
		case MY_MEMO_LIST_ID:
			i = new Intent(this, MemoList.class);
			startActivity(i);
			return true;
		case SETTINGS_ID:
			i = new Intent(this, Settings.class);
			startActivity(i);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id is built by Util.getDialog.
		return Util.getDialog(this, id);
	}

	// 번역 선택 대화상자는 매번 새로 만들도록 제거한다.
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Removing the dialog makes the next showDialog call onCreateDialog again, so the version
		// lists are rebuilt each time.
		if (Util.SEL_VER == id || Util.SEL_ONE_VER == id)
			removeDialog(id);
	}

	
	// search 버튼 클릭시 호출되는 메소드.
	@Override
	public boolean onSearchRequested() {
		Intent i = new Intent(this, SearchView.class);
		// SearchView receives the 0-based index of the book currently on screen.
		i.putExtra("selectedBookIndex", mWorkSpace.getCurrentScreen());
		startActivity(i);
		return false; // don't go ahead and show the search box
	}
}
