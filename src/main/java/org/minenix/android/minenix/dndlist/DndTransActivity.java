/*
 * Lets the user reorder the installed Bible versions by drag and drop and pick a text colour for
 * one of them. The list holds display names built from the ordered version codes. A drag sets a
 * flag, and a later drop moves the name from one position to another. When the activity stops, the
 * names are mapped back to version codes and the whole order is saved with the colour table.
 */
package org.minenix.android.minenix.dndlist;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.minenix.android.minenix.BibleDbAdapter;
import org.minenix.android.minenix.R;
import org.minenix.android.minenix.Util;

public class DndTransActivity extends ListActivity implements DndListView.DragListener, DndListView.DropListener {
	DndListView lstInfoType;
	private ArrayList<String> data = new ArrayList<String>();
	private boolean isDnd = false;
	private ArrayAdapter<String> mAdapter;
	private BibleDbAdapter mDbHelper;
	public static String mClickedVerCode;
	
    /** Called when the activity was first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dndlist);
        
        lstInfoType = (DndListView) findViewById(android.R.id.list);
        Util.setTitle(this, getResources().getString(R.string.text_ver_setting));
        
        mDbHelper = new BibleDbAdapter(this);
        
        // The codes arrive already ordered, so the list starts in the saved order.
        ArrayList<String> arrBibleCode = Util.getOrderedVerCodeAndTextColor(Util.getExistingBibleCode(this));
        for(String bibleVerCode : arrBibleCode){
        	data.add(Util.getBibleVerName(getResources(), bibleVerCode));
        }
        mAdapter = new DndAdapter(this, R.layout.dnd_list_item, data);
        setListAdapter(mAdapter);
        
        lstInfoType.setDragListener(this);
        lstInfoType.setDropListener(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    public void refreshListView(){
    	mAdapter.notifyDataSetChanged();        
    }
    @Override
    public void drag(int from, int to) {
		// A drop only moves an item when at least one drag callback has fired since the last move.
		if ( !isDnd )
			isDnd = true;
    }
    @Override
    public void drop(int from, int to)
    {
        // Removing and then inserting shifts the items in between. For example, with [A, B, C],
        // moving from 0 to 2 gives [B, C] and then [B, C, A].
        if ( isDnd && from != to ) {
            String item = data.remove(from);
            data.add(to, item);
            isDnd = false;
            mAdapter.notifyDataSetChanged();
        }
    }    
    @Override
    protected void onStop() {
    	super.onStop();
        // All stored version settings are deleted before the current order is written, so the
        // table ends up holding only this list, in list order.
        mDbHelper.open();
        mDbHelper.deleteAllVerSetting();
        
        ArrayList<String> arrBibleCode = new ArrayList<String>();
        // Each display name is mapped back to its version code, the reverse of the mapping done in
        // onCreate.
        for(String temp : data){
        	arrBibleCode.add(Util.getVersionCode(getResources(), Util.getBibleIndex(getResources(), temp)));
        }

    	mDbHelper.createVerOrder(arrBibleCode, Util.gVerTextColor);
    	mDbHelper.close();    	
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
		// The clicked version code is stored in a static field before the VER_TEXT_COLOR_ID dialog is shown.
		mClickedVerCode = Util.getVersionCode(getResources(), Util.getBibleIndex(getResources(), data.get(position)));
    	showDialog(Util.VER_TEXT_COLOR_ID);
    }    
    @Override
    protected Dialog onCreateDialog(int id) {
        return Util.getDialog(this, id);
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Removing the managed dialog makes the next showDialog call build a new one through
        // onCreateDialog.
        removeDialog(id);
    }    
}
