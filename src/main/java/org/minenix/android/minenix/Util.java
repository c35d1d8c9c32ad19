/*
 * Holds the app-wide static state and the helpers the screens share: the current Bible version and
 * the selection maps for it, display colours and fonts, the data folder, and the book-name arrays.
 * Helpers scan gDataRoot for downloaded version files (.lfa or a set of numbered .bdf files) and
 * read the server's list file to find versions to download or update. getDialog builds the
 * version, delete, colour, backup and search-range dialogs by id. The selection maps
 * isSelectedBibles and isSelectedBiblesForMultiList are loaded from the default SharedPreferences
 * as comma lists, edited by those dialogs and saved back. Many helpers read the static act, so
 * setTitle or getDialog must have stored an activity before they run.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.minenix.android.minenix.database.ExportDBTask;
import org.minenix.android.minenix.database.ImportDBTask;
import org.minenix.android.minenix.dndlist.DndTransActivity;

/*
 * This class contains various functions that are used in various classes and various static variables.
 */
public class Util {
	/**
	 * Count of numbered .bdf files in the split format, named <code>1.bdf through <code>7.bdf.
	 * alreadyExist, getExistingBibleCode, getExistingBDFBibleCode and the delete dialog all loop
	 * from 1 up to this value, so changing it changes what counts as a complete version and which
	 * files get deleted.
	 */
	static final int NUM_FILES = 7;	
	
	/**
	 * Colour codes in two numbering ranges: the plain group uses 0 and 2 through 9, and the FLEX
	 * group uses 10 through 18.
	 */
	static final int WHITE = 2;	
	static final int BLACK = 0;	
	static final int YELLOW = 5;
	static final int ORANGE = 4;
	static final int NAVY = 8;
	
	static final int RED = 3;
	static final int GREEN = 6;
	static final int BLUE = 7;
	static final int PURPLE = 9;	

	
	static final int WHITE_FLEX = 11;
	static final int BLACK_FLEX = 10;
	static final int ORANGE_FLEX = 13;
	static final int YELLOW_FLEX = 14;	
	static final int RED_FLEX = 12;
	static final int BLUE_FLEX = 16;
	static final int NAVY_FLEX = 17;
	static final int PURPLE_FLEX = 18;
	static final int GREEN_FLEX = 15;	
	
	/**
	 * Dialog ids used as case labels in getDialog's switch, together with SEL_VER, SEL_ONE_VER,
	 * DEL_VER, HELP, DB_BACKUP, DB_RESTORE and UPDATE_BIBLE_DATA. The handled values must stay
	 * distinct, because a duplicate case label does not compile. An id with no case makes
	 * getDialog return null.
	 */
	static final int UNDERLINE_ID = 9;
	static final int HIGHLIGHT_ID = 10;
	static final int BACKGROUND_ID = 6;
	static final int FONTCOLOR_ID = 5;		
	static final int READCOLOR_ID = 15;
	static final int READINGCOLOR_ID = 16;
	static final int SEARCH_DEFAULT_ID = 19;
	public static final int VER_TEXT_COLOR_ID = 17;
	static final int VERSEDIVIDERCOLOR_ID = 18;
	
	static final int DATAROOT_ID = 11;
	static final int WIDGET_TEXTCOLOR_ID = 12;
	
	static final int HELP = 3;	
	static final int SEL_VER = 0;
	static final int SEL_ONE_VER = 7;	
	static final int DEL_VER = 20;		
	static final int SET_DIR = 1;
	static final int DB_BACKUP = 13;	
	static final int DB_RESTORE = 14;		
	static final int UPDATE_BIBLE_DATA = 21;	

	static final int GET_BOOK_INDEX = 0;
	static final int GET_CHAPTER = 1;
	static final int GET_VERSE = 2;
	
	static final int WIDGET_RANDOM_DISPLAY = 0;
	static final int WIDGET_SELECTED_DISPLAY = 1;		

	// Key code of the Enter key
	static final int ENTER = 66;
	
	static final int DEFAULT_CHECK_TABLE = 1;

	/**
	 * Equals the sum of numOfChapters: its first 39 entries add up to 929 (NUM_OF_CHAPTERS_OT) and
	 * the remaining 27 to 260 (NUM_OF_CHAPTERS_NT), giving 1189.
	 */
	static final int NUM_OF_CHAPTERS = 1189;

	static final int NUM_OF_CHAPTERS_OT = 929;
	
	static final int NUM_OF_CHAPTERS_NT = 260;
	

	
	static final int HISTORY_MAX_SIZE = 18;	
	
	/**
	 * Values held in gUnderlineType, which readStylePreferences parses from the string preference
	 * underline_preferences. The default is BOTH_UNDERLINE_HIGHLIGHT, 2.
	 */
	static final int BOTH_UNDERLINE_HIGHLIGHT = 2;
	static final int ONLY_FONTCOLOR = 3;
	static final int ONLY_HIGHLIGHT = 1;
	static final int ONLY_UNDERLINE = 0;	
	static final int BOTH_HIGHLIGHT_FONTCOLOR = 4;	
	
	/**
	 * Byte thresholds compared with File.length(). getExistingBibleCode accepts a .bdf file larger
	 * than 40000 bytes. alreadyExist accepts an .lfa file of at least 1300000 bytes, or a .bdf
	 * file of at least SMALLEST_FILE_SIZE. So a version can count as present for one check and not
	 * for the other.
	 */
	static final int ACCEPTABLE_FILE_SIZE = 40000;
	static final int ACCEPTABLE_LFA_FILE_SIZE = 1300000;	
	
	static final int NEW_DOWNLOADABLES = 3;
	static final int DOWNLOAD_VER = 4;
	static final int DOWNLOAD_FAIL = 5;	
	static final int DOWNLOAD_SUCCESS = 6;

	
	static final int CANCEL_DOWNLOAD = 8;	
	
	static final int NO_ADD = 2;
	static final int NO_FILE = 7;	
	static final int NO_SERVER = 1;	
	static final int NO_SELECT = 4;
	static final int NONE = 1;

	/**
	 * 1000 ms * 60 * 30 = 1,800,000 milliseconds.
	 */
	static final int THIRTY_MINUTES = 1000*60*30;
	static final int NO_INTERNET = 0;
	/**
	 * Minimum .bdf size in bytes for alreadyExist; a smaller numbered file makes the whole .bdf
	 * set count as missing there.
	 */
	static final int SMALLEST_FILE_SIZE = 300000;
	
	static final int READ_ALL = 0;	
	static final int READ_NOTHING = 3;
	static final int READING = 2;	
	
	static final int SETTINGS_VOLUME_KEY_ONE_VERSE = 1;
	static final int SETTINGS_VOLUME_KEY_ONE_SCREEN = 2;
	static final int SETTINGS_VOLUME_KEY_NONE = 3;
	static final int SETTINGS_VOLUME_KEY_ONE_CHAPTER = 4;
	
	static final int SETTINGS_HIDE_NAVIGATION_BAR = 1;
	static final int SETTINGS_ONLY_VERSE_BAR = 2;
	static final int SETTINGS_ONLY_CHAPTER_BAR = 3;
	static final int SETTINGS_BOTH_CH_VERSE_BAR = 4;	
	

	
	// Option for searching range
	static final int SEARCH_DEFAULT_OPTION_CURRENT_SELECTED = 0;
	/**
	 * Positions in the option list built by the SEARCH_DEFAULT_ID dialog; the chosen position is
	 * saved as the int preference DefaultSearchOption.
	 */
	static final int SEARCH_DEFAULT_OPTION_RECENT = 1;
	static final int SEARCH_DEFAULT_OPTION_ALL = 2;	
	static final int SEARCH_DEFAULT_OPTION_OT = 3;
	static final int SEARCH_DEFAULT_OPTION_NT = 4;
	static final int SEARCH_DEFAULT_OPTION_MOSES = 5;
	static final int SEARCH_DEFAULT_OPTION_HIST = 6;	
	static final int SEARCH_DEFAULT_OPTION_POET = 7;
	static final int SEARCH_DEFAULT_OPTION_MAJ_PROPHET = 8;
	static final int SEARCH_DEFAULT_OPTION_MNR_PROPHET = 9;
	static final int SEARCH_DEFAULT_OPTION_GOSPEL = 10;
	static final int SEARCH_DEFAULT_OPTION_NT_HIST = 11;
	static final int SEARCH_DEFAULT_OPTION_PAUL_LETTER = 12;
	static final int SEARCH_DEFAULT_OPTION_GEN_LETTER = 13;
	static final int SEARCH_DEFAULT_OPTION_PRISON_LETTER = 14;
	static final int SEARCH_DEFAULT_OPTION_PASTOR_LETTER = 15;
	static final int SEARCH_DEFAULT_OPTION_COM_LETTER = 16;
	static final int SEARCH_DEFAULT_OPTION_REV = 17;
	/**
	 * First option-list slot for book names. It comes right after SEARCH_DEFAULT_OPTION_REV (17),
	 * so book i of the name array sits at index i + 18.
	 */
	static final int SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET = 18;
	static final int SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET_FOR_BEFORE_CATEGORY = 5;
	
	// Index for name of books option 1
	static final int BOOKNMAEOPT1_KOR = 0;
	/**
	 * Values of the booknameoption1_preference string after Integer.parseInt;
	 * getArrayForBookNameOption1 and getArrayForBookNameOption1ForDialogBookList switch on them.
	 */
	static final int BOOKNMAEOPT1_ENG = 1;	
	static final int BOOKNMAEOPT1_CATH = 2;	
	static final int BOOKNMAEOPT1_KOR_ACM = 3; 	
	static final int BOOKNMAEOPT1_ENG_ACM = 4;	
	static final int BOOKNMAEOPT1_CATH_ACM = 5;		
	static final int BOOKNMAEOPT1_RUS = 6;
	static final int BOOKNMAEOPT1_CHN_SIMP = 7;
	static final int BOOKNMAEOPT1_CHN_TRAD = 8;	
	static final int BOOKNMAEOPT1_FIN = 9;
	static final int BOOKNMAEOPT1_ARB = 10;
	static final int BOOKNMAEOPT1_ARB_ACM = 11;	
	
	// Index for name of books option 2
	static final int BOOKNMAEOPT2_KOR = 1;
	/**
	 * Numbered differently from option 1 even for the same language: "1" means ENG in option 1 but
	 * KOR here, and RUS is 6 there but 9 here. A value therefore cannot be copied between the two
	 * preferences.
	 */
	static final int BOOKNMAEOPT2_ENG = 0;	
	static final int BOOKNMAEOPT2_CATH = 2;	
	static final int BOOKNMAEOPT2_KOR_ACM = 3; 	
	static final int BOOKNMAEOPT2_ENG_ACM = 4;	
	static final int BOOKNMAEOPT2_CATH_ACM = 5;		
	static final int BOOKNMAEOPT2_NONE = 6;	
	static final int BOOKNMAEOPT2_CHN_SIMP = 7;
	static final int BOOKNMAEOPT2_CHN_TRAD = 8;	
	static final int BOOKNMAEOPT2_RUS = 9;
	static final int BOOKNMAEOPT2_FIN = 10;
	static final int BOOKNMAEOPT2_ARB = 11;
	static final int BOOKNMAEOPT2_ARB_ACM = 12;
	
