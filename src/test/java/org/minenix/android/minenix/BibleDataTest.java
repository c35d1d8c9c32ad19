package org.minenix.android.minenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minenix.android.minenix.stubs.DataServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/* Downloading, updating and deleting Bible versions, with the stand-in data server (stubs/) behind the proxy. */
@RunWith(RobolectricTestRunner.class)
public class BibleDataTest extends AppTest {
	static final String KTV = "korktv", KJV = "engkjv";
	DataServer server;

	@Before
	public void startServer() throws Exception {
		serve(new DataServer(KTV, KJV));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void serve(DataServer data) throws Exception {
		server = data;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	/* Waits for the next dialog the user sees (progress dialogs aside). */
	static AlertDialog awaitDialog() throws InterruptedException {
		await("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/* Ticks the named versions in a selection dialog and presses its positive button; returns the next dialog. */
	static AlertDialog tick(AlertDialog dialog, String... names) throws InterruptedException {
		for (String name : names)
			shadowOf(dialog).clickOnItem(Arrays.asList(items(dialog)).indexOf(name));
		press(dialog);
		return awaitDialog();
	}

	static void press(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/* Builds the activity an intent the app started names. */
	static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/* Clicks the Settings row with this key, as a user taps it. */
	static void clickPreference(Settings settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference
					&& key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				shadowOf(list).performItemClick(i);
		idle();
	}

	File lfa(String code) {
		return new File(Util.gDataRoot, code + ".lfa");
	}

	void install(String... codes) throws Exception {
		for (String code : codes)
			Files.write(lfa(code).toPath(), server.archive(code));
	}

	String name(String code) {
		return Util.getBibleVerName(context.getResources(), code);
	}

	@Test
	public void firstRunDownloadsTwoVersionsIntoTheDataRootAndReadsThem() throws Exception {
		launch();
		start(nextStarted());
		AlertDialog list = awaitDialog();
		assertArrayEquals(new String[] { name(KTV), name(KJV) }, items(list));

		AlertDialog result = tick(list, name(KTV), name(KJV));
		assertEquals(context.getString(R.string.txt_install_result_success), message(result));
		assertArrayEquals(server.archive(KTV), Files.readAllBytes(lfa(KTV).toPath()));
		assertArrayEquals(server.archive(KJV), Files.readAllBytes(lfa(KJV).toPath()));

		// BookList now finds both and no longer asks for a download; Exodus 2 opens with the stand-in's text.
		BookList books = launch();
		assertNull(nextStarted());
		assertEquals(Arrays.asList(KTV, KJV), Util.getExistingBibleCode(books));
		books.mOldList.performItemClick(null, 1, 0);
		ChapterTable chapters = (ChapterTable) start(nextStarted());
		chapters.mTextViewList.get(1).performClick();
		VerseList verses = (VerseList) start(nextStarted());
		assertEquals(DataServer.VERSES, verses.aaForLV1.getCount());
		assertEquals("1 " + DataServer.verse(KTV, 1, 2, 2, 1), verses.aaForLV1.getItem(0).toString());
		start(new Intent(context, AddBibleData.class));
		assertEquals(context.getString(R.string.txt_cant_download), message(awaitDialog()));
	}

	@Test
	public void serverDownOrShortArchiveShowsServerNotAvailableAndLeavesNoFile() throws Exception {
		String notAvailable = context.getString(R.string.txt_sever_not_available);
		server.stop();
		server = null;
		launch();
		Intent add = nextStarted();
		start(add);
		assertEquals(notAvailable, message(awaitDialog()));
		assertArrayEquals(new String[0], new File(Util.gDataRoot).list());

		// A download shorter than the code's lower limit is treated as refused, and its file removed.
		DataServer shortOne = new DataServer(KTV, KJV);
		shortOne.revise(KTV, 5);
		serve(shortOne);
		start(add);
		assertEquals(notAvailable, message(tick(awaitDialog(), name(KTV))));
		assertArrayEquals(new String[0], new File(Util.gDataRoot).list());
	}

	@Test
	public void settingsUpdateOffersTheChangedVersionAndReplacesIt() throws Exception {
		install(KTV, KJV);
		byte[] ktv = server.archive(KTV);
		server.revise(KJV, DataServer.VERSES + 1);

		Settings settings = (Settings) start(new Intent(context, Settings.class));
		clickPreference(settings, "update_bible_data");
		press(ShadowAlertDialog.getLatestAlertDialog());
		start(nextStarted());
		AlertDialog list = awaitDialog();
		assertArrayEquals(new String[] { name(KJV) }, items(list));

		assertEquals(context.getString(R.string.txt_update_result_success), message(tick(list, name(KJV))));
		assertArrayEquals(server.archive(KJV), Files.readAllBytes(lfa(KJV).toPath()));
		assertArrayEquals(ktv, Files.readAllBytes(lfa(KTV).toPath()));
		clickPreference(settings, "update_bible_data");
		press(ShadowAlertDialog.getLatestAlertDialog());
		start(nextStarted());
		assertEquals(context.getString(R.string.txt_cant_update), message(awaitDialog()));
	}

	@Test
	public void settingsDeletesTheTickedVersion() throws Exception {
		install(KTV, KJV);
		Settings settings = (Settings) start(new Intent(context, Settings.class));
		clickPreference(settings, "bibledata_del");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(items(dialog)).indexOf(name(KTV)));
		press(dialog);
		assertTrue(!lfa(KTV).exists() && lfa(KJV).exists());
	}
}
