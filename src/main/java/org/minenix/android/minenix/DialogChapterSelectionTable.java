/*
 * Shows the chapters of the book in Util.gSelectedBookIndex as a grid of five cells per row,
 * stores the tapped chapter in Util.gSelectedChapter, and finishes. onCreate only finds views and
 * prepares fields. onResume reads the book again and rebuilds the whole grid, so changes made
 * while paused show up. A chapter gets Util.gColorForChecked only when it is marked read in every
 * selected Bible version. Cells past the last chapter get a heart that shows a random notice when
 * tapped.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.database.Cursor;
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

public class DialogChapterSelectionTable extends Activity {
	
    private BibleDbAdapter mDbHelper;
    
    TableLayout mTableLayout;
    ArrayList<Integer> mReadChapterList;
    ArrayList<TextView> mTextViewList;
    
    String [] message;
    
    Activity act;
    
    TextView tvBookName;
    
    final int MAX_NUM_ROW_ITEM = 5;
    
    int bookPosition;
    
    String bookName;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chaptertable_for_dialog);
        
        tvBookName = (TextView) findViewById(R.id.bookName);
        
        // find your TableLayout
        mTableLayout = (TableLayout) findViewById(R.id.table);
        
    	// Kept so the anonymous click listener can pass this activity to Util.showMessage.
    	act = this; // for showing message
        
        bookPosition = Util.gSelectedBookIndex;
    	
        bookName = Util.gArrayForBookNameOption1[bookPosition];        
        
        mTextViewList = new ArrayList<TextView>();

		mDbHelper = new BibleDbAdapter(this);   
		
		
		mReadChapterList = new ArrayList<Integer>();
       

		// The nine notices; a tap on a filler cell picks one at random.
		String message_temp[] =
        {
        		getResources().getString(R.string.text_holy_fruit_1),
        		getResources().getString(R.string.text_holy_fruit_2),
        		getResources().getString(R.string.text_holy_fruit_3),
        		getResources().getString(R.string.text_holy_fruit_4),
        		getResources().getString(R.string.text_holy_fruit_5),
        		getResources().getString(R.string.text_holy_fruit_6),
        		getResources().getString(R.string.text_holy_fruit_7),
        		getResources().getString(R.string.text_holy_fruit_8),
        		getResources().getString(R.string.text_holy_fruit_9),
        };	
		
		message = message_temp;
    }
     
    @Override
    public void onResume() {
    	super.onResume();

    	
        bookPosition = Util.gSelectedBookIndex;
        
        bookName = Util.gArrayForBookNameOption1[bookPosition];
         
    	tvBookName.setText(bookName+""+ (Util.gArrayForBookNameOption2==null?"":("("+Util.gArrayForBookNameOption2[bookPosition]+")")) );
    	
    	int numOfChapter = Util.numOfChapters [bookPosition];
    	
        // Zero-based index of the last row. For example, 23 chapters give 22 / 5 = 4, so rows 0 to
        // 4 hold 25 cells, two of them fillers; 50 chapters give 9, which is ten full rows.
        int indexOfLastRow = (numOfChapter-1)/MAX_NUM_ROW_ITEM;
        
		mReadChapterList.clear();

  		mDbHelper.open();

		Cursor tempCursor = null;
		
		ArrayList<Boolean> existCh = new ArrayList<Boolean>();
		
    	ArrayList<String> selectedBibleVer = new ArrayList<String>();
    	
    	// if no bible is selected
	    if(!Util.isSelectedBibles.containsValue(true))
	    {
	    		selectedBibleVer.add(Util.getOneExistingBibleVerWhenNothingSelected());
	    } else {	
    		String verArray[] = getResources().getStringArray(R.array.version_code);
 
    		for(String each: verArray)
    		{
    	    	if(Util.isSelectedBibles.get(each)==true)
    	    	{
    			   	selectedBibleVer.add(each);  	
    	    	}
    		}		    		
    	} 
    	
		// Every chapter starts as read and each version below can only clear entries, so the
		// result is the intersection over all selected versions.
		for(int i=0;i<Util.numOfChapters[Util.gSelectedBookIndex];i++)
		{
			existCh.add(true);
		}
	
	    for(String biblever: selectedBibleVer)
	    {
			
		    tempCursor = mDbHelper.fetchAllReadCheckOfChapter(biblever, Util.gSelectedBookIndex);

		    // Cleared for each version so that one version's read chapters never count for
		    // another.
		    mReadChapterList.clear();			
			
		    while(tempCursor.moveToNext())
		    {
		    	mReadChapterList.add(tempCursor.getInt  ( tempCursor.getColumnIndex("chapter_no")));
		    }		   	
			
		    // chapter_no values start at 1, hence j + 1 against the 0-based index j.
		    for(int j=0;j<Util.numOfChapters[Util.gSelectedBookIndex];j++)
		    {
		    	// if the chapter is not read in this version, set existCh as false.
		    	if((mReadChapterList.contains(j+1)==false)
		    			)
		    	{
		    		existCh.set(j, false);
		    	}
		    }
		    tempCursor.close();
	    }
    	
		mDbHelper.close();
		
        mTextViewList.clear();
    	
        // 위의 row 개수를 계산한 것 만큼 table 레이아웃의 행을 추가합니다. 
        TableRow newTableRow;

		TextView newTextView;
		
		// onResume runs again after every pause, so the old rows, and the old entries in
		// mTextViewList above, are removed before the rebuild.
		mTableLayout.removeAllViews();
		
        for(int i=0; i<= indexOfLastRow ; i++){
	           newTableRow = new TableRow(this);
	           newTableRow.setBackgroundColor(Color.GRAY);
	           for(int j=0; j< MAX_NUM_ROW_ITEM; j++){
		           
	        	   // 위의열 개수를 계산한 것만큼 table 레이아웃의 열을 추가합니다. 
	        	   newTextView = new TextView(this);

	        	   // The cell number is j + 1 + i * 5; any number past the chapter count becomes a
	        	   // filler heart.
	        	   if( numOfChapter < ( j + 1 + i * MAX_NUM_ROW_ITEM) )
	        	   {
		              newTextView.setText("♥");
		              newTextView.setBackgroundColor(Color.BLACK);
	        	   } else {
		              newTextView.setText((j + 1 + i * MAX_NUM_ROW_ITEM) +"");
		            	  		            	  
		              // The cell number minus one is its index in existCh.
		              if(existCh.get(j+1+i*MAX_NUM_ROW_ITEM-1)==false)
		              {		            		  
			              newTextView.setBackgroundColor(Color.BLACK);
	            	  } else {
	            		  newTextView.setBackgroundColor(Util.gColorForChecked);  
	            	  }	 		        		  
	        	   }
	        	   
	        	  	           
		           newTextView.setTextSize(21);
		           newTextView.setGravity(Gravity.CENTER);
		           newTextView.setPadding(3, 7, 3, 7);
	        	   
		      		TableRow.LayoutParams params = new TableRow.LayoutParams();
					params.topMargin = 1;
					params.bottomMargin = 1;
					params.leftMargin = 1; 
					params.rightMargin = 1; 
					newTextView.setLayoutParams(params);	  			

					// A chapter cell's label is its number and the listener parses it back; a
					// heart label marks a filler.
					newTextView.setOnClickListener(getOnClickListener());

					mTextViewList.add(newTextView);
					
		           newTableRow.addView(newTextView);  
	           }

	           // 테이블 레이아웃에 1행을 추가합니다.
	           mTableLayout.addView(newTableRow);    
			   
        }

          
        mTableLayout.setStretchAllColumns(true);           	
    	
		
		
    }    
    
    View.OnClickListener getOnClickListener() {
   	
    	return new View.OnClickListener() {

  			
  			@Override
  			public void onClick(View v) {
  				
  				TextView tv = (TextView)v; 
  				String chapter=tv.getText().toString();
  				
  
  				// Filler cells are recognized by their text alone.
  				if(chapter.equals("♥"))
  				{
  					Util.showMessage(act, getResources().getString(R.string.text_notice), message[new Random().
  		  					nextInt( message.length )]);
  				} else {
	    			// Parsing the label gives the chosen chapter, which is passed on through the
	    			// shared static before the activity finishes.
	    			Util.gSelectedChapter = Integer.parseInt(chapter);  		
	  				finish();
  				}
  				
  			}

    		
    	};
    }	
}
