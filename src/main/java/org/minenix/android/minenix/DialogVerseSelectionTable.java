/*
 * Shows a grid of verse numbers for the user to pick from and returns the picked number to the
 * caller. onCreate inflates the layout, sets the heading, sets Util.isFromVerseTable and loads the
 * nine notice messages. onResume rebuilds the grid from the "numOfVerse" extra each time the
 * screen returns. Every cell shares one click listener: a number cell ends the activity with
 * RESULT_OK and the number, while a padding heart cell only shows a random notice message and
 * keeps the dialog open.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class DialogVerseSelectionTable extends Activity {
	TextView tvChapterName;
	TableLayout mTableLayout;
	Activity act;
	/**
	 * Holds the cells in grid order; it is cleared together with the table on each rebuild, so
	 * cells from an earlier pass are not kept.
	 */
	ArrayList<TextView> mTextViewList;
	ArrayList<Integer> mReadChapterList;	
	/**
	 * Columns per row; both the cell numbers and the row count are derived from it.
	 */
	final int MAX_NUM_ROW_ITEM = 5;
	String bookName;
	/**
	 * Messages picked at random when a padding heart cell is tapped.
	 */
	String[] message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chaptertable_for_dialog);
        tvChapterName = (TextView)findViewById(R.id.bookName);
        mTableLayout = (TableLayout)findViewById(R.id.table);
        act = this;
        
        tvChapterName.setText(getResources().getString(R.string.text_go_to_the_seelcted_verse));
        mTextViewList = new ArrayList<TextView>();
        mReadChapterList = new ArrayList<Integer>();  
        Util.isFromVerseTable = true;
        
    	String[] message_temp = {
    			getResources().getString(R.string.text_holy_fruit_1),
    			getResources().getString(R.string.text_holy_fruit_2),
    			getResources().getString(R.string.text_holy_fruit_3),
    			getResources().getString(R.string.text_holy_fruit_4),
    			getResources().getString(R.string.text_holy_fruit_5),
    			getResources().getString(R.string.text_holy_fruit_6),
    			getResources().getString(R.string.text_holy_fruit_7),
    			getResources().getString(R.string.text_holy_fruit_8),
    			getResources().getString(R.string.text_holy_fruit_9)
    		};	
    	message = message_temp;
    }
    
    public void onResume() {
      super.onResume();
      
		//translation bible의 구절수 구하기
		int numOfVerse = getIntent().getExtras().getInt("numOfVerse");
		
		// Integer division rounds down, so 23 verses give (23 - 1) / 5 = 4, which means five rows
		// of 25 cells; with 0 verses (-1) / 5 truncates toward zero to 0, giving one row.
		int indexOfLastRow = (numOfVerse - 1) / MAX_NUM_ROW_ITEM;
		
		//설정에 선택된 성경 버전의 수
		int numOfSelectedBibleVer = 0;
		
		// When no version is marked selected the count is 1; otherwise each code in the
		// version_code array whose entry is true adds one.
		if (!Util.isSelectedBibles.containsValue(true)) {
			numOfSelectedBibleVer++;
		}
		else {
			String[] bibleCodes = getResources().getStringArray(R.array.version_code);			
			for (String bibleCode : bibleCodes) {
				if (Util.isSelectedBibles.get(bibleCode))
					numOfSelectedBibleVer++;
			}
		}
		
        //표에 항목 출력
        mTextViewList.clear();
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        mTableLayout.removeAllViews();

        for (int row = 0;row <= indexOfLastRow;row++) {
        	TableRow newTableRow = new TableRow(this);
        	newTableRow.setBackgroundColor(Color.GRAY); //표의 색깔
   
        	//한줄에 5개의 항목 구성할려고 for문 사용
        	for (int col = 0;col < MAX_NUM_ROW_ITEM;col++) {
        		TextView newTextView = new TextView(this);
        		newTextView.setBackgroundColor(Color.BLACK); //표 항목의 바탕색
        		// The cell number is col + 1 + row * 5, and past the verse count a heart is shown
        		// instead; with 23 verses, row 4 shows 21, 22, 23 and two hearts.
        		if (numOfVerse < col + 1 + row * MAX_NUM_ROW_ITEM) newTextView.setText("\u2665"); //표에 찍을 숫자 or 하트 찍을 때
        		else newTextView.setText("" + (col + 1 + row * MAX_NUM_ROW_ITEM)); //표에 찍을 숫자 or 하트 찍을 때
                newTextView.setTextSize(21); //표에 찍을 글자의 크기 (탭한 위치 글자의 크기)             
                newTextView.setGravity(Gravity.CENTER); //표에 찍을 숫자 정렬
        		newTextView.setPadding(3, 7, 3, 7); //각 항목의 여백                          
        		
        		// One-pixel margins on all sides let the grey row background show between the
        		// black cells as grid lines.
        		TableRow.LayoutParams params = new TableRow.LayoutParams();
        		params.topMargin = 1; //셀 위의 여백
        		params.bottomMargin = 1; //셀 아래 여백
        		params.leftMargin = 1; //셀 왼쪽 여백
        		params.rightMargin = 1; //셀 오른쪽 여백
        		newTextView.setLayoutParams(params);    
                
        		newTextView.setOnClickListener(getOnClickListener());
        		
        		mTextViewList.add(newTextView);
        		newTableRow.addView(newTextView);
        	}
        	mTableLayout.addView(newTableRow);
        }
        // Stretching all columns spreads the five cells evenly across the width.
        mTableLayout.setStretchAllColumns(true);
    }
    View.OnClickListener getOnClickListener() {
    	return new View.OnClickListener() {
    		public void onClick(View v) {
    			String verse = ((TextView) v).getText().toString();
    			
    			// Filler cells are recognised only by this heart text, so it must match the filler
    			// text set in onResume.
    			if (verse.equals("\u2665")) {
    				Util.showMessage(act,getResources().getString(R.string.text_notice), message[new Random().nextInt(message.length)]);
    			}
    			else {		
    				// The chosen number travels back as the Intent action string, not as an extra.
    				setResult(RESULT_OK, new Intent().setAction(verse));
    				finish();
    			}
    		}
    	};
    }
}
