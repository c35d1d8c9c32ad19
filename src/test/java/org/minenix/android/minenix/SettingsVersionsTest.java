/*
 * Robolectric tests that change something through Settings or a version dialog and then check its
 * effect elsewhere. Picked colours must reach the preferences, the Util statics and VerseList
 * rows. The data root and search range must be stored and read back, and user options must change
 * book names and the reader. Version choice and dragged order must carry into the version dialog
 * and the reader's rows. Backup and restore write and read a copy named minenix under
 * Util.gDataRoot, with and without mounted storage. Helpers reach each screen as a user would
 * (footer, More panel, Settings list) and build the next activity from the intent that started it.
 */
package org.minenix.android.minenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minenix.android.minenix.dndlist.DndTransActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/* Settings entries, version choice and order, backup and restore, help and issue report. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVersionsTest extends AppTest {

	/**
	 * One-verse texts for book 1 chapter 1 verse 1; the reader shows them as "1 " followed by the
	 * text.
	 */
	static final String KTV = "01창 1:1 태초에", KJV = "01Gen 1:1 In the beginning";

	/* The colour statics outlive a test; put them back as a new process has them. */
	@Before
	@After
	public void defaultColours() {
		Util.gTextColor = Color.LTGRAY;
		Util.gBackgroundColor = Color.BLACK;
		Util.gVerseDividerColor = Color.DKGRAY;
		// Clearing the per-version text colours keeps one picked in a test from colouring rows in
		// another.
		Util.gVerTextColor.clear();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	void twoVersions() throws Exception {
		writeLfa("korktv", KTV);
		writeLfa("engkjv", KJV);
	}

	/* The "More" panel of a screen's footer. */
	Dialog more(Activity screen) {
		// idle lets the panel show before it is read back as the latest dialog.
		screen.findViewById(R.id.btn_footer_menu7).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/* BookList, More, Settings. */
	Settings openSettings() {
		more(launch()).findViewById(R.id.btn_dialog_menu5).performClick();
		return Robolectric.buildActivity(Settings.class, nextStarted()).setup().get();
	}

	/* Taps the entry in the settings list; returns the dialog shown last. */
	AlertDialog tap(Settings settings, String key) {
		ListView list = settings.getListView();
		ListAdapter entries = list.getAdapter();
		// The preference is matched by identity and its list position is clicked, as a user tap
		// would be. An unknown key clicks nothing, and the previously shown dialog is returned.
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getItem(i) == settings.findPreference(key))
				list.performItemClick(null, i, i);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/* Moves the colour dialog's hue, saturation and value bars; returns the colour they give. */
	int pick(AlertDialog colorDialog, int hue) {
		((SeekBar) colorDialog.findViewById(R.id.hue)).setProgress(hue);
		((SeekBar) colorDialog.findViewById(R.id.saturation)).setProgress(100);
		((SeekBar) colorDialog.findViewById(R.id.value)).setProgress(100);
		// The expected colour mirrors the 0 to 100 bars: hue h becomes h × 3.6 degrees with full
		// saturation and value. For example, hue 0 is pure red 0xffff0000.
		return Color.HSVToColor(new float[] { hue * 3.6f, 1, 1 });
	}

	/* The search screen from a screen's footer. */
	SearchView search(Activity screen) {
		screen.findViewById(R.id.btn_footer_menu0).performClick();
		return Robolectric.buildActivity(SearchView.class, nextStarted()).setup().get();
	}

	VerseList verseList() {
		return Robolectric.buildActivity(VerseList.class, new Intent(context, VerseList.class)).setup().get();
	}

	TextView row(VerseList screen, int position) {
		// Builds the row at that position from aaForLV1 and takes its verse text view, so colour
		// and size can be read without layout.
		return (TextView) screen.aaForLV1.getView(position, null, screen.lvFirst).findViewById(R.id.verse_content);
	}

	String[] rows(VerseList screen) {
		return items(screen.aaForLV1);
	}

	AlertDialog versionDialog(Activity screen) {
		// Footer button 6 opens the dialog for choosing several versions.
		screen.findViewById(R.id.btn_footer_menu6).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	void touch(View view, int action, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		// x is fixed at 10, so y alone picks the list row. The event is recycled after dispatch
		// because obtain takes it from a shared pool.
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/* Opens the version order screen from its Settings entry, laid out in the default display. */
	ActivityController<DndTransActivity> versionOrder() {
		tap(openSettings(), "dndlist");
		// visible() attaches the window so the list lays out and its rows have heights for the
		// drag.
		ActivityController<DndTransActivity> order = Robolectric.buildActivity(DndTransActivity.class, nextStarted()).setup().visible();
		idle();
		return order;
	}

	@Test
	public void colourEntriesStoreTheirColourTheScreensUseAndBasicRestoresTheDefault() throws Exception {
		writeLfa("korktv", KTV);
		Settings settings = openSettings();
		String[] entries = { "fontcolor", "bgcolor", "versedividercolor", "underlinecolor", "highlightcolor", "allreadcheckedcolor", "readingcolor" };
		String[] keys = { "currentFontColor", "currentBackgroundColor", "currentVerseDividerColor", "currentUnderlineColor", "currentHighlightColor", "currentReadColor", "currentReadingColor" };
		int[] picked = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			AlertDialog dialog = tap(settings, entries[i]);
			// Entry i gets hue 10 × i, so the seven colours differ; entry 1, for example, is 36
			// degrees.
			picked[i] = pick(dialog, 10 * i);
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(entries[i], picked[i], prefs().getInt(keys[i], 0));
		}
		// Confirming applies the colour to the Util statics right away, not only to the
		// preferences.
		int[] fields = { Util.gTextColor, Util.gBackgroundColor, Util.gVerseDividerColor, Util.gUnderlineColor, Util.gHighlightColor, Util.gColorForChecked, Util.gColorForReading };
		assertArrayEquals(picked, fields);

		// With the statics reset, a newly built VerseList still shows the picked colours, so it
		// loads them from the preferences.
		defaultColours();
		VerseList verses = verseList();
		assertEquals(picked[0], row(verses, 0).getCurrentTextColor());
		assertEquals(picked[1], ((ColorDrawable) row(verses, 0).getBackground()).getColor());
		assertEquals(picked[2], Util.gVerseDividerColor);

		// The neutral button restores the default: font colour 0xffcccccc, in the preferences and
		// in Util.
		press(tap(settings, "fontcolor"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0xffcccccc, prefs().getInt("currentFontColor", 0));
		assertEquals(0xffcccccc, Util.gTextColor);
	}

	@Test
	public void dataRootEntrySavesTheFolderTheAppReadsAndBasicRestoresTheDefault() throws Exception {
		File other = tmp.newFolder("other");
		Settings settings = openSettings();
		AlertDialog dialog = tap(settings, "change_data_root");
		((EditText) dialog.findViewById(R.id.dataroot)).setText(" " + other.getPath() + " ");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(other.getPath(), prefs().getString("dataRoot", null));

		writeLfa("engkjv", KJV);
		// The data root is set to a missing path and the started intents are drained. Launching
		// must then reload the folder from dataRoot without starting another screen.
		Util.gDataRoot = "/nowhere";
		while (nextStarted() != null)
			;
		launch();
		assertEquals(other.getPath(), Util.gDataRoot);
		assertNull(nextStarted());
		// With an mp3 for engkjv's first verse under the new root, the reader lists position 0 as
		// having audio.
		touch("mp3/engkjv/01_1_1.mp3");
		assertEquals(List.of(0), verseList().mp3Positions);

		// The neutral button stores the default root: the external storage path plus "bible".
		press(tap(settings, "change_data_root"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible",
				prefs().getString("dataRoot", null));
	}

	@Test
	public void searchDefaultEntryStoresTheRangeSearchOpensWith() throws Exception {
		writeLfa("korktv", KTV);
		AlertDialog dialog = tap(openSettings(), "search_default_preference");
		// Item 3 stores 3 and makes the search screen open at the old-testament range.
		shadowOf(dialog).clickOnItem(3);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, prefs().getInt("DefaultSearchOption", 0));

		Spinner range = (Spinner) search(launch()).findViewById(R.id.SearchSpinner);
		assertEquals(context.getString(R.string.text_ot), range.getSelectedItem());
	}

	@Test
	public void userSettingsChangeTheBookNamesAndTheReader() throws Exception {
		writeLfa("korktv", KTV);
		Settings settings = openSettings();
		((ListPreference) settings.findPreference("booknameoption1_preference")).setValueIndex(1);
		((ListPreference) settings.findPreference("textsize_preferences")).setValueIndex(8);
		((ListPreference) settings.findPreference("navigation_bar_preference_new")).setValueIndex(3);
		((ListPreference) settings.findPreference("volumekey_preference")).setValueIndex(3);
		// The list values set above give English book names, 28 sp text, a hidden navigation bar
		// and volume keys the reader leaves unhandled. The two taps turn the bold and night-mode
		// checkboxes on.
		tap(settings, "bold_preferences");
		tap(settings, "nightmode_preference");

		assertEquals("Genesis", launch().mOldList.getAdapter().getItem(0));
		VerseList verses = verseList();
		TextView verse = row(verses, 0);
		// Dividing by scaledDensity turns pixels back into sp; text-size entry 8 gives 28.
		assertEquals(28f, verse.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertTrue((verse.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);
		assertEquals(View.GONE, verses.findViewById(R.id.navigationbar_layout).getVisibility());
		assertEquals(Color.LTGRAY, ((TextView) verses.findViewById(R.id.book_select)).getCurrentTextColor());
		assertFalse(verses.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void footerVersionDialogAddsAVersionToTheReader() throws Exception {
		twoVersions();
		VerseList verses = verseList();
		// With one version a row is number and text; with two, each row is prefixed by its version
		// name.
		assertArrayEquals(new String[] { "1 태초에" }, rows(verses));

		AlertDialog dialog = versionDialog(verses);
		assertArrayEquals(new String[] { "Korean-KTV", "English-KJV" }, items(dialog));
		// Item 1 (English-KJV) is added to the already checked korktv.
		shadowOf(dialog).clickOnItem(1);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertArrayEquals(new String[] { "Korean-KTV,1 태초에", "English-KJV,1 In the beginning" }, rows(verses));
		assertTrue(verses.getTitle().toString().endsWith("Korean-KTV + 1 more"));
		// The selection is stored as version codes, each followed by a comma.
		assertEquals("korktv,engkjv,", prefs().getString("isSelectedBibles", null));
	}

	@Test
	public void uncheckingEveryVersionKeepsTheCurrentOne() throws Exception {
		twoVersions();
		AlertDialog dialog = versionDialog(launch());
		// Unchecking the only checked item and confirming still stores the current version.
		shadowOf(dialog).clickOnItem(0);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("korktv,", prefs().getString("isSelectedBibles", null));
	}

	@Test
	public void singleVersionDialogSwitchesTheVersion() throws Exception {
		twoVersions();
		SearchView search = search(launch());
		// This button opens the single-version dialog. Choosing item 1 switches BibleVer to engkjv
		// for the search title and the reader.
		search.findViewById(R.id.btn_other_book).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertTrue(search.getTitle().toString().endsWith("English-KJV"));
		assertEquals("engkjv", prefs().getString("BibleVer", null));
		assertArrayEquals(new String[] { "1 In the beginning" }, rows(verseList()));
	}

	@Test
	public void draggedOrderAndTappedColourAreSavedAndFollowedByDialogAndReader() throws Exception {
		twoVersions();
		ActivityController<DndTransActivity> order = versionOrder();
		ListView list = order.get().getListView();
		// h is one row's height. A down at 1.5h is in the second row, and dragging it to 0.5h over
		// the first swaps the two.
		int h = list.getChildAt(0).getHeight();
		touch(list, MotionEvent.ACTION_DOWN, h * 3 / 2);
		touch(list, MotionEvent.ACTION_MOVE, h);
		touch(list, MotionEvent.ACTION_MOVE, h / 2);
		touch(list, MotionEvent.ACTION_UP, h / 2);
		idle();
		assertEquals("English-KJV", list.getItemAtPosition(0));

		// A tap on the first row plus one second of looper time opens that version's colour
		// dialog.
		touch(list, MotionEvent.ACTION_DOWN, h / 2);
		touch(list, MotionEvent.ACTION_UP, h / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
		int picked = pick(colour, 60);
		press(colour, AlertDialog.BUTTON_POSITIVE);
		// The order screen is paused and stopped before the reader is built. The reader and dialog
		// then read the new order and colour.
		order.pause().stop();

		VerseList verses = verseList();
		AlertDialog dialog = versionDialog(verses);
		assertArrayEquals(new String[] { "English-KJV", "Korean-KTV" }, items(dialog));
		shadowOf(dialog).clickOnItem(0);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "English-KJV,1 In the beginning", "Korean-KTV,1 태초에" }, rows(verses));
		assertEquals(picked, row(verses, 0).getCurrentTextColor());
		// The version without a picked colour keeps the default LTGRAY.
		assertEquals(Color.LTGRAY, row(verses, 1).getCurrentTextColor());
	}

	@Test
	public void aVersionMissingFromTheSavedOrderIsAppended() throws Exception {
		twoVersions();
		// Opening and stopping the order screen leaves an order of korktv and engkjv. Deleting
		// engkjv and adding russyn must drop the missing version and append the new one.
		versionOrder().pause().stop();
		new File(Util.gDataRoot, "engkjv.lfa").delete();
		writeLfa("russyn", "01Быт 1:1 В начале");

		assertArrayEquals(new String[] { "Korean-KTV", "Russian-Synodal" }, items(versionDialog(launch())));
		assertArrayEquals(new String[] { "Korean-KTV", "Russian-Synodal" },
				items(versionOrder().get().getListView().getAdapter()));
	}

	@Test
	public void backupWritesTheDatabaseAndRestoreBringsItsUnderlinesAndMemosBack() throws Exception {
		writeLfa("korktv", KTV);
		// Backup requires mounted external storage; the next test shows the refusal without it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BibleDbAdapter db = new BibleDbAdapter(context).open();
		db.createUnderline(0, 1, 1, "태초에", 2, "korktv");
		db.createMemo(0, 1, 1, "memo", 1, "korktv");
		db.close();

		Settings settings = openSettings();
		press(tap(settings, "db_backup"), AlertDialog.BUTTON_POSITIVE);
		// Backup finishes asynchronously, so the inherited await waits for its success toast.
		await("backup", () -> ShadowToast.showedToast(context.getString(R.string.text_backup_successfully)));
		assertTrue(new File(Util.gDataRoot, "minenix").isFile());

		// Underlines and memos are deleted between backup and restore, so the counts of 1 can come
		// only from the copy.
		db.open();
		db.deleteAllUnderline();
		db.deleteAllMemo();
		db.close();
		press(tap(settings, "db_restore"), AlertDialog.BUTTON_POSITIVE);
		await("restore", () -> ShadowToast.showedToast(context.getString(R.string.text_restore_successfully)));
		db.open();
		assertEquals(1, db.fetchAllUnderlines(BibleDbAdapter.BOOK_ORDER).getCount());
		assertEquals(1, db.fetchMemo(0, 1, 1).getCount());
		db.close();
	}

	@Test
	public void withoutStorageBackupSaysNoSdAndRestoreWithoutAWholeCopyFailsKeepingTheData() throws Exception {
		writeLfa("korktv", KTV);
		Settings settings = openSettings();
		// Storage is left unmounted, so backup only toasts that there is no SD and writes nothing.
		press(tap(settings, "db_backup"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(context.getString(R.string.text_no_available_sd)));
		assertFalse(new File(Util.gDataRoot, "minenix").exists());

		// Storage is mounted but no backup exists, so restore fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(tap(settings, "db_restore"), AlertDialog.BUTTON_POSITIVE);
		await("restore", () -> ShadowToast.showedToast(context.getString(R.string.text_restore_failed)));

		BibleDbAdapter db = new BibleDbAdapter(context).open();
		db.createUnderline(0, 1, 1, "태초에", 2, "korktv");
		db.close();
		// A directory named minenix is not a usable copy. Restore still fails, and the underline
		// written just before survives.
		new File(Util.gDataRoot, "minenix").mkdir();
		// Clearing the toast record makes the awaited failure toast the second restore's own.
		ShadowToast.reset();
		press(tap(settings, "db_restore"), AlertDialog.BUTTON_POSITIVE);
		await("restore", () -> ShadowToast.showedToast(context.getString(R.string.text_restore_failed)));
		assertEquals(1, db.open().fetchAllUnderlines(BibleDbAdapter.BOOK_ORDER).getCount());
		db.close();
	}

	@Test
	public void backFromTheReaderWithAutoBackupOnWritesTheBackup() throws Exception {
		writeLfa("korktv", KTV);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Tapping the checkbox turns autobackup on. Back in the reader must then write the backup
		// and finish the reader.
		tap(openSettings(), "autobackup_preference");
		VerseList verses = verseList();
		verses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await("backup", () -> ShadowToast.showedToast(context.getString(R.string.text_backup_successfully)));
		assertTrue(new File(Util.gDataRoot, "minenix").isFile());
		assertTrue(verses.isFinishing());
	}

	@Test
	public void morePanelShowsHelpAndOpensTheMailChooser() throws Exception {
		writeLfa("korktv", KTV);
		BookList books = launch();
		more(books).findViewById(R.id.btn_dialog_menu4).performClick();
		idle();
		// More button 4 shows the help text as a dialog message. Button 1 starts a chooser around
		// an ACTION_SEND mail whose text names the current activity.
		assertEquals(context.getString(R.string.txt_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		more(books).findViewById(R.id.btn_dialog_menu1).performClick();
		Intent chooser = nextStarted();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Activity: .BookList"));
	}
}
