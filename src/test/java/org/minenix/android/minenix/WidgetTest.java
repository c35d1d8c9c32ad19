/*
 * Robolectric tests that drive BibleWidgetProvider and BibleWidgetConfigure end to end. Each test
 * creates widgets through the shadow manager and writes their rows straight into BibleDbAdapter.
 * It then sends update or delete broadcasts, or clicks through the configure screen, and reads
 * back the rendered text and colors. Every test opens its own database in noActivityOpen and
 * closes it in closeDb.
 */
package org.minenix.android.minenix;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/* The launcher's part (add, update, delete) is played by ShadowAppWidgetManager and broadcasts to the provider. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTest {
	/**
	 * Underline texts are stored with their verse number first; the widget and list show them
	 * without it, as in "3:16 For God so loved".
	 */
	static final String GEN = "1 In the beginning", JOHN = "16 For God so loved";
	AppWidgetManager manager;
	BibleDbAdapter db;

	@Before
	public void noActivityOpen() {
		// Clears shared Util statics before each test, so an activity, book-name array or text
		// color left by another test cannot change what gets rendered here.
		Util.act = null;
		Util.gPhoneRestart = true;
		Util.gArrayForBookNameOption1 = null;
		BibleWidgetConfigure.gTextColor = Color.LTGRAY;
		manager = AppWidgetManager.getInstance(context);
		db = new BibleDbAdapter(context).open();
	}

	@After
	public void closeDb() {
		db.close();
	}

	int[] addWidgets(int n) {
		return shadowOf(manager).createWidgets(BibleWidgetProvider.class, R.layout.widget_verse, n);
	}

	/* A widget row whose last pick is one interval ago, so the next update is due. */
	void row(int id, int display, int textForm) {
		// The time field is "interval,lastPick": 3600000 ms (one hour), with the last pick exactly
		// one interval back, so the next update is due at once.
		long due = Calendar.getInstance().getTimeInMillis() - 3600000;
		db.createWidget(id, "" + Color.YELLOW, "0", "1", display, textForm, "3600000," + due);
	}

	void send(String action, int... ids) {
		// Both extras are set so the provider finds ids whichever one its action reads; idle()
		// runs the queued broadcast before any assertion.
		context.sendBroadcast(new Intent(action).setClass(context, BibleWidgetProvider.class)
				.putExtra(EXTRA_APPWIDGET_IDS, ids).putExtra(EXTRA_APPWIDGET_ID, ids[0]));
		idle();
	}

	TextView text(int id) {
		return (TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text);
	}

	void assertText(String expected, int id) {
		assertEquals(expected, text(id).getText().toString());
	}

	void spin(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
	}

	@Test
	public void configureListsUnderlinesAndMakesTheChosenWidget() {
		db.createUnderline(0, 1, 1, GEN, 1, "engkjv");
		db.createUnderline(42, 3, 16, JOHN, 1, "engkjv");
		int id = addWidgets(1)[0];
		// A widget with no row in the database renders the not-available message.
		assertText(context.getString(R.string.text_widget_not_available), id);

		BibleWidgetConfigure conf = Robolectric.buildActivity(BibleWidgetConfigure.class,
				new Intent(ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id)).setup().get();
		ListView list = (ListView) conf.findViewById(R.id.my_widget_list);
		// The book name comes from index 42 of the KOR array, matching the stored book index 42,
		// even though the version is English KJV.
		String john = context.getResources().getStringArray(R.array.KOR)[42] + " 3:16 For God so loved -English-KJV";
		assertEquals(2, list.getCount());
		assertEquals(john, list.getItemAtPosition(1));
		spin(conf, R.id.WidgetBackgroundColorOption, 2);
		spin(conf, R.id.WidgetUpdateTime, 1);
		spin(conf, R.id.WidgetDisplayOption, 1);
		spin(conf, R.id.WidgetDisplayAdditionalOption, 3);
		// Position 1 is the John underline, the second entry in the list.
		shadowOf(list).performItemClick(1);

		conf.findViewById(R.id.widget_textcolor_button).performClick();
		ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.saturation)).setProgress(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		conf.findViewById(R.id.make_widget_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
		assertEquals(john, db.fetchWidgetVerses(id).getString(0));
		assertText("For God so loved", id);
		assertEquals(Color.rgb(204, 0, 0), text(id).getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) ((View) text(id).getParent()).getBackground()).getColor());
	}

	@Test
	public void updateShowsARandomUnderlineKeepsItWithinTheIntervalAndOpensBookList() {
		// Setting the book-name option to "10" makes the widget render book names from the ARB
		// array, as the assertions below expect.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("booknameoption1_preference", "10").commit();
		String[] arb = context.getResources().getStringArray(R.array.ARB);
		db.createUnderline(0, 1, 1, GEN, 1, "engkjv");
		int[] ids = addWidgets(2);
		// textForm 1 renders "book ch:v text", while textForm 2 renders the text followed by a
		// version suffix.
		row(ids[0], 0, 1);
		row(ids[1], 0, 2);
		send(ACTION_APPWIDGET_UPDATE, ids);
		assertText(arb[0] + " 1:1 In the beginning", ids[0]);
		assertText("In the beginning -English-KJV", ids[1]);
		assertEquals(Color.YELLOW, text(ids[0]).getCurrentTextColor());

		db.deleteAllUnderline();
		db.createUnderline(42, 3, 16, JOHN, 1, "engkjv");
		// This update falls inside the interval, so the old verse stays even though its underline
		// was deleted.
		send(ACTION_APPWIDGET_UPDATE, ids[0]);
		assertText(arb[0] + " 1:1 In the beginning", ids[0]);
		// Moving the last pick back one interval makes the next update due, so the new underline
		// is picked.
		db.updateWidgetUpdatedTime(ids[0], "3600000," + (Calendar.getInstance().getTimeInMillis() - 3600000));
		send(ACTION_APPWIDGET_UPDATE, ids[0]);
		assertText(arb[42] + " 3:16 For God so loved", ids[0]);

		text(ids[0]).performClick();
		assertEquals(BookList.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void widgetsWithNothingToShowSaySo() {
		int[] ids = addWidgets(3);
		// Display 0 with no underlines and display 1 with no selected verses each show their own
		// message; the third widget has no row at all.
		row(ids[0], 0, 0);
		row(ids[1], 1, 0);
		send(ACTION_APPWIDGET_UPDATE, ids);
		assertText(context.getString(R.string.text_widget_no_underline), ids[0]);
		assertText(context.getString(R.string.text_widget_no_selected_verse), ids[1]);
		assertText(context.getString(R.string.text_widget_not_available), ids[2]);
	}

	@Test
	public void removingAWidgetDeletesItsRows() {
		int[] ids = addWidgets(2);
		row(ids[0], 1, 0);
		// The widget's verses are stored as one string joined by "||".
		db.createWidgetVerses(ids[0], "a||b||");
		row(ids[1], 0, 0);
		// Only the first widget is deleted; the second one's row must survive.
		send(ACTION_APPWIDGET_DELETED, ids[0]);
		assertEquals(0, db.fetchWidgetInfo(ids[0]).getCount());
		assertEquals(0, db.fetchWidgetVerses(ids[0]).getCount());
		assertEquals(1, db.fetchWidgetInfo(ids[1]).getCount());
	}
}
