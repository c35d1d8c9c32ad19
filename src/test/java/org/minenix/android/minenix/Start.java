package org.minenix.android.minenix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * Starts the app the way the launcher does, with Robolectric as the host, and prints what the
 * first screen (BookList) shows. When BookList opens AddBibleData, that screen is started too and
 * its first dialog printed (the versions offered).
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		BookList books = Robolectric.buildActivity(BookList.class, launcher).setup().get();

		System.out.println(books.getTitle());
		print(books.getString(R.string.tab_old), books.mOldList.getAdapter());
		print(books.getString(R.string.tab_new), books.mNewList.getAdapter());
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null)
			System.out.println("Opened next: " + next.getComponent().getShortClassName());
		if (next != null && next.getComponent().getClassName().equals(AddBibleData.class.getName())) {
			Robolectric.buildActivity(AddBibleData.class, next).setup();
			printDialog();
		}
	}

	/* Waits (up to 60 s) for the first dialog other than a progress dialog and prints it. */
	static void printDialog() throws InterruptedException {
		for (int i = 0; i < 600; i++, Thread.sleep(100)) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				ShadowAlertDialog shown = Shadows.shadowOf(dialog);
				System.out.println("[" + shown.getTitle() + "]");
				if (dialog.getListView() == null)
					System.out.println("  " + shown.getMessage());
				else
					print(dialog.getListView().getAdapter());
				return;
			}
		}
	}

	static void print(String tab, ListAdapter books) {
		System.out.println("[" + tab + "]");
		print(books);
	}

	static void print(ListAdapter items) {
		for (int i = 0; i < items.getCount(); i++)
			System.out.println("  " + items.getItem(i));
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
