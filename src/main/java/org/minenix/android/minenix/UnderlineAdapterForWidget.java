/*
 * Variant of the underline list for a checkable ListView: each verse string is split into a
 * two-token reference and its text, and rows the list reports as checked are drawn with text and
 * background colors swapped. Colors are reloaded from Util for every row, while the text size
 * stays fixed at 15.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UnderlineAdapterForWidget extends ArrayAdapter<String> {
	Context mContext;
	
	ArrayList<String> mVerses;
	int mTextViewResourceId;
	
	float mTextSize = 15F;
	int mFontColor = Color.LTGRAY;
	int mBackgroundColor = Color.BLACK;
	
	public UnderlineAdapterForWidget(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		mTextViewResourceId = textViewResourceId;
		mContext = context;
		mVerses = objects;
		
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
	}
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
        	// The context must be an Activity, since it is cast to get the inflater.
        	LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        	item = inflater.inflate(mTextViewResourceId, null);
        }
        
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
        
        // The parent must be a ListView, since its checked state is read here; the state is looked
        // up on each draw, so a changed check shows once the row is redrawn.
        setItemStyle(item, mVerses.get(position), ((ListView) parent).isItemChecked(position));	//	항목 내용 변경

        return item;
    }
    
    void setItemStyle(View item, String verse, boolean isChecked) {
    	TextView num = (TextView) item.findViewById(R.id.verse_num);
    	TextView label = (TextView) item.findViewById(R.id.verse_content);
    	
    	// As in UnderlineAdapter, for "a b rest" the text starts at offset 3.
    	String [] temp = verse.split(" ");
    	num.setText(temp[0] + " " + temp[1]);
    	label.setText(verse.substring(temp[0].length() + temp[1].length() + 1));
    	label.setTypeface(Util.getTypeFaceByBibleVerName(verse));
    	
		// The reference is drawn at 11.25, three quarters of 15.
		num.setTextSize(mTextSize * 0.75F);
		// 선택된 항목은 글자색과 배경색을 반전하여 표시한다.
		if (!isChecked) { num.setTextColor(mFontColor); num.setBackgroundColor(mBackgroundColor); } else { num.setTextColor(mBackgroundColor); num.setBackgroundColor(mFontColor); }
		
		label.setTextSize(mTextSize);
		if (!isChecked) { label.setTextColor(mFontColor); label.setBackgroundColor(mBackgroundColor); } else { label.setTextColor(mBackgroundColor); label.setBackgroundColor(mFontColor); }
    }
}
