/*
 * Robolectric tests of reading progress. Chapters are marked read directly through BibleDbAdapter,
 * then BookList, ChapterTable, ReadCheckTable and ChapterTableSliding are launched and checked:
 * row and cell colours, marking and releasing through the context menu, per-version statistics,
 * and the intents their taps start. read and all seed checks, and rows counts what is stored for a
 * version and book. pick, swipe and follow drive the screens. opened turns whatever the last
 * action produced (an activity start, an implicit intent or an alert dialog title) into one
 * string, so footer can compare every footer and More button with FOOTER in a single assertion.
 */
package org.minenix.android.minenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.minenix.android.minenix.util.WorkspaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadProgressTest extends AppTest {
	/**
	 * Version code for every seeded check and stored-row count unless a test names another
	 * version.
	 */
	static final String VER = "korktv";
	/**
	 * Expected background of a book row with no checked chapter: black with alpha
	 * Util.gTransparentOffset.
	 */
	static final int UNREAD = Color.argb(Util.gTransparentOffset, 0, 0, 0);

	/**
	 * Runs before each test and writes a one-verse korktv text, the version that VER's checks are
	 * stored under.
	 */
	@Before
	public void data() throws Exception {
		writeLfa(VER, "01창 1:1 태초에 하나님이 천지를 창조하시니라");
	}

	/**
	 * Each chapter gets one read check with verse argument 1. The adapter is closed again, so no
	 * connection from seeding is left over when a test asserts openCursors is empty.
	 */
	void read(String ver, int book, int... chapters) {
		BibleDbAdapter db = new BibleDbAdapter(context).open();
		for (int ch : chapters)
			db.createReadCheck(book, ch, 1, ver);
		db.close();
	}

	/**
	 * Returns 1 to n, where n is the book's chapter count; for a book of 3 chapters it gives {1,
	 * 2, 3}, and read turns that into a fully read book.
	 */
	static int[] all(int book) {
		int[] chs = new int[Util.numOfChapters[book]];
		for (int i = 0; i < chs.length; i++)
			chs[i] = i + 1;
		return chs;
	}

	/**
	 * Counts stored read checks for one version and book from the cursor's row count. Tests use it
	 * to see what a context-menu action wrote or removed.
	 */
	int rows(String ver, int book) {
		BibleDbAdapter db = new BibleDbAdapter(context).open();
		int n = db.fetchAllReadCheckOfChapter(ver, book).getCount();
		db.close();
		return n;
	}

	static int bg(View v) {
		// Assumes the view's background is a ColorDrawable; any other background throws
		// ClassCastException and fails the test.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static int rowColour(ListView list, int pos) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that have not been laid out can be checked too.
		return bg(list.getAdapter().getView(pos, null, list));
	}

	/* Long-presses the view and picks the context menu item at index. */
	static void pick(View v, int index) {
		v.performLongClick();
		idle();
		// The long press shows the context menu as an alert dialog, and the index picks its
		// action. The idle calls let the menu appear first, then the chosen action and the redraw
		// run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	<T extends Activity> T follow(Class<T> cls) {
		// Asserts that the next started intent targets cls, then builds that activity from the
		// same intent so its extras reach onCreate.
		Intent next = nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/* What the last action opened: a screen (with its selectedMenu), an intent action or a dialog title. */
	String opened() {
		// An activity start takes precedence; the latest alert dialog is looked at only when
		// nothing was started.
		Intent next = nextStarted();
		if (next == null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Clears the latest dialog so a later call that opens nothing returns null instead of
			// this title again.
			ShadowDialog.reset();
			return dialog == null ? null : shadowOf(dialog).getTitle().toString();
		}
		// An intent without a component is implicit: a chooser reports its wrapped intent's MIME
		// type, a VIEW intent its data URI.
		if (next.getComponent() == null) {
			Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
			return next.getAction() + " " + (mail == null ? next.getData() : mail.getType());
		}
		String menu = next.getStringExtra("selectedMenu");
		// Keeps the text after the last dot of the short class name. For example, ".HistoryList"
		// with selectedMenu "bookmark" gives "HistoryList bookmark".
		return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + (menu == null ? "" : " " + menu);
	}

	/* Clicks the footer buttons and the "More" panel's buttons, and lists what each opened. */
	List<String> footer(Activity screen) {
		List<String> got = new ArrayList<>();
		// Footer buttons 0 to 6 act directly; button 7 opens the More panel handled below.
		int[] ids = { R.id.btn_footer_menu0, R.id.btn_footer_menu1, R.id.btn_footer_menu2, R.id.btn_footer_menu3,
				R.id.btn_footer_menu4, R.id.btn_footer_menu5, R.id.btn_footer_menu6 };
		for (int id : ids) {
			screen.findViewById(id).performClick();
			got.add(opened());
		}
		// The panel is reopened for each of its five buttons because a button press closes it, as
		// the assertion checks.
		int[] more = { R.id.btn_dialog_menu1, R.id.btn_dialog_menu2, R.id.btn_dialog_menu3, R.id.btn_dialog_menu4,
				R.id.btn_dialog_menu5 };
		for (int id : more) {
			screen.findViewById(R.id.btn_footer_menu7).performClick();
			Dialog panel = ShadowDialog.getLatestDialog();
			panel.findViewById(id).performClick();
			assertTrue(!panel.isShowing());
			got.add(opened());
		}
		return got;
	}

	/**
	 * Expected results in click order: seven footer buttons, then five More buttons. The null is
	 * footer button 1, which starts nothing and shows no alert dialog.
	 */
	static final List<String> FOOTER = Arrays.asList("SearchView", null, "HistoryList bookmark", "HistoryList history",
			"MemoList", "UnderlineList", "Select versions to compare", "android.intent.action.CHOOSER message/rfc822",
			"ReadCheckTable", "AddBibleData", "Help", "Settings");

	@Test
	public void bookListNamesColoursAndTaps() {
		// With both book-name options at "1", each row reads "English (Korean)", as asserted for
		// positions 1 and 26.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("booknameoption1_preference", "1")
				.putString("booknameoption2_preference", "1").commit();
		// Book 0 is fully read, book 1 partly (chapters 1 and 2), book 39 has one chapter and book
		// 40 is full. The old list then shows checked, reading and unread for rows 0 to 2, and
		// new-list row 1 (book 40) is checked.
		read(VER, 0, all(0));
		read(VER, 1, 1, 2);
		read(VER, 39, 1);
		read(VER, 40, all(40));
		BookList books = launch();
		// Building the lists must leave no cursor open.
		assertEquals(List.of(), openCursors());
		String[] eng = context.getResources().getStringArray(R.array.ENG);
		String[] kor = context.getResources().getStringArray(R.array.KOR);
		assertEquals(eng[1] + " (" + kor[1] + ")", books.mOldList.getItemAtPosition(1));
		// New-list positions are offset by 39, so position 26 is book index 65, the last book.
		assertEquals(eng[65] + " (" + kor[65] + ")", books.mNewList.getItemAtPosition(26));
		assertEquals(Util.gColorForChecked, rowColour(books.mOldList, 0));
		assertEquals(Util.gColorForReading, rowColour(books.mOldList, 1));
		assertEquals(UNREAD, rowColour(books.mOldList, 2));
		assertEquals(Util.gColorForChecked, rowColour(books.mNewList, 1));

		// The old list's position goes straight into bookPosition. After switching to tab 1,
		// new-list position 1 sends 40.
		books.mOldList.performItemClick(null, 1, 1);
		Intent chapters = nextStarted();
		assertEquals(ChapterTable.class.getName(), chapters.getComponent().getClassName());
		assertEquals(1, chapters.getIntExtra("bookPosition", -1));
		books.mTabHost.setCurrentTab(1);
		books.mNewList.performItemClick(null, 1, 1);
		assertEquals(40, nextStarted().getIntExtra("bookPosition", -1));
	}

	@Test
	public void bookListTabsFooterAndMore() {
		BookList books = launch();
		// Tabs 2 and 3 hold no book list; selecting each starts a VIEW intent, to a web page and
		// to a store page.
		books.mTabHost.setCurrentTab(2);
		assertEquals("android.intent.action.VIEW http://shop-partner.example", opened());
		books.mTabHost.setCurrentTab(3);
		assertEquals("android.intent.action.VIEW market://details?id=org.comicbible.comicbible", opened());
		assertEquals(FOOTER, footer(books));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoscroll_preference", false));
	}

	@Test
	public void bookListContextMenuMarksAndReleasesBookInSelectedVersions() throws Exception {
		writeLfa("engkjv", "01Gen 1:1 In the beginning");
		// Two versions are selected, so marking a book is expected to write checks in both.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isSelectedBibles", "korktv,engkjv,")
				.commit();
		// Book 41 is fully read only in korktv, and its row is not the checked colour. The colour
		// therefore depends on engkjv's checks too.
		read(VER, 41, all(41));
		BookList books = launch();
		assertNotEquals(Util.gColorForChecked, rowColour(books.mNewList, 2));
		books.mTabHost.setCurrentTab(1);
		// Lets the new tab lay out its list so getChildAt(2) returns the row of book 41.
		idle();
		View row = books.mNewList.getChildAt(2);
		// Item 0 toggles the book: the first press fills every chapter in both versions, and the
		// second removes all of them.
		pick(row, 0);
		assertEquals(Util.numOfChapters[41], rows(VER, 41));
		assertEquals(Util.numOfChapters[41], rows("engkjv", 41));
		assertEquals(Util.gColorForChecked, rowColour(books.mNewList, 2));
		pick(row, 0);
		assertEquals(0, rows(VER, 41) + rows("engkjv", 41));
		assertEquals(UNREAD, rowColour(books.mNewList, 2));
	}

	@Test
	public void chapterTableGridTapsAndContextMenu() {
		// Cells are zero-based, so chapters 2 and 3 of book 2 are cells 1 and 2.
		read(VER, 2, 2, 3);
		BookList books = launch();
		books.mOldList.performItemClick(null, 2, 2);
		ChapterTable table = follow(ChapterTable.class);
		List<TextView> cells = table.mTextViewList;
		// The grid has 30 cells while the book has 27 chapters. Cell 27 is a heart, and tapping it
		// toasts one of table.message.
		assertEquals(30, cells.size());
		assertEquals(Color.BLACK, bg(cells.get(0)));
		assertEquals(Util.gColorForChecked, bg(cells.get(1)));
		assertEquals("♥", cells.get(27).getText().toString());

		cells.get(27).performClick();
		assertTrue(Arrays.asList(table.message).contains(ShadowToast.getTextOfLatestToast()));
		// Item 0 toggles one chapter: unread cell 3 becomes checked (3 rows), then read cell 1 is
		// released (2 rows). Item 1 toggles the whole book: 27 rows, then 0.
		pick(cells.get(3), 0);
		assertEquals(3, rows(VER, 2));
		assertEquals(Util.gColorForChecked, bg(cells.get(3)));
		pick(cells.get(1), 0);
		assertEquals(2, rows(VER, 2));
		assertEquals(Color.BLACK, bg(cells.get(1)));
		pick(cells.get(0), 1);
		assertEquals(27, rows(VER, 2));
		assertEquals(Util.gColorForChecked, bg(cells.get(26)));
		pick(cells.get(0), 1);
		assertEquals(0, rows(VER, 2));
		assertEquals(Color.BLACK, bg(cells.get(3)));

		// Cell 4 opens chapter 5 of book 2, which VerseList records in Util's globals.
		cells.get(4).performClick();
		follow(VerseList.class);
		assertEquals(2, Util.gSelectedBookIndex);
		assertEquals(5, Util.gSelectedChapter);
	}

	@Test
	public void chapterTableFooterAndMore() {
		BookList books = launch();
		books.mOldList.performItemClick(null, 0, 0);
		assertEquals(FOOTER, footer(follow(ChapterTable.class)));
	}

	ReadCheckTable readCheckTable() {
		// Reaches the statistics the way a user does: BookList, the More panel, then its second
		// button.
		BookList books = launch();
		books.findViewById(R.id.btn_footer_menu7).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_menu2).performClick();
		return follow(ReadCheckTable.class);
	}

	@Test
	public void readCheckTableStatisticsPerVersionInitAndTap() throws Exception {
		writeLfa("engkjv", "01Gen 1:1 In the beginning");
		// korktv has all 50 chapters of book 0 and 2 of book 39. That gives 52 of 1189 overall, 50
		// of 929 for the old testament and 2 of 260 for the new. Book rows sit at book + 3, so row
		// 3 reads 50 / 50 and row 42 reads 2 / 28.
		read(VER, 0, all(0));
		read(VER, 39, 1, 2);
		// engkjv has only book 1 chapter 1; it shows only after that version is chosen in the
		// spinner.
		read("engkjv", 1, 1);
		ReadCheckTable stats = readCheckTable();
		ListView list = stats.getListView();
		assertTrue(list.getItemAtPosition(0).toString().contains(": 52 / 1189 "));
		assertTrue(list.getItemAtPosition(1).toString().contains(": 50 / 929 "));
		assertTrue(list.getItemAtPosition(2).toString().contains(": 2 / 260 "));
		assertTrue(list.getItemAtPosition(3).toString().contains(": 50 / 50 "));
		assertTrue(list.getItemAtPosition(42).toString().contains(": 2 / 28 "));

		Spinner versions = stats.findViewById(R.id.bible_ver_spinner);
		// The spinner's position for engkjv is the index of its display name among the installed
		// versions in their saved order.
		int kjv = Arrays.asList(Util.getBibleNames(Util.getOrderedVerCodeAndTextColor(Util.getExistingBibleCode(stats))))
				.indexOf(Util.getBibleVerName(stats.getResources(), "engkjv"));
		versions.setSelection(kjv);
		idle();
		assertTrue(list.getItemAtPosition(0).toString().contains(": 1 / 1189 "));
		assertTrue(list.getItemAtPosition(4).toString().contains(": 1 / 40 "));
		// Options item 0 clears the checks of the shown version only: engkjv's row goes, and
		// korktv's 50 checks for book 0 stay.
		RoboMenu menu = new RoboMenu(stats);
		stats.onCreateOptionsMenu(menu);
		stats.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(0, rows("engkjv", 1));
		assertEquals(50, rows(VER, 0));
		assertTrue(list.getItemAtPosition(0).toString().contains(": 0 / 1189 "));

		// Row 4 is book 1 (rows are book + 3), so ChapterTableSliding receives bookPosition 1.
		list.performItemClick(null, 4, 4);
		Intent sliding = nextStarted();
		assertEquals(ChapterTableSliding.class.getName(), sliding.getComponent().getClassName());
		assertEquals(1, sliding.getIntExtra("bookPosition", -1));
	}

	/* BookList, More, ReadCheckTable, then a tap on the book's row. */
	ChapterTableSliding sliding(int book) {
		// The first three rows are the whole, old-testament and new-testament totals, so book b is
		// at row b + 3.
		readCheckTable().getListView().performItemClick(null, book + 3, book + 3);
		return follow(ChapterTableSliding.class);
	}

	static MotionEvent touch(int action, float x, long t) {
		// The event is at x with y fixed at 100 and event time t. The spacing of t across a swipe
		// sets how fast the drag is.
		return MotionEvent.obtain(0, t, action, x, 100, 0);
	}

	/* Drags the pager from x0 to x1 in ten steps of ms each and lets the snap run out. */
	static void swipe(View pager, float x0, float x1, int ms) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, t));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, t + ms * i));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, t + ms * 11));
		// Two seconds of looper time let the snap run; computeScroll then applies the scroller's
		// final position before getScrollX is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pager.computeScroll();
	}

	@Test
	public void slidingOpensAtBookSwipesTapsAndMarks() throws Exception {
		// The pager opens at book 1 as screen 1, scrolled one page width. Book 2's chapter 1 is
		// read, so cell 0 on screen 2 is checked.
		read(VER, 1, 3);
		read(VER, 2, 1);
		ChapterTableSliding sliding = sliding(1);
		int width = sliding.mWorkSpace.getWidth();
		assertEquals(1, sliding.mWorkSpace.getCurrentScreen());
		assertEquals(width, sliding.mWorkSpace.getScrollX());
		assertEquals(Util.gColorForChecked, bg(sliding.mTextViewList[1].get(2)));

		// A quick leftward drag over 70% of the width moves to the next book, screen 2.
		swipe(sliding.mWorkSpace, width * 0.8f, width * 0.1f, 20);
		assertEquals(2, sliding.mWorkSpace.getCurrentScreen());
		assertEquals(2 * width, sliding.mWorkSpace.getScrollX());
		// A search started here carries the book on screen, index 2.
		sliding.onSearchRequested();
		assertEquals(2, nextStarted().getIntExtra("selectedBookIndex", -1));
		List<TextView> cells = sliding.mTextViewList[2];
		assertEquals(Util.gColorForChecked, bg(cells.get(0)));
		View cell = cells.get(3);
		cell.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, SystemClock.uptimeMillis()));
		// Item 0 toggles chapter 4 alone (2 rows). Item 1 toggles the whole book (27, then 0),
		// leaving book 1's check untouched.
		pick(cell, 0);
		assertEquals(2, rows(VER, 2));
		assertEquals(Util.gColorForChecked, bg(cell));
		pick(cell, 1);
		assertEquals(27, rows(VER, 2));
		pick(cell, 1);
		assertEquals(0, rows(VER, 2));
		assertEquals(1, rows(VER, 1));
		assertEquals(Color.BLACK, bg(cells.get(0)));

		// Cell 3 is chapter 4 of book 2.
		cell.performClick();
		follow(VerseList.class);
		assertEquals(2, Util.gSelectedBookIndex);
		assertEquals(4, Util.gSelectedChapter);
	}

	@Test
	public void slidingOptionsMenu() {
		ChapterTableSliding sliding = sliding(0);
		RoboMenu menu = new RoboMenu(sliding);
		sliding.onCreateOptionsMenu(menu);
		List<String> got = new ArrayList<>();
		// Every options item is selected in menu order; opened records the screen it started or
		// the dialog it titled.
		for (int i = 0; i < menu.size(); i++) {
			sliding.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			got.add(opened());
		}
		assertEquals(Arrays.asList("HistoryList bookmark", "HistoryList history", "SearchView", "Select a version",
				"Select versions to compare", "android.intent.action.CHOOSER message/rfc822", "UnderlineList", "MemoList",
				"Help", "Settings"), got);
	}

	@Test
	public void pagerSnapsToNearestBookFlingsToNeighbourAndStopsAtFirst() {
		WorkspaceView pager = Robolectric.buildActivity(ChapterTableSliding.class,
				new Intent(context, ChapterTableSliding.class).putExtra("bookPosition", 0)).setup().get().mWorkSpace;
		int w = pager.getWidth();
		// Each row is start %, end %, ms per step and expected screen. A fast rightward drag at
		// the first book stays at 0. A slow 40% leftward drag snaps back to 0. A slow 70% drag
		// reaches 1. A fast 35% rightward drag flings back to 0.
		int[][] swipes = { { 20, 90, 5, 0 }, { 90, 50, 300, 0 }, { 90, 20, 300, 1 }, { 10, 45, 5, 0 } };
		for (int[] s : swipes) {
			swipe(pager, w * s[0] / 100f, w * s[1] / 100f, s[2]);
			assertEquals(s[3], pager.getCurrentScreen());
			assertEquals(s[3] * w, pager.getScrollX());
		}
	}
}
