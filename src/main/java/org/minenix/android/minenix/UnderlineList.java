/*
 * Shows the user's underlined verses as a list, loaded from BibleDbAdapter in either time or book
 * order, and lets the user open one, delete one, or delete all. Each onResume calls fillList,
 * which rebuilds three parallel lists (coordinates, display text, version) from a database cursor.
 * The adapter draws the display-text list, while the click and delete handlers read the coordinate
 * and version lists at the same position. Delete-all does its database work on a worker thread and
 * returns to the UI thread to dismiss the progress dialog and reload the list.
 */
package org.minenix.android.minenix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UnderlineList extends ListActivity {

	/**
	 * DELETE_ID is only added to the long-press context menu; the other three ids belong to the
	 * options menu built in onPrepareOptionsMenu.
	 */
	private static final int DELETE_ID = Menu.FIRST;
	private static final int TIMELY_ORDER_ID = Menu.FIRST + 1;
	private static final int BOOK_ORDER_ID = Menu.FIRST + 2;
	private static final int DELETE_ALL_ID = Menu.FIRST + 3;
	
	/**
	 * Sort order passed to fetchAllUnderlines. The options menu switches it, and it lives only as
	 * long as this activity instance.
	 */
	int mOrderOption = BibleDbAdapter.TIMELY_ORDER;
	
	ArrayList<String> histories = new ArrayList<String>();
	ArrayList<String[]> historyIndex = new ArrayList<String[]>();
	private BibleDbAdapter mDbHelper;
	
	/**
	 * Parallel lists where index i in each describes the same underline. fillList clears and
	 * appends all three together, so their sizes always match the adapter's count.
	 */
	ArrayList<Integer[]> underlineCoordinate;
	ArrayList<String> underlineContent;
	ArrayList<String> underlineBibVer;
	ArrayAdapter<String> adapter;
	
	LinearLayout mLinearLayout;
	ProgressDialog mPDialog;
	Thread worker;
	TextView tvTitle;
	
	String selectedMenu = "";
	
	/**
	 * Draws each row from the outer underlineContent list. It reuses recycled rows through a
	 * ListItemWrapper stored as the row's tag.
	 */
	class UnderlineAdapter extends ArrayAdapter<String>
	{

		public UnderlineAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
	   
	   public View getView(int position, View convertView, ViewGroup parent) {
               View row = convertView;
               ListItemWrapper wrapper = null;

               // A row is inflated only when none is recycled. Otherwise the cached wrapper saves
               // a second findViewById and text-size setup.
               if(row == null) {
	               LayoutInflater inflater = getLayoutInflater();
	               row = inflater.inflate(R.layout.search_verse_list_item, parent, false);
	               row.setBackgroundColor(Util.gBackgroundColor);
	               
	               wrapper = new ListItemWrapper(row);
	               row.setTag(wrapper);
               } 
               else {
                       wrapper = (ListItemWrapper)row.getTag();
               }
               
               // The colour is set on every bind so that recycled rows pick up a changed global
               // text colour.
               wrapper.mTextView.setTextColor(Util.gTextColor);
               wrapper.populateFrom(position);
               
               return row;
       }

       class ListItemWrapper {
               private View base=null;
               private TextView mTextView;
               
               ListItemWrapper(View base) {
                       this.base=base;
                       mTextView= (TextView)base.findViewById(R.id.note);
                       mTextView.setTextSize(Util.gTextSize);
               }
               
               void populateFrom(int position) {
                       // Reads the outer list at the same position as the adapter. Newlines become
                       // spaces and a space is put before each "(", so "earth.(X)" shows as
                       // "earth. (X)".
                       String content = Util.removeBibleVersionName(underlineContent.get(position)); 
            	   content = content.replace('\n', ' ').replace("(", " (");
                       mTextView.setText(content);
                       mTextView.setTextColor(Util.gTextColor);
               }
       }
	}
	
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.underlinelist);
        
        mDbHelper = new BibleDbAdapter(this);
        
        mLinearLayout = (LinearLayout) findViewById(R.id.body_layout);
        tvTitle = (TextView) findViewById(R.id.history);
        
        // These lists are created before the adapter, which is built on underlineContent itself.
        // In-place clear and add calls in fillList then show up after notifyDataSetChanged.
        underlineCoordinate = new ArrayList<Integer[]>();
        underlineContent = new ArrayList<String>();
        underlineBibVer = new ArrayList<String>();
        
        adapter = new UnderlineAdapter(this, R.layout.search_verse_list_item, underlineContent);
        
        setListAdapter(adapter);
        registerForContextMenu(getListView());
        
    }
    @Override
    protected void onResume() {
            super.onResume();

            Util.setTitle(this);
            
            // The list is reloaded on every resume, so underlines changed in other screens appear
            // when the user returns.
            fillList();
            
            mLinearLayout.setBackgroundColor(Util.gBackgroundColor);
            tvTitle.setBackgroundColor( Util.gBackgroundColor   );
            tvTitle.setTextColor( Util.gTextColor );
            
            adapter.notifyDataSetChanged();
            
            // This check runs after fillList so the empty title reflects the freshly loaded rows.
            if( underlineBibVer.size() == 0 ) {
            	tvTitle.setText( getResources().getString(R.string.text_my_underline_list_none) );
            }
            else {
            	tvTitle.setText( getResources().getString(R.string.text_my_underline_list) );
            }
    }
   
    void fillList()
    {
    	// The database is opened for each reload and closed once the cursor is consumed.
    	mDbHelper.open();
 	   underlineCoordinate.clear();
 	   underlineContent.clear();
 	   underlineBibVer.clear();
 	   	   
 	   Cursor underlineCursor = mDbHelper.fetchAllUnderlines(mOrderOption);
	   while( underlineCursor.moveToNext() )
	   {
		   // Slots 0, 1 and 2 hold book_id, chapter_no and verse_no, the layout every reader of
		   // underlineCoordinate expects.
		   Integer[] temp = {0,0,0};
		   temp[0] = underlineCursor.getInt( underlineCursor.getColumnIndex("book_id") );
		   temp[1] = underlineCursor.getInt( underlineCursor.getColumnIndex("chapter_no") );
		   temp[2] = underlineCursor.getInt( underlineCursor.getColumnIndex("verse_no") );
		   String bibVer = underlineCursor.getString( underlineCursor.getColumnIndex("ver") );
		   
		   // book_id indexes the book-name array directly, while onListItemClick saves book_id +
		   // 1. A stored 0 therefore names the first book here and is saved as book 1.
		   String content = Util.gArrayForBookNameOption1[ temp[0] ] + " " + temp[1] + ":";
		   content +=  underlineCursor.getString( underlineCursor.getColumnIndex("verse_content") ) + "(" + Util.getBibleVerName(getResources(), bibVer) + ")";

		   underlineCoordinate.add(temp);
		   underlineContent.add(content);
		   underlineBibVer.add(bibVer);
	   }
	   underlineCursor.close();
	   mDbHelper.close();
	   
	   adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);
        Intent i = new Intent(this, VerseList.class );
        
		int bookPosition = underlineCoordinate.get(position)[0];
		i.putExtra("type", "search");
		// For example, an underline with book_id 0, chapter 3, verse 16 saves reading position
		// book 1, chapter 3, verse 16 before VerseList starts.
		Util.saveCurentReadingPositionInSpecialCase(this, bookPosition+1, underlineCoordinate.get(position)[1], underlineCoordinate.get(position)[2]);
		
		// The underline's version becomes the global current version. It is written to default
		// preferences and marked selected, so VerseList opens the verse in the version it was
		// underlined in.
		Util.BibleVer = underlineBibVer.get(position);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BibleVer", Util.BibleVer);
		editor.commit();				

		Util.initIsSelectedBibles(this);
		Util.isSelectedBibles.put(Util.BibleVer, true);
		Util.savePreferenceOfSelectedBibleVers(this);
		
		startActivity(i);
    }
   
    void deleteUnderline(int id)
    {
   	 // Deletes the underline at list position id (ArrayAdapter's item id) from the database.
   	 mDbHelper.open();
   	 // The position must still match the lists from the last fillList. Callers reload afterwards
   	 // so later positions stay aligned.
   	 mDbHelper.deleteUnderline(underlineCoordinate.get(id)[0], underlineCoordinate.get(id)[1], underlineCoordinate.get(id)[2], underlineBibVer.get(id));
   	 mDbHelper.close();
    }

    void deleteAllUnderline(){
    	mDbHelper.open();
		mDbHelper.deleteAllUnderline();
		mDbHelper.close();
		
		// This method runs on the worker thread. The dialog dismiss and fillList touch views and
		// the adapter, so they are posted to the UI thread.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	mPDialog.dismiss();
		    	
		    	Util.showMessage(UnderlineList.this, getResources().getString(R.string.text_notice), 
		    			getResources().getString(R.string.text_deleted_all_my_underline));
		    	fillList();
		  }
		  });
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
            // The menu is rebuilt each time it opens. It offers only the sort order that is not
            // active, plus delete-all.
            menu.clear();

            if(mOrderOption == BibleDbAdapter.BOOK_ORDER)
            	menu.add(0, TIMELY_ORDER_ID, 0, R.string.menu_timely_order).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
            if(mOrderOption == BibleDbAdapter.TIMELY_ORDER)
	            menu.add(0, BOOK_ORDER_ID, 0, R.string.menu_book_order).setIcon(android.R.drawable.ic_menu_sort_alphabetically);

            menu.add(0, DELETE_ALL_ID, 0, R.string.menu_delete_all).setIcon(android.R.drawable.ic_delete);
            
            return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
            switch (item.getItemId()) {
            case TIMELY_ORDER_ID:
            	  mOrderOption = BibleDbAdapter.TIMELY_ORDER;
            	  // Reloading with the new order re-sorts the rows; nothing else caches the old
            	  // order.
            	  fillList();
                  return true;
            case BOOK_ORDER_ID:
            	  mOrderOption = BibleDbAdapter.BOOK_ORDER;
            	  fillList();
                  return true;
            case DELETE_ALL_ID:
            	// The progress dialog is shown before the confirmation. Cancel dismisses it, while
            	// Delete leaves it up until deleteAllUnderline dismisses it from the worker.
            	mPDialog = new ProgressDialog(this);
            	mPDialog.setIndeterminate(true);
            	mPDialog.setCancelable(true);
            	mPDialog.setMessage( getResources().getString(R.string.txt_delete_all_data) );
            	
            	mPDialog.show();
            	  
            	new AlertDialog.Builder(UnderlineList.this)
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setTitle( getResources().getString(R.string.text_delete_all_underlines) )
        		.setMessage( getResources().getString(R.string.text_ask_to_delete_all_my_underlines))
        		.setPositiveButton(R.string.menu_delete,  new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					// The database work runs off the UI thread. The worker field is
        					// overwritten on each confirmation.
        					worker = new Thread(new Runnable() {

                                public void run() {
                                	deleteAllUnderline();
                                }
                                });
                        		worker.start();	
        				}
        			})
        		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					mPDialog.dismiss();
        				}
        			})
        		.create().show();
            	
                return true;
            }

            return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            // This only works because onCreate registered the list view for context menus.
            menu.add(0, DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case DELETE_ID:
               	 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
               	 // ArrayAdapter reports an item's position as its id, so the cast gives a list
               	 // index. The fillList call below then drops the deleted row.
               	 deleteUnderline((int)info.id);
               	 fillList();
                 return true;
            }
            return super.onContextItemSelected(item);
    }
}
