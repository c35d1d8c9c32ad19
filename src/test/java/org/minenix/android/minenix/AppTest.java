package org.minenix.android.minenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

/*
 * Test base: a fresh data root per test, and the app's shared statics put back as a new process has them.
 */
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context context;

	@Before
	public void freshApp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		Util.gDataRoot = tmp.newFolder("bible").getPath();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dataRoot", Util.gDataRoot).commit();
		Util.isSelectedBibles = null;
		Util.isSelectedBiblesForMultiList = null;
		Util.gSelectedBookIndex = 0;
		Util.gSelectedChapter = 1;
		Util.BibleVer = Util.initialBibleVer;
		Util.BibleVerForListDialog = Util.initialBibleVer;
		Util.gInitialDownloadCancelled = false;
		ShadowCloseGuard.reset();
	}

	BookList launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(BookList.class, launcher).setup().get();
	}

	/* The activity intent that the app started last, or null. */
	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/* The app's cursors still open, each named by the method that fetched it (Robolectric's CloseGuard shadow keeps every unclosed one). */
	static List<String> openCursors() {
		List<String> open = new ArrayList<>();
		for (Throwable t : ShadowCloseGuard.getErrors())
			if (String.valueOf(t.getMessage()).contains("AbstractCursor.close"))
				for (StackTraceElement e : t.getStackTrace())
					if (e.getClassName().startsWith("org.minenix") && !e.getClassName().endsWith("DbAdapter")) {
						open.add(e.getClassName() + "." + e.getMethodName());
						break;
					}
		return open;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String[] items(ListAdapter adapter) {
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = adapter.getItem(i).toString();
		return items;
	}

	static String[] items(AlertDialog dialog) {
		return items(dialog.getListView().getAdapter());
	}

	/* Runs the main looper until done holds (background work ends on it), for up to a minute. */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what);
	}

	/* <code>1..7.bdf in the charset, each line in the file of its book, every file padded past 40,000 bytes. */
	void writeBdf(String code, String charset, String... lines) throws IOException {
		int[] firstBookOfFile = { 0, 4, 10, 17, 23, 39, 43, 66 };
		for (int f = 1; f <= 7; f++) {
			StringBuilder text = new StringBuilder();
			for (String line : lines) {
				int book = Integer.parseInt(line.substring(0, 2)) - 1;
				if (firstBookOfFile[f - 1] <= book && book < firstBookOfFile[f])
					text.append(line).append('\n');
			}
			while (text.length() < 41000)
				text.append("00 0:0 -\n");
			Files.write(new File(Util.gDataRoot, code + f + ".bdf").toPath(), text.toString().getBytes(charset));
		}
	}

	/* An empty file at path under the data root, its folders made. */
	File touch(String path) throws IOException {
		File f = new File(Util.gDataRoot, path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	/* Writes <code>.lfa in the data root: one zip entry a chapter, named <code><BB>_<ch>.lfb, lines "BB<abbr> <ch>:<v> <text>". */
	File writeLfa(String code, String... lines) throws IOException {
		File lfa = new File(Util.gDataRoot, code + ".lfa");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(lfa));
		String entry = null;
		for (String line : lines) {
			String name = code + line.substring(0, 2) + "_" + line.substring(line.indexOf(' ') + 1, line.indexOf(':')) + ".lfb";
			if (!name.equals(entry)) {
				zip.putNextEntry(new ZipEntry(name));
				entry = name;
			} else {
				zip.write('\n');
			}
			zip.write(line.getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return lfa;
	}
}
