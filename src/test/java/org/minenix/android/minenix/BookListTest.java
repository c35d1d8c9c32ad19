package org.minenix.android.minenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
	public void anOlderDatabaseWithOrWithoutTheReadCheckTableIsUpgraded() throws Exception {
		writeLfa("korktv", "01창 1:1 태초에 하나님이 천지를 창조하시니라");
		String[] older = { "create table my_underline (_id integer primary key autoincrement, book_id integer)",
				"create table my_read_check (_id integer primary key autoincrement, book_id integer not null, "
						+ "chapter_no integer not null, check_table_id integer not null, ver text not null)" };
		for (String table : older) {
			context.deleteDatabase("minenix");
			File path = context.getDatabasePath("minenix");
			path.getParentFile().mkdirs();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
			db.execSQL(table);
			db.setVersion(6);
			db.close();

			launch();
			BibleDbAdapter adapter = new BibleDbAdapter(context).open();
			assertEquals(1, adapter.createReadCheckForManyVers(0, 1, 1, new ArrayList<String>(List.of("korktv"))));
			adapter.close();
		}
	}

	@Test
	public void firstRunWithoutDataOpensAddBibleData() {
		BookList books = launch();
		Intent next = nextStarted();
		assertEquals(AddBibleData.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[0], new File(Util.gDataRoot).list());
	}
}
