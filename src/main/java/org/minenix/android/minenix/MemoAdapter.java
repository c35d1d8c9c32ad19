/*
 * Renders each memo list string as two text views: the text before the first newline goes in
 * verse_num and the rest goes in verse_content. Font size, line spacing and colours come from
 * Util's global settings and are read again on every getView, so a changed setting shows on the
 * next redraw without a new adapter.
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

public class MemoAdapter extends ArrayAdapter<String> {
    int mTextViewResourceId;
    Context mContext;
    ArrayList<String> mVerses;
    float mTextSize = 20.0f;        
    float mLineSpacing = 0.0f; 
    int mFontColor = Color.LTGRAY;
    int mBackgroundColor = Color.BLACK;
    public MemoAdapter(Context context, int textViewResourceId,
            ArrayList<String> verses) {
        super(context, textViewResourceId, verses);               
        mTextViewResourceId = textViewResourceId;
        mContext = context;
        mVerses = verses;
        
        mTextSize = Util.gTextSize;
        mLineSpacing = Util.gLineSpacing;        
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            // Inflating through the Activity's inflater means the context passed in must be an
            // Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            item = inflater.inflate(mTextViewResourceId, null);
        }
        mTextSize = Util.gTextSize;
        mLineSpacing = Util.gLineSpacing;
        mBackgroundColor = Util.gBackgroundColor;
        mFontColor = Util.gTextColor;
               
        setItemStyle(item, mVerses.get(position));

        return item;
    }
    
    void setItemStyle(View item, String verse) {        
        TextView num = ((TextView) item.findViewById(R.id.verse_num));
        TextView label = ((TextView) item.findViewById(R.id.verse_content));	

        // 첫 줄은 구절 위치, 나머지는 내용
        String[] temp = verse.split("\n", 2);
        
        num.setText(temp[0]);
        label.setText(temp.length > 1 ? temp[1] : "");
        
        // The position label is three quarters of the body size, so a size of 20 gives 15.
        num.setTextSize(mTextSize * 0.75F);
        num.setTextColor(mFontColor);
        num.setBackgroundColor(mBackgroundColor);
        label.setTextSize(mTextSize);
        label.setLineSpacing(mLineSpacing, 1);
        label.setTextColor(mFontColor);
        label.setBackgroundColor(mBackgroundColor);
    }
}
