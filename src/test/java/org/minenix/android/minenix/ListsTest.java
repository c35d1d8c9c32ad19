package org.minenix.android.minenix;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/* The underline, memo, bookmark and history lists, opened from BookList's footer. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTest {
	BookList books;
	BibleDbAdapter db;

	@Before
	public void start() throws Exception {
		// The user reaches each screen by touch; attached windows otherwise leave touch mode and lists drop their selection.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		String[] kor = Arrays.copyOf(chapter("01창", "kor"), 31);
		kor[30] = "02출 1:1 야곱과";
		writeLfa("korktv", kor);
		writeLfa("engkjv", chapter("01Gen", "kjv"));
		books = launch();
		db = new BibleDbAdapter(context).open();
	}

	static String[] chapter(String book, String word) {
		String[] lines = new String[30];
		for (int v = 1; v <= 30; v++)
			lines[v - 1] = book + " 1:" + v + " " + word + v;
		return lines;
	}

	static String name(int book) {
		return Util.gArrayForBookNameOption1[book];
	}

	/* Clicks a footer button of BookList and builds the screen it starts. */
	<T extends Activity> T open(int footer) throws Exception {
		books.findViewById(footer).performClick();
		return started();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T started() throws Exception {
		Intent i = nextStarted();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/* VerseList on a chapter, started as ChapterTable's cell does: the position saved, no extras. */
	VerseList read(int book, int chapter) {
		Util.saveCurentReadingPosition(books, book, chapter, 1);
		return Robolectric.buildActivity(VerseList.class, new Intent(context, VerseList.class)).setup().get();
	}

	/* Long-presses a row and picks the context menu entry with that title. */
	static void contextMenu(ListView list, int row, int title) {
		list.getChildAt(row).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int i = 0;
		while (!items.getAdapter().getItem(i).toString().equals(list.getContext().getString(title)))
			i++;
		items.performItemClick(null, i, i);
	}

	/* The options menu entry with that title as the menu shows it now, or null. */
	static MenuItem option(Activity a, int title) {
		Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(a.getString(title)))
				return menu.getItem(i);
		return null;
	}

	static void choose(Activity a, int title) {
		assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, option(a, title)));
	}

	/* Presses a button of the latest dialog; the dialog hands the press on through the main looper. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/* Lets a list's worker thread and then the UI thread finish. */
	static void done(Thread worker) throws InterruptedException {
		worker.join();
		idle();
	}

	static String[] rows(ListActivity a) {
		ListAdapter adapter = a.getListAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = text(adapter.getView(i, null, a.getListView()));
		return rows;
	}

	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			s += (s.isEmpty() || t.isEmpty() ? "" : "\n") + t;
		}
		return s;
	}

	/* Taps a row; the VerseList it starts shows Genesis 1 in that version, scrolled to verse 20, which the verse button names. */
	void tapOpensGenesis1At20(ListActivity list, int row, String verse20) throws Exception {
		list.getListView().performItemClick(null, row, row);
		VerseList verses = started();
		int versions = verses.selectedBibleVer.size();
		assertEquals(0, Util.gSelectedBookIndex);
		assertEquals(1, Util.gSelectedChapter);
		assertEquals(verse20, verses.verses.get(19 * versions));
		assertEquals(19 * versions, verses.lvFirst.getFirstVisiblePosition());
		assertEquals("20\n30", ((Button) verses.findViewById(R.id.verse_select)).getText().toString());
	}

	File dataFile(String name) {
		return new File(Util.gDataRoot, name);
	}

	void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void underlineListShowsBothOrdersOpensAnUnderlineDeletesOneAndDeletesAll() throws Exception {
		db.createUnderline(0, 1, 20, "20 kjv20", 1, "engkjv");
		db.close();
		contextMenu(read(2, 1).lvFirst, 0, R.string.menu_verse_underline);
		UnderlineList list = open(R.id.btn_footer_menu5);

		String exodus = name(1) + " 1:1 야곱과 (Korean-KTV)", genesis = name(0) + " 1:20 kjv20 (English-KJV)";
		assertArrayEquals(new String[] { exodus, genesis }, rows(list));
		choose(list, R.string.menu_book_order);
		assertArrayEquals(new String[] { genesis, exodus }, rows(list));
		choose(list, R.string.menu_timely_order);
		assertArrayEquals(new String[] { exodus, genesis }, rows(list));
		tapOpensGenesis1At20(list, 1, "20 kjv20");

		contextMenu(list.getListView(), 0, R.string.menu_delete);
		assertArrayEquals(new String[] { genesis }, rows(list));
		assertEquals(1, db.open().fetchAllUnderlines(BibleDbAdapter.TIMELY_ORDER).getCount());
		db.close();
		choose(list, R.string.menu_delete_all);
		answer(BUTTON_POSITIVE);
		done(list.worker);
		assertEquals(0, rows(list).length);
		assertEquals(0, db.open().fetchAllUnderlines(BibleDbAdapter.TIMELY_ORDER).getCount());
	}

	@Test
	public void memoListShowsBothOrdersOpensAMemoBacksUpAndDeletesAll() throws Exception {
		db.createMemo(0, 1, 20, "light", 1, "engkjv");
		db.close();
		contextMenu(read(2, 1).lvFirst, 0, R.string.menu_memo);
		AlertDialog memo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) memo.findViewById(R.id.memo)).setText("names");
		answer(BUTTON_POSITIVE);
		MemoList list = open(R.id.btn_footer_menu4);

		String exodus = name(1) + " 1:1\nnames", genesis = name(0) + " 1:20\nlight";
		assertArrayEquals(new String[] { genesis, exodus }, rows(list));
		choose(list, R.string.menu_timely_order);
		assertArrayEquals(new String[] { exodus, genesis }, rows(list));
		tapOpensGenesis1At20(list, 1, "20 kjv20");

		choose(list, R.string.menu_memo_backup);
		done(list.worker);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(exodus + "\n" + genesis + "\n", send.getStringExtra(Intent.EXTRA_TEXT));

		choose(list, R.string.menu_delete_all);
		answer(BUTTON_POSITIVE);
		done(list.worker);
		assertEquals(0, rows(list).length);
		assertEquals(0, db.open().fetchAllMemos(BibleDbAdapter.TIMELY_ORDER).getCount());
	}

	@Test
	public void bookmarkListShowsWhatVerseListStoredDeletesOneAndOpensOne() throws Exception {
		File bookmarks = dataFile("bookmark.txt"), cached = new File(context.getCacheDir(), "bookmark.txt");
		write(cached, "0,1,20\n");
		bookmarks.mkdir();
		VerseList verses = read(2, 1);
		verses.findViewById(R.id.btn_footer_menu2).performClick();
		assertTrue(cached.exists());
		bookmarks.delete();
		verses.findViewById(R.id.btn_footer_menu2).performClick();
		assertFalse(cached.exists());
		write(cached, "");
		HistoryList list = open(R.id.btn_footer_menu2);

		assertArrayEquals(new String[] { name(1) + " 1:1", name(0) + " 1:20" }, rows(list));
		contextMenu(list.getListView(), 0, R.string.menu_delete);
		assertEquals("0,1,20\n", new String(Files.readAllBytes(bookmarks.toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(new String[] { name(0) + " 1:20" }, rows(list));
		tapOpensGenesis1At20(list, 0, "20 kor20");
		assertTrue(list.isFinishing());
	}

	@Test
	public void historyListReadsChapterLinesAndMovesTheCacheFileOnceWrittenButHasNoDelete() throws Exception {
		File cached = new File(context.getCacheDir(), "history.txt");
		write(cached, "1,1\n0,1,20\n");
		File blocked = dataFile("history.txt");
		blocked.mkdir();
		open(R.id.btn_footer_menu3);
		assertTrue(cached.exists());
		blocked.delete();
		HistoryList list = open(R.id.btn_footer_menu3);

		assertArrayEquals(new String[] { name(1) + " 1 " + context.getString(R.string.text_chapter), name(0) + " 1:20" }, rows(list));
		assertFalse(cached.exists());
		assertEquals("1,1\n0,1,20\n", new String(Files.readAllBytes(dataFile("history.txt").toPath()), StandardCharsets.UTF_8));
		list.getListView().getChildAt(0).performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isSelectedBibles", "korktv,engkjv,").commit();
		Util.isSelectedBibles = null;
		tapOpensGenesis1At20(list, 1, "Korean-KTV,20 kor20");
	}

	@Test
	public void emptyListsShowTheirNoneTextsAndOpenNothing() throws Exception {
		assertArrayEquals(new String[] { context.getString(R.string.text_no_history) }, rows(open(R.id.btn_footer_menu3)));
		write(dataFile("bookmark.txt"), "");
		HistoryList bookmarks = open(R.id.btn_footer_menu2);
		assertArrayEquals(new String[] { context.getString(R.string.text_no_bookmark) }, rows(bookmarks));
		bookmarks.getListView().performItemClick(null, 0, 0);
		assertNull(nextStarted());

		db.createMemo(0, 1, 1, "light", 1, "korktv");
		assertEquals(-1, db.createMemo(0, 1, 2, "", 1, "korktv"));
		assertTrue(db.deleteAllMemo());
		assertFalse(db.deleteAllMemo());
		MemoList memos = open(R.id.btn_footer_menu4);
		assertEquals(context.getString(R.string.text_my_memo_list_none), ((TextView) memos.findViewById(R.id.history)).getText().toString());
		assertNull(option(memos, R.string.menu_memo_backup));
		UnderlineList underlines = open(R.id.btn_footer_menu5);
		assertEquals(context.getString(R.string.text_my_underline_list_none), ((TextView) underlines.findViewById(R.id.history)).getText().toString());
	}

	@Test
	public void cancellingDeleteAllKeepsTheUnderlines() throws Exception {
		db.createUnderline(0, 1, 1, "1 kor1", 1, "korktv");
		UnderlineList list = open(R.id.btn_footer_menu5);
		choose(list, R.string.menu_delete_all);
		answer(BUTTON_NEGATIVE);
		assertFalse(list.mPDialog.isShowing());
		assertEquals(1, rows(list).length);
		assertEquals(1, db.fetchAllUnderlines(BibleDbAdapter.BOOK_ORDER).getCount());
	}
}
