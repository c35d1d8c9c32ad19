package org.minenix.android.minenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookListTest extends AppTest {

	@Test
	public void launcherShowsOldAndNewTestamentBooks() throws Exception {
		writeLfa("korktv", "01창 1:1 태초에 하나님이 천지를 창조하시니라");
		BookList books = launch();

		String[] names = books.getResources().getStringArray(R.array.KOR);
		String[] oldBooks = items(books.mOldList.getAdapter());
		String[] newBooks = items(books.mNewList.getAdapter());
		assertEquals(39, oldBooks.length);
		assertEquals(27, newBooks.length);
		assertEquals(names[0], oldBooks[0]);
		assertEquals(names[38], oldBooks[38]);
		assertEquals(names[39], newBooks[0]);
		assertEquals(names[65], newBooks[26]);
		assertNull(nextStarted());
	}

	@Test
	public void firstRunWithoutDataOpensAddBibleData() {
		BookList books = launch();
		Intent next = nextStarted();
		assertEquals(AddBibleData.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[0], new File(Util.gDataRoot).list());
	}
}
