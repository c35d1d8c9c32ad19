/*
 * Shows one Bible chapter as a scrolling list, with the verses of every selected translation
 * interleaved row by row, and handles all reading actions on it. readVerses loads the chapter from
 * per-translation data files, or from a zip fallback, and fills one of the two adapters. It also
 * overlays underlines, memos and per-verse audio found in the database and the file system.
 * Chapter changes fill the hidden list and flip the ViewFlipper to it; swipes, volume keys,
 * on-screen arrows, picker results, audio completion and accelerometer auto-scroll all lead to
 * readVerses. Book, chapter and translation choices live in static Util fields shared with other
 * screens, so onPause snapshots and saves them and onResume restores them, reapplies preferences
 * and reloads, while this activity also acts as the MediaController's player interface.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.minenix.android.minenix.database.ExportDBTask;

public class VerseList extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl {
	/**
	 * Item ids for the options menu and the verse context menu; all values are distinct, and
	 * onMenuItemSelected and onContextItemSelected switch on them.
	 */
	private static final int SEARCH_ID = 5;
	private static final int BOOKMARK_ADD_ID = 1;
	private static final int SETTINGS_ID = 27;
	private static final int SEL_VER_ID = 4;
	private static final int MY_UNDERLINE_ID = 18;
	private static final int MY_UNDERLINE_REMOVE_ID = 19;
	private static final int MY_MEMO_ID = 21;
	private static final int MY_UNDERLINE_LIST_ID = 20;
	private static final int MY_MEMO_LIST_ID = 24;
	private static final int MY_UNDERLINE_PRESSED_ID = 22;
	private static final int MY_UNDERLINE_REMOVE_PRESSED_ID = 23;
	private static final int SEL_ONE_VER_ID = 17;
	private static final int COPY_VERSE = 7;
	private static final int COPY_CHAPTER = 8;
	private static final int SEND_CHAPTER = 9;
	private static final int CLEAR_CHECK_ID = 15;
	private static final int HISTORY_ID = 11;
	private static final int SEND = 6;
	private static final int BULK_ID = 16;
	private static final int HELP_ID = 31;
	private static final int HYMNS_ID = 25;
	private static final int REPORTISSUE_ID = 28;
	private static final int LAUNCHMUSICPLAYER_ID = 29;
	private static final int LAUNCHMUSICPLAYER_FOR_A_VERSE_ID = 30;
	private static final int TOON_BIBLE = 32;
	private static final int SMART_NOTE = 33;
	/**
	 * Set by the touch listener and updateTV to whichever list the flipper shows; movingUP and
	 * movingDown declare a local of the same name instead of using this field.
	 */
	ListView currentListView;

	LinearLayout mHeader;
	/**
	 * Holds lvFirst as child 0 and lvSecond as child 1; a chapter change fills the hidden child
	 * and flips to it, so the list on screen alternates between the two.
	 */
	ViewFlipper vf;
    ListView lvFirst;
    ListView lvSecond;
    /**
     * Backing lists of the two adapters; getWholeChapterText reads them directly, so they hold the
     * shown rows in display order.
     */
    ArrayList<String> verses = new ArrayList<String>();
    ArrayList<String> verses2 = new ArrayList<String>();
    /**
     * Codes of the shown translations in display order. Its size n sets the row layout, row =
     * (verse - 1) * n + translation index; with n = 3, verse 5 of the second translation is row
     * 13, and row / n + 1 gives the verse back.
     */
    ArrayList<String> selectedBibleVer;
	/**
	 * Row indexes of underlined rows, in the same layout as above; the same list instances are
	 * handed to the adapter, so edits here show after notifyDataSetChanged.
	 */
	ArrayList<Integer> underlinePostions;
	/**
	 * Unlike underlines, memo positions are 0-based verse numbers, not row indexes, and
	 * memoContents holds each memo's text at the matching index, so the two lists must always
	 * change together.
	 */
	ArrayList<Integer> memoPositions;
	ArrayList<String> memoContents;
	/**
	 * Row indexes whose per-verse mp3 file exists, refilled by readVerses for each chapter.
	 */
	ArrayList<Integer> mp3Positions;
    VerseAdapter aaForLV1 ;
    VerseAdapter aaForLV2 ;
	/**
	 * Snapshot of Util globals taken by saveState in onPause and written back in onResume.
	 */
	String mBibleVer;
	String mBibleVerForListDoalog;
	String mMp3FilePath;
	HashMap<String, Boolean> mIsSelectedBibles;
	String[] mArrayForBookNameOption1;
	private BibleDbAdapter mDbHelper;
	private Activity act;
	/**
	 * Scroll target whose unit depends on the caller: a 0-based verse index when loaded from a
	 * saved position or set in onPause, a row index once scaled by the number of translations;
	 * readVerses sets it back to 0.
	 */
	int versePosition = 0;

	private Button mBookSelectBtn;
	private Button mChapterSelectBtn;
	private Button mVerseSelectBtn;
	private CheckBox cb;

	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private Button mAudioButton;

	private LinearLayout mNavigationBarLayout;
	private TextView mUpNavigator;
	private TextView mDownNavigator;
	private TextView mNextNavigator;
	private TextView mPrevNavigator;

	/**
	 * Read from multitouch_preferences in onResume; when false the touch listener never enters
	 * pinch mode.
	 */
	boolean isMultitouchPossible = true;
	String mMp3FilePathForAVerse;
	/**
	 * Read from volumekey_preference in onResume; picks whether volume keys move one verse, one
	 * screen, one chapter or nothing.
	 */
	int mVolumeKeyOption = Util.SETTINGS_VOLUME_KEY_ONE_VERSE;
	/**
	 * Set from the launching intent's type extra; a search start also sets isFromSomeWhere, which
	 * sends position loads and saves to the special-case slot in Util.
	 */
	boolean isFromSearch = false;
	boolean isFromSomeWhere = false;
	boolean isFromHistory = false;
	

	private Sensor accSensor;
	private SensorManager myManager;
	/**
	 * Last accelerometer x and y stored by updateTV; the sensor listener and updateTV both
	 * subtract ten times these from the new reading.
	 */
	private float oldX = 0;
	private float oldY = 0;

	// change color of verse divider 
	private int[] mDividerColors = { Util.gVerseDividerColor,
			Util.gVerseDividerColor,
			Util.gVerseDividerColor
	};
	/**
	 * mDividerColors and mUseDivider record what setVerseDivider last applied, so
	 * isVerseDividerSettingChanged can tell whether the lists need a new divider.
	 */
	private boolean mUseDivider = true;	
	/**
	 * From autoreadcheck_preference; when set, moving past the end of a chapter with volume-down
	 * ticks the read checkbox first.
	 */
	private boolean mIsAutoReadCheck=false;
	private boolean mIsBold=false;
	
	//navigator
	private View.OnTouchListener touchListner;
	/**
	 * Only onScroll is overridden, to refresh the verse label while the list scrolls; the list
	 * touch listener passes every event to it first.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			new MyGestureDetector());
	/**
	 * True while a finger is on a list; updateTV skips its synthetic scroll while this is set.
	 */
	boolean myTouching = false;
	/**
	 * Number of sensor events to skip between auto-scroll steps, so a smaller value scrolls
	 * faster. In manual-speed mode swipes change it in steps of 50 within 0 to 400; in auto-speed
	 * mode the sensor listener overwrites it from the tilt reading.
	 */
	int mAutoScrollSpeed = 100;
	
    /**
     * Origins for readVerses: CHANGE_CHAPTER fills the list off screen, the others fill the list
     * on screen. CHANGE_VERSION, CHANGE_CHAPTER and MOVE_TO_OTHER are also the request codes of
     * the book, chapter and verse pickers.
     */
    final static int CHANGE_VERSION = 0;
	final static int CHANGE_CHAPTER = 1;
	final static int MOVE_TO_OTHER = 2;	
    final static int FIRST_READ = 3;
    
	private static String LOG_TAG = "newlifovebible";
	
	/**
	 * Sets up the window and views, resolves the starting book, chapter and verse, and wires
	 * listeners; the verses themselves are first loaded in onResume, which follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// settings is read before setContentView because window feature requests must come before
		// content is set.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		 // status hides the title bar, title sets fullscreen to hide the status bar, hidden does
		 // both; any other value leaves the window unchanged.
		 String barPreference = settings.getString("statustitlebar_preference", "status");
         if (barPreference.equals("status")) {
        	 requestWindowFeature(Window.FEATURE_NO_TITLE);
         } else if (barPreference.equals("title")) {
        	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
         } else if (barPreference.equals("hidden")) {
        	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	 requestWindowFeature(Window.FEATURE_NO_TITLE);
         }
         
         
		mDbHelper = new BibleDbAdapter(this);
		Util.setTitle(this);

		setContentView(R.layout.verselist);

		// Check whether start function
		Bundle extras = getIntent().getExtras();

		// A search start sets isFromSomeWhere too, so its position is kept apart from the normal
		// reading position; a history start only sets isFromHistory.
		if (extras != null && extras.getString("type") != null) {
			if (extras.getString("type").equals("search")) {
				isFromSearch = true;
				isFromSomeWhere = true;
			} 
		}
		if (extras != null && extras.getString("type") != null && extras.getString("type").equals("history")) {
			isFromHistory = true;
		}
		
        int currentPosition[];
        
        // Search starts load from, and later save to, a separate slot in Util, which leaves the
        // normal reading position as it was.
        if(isFromSomeWhere){
        	currentPosition = Util.getCurrentReadingPositionInSpecialCase(this);
        } else{
        	currentPosition = Util.getCurrentReadingPosition(this);
        }

		// Saved positions use a 1-based book and verse; the globals hold a 0-based book index and
		// a 1-based chapter. For example [19, 3, 16] gives book index 18, chapter 3 and
		// versePosition 15.
		Util.gSelectedBookIndex = currentPosition[0] - 1;
		Util.gSelectedChapter = currentPosition[1];
		versePosition=currentPosition[2] -1;

		
		vf = (ViewFlipper) findViewById(R.id.flipper);
		lvFirst = (ListView) findViewById(R.id.list);
		lvSecond  = (ListView) findViewById(R.id.list2);
		mHeader = (LinearLayout) findViewById(R.id.header);
        mBookSelectBtn=(Button)findViewById(R.id.book_select);  
        mBookSelectBtn.setOnClickListener(bookButtonClickListener);  
        mChapterSelectBtn=(Button)findViewById(R.id.chapter_select);  
        mChapterSelectBtn.setOnClickListener(chapterButtonClickListener);  
        mVerseSelectBtn=(Button)findViewById(R.id.verse_select);  
        mVerseSelectBtn.setOnClickListener(verseButtonClickListener);  
        cb=(CheckBox)findViewById(R.id.read_check); 
        mNavigationBarLayout = (LinearLayout) findViewById(R.id.navigationbar_layout);
        mUpNavigator = (TextView)findViewById(R.id.up);  
        mUpNavigator.setOnTouchListener(mUpNavigatorListener);
        mDownNavigator = (TextView)findViewById(R.id.down);  
        mDownNavigator.setOnClickListener(mDownNavigatorListener);
        mNextNavigator = (TextView)findViewById(R.id.nextCh);  
        mNextNavigator.setOnClickListener(mNextNavigatorListener);
        mPrevNavigator = (TextView)findViewById(R.id.prevCh);  
        mPrevNavigator.setOnClickListener(mPrevNavigatorListener);
               
        // Each list has its own adapter over its own backing list, so one can be refilled while
        // the other stays on screen during a flip.
        aaForLV1 = new VerseAdapter(this, R.layout.verse_list_item, verses);           
        lvFirst.setAdapter(aaForLV1);  
        aaForLV2 = new VerseAdapter(this, R.layout.verse_list_item, verses2);           
        lvSecond.setAdapter(aaForLV2);     
        
        // Multiple choice lets the user tick several rows; the ticked set drives copy, send,
        // underline and clear in the context menu.
        lvFirst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvSecond.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Redrawing all rows on a tap makes the adapter show the tapped row's new ticked state.
		lvFirst.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				lv.invalidateViews();
			}
		});
		lvSecond.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				lv.invalidateViews();
			}
		});

		// These lists are shared with whichever adapter readVerses fills, and readVerses clears
		// and refills them for each chapter.
		underlinePostions = new ArrayList<Integer>();
		memoPositions = new ArrayList<Integer>();
		memoContents = new ArrayList<String>();
		mp3Positions = new ArrayList<Integer>();

		touchListner=getOnTouchListener();
        lvFirst.setOnTouchListener(touchListner);
        lvSecond.setOnTouchListener(touchListner);
        
        cb.setOnCheckedChangeListener(checkBoxListener);
        
        
        //setting
       Util.gVerseDividerColor = settings.getInt("currentVerseDividerColor",
				Util.gVerseDividerColor);
        // The stored divider color replaces the default before the first divider is drawn.
        setVerseDivider(Util.gVerseDividerColor);
       
        
        
		// Only the first accelerometer in the list is used; accSensor stays null when the device
		// reports none.
		myManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		sensors = myManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			accSensor = sensors.get(0);
		}
		
		// A long press on either list opens the verse context menu built in onCreateContextMenu.
		registerForContextMenu(lvFirst);
		registerForContextMenu(lvSecond); 
       
		// act keeps a reference to this activity for anonymous listeners that show messages or
		// dialogs.
		act=this;
		
		// Made here, not taken from the layout: a controller inflated from XML has no window of
		// its own, so its show() throws (it anchors in onPrepared and shows over that anchor).
		mMediaController = new MediaController(this);
		// Hidden until audio starts; audioStart and onPrepared make it visible.
		mMediaController.setVisibility(View.GONE);
		mAudioButton=(Button)findViewById(R.id.book_audio);  
		mAudioButton.setOnClickListener(audioButtonClickListener);  
		
		// audioReset shows the audio button only when the current chapter's mp3 exists.
		audioReset();
		initNewButtons();
		initFooter();
	}

	private void initNewButtons() {
		
		
	}

	

	/**
	 * Wires the bottom bar; most buttons open other activities, while the auto-scroll and bookmark
	 * buttons act in place.
	 */
	private void initFooter() {
		// (Search)
		ImageButton btn_footer_menu0 = (ImageButton) findViewById(R.id.btn_footer_menu0);
		btn_footer_menu0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), SearchView.class);
				startActivity(i);
			}
		});

		// (자동스크롤)
		ImageButton btn_footer_menu1 = (ImageButton) findViewById(R.id.btn_footer_menu1);
		btn_footer_menu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The auto-scroll button flips both the enabled preference and the speed-mode
				// preference, committing each, then registers or unregisters the sensor listener
				// to match the new enabled value.
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(VerseList.this);
				boolean autoScrollEnabled = settings.getBoolean(
						"autoscroll_preference", false);
				boolean autoScrollSpeed = settings.getBoolean(
						"autoscroll_speed_preference", false);

				// The toast names the action now taken: disable when auto-scroll was on before the
				// tap.
				String toastMsg = autoScrollEnabled ? "disable" : "enable";
				Toast.makeText(VerseList.this, toastMsg, Toast.LENGTH_SHORT).show();
				
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("autoscroll_preference", !autoScrollEnabled);
				ed.commit();
				ed.putBoolean("autoscroll_speed_preference", !autoScrollSpeed);
				ed.commit();

				if (settings.getBoolean("autoscroll_preference", false)) {
					myManager.registerListener(mySensorListener, accSensor,
							SensorManager.SENSOR_DELAY_GAME);
				} else {
					Log.d(LOG_TAG, "## disable 1");
					myManager.unregisterListener(mySensorListener, accSensor);
				}

				// A set speed preference means manual speed, which vertical swipes tune; unset
				// means the speed follows the tilt reading.
				if (settings.getBoolean("autoscroll_speed_preference", false)) {
					autoScrollAutoSpeed = false;
				} else {
					autoScrollAutoSpeed = true;
				}

				// onResume is called directly to reapply every preference, including
				// autoScrollEnabled, which this handler does not set itself.
				onResume();

			}
		});

		// (갈피표)
		ImageButton btn_footer_menu2 = (ImageButton) findViewById(R.id.btn_footer_menu2);
		btn_footer_menu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Bookmarks go through the same prepend-and-dedupe writer as history, but only
				// history.txt has its length capped.
				saveCurrentPosition("bookmark.txt");
				Util.showMessage(VerseList.this, getResources().getString(
						R.string.text_notice), getResources().getString(
						R.string.text_bookmark_added));

			}
		});

		// (히스토리)
		ImageButton btn_footer_menu3 = (ImageButton) findViewById(R.id.btn_footer_menu3);
		btn_footer_menu3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(VerseList.this, HistoryList.class);
				i.putExtra("selectedMenu", "history");
				startActivity(i);
			}
		});

		// (메모)
		ImageButton btn_footer_menu4 = (ImageButton) findViewById(R.id.btn_footer_menu4);
		btn_footer_menu4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(VerseList.this, MemoList.class);
				startActivity(i);
			}
		});

		// (밑줄)
		ImageButton btn_footer_menu5 = (ImageButton) findViewById(R.id.btn_footer_menu5);
		btn_footer_menu5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(VerseList.this, UnderlineList.class);
				startActivity(i);
			}
		});

		// Opens the translation picker dialog, which onCreateDialog builds through Util.getDialog.
		ImageButton btn_footer_menu6 = (ImageButton) findViewById(R.id.btn_footer_menu6);
		btn_footer_menu6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showDialog(Util.SEL_VER);

			}
		});

		// (더보기)
		ImageButton btn_footer_menu7 = (ImageButton) findViewById(R.id.btn_footer_menu7);
		btn_footer_menu7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Opens the extra menu dialog defined at the end of this class.
				CustomDialogMore dialog = new CustomDialogMore(VerseList.this);
				dialog.show();
			}
		});

	}
	
	/**
	 * Saves in a fixed order: snapshot of Util globals, stop the sensor, unmute the streams muted
	 * in onResume, then write the position to history.txt and to the reading-position slot.
	 */
	protected void onPause() {
		super.onPause();

		saveState();
		if (autoScrollEnabled) {
			Log.d(LOG_TAG, "## disable 2");
			myManager.unregisterListener(mySensorListener, accSensor);
		}
		if (settings.getBoolean("volumekeybeep_preference", true)) {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
			audio.setStreamMute(AudioManager.STREAM_RING, false);
		}

		// Turns the top row back into a 0-based verse index: with 2 translations and row 9 on top,
		// versePosition becomes 4.
		versePosition = vf.getDisplayedChild() == 0 ? lvFirst
				.getFirstVisiblePosition() / selectedBibleVer.size() : lvSecond
				.getFirstVisiblePosition() / selectedBibleVer.size();

		saveCurrentPosition("history.txt");

		// isFromSomeWhere chooses the special-case slot, matching where onCreate loaded the
		// position from.
		if(isFromSomeWhere){
			Util.saveCurentReadingPositionInSpecialCase(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		} else{
			Util.saveCurentReadingPosition(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		}
	}

	/**
	 * Runs after onCreate, after onActivityResult and after each return from another activity. The
	 * order matters: restore globals, reload verses, reapply preferences and styles, then handle a
	 * pending picker reload or verse jump.
	 */
	protected void onResume() {
		super.onResume();

		                  
		// Re-finds the buttons if they are null, since setShourtCut and the label updates below
		// write to them.
		if(mBookSelectBtn==null) {
	        mBookSelectBtn=(Button)findViewById(R.id.book_select);  
	        mBookSelectBtn.setOnClickListener(bookButtonClickListener);  
		}
		if(mChapterSelectBtn==null) {
	        mChapterSelectBtn=(Button)findViewById(R.id.chapter_select);  
	        mChapterSelectBtn.setOnClickListener(chapterButtonClickListener);  
		}		

		// While paused, another screen may have changed the Util globals; unless a picker result
		// is pending, the snapshot from saveState is put back and the read checkbox refreshed.
		if (isSaved && !isInternalChange) {
			Util.BibleVer = mBibleVer;
			Util.isSelectedBibles = mIsSelectedBibles;
			Util.BibleVerForListDialog = mBibleVerForListDoalog;
			// With several translations the multi-list selection in Util is rebuilt from
			// selectedBibleVer; with one, the list dialog follows the single chosen translation.
			if (selectedBibleVer.size() > 1) {
				Util.initIsSelectedBiblesForMultiList(this);
				Util.setIsSelecrtedBibleForMultiList(this, selectedBibleVer);
			} else {
				Util.BibleVerForListDialog = Util.BibleVer;
			}

			isSaved = false;
			setReadCheck();
		}

		// Util.isFromVerseTable is consumed here: when set, this resume skips the reload and
		// clears the flag.
		if (!Util.isFromVerseTable && !isInternalChange) {
			
			// readVerses resets versePosition to 0. The entry position (a verse index) is therefore
			// kept aside, scaled to a row index, to label the verse button, then cleared.
			if (isFromSomeWhere || isFromSearch || isFromHistory) {
				int versePositionTemp = versePosition;
				readVerses(FIRST_READ);
				versePosition = versePositionTemp;
				mVerseSelectBtn.setText(getVersePositionInfo(true, versePosition * selectedBibleVer.size()));
				versePosition = 0;
			} else {
				// A normal resume reloads the chapter into the shown list and labels the verse
				// button from the first visible row.
				readVerses(FIRST_READ);
				mVerseSelectBtn.setText(getVersePositionInfo(false, -1));
			}
		} else {
			Util.isFromVerseTable = false;
		}
 
		// Book names depend on a preference, so the name array is rebuilt on each resume.
		String bookNameOption1Preference = settings.getString(
				"booknameoption1_preference", getResources().getString(
						R.string.default_book_name_option_1));
		Util.gArrayForBookNameOption1 = Util
				.getArrayForBookNameOption1(bookNameOption1Preference);

		if (settings.getBoolean("light_preference", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		}

		if (settings.getBoolean("fastscroll_preference", false)) {
			lvFirst.setFastScrollEnabled(true);	
			lvSecond.setFastScrollEnabled(true);
		} else {
			lvFirst.setFastScrollEnabled(false);
			lvSecond.setFastScrollEnabled(false);
		}
		isMultitouchPossible = settings.getBoolean("multitouch_preferences",
				true);
		aaForLV1.setIsNoMargin(settings.getBoolean("nomargin_preferences", true));
		aaForLV2.setIsNoMargin(settings.getBoolean("nomargin_preferences", true));
		aaForLV1.setIsMemoDisplaying(settings.getBoolean("directmemo_preferences", true));
		aaForLV2.setIsMemoDisplaying(settings.getBoolean("directmemo_preferences", true));

		// portrait, landscape, sensor
		String orientationPreference = settings.getString(
				"new_orientation_preference", "true");
		// true follows the sensor, false ignores it, and any other value leaves the orientation
		// unspecified.
		if (orientationPreference.equals("true")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (orientationPreference.equals("false")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		if (settings.getBoolean("popupmenu_preference", true)) {
			Util.isPopmenuEnabled = true;
		} else {
			Util.isPopmenuEnabled = false;
		}

		// Volume key
		mVolumeKeyOption = Integer.parseInt(settings.getString(
				"volumekey_preference", "2"));

		// AutoScroll
		if (settings.getBoolean("autoscroll_preference", false)) {
			autoScrollEnabled = true;
			myManager.registerListener(mySensorListener, accSensor,
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			autoScrollEnabled = false;
			myManager.unregisterListener(mySensorListener, accSensor);
			Log.d(LOG_TAG, "## disable 3");
		}
		
		if (settings.getBoolean("autoscroll_speed_preference", false)) {
			autoScrollAutoSpeed = false;
		} else {
			autoScrollAutoSpeed = true;
		}

		// navigation bar
		String navigationBarOption = settings.getString(
				"navigation_bar_preference_new", "4");
		if (!navigationBarOption.equals("1")) {
			mNavigationBarLayout.setVisibility(View.VISIBLE);

			if (navigationBarOption.equals("4")) { // show up,down,next,prev
				mDownNavigator.setVisibility(View.VISIBLE);
				mUpNavigator.setVisibility(View.VISIBLE);
				mNextNavigator.setVisibility(View.VISIBLE);
				mPrevNavigator.setVisibility(View.VISIBLE);
			} else {
				if (navigationBarOption.equals("2")) { // show up, down
					mDownNavigator.setVisibility(View.VISIBLE);
					mUpNavigator.setVisibility(View.VISIBLE);
				} else { // hide up and down navigator
					mDownNavigator.setVisibility(View.GONE);
					mUpNavigator.setVisibility(View.GONE);
				}
				if (navigationBarOption.equals("3")) { // show next, prev
					mNextNavigator.setVisibility(View.VISIBLE);
					mPrevNavigator.setVisibility(View.VISIBLE);
				} else { // hide next prev navigator
					mNextNavigator.setVisibility(View.GONE);
					mPrevNavigator.setVisibility(View.GONE);
				}

			}
		} else {// hide all navigator
			mNavigationBarLayout.setVisibility(View.GONE);
		}
		mIsAutoReadCheck=settings.getBoolean("autoreadcheck_preference", false);
		// Text size and line spacing are stored as strings and parsed to floats here.
		Util.gTextSize = Float.parseFloat(settings.getString("textsize_preferences", "20.0F"));

		//line spacing
		Util.gLineSpacing = Float.parseFloat(settings
				.getString("linespacing_preferences", "0.0F"));
		aaForLV1.setLineSpacing(Util.gLineSpacing);
		aaForLV2.setLineSpacing(Util.gLineSpacing);
		
		// Bold
		mIsBold = settings.getBoolean("bold_preferences", false);
		aaForLV1.setIsBold(mIsBold);
		aaForLV2.setIsBold(mIsBold);
		 
		mChapterSelectBtn.setText( Util.gSelectedChapter + getResources().getString(R.string.text_chapter));
		Util.savePreferenceOfSelectedBibleVers(this);
		Util.readStylePreferences(this);

		// The current* fields copy the style globals so pinch zoom and the adapters work from one
		// set of values; pinch zoom writes currentTextSize back to Util.gTextSize.
		currentTextSize = Util.gTextSize;
		currentFontColor = Util.gTextColor;
		currentBackgroundColor = Util.gBackgroundColor;
		currentVerseDividerColor = Util.gVerseDividerColor;
		
		// The arrows use the text color's hue, saturation and value with alpha 100 of 255, so they
		// stay faint over the verses.
		float[] hsv = new float[3];
		Color.colorToHSV(Util.gTextColor, hsv);
		int finalColor = Color.HSVToColor(100, hsv);
		mUpNavigator.setTextColor(finalColor);
		mDownNavigator.setTextColor(finalColor);
		mNextNavigator.setTextColor(finalColor);
		mPrevNavigator.setTextColor(finalColor);
		
		// Night mode repaints the header buttons with the text colors and swaps in a dark checkbox
		// drawable.
		if (settings.getBoolean("nightmode_preference", false)) {
			mBookSelectBtn.setBackgroundColor(currentBackgroundColor);
			mBookSelectBtn.setTextColor(currentFontColor);
			mChapterSelectBtn.setBackgroundColor(currentBackgroundColor);
			mChapterSelectBtn.setTextColor(currentFontColor);
			mVerseSelectBtn.setBackgroundColor(currentBackgroundColor);
			mVerseSelectBtn.setTextColor(currentFontColor);
			cb.setBackgroundColor(Color.DKGRAY);
			cb.setButtonDrawable(R.drawable.night_checkbox);
			cb.setWidth(25);
			cb.setHeight(25);
		}
		// While on screen, notification and ring streams are muted so volume-key paging makes no
		// beep; onPause unmutes them under the same preference.
		if (settings.getBoolean("volumekeybeep_preference", true)) {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			audio.setStreamMute(AudioManager.STREAM_RING, true);
		}

		// verse divider
		if (isVerseDividerSettingChanged()) {
			setVerseDivider(Util.gVerseDividerColor);
		}
				
		// adapter setting
		aaForLV1.setTextSize(currentTextSize);
		aaForLV2.setTextSize(currentTextSize);
		aaForLV1.setTextColor(currentFontColor);
		aaForLV2.setTextColor(currentFontColor);
		aaForLV1.setBackgroundColor(currentBackgroundColor);
		aaForLV2.setBackgroundColor(currentBackgroundColor);
		
		// The header takes the adapter's background color so it matches the verse rows.
		mHeader.setBackgroundColor(aaForLV1.getBackgroundColor(currentBackgroundColor));
		
		// isInternalChange is set by onActivityResult after the book or chapter picker; the
		// chapter is then loaded into the shown list from its top and ticks are cleared.
		if(isInternalChange){
			versePosition=0;
			moveToOther();
			Util.showMessage(
					act,
					getResources().getString(R.string.text_notice),
					Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]
							+ " "
							+ getResources().getString(
									R.string.text_current_chapter1)
							+ Util.gSelectedChapter
							+ " "
							+ getResources().getString(
									R.string.text_current_chapter2));
			setInitiateItemChecked();
			isInternalChange = false;
		}
		else{
			setShourtCut();
		}
		
		// Set by onActivityResult after the verse picker, with versePosition already a row index;
		// the jump is one-shot.
		if (selectVerse) {
			((ListView) vf.getCurrentView()).setSelectionFromTop(versePosition,
					0);
			mVerseSelectBtn.setText(getVersePositionInfo(true, versePosition));
			selectVerse = false;
			versePosition = 0;
		}
		// A fresh screen has not reached the chapter end yet, so the two-press volume-down turn
		// starts over.
		mCameToLast = false;
	} 
	
	/**
	 * Builds the two-line verse button label: the current verse, then the verse count. With
	 * useSpecifiedPosition the given row index is used, otherwise the first visible row; with 2
	 * translations, row 5 and 62 rows, the label is 3 over 31.
	 */
	String getVersePositionInfo(boolean useSpecifiedPosition,int specifiedPosition){
	       ListView targetListView = (ListView)vf.getCurrentView();
           int currentVerseInTheFirstOnScreen = 0;
           
           // A fallback translation is added when none is set so the divisions below never divide
           // by zero.
           if(selectedBibleVer.size()<=0) {
        	   selectedBibleVer.add(Util.getOneExistingBibleVerWhenNothingSelected());
           }

           currentVerseInTheFirstOnScreen = targetListView.getFirstVisiblePosition() + 1 ;
           if(useSpecifiedPosition)
        		currentVerseInTheFirstOnScreen = specifiedPosition + 1;
           
           int numOfVerses = targetListView.getCount();
           // Integer division floors already, so with two translations rows 2k and 2k+1 both map
           // to verse k + 1.
           String verseinfo = (int)Math.floor((currentVerseInTheFirstOnScreen-1)/selectedBibleVer.size())+1
        		   + "\n" +numOfVerses/selectedBibleVer.size();
                   
           return verseinfo;
	}
	
	/**
	 * Compares what setVerseDivider last applied with the current global color and divider
	 * preference.
	 */
	boolean isVerseDividerSettingChanged(){
		return (mDividerColors[0] != Util.gVerseDividerColor) || (mUseDivider != settings.getBoolean("versedivider_preference", true));
	}

	/**
	 * A gradient of three equal stops draws as a solid line; its height is 1 or 0 from
	 * versedivider_preference, and both lists get the same divider.
	 */
	void setVerseDivider(int dividerColor){
		mDividerColors[0] = dividerColor;
		mDividerColors[1] = dividerColor;
		mDividerColors[2] = dividerColor;
		
		lvFirst.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT ,mDividerColors ));
		lvSecond.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT ,mDividerColors ));
		
		if(settings.getBoolean("versedivider_preference", true)){
			lvFirst.setDividerHeight(1);
			lvSecond.setDividerHeight(1);
			mUseDivider = true;
		} else{
			lvFirst.setDividerHeight(0);
			lvSecond.setDividerHeight(0);
			mUseDivider = false;
		}
	}
	
	/**
	 * Builds the touch listener shared by both lists: horizontal swipes change chapter, vertical
	 * swipes tune manual auto-scroll speed, and a two-finger pinch resizes text. If creating the
	 * full listener throws VerifyError, a swipe-only listener is returned instead.
	 */
	OnTouchListener getOnTouchListener(){
		OnTouchListener listener = null;
		try{
		listener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector sees every event first; when it consumes one, nothing below
				// runs.
				if (mGestureDetector.onTouchEvent(event))
					return true;
				
				// Events injected by updateTV are ignored so auto-scroll never counts as a swipe.
				if (autoScrolling)
					return false;
				myTouching = true;
				int currentTouchEvent = event.getAction();
				if (!multiTouching) {
					// Down only records the start point and returns false so the list still
					// scrolls and long presses still open the menu.
					if (currentTouchEvent == MotionEvent.ACTION_DOWN) {
						xAtDown = event.getX();
						yAtDown = event.getY();
						return false;
					} else if (currentTouchEvent == MotionEvent.ACTION_UP) {

						xAtUp = event.getX();
						yAtUp = event.getY();
						float slope;

						// note whether the end of the page is reached
						currentListView = (vf.getDisplayedChild() == 0) ? lvFirst
								: lvSecond;
						int currentLastPosition = currentListView
								.getLastVisiblePosition();
						if (currentListView.getAdapter().getCount() == currentLastPosition + 1) {
							mCameToLast = true;
						} else {
							mCameToLast = false;
						}
										
						int maxSpeed=0;
						int minSpeed=400;

			            // In manual-speed auto-scroll, a drag up of more than 40 px lowers
			            // mAutoScrollSpeed by 50 (faster) and a drag down of more than 40 px
			            // raises it by 50 (slower), within 0 to 400. From 100, two upward drags
			            // reach 0 and show the fastest notice.
			            if(autoScrollEnabled&&!autoScrollAutoSpeed){
			            	if((yAtDown-yAtUp)>40&&mAutoScrollSpeed>maxSpeed){
			            		mAutoScrollSpeed-=50;
			            		if(mAutoScrollSpeed == maxSpeed){
						            Util.showMessage(
						            		act,
											act.getResources().getString(R.string.text_notice),
											act
													.getResources()
													.getString(R.string.text_autoscroll_fastest_speed));
			            		} else{
						            Util.showMessage(
						            		act,
											act.getResources().getString(R.string.text_notice),
											act
													.getResources()
													.getString(R.string.text_autoscroll_faster_speed));

			            		}
			            	} else if((yAtDown-yAtUp)<-40&&mAutoScrollSpeed<minSpeed){
			            		mAutoScrollSpeed+=50;
			            		if(mAutoScrollSpeed == minSpeed){
						            Util.showMessage(
						            		act,
											act.getResources().getString(R.string.text_notice),
											act
													.getResources()
													.getString(R.string.text_autoscroll_slowest_speed));
			            		} else{
						            Util.showMessage(
						            		act,
											act.getResources().getString(R.string.text_notice),
											act
													.getResources()
													.getString(R.string.text_autoscroll_slower_speed));
			            		}
			            	}
			            }
						// Slope is vertical over horizontal travel. A drag 100 px left and 20 px
						// down has slope 0.2, under 0.35, so it counts as horizontal and moves to
						// the next chapter; a drag of under 30 px sideways is never a swipe.
						slope = Math.abs((yAtUp - yAtDown)
								/ (xAtUp - xAtDown));

						if (Math.abs(xAtDown - xAtUp) < horizontalDragOffset) {
							myTouching = false;
							return false;
						} else if (slope < slopeOffset) { // horizontal drag
							// When the last read found no data file, swipes do nothing until a
							// translation is picked from the menu, which sets wasFileExist again.
							if (!wasFileExist) {
								return false;
							}
							if (xAtUp < xAtDown) {
								moveToNextChapter();
							} else if (xAtUp > xAtDown) {
								moveToPreChapter();
							}
							// Ticks are cleared after a chapter change because the row indexes now
							// point at other verses.
							setInitiateItemChecked();
							myTouching = false;
							return false;
						} else { // vertical drag
							myTouching = false;
						}
					}
					// A second finger starts pinch mode and stores the distance between the
					// fingers as the baseline.
					if (isMultitouchPossible
							&& currentTouchEvent == MotionEvent.ACTION_POINTER_2_DOWN) {
						xMove1 = event.getX(0);
						yMove1 = event.getY(0);
						xMove2 = event.getX(1);
						yMove2 = event.getY(1);
						previousDistance = (xMove1 - xMove2)
								* (xMove1 - xMove2) + (yMove1 - yMove2)
								* (yMove1 - yMove2);
						previousDistance = (float) Math.sqrt(previousDistance);
						multiTouching = true;
						return true;
					}
					return false;
				} else {
					// Lifting either finger ends pinch mode and stores the size as a string
					// preference, the form onResume parses back.
					if (currentTouchEvent == MotionEvent.ACTION_POINTER_1_UP
							|| currentTouchEvent == MotionEvent.ACTION_POINTER_2_UP) {
						multiTouching = false;
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("textsize_preferences",
								"" + currentTextSize);
						editor.commit();

						Util.gTextSize = currentTextSize;
						return false;
					} else if (currentTouchEvent == MotionEvent.ACTION_MOVE) {
						xMove1 = event.getX(0);
						yMove1 = event.getY(0);
						xMove2 = event.getX(1);
						yMove2 = event.getY(1);
						currentDistance = (xMove1 - xMove2)
								* (xMove1 - xMove2) + (yMove1 - yMove2)
								* (yMove1 - yMove2);
						currentDistance = (float) Math.sqrt(currentDistance);

						if (previousDistance < currentDistance) {
							currentTextSize = currentTextSize + 0.1f;
							if (currentTextSize > 30) {
								currentTextSize = 30;
							}
							aaForLV1.setTextSize(currentTextSize);
							aaForLV2.setTextSize(currentTextSize);
						} else if (previousDistance > currentDistance) {
							currentTextSize = currentTextSize - 0.1f;
							if (currentTextSize < 10) {
								currentTextSize = 10;
							}
							aaForLV1.setTextSize(currentTextSize);
							aaForLV2.setTextSize(currentTextSize);
						}
						return false;
					}
					else if (currentTouchEvent == MotionEvent.ACTION_UP) {
						myTouching = false;
					}
				}
				return false;
			}
		};
	}
	catch(java.lang.VerifyError e){
		// The fallback handles only single-touch swipes, with the same thresholds, and has no
		// pinch or speed tuning.
		listener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int currentTouchEvent = event.getAction();
				
	            if (currentTouchEvent == MotionEvent.ACTION_DOWN){
				        xAtDown = event.getX();
				        yAtDown = event.getY();
	            } else if (currentTouchEvent == MotionEvent.ACTION_UP){
						xAtUp = event.getX();
						yAtUp = event.getY();
						
						float slope;
						
				        // note whether the end of the page is reached
				        currentListView = (vf.getDisplayedChild() == 0) ? lvFirst:lvSecond;
				        int currentLastPosition= currentListView.getLastVisiblePosition();
				        if(currentListView.getAdapter().getCount() == currentLastPosition+1){
				        	mCameToLast = true;
				        } else{
				        	mCameToLast = false;
				        }
								
						slope = Math.abs((yAtUp - yAtDown)/(xAtUp - xAtDown));
						
						if (Math.abs(xAtDown - xAtUp) < horizontalDragOffset){
						return false; 
						} 
						else if (slope < slopeOffset) { // horizontal drag
							if (!wasFileExist){
								return false;
							}
							if (xAtUp < xAtDown){
								moveToNextChapter();
							}
							else if (xAtUp > xAtDown){
								moveToPreChapter();
							}
							setInitiateItemChecked();
						} 
				} 
				return false;
			}
		};

	}
		return listener;
	}

	/**
	 * Runs before onResume when a picker returns. The book and chapter pickers set
	 * isInternalChange so onResume reloads through moveToOther; the verse picker instead sets
	 * selectVerse with a row index, and the position is saved at once in both cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isInternalChange = true;
		Log.d("log", "backresult");
		if (requestCode == CHANGE_VERSION) {
			// A chapter past the end of the newly picked book falls back to chapter 1.
			if(Util.gSelectedChapter > Util.numOfChapters[Util.gSelectedBookIndex]) Util.gSelectedChapter = 1;
		} else if (requestCode == MOVE_TO_OTHER) {
			isInternalChange = false;
			if (data != null) {
				selectVerse = true;
				// The picker returns the 1-based verse as the intent action string; verse 5 with 2
				// translations gives row 8.
				versePosition = (Integer.parseInt(data.getAction()) - 1)
						* selectedBibleVer.size();
			}
		} 

		if(isFromSomeWhere){
			Util.saveCurentReadingPositionInSpecialCase(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		} else{
			Util.saveCurentReadingPosition(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		}
	}
	
	/**
	 * Ticks the checkbox only when every shown translation has a read-check row for this chapter.
	 * isCheckedByUser is false while setChecked runs, so the checkbox listener writes nothing to
	 * the database.
	 */
	private void setReadCheck(){
		mDbHelper.open();
		cb.setVisibility(View.VISIBLE);
		boolean Allchecked = true;
		for (String biblever : selectedBibleVer) {
			Cursor dbCursor = mDbHelper.fetchReadCheck(Util.gSelectedBookIndex,
					Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, biblever);
			isCheckedByUser = false;
			if (dbCursor.getCount() <= 0)
				Allchecked = false;
			dbCursor.close();

		}
		cb.setChecked(Allchecked);
		isCheckedByUser = true;

		mDbHelper.close();
	}			
	
	/**
	 * Labels the book and chapter buttons from the globals, building the book name array first if
	 * it is still null.
	 */
	private void setShourtCut() {
        if(mBookSelectBtn!=null){
        	if(Util.gArrayForBookNameOption1 == null){
				String bookNameOption1Preference = settings.getString(
						"booknameoption1_preference", getResources().getString(
								R.string.default_book_name_option_1));
				Util.gArrayForBookNameOption1 = Util
						.getArrayForBookNameOption1(bookNameOption1Preference);
        	}
        	mBookSelectBtn.setText(Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]);  
        }
        if(mChapterSelectBtn!=null){
            mChapterSelectBtn.setText(Util.gSelectedChapter + act.getResources().getString(R.string.text_chapter));
        }
	
	}

	/**
	 * The selection map is cloned so later changes to Util.isSelectedBibles leave the snapshot as
	 * it was.
	 */
	private void saveState() {
		isSaved = true;
		mBibleVer = Util.BibleVer;
		mBibleVerForListDoalog = Util.BibleVerForListDialog;
		mIsSelectedBibles = (HashMap<String, Boolean>) (Util.isSelectedBibles)
				.clone();
		mArrayForBookNameOption1 = Util.gArrayForBookNameOption1;
	}

	/**
	 * Clears the ticks of the list on screen only; the hidden list keeps its own ticks.
	 */
	void setInitiateItemChecked(){
		ListView targetListView = (vf.getDisplayedChild() == 0) ? lvFirst
				: lvSecond;
		SparseBooleanArray sparseArray = targetListView.getCheckedItemPositions();
		if (sparseArray != null){
			sparseArray.clear();
		}
	}
	
	/**
	 * Prepends "<bookIndex>,<chapter>,<verse>" (0-based book, 1-based verse) to the named file
	 * under Util.gDataRoot. Lines from an older copy in the cache directory are merged in, and
	 * that copy is deleted once the merged file is written. If a file's first line equals the new entry, that line is dropped, so
	 * saving the same spot twice adds nothing. Missing files and write errors are ignored.
	 */
	void saveCurrentPosition(String filename) {
		
		// The top row becomes a 1-based verse: with 3 translations, row 7 gives verse 3.
		int versePos;
		
		if (vf.getDisplayedChild() == 0) {
		    versePos = lvFirst.getFirstVisiblePosition() / selectedBibleVer.size();
		}
		else {
	           versePos = lvSecond.getFirstVisiblePosition() / selectedBibleVer.size();
		}
		versePos ++;
	    String historyLog = Util.gSelectedBookIndex + "," +
	    		Util.gSelectedChapter + "," +
	    		versePos;
		// Older lines are gathered from the cache copy first, then from the copy under gDataRoot,
		// and all of them follow the new entry.
		String oldLines = "";
		File cacheDir = this.getCacheDir();
		File targetFile = new File(cacheDir, filename);
		try {
			Scanner scan = new Scanner(targetFile);
			int i = 0;
			int untilLine = Util.HISTORY_MAX_SIZE;
			while (scan.hasNextLine()) {
				String temp = scan.nextLine();
				// A first line equal to the new entry is skipped, and the cap is raised by one so
				// the same number of older lines is still kept.
				if (i == 0 && temp.equals(historyLog)) {
					untilLine++;
				} else {
					oldLines = oldLines + temp + "\n";
					// For history.txt reading stops once the line at index untilLine is kept, so
					// each of the two files contributes at most HISTORY_MAX_SIZE + 1 lines.
					if (i == untilLine && filename.equals("history.txt"))
						break;
				}
				i++;
			}
			scan.close();
		} catch (FileNotFoundException e) {
		}

 		File targetFileInSD = new File(Util.gDataRoot + File.separator
				+ filename);
		try {
			Scanner scan = new Scanner(targetFileInSD);
			int i = 0;
			int untilLine = Util.HISTORY_MAX_SIZE;
			while (scan.hasNextLine()) {
				String temp = scan.nextLine();
				if (i == 0 && temp.equals(historyLog)) {
					untilLine++;
				} else {
					oldLines = oldLines + temp + "\n";
					if (i == untilLine && filename.equals("history.txt"))
						break;
				}

				i++;
			}
			scan.close();
		} catch (FileNotFoundException e) {
		}

		historyLog = historyLog + "\n" + oldLines;
		try {
			FileOutputStream fos = new FileOutputStream(targetFileInSD);
			fos.write(historyLog.getBytes());
			fos.close();
			// The cache copy is deleted only after the merged file is written, so its lines are
			// not lost.
			targetFile.delete();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	
	
	/**
	 * Loads the current chapter for each selected translation and fills one adapter with
	 * interleaved rows, then restores the scroll position and refreshes labels and the read check.
	 * It returns false when no data file is usable or the zip fallback fails, and true otherwise.
	 */
	boolean readVerses(int origin) {
		mDbHelper.open();
		int fileindex = 0;
		VerseAdapter temp = null;

		// The book index picks one of seven data file numbers: 0-3 give 1, 4-9 give 2, 10-16 give
		// 3, 17-22 give 4, 23-38 give 5, 39-42 give 6 and 43-65 give 7, so book index 18 reads the
		// translation code followed by 4.bdf.
		if (Util.gSelectedBookIndex < 4)
			fileindex = 1;
		else if (Util.gSelectedBookIndex < 10)
			fileindex = 2;
		else if (Util.gSelectedBookIndex < 17)
			fileindex = 3;
		else if (Util.gSelectedBookIndex < 23)
			fileindex = 4;
		else if (Util.gSelectedBookIndex < 39)
			fileindex = 5;
		else if (Util.gSelectedBookIndex < 43)
			fileindex = 6;
		else if (Util.gSelectedBookIndex < 66)
			fileindex = 7;

		selectedBibleVer = new ArrayList<String>();
		ArrayList<ArrayList> selectedBibleVerses = new ArrayList<ArrayList>();

		// With nothing selected, one fallback translation from Util is used; otherwise
		// translations are taken in Util's display order, and the fallback is used again if none
		// of them is selected.
		if (!Util.isSelectedBibles.containsValue(true)) {
			selectedBibleVer.add(Util.getOneExistingBibleVerWhenNothingSelected());
			selectedBibleVerses.add(new ArrayList());
		} else {
			for (String bibleCode : Util.getOrderedVerCodeAndTextColor(Util
					.getExistingBibleCode(act))) {
				if (Util.isSelectedBibles.get(bibleCode)) {
					selectedBibleVer.add(bibleCode);
					selectedBibleVerses.add(new ArrayList());
				}
			}
			if (selectedBibleVer.size() <= 0) {
				selectedBibleVer.add(Util
						.getOneExistingBibleVerWhenNothingSelected());
				selectedBibleVerses.add(new ArrayList());
			}
		}

		for (int i = 0; i < selectedBibleVer.size(); i++) {
			String bibleName = "";
			// With more than one translation each row gets the translation name and a comma in
			// front; later code strips it by splitting at a first comma that comes before the
			// first space.
			if (1 < selectedBibleVer.size()) {
				bibleName = Util.getBibleVerName(getResources(), selectedBibleVer.get(i)) + ",";
			}
			
			
			// Lines are matched by a two-digit 1-based book number, so book index 4 gives 05, and
			// by the text space, chapter, colon.
			String searchWordForBook = (Util.gSelectedBookIndex < 9 ? "0"
					: "")
					+ (Util.gSelectedBookIndex + 1);
			String seachWordForChAndVerses = " " + Util.gSelectedChapter + ":";
			try {
				File datafile = new File(Util.gDataRoot
						+ File.separator
						+ selectedBibleVer.get(i)
						+ fileindex
						+ ".bdf");
				FileInputStream fis = new FileInputStream(datafile);
                // CharsetDetector picks among these candidates for this file before the reader is
                // built.
                String[] charsetsToBeTested = {
                        "MS949",
                        "UTF8",
                        "UTF-16",
                        "ISO-8859-7"
                };

                CharsetDetector cd = new CharsetDetector();
                Charset charset = cd.detectCharset(datafile, charsetsToBeTested);
				InputStreamReader isr;
				isr = new InputStreamReader(fis, charset);
				BufferedReader br = new BufferedReader(isr, 8192);

				boolean itsTime = false; 
				String currentLine = "";
				int verseIndex=0;
				
				while ((currentLine = br.readLine()) != null) {
					// The space-chapter-colon match must start before the first colon + 1, which
					// rejects lines where it appears only later in the text. For book index 18 and
					// chapter 3, a line such as 19 3:16 text matches and the row text is 16 text.
					if (currentLine.startsWith(searchWordForBook)
							&& currentLine.contains(seachWordForChAndVerses)
							&& currentLine.indexOf(seachWordForChAndVerses) < currentLine.indexOf(":") + 1) {
						itsTime = true;
						
						String strTemp = currentLine.substring(currentLine.indexOf(":") + 1);
						
						// When the number after the colon is not the next expected verse, one
						// placeholder row for the expected number is added first; verses 1, 2 and
						// 4 give rows 1, 2, a placeholder for 3, then 4. Each line adds at most
						// one placeholder.
						if(Integer.parseInt(strTemp.substring(0,strTemp.indexOf(" ")))!=verseIndex+1){// the verses does not exist
							selectedBibleVerses.get(i)
							.add(bibleName + (verseIndex + 1) + " "
									+ getResources().getString(R.string.text_not_exist_verses));
							verseIndex ++;
						}
						selectedBibleVerses.get(i).add(bibleName + currentLine.substring(currentLine.indexOf(":") + 1));
						verseIndex ++;
					}
				
					else if (itsTime) {
						break;
					}
				}
				br.close();
			} catch (Throwable t) { 
				File optimizedFile = new File(Util.gDataRoot + File.separator + selectedBibleVer.get(i) + ".lfa");
				File nonFreeOptimizatedFile = new File(Util.gDataRoot + File.separator + "restrict" + File.separator+ selectedBibleVer.get(i) + ".lfa");
				if (optimizedFile.exists() && (!selectedBibleVer.get(i).endsWith("_hs"))){
				    if (!readVersesFromOptimizedFile(optimizedFile,selectedBibleVer.get(i),bibleName,selectedBibleVerses,i)){
				    	mDbHelper.close();
				    	return false;
				    }
				} else if (nonFreeOptimizatedFile.exists()&&
						(Util.nonFreeDataExist("org.minenix.android.bible.data.NKRV")
						|| Util.nonFreeDataExist("org.minenix.android.bible.audio.NKRV"))){
					if (!readVersesFromOptimizedFile(nonFreeOptimizatedFile,selectedBibleVer.get(i),bibleName,selectedBibleVerses,i)){
					    mDbHelper.close();
					    return false;
					}
				} else {
					if (vf.getDisplayedChild() == 0) {
						aaForLV1.clear();
					} else if (vf.getDisplayedChild() == 1) {
						aaForLV2.clear();
					}
					wasFileExist = false;
					Util.showMessage(
                            this,
                            getResources().getString(R.string.text_error),
                            getResources()
                            .getString(
                                    R.string.text_no_bible_data_change_translation),
                            Toast.LENGTH_LONG);
					setShourtCut();
					mDbHelper.close();
					return false;
				}
        	}

        }

        // Chapter changes fill the list off screen, which the caller then flips into view; other
        // origins refill the list on screen.
        if (origin == CHANGE_CHAPTER) {
            if (vf.getDisplayedChild() == 1)
                temp = aaForLV1;
            else if (vf.getDisplayedChild() == 0)
                temp = aaForLV2;
        } else if(origin == CHANGE_VERSION || origin == MOVE_TO_OTHER) {
            if (vf.getDisplayedChild() == 0)
                temp = aaForLV1;
            else if (vf.getDisplayedChild() == 1)
                temp = aaForLV2;
        } else if(origin == FIRST_READ) {
            if (vf.getDisplayedChild() == 0)
                temp = aaForLV1;
            else if (vf.getDisplayedChild() == 1)
                temp = aaForLV2;
        }

        // The shared overlay lists are cleared and handed again to the target adapter before being
        // refilled for this chapter.
        underlinePostions.clear();
        memoPositions.clear();
        memoContents.clear();
        mp3Positions.clear();
		temp.setUnderlinePositions(underlinePostions);
		temp.setMemoPositions(memoPositions);
		temp.setMemoContents(memoContents);
		temp.setMp3Positions(mp3Positions);


		// Each underline stored by verse and translation becomes a row index; verse 4 of the
		// second of two translations becomes row 7. Underlines of translations not shown are
		// skipped.
		Cursor dbCursor = mDbHelper.fetchUnderlinesInToChapter(Util.gSelectedBookIndex, Util.gSelectedChapter);

		while (dbCursor.moveToNext()) {
			String ver = dbCursor.getString(dbCursor.getColumnIndex("ver"));
			if (selectedBibleVer.contains(ver)) {
				underlinePostions
						.add((dbCursor.getInt(dbCursor
								.getColumnIndex("verse_no")) - 1)
								* selectedBibleVer.size()
								+ selectedBibleVer.indexOf(ver));
			}
		}
		dbCursor.close();

		dbCursor = mDbHelper.fetchMemosInToChapter(Util.gSelectedBookIndex,
				Util.gSelectedChapter);

		// Memos are added per verse without regard to translation, with contents kept at the same
		// index as their position.
		while (dbCursor.moveToNext()) {
			memoPositions.add(dbCursor.getInt(dbCursor
					.getColumnIndex("verse_no")) - 1);
			memoContents.add(dbCursor.getString(dbCursor
					.getColumnIndex("memo")));
		}
		dbCursor.close();

		temp.clear();

		temp.setNumOfSelectedBibleVer(selectedBibleVer.size());
		
		//get the max size of multi Bibele verses 
		int maxSize =0;
		// The longest translation sets the number of verses; where a shorter one has no entry,
		// get(i) throws and a placeholder row is added instead.
		for (int i = 0; i < selectedBibleVerses.size(); i++) {
			if(maxSize<selectedBibleVerses.get(i).size())
				maxSize=selectedBibleVerses.get(i).size();
		}

		String strSelectedBookIndex = (Util.gSelectedBookIndex < 9 ? "0"
				: "")
				+ (Util.gSelectedBookIndex + 1);
		int j;

		// Rows go verse by verse, one per translation in order, which gives the layout row = n * i
		// + j.
		for (int i = 0; i < maxSize; ++i) {
			for (j = 0; j < selectedBibleVer.size(); ++j) {
                try {
                    temp.add((String) selectedBibleVerses.get(j).get(i));
                } catch (Exception e) {
                    temp.add(Util.getBibleVerName(getResources(), selectedBibleVer.get(j))
                            + ","
                            + (i + 1)
                            + " "
                            + getResources().getString(
                            R.string.text_not_exist_verses));
                }

				// Per-verse audio files are named book_chapter_verse.mp3 inside a folder per
				// translation under gMP3Root; an existing file records row n * i + j.
				String mp3FilePath = Util.gMP3Root + File.separator
						+ selectedBibleVer.get(j) + File.separator
						+ strSelectedBookIndex + "_" + Util.gSelectedChapter
						+ "_" + (i + 1) + ".mp3";
				if (new File(mp3FilePath).exists()) {
					mp3Positions.add(selectedBibleVer.size() * i + j);
				}
			}
		}
		
		setShourtCut();
		
		//set read check;
		setReadCheck();

		// For search and history starts versePosition is still a verse index and is scaled to a
		// row here; chapter changes and verse jumps pass a row index already. Both lists are
		// positioned, so the list flipped into view starts there too.
		if (origin == CHANGE_CHAPTER || isFromSearch || isFromHistory || origin == MOVE_TO_OTHER) {
			if(isFromSearch || isFromHistory) {
				versePosition = versePosition * selectedBibleVer.size();
			}
			lvFirst.setSelectionFromTop(versePosition, 0);
			lvSecond.setSelectionFromTop(versePosition, 0);
			
			mVerseSelectBtn.setText(getVersePositionInfo(false, -1));
		}
		else{
			// Otherwise, when the translation count changed since the last read, the same verse
			// stays on top: row 7 with 2 translations is verse 4, and becomes row 9 with 3.
			int currentNumOfSelectedBibleVer = selectedBibleVer.size();

			if (currentNumOfSelectedBibleVer != previousNumOfSelectedBibleVer) {
				ListView tempListView;
				if (vf.getDisplayedChild() == 0) {
					tempListView = lvFirst;						
				}else{
					tempListView = lvSecond;						
				}
				tempListView.setSelectionFromTop(tempListView.getFirstVisiblePosition()/previousNumOfSelectedBibleVer * currentNumOfSelectedBibleVer, 0);
			}
		}
		// The entry flags are cleared so later reads position by origin only, and the count is
		// stored for the next comparison.
		isFromSearch = false;
		isFromHistory = false;
		versePosition = 0;

		previousNumOfSelectedBibleVer = selectedBibleVer.size();

		mDbHelper.close();
		// Opening chapter 1 of any book shows a notice with the book name and chapter.
		if (Util.gSelectedChapter == 1) {
			Util.showMessage(
					act,
					getResources().getString(R.string.text_notice),
					Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]
							+ " "
							+ getResources().getString(
									R.string.text_current_chapter1)
							+ Util.gSelectedChapter
							+ " "
							+ getResources().getString(
									R.string.text_current_chapter2));

		}
		return true;
	}
	
    /**
     * Reads one chapter from a zip archive entry named by translation code, two-digit book,
     * underscore and chapter with .lfb, using the same matching and gap filling as readVerses.
     * Rows go into the list at selectedBibleIndex; any throwable, a missing entry included, shows
     * an error and returns false.
     */
    boolean readVersesFromOptimizedFile(File optimizedFile
    		,String bibleVer, String bibleName
    		,ArrayList<ArrayList> selectedBibleVerses, int selectedBibleIndex){
    	String strSelectedBookIndex = (Util.gSelectedBookIndex < 9 ? "0" : "")
                + (Util.gSelectedBookIndex + 1);
        String seachWordForChAndVerses = " " + Util.gSelectedChapter + ":";
    	ZipFile zf = null;
    	try{     		
            zf = new ZipFile(optimizedFile);

            InputStream is = zf.getInputStream(zf.getEntry(bibleVer
                    + strSelectedBookIndex +"_" + Util.gSelectedChapter+".lfb"));

            // The entry is decoded with the platform default charset, unlike the detected charset
            // used for .bdf files.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr, 8129);

            String currentLine = "";

            boolean itsTime = false;
            int verseIndex=0;
            while ((currentLine = br.readLine()) != null) {

   			 	if (currentLine.startsWith(strSelectedBookIndex) 
   			 			&& currentLine.contains(seachWordForChAndVerses)
   			 		&& currentLine.indexOf(seachWordForChAndVerses) < currentLine.indexOf(":")+1) {
   		 		itsTime = true;
   		 	
   		 		String strTemp = currentLine.substring(currentLine.indexOf(":")+1);
   		 		
   		 		if(Integer.parseInt(strTemp.substring(0,strTemp.indexOf(" ")))!=verseIndex+1){// the verses does not exist
   		 			selectedBibleVerses.get(selectedBibleIndex)
   		 			.add(bibleName + (verseIndex + 1) + " "
   	   		 	 + getResources().getString(R.string.text_not_exist_verses));

   		 			verseIndex ++;
   		 		}
   		 		
   		 		selectedBibleVerses.get(selectedBibleIndex)
   		 			.add(bibleName + currentLine.substring(currentLine.indexOf(":") + 1));
   		 		verseIndex ++;
   			 	
   			 	
   			 	} else if(itsTime){
   			 		break;
   			 	}
            }
            is.close();
            isr.close();
            br.close();
            zf.close();

            return true;
            
    	}catch(Throwable t){
			t.printStackTrace();
			// The archive is closed here too because the close in the normal path was skipped.
			try { if (zf != null) zf.close(); } catch (IOException e) { }
            Util.showMessage(
                    this,
                    getResources().getString(R.string.text_error),
                    bibleName + " "
                            + getResources()
                            .getString(
                                    R.string.text_problem_on_data_files),
                    Toast.LENGTH_LONG);
    	}
    	return false;
    } 

	// context Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (Util.isPopmenuEnabled && !multiTouching) {
			if (autoScrollEnabled) {
				Log.d(LOG_TAG, "## disable 5");
				myManager.unregisterListener(mySensorListener, accSensor);
			}
			menu.setHeaderTitle(R.string.text_select_menu);

			// The chapter audio entry appears only when the chapter's mp3 exists.
			if (new File(mMp3FilePath).exists()) {
				menu.add(0, LAUNCHMUSICPLAYER_ID, 0,
						R.string.text_launch_music_player);
			}

			int pressedPosition;
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			pressedPosition = info.position;

			// The pressed row gives verse and translation: row 5 with 2 translations is verse 3 of
			// the second translation. That file's path is kept in mMp3FilePathForAVerse for
			// onContextItemSelected.
			int verse_no = pressedPosition / selectedBibleVer.size() + 1;
			String strSelectedBookIndex = (Util.gSelectedBookIndex < 9 ? "0"
					: "")
					+ (Util.gSelectedBookIndex + 1);
			mMp3FilePathForAVerse = Util.gMP3Root + File.separator
					+ selectedBibleVer.get(pressedPosition % selectedBibleVer.size())
					+ File.separator + strSelectedBookIndex + "_"
					+ Util.gSelectedChapter + "_" + verse_no + ".mp3";

			if (new File(mMp3FilePathForAVerse).exists()) {
				menu.add(0, LAUNCHMUSICPLAYER_FOR_A_VERSE_ID, 0,
						R.string.text_launch_music_player_for_a_verse);
			}
			menu.add(0, MY_UNDERLINE_ID, 0, R.string.menu_verse_underline);
			menu.add(0, MY_UNDERLINE_REMOVE_ID, 0,
					R.string.menu_verse_underline_remove);
			menu.add(0, MY_MEMO_ID, 0, R.string.menu_memo);
			menu.add(0, SEND, 0, R.string.menu_verse_send);
			menu.add(0, SEND_CHAPTER, 0, R.string.menu_chapter_send);
			menu.add(0, COPY_VERSE, 0, R.string.menu_copy_verse);
			menu.add(0, COPY_CHAPTER, 0, R.string.menu_copy_chapter);

			// Clear appears only when at least one row is ticked.
			if (getSelectedVersePositions().size() > 0) {
				menu.add(0, CLEAR_CHECK_ID , 0, R.string.menu_check_clear);
			}
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

		if (autoScrollEnabled) {
			myManager.registerListener(mySensorListener, accSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Auto-scroll is paused while the options menu is open; onOptionsMenuClosed registers the
	 * listener again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (autoScrollEnabled) {
			Log.d(LOG_TAG, "## disable 6");
			myManager.unregisterListener(mySensorListener, accSensor);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);

		if (autoScrollEnabled) {
			myManager.registerListener(mySensorListener, accSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Acts on the ticked rows when any are ticked, otherwise on the long-pressed row.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		boolean result;

		int pressedPosition;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		pressedPosition = -1;
		String targetText = "";

		ArrayList<Integer> selectedVersePositions = getSelectedVersePositions();
		
		// Send and copy-verse text comes from the ticked rows, or else from the pressed row with
		// its translation prefix stripped and the book and chapter put in front.
		if (item.getItemId() == SEND || item.getItemId() == COPY_VERSE) {
			if (selectedVersePositions.size() > 0) {// 구절 체크가 된 경우
				targetText = getCheckedVerseText();
			} else { // 구절 체크가 안된 경우
				ListView targetListView = (ListView) vf.getCurrentView();
				targetText = targetListView.getItemAtPosition(info.position).toString();
				int commaIndex = targetText.indexOf(",");
				int cutIndex = targetText.indexOf(" ");
				if (commaIndex > 0 && commaIndex < cutIndex)
					targetText = targetText.substring(commaIndex + 1);
				targetText = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]
						+ " " + Util.gSelectedChapter + ":" + targetText;
			}
		} else if (item.getItemId() == SEND_CHAPTER || item.getItemId() == COPY_CHAPTER) {
			targetText = getWholeChapterText();
		}


		Log.i("test", "@@@@@ info.position : " + info.position);
		Log.i("test", "@@@@@ targetText : " + targetText);
		
		// With nothing ticked, the underline actions apply to the pressed row alone.
		if (selectedVersePositions.size() == 0){
           selectedVersePositions.add(info.position);
        }
		switch (item.getItemId()) {
		case MY_UNDERLINE_ID:
		case MY_UNDERLINE_PRESSED_ID:
			inputSelectedVersesToDB(selectedVersePositions, pressedPosition);
			result = true;
			break;
		case MY_UNDERLINE_REMOVE_ID:
		case MY_UNDERLINE_REMOVE_PRESSED_ID:
			removeFromDB(selectedVersePositions, pressedPosition);
			result = true;
			break;
		// Memos are keyed by book, chapter and verse only, so all translations of a verse share
		// one memo; the dialog edits the memo found, or creates one when none exists.
		case MY_MEMO_ID:
			mDbHelper.open();
			View editTextView = LayoutInflater.from(this).inflate(
					R.layout.memo_edit, null);
			final EditText editText = (EditText) editTextView
					.findViewById(R.id.memo);
			final int selctedVerse_no = info.position
					/ selectedBibleVer.size() + 1;
			final Cursor memoCursor = mDbHelper.fetchMemo(
					Util.gSelectedBookIndex, Util.gSelectedChapter,
					selctedVerse_no);
			long rowId = -1;
			if (memoCursor != null && memoCursor.getCount() > 0) {
				rowId = memoCursor.getLong(memoCursor
						.getColumnIndex("_id"));
				editText.setText(memoCursor.getString(memoCursor
						.getColumnIndex("memo")));
			}
			// rowId stays -1 when the verse has no memo yet.
			final Long rowIdfoListener = rowId;
			Dialog memoDialog = new AlertDialog.Builder(act)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
									selctedVerse_no
											+ getResources().getString(
													R.string.text_verse_memo))
					.setView(editTextView)
					.setPositiveButton(R.string.alert_dialog_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Save
									mDbHelper.open();
									int book_id = Util.gSelectedBookIndex;
									int chapter_no = Util.gSelectedChapter;
									int verse_no = selctedVerse_no;
									int type = 1;
									String memo = editText.getText().toString();
									String ver = Util.BibleVer;
									if (memoCursor == null
											|| memoCursor.getCount() == 0) {
										mDbHelper.createMemo(book_id,
												chapter_no, verse_no, memo,
												type, ver);
									} else {
										mDbHelper.updateMemo(rowIdfoListener,
												memo);
										// memoContents is updated at the index of the verse in
										// memoPositions, keeping the two lists aligned.
										memoContents.set(
												memoPositions
														.indexOf(verse_no - 1),
												memo);
									}
									mDbHelper.close();
									// A new memo is appended to both lists together.
									if (!memoPositions
											.contains(verse_no - 1)) {
										memoPositions.add(verse_no - 1);
										memoContents.add(memo);
									}

									ListView targetListView = (ListView) vf
											.getCurrentView();
									((VerseAdapter) targetListView.getAdapter())
											.notifyDataSetChanged();
								}
							})
					.setNeutralButton(R.string.alert_dialog_del,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									mDbHelper.open();
									mDbHelper.deleteMemo(rowIdfoListener);
									mDbHelper.close();
									int verse_no = selctedVerse_no;
									// The content is removed by index first, then the position by
									// value through Integer.valueOf, since remove(int) would
									// remove by index.
									if (memoPositions
											.contains(verse_no - 1)) {
										memoContents.remove(memoPositions
												.indexOf(verse_no - 1));
										memoPositions.remove(Integer
												.valueOf(verse_no - 1));
									}

									ListView targetListView = (ListView) vf
											.getCurrentView();
									((VerseAdapter) targetListView.getAdapter())
											.notifyDataSetChanged();
								}
							})
					.setNegativeButton(R.string.alert_dialog_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			memoCursor.close();
			mDbHelper.close();
			memoDialog.show();


			result = true;
			break;
			
		case SEND:
		case SEND_CHAPTER:
			// The text is shared as plain text through the system chooser.
			Intent it = new Intent(android.content.Intent.ACTION_SEND);
			it.putExtra(android.content.Intent.EXTRA_TEXT, targetText);
			it.setType("text/plain");
			startActivity(Intent.createChooser(it,
					getResources().getString(R.string.menu_verse_send)));
			result = true;
			break;
		case COPY_VERSE:
			clipboard.setText(targetText);
			Util.showMessage(
					this,
					getResources().getString(R.string.text_notice),
					getResources().getString(R.string.text_copied_selected_verses));
			result = true;
			break;
		case COPY_CHAPTER:
			clipboard.setText(targetText);
			Util.showMessage(
					this,
					getResources().getString(R.string.text_notice),
					getResources().getString(R.string.text_copied_this_chapter));
			result = true;
			break;
		case LAUNCHMUSICPLAYER_ID:
			audioStart();
			result = true;
			break;
		case LAUNCHMUSICPLAYER_FOR_A_VERSE_ID:
			Util.launchMusicPlayer(mMp3FilePathForAVerse);
			result = true;
			break;
		case TOON_BIBLE:
			openBrowser("http://comic-reader.example");
			result = true;
			break;
		case SMART_NOTE:
			openBrowser("http://memo-app.example");
			result = true;
			break;
		// Clearing ticks needs a redraw of the shown adapter for the rows to update.
		case CLEAR_CHECK_ID:
			setInitiateItemChecked();
			(vf.getDisplayedChild() == 0 ? aaForLV1 : aaForLV2).notifyDataSetChanged();
			result = true;
			break;
		case BULK_ID:
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it.
	 */
	private void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		startActivity(intent);
		
	}
	/**
	 * Plays the mp3 of the verse and translation behind a row; with 3 translations row 7 is verse
	 * 3 of the second translation.
	 */
	void playMP3(int position){
		int sizeOfSelectedVer = selectedBibleVer.size();
		int verse = position / sizeOfSelectedVer + 1;
		int versionIndex= position % sizeOfSelectedVer;
		String strSelectedBookIndex = (Util.gSelectedBookIndex < 9 ? "0"
				: "")
				+ (Util.gSelectedBookIndex + 1);
		String mp3FilePath = Util.gMP3Root + File.separator
				+ selectedBibleVer.get(versionIndex)
				+ File.separator
				+ strSelectedBookIndex
				+ "_" + Util.gSelectedChapter
				+ "_" + (verse) + ".mp3";
		audioStart(mp3FilePath);
	}
	
	/**
	 * The same memo dialog as the context menu entry, opened from a row position that is reduced
	 * to a verse number first.
	 */
	void showMemo(int position){
		mDbHelper.open();
		View editTextView = LayoutInflater.from(this).inflate(
				R.layout.memo_edit, null);
		final EditText editText = (EditText) editTextView
				.findViewById(R.id.memo);
		
		final int selctedVerse_no = position / selectedBibleVer.size() + 1;
		final Cursor memoCursor = mDbHelper.fetchMemo(
				Util.gSelectedBookIndex, Util.gSelectedChapter,
				selctedVerse_no);
		long rowId = -1;
		if (memoCursor != null && memoCursor.getCount() > 0) {
			rowId = memoCursor.getLong(memoCursor
					.getColumnIndex("_id"));
			editText.setText(memoCursor.getString(memoCursor
					.getColumnIndex("memo")));
		}
		final Long rowIdfoListener = rowId;
		Dialog memoDialog = new AlertDialog.Builder(act)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(
						selctedVerse_no
								+ getResources().getString(
										R.string.text_verse_memo))
				.setView(editTextView)
				.setPositiveButton(R.string.alert_dialog_save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Save
								mDbHelper.open();
								int book_id = Util.gSelectedBookIndex;
								int chapter_no = Util.gSelectedChapter;
								int verse_no = selctedVerse_no;
								int type = 1;
								String memo = editText.getText().toString();
								String ver = Util.BibleVer;
								if (memoCursor == null
										|| memoCursor.getCount() == 0) {
									mDbHelper.createMemo(book_id,
											chapter_no, verse_no, memo,
											type, ver);
								} else {
									memoContents.set(
											memoPositions
													.indexOf(verse_no - 1),
											memo);
									mDbHelper.updateMemo(rowIdfoListener,
											memo);
								}
								mDbHelper.close();
								if (!memoPositions
										.contains(verse_no - 1)) {
									memoPositions.add(verse_no - 1);
									memoContents.add(memo);
								}

								ListView targetListView = (ListView) vf
										.getCurrentView();
								((VerseAdapter) targetListView.getAdapter())
										.notifyDataSetChanged();
							}
						})
				.setNeutralButton(R.string.alert_dialog_del,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int whichButton) {
								mDbHelper.open();
								mDbHelper.deleteMemo(rowIdfoListener);
								mDbHelper.close();
								int verse_no = selctedVerse_no;
								if (memoPositions
										.contains(verse_no - 1)) {
									memoContents.remove(memoPositions
											.indexOf(verse_no - 1));
									memoPositions.remove(Integer
											.valueOf(verse_no - 1));
								}

								ListView targetListView = (ListView) vf
										.getCurrentView();
								((VerseAdapter) targetListView.getAdapter())
										.notifyDataSetChanged();
							}
						})
				.setNegativeButton(R.string.alert_dialog_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		memoCursor.close();
		mDbHelper.close();
		memoDialog.show();
	}
	
	/**
	 * Deletes the stored underline of each given row that is underlined, matched by verse and the
	 * row's translation, then redraws the shown list.
	 */
	void removeFromDB(ArrayList<Integer> selectedVersePositions,int pressedPosition){
		mDbHelper.open();
		for (int position : selectedVersePositions) {
			int verse_no = position / selectedBibleVer.size();
			String ver = selectedBibleVer.get(position % selectedBibleVer.size());
			if (underlinePostions.contains(position)) {
				mDbHelper.deleteUnderline(Util.gSelectedBookIndex,
						Util.gSelectedChapter, verse_no + 1, ver);
				underlinePostions.remove(Integer.valueOf(position));
			}
		}

		ListView targetListView = (ListView) vf.getCurrentView();
		((VerseAdapter) targetListView.getAdapter()).notifyDataSetChanged();
		mDbHelper.close();
	}
	
	/**
	 * Stores an underline with its text for each given row not yet underlined; with several
	 * translations the name prefix up to the first comma is dropped from the stored text. The row
	 * is marked only when the insert returns an id other than -1.
	 */
	void inputSelectedVersesToDB(ArrayList<Integer> selectedVersePositions,int pressedPosition){
		mDbHelper.open();

		int book_id = Util.gSelectedBookIndex;
		int chapter_no = Util.gSelectedChapter;
		int type = 1;

		ListView targetListView = (ListView) vf
				.getCurrentView();

		for (int position : selectedVersePositions) {
			int verse_no = position / selectedBibleVer.size();
			String ver = selectedBibleVer.get(position
					% selectedBibleVer.size());

			if (!underlinePostions.contains(position)) {
				verse_no = verse_no + 1;
				String verse_content = targetListView
						.getItemAtPosition(position).toString();
				if (selectedBibleVer.size() > 1) {
					verse_content = verse_content.substring(
							verse_content.indexOf(",") + 1,
							verse_content.length());
				}

				Long rowId = mDbHelper.createUnderline(book_id,
						chapter_no, verse_no, verse_content,
						type, ver);
				if (rowId != -1)
					underlinePostions.add(position);
			}
		}

		((VerseAdapter) targetListView.getAdapter()).notifyDataSetChanged();
		mDbHelper.close();
		
	}
	
	/**
	 * Each ticked row becomes (name) book chapter:text on its own line, the name part only when
	 * the row has a translation prefix; entries marked false in the array are skipped.
	 */
	String getCheckedVerseText(){
		String contents = "";
		ListView targetListView = (ListView) vf
				.getCurrentView();
		SparseBooleanArray sparseBoolean = targetListView
				.getCheckedItemPositions();
		for (int i = 0; i < sparseBoolean.size(); i++) {
			String verse = targetListView.getItemAtPosition(
					sparseBoolean.keyAt(i)).toString();
			String bibleName = "";
			int commaIndex = verse
					.indexOf(",");
			int cutIndex = verse.indexOf(" ");
			if (commaIndex > 0 && commaIndex < cutIndex) {
				bibleName = "("
								+ verse.substring(0,
										commaIndex
												)
								+ ") ";
				verse = verse.substring(commaIndex + 1);
			}

			if (sparseBoolean.valueAt(i)) {
				contents = contents
						+ bibleName
						+ Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]
						+ " " + Util.gSelectedChapter
						+ ":" + verse + "\n";
			}
		}
		return contents;
	}
	
	/**
	 * Returns the row indexes ticked on the shown list, or an empty list when it has no
	 * checked-item array.
	 */
	ArrayList<Integer> getSelectedVersePositions() {
		ListView targetListView = (ListView) vf.getCurrentView();
		ArrayList<Integer> selectedVersePositions = new ArrayList<Integer>();
		SparseBooleanArray sparseBooleanArray = targetListView.getCheckedItemPositions();
		if (sparseBooleanArray != null) {
			for (int i = 0; i < sparseBooleanArray.size(); i++) {
				if (sparseBooleanArray.valueAt(i))
					selectedVersePositions.add(sparseBooleanArray.keyAt(i));
			}
		}
		return selectedVersePositions;
	}
	
	/**
	 * Joins every row of the shown list under a header with book name, chapter and the name of
	 * Util.BibleVer; with several translations the rows keep their name prefixes.
	 */
	String getWholeChapterText(){
        ArrayList<String> TargetList;
        if (vf.getDisplayedChild() == 0) {
           TargetList = verses;
        } else {
           TargetList = verses2;
        }

        String contents = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex]+ " " + Util.gSelectedChapter + "장(" + Util.getBibleVerName(getResources(),Util.BibleVer) + ")\n";
        for (String temp : TargetList) {
            contents = contents + "\n"+temp; 
        }
        return contents;
	}
	
	/**
	 * Dispatches options menu items; each handled case returns true and others go to the
	 * superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent i;
		boolean result;
		switch (item.getItemId()) {
		case SEARCH_ID:
			i = new Intent(this, SearchView.class);
            i.putExtra("selectedBookIndex", Util.gSelectedBookIndex );
            startActivity(i);
			result = true;
			break;
		case BOOKMARK_ADD_ID:
			saveCurrentPosition("bookmark.txt");
			Util.showMessage(this,
					getResources().getString(R.string.text_notice),
					getResources().getString(R.string.text_bookmark_added));
			result = true;
			break;
		// Picking a translation turns swipes back on after a missing data file.
		case SEL_VER_ID:
			wasFileExist=true;
			showDialog(Util.SEL_VER);
			result = true;
			break;
		case SEL_ONE_VER_ID:
			wasFileExist = true;
			showDialog(Util.SEL_ONE_VER);
			result = true;
			break;
		case MY_UNDERLINE_LIST_ID:
			i = new Intent(this, UnderlineList.class);
			startActivity(i);
			result = true;
			break;	
		case MY_MEMO_LIST_ID:
			i = new Intent(this, MemoList.class);
			startActivity(i);
			result = true;
			break;	
		// History replaces this screen: the activity finishes after starting it.
		case HISTORY_ID:	
			i = new Intent(this, HistoryList.class);
			i.putExtra("selectedMenu", "history");
			startActivity(i);
			finish();
			result = true;
			break;	
		// Tries the hymn app under its first package name, then under the second; nothing happens
		// when neither resolves.
		case HYMNS_ID:
			i = new Intent();
			String strPackageName = "net.lifove.android.hymns";
			String strPackageName2 = "org.minenix.android.lifovehymns";

			i.setComponent(new ComponentName(strPackageName, strPackageName
					+ ".Main"));
			if (isCallable(i)) {
				startActivity(i);
			} else {
				i.setComponent(new ComponentName(strPackageName2,
						strPackageName2 + ".Main"));
				if (isCallable(i)) {
					startActivity(i);
				}
			}
			result = true;
			break;
		case SETTINGS_ID:	
			i = new Intent(this, Settings.class);
			startActivity(i);
			result = true;
			break;	
		case REPORTISSUE_ID:
			Util.sendIssueReport();
			result = true;
			break;
		case HELP_ID:
			showDialog(Util.HELP);
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	/**
	 * True when at least one activity can handle the intent with default-only matching.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return Util.getDialog(this, id);
	}

	/**
	 * removeDialog drops the cached picker so the next showDialog builds a fresh one through
	 * onCreateDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == Util.SEL_VER || Util.SEL_ONE_VER == id) {
			removeDialog(id);
		}
	}
	
	/**
	 * From chapter 1, it moves to the last chapter of the previous book. At book index 0 it only
	 * shows a notice and returns false. A failed read restores the book and chapter of the entry
	 * without flipping the lists. Otherwise it returns true, saves the position, and restarts audio
	 * for the new chapter if audio was playing.
	 */
	boolean moveToPreChapter(){
		mCameToLast = false;
		boolean result = false;
        int currentChapter = Util.gSelectedChapter;
        int bookOnEntry = Util.gSelectedBookIndex, chapterOnEntry = Util.gSelectedChapter;
        if (currentChapter == 1) {
            if (Util.gSelectedBookIndex == 0) {
                Util.showMessage(
                        this,
						getResources().getString(R.string.text_notice),
						getResources().getString(
								R.string.text_already_first_chapter));
                setShourtCut();
                return result;
            }
            // numOfChapters is indexed after the book is decremented, and the +1 is undone below,
            // so from chapter 1 of book index 5 this lands on the last chapter of book index 4.
            currentChapter = Util.numOfChapters[--Util.gSelectedBookIndex]+1;
        }
        Util.gSelectedChapter = currentChapter - 1;

        //local variable is to save chapter temporally
        if (readVerses(CHANGE_CHAPTER)) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_right_out));
            vf.showNext();
        } else {
            Util.gSelectedBookIndex = bookOnEntry;
            Util.gSelectedChapter = chapterOnEntry;
        }

       if(isFromSomeWhere){
			Util.saveCurentReadingPositionInSpecialCase(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		} else{
			Util.saveCurentReadingPosition(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		}

		// After a successful read versePosition is 0, so the label shows the first verse.
		mVerseSelectBtn.setText(getVersePositionInfo(true, versePosition));
		// Playing audio is restarted for the new chapter; otherwise audioReset only refreshes the
		// audio button for it.
		if (audioIsPlaying()) {
			audioReset();
			audioStart();
		} else {
			audioReset();
		}

		result = true;
		return result;
	}
	
	/**
	 * Moves to the next chapter, or to chapter 1 of the next book from a book's last chapter.
	 * Returns false only at the last chapter of book index 65; a failed read restores book and
	 * chapter and still returns true.
	 */
	boolean moveToNextChapter() {
		mCameToLast = false;
		boolean result = false;

		int currentChapter = Util.gSelectedChapter;
		int bookOnEntry = Util.gSelectedBookIndex, chapterOnEntry = Util.gSelectedChapter;

		if (currentChapter >= Util.numOfChapters[Util.gSelectedBookIndex]) {// when it was the last chapter in a book

			// Book index 65 is the last one; at its last chapter only a notice is shown.
			if (Util.gSelectedBookIndex == 65) {
				Util
						.showMessage(
								this,
								getResources().getString(R.string.text_notice),
								getResources()
										.getString(
												R.string.text_already_last_chapter));
				setShourtCut();

				return result;
			}

			// currentChapter 0 becomes chapter 1 below.
			currentChapter = 0;
			Util.gSelectedBookIndex++;
		}

		Util.gSelectedChapter = currentChapter + 1;

		// local variable is to save chapter temporally
		if (readVerses(CHANGE_CHAPTER)) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_left_out));
			vf.showNext();
		} else {
			Util.gSelectedBookIndex = bookOnEntry;
			Util.gSelectedChapter = chapterOnEntry;
		}

		if(isFromSomeWhere){
			Util.saveCurentReadingPositionInSpecialCase(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		} else{
			Util.saveCurentReadingPosition(this,Util.gSelectedBookIndex+1,
					Util.gSelectedChapter , versePosition);
		}
		
		mVerseSelectBtn.setText(getVersePositionInfo(true, versePosition));
		if (audioIsPlaying()) {
			audioReset();
			audioStart();
		} else {
			audioReset();
		}
		result = true;
		return result;
	}
	
	/**
	 * Reloads the chapter into the shown list after a picker change, then labels the verse button
	 * and restarts or refreshes audio as the chapter moves do.
	 */
	void moveToOther(){
		mCameToLast = false;
		readVerses(MOVE_TO_OTHER);
		mVerseSelectBtn.setText(getVersePositionInfo(true, versePosition));
		if (audioIsPlaying()) {
			audioReset();
			audioStart();
		} else {
			audioReset();
		}
	}

	/**
	 * Volume keys page the text unless the option is none or audio is playing, and returning true
	 * keeps the volume from changing. Back can start a database backup first, then stops audio and
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!(mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_NONE || audioIsPlaying())) {
				movingUP();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!(mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_NONE || audioIsPlaying())) {
				movingDown();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(settings.getBoolean("autobackup_preference", false)){
				// The backup runs only when external storage is available; otherwise a notice says
				// no card is available.
				if(Util.isExternalStorageAvail()){
			        ExportDBTask runner = new ExportDBTask();
			        runner.setContext(act);
			        runner.execute();
			        SystemClock.sleep(500);
				    Util.showMessage(act,act.getResources().getString(R.string.text_notice),
				    		act.getResources().getString(R.string.text_backup_started));
				}
				else{
					Util.showMessage(act,act.getResources().getString(R.string.text_notice),
							act.getResources().getString(R.string.text_no_available_sd));
				}
			}
			audioStop();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * In one-verse mode the list moves up one row; in one-screen mode the current top row is
	 * placed at the list's bottom edge so the rows above come into view; in one-chapter mode it
	 * goes to the previous chapter. At row 0 the first two modes also go to the previous chapter.
	 */
	boolean movingUP(){
        ListView currentListView = (vf.getDisplayedChild() == 0) ? lvFirst
				: lvSecond;
        int currentFirstPosition = currentListView.getFirstVisiblePosition();

        int positionForVerseBtn = 0;
        if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_VERSE) {// scroll

            currentListView.setSelectionFromTop(
                    currentFirstPosition - 1, 0);
            positionForVerseBtn = currentFirstPosition - 1;
        } else if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_SCREEN) {//move at the position
            currentListView.setSelectionFromTop(
                    currentFirstPosition, currentListView
                            .getHeight());
            positionForVerseBtn = currentFirstPosition;
        } else if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_CHAPTER){
        	moveToPreChapter();
        	return true;
        }
        if (currentFirstPosition == 0) {
	        moveToPreChapter();
        }
        mCameToLast = false;

        mVerseSelectBtn.setText(getVersePositionInfo(true, positionForVerseBtn));

		return true;
	}
	
	/**
	 * Turns the page in two presses: the press that shows the last row sets mCameToLast and a
	 * notice; the next press, with mCameToLast still set, ticks the read box when enabled and
	 * moves to the next chapter.
	 */
	boolean movingDown(){
		ListView currentListView = (vf.getDisplayedChild() == 0) ? lvFirst
				: lvSecond;

		if (mCameToLast) {// if it came to last verse

			mCameToLast = false;

			if(mIsAutoReadCheck) cb.setChecked(true);
			
			moveToNextChapter();
        } else {
			int currentLastPosition = currentListView
					.getLastVisiblePosition();
			int positionForVerseBtn = 0;
            if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_VERSE){
            	positionForVerseBtn =currentListView.getFirstVisiblePosition();
            	currentListView
                    .setSelectionFromTop(currentListView
                            .getFirstVisiblePosition() + 1, 0);
            } else if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_SCREEN){
            	// One-screen mode makes the last visible row the new top row.
            	positionForVerseBtn =currentLastPosition;
            	currentListView.setSelectionFromTop(
						currentLastPosition, 0);
            } else if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_CHAPTER){
            	moveToNextChapter();
            	return true;
            }

            if (currentListView.getAdapter().getCount() ==
					currentLastPosition + 1 && (!mCameToLast)) {
				mCameToLast = true;
				if(mIsAutoReadCheck){
		            Util.showMessage(this,
		            		getResources().getString(R.string.text_notice), 
		            		getResources().getString(R.string.text_vol_down_next_chapter) + " " + getResources().getString(R.string.text_auto_read_check), Toast.LENGTH_SHORT);
				} else{
					Util.showMessage(this,
							getResources().getString(R.string.text_notice),
							getResources().getString(R.string.text_vol_down_next_chapter), Toast.LENGTH_SHORT);
				}
			}
            mVerseSelectBtn.setText(getVersePositionInfo(true, positionForVerseBtn));
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!audioIsPlaying())
				movingAdjust();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * In one-screen mode, a volume-up release shifts the shown list down by one row unless its
	 * first visible row is 0.
	 */
	void movingAdjust(){
		if (mVolumeKeyOption == Util.SETTINGS_VOLUME_KEY_ONE_SCREEN) {

			int offset;
			if (vf.getDisplayedChild() == 0) {
				offset = (lvFirst.getFirstVisiblePosition() == 0) ? 0
						: 1;
			} else {
				offset = (lvSecond.getFirstVisiblePosition() == 0) ? 0
						: 1;
			}

			if (vf.getDisplayedChild() == 0) {
				lvFirst.setSelectionFromTop(
						lvFirst.getFirstVisiblePosition() + offset,
						0);
			} else {
				lvSecond.setSelectionFromTop(lvSecond
						.getFirstVisiblePosition()
						+ offset, 0);
			}
		}
	}
	// sensor
	private final SensorEventListener mySensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
		
			float thisX = event.values[0] - oldX * 10;
			float thisY = event.values[1] - oldY * 10;

			float targetCordinate;
			WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// In the natural rotation the y axis drives scrolling; in any other rotation the x
			// axis does.
			if (windowMgr.getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
				
				targetCordinate = thisY;
			} else { 
				
				targetCordinate = thisX;
			}

			if(!settings.getBoolean("autoscroll_speed_preference", false)){
				mAutoScrollSpeed = Math.abs((int)targetCordinate); 
				Log.d(LOG_TAG, "mAutoScrollSpeed: " + mAutoScrollSpeed);
			}
			
			if(autoScrollEnabled&&cnt>mAutoScrollSpeed){
				Log.d(LOG_TAG,"call SensorEventListener, "+ cnt);
				updateTV(event.values[0], event.values[1], event.values[2]);
				cnt = 0;
			}
			else{
				cnt++;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	
	 long scrollStartTime = 0;
	 boolean autoScrollEnabled = false;
	 boolean autoScrollAutoSpeed = true;
	 float yAtDown;
	 float yAtUp;
	 private List<Sensor> sensors;
	 SharedPreferences settings;
	 
	 
	 boolean multiTouching = false;
	 /**
	  * Swipe thresholds used by the touch listener: at least 30 px sideways and a
	  * vertical-to-horizontal ratio under 0.35.
	  */
	 float horizontalDragOffset = 30;
	 float slopeOffset = 0.35f;
	 /**
	  * Cleared by readVerses when no data file exists; while false, swipes do nothing.
	  */
	 boolean wasFileExist = true;
	
	 float xAtDown;
	 float xAtUp;

	 float previousDistance;
	 float currentDistance;
	 float xMove1;float yMove1;float xMove2;float yMove2;
	 /**
	  * Translation count of the previous read, starting at 1, used to keep the same verse on top
	  * when the count changes.
	  */
	 int previousNumOfSelectedBibleVer =1;
	 
	 /**
	  * isSaved marks a pending snapshot restore, isInternalChange a pending picker reload and
	  * selectVerse a pending verse jump; isCheckedByUser is false while code rather than the user
	  * sets the read box.
	  */
	 boolean isSaved = false;
	 boolean isInternalChange = false;
	 boolean selectVerse = false;
	 boolean isCheckedByUser = true;

	 float currentTextSize=20.0f;
	 int currentBackgroundColor=Color.BLACK;
	 int currentVerseDividerColor=Color.DKGRAY;
	 int currentFontColor = Color.LTGRAY;
	 /**
	  * Set when the last row has been shown, so the next volume-down press changes chapter.
	  */
	 boolean mCameToLast = false;
	 /**
	  * True only while updateTV dispatches its synthetic events.
	  */
	 boolean autoScrolling = false;
	 
	/**
	 * Writes read checks for the chapter when the user changes the box; changes made with
	 * isCheckedByUser false write nothing. With one translation it records Util.BibleVer; with
	 * several it deletes then recreates rows for all shown translations, and auto-scroll is paused
	 * during the write.
	 */
	CheckBox.OnCheckedChangeListener checkBoxListener =new CheckBox.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			mDbHelper.open();
			
			if(autoScrollEnabled){
				myManager.unregisterListener(mySensorListener, accSensor);
				Log.d(LOG_TAG, "## disable 4");
			}
			
			if(isChecked){
				if(isCheckedByUser){
					if(selectedBibleVer==null){
						Util
						.showMessage(
								act,
								act.getResources().getString(R.string.text_notice),
								act.getResources().getString(R.string.text_error_happens));
					}else if(selectedBibleVer.size() == 1){
						Util
						.showMessage(
								act,
		                        act.getResources().getString(R.string.text_notice), 
		                        act.getResources().getString(R.string.text_checked_as_read_in_chapter_list));
						
						mDbHelper.createReadCheck(Util.gSelectedBookIndex,
								Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, Util.BibleVer);

					} else{
						Util
						.showMessage(
								act,
		                        act.getResources().getString(R.string.text_notice), 
		                        act.getResources().getString(R.string.text_checked_all_trans));
						mDbHelper.deleteReadCheckForManyVers(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,selectedBibleVer);
						mDbHelper.createReadCheckForManyVers(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,selectedBibleVer);
					}
				}
			} else{
				if(isCheckedByUser){
					if(selectedBibleVer.size() == 1){
						Util
						.showMessage(
								act,
		                        act.getResources().getString(R.string.text_notice), 
		                        act.getResources().getString(R.string.text_release_as_unread_in_chapter_list));
						mDbHelper.deleteReadCheck(Util.gSelectedBookIndex,
								Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, Util.BibleVer);
					} else {
						Util
						.showMessage(
								act,
		                        act.getResources().getString(R.string.text_notice), 
		                        act.getResources().getString(R.string.text_ubchecked_all_trans));
						mDbHelper.deleteReadCheckForManyVers(Util.gSelectedBookIndex,
								Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
					}
				}
			}
			mDbHelper.close();
			isCheckedByUser = true;  
			if(autoScrollEnabled){
				myManager.registerListener(mySensorListener, accSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		} 
	};


	//The followings are for changing shourt cut  
	Button.OnClickListener bookButtonClickListener =new Button.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	Intent i = new Intent(VerseList.this,
					DialogBookSelectionTable.class);
			startActivityForResult(i, CHANGE_VERSION);

       }  
    };  

	/**
	 * The chapter picker returns under CHANGE_CHAPTER, which sets isInternalChange in
	 * onActivityResult.
	 */
	Button.OnClickListener chapterButtonClickListener =
			new Button.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
			Intent i = new Intent(VerseList.this,
					DialogChapterSelectionTable.class);
			startActivityForResult(i, CHANGE_CHAPTER);
       }  
    };  

    /**
     * Passes the verse count as rows divided by translations, using 1 when none are set so the
     * division never divides by zero.
     */
    Button.OnClickListener verseButtonClickListener =new Button.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	selectVerse = false;
			Intent i = new Intent(VerseList.this,
					DialogVerseSelectionTable.class);
			int numOfSelectedBibleVer = (selectedBibleVer.size() == 0 ? 1 : selectedBibleVer.size());
			i.putExtra("numOfVerse", ((ListView)vf.getCurrentView()).getCount()/numOfSelectedBibleVer);
			
			startActivityForResult(i, MOVE_TO_OTHER);
       }  
    };  
    /**
     * Toggles chapter audio: stops it when playing, otherwise starts the current chapter's file.
     */
    Button.OnClickListener audioButtonClickListener =new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(audioIsPlaying()){
				audioStop();
			} else{
				audioStart();
			}
		}
    };  

    
    View.OnTouchListener mUpNavigatorListener = new View.OnTouchListener() {
    	@Override
		public boolean onTouch(View arg0, MotionEvent event) {
	        int currentTouchEvent = event.getAction();	        

        	if (currentTouchEvent == MotionEvent.ACTION_DOWN){
        		// The up arrow replays a volume-up press on touch down and a release on touch up.
        		// Holding it therefore behaves like the hardware key, including movingAdjust on
        		// release.
        		onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
	        }
        	if (currentTouchEvent == MotionEvent.ACTION_UP){
        		onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null);
        	}
			return true;
		}
    };

    /**
     * A tap replays only the volume-down press, since movingDown needs no release step.
     */
    OnClickListener mDownNavigatorListener = new OnClickListener() {
		public void onClick(View v) {
			onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		}
    };
    OnClickListener mNextNavigatorListener = new OnClickListener() {
		public void onClick(View v) {
			moveToNextChapter();
		}
    };

    OnClickListener mPrevNavigatorListener = new OnClickListener() {
		public void onClick(View v) {
			moveToPreChapter();
		}
    };
    
	/**
	 * Refreshes the verse button label from the first visible row on every scroll step, then lets
	 * the default handling continue.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {		
			       mVerseSelectBtn.setText(getVersePositionInfo(false, -1));
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}        
	

	/**
	 * Scrolls the shown list by injecting a cancel and then a 100 px drag, unless a finger is on
	 * the list. The first branch, tilt under -20 or any tilt in manual-speed mode, drags up from
	 * height minus 100 to height minus 200, moving the text forward; the second, tilt over 20 in
	 * auto-speed mode, drags down by 100 px. autoScrolling is true during dispatch so the touch
	 * listener ignores these events.
	 */
	private void updateTV(float x, float y, float z) {
		float thisX = x - oldX * 10;
		float thisY = y - oldY * 10;

		float targetCordinate;
		WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (windowMgr.getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
			
			targetCordinate = thisY;
		} else { 
			
			targetCordinate = thisX;
		}
		float distance = 100;


        currentListView = (vf.getDisplayedChild() == 0) ? lvFirst:lvSecond;

		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		Log.d(LOG_TAG, "targetCordinate: " + targetCordinate);
		
		// Dispatch cancel event to cancel previous action
		if (targetCordinate < -20 || !autoScrollAutoSpeed){
			if(!myTouching){
				autoScrolling = true;
				currentListView.dispatchTouchEvent(		
						MotionEvent.obtain(downTime, eventTime
								, MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
				currentListView.dispatchTouchEvent(	
						MotionEvent.obtain(downTime, eventTime
								, MotionEvent.ACTION_DOWN, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance, 0));
				currentListView.dispatchTouchEvent(			
						MotionEvent.obtain(downTime, eventTime
								, MotionEvent.ACTION_MOVE, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance - distance, 0));
				currentListView.dispatchTouchEvent(			
						MotionEvent.obtain(downTime, eventTime
								, MotionEvent.ACTION_UP, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance - distance, 0));
				autoScrolling = false;
			}
		}
		if (targetCordinate > 20 && autoScrollAutoSpeed){
			if(!myTouching){
				autoScrolling = true;
				currentListView.dispatchTouchEvent(		
					MotionEvent.obtain(downTime, eventTime
							, MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
				currentListView.dispatchTouchEvent(	
					MotionEvent.obtain(downTime, eventTime
							, MotionEvent.ACTION_DOWN, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance*2, 0));
				currentListView.dispatchTouchEvent(			
					MotionEvent.obtain(downTime, eventTime
							, MotionEvent.ACTION_MOVE, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance, 0));
				currentListView.dispatchTouchEvent(			
					MotionEvent.obtain(downTime, eventTime
							, MotionEvent.ACTION_UP, 0 + distance * 0.1f, currentListView.getMeasuredHeight() - distance, 0));
				autoScrolling = false;
			}
		}
		
		// The raw readings are stored for the next subtraction in both updateTV and the sensor
		// listener.
		oldX = x;
		oldY = y;
		
	}

	/**
	 * Sensor events counted since the last auto-scroll step.
	 */
	int cnt = 0;
	/**
	 * Opens search with the current book and returns false, so the platform search UI does not
	 * start as well.
	 */
	@Override
	public boolean onSearchRequested() {
        Intent i = new Intent(this, SearchView.class);
        i.putExtra("selectedBookIndex", Util.gSelectedBookIndex );
        startActivity(i);
        return false;
    }
	

	
		/**
		 * The controller is told pausing and seeking are always allowed.
		 */
		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		/**
		 * Reports no buffering.
		 */
		@Override
		public int getBufferPercentage() {
			return 0;
		}

		/**
		 * MediaController polls this while shown, and also from show() before it counts as
		 * shown, so this must not call show() back.
		 */
		@Override
		public int getCurrentPosition() {
			int position = 0;
			if(mMediaPlayer != null){
				position = mMediaPlayer.getCurrentPosition();
			}
			return position;
		}

		/**
		 * Reports a duration of 0 when no player exists.
		 */
		@Override
		public int getDuration() {
			return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
		}

		/**
		 * Any error from the player is printed and reported as not playing.
		 */
		@Override
		public boolean isPlaying() {
			boolean result = false;
			if(mMediaPlayer != null){
				try {
					result = mMediaPlayer.isPlaying();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void pause() {
			if(mMediaPlayer != null) mMediaPlayer.pause();
		}

		/**
		 * show(0) keeps the controller on screen with no timeout until hide is called.
		 */
		@Override
		public void seekTo(int pos) {
			if(mMediaPlayer != null){
				mMediaPlayer.seekTo(pos);
				mMediaController.show(0);
			} 
		}

		@Override
		public void start() {
			if(mMediaPlayer != null) mMediaPlayer.start();
			
		}

		/**
		 * Posts controller work onto this thread's queue so it runs after the current media
		 * callback returns.
		 */
		private Handler mMediaHandler = new Handler();
		@Override
		public void onPrepared(MediaPlayer arg0) {
			mMediaController.setMediaPlayer(this);
			mMediaController.setAnchorView(findViewById(R.id.verse_media_view));
			mMediaController.setPrevNextListeners(
					new OnClickListener() {
						public void onClick(View v) {
							moveToNextChapter();
						}
					},
					new OnClickListener() {
						public void onClick(View v) {
							moveToPreChapter();
						}
					}
					);
			
			mMediaHandler.post(new Runnable() {
				public void run() {
					mMediaController.setEnabled(true);
					mMediaController.setVisibility(View.VISIBLE);
					mMediaController.show(0);
				}
			}
			);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mMediaHandler.post(new Runnable() {
				public void run() {
					audioReset();
					if(moveToNextChapter()){
						audioStart();
					}
				}
			}
			);
			
		}
		
		@Override
		public int getAudioSessionId() {
			return 0;
		}

		
		/**
		 * Stops playback, takes the current chapter's mp3 path from Util, and shows the audio
		 * button only when that file exists.
		 */
		public void audioReset(){
			audioStop();
			mMp3FilePath = Util.getMp3FilePath();
        	if (new File(mMp3FilePath).exists()) {
        		mAudioButton.setVisibility(View.VISIBLE);
        	} else{
        		mAudioButton.setVisibility(View.GONE);
        	}
        	mHeader.invalidate();

		}
		public void audioStart(){
			audioStart(mMp3FilePath);
		}
		/**
		 * Does nothing when the file is missing. Any existing player is released first so only one
		 * exists, and prepare runs synchronously on the calling thread; player errors are printed
		 * and the controller is still shown.
		 */
		public void audioStart(String path){
			if (new File(path).exists()) {
				audioStop();
				mMediaPlayer = new MediaPlayer();

				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				try {
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaController.setVisibility(View.VISIBLE);
				mMediaController.show(0);
			}
			
		}
		/**
		 * Releases the player and sets it to null, the state the other methods test for no audio;
		 * the controller is hidden only when a player existed.
		 */
		public void audioStop(){
			if(mMediaPlayer != null){
				mMediaPlayer.setScreenOnWhilePlaying(false);
				try {
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					mMediaPlayer.release();
			    	mMediaPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaController.setEnabled(false);
				mMediaController.hide();
				mMediaController.setVisibility(View.GONE);
			}
		}
		/**
		 * False when there is no player or when asking it throws.
		 */
		public boolean audioIsPlaying(){
			boolean result = false;
			if(mMediaPlayer != null){
				try {
					result = mMediaPlayer.isPlaying();
				} catch (Exception e) {
				}
			}
			return result;
		}
        /**
         * A dimmed, title-less dialog of shortcut buttons; each button acts and then dismisses the
         * dialog.
         */
        class CustomDialogMore extends Dialog{
			private Button btn_dialog_menu1;
			private Button btn_dialog_menu2;
			private Button btn_dialog_menu3;
			private Button btn_dialog_menu4;
			private Button btn_dialog_menu5;
			private Button btn_dialog_menu6;

	        public CustomDialogMore(Context context) {
	        	super(context, android.R.style.Theme_Translucent_NoTitleBar);
			} 
	        @Override
	        protected void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            // Fresh window attributes replace the defaults and only dim the screen behind by
	            // 0.8.
	            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	            lpWindow.dimAmount = 0.8f;
	            getWindow().setAttributes(lpWindow);
	            setContentView(R.layout.custom_dialog2);
	            setLayout();
	        }
	        private void setLayout(){
	            btn_dialog_menu1 = (Button)findViewById(R.id.btn_dialog_menu1);
	            btn_dialog_menu1.setText(R.string.menu_report_issue);
	        	btn_dialog_menu1.setVisibility(View.VISIBLE);
	            btn_dialog_menu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
    					Util.sendIssueReport();
						CustomDialogMore.this.dismiss();
					}
				});
	            
	            btn_dialog_menu2 = (Button)findViewById(R.id.btn_dialog_menu2);
	            btn_dialog_menu2.setText(R.string.menu_read_check_table);
	            btn_dialog_menu2.setVisibility(View.VISIBLE);
	            btn_dialog_menu2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(VerseList.this, ReadCheckTable.class);
						VerseList.this.startActivity(intent);
						CustomDialogMore.this.dismiss();
					}
				});
	            
	            
	            btn_dialog_menu3 = (Button)findViewById(R.id.btn_dialog_menu3);
	            btn_dialog_menu3.setText(R.string.menu_download);
	            btn_dialog_menu3.setVisibility(View.VISIBLE);
	            btn_dialog_menu3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(VerseList.this, AddBibleData.class);
						VerseList.this.startActivity(intent);
						CustomDialogMore.this.dismiss();
					}
				});

	            btn_dialog_menu4 = (Button)findViewById(R.id.btn_dialog_menu4);
	            btn_dialog_menu4.setText(R.string.menu_help);
	            btn_dialog_menu4.setVisibility(View.VISIBLE);
	            btn_dialog_menu4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						VerseList.this.showDialog(Util.HELP);
						CustomDialogMore.this.dismiss();
					}
				});

	            btn_dialog_menu5 = (Button)findViewById(R.id.btn_dialog_menu5);
	            btn_dialog_menu5.setText(R.string.menu_settings);
	            btn_dialog_menu5.setVisibility(View.VISIBLE);
	            btn_dialog_menu5.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(VerseList.this, Settings.class);
						VerseList.this.startActivity(intent);
						CustomDialogMore.this.dismiss();
					}
				});
				
	            // Button 6 is set up only when one of the two hymn app entries resolves; otherwise
	            // it keeps its layout state.
	            boolean isEnableMenu6 = false;
				String strPackageName = "net.lifove.android.hymns";
				String strPackageName2 = "org.minenix.android.lifovehymns";

				Intent i = new Intent();
				i.setComponent(new ComponentName(strPackageName, strPackageName
						+ ".Main"));
				if (isCallable(i)) {
					isEnableMenu6 = true;
				} else {
					i.setComponent(new ComponentName(strPackageName2,
							strPackageName2 + ".Main"));
					if (isCallable(i)) {
						isEnableMenu6 = true;
					}
				}
				
				if(isEnableMenu6){
					btn_dialog_menu6 = (Button)findViewById(R.id.btn_dialog_menu6);
					btn_dialog_menu6.setText(R.string.text_hymns);
					btn_dialog_menu6.setVisibility(View.VISIBLE);
					btn_dialog_menu6.setOnClickListener(new View.OnClickListener() {
		            	
						public void onClick(View v) {
							Intent i = new Intent();
							String strPackageName = "net.lifove.android.hymns";
							String strPackageName2 = "org.minenix.android.lifovehymns";

							i.setComponent(new ComponentName(strPackageName, strPackageName
									+ ".Main"));
							if (isCallable(i)) {
								VerseList.this.startActivity(i);
							} else {
								i.setComponent(new ComponentName(strPackageName2,
										strPackageName2 + ".Main"));
								if (isCallable(i)) {
									VerseList.this.startActivity(i);
								}
							}
							CustomDialogMore.this.dismiss();
						}
					});
				}
	        }   
	    }

}
