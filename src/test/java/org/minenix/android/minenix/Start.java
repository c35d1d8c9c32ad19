package org.minenix.android.minenix;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/*
 * Starts the app the way the launcher does, with Robolectric as the host, and prints what the
 * first screen (BookList) shows. -DdataRoot=DIR points the app at a folder of Bible data.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		if (System.getProperty("dataRoot") != null)
			Util.gDataRoot = System.getProperty("dataRoot");
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		BookList books = Robolectric.buildActivity(BookList.class, launcher).setup().get();

		System.out.println(books.getTitle());
		print(books.getString(R.string.tab_old), books.mOldList.getAdapter());
		print(books.getString(R.string.tab_new), books.mNewList.getAdapter());
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null)
			System.out.println("Opened next: " + next.getComponent().getShortClassName());
	}

	static void print(String tab, ListAdapter books) {
		System.out.println("[" + tab + "]");
		for (int i = 0; i < books.getCount(); i++)
			System.out.println("  " + books.getItem(i));
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
