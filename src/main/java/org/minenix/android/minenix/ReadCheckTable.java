/*
 * Shows reading statistics for one Bible version: a spinner picks the version, and the list shows
 * an overall total, an Old and New Testament total, then one row per book, each as chapters read
 * out of chapters in it with a rounded percentage. onResume rebuilds the spinner and selects the
 * current version; the spinner listener sets mSelectedBibleVer and calls fillList, which calls
 * getReadBookList to read the stored read checks through BibleDbAdapter and count them. Tapping a
 * book row opens ChapterTableSliding for that book, and the options menu deletes the read checks
 * of the selected version.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ReadCheckTable extends ListActivity {
	Activity act;
	
	int mOrderOption = BibleDbAdapter.BOOK_ORDER;
	private BibleDbAdapter mDbHelper;
	/**
	 * Backing list of mBookListAdapter; fillList refills it through the adapter rather than
	 * replacing it.
	 */
	private ArrayList<String> mReadBookList = new ArrayList<String>();
	
	private ArrayAdapter<String> mBookListAdapter;
	
	private static final int DELETE_ID = Menu.FIRST;
	
	private Spinner mBibleVerSpinner;
	private ArrayAdapter<String> mBibleVersAdapter;
	private String mSelectedBibleVer;	// 성경역본 코드
	/**
	 * Display names in spinner order; index i here matches index i of the ordered code list that
	 * the spinner listener reads.
	 */
	private String[] mBibleVers;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = this;
		
		setContentView(R.layout.readchecktable);
		
		mDbHelper = new BibleDbAdapter(this);
		
		mBibleVerSpinner = (Spinner) findViewById(R.id.bible_ver_spinner);
		// The listener is attached here, but the spinner only gets its adapter in onResume, so
		// selections begin after the first resume.
		mBibleVerSpinner.setOnItemSelectedListener(listenerForBibleVerSpinner);
   	}

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Util.setTitle(this);
    	
    	// Rebuilt on each resume so versions added or removed elsewhere show up when returning to
    	// this screen.
    	mBibleVers = Util.getBibleNames(Util.getOrderedVerCodeAndTextColor(Util.getExistingBibleCode(this)));
		mBibleVersAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, mBibleVers);
		mBibleVerSpinner.setAdapter(mBibleVersAdapter);

		mBookListAdapter = new ArrayAdapter<String>(this, R.layout.read_check_table_item, mReadBookList);
    	setListAdapter(mBookListAdapter);	
    	
    	mSelectedBibleVer = Util.BibleVer;
    	// With no version installed a notice is shown, and the loop below then finds nothing to
    	// select.
    	if (mBibleVers.length == 0) {
    		Util.showMessage(this, getResources().getString(R.string.text_notice), getResources().getString(R.string.txt_no_bible));
    	}
    	
		// 선택된 성경역본의 인덱스를 파악한다.
		for (int i=0; i<mBibleVers.length; i++) {
			if (mBibleVers[i].equals(Util.getBibleVerName(getResources(), mSelectedBibleVer))) {
				// Selecting the matching name lets the spinner listener set the version code and
				// fill the list.
				mBibleVerSpinner.setSelection(i);
				break;
			}
		}
    }

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows 0 to 2 are the total, Old and New Testament summaries, so only later rows are
		// books; position 3 maps to book index 0.
		if (position > 2) {
			// 목록화면에서 선택된 성경책 인덱스 및 성경책 전체이름을 가지고 책별목록화면으로 전환한다.
			Intent i = new Intent(act, ChapterTableSliding.class);
			i.putExtra("bookPosition", (position - 3));
			// The title is the first book name, followed by the second name in parentheses only
			// when that second array exists.
			i.putExtra("bookName", (Util.gArrayForBookNameOption1[position - 3] + (Util.gArrayForBookNameOption2 == null ? "" : "(" + Util.gArrayForBookNameOption2[position - 3] + ")")));

			act.startActivity(i);
		}
	}

	void fillList() {
		mBookListAdapter.clear();	// 검색된 새로운 값으로 리스트내용을 새롭게 구성한다.
		// 읽은 장정보를 리스트로 만든다.
		for (String temp: getReadBookList()) {
			mBookListAdapter.add(temp);
		}
		// 첫번째 항목을 선택한다.
		setSelection(0);
    }

	// 읽기 통계 자료를 설정한다.
	ArrayList<String> getReadBookList() {
		// Each entry is a {book index, chapter number} pair, one per stored read check.
		ArrayList<int []> readCheckPosition = new ArrayList<int []>();
		ArrayList<String> temp = new ArrayList<String>();
		
		mDbHelper.open();
		
		Cursor readCheckCursor = mDbHelper.fetchAllReadCheckOfOneBibleVer(mSelectedBibleVer);
	    while(readCheckCursor.moveToNext()) {
	    	int [] bookIndexAndChapter = {0, 0};
	    	bookIndexAndChapter[0] =  readCheckCursor.getInt(readCheckCursor.getColumnIndex("book_id"));	// 성경책 인덱스
	    	bookIndexAndChapter[1] =  readCheckCursor.getInt(readCheckCursor.getColumnIndex("chapter_no"));	// 장 번호
	    	
	    	readCheckPosition.add(bookIndexAndChapter);
	    }
	    readCheckCursor.close();
	    
		// The database is closed before counting, which needs only the copied pairs.
		mDbHelper.close();

		// 구약/신약 합계 칸(2) + 구약(39) + 신약(27)
		int [] readChapters = new int[68];
		Arrays.fill(readChapters, 0);
		
		// Book indexes 0 to 38 count toward slot 0 and 39 to 65 toward slot 1, and every check
		// also counts in slot index+2; a check on book 40 adds one to slots 1 and 42.
		for (int [] currentReadCheck: readCheckPosition) {
			if (currentReadCheck[0] < 39) readChapters[0]++;
			if (39 <= currentReadCheck[0] && currentReadCheck[0] < 66) readChapters[1]++;
			readChapters[currentReadCheck[0] + 2]++;
		}
		
		// The pattern "#" prints the percentage as a whole number; 1 of 3 chapters is 33.33 and
		// shows as 33.
		DecimalFormat format = new DecimalFormat("#");
		
		// The total row sums the two testament counts rather than counting the pairs again.
		temp.add(getResources().getString(R.string.text_total) + ": " + (readChapters[0] + readChapters[1]) + " / " + Util.NUM_OF_CHAPTERS + " " + getResources().getString(R.string.text_chapter) + "(" + format.format(((readChapters[0] + readChapters[1]) / (float) Util.NUM_OF_CHAPTERS) * 100) + "%)");	// 전체
		temp.add(getResources().getString(R.string.text_ot) + ": " + (readChapters[0]) + " / " + Util.NUM_OF_CHAPTERS_OT + " " + getResources().getString(R.string.text_chapter) + "(" + format.format(((readChapters[0]) / (float) Util.NUM_OF_CHAPTERS_OT) * 100) + "%)");	// 구약
		temp.add(getResources().getString(R.string.text_nt) + ": " + (readChapters[1]) + " / " + Util.NUM_OF_CHAPTERS_NT + " " + getResources().getString(R.string.text_chapter) + "(" + format.format(((readChapters[1]) / (float) Util.NUM_OF_CHAPTERS_NT) * 100) + "%)");	// 신약
		for (int i=0; i<Util.gArrayForBookNameOption1.length; i++) {
			// The cast to float makes the division fractional; with integer division any partly
			// read book would show 0%.
			temp.add(Util.gArrayForBookNameOption1[i] + ": " + (readChapters[i + 2]) + " / " + Util.numOfChapters[i] + " " + getResources().getString(R.string.text_chapter) + "(" + format.format(((float) readChapters[i + 2]/ Util.numOfChapters[i]) * 100) + "%)");	// 성경책별
		}
		return temp;
	}

	// 읽기 체크 전체삭제를 위한 메뉴
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only this one item is added, so any selection reaching onMenuItemSelected runs the
		// delete.
		menu.add(0, DELETE_ID, 0, R.string.menu_init_read_check).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		mDbHelper.open();
		// The list and notice are refreshed only when the delete reports success.
		if (mDbHelper.deleteAllReadCheckOfOneBibleVer(mSelectedBibleVer)) {
			fillList();
			Util.showMessage(this, getResources().getString(R.string.text_notice), getResources().getString(R.string.text_initiated_reading_statistics));
		}
		mDbHelper.close();
		
	    return super.onMenuItemSelected(featureId, item);
	}
	
	AdapterView.OnItemSelectedListener listenerForBibleVerSpinner = new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	// The position indexes the same ordered code list that produced mBibleVers, which maps
	    	// a shown name back to its version code.
	    	mSelectedBibleVer = Util.getOrderedVerCodeAndTextColor(Util.getExistingBibleCode(act)).get(position);
	    	fillList();
	    	Util.showMessage(act, getResources().getString(R.string.text_notice), mBibleVers[position] + getResources().getString(R.string.text_read_statistics));
	    }

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
}