	// Package names and folder of non-free data
	static final String nonFreeAudioKorNKRVPackageName = "org.minenix.android.bible.audio.NKRV";
	static final String nonFreeDataKorNKRVPackageName = "org.minenix.android.bible.data.NKRV";		
	static final String subFolderNameForNonFreeData = "restrict";
	
	/**
	 * Regex form of VERSE_SEPERATOR for String.split. The pipes are escaped because an unescaped |
	 * is alternation in a regular expression, which would split on every empty match.
	 */
	public static final String VERSE_SEPERATOR_EXPR = "\\|\\|";	
	static final String VERSE_SEPERATOR = "||";	
	
	/**
	 * Activity used by helpers that take no context (font loading, book-name arrays,
	 * getBibleNames, nonFreeDataExist, getOrderedVerCodeAndTextColor, launching intents). It is
	 * assigned in setTitle and getDialog, and those helpers dereference it directly, so one of
	 * those two must run first.
	 */
	static Activity act;
	/**
	 * Holds the most recent Toast from showMessage; each call replaces it.
	 */
	static Toast toast;
	
	// Global constants
	static final String serverRoot = "http://files.example/data/";

	// global variables
	static Boolean gInitialDownloadCancelled = false;
	static Boolean gInitialDataUpdateCancelled = false;
	static Boolean gPhoneRestart = true;
	static Boolean gPhoneRestart3X2 = true;
	static Boolean gPhoneRestart2X2 = true;
	static Boolean gPhoneRestart2X1 = true;
	static Boolean gPhoneRestart3X1 = true;	
	/**
	 * Fallback version code; BibleVer and BibleVerForListDialog start from it until setTitle or
	 * readPreferenceOfIsSelectedBibles loads saved values.
	 */
	static String initialBibleVer = "korktv";
	static String BibleVer = initialBibleVer;	
	static String BibleVerForListDialog = initialBibleVer;	
	/**
	 * Alpha shared by the two read-status colours: 180 of 255, about 71% opaque. It is used only
	 * when these defaults are built, so changing it later does not touch colours already loaded
	 * from preferences.
	 */
	static int gTransparentOffset = 180;
	/**
	 * Defaults only; readStylePreferences replaces both with currentReadColor and
	 * currentReadingColor when those keys exist.
	 */
	static int gColorForChecked = Color.argb(gTransparentOffset, 0 , 100, 0);
	static int gColorForReading = Color.argb(gTransparentOffset, 60, 179, 80);	
	static Boolean[] checked;	
	static boolean isFromVerseTable = false;
	static boolean isPopmenuEnabled = true;	
	/**
	 * gSelectedBookIndex is zero-based and gSelectedChapter one-based. getMp3FilePath and
	 * getMp3InfoPath add 1 to the book index and pad it to two digits, so book index 0 becomes
	 * "01".
	 */
	static int gSelectedBookIndex = 0;		
	static int gSelectedChapter = 1;					
	
	// global preference variables	
	static float gTextSize = 20;
	static float gLineSpacing = 0;
	
	/**
	 * Start-up defaults that readStylePreferences overwrites from preferences; getDialog hands the
	 * current values to ColorDialog as the initial colour.
	 */
	public static int gTextColor = Color.LTGRAY;
	public static int gBackgroundColor = Color.BLACK;
	public static int gVerseDividerColor = Color.DKGRAY;
	static int gUnderlineColor = Color.BLUE;
	static int gHighlightColor = Color.YELLOW;
	
	/**
	 * Per-version text colour keyed by version code, rebuilt by every
	 * getOrderedVerCodeAndTextColor call. A null value, or 0 read from the database, means no own
	 * colour, and VER_TEXT_COLOR_ID then falls back to gTextColor.
	 */
	public static HashMap<String,Integer> gVerTextColor = new HashMap<String,Integer>();
	
	static int gUnderlineType = BOTH_UNDERLINE_HIGHLIGHT;	
	

	/**
	 * Folder scanned for .lfa and .bdf files, defaulting to a bible folder on external storage.
	 * Whenever it changes, gMP3Root must be rebuilt from it; readStylePreferences and both
	 * DATAROOT_ID buttons do that.
	 */
	public static String gDataRoot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible";
	public static String gMP3Root = gDataRoot + File.separator + "mp3";
	
	/**
	 * Lazily created typefaces shared by both getTypeFace methods; each asset is loaded at most
	 * once per process and reused afterwards.
	 */
	static Typeface font = null;
	static Typeface fontArabic = null;
	static Typeface fontThai = null;
	
	static HashMap<String, Boolean> isSelectedBibles; // Selection status of each version
	static HashMap<String, Boolean> isSelectedBiblesForMultiList; // Selection status shown in the multi-choice version list
	/**
	 * Checked state for the list shown by SEL_VER or DEL_VER. Index i lines up with
	 * existingBibleNames[i] and tempBibleCodes.get(i).
	 */
	static boolean[] existingSelectedBibleFlag;
	/**
	 * Book names for the chosen display options. getBookPositionByBookName matches against option
	 * 1 and, when option 2 is not null, against option 2 as well.
	 */
	static String[] gArrayForBookNameOption1;	
	static String[] gArrayForBookNameOption1ForDialogBookList;	
	static String[] gArrayForBookNameOption2;	
	/**
	 * Ordered version codes behind the last SEL_VER or DEL_VER list. The OK handlers read this
	 * static field when clicked, not when the dialog is built.
	 */
	static ArrayList<String> tempBibleCodes;
	static String[]  existingBibleNames;
	/**
	 * Set by the SEL_ONE_VER OK handler and consumed by the next setTitle: when at most one
	 * version is selected, setTitle switches BibleVer to BibleVerForListDialog and clears this
	 * flag.
	 */
	static boolean fromOneSelect = false;	
	/**
	 * Pending choice in the SEARCH_DEFAULT_ID dialog; it is written to preferences only when OK is
	 * pressed.
	 */
	static int selectingSearchRange = 0;
	
	// local helper variables
	static String selectingBibleVer;
	static String[] strList;
	static String[] strVerCodeList;		
	
	/**
	 * Chapter count per book, 66 entries indexed by zero-based book position (getBookPosition's
	 * result). The totals must stay in step with NUM_OF_CHAPTERS (1189) and the 929/260 split
	 * after the first 39 entries.
	 */
	public static final int numOfChapters[] = { 50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52, 5, 
		48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4,
		5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22 };

	// Returns appropriate typeface based on version name
	static Typeface getTypeFaceByBibleVerName(String bibleVerName)
	{
		// Chooses the font by substring match on the display name. The Hebrew labels are tested
		// first, so a name containing both a Hebrew and an Arabic label gets the Hebrew font. A
		// name matching none of them gets Typeface.DEFAULT.
		Typeface ff = null;
		
		if (bibleVerName.contains(act.getResources().getString(R.string.text_hebrew)) ||
			bibleVerName.contains(act.getResources().getString(R.string.text_hebrewwlc)) ||
			bibleVerName.contains(act.getResources().getString(R.string.text_hebrewbhs))) 
		{
			// The asset is read only on the first request; later calls, including those from
			// getTypeFaceByBibleVerCode, return the same cached Typeface.
			if (font == null)
				font = Typeface.createFromAsset(act.getAssets(), "fonts/hebrew.ttf");

			ff = font;
		}
		else if (bibleVerName.contains(act.getResources().getString(R.string.text_arabic))) 
		{
			if (fontArabic == null)			
				fontArabic = Typeface.createFromAsset(act.getAssets(), "fonts/arabic.ttf");

			ff = fontArabic;				
		}
		else if (bibleVerName.contains(act.getResources().getString(R.string.text_thai))) 
		{
			if (fontThai == null)			
				fontThai = Typeface.createFromAsset(act.getAssets(), "fonts/thai.ttf");

			ff = fontThai;				
		}
		else
		{
			ff = Typeface.DEFAULT;
		}

		return ff;
	}	

	// Returns appropriate typeface based on version code
	static Typeface getTypeFaceByBibleVerCode()
	{
		// Does the same as getTypeFaceByBibleVerName, but tests the static BibleVer code with
		// exact equals, so it always follows the current version. Three Hebrew codes share one
		// font.
		Typeface ff = null;
		
		if (BibleVer.equals("hebmod") || BibleVer.equals("hebrewwlc") || BibleVer.equals("hebrewbhs")) 
		{
			if (font == null)
				font = Typeface.createFromAsset(act.getAssets(), "fonts/hebrew.ttf");

			ff = font;
		}
		else if (BibleVer.equals("arabic")) 
		{
			if (fontArabic == null)			
				fontArabic = Typeface.createFromAsset(act.getAssets(), "fonts/arabic.ttf");

			ff = fontArabic;				
		}
		else if (BibleVer.equals("thai")) 
		{
			if (fontThai == null)			
				fontThai = Typeface.createFromAsset(act.getAssets(), "fonts/thai.ttf");

			ff = fontThai;				
		}
		else
		{
			ff = Typeface.DEFAULT;
		}

		return ff;
	}

	/**
	 * Copies saved style settings into the static fields. A missing key keeps the field's current
	 * value, except background, which falls back to black, and text size, which falls back to
	 * "20.0F". The act parameter only supplies preferences; it does not update Util.act.
	 */
	static void readStylePreferences(Activity act)
	{
		// Read Preferences settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);

		// The size is stored as a string. Float.parseFloat accepts the default "20.0F" because
		// Java float literals may end in F, giving 20.0; a non-numeric stored value would throw
		// NumberFormatException.
		gTextSize = Float.parseFloat(settings.getString("textsize_preferences", "20.0F"));
		gBackgroundColor = settings.getInt("currentBackgroundColor",Color.BLACK);		
		gTextColor = settings.getInt("currentFontColor",gTextColor);
		gUnderlineColor = settings.getInt("currentUnderlineColor",gUnderlineColor);
		gHighlightColor = settings.getInt("currentHighlightColor",gHighlightColor);
		gColorForChecked = settings.getInt("currentReadColor",gColorForChecked);
		gColorForReading = settings.getInt("currentReadingColor",gColorForReading);
		// The underline type is also stored as a string; the default is built by appending "" to
		// the current int, so an absent key keeps gUnderlineType.
		gUnderlineType = Integer.parseInt(settings.getString("underline_preferences", gUnderlineType+""));
		gDataRoot = settings.getString("dataRoot", gDataRoot);
		// Rebuilt right after gDataRoot so the audio folder follows the data root; for example
		// "/x/bible" gives "/x/bible/mp3".
		gMP3Root = gDataRoot + File.separator + "mp3";
	}	
	
	/**
	 * Looks up the display name through the parallel versions and version_code arrays. An unknown
	 * code gets index 0 from getSelectedIndex, so it returns the first display name rather than
	 * failing.
	 */
	public static String getBibleVerName(Resources res, String strBibVer)
    {
        String strVertionNames[] = res.getStringArray(R.array.versions);
        return strVertionNames[getSelectedIndex(res, strBibVer)];
    }

