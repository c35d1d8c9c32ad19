/*
 * Draws verse widgets from the per-widget rows that the configuration screen saves. onUpdate and
 * updateAppWidget both go through updateAction. For each id it reads the stored colors, display
 * mode and interval, then picks a layout by background code. When a refresh is due it picks a
 * random verse, either from all underlines or from that widget's saved verses, trims it by the
 * additional option, and sets the text, color and a tap action that opens BookList. Static Util
 * restart flags force one refresh per widget type and are cleared afterward; onDeleted removes the
 * rows.
 */
package org.minenix.android.minenix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Random;

public class BibleWidgetProvider extends AppWidgetProvider {
    private BibleDbAdapter mDbHelper;
    static int mOrderOption = BibleDbAdapter.BOOK_ORDER;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // mDbHelper is never assigned in this class, so updateAction creates its own helper here.
        updateAction(context, appWidgetManager, appWidgetIds, mDbHelper, "4X1");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        deleteAction(context, appWidgetIds);
    }

    /**
     * An empty verse yields the no-selected-verse message. Option 1 cuts from the last " -" (or,
     * failing that, the last "("), removing the version suffix. Option 2 keeps text from the first
     * colon, then drops everything through the first space. Option 3 does both, and other values
     * return the text unchanged. For example, "Ps 23:1 text -V" becomes "Ps 23:1 text" with option
     * 1, "text -V" with option 2 and "text" with option 3.
     */
    static String getContentByAdditionalOption(Context context, int appWidgetId, int additionalOption, String verse) {
        String temp = verse;
        if (temp.equals("")) {
            temp = context.getResources().getString(R.string.text_widget_no_selected_verse);
        }
        else {
            switch (additionalOption) {
                case 1 :
                    if (temp.lastIndexOf(" -") >= 0) {
                        temp = temp.substring(0, temp.lastIndexOf(" -"));
                    }
                    else if (temp.lastIndexOf("(") >= 0) {
                        temp = temp.substring(0, temp.lastIndexOf("("));
                    }
                    break;
                case 2 :
                    if (temp.lastIndexOf(":") >= 0) {
                        temp = temp.substring(temp.indexOf(":"));
                    }

                    // With no space, indexOf returns -1, so the cut starts at 0 and the text stays
                    // whole.
                    temp = temp.substring(temp.indexOf(" ") + 1);
                    break;
                case 3 :
                    if (temp.lastIndexOf(" -") >= 0) {
                        temp = temp.substring(0, temp.lastIndexOf(" -"));
                    }
                    else if (temp.lastIndexOf("(") >= 0) {
                        temp = temp.substring(0, temp.lastIndexOf("("));
                    }

                    if (temp.lastIndexOf(":") >= 0) {
                        temp = temp.substring(temp.indexOf(":"));
                    }

                    temp = temp.substring(temp.indexOf(" ") + 1);
                    break;
            }
        }

        return temp;
    }

    /**
     * Due when the elapsed time exceeds the interval minus three minutes. With interval 3600000,
     * last update 0 and now 3500000: 3500000 > 3420000, so it is due. A due result also saves
     * "interval,now", so the next check counts from this moment.
     */
    static boolean isTimeToUpdate(BibleDbAdapter dbHelper, int widgetId, long updateInterval, long recentUpdatedTime) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Three minutes of slack so a slightly early update still counts
        if (currentTime - recentUpdatedTime > updateInterval - 180000L) {
            dbHelper.updateWidgetUpdatedTime(widgetId, updateInterval + "," + currentTime);
            return true;
        }

        return false;
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int[] appWidgetIds = { appWidgetId };

        BibleDbAdapter dbHelper = new BibleDbAdapter(context);
        updateAction(context, appWidgetManager, appWidgetIds, dbHelper, "NEW");
    }

    public static void updateAction(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, BibleDbAdapter dbHelper, String widgetType) {
        if (dbHelper == null) dbHelper = new BibleDbAdapter(context);
        // Types without a flag, including "NEW", default to forcing a refresh.
        boolean phoneRestart = true;
        if (widgetType.equals("4X1")) {
            phoneRestart = Util.gPhoneRestart;
        }
        else if (widgetType.equals("2X1")) {
            phoneRestart = Util.gPhoneRestart2X1;
        }
        else if (widgetType.equals("2X2")) {
            phoneRestart = Util.gPhoneRestart2X2;
        }
        else if (widgetType.equals("3X2")) {
            phoneRestart = Util.gPhoneRestart3X2;
        }
        else if (widgetType.equals("3X1")) {
            phoneRestart = Util.gPhoneRestart3X1;
        }

        dbHelper.open();
        // A null id array skips the loop but still clears the restart flag and closes the helper.
        for (int i = 0; appWidgetIds != null && i < appWidgetIds.length; i++) {
            int backgroundType;
            int textColor;

            RemoteViews views;

            Cursor widgetInfo = dbHelper.fetchWidgetInfo(appWidgetIds[i]);
            String content;
            if (widgetInfo.getCount() > 0) {
                // Colors are stored as strings, so a non-numeric value makes parseInt throw here.
                textColor = Integer.parseInt(widgetInfo.getString(widgetInfo.getColumnIndex("text_color")));
                backgroundType = Integer.parseInt(widgetInfo.getString(widgetInfo.getColumnIndex("background_color")));
                int displayType = widgetInfo.getInt(widgetInfo.getColumnIndex("display_type"));

                int widgetLayoutID;

                switch (backgroundType) {
                    case Util.BLACK: widgetLayoutID = R.layout.widget_verse;
                        break;
                    // Code 1 is a literal rather than a Util constant and selects the layout
                    // without a background; unknown codes fall back to the black layout.
                    case 1: widgetLayoutID = R.layout.widget_verse_none;
                        break;
                    case Util.WHITE: widgetLayoutID = R.layout.widget_verse_white;
                        break;
                    case Util.RED: widgetLayoutID = R.layout.widget_verse_red;
                        break;
                    case Util.ORANGE: widgetLayoutID = R.layout.widget_verse_orange;
                        break;
                    case Util.YELLOW: widgetLayoutID = R.layout.widget_verse_yellow;
                        break;
                    case Util.GREEN: widgetLayoutID = R.layout.widget_verse_green;
                        break;
                    case Util.BLUE: widgetLayoutID = R.layout.widget_verse_blue;
                        break;
                    case Util.NAVY: widgetLayoutID = R.layout.widget_verse_navy;
                        break;
                    case Util.PURPLE: widgetLayoutID = R.layout.widget_verse_purple;
                        break;
                    case Util.BLACK_FLEX: widgetLayoutID = R.layout.widget_verse_flex;
                        break;
                    case Util.WHITE_FLEX: widgetLayoutID = R.layout.widget_verse_white_flex;
                        break;
                    case Util.RED_FLEX: widgetLayoutID = R.layout.widget_verse_red_flex;
                        break;
                    case Util.ORANGE_FLEX: widgetLayoutID = R.layout.widget_verse_orange_flex;
                        break;
                    case Util.YELLOW_FLEX: widgetLayoutID = R.layout.widget_verse_yellow_flex;
                        break;
                    case Util.GREEN_FLEX: widgetLayoutID = R.layout.widget_verse_green_flex;
                        break;
                    case Util.BLUE_FLEX: widgetLayoutID = R.layout.widget_verse_blue_flex;
                        break;
                    case Util.NAVY_FLEX: widgetLayoutID = R.layout.widget_verse_navy_flex;
                        break;
                    case Util.PURPLE_FLEX: widgetLayoutID = R.layout.widget_verse_purple_flex;
                        break;
                    default: widgetLayoutID = R.layout.widget_verse;
                        break;
                }

                views = new RemoteViews(context.getPackageName(), widgetLayoutID);
                int contentDisplayType = widgetInfo.getInt(widgetInfo.getColumnIndex("content_display_type"));

                // Index 0 is the interval and index 1 the time of the last refresh, as written by
                // savePref and isTimeToUpdate.
                long updateInterval = Long.parseLong(widgetInfo.getString(widgetInfo.getColumnIndex("update_interval")).split(",")[0]);
                long recentUpdatedTime = Long.parseLong(widgetInfo.getString(widgetInfo.getColumnIndex("update_interval")).split(",")[1]);

                // Short-circuit order means isTimeToUpdate, and its write of a new timestamp, runs
                // only when neither the restart flag nor "NEW" already forces the refresh.
                if (phoneRestart || widgetType.equals("NEW") || isTimeToUpdate(dbHelper, appWidgetIds[i], updateInterval, recentUpdatedTime)) {
                    if (displayType == Util.WIDGET_RANDOM_DISPLAY) {
                        Cursor underlineCursor = dbHelper.fetchAllUnderlines(mOrderOption);

                        if (underlineCursor.getCount() > 0) {
                            // nextInt(count) returns 0 to count-1, so the cursor always lands on
                            // an existing row.
                            underlineCursor.moveToPosition(new Random().nextInt(underlineCursor.getCount()));

                            Integer[] temp = {0, 0};

                            temp[0] = underlineCursor.getInt(underlineCursor.getColumnIndex("book_id"));
                            temp[1] = underlineCursor.getInt(underlineCursor.getColumnIndex("chapter_no"));
                            String bibVer = underlineCursor.getString(underlineCursor.getColumnIndex("ver"));

                            if (Util.gArrayForBookNameOption1 == null) {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                String bookNameOption1Preference = settings.getString("booknameoption1_preference", context.getResources().getString(R.string.default_book_name_option_1));
                                Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(context, bookNameOption1Preference);
                            }
                            content = Util.gArrayForBookNameOption1[temp[0]] + " " + temp[1] + ":" + underlineCursor.getString(underlineCursor.getColumnIndex("verse_content")) + " -" + Util.getBibleVerName(context.getResources(), bibVer);
                            content = getContentByAdditionalOption(context, appWidgetIds[i], contentDisplayType, content);
                        } else {
                            content = context.getResources().getString(R.string.text_widget_no_underline);
                        }
                        underlineCursor.close();
                    } else {
                        // Any mode other than random reads only the verse strings saved for this
                        // widget id.
                        Cursor underlineCursor = dbHelper.fetchWidgetVerses(appWidgetIds[i]);

                        if (underlineCursor.getCount() > 0) {
                            underlineCursor.moveToPosition(new Random().nextInt(underlineCursor.getCount()));
                            content = underlineCursor.getString(underlineCursor.getColumnIndex("verse"));
                            content = getContentByAdditionalOption(context, appWidgetIds[i], contentDisplayType, content);
                        } else {
                            content = context.getResources().getString(R.string.text_widget_no_selected_verse);
                        }
                        underlineCursor.close();
                    }
                } else {
                    // Not due yet: leave this widget as it is
                    widgetInfo.close();
                    continue;
                }
            } else {
                // An id with no stored row still gets a widget, in the default layout and light
                // gray, saying it is not available.
                views = new RemoteViews(context.getPackageName(), R.layout.widget_verse);
                textColor = Color.LTGRAY;
                content = context.getResources().getString(R.string.text_widget_not_available);
            }

            views.setTextColor(R.id.appwidget_text, textColor);
            views.setTextViewText(R.id.appwidget_text, content);

            Intent intent = new Intent(context, BookList.class);
            // Request code 0 and flags 0 are the same for every widget, so all widgets get the
            // same PendingIntent to BookList.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);

            widgetInfo.close();

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }

        // Clearing the flag after the loop lets later updates of this type follow each widget's
        // interval.
        if (widgetType.equals("4X1")) {
            Util.gPhoneRestart = false;
        }
        else if (widgetType.equals("2X1")) {
            Util.gPhoneRestart2X1 = false;
        }
        else if (widgetType.equals("2X2")) {
            Util.gPhoneRestart2X2 = false;
        }
        else if (widgetType.equals("3X2")) {
            Util.gPhoneRestart3X2 = false;
        }
        else if (widgetType.equals("3X1")) {
            Util.gPhoneRestart3X1 = false;
        }

        dbHelper.close();
    }

    /**
     * Removes the stored row of each deleted id, using its own helper.
     */
    public static void deleteAction(Context context, int[] appWidgetIds) {
        BibleDbAdapter mDbHelper = new BibleDbAdapter(context);
        mDbHelper.open();
        for (int i = 0; i < appWidgetIds.length; i++) {
            mDbHelper.deleteWidget(appWidgetIds[i]);
        }
        mDbHelper.close();
    }
}
