/*
 * Lists stored verse strings for an underline view, splitting each into a two-token reference and
 * its text and styling both with Util's current text size, spacing and colors, which getView
 * reloads before each row. The font is chosen from the whole verse string through
 * Util.getTypeFaceByBibleVerName.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class UnderlineAdapter extends ArrayAdapter<String> {
	Context mContext;
	
	ArrayList<String> mVerses;
	int mTextViewResourceId;
	
	float mTextSize = 20F;
	float mLineSpacing = 0F;
	int mFontColor = Color.LTGRAY;
	int mBackgroundColor = Color.BLACK;
	
	public UnderlineAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		mTextViewResourceId = textViewResourceId;
		mContext = context;
		mVerses = objects;
		
        mTextSize = Util.gTextSize;
        mLineSpacing = Util.gLineSpacing;
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
	}
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
        	// The context must be an Activity, since it is cast to get the inflater; recycled rows
        	// skip inflation.
        	LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        	item = inflater.inflate(mTextViewResourceId, null);
        }
        
        mTextSize = Util.gTextSize;
        mLineSpacing = Util.gLineSpacing;
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
        
        setItemStyle(item, mVerses.get(position));	//	항목 내용 변경

        return item;
    }
    
    void setItemStyle(View item, String verse) {
    	TextView num = (TextView) item.findViewById(R.id.verse_num);
    	TextView label = (TextView) item.findViewById(R.id.verse_content);
    	
    	// The first two space-separated tokens form the reference; for "a b rest" the text is
    	// taken from offset 1+1+1 = 3, giving " rest" with its leading space.
    	String [] temp = verse.split(" ");
    	num.setText(temp[0] + " " + temp[1]);
    	label.setText(verse.substring(temp[0].length() + temp[1].length() + 1));
    	label.setTypeface(Util.getTypeFaceByBibleVerName(verse));
    	
		// The reference is drawn at three quarters of the verse text size.
		num.setTextSize(mTextSize * 0.75F);
		num.setTextColor(mFontColor);
		num.setBackgroundColor(mBackgroundColor);
		
		label.setTextSize(mTextSize);
		label.setLineSpacing(mLineSpacing, 1);
		label.setTextColor(mFontColor);
		label.setBackgroundColor(mBackgroundColor);
    }
}
