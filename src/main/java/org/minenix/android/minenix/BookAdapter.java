/*
 * List adapter for book names that colors each row by read state: one color for fully read,
 * another for in progress, and a transparent black otherwise. The state array must be supplied
 * through setReadCheckBooleanList before rows are drawn, since setItemStyle indexes it by row
 * position. Rows reuse convertView when given one, and inflation casts the context to Activity.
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

public class BookAdapter extends ArrayAdapter<String> {
    private int mTextViewResourceId;
    private Context mContext;

    private String[] mBooks;

    /**
     * Highest position drawn so far; only ever raised in getView.
     */
    private int mLastBookPosition = 0;

    private int[] mIsReadChecked;

    public BookAdapter(Context context, int textViewResourceId, String[] objects, int type) {
        super(context, textViewResourceId, objects);
        mTextViewResourceId = textViewResourceId;
        mContext = context;
        mBooks = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            item = inflater.inflate(mTextViewResourceId, null);
        }

        if (mLastBookPosition < position) mLastBookPosition = position;

        setItemStyle(item, mBooks[position], position);

        return item;
    }

    void setItemStyle(View item, String bookName, int position) {
        TextView tvBookName = (TextView) item.findViewById(R.id.book_name);
        tvBookName.setText(bookName);

        // Indexed by list position, so the array must have at least as many entries as there are
        // books.
        if (mIsReadChecked[position] == Util.READ_ALL) {
            tvBookName.setBackgroundColor(Util.gColorForChecked);
        }
        else if (mIsReadChecked[position] == Util.READING) {
            tvBookName.setBackgroundColor(Util.gColorForReading);
        }
        else {
            tvBookName.setBackgroundColor(Color.argb(Util.gTransparentOffset, 0, 0, 0));
        }
    }

    void setReadCheckBooleanList(int[] readCheck) {
        mIsReadChecked = readCheck;
    }
}
