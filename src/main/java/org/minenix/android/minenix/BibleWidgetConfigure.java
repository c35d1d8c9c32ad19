/*
 * Configuration screen that runs when a verse widget is placed: it lists the user's underlined
 * verses from the database and reads the widget settings from four spinners. On the create button
 * it saves the settings and any checked verses in one transaction, renders the widget at once
 * through BibleWidgetProvider.updateAppWidget, and returns RESULT_OK with the widget id. onCreate
 * first sets RESULT_CANCELED, and onResume rebuilds the list on every return to the screen. The
 * text color comes from the static gTextColor as it stands when the button is pressed.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

public class BibleWidgetConfigure extends Activity {
    private BibleDbAdapter mDbHelper;
    private ListView mListView ;
    /**
     * Backing list handed to the adapter; onResume refills it through adapter.clear and
     * adapter.add.
     */
    private ArrayList<String> mVerses = new ArrayList<String>();
    private int mOrderOption = BibleDbAdapter.BOOK_ORDER;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries the id; onCreate then
     * finishes the activity.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = BibleWidgetConfigure.this;

            int selectedBackgoundColor = ((Spinner)findViewById(R.id.WidgetBackgroundColorOption)).getSelectedItemPosition();
            int selectedItemOfUpdateTime = ((Spinner)findViewById(R.id.WidgetUpdateTime)).getSelectedItemPosition();
            int selectedItemOfDisplayOption = ((Spinner)findViewById(R.id.WidgetDisplayOption)).getSelectedItemPosition();
            int selectedItemOfAddtionalOption = ((Spinner)findViewById(R.id.WidgetDisplayAdditionalOption)).getSelectedItemPosition();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            ArrayList<String> selectedVerseStringArray = new ArrayList<String>();
            // onResume adds either one row per underline or a single placeholder row, so after it
            // has run this count is at least 1.
            if (adapter.getCount() > 0) {
                ArrayList<Integer> selectedVersePositions = getSelectedVersePositions();
                // Verses are collected only when the display option is the selected-verses mode;
                // in other modes an empty string is saved.
                if (selectedVersePositions.size() > 0 && selectedItemOfDisplayOption == Util.WIDGET_SELECTED_DISPLAY) {
                    for (Integer tempPosition : selectedVersePositions) {
                        String targetText =  mListView.getItemAtPosition(tempPosition).toString();
                        selectedVerseStringArray.add(targetText);
                    }
                }

                String selectedVerses = "";
                for (String verse : selectedVerseStringArray) {
                    // Each verse is prepended with a trailing separator, so checked rows A then B
                    // give "B" + sep + "A" + sep, in reverse of list order.
                    selectedVerses = verse + Util.VERSE_SEPERATOR + selectedVerses;
                }

                savePref(context, mAppWidgetId, getUpdateTime(selectedItemOfUpdateTime), selectedItemOfDisplayOption, selectedItemOfAddtionalOption, selectedBackgoundColor, gTextColor, selectedVerses);

                // Runs as type "NEW", which makes updateAction redraw this widget without checking
                // its interval.
                BibleWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);
            }

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };
    View.OnClickListener mOnClickListenerForTextColor = new View.OnClickListener() {
        public void onClick(View v) {
            BibleWidgetConfigure.this.showDialog(Util.WIDGET_TEXTCOLOR_ID);
        }
    };
    static final String PREFS_NAME = "org.minenix.android.minenix.BibleWidgetProvider";
    static final String PREF_PREFIX_KEY = "prefix_";
    static int gTextColor = Color.LTGRAY;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set early so backing out reports a cancel and the host does not keep the unconfigured
        // widget.
        setResult(RESULT_CANCELED);

        Util.setTitle(this, "위젯설정");

        setContentView(R.layout.biblewidget_configure);
        mListView  = (ListView)findViewById(R.id.my_widget_list);
        findViewById(R.id.make_widget_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.widget_textcolor_button).setOnClickListener(mOnClickListenerForTextColor);

        mDbHelper = new BibleDbAdapter(this);

        adapter = new UnderlineAdapterForWidget(this, R.layout.search_verse_list_item, mVerses);
        mListView.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    // Stores this widget's settings (and its chosen verses) in the database
    void savePref(Context context, int appWidgetId, int updateTime, int displayOption, int additionalOption, int backgroundColor, int TextColor, String selectedVerses) {
        mDbHelper.open();

        String transparency = "1";
        String updateInterval = updateTime + "," + Calendar.getInstance().getTimeInMillis();
        try {
            // The widget row and its verse rows commit together; on SQLException the transaction
            // ends without being marked successful, so neither is kept and the screen still
            // finishes.
            mDbHelper.getDB().beginTransaction();
            mDbHelper.createWidget(appWidgetId, "" + TextColor, "" + backgroundColor, transparency, displayOption, additionalOption, updateInterval);
            if (displayOption == Util.WIDGET_SELECTED_DISPLAY) {
                mDbHelper.createWidgetVerses(appWidgetId, selectedVerses);
            }
            mDbHelper.getDB().setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.getDB().endTransaction();
        }

        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps rows from piling up each time the activity resumes.
        adapter.clear();

        mDbHelper.open();
        Cursor underlineCursor = mDbHelper.fetchAllUnderlines(mOrderOption);

        if (underlineCursor.getCount() <= 0 ) {
            adapter.add(getString(R.string.text_widget_no_data));
        }

        while (underlineCursor.moveToNext()) {
            Integer[] temp = {0, 0, 0};

            temp[0] = underlineCursor.getInt(underlineCursor.getColumnIndex("book_id"));
            temp[1] = underlineCursor.getInt(underlineCursor.getColumnIndex("chapter_no"));
            temp[2] = underlineCursor.getInt(underlineCursor.getColumnIndex("verse_no"));
            String bibVer = underlineCursor.getString(underlineCursor.getColumnIndex("ver"));

            // The book-name array is built once from the preference and cached in a Util static
            // that the widget provider reads as well.
            if (Util.gArrayForBookNameOption1 == null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                String bookNameOption1Preference = settings.getString("booknameoption1_preference", getResources().getString(R.string.default_book_name_option_1));
                Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);
            }
            // Builds "<book name> <chapter>:<verse_content> -<version name>"; for book index 2 and
            // chapter 5 this gives the third name in the array, then " 5:", the content, and the
            // version suffix.
            String content = Util.gArrayForBookNameOption1[temp[0]] + " " + temp[1] + ":" + underlineCursor.getString(underlineCursor.getColumnIndex("verse_content")) + " -" + Util.getBibleVerName(getResources(), bibVer);
            adapter.add(content);
        }
        underlineCursor.close();
        mDbHelper.close();
    }

    ArrayList<Integer> getSelectedVersePositions() {
        ListView targetListView = mListView;
        ArrayList<Integer> selectedVersePositions = new ArrayList<Integer>();

        // Holds entries for both checked and unchecked rows, so only true values are kept. It is
        // null when the list's choice mode is none.
        SparseBooleanArray sparseBoolean = targetListView.getCheckedItemPositions();
        if (sparseBoolean != null) {
            for (int i = 0; i < sparseBoolean.size(); i++) {
                if (sparseBoolean.valueAt(i)) {
                    selectedVersePositions.add(sparseBoolean.keyAt(i));
                }
            }
        }

        return selectedVersePositions;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return Util.getDialog(this, id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Drops the managed copy of the dialog, so each later showDialog builds a new one through
        // onCreateDialog.
        removeDialog(id);
    }

    private ArrayAdapter<String> adapter;

    /**
     * Maps spinner positions 0 to 5 to 1, 2, 4, 12, 24 and 48 times THIRTY_MINUTES; for example
     * position 3 gives twelve times. Any other position keeps the single-interval default. The
     * result is compared against millisecond timestamps in BibleWidgetProvider.
     */
    int getUpdateTime(int position) {
        int time = Util.THIRTY_MINUTES;
        switch (position) {
            case 0:
                time = Util.THIRTY_MINUTES;
                break;
            case 1:
                time = Util.THIRTY_MINUTES * 2;
                break;
            case 2:
                time = Util.THIRTY_MINUTES * 4;
                break;
            case 3:
                time = Util.THIRTY_MINUTES * 12;
                break;
            case 4:
                time = Util.THIRTY_MINUTES * 24;
                break;
            case 5:
                time = Util.THIRTY_MINUTES * 48;
                break;
        }

        return time;
    }
}
