/*
 * Smoke tests for the screens. Each activity is built from an intent carrying bookPosition,
 * bookName and selectedMenu and must come up with a window. The two spinners in ReadCheckTable and
 * SearchView must draw their chosen item in dark text.
 */
package org.minenix.android.minenix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	@Test
	public void everyScreenInflatesItsLayout() throws Exception {
		writeLfa("korktv", "01창 1:1 태초에 하나님이 천지를 창조하시니라");
		// Every class gets the same extras; an activity that throws while being set up fails the
		// test.
		Class<?>[] screens = { BookList.class, ChapterTable.class, ChapterTableSliding.class, VerseList.class,
				SearchView.class, HistoryList.class, MemoList.class, UnderlineList.class, ReadCheckTable.class,
				DialogBookSelectionTable.class, DialogChapterSelectionTable.class, DialogVerseSelectionTable.class,
				AddBibleData.class, UpdateBibleData.class, Settings.class,
				org.minenix.android.minenix.dndlist.DndTransActivity.class, BibleWidgetConfigure.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent(context, screen).putExtra("bookPosition", 0).putExtra("bookName", "x")
					.putExtra("selectedMenu", "history");
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			assertNotNull(screen.getName(), activity.getWindow().getDecorView());
		}
	}

	@Test
	public void spinnersShowTheirChosenItemInDarkTextOnTheirLightButton() throws Exception {
		writeLfa("korktv", "01창 1:1 태초에 하나님이 천지를 창조하시니라");
		// BookList is launched first; the two screens below are then built without extras.
		launch();
		Activity versions = Robolectric.buildActivity(ReadCheckTable.class).setup().get();
		Activity search = Robolectric.buildActivity(SearchView.class).setup().get();
		// Color.luminance runs from 0 for black to 1 for white; below 0.3 counts as dark.
		for (Spinner spinner : new Spinner[] { versions.findViewById(R.id.bible_ver_spinner), search.findViewById(R.id.SearchSpinner) })
			assertTrue(Color.luminance(((TextView) spinner.getSelectedView()).getCurrentTextColor()) < 0.3f);
	}
}
