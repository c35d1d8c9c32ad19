/*
 * Shows the books as a grid of 22 rows of three cells, labeled from a name array built from the
 * book name preference, and turns a tap into a book choice. The tapped cell's index goes into
 * Util.gSelectedBookIndex, the chapter grid activity starts, and this activity finishes at once.
 * The chapter grid therefore reads the choice from that shared static, not from the intent.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class DialogBookSelectionTable extends Activity {

	
    private TableLayout mTableLayout;
    
    int MAX_NUM_ROW_ITEM = 3;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booktable);

        // find your TableLayout
        mTableLayout = (TableLayout) findViewById(R.id.table);
    	
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
			
		String bookNameOption1Preference = settings.getString(
					"booknameoption1_preference", 
					getResources().getString(R.string.default_book_name_option_1));

		// The array needs at least rowCount * MAX_NUM_ROW_ITEM entries, 66 here, because every
		// cell index from 0 to 65 is read below.
		Util.gArrayForBookNameOption1ForDialogBookList = Util.getArrayForBookNameOption1ForDialogBookList(
				bookNameOption1Preference);
		
        int rowCount = 22;

        // 테이블 레이아웃의 행을 추가합니다. 
        TableRow newTableRow ;
        TextView newTextView;
       
        for(int i=0; i< rowCount ; i++){
           newTableRow = new TableRow(this);
           newTableRow.setBackgroundColor(Color.GRAY);
           for(int j=0; j< MAX_NUM_ROW_ITEM; j++){
	           
        	   newTextView = new TextView(this);
	           // The cell index is row * 3 + column; for example, row 2, column 1 is index 7.
	           newTextView.setText(Util.gArrayForBookNameOption1ForDialogBookList[i*MAX_NUM_ROW_ITEM+j]);
	           
	           newTextView.setTextColor(Color.WHITE);
	           	
	           // From index 39 on, the colors are swapped. The row background is set for each
	           // cell, so the last cell decides it; index 39 is the first cell of row 13, so every
	           // row from 13 on ends up black.
	           if(i*MAX_NUM_ROW_ITEM+j>=39)
	           {
		           newTableRow.setBackgroundColor(Color.BLACK);
		           
				   newTextView.setBackgroundColor(Color.GRAY);
	           } else {
				   newTableRow.setBackgroundColor(Color.GRAY);
		           
				   newTextView.setBackgroundColor(Color.BLACK);
	           }

	           newTextView.setTextSize(18);
	           newTextView.setGravity(Gravity.CENTER);
	           newTextView.setPadding(3, 11, 3, 11);

				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.topMargin = 1;
				params.bottomMargin = 1;
				params.leftMargin = 1; 
				params.rightMargin = 1; 				
				newTextView.setLayoutParams(params);	           

				// Each cell needs its own listener because each listener stores its own book
				// index; one shared listener would leave every cell on the last index. The cast
				// holds because getOnClickListener returns a MyOnClickListener.
				View.OnClickListener tempListener = getOnClickListener();

				((MyOnClickListener) tempListener).setBookIndex(i*MAX_NUM_ROW_ITEM+j);
				
				
				newTextView.setOnClickListener(tempListener);

				
	           newTableRow.addView(newTextView);  
           }

           // 테이블 레이아웃에 1행을 추가합니다.
           mTableLayout.addView(newTableRow);    
		   
        }

        mTableLayout.setStretchAllColumns(true);
    }

    View.OnClickListener getOnClickListener() {
    	return new MyOnClickListener();
    }
    
    class MyOnClickListener implements View.OnClickListener {
    	/**
    	 * Stays -1 until setBookIndex is called.
    	 */
    	int bookIndex = -1;
    	
        public void onClick(View v) {

    		Util.gSelectedBookIndex = bookIndex;

    		Intent i = new Intent(DialogBookSelectionTable.this, DialogChapterSelectionTable.class);
    		startActivityForResult(i, 1);

    		// Finishing right after the start removes the book grid from the back stack, so going
    		// back from the chapters does not return here.
    		DialogBookSelectionTable.this.finish();
        	
        }
        
        public void setBookIndex(int index)
        {
        	bookIndex = index;
        }
    }    
    
}
