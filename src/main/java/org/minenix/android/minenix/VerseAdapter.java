/*
 * Binds verse strings to list rows and decorates each row with a version divider, memo and audio
 * markers, underline-style spans and italics. getView picks the text color for the row. When
 * several versions are interleaved, that color is chosen per version. When pop-up menu mode is on
 * and the row is checked, text and background colors are swapped. getView then hands the row to
 * setItemStyle, which parses the string and fills every view. The position lists from the setters
 * must be set before the list first draws, because setItemStyle calls contains on each of them.
 * Marker clicks call back into the hosting VerseList activity with the row position.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VerseAdapter extends ArrayAdapter<String> {
	Context mContext;
	ArrayList<String> mVerses;
	/**
	 * Row positions whose verse text gets the underline-style spans; looked up on every bind.
	 */
	ArrayList<Integer> mUnderlinePositions;
	/**
	 * Verse-group indexes that carry a memo; the text for mMemoPositions.get(i) is
	 * mMemoContents.get(i), so both lists must keep the same order and length.
	 */
	ArrayList<Integer> mMemoPositions;
	ArrayList<String> mMemoContents;
	/**
	 * Row positions (not group indexes) that show the audio marker.
	 */
	ArrayList<Integer> mMp3Positions;
	
	
	float mTextSize = 20;
	float mLineSpacing = 0;
	boolean mIsBold = false;

	int mFontColor = Color.LTGRAY;
	int mBackgroundColor = Color.BLACK;

	/**
	 * Values above 1 also make getView read a leading name before the first comma of each row, to
	 * pick a per-version text color.
	 */
	int mNumOfSelectedBibleVer = 1;
	
	String currentBibleVer = "korhrv";

	boolean isNoMarginLayout = false;
	boolean isDisplayMemo = true;

	/**
	 * Marker strings prepended to the verse text, used only in the no-margin layout.
	 */
	String mMemoString = "★";
	String mMP3String = "♬";

	/**
	 * The context must be an Activity, and a VerseList for marker clicks, because getView and both
	 * click listeners cast it.
	 */
	public VerseAdapter(Context context, int resource,
			ArrayList<String> objects) {
		super(context, resource, objects);
		mContext = context;
		mVerses = objects;

	}

	public void setUnderlinePositions(ArrayList<Integer> UnderlinePositions) {
		this.mUnderlinePositions = UnderlinePositions;
	}
	
	public void setMemoPositions(ArrayList<Integer> MemoPositions) {
		this.mMemoPositions = MemoPositions;
	}
	
	public void setMemoContents(ArrayList<String> MemoContents) {
		this.mMemoContents = MemoContents;
	}
	
	public void setMp3Positions(ArrayList<Integer> mp3Positions) {
		this.mMp3Positions = mp3Positions;
	}
	
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		if (itemView == null) {
			Activity activity = (Activity) mContext;
			LayoutInflater inflater = activity.getLayoutInflater();
			itemView = inflater.inflate(R.layout.verse_list_item, null);
		}

		Integer fontColor = mFontColor;
		
		// Each row string then looks like "name,12 text"; a missing comma makes indexOf return -1
		// and substring throw. The name resolves to an index, then to a version code that keys the
		// per-version color map.
		if (mNumOfSelectedBibleVer > 1)
		{
			// textColor
			String TempString = mVerses.get(position);
			int idx1 = TempString.indexOf(",");
			String BibleName = TempString.substring(0, idx1);
			int CurrentBibleIndex = Util.getBibleIndex(mContext.getResources(),BibleName);
			String CurrentVerCodeNumber = Util.getVersionCode(mContext.getResources(),CurrentBibleIndex);		
			fontColor = Util.gVerTextColor.get(CurrentVerCodeNumber);
			if (fontColor == null || fontColor == 0 ) // 설정되어 있지 않을 경우 기본 글자색 사용
			{
				fontColor = Util.gTextColor;			
			}
			
		}
		
		
		// A checked row is drawn inverted, with the font color passed as background and the
		// adapter background as text color. With the defaults, light gray on black, a checked row
		// shows black text on light gray.
		if( Util.isPopmenuEnabled )
		{
			ListView listView = (ListView) parent;
			if(listView.isItemChecked(position) )
			{
				setItemStyle(itemView, mVerses.get(position), fontColor,
						mBackgroundColor,position,true);
			}
			else
			{
				setItemStyle(itemView, mVerses.get(position), mBackgroundColor,
						fontColor, position,false);
			}
		}
		else
		{
			setItemStyle(itemView, mVerses.get(position), mBackgroundColor,
					fontColor, position,false);
		}

		return itemView;
	}

	/**
	 * Parses a verse of the form "12 text" or "name,12 text"; idx2 is the first space and must
	 * exist, since both branches cut at it. Rows are recycled, so every view's visibility, text
	 * and colors are set again on each call.
	 */
	void setItemStyle(View itemView, String verse, int backgroundColor,
			int fontColor, int position,boolean isSelected) {

		LinearLayout verse_intro_line = (LinearLayout) itemView
				.findViewById(R.id.verse_intro_line);
		
		ImageView memo_image = (ImageView) itemView
				.findViewById(R.id.memo_image);

		TextView memo_intro = (TextView) itemView
				.findViewById(R.id.memo_in_intro_line);
		
		ImageView mp3_image = (ImageView) itemView
				.findViewById(R.id.mp3_image);		
		
		TextView verse_devider = (TextView) itemView
				.findViewById(R.id.verse_devider);
		
		TextView verse_num = (TextView) itemView
				.findViewById(R.id.verse_num);
		
		TextView verse_num_in_verse = (TextView) itemView
				.findViewById(R.id.verse_number_in_verse_line);
		
		TextView verse_content = (TextView) itemView
				.findViewById(R.id.verse_content);

		int idx1 = verse.indexOf(",");
		
		int idx2 = verse.indexOf(" ");		

		// Offset where the spans begin; it is nonzero only in the no-margin layout, where marker
		// text precedes the verse.
		int spanStart = 0;
		
		String BibleName = "";
		String prefix = "";
		String number = "";

		verse_content.setTypeface(Typeface.DEFAULT);

		// mNumOfSelectedBibleVer rows form one verse group, one row per version, and it must be at
		// least 1. With 2 versions, rows 0 and 1 are verse 0, and the divider shows above rows 0,
		// 2, 4 and so on.
		if( position%mNumOfSelectedBibleVer == 0 && mNumOfSelectedBibleVer > 1  )
		{	
			verse_devider.setVisibility(android.view.View.VISIBLE);
			verse_devider.setHeight(2);
			verse_devider.setBackgroundColor(Util.gVerseDividerColor);
		}
		else
		{
			verse_devider.setVisibility(android.view.View.GONE);
		}

		// Taken only when the comma comes before the first space. For "name,12 text" the margin
		// shows "12 name", number keeps "12" for the in-line view, and the typeface is looked up
		// from the margin text.
		if (idx1 > 0 && idx1 < idx2) {
			BibleName = verse.substring(0, idx1);
			number = verse.substring(idx1 + 1, idx2) + " "+BibleName;
			verse_num.setText(number);
			number = verse.substring(idx1 + 1, idx2);
			prefix = "";
			verse_content.setTypeface(Util.getTypeFaceByBibleVerName(verse_num.getText().toString()));
		} else {
			number = verse.substring(0, idx2);
			verse_num.setText(number+" "+prefix);
			verse_content.setTypeface(Util.getTypeFaceByBibleVerCode()); 
		}


		// Memo positions are indexed by verse group (position / mNumOfSelectedBibleVer), while
		// underline and mp3 positions are indexed by row. The memo shows only on the first row of
		// a group.
		if( mMemoPositions.contains(position/mNumOfSelectedBibleVer)
				&& position%mNumOfSelectedBibleVer == 0)
		{
			memo_image.setVisibility(android.view.View.VISIBLE);
			memo_image.setOnClickListener(getOnClickListener(position));
			
			// With memos displayed, the text appears in the intro line and also in prefix as "(★
			// text)" plus a newline; otherwise only the star and a space are prefixed.
			if (isDisplayMemo) { 
				memo_intro.setText( "("
						+ mMemoContents.get(mMemoPositions.indexOf(position/mNumOfSelectedBibleVer))
						+ ")" );
				memo_intro.setVisibility(android.view.View.VISIBLE);
															
				prefix = prefix + "(" + mMemoString + " "
						+ mMemoContents.get(mMemoPositions.indexOf(position/mNumOfSelectedBibleVer)) + ")\n";
			}
			else {
				prefix = prefix + mMemoString + " ";					
			}							
		}
		else
		{
			// 메모가 없을 경우 메모 아이콘을 숨기고 절 번호 뒤에 공백 추가
			memo_image.setVisibility(android.view.View.GONE);
			memo_intro.setText("");
			verse_num.setText(verse_num.getText()+" ");
		}
		
		if( mMp3Positions.contains(position)                            ) 
		{
			mp3_image.setVisibility(android.view.View.VISIBLE);
			mp3_image.setOnClickListener(getOnClickListenerForMP3(position));
			
			// The audio marker follows any memo marker, so a hidden memo plus audio gives "★ ♬ ".
			prefix = prefix + mMP3String + " ";                          
		}
		else
		{
			mp3_image.setVisibility(android.view.View.GONE);
		}		

		// The verse number is drawn at three quarters of the verse size; 20 gives 15.
		verse_num.setTextSize(mTextSize * 0.75f);
		verse_num.setTextColor(fontColor);
		verse_num.setBackgroundColor(backgroundColor);
		
		String content = "";
		
		// Only this layout puts prefix into the content; the number moves into the verse line and
		// the margin intro line is hidden. A prefix of "★ ♬ " gives spanStart 4.
		if ( isNoMarginLayout ) {
			verse_intro_line.setVisibility(android.view.View.GONE);
			verse_num_in_verse.setVisibility(android.view.View.VISIBLE);
			verse = verse.substring(idx2 + 1);
			content = prefix + verse;
			// Spans skip the prefix, so with a prefix of "♬ " they start at 2. In the margin layout
			// the prefix is not in content and the offset stays 0.
			spanStart = prefix.length();
			verse_num_in_verse.setText(number);
		}
		else {
			verse_intro_line.setVisibility(android.view.View.VISIBLE);
			verse_num_in_verse.setVisibility(android.view.View.GONE);
			// Here the markers appear only as icons, and spans cover the whole text from 0.
			content = verse.substring(idx2 + 1);
		}

		// 밑줄 친 구절의 경우에는 SpannableString(content) 문자열 생성 보조 메소드 사용
		if (mUnderlinePositions.contains(position)) {
			// 속성 지정을 위해 TextView에 Spannable 지원이 필요
			verse_content.setText(content, TextView.BufferType.SPANNABLE);
			
			// The cast holds because the text was just set with the SPANNABLE buffer type, so
			// spans added to it show without setting the text again.
			Spannable uText = (Spannable) verse_content.getText();
			
			// SpannableString 속성으로 ForegroundColorSpan과 UnderlineSpan을 통해
			// 글자색과 밑줄을 지정해 줄 수 있음
			
			// text 배경색 칠하기 
			if (Util.gUnderlineType == Util.ONLY_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) {   
				// Every span runs from spanStart to the end of content, so prefixed markers keep
				// the plain style.
				uText.setSpan(new BackgroundColorSpan(Util.gHighlightColor), spanStart, content.length(), 0);	
			}
			
			// 밑줄
			if ( Util.gUnderlineType == Util.ONLY_UNDERLINE || Util.gUnderlineType == Util.BOTH_UNDERLINE_HIGHLIGHT) {
				uText.setSpan(new UnderlineSpan(), spanStart, content.length(), 0);
				// 밑줄이 칠해졌을때는 text의 색깔도 진하게 처리되도록 한다
				uText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), spanStart, content.length(), 0); 
			}
			// Text 색 다르게 하기
			if (Util.gUnderlineType == Util.ONLY_FONTCOLOR || Util.gUnderlineType == Util.BOTH_HIGHLIGHT_FONTCOLOR) { 
				uText.setSpan(new ForegroundColorSpan(Util.gUnderlineColor), spanStart, content.length(), 0);
			}
			
		     // 굵게
			if (mIsBold) {
				uText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, content.length(), 0);				
			}	
		// 	ENG KJV version - [ ] 부분을 italic체로 바꾸기
		} else if( !BibleName.equals("")  && Util.getVersionCode(mContext.getResources(),Util.getBibleIndex(mContext.getResources(),BibleName)).toLowerCase().equals("engkjv")) {
		    	content = content.replace("[", "<i>");
		    	content = content.replace("]", "</i>");
			verse_content.setText(Html.fromHtml(content));
		} else if( Util.BibleVer.toLowerCase().equals("engkjv")  && BibleName.equals("")) {
		    	content = content.replace("[", "<i>");
		    	content = content.replace("]", "</i>");		
			verse_content.setText(Html.fromHtml(content));	    	
		} else {					
			verse_content.setText(content);
		}
		
		// Size, colors and spacing are applied after the text, on every bind, so recycled rows
		// never keep earlier values.
		verse_content.setTextSize(mTextSize); 

		// 배경색, 글자색
		verse_content.setBackgroundColor(backgroundColor);
		verse_content.setTextColor(fontColor);
		verse_content.setLineSpacing(mLineSpacing, 1);
		
		// The fake-bold flag is cleared explicitly because a recycled row may still carry it from
		// an earlier bind.
		if (mIsBold) {
			verse_content.setPaintFlags(verse_content.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
		} else {
			verse_content.setPaintFlags(verse_content.getPaintFlags()
					& (~Paint.FAKE_BOLD_TEXT_FLAG));
		}
		
		verse_num_in_verse.setTextSize(mTextSize * 0.75f);
		verse_num_in_verse.setBackgroundColor(backgroundColor);
		verse_num_in_verse.setTextColor(fontColor);

		// The row background matches the views, including the inverted colors of a checked row.
		itemView.setBackgroundColor(backgroundColor);
	}

	// OnClickListener 생성 시에 현재 position에 값을 유지하고 클릭 이벤트를 처리하기 위하여 사용
	View.OnClickListener getOnClickListener(final int position) {
		
		// The final position is captured so each listener reports the row it was made for; the
		// memo callback gets the row position, not the group index.
		return new View.OnClickListener() 
		{    		
			public void onClick(View v) {
				((VerseList)mContext).showMemo(position);
			}
		};
	}

	// OnClickListener 생성 시에 현재 position에 값을 유지하고 클릭 이벤트를 처리하기 위하여 사용
	View.OnClickListener getOnClickListenerForMP3(final int position) {
 
        // Same capture as the memo listener, but it asks the activity to play audio for this row.
        return new View.OnClickListener() {
                public void onClick(View v) {
    				((VerseList)mContext).playMP3(position);
                }
            };
	}
 	
 	public void setCurrentBibleVer(String BibleVer)
	{
 		currentBibleVer = BibleVer;
 	}
 
	/**
	 * Each of these setters refreshes the list at once through notifyDataSetChanged.
	 */
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
		notifyDataSetChanged();
	}

	public void setTextSize(float atextSize) {
		mTextSize = atextSize;
		notifyDataSetChanged();
	}

	public void setTextColor(int textColor) {
		mFontColor = textColor;
		notifyDataSetChanged();
	}
	
	/**
	 * This setter does not refresh the list; the new spacing shows as rows are next bound.
	 */
	public void setLineSpacing(float lineSpacing) {
		mLineSpacing = lineSpacing;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getFontColor() {
		return mFontColor;
	}
	
	/**
	 * The argument is not read; the result is the same as getBackgroundColor().
	 */
	public int getBackgroundColor(int dummy) {
		return mBackgroundColor;
	}


	public int getFontColor(int dummy) {
		return mFontColor;
	}
	/**
	 * This changes the row grouping, divider placement and memo indexing, all of which take effect
	 * when rows are next bound.
	 */
	public void setNumOfSelectedBibleVer(int numOfSelectedBibleVer) {
		this.mNumOfSelectedBibleVer = numOfSelectedBibleVer;
	}
	
	public void setIsNoMargin(boolean Value) {
		this.isNoMarginLayout = Value;
	}
	
	public void setIsMemoDisplaying(boolean Value) {
		this.isDisplayMemo = Value;
	}
	
	public void setIsBold(boolean Value) {
		this.mIsBold = Value;
	}
	
}
