/*
 * Robolectric tests of the search screen. bible() builds a complete text with a plain first verse
 * in every chapter and each VERSES line inside its own chapter, stored as MS949 bdf files or as an
 * lfa. search selects a range, types the keywords, presses search, waits for the worker thread and
 * reads back the result rows. shown brackets the underlined parts to check highlighting. cancelIn
 * replaces one bdf file with a named pipe so a search can be held mid-file and cancelled with
 * Back.
 */
package org.minenix.android.minenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest extends AppTest {
	/**
	 * Each line is a two-digit book number, the abbreviation, chapter:verse and the text. rows()
	 * drops the book number, so an index here names an expected result row.
	 */
	static final String[] VERSES = { "01창 1:3 하나님이 이르시되 빛이 있으라 하시니 빛이 있었고", "01창 29:20 야곱이 라헬을 사랑하는 까닭에",
			"23사 43:4 내가 너를 사랑하였은즉", "26겔 33:32 너를 사랑의 노래를 하는 자 같이", "43요 1:5 빛이 어둠에 비치되",
			"43요 3:16 하나님이 세상을 이처럼 사랑하사", "44행 9:31 사마리아 교회가 평안하여", "45롬 13:10 사랑은 이웃에게 악을 행하지 아니하나니",
			"49엡 5:25 아내 사랑하기를 그리스도께서 교회를 사랑하시고", "66계 2:4 너의 처음 사랑을 버렸느니라",
			"66계 22:20 내가 진실로 속히 오리라 하시니라. 아멘" };
	/* Every chapter of every book with a plain first verse, VERSES in their chapters. */
	List<String> bible() {
		// Each head looks like "01창 1:" for book 0 chapter 1. The plain verse added to every
		// chapter contains neither search keyword, so only VERSES lines can match.
		String[] acm = context.getResources().getStringArray(R.array.KOR_ACM);
		List<String> lines = new ArrayList<>();
		for (int b = 0; b < 66; b++)
			for (int c = 1; c <= Util.numOfChapters[b]; c++) {
				String head = String.format("%02d%s %d:", b + 1, acm[b], c);
				lines.add(head + "1 태초에 하나님이 천지를 창조하시니라");
				// The heads end in a colon, so chapter 1's head does not prefix-match a chapter 10
				// line.
				for (String v : VERSES)
					if (v.startsWith(head))
						lines.add(v);
			}
		return lines;
	}

	/* The bible in <code>1.bdf .. <code>7.bdf, read by SearchView as MS949. */
	void writeBdf() throws Exception {
		writeBdf("korktv", "MS949", bible().toArray(new String[0]));
	}

	File bdf(int f) {
		// f counts from 1, for korktv1.bdf to korktv7.bdf under Util.gDataRoot.
		return new File(Util.gDataRoot, "korktv" + f + ".bdf");
	}

	SearchView open() {
		// SearchView is built from the intent that BookList's footer button 0 starts, so it gets
		// that intent's extras.
		launch().findViewById(R.id.btn_footer_menu0).performClick();
		return Robolectric.buildActivity(SearchView.class, nextStarted()).setup().get();
	}

	/* Picks the range, types the keywords, presses search and waits for the rows. */
	List<String> search(SearchView sv, int range, String k1, String k2) throws Exception {
		start(sv, range, k1, k2);
		return finish(sv);
	}

	void start(SearchView sv, int range, String k1, String k2) {
		sv.mSearchSpinner.setSelection(range);
		// The spinner's selection listener runs before the keywords are typed.
		idle();
		((EditText) sv.findViewById(R.id.input)).setText(k1);
		((EditText) sv.findViewById(R.id.input2)).setText(k2);
		sv.findViewById(R.id.btn).performClick();
	}

	List<String> finish(SearchView sv) throws Exception {
		// The search runs on sv.worker. The join waits up to 30 seconds, then idle lets the posted
		// results reach the list adapter. If no worker was ever started, only the adapter's
		// current rows are read.
		if (sv.worker != null)
			sv.worker.join(30000);
		idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < sv.getListAdapter().getCount(); i++)
			rows.add(sv.getListAdapter().getItem(i).toString());
		return rows;
	}

	/* The shown text of row i, with its underlined (highlighted) parts in brackets. */
	String shown(SearchView sv, int i) {
		android.view.View item = sv.getListAdapter().getView(i, null, sv.getListView());
		Spanned text = (Spanned) ((TextView) item.findViewById(R.id.verse_content)).getText();
		StringBuilder marked = new StringBuilder();
		// The loop runs one step past the end so a highlight that reaches the last character still
		// gets its closing bracket. A bracket is added wherever the underline state differs
		// between c - 1 and c. For "xab y" with "ab" underlined, the result is "x[ab] y".
		for (int c = 0; c <= text.length(); c++) {
			boolean in = c < text.length() && text.getSpans(c, c + 1, UnderlineSpan.class).length > 0;
			boolean was = c > 0 && text.getSpans(c - 1, c, UnderlineSpan.class).length > 0;
			marked.append(in == was ? "" : in ? "[" : "]").append(c < text.length() ? text.charAt(c) : ' ');
		}
		return ((TextView) item.findViewById(R.id.verse_num)).getText() + " | " + marked.toString().trim();
	}

	/* The result rows "(n) <book> <ch>:<v> text" of these VERSES. */
	List<String> rows(int... verses) {
		List<String> rows = new ArrayList<>();
		// Rows are numbered from 1 in the given order. For example, rows(5) gives "(1) 요 3:16 ..."
		// with the rest of that line.
		for (int i = 0; i < verses.length; i++)
			rows.add("(" + (i + 1) + ") " + VERSES[verses[i]].substring(2));
		return rows;
	}

	@Test
	public void searchFindsKeywordInEachRangeOnBdfAndOnLfa() throws Exception {
		// Ranges are spinner positions: 0 whole, 1 old testament, 2 new testament, 6 and 11
		// narrower groups, and 16 + 42 the single book 42. The finds follow from which VERSES
		// books fall in each range.
		int[] ranges = { 0, 1, 2, 6, 11, 16 + 42 };
		int[][] found = { { 1, 2, 3, 5, 7, 8, 9 }, { 1, 2, 3 }, { 5, 7, 8, 9 }, { 2, 3 }, { 7 }, { 5 } };
		writeBdf();
		// Form 0 searches the bdf files. Form 1 deletes them and searches the same text as one
		// lfa; both forms must give the same rows.
		for (int form = 0; form < 2; form++) {
			if (form == 1) {
				for (int f = 1; f <= 7; f++)
					bdf(f).delete();
				writeLfa("korktv", bible().toArray(new String[0]));
			}
			SearchView sv = open();
			for (int r = 0; r < ranges.length; r++)
				assertEquals("form " + form + " range " + ranges[r], rows(found[r]), search(sv, ranges[r], "사랑", ""));
			// After the last search (book 42 alone), row 0 is 요 3:16 with the keyword underlined.
			assertEquals("(1) 요 3:16 | 하나님이 세상을 이처럼 [사랑]하사", shown(sv, 0));
		}
	}

	@Test
	public void twoKeywordsFindOnlyVersesHoldingBothAndKeywordsAreMarkedAsPlainText() throws Exception {
		writeBdf();
		SearchView sv = open();
		// Only verse 8 holds both keywords, and every occurrence of either keyword is underlined.
		assertEquals(rows(8), search(sv, 0, "사랑", "교회"));
		assertEquals("(1) 엡 5:25 | 아내 [사랑]하기를 그리스도께서 [교회]를 [사랑]하시고", shown(sv, 0));
		// The dot is matched literally. A pattern dot would also match "라 " in verse 0, but only
		// verse 10 holds "라.".
		assertEquals(rows(10), search(sv, 0, "라.", ""));
		assertEquals("(1) 계 22:20 | 내가 진실로 속히 오리라 하시니[라.] 아멘", shown(sv, 0));
	}

	@Test
	public void oneLetterKeywordIsRefusedOverWholeBibleAndOldTestament() throws Exception {
		writeBdf();
		SearchView sv = open();
		// Over ranges 0 and 1, a one-letter first keyword gives no rows and the refusal toast,
		// even when the second keyword is that same letter. Over range 2 the letter is accepted. A
		// longer second keyword lets it through over the whole text.
		String[][] refused = { { "0", "빛", "" }, { "1", "빛", "" }, { "0", "빛", "빛" } };
		for (String[] c : refused) {
			assertEquals(rows(), search(sv, Integer.parseInt(c[0]), c[1], c[2]));
			assertEquals("검색어A에 두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(rows(4), search(sv, 2, "빛", ""));
		assertEquals(rows(0), search(sv, 0, "빛", "이르시되"));
	}

	@Test
	public void tappingResultOpensVerseListAtThatVerse() throws Exception {
		writeBdf();
		SearchView sv = open();
		search(sv, 2, "사랑", "");
		// The new-testament results are 요 3:16, 롬 13:10 and 엡 5:25, so position 2 is book index
		// 48, chapter 5.
		assertTrue(shadowOf(sv.getListView()).performItemClick(2));
		Intent next = nextStarted();
		assertEquals(VerseList.class.getName(), next.getComponent().getClassName());
		assertEquals("search", next.getStringExtra("type"));
		VerseList verses = Robolectric.buildActivity(VerseList.class, next).setup().get();
		assertEquals(48, Util.gSelectedBookIndex);
		assertEquals(5, Util.gSelectedChapter);
		// The search key there (the platform calls onSearchRequested) opens the search at that book.
		verses.onSearchRequested();
		sv = Robolectric.buildActivity(SearchView.class, nextStarted()).setup().get();
		// Spinner positions from 16 are single books, so 16 + 48 is the range of that one book.
		assertEquals(16 + 48, sv.mSearchSpinner.getSelectedItemPosition());
	}

	/* Opens the "More" panel and presses one of its buttons. */
	void more(SearchView sv, int button) {
		sv.findViewById(R.id.btn_footer_menu7).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void clearAndVersionAndFooterAndMoreButtons() throws Exception {
		writeBdf();
		SearchView sv = open();
		EditText input = (EditText) sv.findViewById(R.id.input), input2 = (EditText) sv.findViewById(R.id.input2);
		input.setText("사랑");
		input2.setText("교회");
		sv.findViewById(R.id.btn_init_edittext).performClick();
		assertEquals("", input.getText().toString() + input2.getText());
		// Each pair is a button and the string id of the dialog title it should show.
		int[][] dialogs = { { R.id.btn_other_book, R.string.menu_sel_one_ver }, { R.id.btn_footer_menu6, R.string.menu_sel_ver } };
		for (int[] d : dialogs) {
			sv.findViewById(d[0]).performClick();
			idle();
			assertEquals(sv.getString(d[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		int[] buttons = { R.id.btn_footer_menu0, R.id.btn_footer_menu2, R.id.btn_footer_menu3, R.id.btn_footer_menu4,
				R.id.btn_footer_menu5, R.id.btn_dialog_menu1, R.id.btn_dialog_menu2, R.id.btn_dialog_menu3, R.id.btn_dialog_menu5 };
		String[] opened = { "SearchView", "HistoryList bookmark", "HistoryList history", "MemoList", "UnderlineList",
				Intent.ACTION_CHOOSER, "ReadCheckTable", "AddBibleData", "Settings" };
		for (int b = 0; b < buttons.length; b++) {
			// The first five are footer buttons; the rest sit in the More panel.
			if (b < 5)
				sv.findViewById(buttons[b]).performClick();
			else
				more(sv, buttons[b]);
			Intent next = nextStarted();
			// The short class name starts with a dot, which substring(1) removes. An implicit
			// intent is named by its action, and a missing selectedMenu leaves " null", which is
			// stripped.
			String name = next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName().substring(1);
			assertEquals(opened[b], (name + " " + next.getStringExtra("selectedMenu")).replace(" null", ""));
		}
		// More button 4 starts nothing; it shows the help dialog.
		more(sv, R.id.btn_dialog_menu4);
		assertEquals(sv.getString(R.string.menu_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/* Makes file f a pipe, searches, feeds the pipe one line, waits for that many matches, presses Back, ends the pipe. */
	List<String> cancelIn(SearchView sv, int f, int range, String keyword, String line, int matches) throws Exception {
		File file = bdf(f);
		// The file's bytes are kept so it can be written back once the pipe is removed.
		byte[] data = Files.readAllBytes(file.toPath());
		file.delete();
		// Exit code 0 from mkfifo means the named pipe now stands where the file was.
		assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
		// Opening the pipe read-write does not block waiting for a reader. The written line stays
		// buffered until the search reads it, and the reader then blocks waiting for more.
		RandomAccessFile pipe = new RandomAccessFile(file, "rw");
		pipe.write((line + "\n").getBytes("MS949"));
		start(sv, range, keyword, "");
		// Polls up to 1000 times, 10 ms apart, until mBookPositions reaches the expected count.
		for (int i = 0; i < 1000 && sv.mBookPositions.size() < matches; i++)
			Thread.sleep(10);
		// Back on the progress dialog cancels while the worker is blocked. The newline and close
		// then let it read to the end of the pipe and stop.
		sv.mPDialog.onBackPressed();
		idle();
		pipe.write('\n');
		pipe.close();
		List<String> rows = finish(sv);
		file.delete();
		Files.write(file.toPath(), data);
		return rows;
	}

	@Test
	public void backWhileSearchingThenSearchingAgainResumesAndCompletesTheList() throws Exception {
		writeBdf();
		SearchView sv = open();
		// Searching the old testament, the cancel leaves only 창 29:20 listed, and the toast
		// reports one verse found.
		assertEquals(rows(1), cancelIn(sv, 3, 1, "사랑", "11왕상 1:2 사랑", 2));
		assertEquals(sv.getString(R.string.text_search_canceled) + "\n1" + sv.getString(R.string.text_found_verses),
				ShadowToast.getTextOfLatestToast());
		// Pressing search with the same keyword continues after the cancel and completes to rows
		// 1, 2 and 3, with the same-keyword toast. A further press only reports the search
		// finished.
		sv.findViewById(R.id.btn).performClick();
		assertEquals(rows(1, 2, 3), finish(sv));
		assertTrue(ShadowToast.showedToast(sv.getString(R.string.text_same_keyword)));
		sv.findViewById(R.id.btn).performClick();
		assertEquals(rows(1, 2, 3), finish(sv));
		assertEquals(sv.getString(R.string.text_search_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultOfASearchResumedAfterCancelWithNothingFoundOpensItsOwnBook() throws Exception {
		writeBdf();
		SearchView sv = open();
		// Cancelled in file 7 during a whole-text search for 교회, nothing is listed. The full
		// search that follows finds 행 9:31 and 엡 5:25, and tapping the second gives reading
		// position {49, 5, 25}.
		assertEquals(rows(), cancelIn(sv, 7, 0, "교회", VERSES[6], 1));
		assertEquals(sv.getString(R.string.text_no_search_result), ShadowToast.getTextOfLatestToast());
		assertEquals(rows(6, 8), search(sv, 0, "교회", ""));
		shadowOf(sv.getListView()).performItemClick(1);
		assertArrayEquals(new int[] { 49, 5, 25 }, Util.getCurrentReadingPositionInSpecialCase(sv));
	}

	@Test
	public void defaultRangeFromSettingsPreselectsTheSpinner() throws Exception {
		writeBdf();
		SearchView sv = open();
		assertEquals(0, sv.mSearchSpinner.getSelectedItemPosition());
		// Each pair is an item in the settings dialog and the spinner position it selects: 3 gives
		// 1, 20 gives 18 and 1 gives 6.
		int[][] optionToRange = { { 3, 1 }, { 20, 18 }, { 1, 6 } };
		for (int[] o : optionToRange) {
			more(sv, R.id.btn_dialog_menu5);
			Settings settings = Robolectric.buildActivity(Settings.class, nextStarted()).setup().get();
			settings.findPreference("search_default_preference").performClick(settings.getPreferenceScreen());
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(o[0]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			// A search runs first. The next SearchView is then built from the footer intent and
			// must open with the stored default.
			search(sv, 6, "사랑", "");
			sv.findViewById(R.id.btn_footer_menu0).performClick();
			sv = Robolectric.buildActivity(SearchView.class, nextStarted()).setup().get();
			assertEquals(o[1], sv.mSearchSpinner.getSelectedItemPosition());
		}
		// Single books start at spinner position 16, so position 18 is book index 2.
		assertEquals("레위기", sv.mSearchSpinner.getItemAtPosition(18) + "");
	}
}
