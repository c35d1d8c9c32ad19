/*
 * Renders search results as verse rows: each result string is split into a reference, with its
 * book abbreviation translated by getBookAcm, and verse text in a second TextView. Every
 * occurrence of the up to two keywords set through setKeywords is marked in the text with
 * background, underline or color spans chosen by Util.gUnderlineType, with countKeywordOccurrences
 * bounding each marking loop. Text size, spacing and colors are read from Util's globals on every
 * getView, so changed settings apply to rows drawn afterwards.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends ArrayAdapter<String> {
	Context mContext;
	
	ArrayList<String> mVerses;
	int mTextViewResourceId;
	
	/**
	 * These defaults are replaced by the Util values in the constructor and again before each row
	 * is styled.
	 */
	float mTextSize = 20F;
	float mLineSpacing = 0F;
	int mFontColor = Color.LTGRAY;
	int mBackgroundColor = Color.BLACK;
	
	/**
	 * An empty keyword2 skips the second marking pass.
	 */
	String keyword1 = "";
	String keyword2 = "";
	
	public SearchAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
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
    	
    	// The result is read as three space-separated tokens followed by the verse text; for "a b
    	// c rest" the reference is a, the translated b, and c, and the text starts at offset
    	// 1+1+1+3 = 6, giving "rest".
    	String [] temp = verse.split(" ");
    	num.setText(temp[0] + " " + getBookAcm(temp[1]) + " " + temp[2]);
    	String verseContent = verse.substring(temp[0].length() + temp[1].length() + temp[2].length() + 3);
    	// Searching runs on a lowercased copy, while spans are set at the same offsets on the
    	// original text that is shown.
    	String verseContentForComparing = verseContent.toLowerCase();
    	label.setText(verseContent, TextView.BufferType.SPANNABLE);
    	
    	Spannable sText = (Spannable) label.getText();
    	int i;
    	
    	int previousIndexOf = 0;
        
		// Each pass finds the next occurrence from previousIndexOf and then moves past it, so
		// matches are marked without overlap, in step with how they were counted.
		for (i=0; i<countKeywordOccurrences(keyword1, verseContentForComparing); i++) {
			previousIndexOf = verseContentForComparing.indexOf(keyword1, previousIndexOf);
			
			// Highlight types set a background color, ONLY_UNDERLINE adds an underline in
			// gUnderlineColor, color types only recolor the text, and BOTH_UNDERLINE_HIGHLIGHT
			// gets background and underline together.
			if (Util.gUnderlineType == Util.ONLY_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) {	//	형광펜 밑줄일 경우 배경색 지정
				sText.setSpan(new BackgroundColorSpan(Util.gHighlightColor), previousIndexOf, previousIndexOf + keyword1.length(), 0);
			}
			
			if (Util.gUnderlineType == Util.ONLY_UNDERLINE || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT) {	//	일반밑줄 또는 형광펜 밑줄일 경우 밑줄 지정
				sText.setSpan(new UnderlineSpan(), previousIndexOf, previousIndexOf + keyword1.length(), 0);
	        	sText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), previousIndexOf, previousIndexOf + keyword1.length(), 0);
			}
			
			if (Util.gUnderlineType == Util.ONLY_FONTCOLOR || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) {	//	색상밑줄 또는 색상형광펜 밑줄일 경우 색상 지정
	        	sText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), previousIndexOf, previousIndexOf + keyword1.length(), 0);
			}
			
			previousIndexOf += keyword1.length();
		}
		
		// The second keyword restarts its search from the start of the text.
		if (keyword2.equals("")) {
			previousIndexOf = 0;    		
		} else {
			previousIndexOf = 0;
			for (i=1; i<=countKeywordOccurrences(keyword2, verseContentForComparing); i++) {
				previousIndexOf = verseContentForComparing.indexOf(keyword2, previousIndexOf);
				
				if (Util.gUnderlineType == Util.ONLY_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) {	//	형광펜 밑줄일 경우 배경색 지정
					sText.setSpan(new BackgroundColorSpan(Util.gHighlightColor), previousIndexOf, previousIndexOf + keyword2.length(), 0);
				}
				
				if (Util.gUnderlineType == Util.ONLY_UNDERLINE || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT) {	//	일반밑줄 또는 형광펜 밑줄일 경우 밑줄 지정
					sText.setSpan(new UnderlineSpan(), previousIndexOf, previousIndexOf + keyword2.length(), 0);
					sText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), previousIndexOf, previousIndexOf + keyword2.length(), 0);
				}
				
				if (Util.gUnderlineType == Util.ONLY_FONTCOLOR || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) {	//	색상밑줄 또는 색상형광펜 밑줄일 경우 색상 지정
					sText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), previousIndexOf, previousIndexOf + keyword2.length(), 0);
				}
				
				previousIndexOf += keyword2.length();
			}
		}
		
		// The reference is drawn at three quarters of the verse text size, for example 15 for a
		// size of 20.
		num.setTextSize(mTextSize * 0.75F);
		num.setTextColor(mFontColor);
		num.setBackgroundColor(mBackgroundColor);
		
		label.setTextSize(mTextSize);
		label.setLineSpacing(mLineSpacing, 1);
		label.setTextColor(mFontColor);
		label.setBackgroundColor(mBackgroundColor);
		label.setTypeface(Util.getTypeFaceByBibleVerCode());
    }
    
    /**
     * The keyword is matched as plain text, as the search matched it, and the result is the
     * number of non-overlapping matches in the lowercased verse.
     */
    int countKeywordOccurrences(String keyword, String verse) {
    	Pattern p = Pattern.compile(keyword.toLowerCase(), Pattern.LITERAL);
    	Matcher m = p.matcher(verse.toLowerCase());

    	int count = 0;

    	while(m.find()) {
    		count++;
    	}

    	return count;
    }
    
    /**
     * Translates a book abbreviation by finding its index in KOR_ACM and returning the entry at
     * the same index of the target array, so the arrays must stay aligned book for book.
     */
    String getBookAcm(String originalBookName) {
    	String currentBookListLocale = mContext.getResources().getString(R.string.default_book_name_option_1);
    	String [] orginalAcms;
    	String [] targetAcms;
    	int i;
    	
    	// Setting 0 keeps the name as given.
    	if (currentBookListLocale.equals("0")) { return originalBookName; }	// 원문으로 기본설정
    	
    	orginalAcms = mContext.getResources().getStringArray(R.array.KOR_ACM);
    	
    	// Setting 6 targets RUS_ACM; any other value targets ENG_ACM.
    	if (currentBookListLocale.equals("6")) {
    		targetAcms = mContext.getResources().getStringArray(R.array.RUS_ACM);
    	} else {
    		targetAcms = mContext.getResources().getStringArray(R.array.ENG_ACM);
    	}
    	
    	for (i=0; i<orginalAcms.length; i++) {
    		if (orginalAcms[i].equals(originalBookName)) {
    			originalBookName = targetAcms[i];
    			return originalBookName;
    		}
    	}
    	
    	// For setting 1 the target is already ENG_ACM, so a name not found in KOR_ACM is returned
    	// unchanged.
    	if (currentBookListLocale.equals("1")) {	// 영어는 한글을 기본으로 해서 찾기 때문에 따로 영어 Acm으로 찾을 필요 없음을 의미한다.
    		return originalBookName;
    	}
    	
    	// 그렇지 않은 경우 영어의 Acm으로 위의 코드에서 찾지 않은 경우를 처리하기 위해 영어로 다시 한번 코드를 전개한다. : 현재는 러시아어에 해당
    	orginalAcms = mContext.getResources().getStringArray(R.array.ENG_ACM);
    	
    	// A second pass maps an English abbreviation to the target array; a name found in neither
    	// array is returned unchanged.
    	for (i=0; i<orginalAcms.length; i++) {
    		if (orginalAcms[i].equals(originalBookName)) {
    			originalBookName = targetAcms[i];
    			break;
    		}
    	}
    	
    	return originalBookName;
    }
    
    /**
     * Stores the keywords read by setItemStyle; rows already drawn keep their old marks until they
     * are redrawn.
     */
    public void setKeywords(String k1, String k2) {
    	keyword1 = k1;
    	keyword2 = k2;
    }
}
