/*
 * Lists reading history or bookmarks, chosen by the "selectedMenu" extra, from a text file whose
 * lines are a comma-separated book index, chapter and optional verse. getHistories first moves a
 * non-empty cache-directory copy of the file to Util.gDataRoot, leaving it in place if the write
 * fails, then reads the data-folder copy. readFile fills the parallel lists histories (display
 * text) and historyIndex (split fields) and sets isNoData. Tapping an entry saves it as the
 * current reading position and opens VerseList; in bookmark mode a context menu deletes one line
 * from the file and reloads.
 */
package org.minenix.android.minenix;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class HistoryList extends ListActivity {
	/**
	 * Set by readFile; while it is true, taps are ignored, so a placeholder row never opens a
	 * verse.
	 */
	boolean isNoData = true;
	TextView tvTitle;
	ArrayList<String> histories = new ArrayList<String>();
	/**
	 * Split fields of each line, kept at the same position as its text in histories.
	 */
	ArrayList<String[]> historyIndex = new ArrayList<String[]>();
	String selectedMenu = "";
	private static final int DELETE_ID = Menu.FIRST;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.historylist);
        Util.setTitle(this);
        tvTitle = (TextView)findViewById(R.id.history);   
        
        selectedMenu = getIntent().getExtras().getString("selectedMenu");
        if (selectedMenu.equals("history")) {
        	tvTitle.setText(getResources().getString(R.string.menu_history));
        }
        else {
        	// Only the bookmark list gets the delete context menu; history entries cannot be
        	// deleted here.
        	registerForContextMenu(getListView());
        	tvTitle.setText(getResources().getString(R.string.menu_bookmark));
        }
        
        fillHistories();
    }
    void fillHistories() {
		getHistories();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, histories));
	}
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	super.onListItemClick(parent, v, position, id);
    	if (!isNoData) {
    		Intent i = new Intent(this, VerseList.class);
    		// The stored book index is zero-based, hence the + 1 when saving the position.
    		int bookPosition = Integer.parseInt(historyIndex.get(position)[0]);
    		
    		i.putExtra("type", "history"); 
    		
    		// Lines with only a book and a chapter fall back to verse 1; for example, "0,3" saves
    		// book 1, chapter 3, verse 1.
    		int verPos = (historyIndex.get(position).length > 2)? Integer.parseInt(historyIndex.get(position)[2]) : 1;
    		Util.saveCurentReadingPosition(this, bookPosition + 1, Integer.parseInt(historyIndex.get(position)[1]), verPos);
    		
    		startActivity(i);
    		// Finishing closes the list, so Back from VerseList does not return to it.
    		finish();
    	}
    }
    void getHistories() {
    	histories.clear();
    	historyIndex.clear();
    	
    	//cache 폴더의 history 파일을 read
    	File cacheDir = this.getCacheDir();
    	File historyFile = new File(cacheDir, selectedMenu + ".txt");
    	
    	try {
    		//cache 폴더의 history 파일 사용시
    		//history file을 데이터 폴더로 이동하기
    		String allRawLines = readFile(historyFile);
    		// readFile set isNoData as a side effect; its placeholder row does not count. An empty
    		// cache file, or one that could not be written to the data folder, is left in place.
    		if (!isNoData) {	//histories 변수는 readFile() 함수를 호출시 값이 채워짐
    			File targetFileInSD = new File(Util.gDataRoot + File.separator + selectedMenu + ".txt");
    			try {                                    
    				FileOutputStream fos = new FileOutputStream(targetFileInSD);
    				fos.write(allRawLines.getBytes());
    				fos.close();
    				//시작에서 만들어진 history 파일을 지움
    				historyFile.delete();
    			} catch (FileNotFoundException e) {
    				
    			} catch (IOException e) {
    				
    			}  
    		}        	
    	}
    	catch (FileNotFoundException e) {
    		if (selectedMenu.equals("bookmark")) {
    			histories.add(getResources().getString(R.string.text_no_bookmark));
    		}
    		else {
        		histories.add(getResources().getString(R.string.text_no_history));
    		}
    	}

    	// Whatever the cache pass added, including its not-found placeholder, is discarded, so
    	// only the data-folder copy is shown.
    	histories.clear();
    	historyIndex.clear();
    	//history file을 데이터 폴더에서 read
    	File targetFileInSD = new File(Util.gDataRoot + File.separator + selectedMenu + ".txt");
    	try {
    		readFile(targetFileInSD);
    	}
    	catch (FileNotFoundException e) {
    		if (selectedMenu.equals("bookmark")) {
    			histories.add(getResources().getString(R.string.text_no_bookmark));
    		}
    		else {
        		histories.add(getResources().getString(R.string.text_no_history));
    		}
    	}
    }
    String readFile(File historyFile) throws FileNotFoundException{
        String strAllRawLines = "";  //파일의 전체 내용 (데이터 폴더로 옮겨 쓸 때 사용)
    	
        Scanner scanner = new Scanner(historyFile);
    	while(scanner.hasNextLine()){
		    String currentLine = scanner.nextLine();
		    // Raw lines are collected so the cache copy can be written out unchanged.
		    strAllRawLines += (currentLine + "\n"); //현재라인 끝에 \n 추가
		    String[] temp = currentLine.split(",");
		    String infoString = "";
		    // Three fields are formatted as "Name chapter:verse" and any other count as "Name
		    // chapter" plus the chapter word; field 0 indexes Util.gArrayForBookNameOption1.
		    if (temp.length == 3) {
			    infoString = Util.gArrayForBookNameOption1[Integer.parseInt(temp[0])] + " " + temp[1] + ":" + temp[2]; //성경 이름 실제 값 i.e., 창세기
		    }
		    else {
			    infoString = Util.gArrayForBookNameOption1[Integer.parseInt(temp[0])] + " " + temp[1] + " " + getResources().getString(R.string.text_chapter); //성경 이름 실제 값 i.e., 창세기
		    }
		    histories.add(infoString);
		    historyIndex.add(temp);
    	}
		scanner.close();
		
		// isNoData reflects real lines only, because it is set before the bookmark placeholder is
		// added.
		isNoData = (histories.size() == 0)? true : false;	//이 함수에서 초기화되어 목록 클릭 시 사용
		// Only bookmarks get an empty-list placeholder here, so an existing but empty history file
		// shows an empty list.
		if (selectedMenu.equals("bookmark")) {
			if (histories.size() == 0)
				histories.add(getResources().getString(R.string.text_no_bookmark));
		}        	
        return strAllRawLines;
    }
    /**
     * Rewrites the data-folder file without the line at index id; if reading fails, oldLines stays
     * empty and an empty file is written.
     */
    void deleteHistory(int id){
		String oldLines = "";
		File targetFile = new File(Util.gDataRoot + File.separator + selectedMenu + ".txt");
		try {
    	Scanner scanner = new Scanner(targetFile);
    	int i = 0;
    	while(scanner.hasNextLine()){
		    String currentLine = scanner.nextLine();
		    if (i != id) {
		    	oldLines += (currentLine + "\n"); //현재라인 끝에 \n 추가
		    }
		    i++;
    	}
		scanner.close();
		}
		catch (FileNotFoundException e) {
			
		}
		
    	try {                                    
    		FileOutputStream fos = new FileOutputStream(targetFile);
    		fos.write(oldLines.getBytes());
    		fos.close();
    	} catch (FileNotFoundException e) {
    		
    	} catch (IOException e) {
    		
    	}  
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case DELETE_ID:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); //default structure for the info parameter of onContextItemSelected(MenuItem)
            // For an ArrayAdapter the row id equals its position, which is also the line index in
            // the file.
            deleteHistory((int)info.id);
            // The list is reloaded from the file so that rows and historyIndex match the rewritten
            // lines.
            fillHistories();
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
