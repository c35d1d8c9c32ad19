/*
 * Tests VerseList, the chapter reader, under Robolectric, using helpers inherited from AppTest
 * (context, writeLfa, writeBdf, nextStarted, idle, touch). Each test writes Bible lines for one or
 * more versions and sets preferences. It then opens a chapter and checks the shown rows, the
 * adapter items, toasts, dialogs, started intents, the clipboard and the files VerseList writes.
 * The helpers that read views call idle first, so work posted to the main looper has run before
 * anything is asserted. Picker screens are built by hand from the intents VerseList starts, and
 * their results are passed back with receiveResult between vc.pause() and vc.resume().
 */
package org.minenix.android.minenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/* The reader: every test opens a chapter the way a reader does, by tapping its cell in ChapterTable. */
@RunWith(RobolectricTestRunner.class)
public class VerseListTest extends AppTest {
	// VerseList's context menu ids
	static final int SEND = 6, COPY_VERSE = 7, COPY_CHAPTER = 8, SEND_CHAPTER = 9, CLEAR_CHECK = 15,
			UNDERLINE = 18, UNDERLINE_REMOVE = 19, MEMO = 21;
	/**
	 * Data lines hold a two-digit book number, a book abbreviation, chapter:verse and the text.
	 * GEN3 skips verse 2, so the reader fills that gap with text_not_exist_verses.
	 */
	static final String GEN1 = "01창 1:1 태초에", GEN3 = "01창 1:3 빛이";
	/**
	 * Controller of the most recent VerseList built by open(); tests use it to pause and resume
	 * the reader and to reach the current activity.
	 */
	ActivityController<VerseList> vc;

	/**
	 * Util keeps these values in static fields, which carry over from one test to the next in the
	 * same JVM. Resetting them gives every test the same start; settingsApplyOnResume expects
	 * DKGRAY, the divider colour set here, on the read check.
	 */
	@Before
	public void reader() {
		Util.isFromVerseTable = false;
		Util.gTextColor = Color.LTGRAY;
		Util.gVerseDividerColor = Color.DKGRAY;
	}