	// Removes a leading "Name," prefix when the comma comes before the first space
	public static String removeBibleVersionName(String text)
	{
		// Example: "ABC,Hello world" has its comma at 3 and first space at 9; since 0 < 3 < 9 the
		// result is "Hello world". For "Hi there, ABC" the comma (8) comes after the space (2), so
		// the text is returned unchanged.
		int commaIndex = text.indexOf(",");
		int cutIndex = text.indexOf(" ");
		// A text with no space gives cutIndex -1, so nothing is cut; a comma at position 0 is also
		// left in place.
		if (commaIndex > 0 && commaIndex < cutIndex)
			text = text.substring(commaIndex + 1);
		return text;
	}

    /**
     * Finds an exact, case-sensitive display-name match and returns its position in the versions
     * array. It returns 0 when nothing matches, so a caller cannot tell "not found" from the first
     * entry.
     */
    public static int getBibleIndex(Resources res, String strBibleName)
    {
        String strBibleNames[] = res.getStringArray(R.array.versions);

        for (int i = 0; i < strBibleNames.length; i++) 
        {
            if (strBibleName.equals(strBibleNames[i])) return i;
        }

        return 0;
    }
	
    /**
     * No bounds check: an index outside version_code throws ArrayIndexOutOfBoundsException.
     */
    public static String getVersionCode(Resources res, int selectedIndex)
    {
        String strVerstions[] = res.getStringArray(R.array.version_code);
        return strVerstions[selectedIndex];
    }
        
    /**
     * Compares case-insensitively, so "KORKTV" finds "korktv". An unknown code returns 0, the
     * first version.
     */
    static int getSelectedIndex(Resources res, String strBibVer)
    {
        String strVerstions[] = res.getStringArray(R.array.version_code);

        for (int i = 0; i < strVerstions.length; i++) 
        {
            if (strBibVer.toLowerCase().equals(strVerstions[i].toLowerCase())) return i;
        }
        return 0;
    }

    /**
     * Searches a given list instead of the resource array and returns -1 when the code is absent.
     * SEL_ONE_VER passes that value to setSingleChoiceItems, where -1 leaves no row checked.
     */
    static int getSelectedIndex(Resources res, String strBibVer, ArrayList<String> listBibleVer)
    {
        Object[] strVerstions = listBibleVer.toArray();

        for (int i = 0; i < strVerstions.length; i++) 
        {
            if (strBibVer.toLowerCase().equals(((String)strVerstions[i]).toLowerCase())) return i;
        }
        return -1;
    }
       
	/**
	 * Switches the current version, marks it selected in isSelectedBibles and makes it the pending
	 * single choice. isSelectedBibles must already exist, so readPreferenceOfIsSelectedBibles or
	 * initIsSelectedBibles has to run first.
	 */
	static void setBibleVer(Activity act, String strBibVer)
	{
		BibleVer = strBibVer;

		// Also add to isSelectedBibles for the selected Bible
		if (BibleVer.equals(BibleVer))
		{
			isSelectedBibles.put(BibleVer, true);
		}
		
		selectingBibleVer = BibleVer;
		// The title shows the app version and the version's display name; unlike
		// setTitle(Activity) it adds no "+ n" suffix for extra selected versions.
		act.setTitle("Lifove Bible Ver." + act.getResources().getString(R.string.app_ver) + " " + getBibleVerName(act.getResources(), BibleVer));
	}
	
	/*
	 * Changes title on ActionBar based on the selected Bible version
	 */
	public static void setTitle(Activity act)
	{
		// Stored first because getOneExistingBibleVerWhenNothingSelected, called on the next
		// lines, reads the static act.
		Util.act = act;
		String strAddtionalInfo = "";
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
		// Java evaluates getString's default argument eagerly, so
		// getOneExistingBibleVerWhenNothingSelected runs, and assigns BibleVer, on every call. The
		// saved value then overwrites BibleVer on the following line whenever the key exists.
		String tmpBibleVer = settings.getString("BibleVer", getOneExistingBibleVerWhenNothingSelected());		
		int countSelected = 0;
		
		BibleVer = tmpBibleVer;
		BibleVerForListDialog = settings.getString("BibleVerForListDialog", BibleVerForListDialog);
		
		String[] bibleCodes = act.getResources().getStringArray(R.array.version_code);
		
		// Counts selected versions in version_code order, which is why the map must hold a key for
		// every code; initIsSelectedBibles guarantees that.
		for (int i = 0; i < bibleCodes.length; i++)
		{
			// Reloads from preferences only while the map is missing or has no true value. Once a
			// reload sets any flag, later iterations skip it.
			if (isSelectedBibles == null || !isSelectedBibles.containsValue(true))
			{
				readPreferenceOfIsSelectedBibles(act);
			}
			
			if (isSelectedBibles.get(bibleCodes[i]))
			{
				countSelected++;
			}
		}
		
		// The multi-list map is created here only if absent; its flags are filled by
		// readPreferenceOfIsSelectedBibles or by the version dialogs.
		if (isSelectedBiblesForMultiList == null)
		{
			initIsSelectedBiblesForMultiList(act);
		}
		
		// Example: 3 selected versions give " " + text_plus + " 2" + text_trans, that is the first
		// version plus two more.
		if (1 < countSelected)	// Multiple versions selected
		{
			strAddtionalInfo = " " + act.getResources().getString(R.string.text_plus) + " " + (countSelected - 1) + act.getResources().getString(R.string.text_trans);
		}
		else	// Single translation is being read.
		{
			// Only when at most one version is selected does a pending SEL_ONE_VER choice replace
			// BibleVer. The flag is cleared so the switch happens once.
			if (fromOneSelect) {
				tmpBibleVer = BibleVerForListDialog;
				BibleVer = tmpBibleVer;
				fromOneSelect = false;
			}
		}
		
		// Uses tmpBibleVer, which equals BibleVer in both branches, so the title names the version
		// that is now current.
		act.setTitle("Lifove Bible Ver." + act.getResources().getString(R.string.app_ver) + " "
				+ Util.getBibleVerName(act.getResources(), tmpBibleVer) + strAddtionalInfo);
	}
	
	/**
	 * Sets a free-form title and records the activity for later helper calls.
	 */
	public static void setTitle(Activity act, String title)
	{
		Util.act = act;
		act.setTitle(title);
	}	

	/**
	 * Builds, but does not show, the dialog for an id. Button listeners run later and read static
	 * fields (act, tempBibleCodes, existingSelectedBibleFlag, selectingBibleVer,
	 * selectingSearchRange) as they are at click time. Building another SEL_VER or DEL_VER dialog
	 * in between therefore changes what an open dialog's OK handler acts on.
	 */
	public static Dialog getDialog(final Activity activity, int id) 
	{
		AlertDialog dialog = null;

		// Later listeners and helpers use the static act, so it is replaced by the activity that
		// asked for this dialog.
		act = activity;
		
		switch (id) 
		{
			case SEL_VER:
			{
				// Only the existing versions are listed.
				tempBibleCodes = getOrderedVerCodeAndTextColor(getExistingBibleCode(act));
				// existingBibleNames[i], tempBibleCodes.get(i) and, once allocated,
				// existingSelectedBibleFlag[i] all describe the same version; the OK handler
				// depends on this alignment.
				existingBibleNames = getBibleNames(tempBibleCodes);
				
				existingSelectedBibleFlag = new boolean[existingBibleNames.length];
				
				// With no version files on disk, only an information dialog with a close button is
				// built.
				if (existingBibleNames.length == 0)
				{
					dialog = new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_menu_manage)
					.setTitle(R.string.menu_sel_ver)
					.setMessage(R.string.txt_no_bible)
					.setPositiveButton(R.string.alert_dialog_close,
						new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							}
						}
					).create();					
				}
				else
				{					
					// With a single version present, it is pre-checked and becomes the pending
					// choice, regardless of the saved flags.
					if (existingBibleNames.length == 1)
					{
						selectingBibleVer = (getOrderedVerCodeAndTextColor(getExistingBibleCode(act))).get(0);
						existingSelectedBibleFlag[0] = true;
					}
					else
					{
						getSelectedIndex(activity.getResources(), BibleVer, getOrderedVerCodeAndTextColor(getExistingBibleCode(act)) );
						
						// Pre-checks rows from the multi-list map. Unboxing the Boolean needs
						// every listed code to be a key in isSelectedBiblesForMultiList.
						for(int i = 0; i < tempBibleCodes.size(); i++)
						{
							existingSelectedBibleFlag[i] = isSelectedBiblesForMultiList.get(tempBibleCodes.get(i));
							
						}
					}			
										
					dialog = new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_menu_manage)
					.setTitle(R.string.menu_sel_ver)
					.setMultiChoiceItems(existingBibleNames, existingSelectedBibleFlag, 
							new DialogInterface.OnMultiChoiceClickListener() 
							{
								
								@Override
								public void onClick(DialogInterface arg0, int selectedButton, boolean isSelected) 
								{
								}
							}
					)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int whichButton) 
								{

									SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
									SharedPreferences.Editor editor = settings.edit();

									// Tests the selection as it stood before this dialog. If any
									// version was already selected, the first ticked row in list
									// order becomes BibleVer; otherwise the current BibleVer is
									// kept and saved.
									if (isSelectedBibles.containsValue(true))
									{
										for(int i = 0; i < existingSelectedBibleFlag.length; i++)
										{
											if (existingSelectedBibleFlag[i] == true)
											{
												editor.putString("BibleVer", tempBibleCodes.get(i));
												BibleVer = tempBibleCodes.get(i);
												break;
											}
										}
									}
									else
									{
										editor.putString("BibleVer", BibleVer);
									}
									
									// Commit the edits!
									editor.commit();
									
									// Copies every row's tick into both maps, so unticked listed
									// versions are stored as false; versions not shown in the list
									// keep their old flags.
									int countSelected = 0; 
									// Now save the status of selection into isSelectedBibles
									for(int i = 0; i < existingSelectedBibleFlag.length; i++)
									{
										isSelectedBibles.put(tempBibleCodes.get(i), existingSelectedBibleFlag[i]);
										isSelectedBiblesForMultiList.put(tempBibleCodes.get(i), existingSelectedBibleFlag[i]);										
										
										if (existingSelectedBibleFlag[i])
										{
											countSelected++;
										}
									}

									
									// Guarantees at least one selected version: with nothing
									// ticked, the current BibleVer is marked in both maps and
									// counted as 1.
									if (countSelected == 0)
									{
										isSelectedBibles.put(BibleVer, true);
										isSelectedBiblesForMultiList.put(BibleVer, true);
										countSelected = 1;
									}
									
									// Persists both maps as comma lists so the next
									// readPreferenceOfIsSelectedBibles restores this selection.
									savePreferenceOfSelectedBibleVers(act);
									savePreferenceOfSelectedBibleVersForMultiList(act);
									
									// On a verse screen the text is reloaded for the new set. If
									// readVerses returns false, the handler stops before the
									// toast, the title change and the screen refreshes.
									if (act instanceof VerseList)
									{	
										if (!((VerseList)act).readVerses(VerseList.CHANGE_VERSION) )
										{
											return;
										}										
									}	
								
									
									// Also message on change of Bible version
									String strAddtionalInfo = "";
									// Builds the same "+ n" suffix as setTitle; for example 2
									// selected versions give " + 1".
									if (1 < countSelected)
									{
										strAddtionalInfo = " " + act.getResources().getString(R.string.text_plus) + " " + (countSelected - 1) + act.getResources().getString(R.string.text_trans);
									}
									
									showMessage(act, act.getResources().getString(R.string.text_notice), act.getResources().getString(R.string.text_changed_into_prefix)
													+ getBibleVerName(act.getResources(), BibleVer) + strAddtionalInfo + act.getResources().getString(R.string.text_changed_into_postfix));
									
									// Also change the version name on the title
									setTitle(act);

									// Calls onResume directly so chapter and book lists redraw
									// with the new version without the activity being paused.
									if (act instanceof ChapterTable) ((ChapterTable)act).onResume();
									if (act instanceof BookList) ((BookList)act).onResume();									
								}
							}
					).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() 
								{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
								}
							}
						).create();
				}
				break;
			}
			case SEL_ONE_VER:
			{
				// Lists the same present versions as SEL_VER, but does not fill tempBibleCodes;
				// later, the clicked name is mapped back to a code.
				existingBibleNames = getBibleNames( getOrderedVerCodeAndTextColor(getExistingBibleCode(act)) );

				if (existingBibleNames.length == 0)
				{
					dialog = new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_menu_manage)
					.setTitle(R.string.menu_sel_one_ver)
					.setMessage(R.string.txt_no_bible)
					.setPositiveButton(R.string.alert_dialog_close,
						new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							}
						}
					).create();					
				}
				else
				{
					// Stays 0 when only one version exists, pre-checking that single row.
					int selectedIndex = 0;
					
					if (existingBibleNames.length == 1)
					{
						selectingBibleVer = (getOrderedVerCodeAndTextColor(getExistingBibleCode(act))).get(0);
					}
					else
					{
						// Pre-checks the last single choice; if it is no longer present,
						// getSelectedIndex gives -1 and no row starts checked.
						selectedIndex = getSelectedIndex(activity.getResources(), BibleVerForListDialog, getOrderedVerCodeAndTextColor(getExistingBibleCode(act)) );
						selectingBibleVer = BibleVerForListDialog;
					}
						
						dialog = new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_menu_manage)
						.setTitle(R.string.menu_sel_one_ver)
						.setSingleChoiceItems(existingBibleNames, selectedIndex,
								new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int whichButton) 
											{
												// Maps the clicked display name back to a code
												// through the full resource arrays. This relies on
												// display names being unique, since getBibleIndex
												// takes the first match and falls back to index 0.
												selectingBibleVer = getVersionCode(act.getResources(), getBibleIndex(act.getResources(), existingBibleNames[whichButton]));
												
											}
										}
								)
						.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,
											int whichButton) 
									{

										// Makes the pending choice current and remembers it for
										// the next single-choice dialog and for setTitle.
										BibleVer = selectingBibleVer;
										BibleVerForListDialog = BibleVer;
										
										SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
										SharedPreferences.Editor editor = settings.edit();
										editor.putString("BibleVer", selectingBibleVer);
										// Commit the edits!
										editor.commit();
										
										// Clears every selection flag and then marks only this
										// version, so the single choice replaces any earlier
										// multiple selection.
										initIsSelectedBibles(act);
										isSelectedBibles.put(BibleVer, true);
										savePreferenceOfSelectedBibleVers(act);
										
										// Tells the next setTitle call to take
										// BibleVerForListDialog as the current version.
										fromOneSelect = true;
								
										if (act instanceof VerseList)
										{	
											if (!((VerseList)act).readVerses(VerseList.CHANGE_VERSION) )
											{
												return;
											}										
										}
										
										showMessage(act, act.getResources().getString(R.string.text_notice), act.getResources().getString(R.string.text_changed_into_prefix)
														+ getBibleVerName(act.getResources(), selectingBibleVer) + act.getResources().getString(R.string.text_changed_into_postfix));
										setTitle(act);

										if (act instanceof ChapterTable) ((ChapterTable)act).onResume();
										if (act instanceof BookList) ((BookList)act).onResume();										
										// Resets audio playback on the verse screen, so a chapter
										// playing for the old version does not continue under the
										// new one.
										if (act instanceof VerseList) ((VerseList)act).audioReset();
											
									}
								}
						).setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) 
										{
										}
						}).create();					
				}
				break;					
			}
			
			case DEL_VER:
			{
				// Only versions with a plain .lfa in gDataRoot are offered for deletion; the split
				// .bdf format and restricted files are not listed here.
				tempBibleCodes = getOrderedVerCodeAndTextColor(getExistingFreeBibleCode(act));
				existingBibleNames = getBibleNames(tempBibleCodes);
				
				existingSelectedBibleFlag = new boolean[existingBibleNames.length];
				
				if (existingBibleNames.length == 0)
				{
					dialog = new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_menu_manage)
					.setTitle(R.string.menu_sel_ver)
					.setMessage(R.string.txt_no_bible)
					.setPositiveButton(R.string.alert_dialog_close,
						new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							}
						}
					).create();					
				}
				else
				{	
					dialog =  new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_menu_manage)
					.setTitle(R.string.text_pref_bibledata_del)
					.setMultiChoiceItems(existingBibleNames, existingSelectedBibleFlag, 
							new DialogInterface.OnMultiChoiceClickListener() 
							{
								
								@Override
								public void onClick(DialogInterface arg0, int selectedButton, boolean isSelected) 
								{
								}
							}
					)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int whichButton) 
								{
									int countSelected = 0; 

									// Delete the data files of each selected translation
									for(int i = 0; i < existingSelectedBibleFlag.length; i++)
									{
										if (existingSelectedBibleFlag[i])
										{
											String bibleCodeToBeDeleted = tempBibleCodes.get(i);
											
											File deleteTarget = new File( gDataRoot + File.separator + bibleCodeToBeDeleted + ".lfa" );													
											
											deleteTarget.delete();
											
											for (int bdfIndex = 1; bdfIndex <= NUM_FILES; bdfIndex++)
											{
												deleteTarget = new File(gDataRoot + File.separator + bibleCodeToBeDeleted + bdfIndex + ".bdf" );													
												
												deleteTarget.delete();
											}
		
											countSelected++;
										}
									}
										
									// The number reported counts ticked versions, not files
									// actually removed, because the results of delete() are not
									// checked.
									showMessage(act, act.getResources().getString(R.string.text_notice), countSelected + " " + act.getResources().getString(R.string.text_translations_deleted));
								}
							}
					).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() 
								{
								public void onClick(DialogInterface dialog, int whichButton) 
								{
								}
							}
						).create();
				}
				break;
			}
			case HELP:
			{
				dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.menu_help)
				.setMessage(R.string.txt_help)
				.setPositiveButton(R.string.alert_dialog_close,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
						}
					}
				).create();
				break;
			}
	
			case DATAROOT_ID:
			{
				LayoutInflater factory = LayoutInflater.from(act);
				View editTextView = factory.inflate(R.layout.dataroot_edit, null);
				final EditText editText = (EditText)editTextView.findViewById(R.id.dataroot);
				
				// The field starts with the current data root so the user edits it rather than
				// typing it from scratch.
				editText.setText(gDataRoot);
				
				dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.txt_set_dataroot)
				.setView(editTextView)
				.setPositiveButton(R.string.alert_dialog_save,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) 
						{	
							
							// Surrounding spaces are trimmed before saving. gMP3Root is rebuilt
							// and the path is persisted as dataRoot, which readStylePreferences
							// reads on the next start.
							gDataRoot = editText.getText().toString().trim();
							gMP3Root = gDataRoot + File.separator + "mp3";
							// save dataroot
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("dataRoot", gDataRoot);
							// Commit the edits!
							editor.commit();		
						}
					}
				)
				.setNeutralButton(R.string.alert_dialog_basic,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{	
						// Restores the same default path as the gDataRoot initializer and persists
						// it, so the reset survives a restart.
						gDataRoot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible";
						gMP3Root = gDataRoot + File.separator + "mp3";
						
						// save dataroot
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("dataRoot", gDataRoot);
						// Commit the edits!
						editor.commit();		
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}}).create();
				break;
			}
			
			case WIDGET_TEXTCOLOR_ID:
			{
				// The widget colour dialog starts from BibleWidgetConfigure's own text colour, not
				// from gTextColor.
				dialog = new ColorDialog(act, BibleWidgetConfigure.gTextColor, WIDGET_TEXTCOLOR_ID);

				break;
			}
			
			case DB_BACKUP:
			{
				// Before listing the possible backup file, let user know about the backup info
				dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.menu_db_backup).setMessage(R.string.txt_db_backup)
				.setPositiveButton(R.string.menu_db_backup_run,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Backup runs only while external storage reports MEDIA_MOUNTED.
							// Otherwise a notice is shown and the handler returns before the
							// "started" toast.
							if(Util.isExternalStorageAvail())
							{
								ExportDBTask runner = new ExportDBTask();
								runner.setContext(act);
								runner.execute();
								
								// Short pause after starting ExportDBTask
								SystemClock.sleep(500);
							}
							else
							{
								showMessage(act, act.getResources().getString(R.string.text_notice), act.getResources().
											getString(R.string.text_no_available_sd) );
								return;
							}													
							
							showMessage(act, act.getResources().getString(R.string.text_notice),
									act.getResources().getString(R.string.text_backup_started) );
						}
					}
				)
				.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				}).create();
												
				break;				
			}
			
			case DB_RESTORE:
			{
				// Before listing the possible backup file, let user know about the restore info
				dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.menu_db_restore).setMessage(R.string.txt_db_restore)
				.setPositiveButton(R.string.menu_db_restore_run,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Restore has the same storage precondition as backup. ImportDBTask is
							// started asynchronously, so the toast below confirms only that it has
							// started.
							if(Util.isExternalStorageAvail())
							{
								ImportDBTask runner = new ImportDBTask();
								runner.setContext(act);
								runner.execute();

								// Short pause after starting ImportDBTask
								SystemClock.sleep(500);
							}
							else
							{
								showMessage(act, act.getResources().getString(R.string.text_notice), act.getResources().
											getString(R.string.text_no_available_sd) );
								return;
							}					
									
							showMessage(act, act.getResources().getString(R.string.text_notice),
									act.getResources().getString(R.string.text_resotre_started) );
						}
					}
				)
				.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				}).create();
												
				break;				
			}
			
			// Color setting
			case FONTCOLOR_ID:
			{
				dialog = new ColorDialog(act, gTextColor, FONTCOLOR_ID);

				break;
			}
			case BACKGROUND_ID:
			{
				dialog = new ColorDialog(act, gBackgroundColor, BACKGROUND_ID);

				break;
			}
			case UNDERLINE_ID:
			{
				dialog = new ColorDialog(act, gUnderlineColor, UNDERLINE_ID);

				break;
			}
			case HIGHLIGHT_ID:
			{
				dialog = new ColorDialog(act, gHighlightColor, HIGHLIGHT_ID);

				break;
			}
			case READCOLOR_ID:
			{
				dialog = new ColorDialog(act, gColorForChecked, READCOLOR_ID);

				break;
			}
			case READINGCOLOR_ID:
			{
				dialog = new ColorDialog(act, gColorForReading, READINGCOLOR_ID);

				break;
			}
			case VER_TEXT_COLOR_ID:
			{
				// Use the version's own text color if one is set, otherwise the general text color
				int tempColor = gTextColor;
				
				// A version without its own colour has a null entry or 0, the value read from a
				// null database column. Both cases open the picker with the general text colour.
				if (gVerTextColor.get(DndTransActivity.mClickedVerCode) != null)
				{
					tempColor = gVerTextColor.get(DndTransActivity.mClickedVerCode);
					
					if (tempColor == 0)
					{
						tempColor = gTextColor;
					}
				}
				
				dialog = new ColorDialog(act, tempColor, VER_TEXT_COLOR_ID);

				break;
			}
			case VERSEDIVIDERCOLOR_ID:
			{
				dialog = new ColorDialog(act, gVerseDividerColor, VERSEDIVIDERCOLOR_ID);

				break;
			}
			
			case UPDATE_BIBLE_DATA:
			{
				dialog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.alert_update_bible_data)
				.setMessage(R.string.text_update_bible_data)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() 
				{
														
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Opens the UpdateBibleData screen; nothing here checks the server before
						// it starts.
						Intent i = new Intent(act, UpdateBibleData.class);
						act.startActivity(i);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();	
				break;
			}

			case SEARCH_DEFAULT_ID:
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
				String arrOptionList[];
				
				// 84 slots = 18 fixed range options (indices 0 to 17) + 66 book names from index
				// 18. A book-name array of 66 entries fills indices 18 through 83 exactly.
				arrOptionList = new String[84];
				
				arrOptionList[SEARCH_DEFAULT_OPTION_CURRENT_SELECTED] = act.getResources().getString(R.string.text_pref_search_default_first_option);
				arrOptionList[SEARCH_DEFAULT_OPTION_RECENT] = act.getResources().getString(R.string.text_pref_recent_search_range);
				arrOptionList[SEARCH_DEFAULT_OPTION_ALL] = act.getResources().getString(R.string.text_total);
				arrOptionList[SEARCH_DEFAULT_OPTION_OT] = act.getResources().getString(R.string.text_ot);
				arrOptionList[SEARCH_DEFAULT_OPTION_NT] = act.getResources().getString(R.string.text_nt);
				arrOptionList[SEARCH_DEFAULT_OPTION_MOSES] = act.getResources().getString(R.string.text_moses);
				arrOptionList[SEARCH_DEFAULT_OPTION_HIST] = act.getResources().getString(R.string.text_hist);
				arrOptionList[SEARCH_DEFAULT_OPTION_POET] = act.getResources().getString(R.string.text_poet);
				arrOptionList[SEARCH_DEFAULT_OPTION_MAJ_PROPHET] = act.getResources().getString(R.string.text_maj_prophet);
				arrOptionList[SEARCH_DEFAULT_OPTION_MNR_PROPHET] = act.getResources().getString(R.string.text_mnr_prophet);
				arrOptionList[SEARCH_DEFAULT_OPTION_GOSPEL] = act.getResources().getString(R.string.text_gospel);
				arrOptionList[SEARCH_DEFAULT_OPTION_NT_HIST] = act.getResources().getString(R.string.text_nt_hist);				
				arrOptionList[SEARCH_DEFAULT_OPTION_PAUL_LETTER] = act.getResources().getString(R.string.text_paul_letter);
				arrOptionList[SEARCH_DEFAULT_OPTION_GEN_LETTER] = act.getResources().getString(R.string.text_gen_letter);
				arrOptionList[SEARCH_DEFAULT_OPTION_PRISON_LETTER] = act.getResources().getString(R.string.text_prison_letter);
				arrOptionList[SEARCH_DEFAULT_OPTION_PASTOR_LETTER] = act.getResources().getString(R.string.text_pastor_letter);
				arrOptionList[SEARCH_DEFAULT_OPTION_COM_LETTER] = act.getResources().getString(R.string.text_com_letter);
				arrOptionList[SEARCH_DEFAULT_OPTION_REV] = act.getResources().getString(R.string.text_rev);				
				
				// Also refreshes the shared gArrayForBookNameOption1 as a side effect, using the
				// saved option or the resource default.
				String bookNameOption1Preference = settings.getString("booknameoption1_preference", act.getResources().getString(R.string.default_book_name_option_1));
				gArrayForBookNameOption1 = getArrayForBookNameOption1(bookNameOption1Preference);
				
				// Example: book name i = 0 goes to slot 18, and i = 65 to slot 83.
				for (int i = Util.SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET ; i < gArrayForBookNameOption1.length + Util.SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET; i++) 
				{	
					arrOptionList[i] = gArrayForBookNameOption1[i - Util.SEARCH_DEFAULT_OPTION_SPINNER_INDEX_OFFSET];
				}	
				
				// The saved index both pre-checks the row and seeds selectingSearchRange, so
				// pressing OK without touching the list re-saves the same value.
				int selectedIndex = settings.getInt("DefaultSearchOption", 0);					
				selectingSearchRange = selectedIndex;
				
				dialog =  new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_menu_manage)
				.setTitle(R.string.text_pref_search_default_preference)
				.setSingleChoiceItems(arrOptionList, selectedIndex,
						new DialogInterface.OnClickListener()
								{
	
									@Override
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										// Only recorded here; Cancel leaves the saved
										// DefaultSearchOption unchanged.
										selectingSearchRange = whichButton;
										
									}
								}
						)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								// Save selection
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
								SharedPreferences.Editor editor = settings.edit();
								
								editor.putInt("DefaultSearchOption", selectingSearchRange);
								editor.commit();
							}
						}
				).setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() 
							{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							}
						}
					).create();
				break;
			}
				
			default:
			{
				break;
			}
		}
		
		return dialog;
	}
	
	/**
	 * Treats the server as alive only if the list file can be opened and its first line parses as
	 * an integer. Any exception, including a null first line, yields false.
	 */
	static boolean isSeverAlive()
	{
		boolean isAlive = false;
		
		try
		{
			InputStream fin =
					new URL(serverRoot + AddBibleData.LIST_FILE).
					openStream();
			BufferedReader br =
					new BufferedReader(new InputStreamReader(fin));

			String thisLine = br.readLine();
			fin.close();
			// The parsed value is discarded; parsing serves only as a check that the response has
			// the expected header.
			Integer.parseInt(thisLine);

			isAlive = true;
		}
		catch (Exception e)
		{
			isAlive = false;
		}

		return isAlive;
	}
	
	/**
	 * Reads the server list file: the first line is an entry count, and each following line is
	 * "code,second field". Versions already on disk are skipped. The result alternates code and
	 * second field, so entry 2k is a code and 2k+1 belongs to it.
	 */
	static ArrayList<String> getDownloadableList(Resources res)
	{
		ArrayList<String> arrList = new ArrayList<String>();
		
		try
		{
			InputStream fin =
					new URL(serverRoot + AddBibleData.LIST_FILE).
					openStream();
			BufferedReader br =
					new BufferedReader(new InputStreamReader(fin));

			String thisLine = br.readLine();
			// A non-numeric header throws NumberFormatException, which the last catch absorbs,
			// returning an empty list.
			int numOfAvailableFiles = Integer.parseInt(thisLine);

			// Only versions not downloaded yet are listed

			String arrBibleData[] = { "", "" };

			int i = 0;

			// The loop stops when the counter reaches the header count or when readLine returns
			// null at the end of the stream.
			do
			{
				thisLine = br.readLine();
				if (thisLine == null) break;

				// A line with no comma leaves only index 0, and reading index 1 then throws
				// ArrayIndexOutOfBoundsException. That ends the scan through the generic catch,
				// keeping the pairs gathered so far.
				arrBibleData = thisLine.split(",");

				if (alreadyExist(arrBibleData[0])) continue;

				arrList.add(arrBibleData[0]);
				arrList.add(arrBibleData[1]);

			}
			while (numOfAvailableFiles != ++i);
			br.close();
		}
		catch (MalformedURLException e)
		{
			// signal fail
		}
		catch (IOException e)
		{

		}
		catch (Exception e)
		{
			// signal fail
		}		
		
		// Every failure is swallowed, so callers cannot tell an empty server list from a network
		// error.
		return arrList;		
	}

	/**
	 * Decides whether a version counts as downloaded. It checks all seven .bdf files (each at
	 * least 300000 bytes) and the single .lfa file (at least 1300000 bytes, or any size for code
	 * "grestp"); either one complete format is enough.
	 */
	static boolean alreadyExist(String strBibleVer)
	{		
		boolean bdfExists = true;		

		for (int i = 1; i <= NUM_FILES; i++)
		{
			File targetFile =
				new File(gDataRoot +
				File.separator + strBibleVer + i + ".bdf");
			// One missing or undersized numbered file makes the whole .bdf set count as absent.
			if (!targetFile.exists() || targetFile.length() < SMALLEST_FILE_SIZE) 
			{
				bdfExists = false;	
			}
		}
		
		File targetFile =
				new File(gDataRoot +
				File.separator + strBibleVer + ".lfa");

		// Example: a 500000-byte .lfa for code "grestp" passes through the exception, while the
		// same file for another code needs the complete .bdf set to return true.
		if ((targetFile.exists() && (targetFile.length() >= ACCEPTABLE_LFA_FILE_SIZE || strBibleVer.equals("grestp"))) || bdfExists) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Returns true only when the local .lfa exists and the server reports a different size. Only
	 * the .lfa file is compared, so a version stored as .bdf files alone is never reported as
	 * updatable.
	 */
	static boolean updatible(String strBibleVer, String dataFilePathInserver)
	{
		// Compares the size of the local lfa file with the size of the file on the server
		
		File targetFile =
			new File(gDataRoot + 
			File.separator + strBibleVer + ".lfa");

		if (targetFile.exists())
		{
            
			URL url;
			try
			{
				url = new URL(dataFilePathInserver);
				URLConnection  urlconn;
				urlconn = url.openConnection();

				// getContentLength returns -1 when the server sends no length, which never equals
				// a real file size, so such a response counts as updatable.
				long urllength =
						urlconn.getContentLength();
				
				if (urllength != targetFile.length())
				{
					return true;
				}
			}
			catch (IOException e)
			{
				
				// A connection failure is only logged; the method then falls through and reports
				// the version as not updatable.
				e.printStackTrace();
				
			}
		
			return false;
		}
			
		return false;
	}	

	// Show a short message for a while
	public static void showMessage(Activity activity, String title, String message)
	{
		// LENGTH_SHORT duration; the toast is kept in the static field.
		toast = android.widget.Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}		

	// Show a message for the given duration
	static void showMessage(Activity activity, String title, String message, int delayTime)
	{
		// delayTime is passed straight to makeText as the duration, so callers should pass
		// Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		toast = android.widget.Toast.makeText(activity, message, delayTime);
		toast.show();
	}	

	/**
	 * Turns a one-based, two-character book number into a zero-based index: "05" drops the leading
	 * zero, parses 5 and returns 4; "12" returns 11. A leading-zero string keeps only its second
	 * character.
	 */
	static int getBookPosition(String bookPositon)
	{
        String strBookIndex = bookPositon;

        if (strBookIndex.charAt(0) == '0')
        {
            strBookIndex = strBookIndex.substring(1, 2);

            return Integer.parseInt(strBookIndex) - 1;
        }
        else
        {
            return Integer.parseInt(strBookIndex) - 1;
        }
	}	
	
	// 01. 창세기 (Gen)
	static int getBookPositionByBookName(String bookName)
	{
		// Matches either "name1" or "name1 (name2)", depending on whether option 2 is null. It
		// returns 0, the first book, when nothing matches, so a mismatch is indistinguishable from
		// the first book.
		for (int i = 0; i < gArrayForBookNameOption1.length; i++)
		{
			if (bookName.equals(gArrayForBookNameOption1[i] + (gArrayForBookNameOption2 == null ? "" : " (" + gArrayForBookNameOption2[i] + ")")))
			{
				return i;
			}
		}
		
		return 0;
	}	
	
	/**
	 * Puts false for every known code, creating the map if needed. Existing entries are
	 * overwritten rather than the map being replaced, so callers holding the same map see the
	 * reset.
	 */
	static void initIsSelectedBibles(Activity act)
	{
		String[] bibleCodes = act.getResources().getStringArray(R.array.version_code);
		
		if (isSelectedBibles == null)
		{
			isSelectedBibles = new HashMap<String, Boolean>();			
		}

		for (String bibleCode:bibleCodes)
		{
			// Initialize isSelectedBibles so that all values are false at this time
			isSelectedBibles.put(bibleCode, false);			
		}
	}	
	
	/**
	 * Same reset as initIsSelectedBibles, applied to the multi-list map.
	 */
	static void initIsSelectedBiblesForMultiList(Activity act)
	{
		String[] bibleCodes = act.getResources().getStringArray(R.array.version_code);
		
		if (isSelectedBiblesForMultiList == null)
		{
			isSelectedBiblesForMultiList = new HashMap<String, Boolean>();			
		}

		for (String bibleCode:bibleCodes)
		{
			// Initialize isSelectedBiblesForMultiList so that all values are false at this time
			isSelectedBiblesForMultiList.put(bibleCode, false);			
		}
	}
	
	/**
	 * Only sets flags to true; versions not in the list keep their old state. The map must already
	 * exist. The result is saved at once.
	 */
	static void setIsSelecrtedBibleForMultiList(Activity act, ArrayList<String> selectedBibleVer)
	{
		for (String bibleVerCode:selectedBibleVer)
		{		
			isSelectedBiblesForMultiList.put(bibleVerCode, true);
		}
		
		savePreferenceOfSelectedBibleVersForMultiList(act);
	}
	
	/**
	 * Lists versions that are usable on disk, in version_code order. A version counts if its seven
	 * .bdf files are each over 40000 bytes; failing that, if it has a plain .lfa; failing that, if
	 * a restricted .lfa exists and one of the two non-free packages is installed. Versions found
	 * in none of these ways are also marked unselected.
	 */
	public static ArrayList<String> getExistingBibleCode(Activity act)
	{
        ArrayList<String> existingBibleCodes = new ArrayList<String>();
        
        String[] BibleCode = act.getResources().getStringArray(R.array.version_code);

        if (isSelectedBibles == null)
        {
        	initIsSelectedBibles(act);        	
        }

        if (isSelectedBiblesForMultiList == null)
        {
        	initIsSelectedBiblesForMultiList(act); 
        }
                
        for (String strBibleVer : BibleCode)
        {
    		// First, check bdf files, then check lfa files
            File targetFile1 = new File(gDataRoot + File.separator + strBibleVer + "1.bdf");              	

            // If the first bdf file exists and got acceptable size, check the rest of the file
            if (targetFile1.exists() && targetFile1.length() > ACCEPTABLE_FILE_SIZE) 
            {
            	// A first .bdf file of acceptable size commits the check to the .bdf format: if a
            	// later numbered file is missing, the version is skipped without looking for an
            	// .lfa.
            	boolean doesExist = true;
            	
            	for (int i = 2; i <= NUM_FILES; i++)
            	{
                    File targetFile = new File(gDataRoot + File.separator + strBibleVer + i + ".bdf");  
                    
                    if ( !(targetFile.exists() && targetFile.length() > ACCEPTABLE_FILE_SIZE) )
            		{
                    	 doesExist = false;
                    	 break;
            		}                    
            	}
            	
            	if (doesExist)
            	{
                	existingBibleCodes.add(strBibleVer);
            	}
            }
            // If bdf file does not exist, check lfa files
            else
            {	            	
                // Reached only when the first .bdf file is missing or not larger than 40000 bytes.
                File targetFile = new File(gDataRoot + File.separator + strBibleVer + ".lfa");            	
                File nonFreeTargetFile = new File(gDataRoot + File.separator + subFolderNameForNonFreeData + File.separator + strBibleVer + ".lfa");
                
                // Normal lfa file exists
                if (targetFile.exists())
            	{
                	existingBibleCodes.add(strBibleVer);
            	}
            	// Restricted lfa file exists
                else if (nonFreeTargetFile.exists() && (nonFreeDataExist(nonFreeDataKorNKRVPackageName) 
                		|| nonFreeDataExist(nonFreeAudioKorNKRVPackageName)) )
            	{
                	// Adds the fixed code kornkrv_hs, not the code being tested, whenever the
                	// restricted file for that code exists and either non-free package is
                	// installed.
                	existingBibleCodes.add("kornkrv_hs");                	
            	}
            	// Neither restricted lfa file exists
            	else
            	{
            		// Keeps isSelectedBibles consistent with the disk, so a version whose files
            		// were removed is no longer treated as selected.
            		isSelectedBibles.put(strBibleVer, false);	// When none exists, then the version should be switched to not flagged.            		
            	}        	
            }
        }
        
        return existingBibleCodes;
	}
	
	// Used for the selection dialog for deleting; only normal lfa files are checked.
    public static ArrayList<String> getExistingFreeBibleCode(Activity act)
    {
    	// Like getExistingBibleCode but with the plain .lfa check only. It also clears the
    	// selection flag of every code that lacks such a file, including versions present only as
    	// .bdf files.
    	ArrayList<String> existingBibleCodes = new ArrayList<String>();
        
        String[] BibleCode = act.getResources().getStringArray(R.array.version_code);

        if (isSelectedBibles == null)
        {
        	initIsSelectedBibles(act);        	
        }

        if (isSelectedBiblesForMultiList == null)
        {
        	initIsSelectedBiblesForMultiList(act); 
        }
                
        for (String strBibleVer : BibleCode)
        {
            File targetFile = new File(gDataRoot + File.separator + strBibleVer + ".lfa");            	
            
            // Normal lfa file exists
            if (targetFile.exists())
        	{
            	existingBibleCodes.add(strBibleVer);
        	}
        	else
        	{
        		isSelectedBibles.put(strBibleVer, false);	// When none exists, then the version should be switched to not flagged.            		
        	}                   
        }
        
        return existingBibleCodes;
	}    
    
	// Check whether the given package is installed
	public static boolean nonFreeDataExist (String packageName)
	{		
	    // Uses the static act's PackageManager; getApplicationInfo throws NameNotFoundException
	    // for a package that is not installed, which becomes false.
	    try
	    {
			act.getPackageManager().getApplicationInfo(packageName, 0);
			
			return true;
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	    	return false;
	    }
	}    
    
	
	/**
	 * Uses the same list-file format as getDownloadableList, but keeps only versions already on
	 * disk whose server file size differs. The second field is used as the full URL given to
	 * updatible. The result alternates code and that field.
	 */
	public static ArrayList<String> getBibleCodeToBeUpdated(Activity act)
	{
		ArrayList<String> arrList = new ArrayList<String>();
		
		try
		{
			InputStream fin =
					new URL(serverRoot + AddBibleData.LIST_FILE).
					openStream();
			BufferedReader br =
					new BufferedReader(new InputStreamReader(fin));

			String thisLine = br.readLine();
			int numOfAvailableFiles = Integer.parseInt(thisLine);

			// Only downloaded versions whose server file differs are listed

			String arrBibleData[] = { "", "" };

			int i = 0;

			do
			{
				thisLine = br.readLine();
				if (thisLine == null) break;

				arrBibleData = thisLine.split(",");

				// alreadyExist is tested first, so the network size check runs only for versions
				// present on disk.
				if (!alreadyExist(arrBibleData[0]) || !updatible(arrBibleData[0], arrBibleData[1])) continue;

				arrList.add(arrBibleData[0]);
				arrList.add(arrBibleData[1]);

			}
			while (numOfAvailableFiles != ++i);
			br.close();
		}
		catch (MalformedURLException e)
		{
			// signal fail
		}
		catch (IOException e)
		{

		}
		catch (Exception e)
		{
			// signal fail
		}		
		
		return arrList;		
	}
	
	/**
	 * Returns only versions stored as a complete .bdf set, using the same 40000-byte test as
	 * getExistingBibleCode; .lfa files are ignored. It relies on the static act.
	 */
	static ArrayList<String> getExistingBDFBibleCode()
	{
	    ArrayList<String> existingBibleCodes = new ArrayList<String>();
	    
        String[] BibleCode = act.getResources().getStringArray(R.array.version_code);

        if (isSelectedBibles == null)
        {
        	initIsSelectedBibles(act);        	
        }

        if (isSelectedBiblesForMultiList == null)
        {
        	initIsSelectedBiblesForMultiList(act); 
        }
                
        for (String strBibleVer : BibleCode)
        {	            
            File targetFile1 = new File(gDataRoot + 
                					File.separator + strBibleVer + "1.bdf");              	

            // If the first bdf file exists and got acceptable size, check the rest of the file
            if (targetFile1.exists() && targetFile1.length() > ACCEPTABLE_FILE_SIZE) 
            {
            	boolean doesExist = true;
            	
            	for (int i = 2; i <= NUM_FILES; i++)
            	{
	        		File targetFile =
                					new File(gDataRoot +
                					File.separator + strBibleVer + i + ".bdf");  
	        		if ( !(targetFile.exists() && targetFile.length() > ACCEPTABLE_FILE_SIZE) )
            		{
                    	 doesExist = false;
                    	 break;  
            		}                    
            	}
            	
            	if (doesExist)
            	{
                	existingBibleCodes.add(strBibleVer);
            	}
            }
        }           
	    
	    return existingBibleCodes;
	}	
	
	
	/**
	 * Converts codes to display names one for one, keeping the order, so index i of the result
	 * names code i of the input.
	 */
	static String[] getBibleNames(ArrayList<String> existingBibleCodes)
	{
		Object[] objBibleCodes = existingBibleCodes.toArray();
		String bibleNames[] = new String[objBibleCodes.length];
		
		for (int i = 0; i < objBibleCodes.length; i++)
		{
			bibleNames[i] = getBibleVerName( act.getResources(), (String)objBibleCodes[i]);
		}
		
		return bibleNames;
	}
	
	/**
	 * Writes the selected codes as a comma list, for example "abc,xyz," with a trailing comma. It
	 * also saves BibleVer and BibleVerForListDialog, so a later getString("BibleVer") sees the
	 * same current version.
	 */
	static void savePreferenceOfSelectedBibleVers(Activity act)
	{
		String[] BibleCode = act.getResources().getStringArray(R.array.version_code);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = settings.edit();

		String selectedBiblVers = "";
		
		for (int i = 0; i < BibleCode.length; i++ )
		{
			// Unboxing requires a flag for every code in version_code; initIsSelectedBibles
			// provides one for each.
			if (isSelectedBibles.get(BibleCode[i]))
			{
				selectedBiblVers += BibleCode[i] + ",";
			}
		}	
		
		editor.putString("BibleVer", BibleVer);
		editor.putString("BibleVerForListDialog", BibleVerForListDialog);
		editor.putString("isSelectedBibles", selectedBiblVers);
		editor.commit();		
	}
	
	/**
	 * Saves the multi-list flags in the same comma format under their own key, leaving BibleVer
	 * untouched.
	 */
	static void savePreferenceOfSelectedBibleVersForMultiList(Activity act)
	{
		String[] BibleCode = act.getResources().getStringArray(R.array.version_code);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = settings.edit();
		
		String selectedBiblVers = "";
		
		for (int i = 0; i < BibleCode.length; i++ )
		{
			if (isSelectedBiblesForMultiList.get(BibleCode[i]))
			{
				selectedBiblVers += BibleCode[i] + ",";
			}
		}	
		
		editor.putString("isSelectedBiblesForMultiList", selectedBiblVers);
		editor.commit();		
	}	
	
	/**
	 * Restores both maps from their comma lists. A missing key falls back to the current BibleVer,
	 * so that one version becomes selected. Only true is written here, so flags already true in
	 * memory stay true.
	 */
	static void readPreferenceOfIsSelectedBibles(Activity act)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
		String selectedBibleVers = settings.getString("isSelectedBibles", BibleVer);
		String selectedBibleVersForMultiList = settings.getString("isSelectedBiblesForMultiList", BibleVer);
		// split drops trailing empty strings, so a stored "abc,xyz," gives ["abc", "xyz"]. Codes
		// not in version_code fail the containsKey test and are ignored.
		String[] bibleVers = selectedBibleVers.split(",");
		String[] bibleVersForMultiList = selectedBibleVersForMultiList.split(",");
		
		if (isSelectedBibles == null)
		{
			initIsSelectedBibles(act); 
		}
		
		for (String bibleVer:bibleVers)
		{
			if (isSelectedBibles.containsKey(bibleVer))
			{
				isSelectedBibles.put(bibleVer, true);	
			}			
		}		
		
		if (isSelectedBiblesForMultiList == null)
		{
			initIsSelectedBiblesForMultiList(act); 
		}
		
		for (String bibleVer:bibleVersForMultiList)
		{
			if (isSelectedBiblesForMultiList.containsKey(bibleVer))
			{
				isSelectedBiblesForMultiList.put(bibleVer, true);
			}			
		}		
	}
	
	/**
	 * Only Environment.MEDIA_MOUNTED counts as available; read-only and other states return false.
	 */
	static boolean isExternalStorageAvail()
	{
		String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	// Book name set 1
	static String [] getArrayForBookNameOption1(String option)
	{
		String [] arrBookName; 
		
		// option must hold an integer string; a non-numeric value throws NumberFormatException,
		// and an unknown number falls back to the KOR names.
		switch (Integer.parseInt(option))
		{
		case BOOKNMAEOPT1_KOR:
			arrBookName = act.getResources().getStringArray(R.array.KOR);
			break;
		case BOOKNMAEOPT1_ENG:
			arrBookName = act.getResources().getStringArray(R.array.ENG);
			break;	
		case BOOKNMAEOPT1_CATH:
			arrBookName = act.getResources().getStringArray(R.array.CATH);
			break;		
		case BOOKNMAEOPT1_KOR_ACM:
			arrBookName = act.getResources().getStringArray(R.array.KOR_ACM);
			break;		
		case BOOKNMAEOPT1_ENG_ACM:
			arrBookName = act.getResources().getStringArray(R.array.ENG_ACM);
			break;					
		case BOOKNMAEOPT1_CATH_ACM:
			arrBookName = act.getResources().getStringArray(R.array.CATH_ACM);
			break;				
		case BOOKNMAEOPT1_RUS:
			arrBookName = act.getResources().getStringArray(R.array.RUS);
			break;	
		case BOOKNMAEOPT1_CHN_SIMP:
			arrBookName = act.getResources().getStringArray(R.array.CHN_SIMP);
			break;	
		case BOOKNMAEOPT1_CHN_TRAD:
			arrBookName = act.getResources().getStringArray(R.array.CHN_TRAD);
			break;	
		case BOOKNMAEOPT1_FIN:
			arrBookName = act.getResources().getStringArray(R.array.FIN );
			break;	
		case BOOKNMAEOPT1_ARB:
			arrBookName = act.getResources().getStringArray(R.array.ARB );
			break;	
		case BOOKNMAEOPT1_ARB_ACM:
			arrBookName = act.getResources().getStringArray(R.array.ARB_ACM );
			break;			
		default:
			arrBookName = act.getResources().getStringArray(R.array.KOR);
			break;			
		}		
		
		return arrBookName;
	}
	
	// Book name set 1
	static String [] getArrayForBookNameOption1(Context ctx, String option)
	{
		// Same mapping as the version above, but it takes the resources from the given Context
		// instead of the static act, so it works before act is assigned.
		String [] arrBookName; 
		
		switch (Integer.parseInt(option))
		{
		case BOOKNMAEOPT1_KOR:
			arrBookName = ctx.getResources().getStringArray(R.array.KOR);
			break;
		case BOOKNMAEOPT1_ENG:
			arrBookName = ctx.getResources().getStringArray(R.array.ENG);
			break;	
		case BOOKNMAEOPT1_CATH:
			arrBookName = ctx.getResources().getStringArray(R.array.CATH);
			break;		
		case BOOKNMAEOPT1_KOR_ACM:
			arrBookName = ctx.getResources().getStringArray(R.array.KOR_ACM);
			break;		
		case BOOKNMAEOPT1_ENG_ACM:
			arrBookName = ctx.getResources().getStringArray(R.array.ENG_ACM);
			break;					
		case BOOKNMAEOPT1_CATH_ACM:
			arrBookName = ctx.getResources().getStringArray(R.array.CATH_ACM);
			break;				
		case BOOKNMAEOPT1_RUS:
			arrBookName = ctx.getResources().getStringArray(R.array.RUS);
			break;	
		case BOOKNMAEOPT1_CHN_SIMP:
			arrBookName = ctx.getResources().getStringArray(R.array.CHN_SIMP);
			break;	
		case BOOKNMAEOPT1_CHN_TRAD:
			arrBookName = ctx.getResources().getStringArray(R.array.CHN_TRAD);
			break;	
		case BOOKNMAEOPT1_FIN:
			arrBookName = ctx.getResources().getStringArray(R.array.FIN );
			break;	
		case BOOKNMAEOPT1_ARB:
			arrBookName = ctx.getResources().getStringArray(R.array.ARB );
			break;	
		case BOOKNMAEOPT1_ARB_ACM:
			arrBookName = ctx.getResources().getStringArray(R.array.ARB_ACM );
			break;				
		default:
			arrBookName = ctx.getResources().getStringArray(R.array.KOR);
			break;			
		}		
		
		return arrBookName;
	}	
	
	// Book name set 2
	static String [] getArrayForBookNameOption2(String option)
	{
		String [] arrBookName = null; 
		
		// Numbers are read with the BOOKNMAEOPT2 values, which differ from option 1; unknown
		// numbers fall back to ENG.
		switch (Integer.parseInt(option))
		{
		case BOOKNMAEOPT2_KOR:
			arrBookName = act.getResources().getStringArray(R.array.KOR);
			break;
		case BOOKNMAEOPT2_ENG:
			arrBookName = act.getResources().getStringArray(R.array.ENG);
			break;	
		case BOOKNMAEOPT2_CATH:
			arrBookName = act.getResources().getStringArray(R.array.CATH);
			break;		
		case BOOKNMAEOPT2_KOR_ACM:
			arrBookName = act.getResources().getStringArray(R.array.KOR_ACM);
			break;		
		case BOOKNMAEOPT2_ENG_ACM:
			arrBookName = act.getResources().getStringArray(R.array.ENG_ACM);
			break;					
		case BOOKNMAEOPT2_CATH_ACM:
			arrBookName = act.getResources().getStringArray(R.array.CATH_ACM);
			break;				
		case BOOKNMAEOPT2_CHN_SIMP:
			arrBookName = act.getResources().getStringArray(R.array.CHN_SIMP);
			break;		
		case BOOKNMAEOPT2_CHN_TRAD:
			arrBookName = act.getResources().getStringArray(R.array.CHN_TRAD);
			break;				
		case BOOKNMAEOPT2_RUS:
			arrBookName = act.getResources().getStringArray(R.array.RUS);
			break;			
		case BOOKNMAEOPT2_FIN:
			arrBookName = act.getResources().getStringArray(R.array.FIN);
			break;	
		case BOOKNMAEOPT2_ARB:
			arrBookName = act.getResources().getStringArray(R.array.ARB);
			break;	
		case BOOKNMAEOPT2_ARB_ACM:
			arrBookName = act.getResources().getStringArray(R.array.ARB_ACM);
			break;			
		case BOOKNMAEOPT2_NONE:
			// null means no second name. getBookPositionByBookName then matches the option 1 name
			// alone.
			arrBookName = null;
			break;					
		default:
			arrBookName = act.getResources().getStringArray(R.array.ENG);
			break;			
		}		
		
		return arrBookName;
	}	
	
	// Returns names array for book index to be used in Bookname dialogs
	static String [] getArrayForBookNameOption1ForDialogBookList(String option)
	{
		String [] arrBookName; 
		
		// Chooses the name list shown in the book list dialog. Several options map to a different
		// resource than getArrayForBookNameOption1 gives them: both Korean options give
		// KOR_ACM_PARTIAL, and both Arabic options give ARB_ACM. Unknown numbers fall back to
		// ENG_ACM rather than KOR.
		switch (Integer.parseInt(option))
		{
			case BOOKNMAEOPT1_KOR:
				arrBookName = act.getResources().getStringArray(R.array.KOR_ACM_PARTIAL);
				break;
			case BOOKNMAEOPT1_ENG:
				arrBookName = act.getResources().getStringArray(R.array.ENG_ACM);
				break;	
			case BOOKNMAEOPT1_CATH:
				arrBookName = act.getResources().getStringArray(R.array.CATH_ACM);
				break;
			case BOOKNMAEOPT1_KOR_ACM:
				arrBookName = act.getResources().getStringArray(R.array.KOR_ACM_PARTIAL);
				break;		
			case BOOKNMAEOPT1_ENG_ACM:
				arrBookName = act.getResources().getStringArray(R.array.ENG_ACM);
				break;					
			case BOOKNMAEOPT1_CATH_ACM:
				arrBookName = act.getResources().getStringArray(R.array.CATH_ACM);
				break;				
			case BOOKNMAEOPT1_RUS:
				arrBookName = act.getResources().getStringArray(R.array.RUS_ACM);
				break;	
			case BOOKNMAEOPT1_CHN_SIMP:
				arrBookName = act.getResources().getStringArray(R.array.CHN_SIMP_ACM);
				break;	
			case BOOKNMAEOPT1_CHN_TRAD:
				arrBookName = act.getResources().getStringArray(R.array.CHN_TRAD_ACM);
				break;	
			case BOOKNMAEOPT1_FIN:
				arrBookName = act.getResources().getStringArray(R.array.FIN );
				break;	
			case BOOKNMAEOPT1_ARB:
			case BOOKNMAEOPT1_ARB_ACM:
				arrBookName = act.getResources().getStringArray(R.array.ARB_ACM );
				break;
			default:
				arrBookName = act.getResources().getStringArray(R.array.ENG_ACM);
				break;			
		}		
		
		return arrBookName;
	}		
	
	// Returns ArrayList of versions that have been selected
	static ArrayList<String> getSelectedBibleVerions()
	{
		// Returns the selected codes in version_code order. When nothing is selected it returns
		// only the current BibleVer, so callers always get at least one version.
		ArrayList<String> selectedBibleVer = new ArrayList<String>();
		
		// When no version is selected, only current version is searched
		if (!Util.isSelectedBibles.containsValue(true))
		{
			selectedBibleVer.add(Util.BibleVer);
		}
		else
		{
            String[] bibleCodes = act.getResources().getStringArray(R.array.version_code);
            
            for (String bibleCode:bibleCodes)
    		{
            	if (isSelectedBibles.get(bibleCode))
            	{
            		selectedBibleVer.add(bibleCode);
            	}    			
    		}
		}
		
		return selectedBibleVer;
	}
	
	/**
	 * Change the version list order as saved
	 */
	 public static  ArrayList<String> getOrderedVerCodeAndTextColor (ArrayList<String> initialBibleVer)
	 {
	  // Orders the given codes by the order saved in the database and records each one's text
	  // colour in gVerTextColor. The database connection is opened here and closed on both paths
	  // below.
	  final BibleDbAdapter dbHelper = new BibleDbAdapter(act);
	  dbHelper.open();
	  
	  ArrayList<String> orderedBibleVer = new ArrayList<String>();  
	  Cursor verCursor = dbHelper.fetchAllVerOrder();
	  
	  // The colour map is rebuilt from scratch, so it holds only the versions passed in this call.
	  gVerTextColor.clear();
	  
	  // With no saved order, each version gets a null colour and the input list itself is returned
	  // unchanged.
	  if (verCursor.getCount() <= 0 )
	  {
	   for (String bibleVer:initialBibleVer)
	   {
	    gVerTextColor.put(bibleVer, null);
	   }
	   
	   verCursor.close();
	   dbHelper.close();
	  }
	  else
	  {
	   
	   while (verCursor.moveToNext())
	   {
	       String bibleVer = verCursor.getString(verCursor.getColumnIndex("ver"));
	       // A null text_color column comes back from getInt as 0, which the colour dialog treats
	       // the same as no colour.
	       Integer textColor = verCursor.getInt(verCursor.getColumnIndex("text_color"));

	       // Packaged bibles can be deleted by users so need to verify first
	       if (  initialBibleVer.contains(bibleVer) )	
	       {
	    	   // Saved rows for versions not in the input, such as deleted ones, are dropped; the
	    	   // rest keep the database order.
	    	   orderedBibleVer.add(bibleVer); 
		       gVerTextColor.put(bibleVer, textColor);
	       }
	      }
		  
	     // Append versions that are not in the saved order yet
		 if (  !orderedBibleVer.containsAll(initialBibleVer) )
		 {
			// Versions not yet in the saved order are appended at the end in input order, with no
			// colour.
			for (String bibleVer:initialBibleVer)
			{
				if ( !orderedBibleVer.contains(bibleVer) )
				{
					orderedBibleVer.add(bibleVer);
					gVerTextColor.put(bibleVer, null);
				}					  	
			}
		 }
	       
	       
	       verCursor.close();
	       dbHelper.close();
	       
	       // Only this path returns a new list; the empty-cursor path returns the caller's list.
	       initialBibleVer = orderedBibleVer;
	    
	   }
	   
	   return initialBibleVer;
	 }
	 
	 /**
	  * Chooses a version that exists on disk: the saved BibleVer if it is still present, otherwise
	  * the first one found. With nothing on disk it uses the initial_bible_ver resource. The
	  * result is also assigned to BibleVer.
	  */
	 public static String getOneExistingBibleVerWhenNothingSelected()
	 {		 
		ArrayList<String> tempList = getExistingBibleCode(act);
		
		if (tempList.size() > 0)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
			String tmpBibleVer = settings.getString("BibleVer", act.getResources().getString(R.string.initial_bible_ver));
			if (!tempList.contains(tmpBibleVer))
				tmpBibleVer = tempList.get(0);
			BibleVer = tmpBibleVer;
		}
		else
		{
			BibleVer = act.getResources().getString(R.string.initial_bible_ver);
		}
		
		return BibleVer;
	 }
	 
		// Opens a mail app chooser for reporting an issue with system information attached
		public static void sendIssueReport()
		{			
			// Opens a chooser for sending an issue report by mail; the subject comes from
			// resources and the body carries system details.
			Intent intentForSendingMail = new Intent(android.content.Intent.ACTION_SEND);
			// The MIME type message/rfc822 limits the chooser to apps that handle mail messages.
			intentForSendingMail.setType("message/rfc822");			
			intentForSendingMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			intentForSendingMail.putExtra(android.content.Intent.EXTRA_SUBJECT, act.getResources().getString(R.string.text_sending_issue_subject));		
			
			// The body lists device model, OS release, app version and the current activity's
			// short class name, preceded by two blank lines for the user's own text.
			String sysInfo = "\n\nSystem Information";
			sysInfo += "\nModel: " + Build.MODEL;
			sysInfo += "\nOS version: " + Build.VERSION.RELEASE;
			sysInfo += "\nLifove Bible version: " + act.getResources().getString(R.string.app_ver);
			sysInfo += "\nActivity: " + act.getComponentName().getShortClassName();
			
			intentForSendingMail.putExtra(android.content.Intent.EXTRA_TEXT, sysInfo);
			
			act.startActivity(Intent.createChooser(intentForSendingMail, act.getResources().getString(R.string.text_mail_app_option)));
		}
		
		public static void launchMusicPlayer(String mp3Path)
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW); 
			File file = new File(mp3Path); 
			intent.setDataAndType(Uri.fromFile(file), "audio/*"); 
			
			act.startActivity(intent);			
		}
		
		/**
		 * Saves the reading position under fixed keys that getCurrentReadingPosition reads back.
		 */
		public static void saveCurentReadingPosition (Activity act, int currentBookNumber, int currentChapterNumber, int crrentVerseNumber ) 
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
			SharedPreferences.Editor editor = settings.edit();
						
			editor.putInt("currentBookNumber", currentBookNumber);
			editor.putInt("currentChapterNumber", currentChapterNumber);
			// The key "crrentVerseNumber" is spelled this way in both the writer and the reader,
			// and the two must keep matching.
			editor.putInt("crrentVerseNumber", crrentVerseNumber);
					
			editor.commit();
		}

		/**
		 * Returns {book, chapter, verse}; each part defaults to 1 when nothing has been saved.
		 */
		public static int[] getCurrentReadingPosition (Activity act) 
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
			return new int[]{settings.getInt("currentBookNumber", 1), settings.getInt("currentChapterNumber", 1), settings.getInt("crrentVerseNumber", 1)};
		}
			
		/**
		 * Uses a second key set with the InSpecialCase suffix, so this position does not overwrite
		 * the normal one.
		 */
		public static void saveCurentReadingPositionInSpecialCase (Activity act, int currentBookNumber, int currentChapterNumber, int crrentVerseNumber ) 
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
			SharedPreferences.Editor editor = settings.edit();
						
			editor.putInt("currentBookNumberInSpecialCase", currentBookNumber);
			editor.putInt("currentChapterNumberInSpecialCase", currentChapterNumber);
			editor.putInt("crrentVerseNumberInSpecialCase", crrentVerseNumber);
					
			editor.commit();
		}

		/**
		 * Same layout and defaults as getCurrentReadingPosition, read from the InSpecialCase keys.
		 */
		public static int[] getCurrentReadingPositionInSpecialCase (Activity act) 
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(act);
			return new int[]{settings.getInt("currentBookNumberInSpecialCase", 1), settings.getInt("currentChapterNumberInSpecialCase", 1), settings.getInt("crrentVerseNumberInSpecialCase", 1)};
		}	
		
	    public static String getMp3FilePath()
	    {	
	    	String path;
	    	
	        // Example: for code "abc", book index 0 and chapter 3, the else branch gives
	        // gDataRoot/tts/abc/01/01_3.mp3. For kornkrv_hs with its audio package installed it
	        // gives gDataRoot/mp3/kornkrv_hs/01_3.mp3. Only the book number is zero-padded, never
	        // the chapter.
	        if (Util.BibleVer.compareTo("kornkrv_hs") == 0 && nonFreeDataExist(nonFreeAudioKorNKRVPackageName))
	        {
	            path = Util.gDataRoot
	                    + File.separator + "mp3" + File.separator + Util.BibleVer+ File.separator + String.format("%02d", gSelectedBookIndex+1) + "_" + gSelectedChapter + ".mp3";
	        }
	        else
	        {
	        	path = Util.gDataRoot
	                    + File.separator + "tts" + File.separator + Util.BibleVer + File.separator + String.format("%02d", gSelectedBookIndex+1) + File.separator + String.format("%02d", gSelectedBookIndex+1) + "_" + gSelectedChapter + ".mp3";     
	        }
	        
	        return path;	        
	    }		
		
	    public static String getMp3InfoPath()
	    {	
	        String path = "";
	        
	        // Returns the tts .info path that sits next to getMp3FilePath's tts file, such as
	        // gDataRoot/tts/abc/01/01_3.info. For kornkrv_hs it returns an empty string.
	        if (Util.BibleVer.compareTo("kornkrv_hs") != 0 )
	        {	        	
	        	path = Util.gDataRoot
	                    + File.separator + "tts" + File.separator + Util.BibleVer + File.separator + String.format("%02d", gSelectedBookIndex+1) + File.separator + String.format("%02d", gSelectedBookIndex+1) + "_" + gSelectedChapter + ".info";     
	        }
	        
	        return path;	        
	    }	    
		
}