	/**
	 * The typed put is chosen by the value's runtime class. Any value that is not a Boolean or an
	 * Integer is cast to String.
	 */
	void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else e.putString(key, (String) value);
		// commit() writes synchronously, so the value is in place before the next activity reads
		// it.
		e.commit();
	}

	/* ChapterTable of the book as BookList opens it; tapping the chapter's cell starts VerseList. */
	TextView cell(int book, int ch) {
		// bookPosition is zero-based: 0 opens Genesis ("01창") and 65 opens Revelation ("66계").
		Intent i = new Intent(context, ChapterTable.class).putExtra("bookPosition", book).putExtra("bookName", "");
		TableLayout table = Robolectric.buildActivity(ChapterTable.class, i).setup().get().findViewById(R.id.table);
		// Five chapter cells per row, so chapter 12 is in row (12-1)/5 = 2, column (12-1)%5 = 1.
		return (TextView) ((TableRow) table.getChildAt((ch - 1) / 5)).getChildAt((ch - 1) % 5);
	}

	VerseList open(int book, int ch) {
		cell(book, ch).performClick();
		// The cell's click starts VerseList; setup() then runs the reader's lifecycle up to
		// resume.
		vc = Robolectric.buildActivity(VerseList.class, nextStarted()).setup();
		// Idling lets the reader's posted loading finish before callers inspect it.
		idle();
		return vc.get();
	}

	static ListView list(VerseList v) {
		// The reader's current view is cast to ListView; every helper below reads rows through
		// this.
		return (ListView) v.vf.getCurrentView();
	}

	/* What a reader sees: the visible texts of each shown row. */
	static List<String> seen(VerseList v) {
		// Only children already laid out are read, so this lists what fits on screen, not every
		// adapter item.
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(v).getChildCount(); i++)
			rows.add(seen(list(v).getChildAt(i)).trim());
		return rows;
	}

	/**
	 * Walks the view tree depth-first. Hidden views add nothing, and each TextView adds its text
	 * plus a space. So a row holding "1" and "태초에" becomes "1 태초에 ", which seen(VerseList) trims.
	 */
	static String seen(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s += seen(((ViewGroup) view).getChildAt(i));
		return s;
	}

	/**
	 * Reads every adapter item through toString, including rows not laid out. With two versions
	 * selected the items look like "Korean-KTV,1 태초에".
	 */
	static List<String> items(VerseList v) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list(v).getCount(); i++)
			items.add(list(v).getItemAtPosition(i).toString());
		return items;
	}

	/**
	 * row is an index among the laid-out children, not an adapter position.
	 */
	static TextView content(VerseList v, int row) {
		idle();
		return list(v).getChildAt(row).findViewById(R.id.verse_content);
	}

	static void click(Activity a, int id) {
		press(a.findViewById(id));
	}

	static void press(View view) {
		// The idle after the click lets dialogs, toasts and reloads caused by it settle before
		// assertions.
		view.performClick();
		idle();
	}

	/* Long press on a row, then the context menu entry. */
	static void menu(VerseList v, int row, int id) {
		idle();
		// The long click must be handled for the context menu to open.
		assertTrue(list(v).getChildAt(row).performLongClick());
		// Fires the menu item by id with no flags; the assertion fails if no item with that id
		// handled it.
		assertTrue(v.getWindow().performContextMenuIdentifierAction(id, 0));
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String str(int id) {
		return context.getString(id);
	}

	/* Lines "<ref>1 말씀 1" .. "<ref>n 말씀 n", then the other lines. */
	static String[] chapter(String ref, int n, String... more) {
		// Example: chapter("02출 3:", 2, GEN1) gives "02출 3:1 말씀 1", "02출 3:2 말씀 2", GEN1.
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= n; i++)
			lines.add(ref + i + " 말씀 " + i);
		lines.addAll(List.of(more));
		return lines.toArray(more);
	}

	/**
	 * The version columns alternate per verse, and rows run up to verse 4, the last verse either
	 * version has. The Greek "10:1" line belongs to chapter 10, so chapter 1 leaves it out. The
	 * verse button shows the first verse and the count on two lines.
	 */
	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void chapterOpensFromLfaAndBdfWithVersionsInterleaved() throws Exception {
		// Korean lacks verses 2 and 4, which appear as text_not_exist_verses.
		writeLfa("korktv", GEN1, GEN3, "01창 2:1 천지와");
		writeBdf("grestp", "UTF-16", "01Gen 1:1 Εν αρχή", "01Gen 1:2 η δε γη", "01Gen 1:3 και είπεν", "01Gen 1:4 και είδεν",
				"01Gen 10:1 όχι");
		prefs("isSelectedBibles", "korktv,grestp,");
		VerseList v = open(0, 1);

		assertEquals(List.of("Korean-KTV,1 태초에", "Greek-Stephanus,1 Εν αρχή",
				"Korean-KTV,2 " + str(R.string.text_not_exist_verses), "Greek-Stephanus,2 η δε γη",
				"Korean-KTV,3 빛이", "Greek-Stephanus,3 και είπεν",
				"Korean-KTV,4 " + str(R.string.text_not_exist_verses), "Greek-Stephanus,4 και είδεν"), items(v));
		assertEquals(List.of("1 태초에", "1 Εν αρχή", "2 " + str(R.string.text_not_exist_verses), "2 η δε γη", "3 빛이",
				"3 και είπεν", "4 " + str(R.string.text_not_exist_verses), "4 και είδεν"), seen(v));
		assertEquals("1\n4", ((Button) v.findViewById(R.id.verse_select)).getText().toString());
	}

	@Test
	public void withoutDataTheReaderSaysSo() {
		VerseList v = open(0, 1);
		assertEquals(str(R.string.text_no_bible_data_change_translation), toast());
		assertEquals(0, list(v).getCount());
	}

	@Test
	public void aSelectedVersionWhoseDataIsGoneGivesWayToAnExistingOne() throws Exception {
		writeLfa("korktv", GEN1, GEN3);
		prefs("isSelectedBibles", "grestp,");
		prefs("BibleVer", "korktv");
		VerseList v = open(0, 1);
		assertEquals(List.of("1 태초에", "2 " + str(R.string.text_not_exist_verses), "3 빛이"), seen(v));
	}

	@Test
	public void withTheSavedVersionNotInstalledTheInstalledOneIsReadAndMarked() throws Exception {
		writeLfa("engkjv", "01Gen 1:1 In the beginning");
		CheckBox read = open(0, 1).findViewById(R.id.read_check);
		assertEquals(List.of("1 In the beginning"), seen(vc.get()));
		read.performClick();
		assertEquals(Util.gColorForChecked, cellColor(0, 1));
	}

	@Test
	public void nextPrevSwipeAndVolumeKeysCrossBookEnds() throws Exception {
		writeLfa("korktv", "01창 50:1 요셉이", "02출 1:1 야곱과", "66계 22:1 또 그가");
		prefs("volumekey_preference", "4");
		VerseList v = open(0, 50);
		Button book = v.findViewById(R.id.book_select), chapter = v.findViewById(R.id.chapter_select);
		String[] names = context.getResources().getStringArray(R.array.KOR);

		click(v, R.id.nextCh);
		assertEquals(List.of("1 야곱과"), seen(v));
		assertEquals(names[1] + "|1" + str(R.string.text_chapter), book.getText() + "|" + chapter.getText());

		long t = SystemClock.uptimeMillis();
		// A pointer moving 200 px to the right within 50 ms; the assertions show it leads back to
		// Genesis 50.
		list(v).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		list(v).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 220, 110, 0));
		assertEquals(List.of("1 요셉이"), seen(v));
		assertEquals(names[0] + "|50" + str(R.string.text_chapter), book.getText() + "|" + chapter.getText());

		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(List.of("1 야곱과"), seen(v));

		click(v, R.id.prevCh);
		assertEquals(List.of("1 요셉이"), seen(v));
	}

	@Test
	public void aFailedMoveAcrossABookEndKeepsTheShownBookAndChapter() throws Exception {
		writeLfa("korktv", "40마 1:1 아브라함과", "40마 28:1 안식일이");
		int[][] moves = { { 1, R.id.prevCh }, { 28, R.id.nextCh } };
		for (int[] move : moves) {
			VerseList v = open(39, move[0]);
			click(v, move[1]);
			// Footer button 2 writes a bookmark as "book,chapter,verse". Its first line still
			// naming Matthew and the starting chapter shows the failed move left the position
			// unchanged.
			click(v, R.id.btn_footer_menu2);
			assertEquals("39," + move[0] + ",1", Files.readAllLines(new File(Util.gDataRoot, "bookmark.txt").toPath()).get(0));
			assertEquals(1, seen(v).size());
		}
	}

	@Test
	public void volumeDownAtTheEndTellsFirstThenMovesOnMarkingTheChapterRead() throws Exception {
		writeLfa("korktv", GEN1, GEN3, "01창 2:1 천지와");
		prefs("autoreadcheck_preference", true);
		VerseList v = open(0, 1);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(toast().startsWith(str(R.string.text_vol_down_next_chapter)));
		assertEquals("1 태초에", seen(v).get(0));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(List.of("1 천지와"), seen(v));
		assertEquals(Util.gColorForChecked, cellColor(0, 1));
	}

	@Test
	public void firstAndLastChaptersStayPut() throws Exception {
		writeLfa("korktv", GEN1, "66계 22:1 또 그가");
		VerseList v = open(0, 1);
		click(v, R.id.prevCh);
		assertEquals(str(R.string.text_already_first_chapter), toast());
		assertEquals(List.of("1 태초에"), seen(v));
		v = open(65, 22);
		click(v, R.id.nextCh);
		assertEquals(str(R.string.text_already_last_chapter), toast());
		assertEquals(List.of("1 또 그가"), seen(v));
	}

	/* A picker dialog built from the intent VerseList started, the cell at index tapped. */
	<T extends Activity> T tap(Class<T> cls, Intent intent, int index, int perRow) {
		// Example: index 9 with 5 per row taps row 1, column 4, the tenth cell.
		T picker = Robolectric.buildActivity(cls, intent).setup().get();
		TableLayout table = picker.findViewById(R.id.table);
		((TableRow) table.getChildAt(index / perRow)).getChildAt(index % perRow).performClick();
		return picker;
	}

	@Test
	public void bookChapterAndVersePickersJump() throws Exception {
		writeLfa("korktv", chapter("02출 3:", 30, GEN1, "02출 1:1 야곱과"));
		VerseList v = open(0, 1);

		click(v, R.id.book_select);
		IntentForResult books = shadowOf(v).getNextStartedActivityForResult();
		// The reader is paused while a picker runs and resumed after the result arrives; the jump
		// is checked only after resume.
		vc.pause();
		Activity bookPicker = tap(DialogBookSelectionTable.class, books.intent, 1, 3);
		shadowOf(v).receiveResult(books.intent, shadowOf(bookPicker).getResultCode(), null);
		tap(DialogChapterSelectionTable.class, shadowOf(bookPicker).getNextStartedActivity(), 0, 5);
		vc.resume();
		assertEquals(List.of("1 야곱과"), seen(v));

		click(v, R.id.chapter_select);
		IntentForResult chapters = shadowOf(v).getNextStartedActivityForResult();
		vc.pause();
		// Index 2 is chapter 3, which chapter() filled with 30 verses.
		Activity chapterPicker = tap(DialogChapterSelectionTable.class, chapters.intent, 2, 5);
		shadowOf(v).receiveResult(chapters.intent, shadowOf(chapterPicker).getResultCode(), null);
		vc.resume();
		assertEquals("1 말씀 1", seen(v).get(0));

		click(v, R.id.verse_select);
		IntentForResult verses = shadowOf(v).getNextStartedActivityForResult();
		assertEquals(30, verses.intent.getIntExtra("numOfVerse", 0));
		vc.pause();
		// Index 9 is verse 10; unlike the other pickers, its result intent is passed on, and the
		// list then starts at verse 10.
		Activity versePicker = tap(DialogVerseSelectionTable.class, verses.intent, 9, 5);
		shadowOf(v).receiveResult(verses.intent, shadowOf(versePicker).getResultCode(), shadowOf(versePicker).getResultIntent());
		vc.resume();
		idle();
		assertEquals("10 말씀 10", seen(v).get(0));
		assertEquals("10\n30", ((Button) v.findViewById(R.id.verse_select)).getText().toString());
		// "10\n30" must wrap into exactly two lines.
		assertEquals(2, ((Button) v.findViewById(R.id.verse_select)).getLineCount());
	}

	int cellColor(int book, int ch) {
		// A fresh ChapterTable is built each time, so its cell reflects the saved read state; the
		// background must be a ColorDrawable.
		return ((ColorDrawable) cell(book, ch).getBackground()).getColor();
	}

	@Test
	public void readCheckMarksTheChapterForOneAndForEverySelectedVersion() throws Exception {
		writeLfa("korktv", GEN1);
		writeLfa("grestp", "01Gen 1:1 Εν αρχή");
		CheckBox read = open(0, 1).findViewById(R.id.read_check);
		read.performClick();
		assertEquals(Util.gColorForChecked, cellColor(0, 1));

		// The static selection is nulled before the two-version preference is written.
		Util.isSelectedBibles = null;
		prefs("isSelectedBibles", "korktv,grestp,");
		read = open(0, 1).findViewById(R.id.read_check);
		assertFalse(read.isChecked());
		assertEquals(Color.BLACK, cellColor(0, 1));
		read.performClick();
		assertEquals(str(R.string.text_checked_all_trans), toast());
		assertEquals(Util.gColorForChecked, cellColor(0, 1));
		read.performClick();
		assertEquals(Color.BLACK, cellColor(0, 1));
	}

	static boolean underlined(TextView text) {
		// Text that is not Spanned counts as not underlined; one UnderlineSpan anywhere in the
		// text is enough.
		return text.getText() instanceof Spanned
				&& ((Spanned) text.getText()).getSpans(0, text.length(), UnderlineSpan.class).length > 0;
	}

	@Test
	public void underlineAndMemoFromTheContextMenu() throws Exception {
		writeLfa("korktv", GEN1, "01창 1:2 땅이", GEN3);
		VerseList v = open(0, 1);

		menu(v, 1, UNDERLINE);
		assertTrue(underlined(content(v, 1)));
		assertFalse(underlined(content(v, 0)));
		menu(v, 1, UNDERLINE_REMOVE);
		assertFalse(underlined(content(v, 1)));

		// Three rounds on verse 3. The first saves a memo and the second replaces it. The third,
		// null, checks that the dialog opens with the last memo and that the neutral button
		// removes it.
		String[] memos = { "기억", "고침", null };
		for (String memo : memos) {
			menu(v, 2, MEMO);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("3: verse memo", shadowOf(dialog).getTitle().toString());
			EditText edit = dialog.findViewById(R.id.memo);
			if (memo != null) {
				edit.setText(memo);
				press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
				// A saved memo is shown above the verse text as "(★ memo)".
				assertEquals("(★ " + memo + ")\n빛이", content(v, 2).getText().toString());
			} else {
				assertEquals("고침", edit.getText().toString());
				press(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
				assertEquals("빛이", content(v, 2).getText().toString());
			}
		}
	}

	@Test
	public void sendCopyAndClearChecks() throws Exception {
		writeLfa("korktv", GEN1, "01창 1:2 땅이", GEN3);
		VerseList v = open(0, 1);
		String gen = context.getResources().getStringArray(R.array.KOR)[0];
		ClipboardManager clip = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);

		menu(v, 1, SEND);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(gen + " 1:2 땅이", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(v, 1, SEND_CHAPTER);
		send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(gen + " 1장(Korean-KTV)\n\n1 태초에\n2 땅이\n3 빛이", send.getStringExtra(Intent.EXTRA_TEXT));

		menu(v, 0, COPY_VERSE);
		assertEquals(gen + " 1:1 태초에", clip.getText().toString());
		menu(v, 0, COPY_CHAPTER);
		assertEquals(gen + " 1장(Korean-KTV)\n\n1 태초에\n2 땅이\n3 빛이", clip.getText().toString());

		// Checking verses 1 and 3 makes COPY_VERSE copy the checked verses, each ending in a
		// newline, rather than only the pressed row.
		list(v).performItemClick(list(v).getChildAt(0), 0, 0);
		list(v).performItemClick(list(v).getChildAt(2), 2, 2);
		menu(v, 1, COPY_VERSE);
		assertEquals(gen + " 1:1 태초에\n" + gen + " 1:3 빛이\n", clip.getText().toString());
		menu(v, 1, CLEAR_CHECK);
		// CLEAR_CHECK empties the checked positions.
		assertEquals(0, v.getSelectedVersePositions().size());
	}

	@Test
	public void footerButtons() throws Exception {
		writeLfa("korktv", GEN1);
		writeLfa("grestp", "01Gen 1:1 Εν αρχή");
		VerseList v = open(0, 1);

		click(v, R.id.btn_footer_menu2);
		// A second bookmark of the same verse leaves a single line in bookmark.txt.
		click(v, R.id.btn_footer_menu2);
		assertEquals(List.of("0,1,1"), Files.readAllLines(new File(Util.gDataRoot, "bookmark.txt").toPath()));
		int[] buttons = { R.id.btn_footer_menu0, R.id.btn_footer_menu3, R.id.btn_footer_menu4, R.id.btn_footer_menu5 };
		Class<?>[] screens = { SearchView.class, HistoryList.class, MemoList.class, UnderlineList.class };
		for (int i = 0; i < buttons.length; i++) {
			click(v, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}

		// The versions dialog lists both versions with data; ticking the second and confirming
		// interleaves them.
		click(v, R.id.btn_footer_menu6);
		AlertDialog versions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, versions.getListView().getCount());
		shadowOf(versions).clickOnItem(1);
		press(versions.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(List.of("Korean-KTV,1 태초에", "Greek-Stephanus,1 Εν αρχή"), items(v));

		click(v, R.id.btn_footer_menu7);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_menu2).performClick();
		assertEquals(ReadCheckTable.class.getName(), nextStarted().getComponent().getClassName());

		// history.txt is checked only after pause, where its first line names the open chapter.
		vc.pause();
		assertEquals("0,1,1", Files.readAllLines(new File(Util.gDataRoot, "history.txt").toPath()).get(0));
	}

	@Test
	public void settingsApplyOnResume() throws Exception {
		writeLfa("korktv", GEN1);
		VerseList v = open(0, 1);
		prefs("textsize_preferences", "25.0");
		prefs("linespacing_preferences", "6.0");
		prefs("bold_preferences", true);
		prefs("nightmode_preference", true);
		prefs("versedivider_preference", false);
		prefs("currentFontColor", Color.RED);
		prefs("currentBackgroundColor", Color.WHITE);
		vc.pause().resume();

		TextView text = content(v, 0);
		assertEquals(25f, text.getTextSize(), 0.01f);
		assertEquals(6f, text.getLineSpacingExtra(), 0.01f);
		assertTrue((text.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) text.getBackground()).getColor());
		// With the verse divider turned off, the divider height is 0.
		assertEquals(0, list(v).getDividerHeight());
		assertEquals(Color.DKGRAY, ((ColorDrawable) v.findViewById(R.id.read_check).getBackground()).getColor());
		assertEquals(Color.RED, ((Button) v.findViewById(R.id.book_select)).getCurrentTextColor());
	}

	/**
	 * Depth-first search that returns the first match and stops looking once one is found.
	 */
	static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		T found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), cls);
		return found;
	}

	/* The media controller shown in a window of its own, or null. */
	static MediaController shownController() {
		// MediaController shows itself in a window of its own, so every window's root view is
		// searched, not the activity's own view tree.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			MediaController controller = find(root, MediaController.class);
			if (controller != null && controller.isShowing())
				return controller;
		}
		return null;
	}

	@Test
	public void chapterAndVerseAudioPlayWithTheController() throws Exception {
		writeLfa("korktv", GEN1, "01창 1:2 땅이");
		File chapter = touch("tts/korktv/01/01_1.mp3"), verse = touch("mp3/korktv/01_1_2.mp3");
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (File f : new File[] { chapter, verse })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(60000, 0));
		VerseList v = open(0, 1);
		// A verse with its own mp3 file shows ♬ before its text.
		assertEquals(List.of("1 태초에", "2 ♬ 땅이"), seen(v));
		Button audio = v.findViewById(R.id.book_audio);
		// The chapter audio button is visible here, where a chapter audio file exists.
		assertEquals(View.VISIBLE, audio.getVisibility());

		press(audio);
		assertEquals(DataSource.toDataSource(chapter.getPath()), players.get(0).getDataSource());
		assertTrue(v.isPlaying());
		assertEquals(View.VISIBLE, shownController().getVisibility());

		// A second press stops the chapter audio and removes the controller.
		press(audio);
		assertFalse(v.isPlaying());
		assertNull(shownController());
		list(v).getChildAt(1).findViewById(R.id.mp3_image).performClick();
		assertEquals(DataSource.toDataSource(verse.getPath()), players.get(1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Tapping the verse icon again ends the first verse player and starts a new one,
		// players.get(2).
		list(v).getChildAt(1).findViewById(R.id.mp3_image).performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
	}

	@Test
	public void tiltScrollsTheList() throws Exception {
		// 80 verses make the list longer than the screen, so it has room to scroll.
		writeLfa("korktv", chapter("01창 1:", 80));
		prefs("autoscroll_preference", true);
		SensorManager sensors = (SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before open, so it exists when the reader is built.
		shadowOf(sensors).addSensor(accelerometer);
		VerseList v = open(0, 1);
		assertEquals(0, list(v).getFirstVisiblePosition());
		// 200 readings with y = 5 tilt the device; the first visible row must move past verse 1.
		for (int i = 0; i < 200; i++)
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 5, 0 }).build());
		idle();
		assertTrue(list(v).getFirstVisiblePosition() > 0);
	}
}
