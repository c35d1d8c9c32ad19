/*
 * Shows the chapters of one book as a grid of numbered cells, five per row, and colors a cell when
 * that chapter is marked read in every selected Bible version. onCreate takes the book index from
 * the launching intent, stores it in the shared Util.gSelectedBookIndex and wires the footer
 * buttons. onResume rebuilds the whole grid each time, using the name preferences and the
 * read-check rows fetched through BibleDbAdapter. A tap on a cell saves the reading position and
 * opens VerseList. A long press opens a context menu that marks or clears the chapter or the whole
 * book; onCreateContextMenu stores the pressed cell and chapter for onContextItemSelected to use.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class ChapterTable
    extends Activity
{

    /**
     * Cells per table row. Both the row count in onResume and the cell-to-chapter formula 1 + col
     * + row * MAX_NUM_ROW_ITEM depend on it.
     */
    final int MAX_NUM_ROW_ITEM = 5;
    /**
     * Holds this activity so the anonymous listeners can start activities and show messages.
     */
    Activity act;

    Button tvBookName;
    /**
     * Zero-based book index into Util.numOfChapters and the book name arrays. The reading position
     * is saved as bookPosition + 1.
     */
    int bookPosition;
    String bookName;
    TableLayout mTableLayout;
    /**
     * Every cell in row-major order, placeholders included, so index i is chapter i + 1. The
     * whole-book menu actions rely on this order to recolor the first numOfChapters entries.
     */
    ArrayList<TextView> mTextViewList;
    /**
     * Menu ids offset from Menu.FIRST. onMenuItemSelected and onContextItemSelected switch on
     * them.
     */
    private static final int BOOKMARK_ID = Menu.FIRST;
    private static final int HISTORY_ID = Menu.FIRST + 1;
    private static final int SEL_VER_ID = Menu.FIRST + 2;
    private static final int SEL_ONE_VER_ID = Menu.FIRST + 3;
    private static final int SEARCH_ID = Menu.FIRST + 6;
    private static final int MY_UNDERLINE_LIST_ID = Menu.FIRST + 7;
    private static final int MY_MEMO_LIST_ID = Menu.FIRST + 8;
    private static final int READ_CHECK_ID = Menu.FIRST + 9;
    private static final int READ_UNCHECK_ID = Menu.FIRST + 10;
    private static final int BOOKREAD_CHECK_ID = Menu.FIRST + 11;
    private static final int BOOKREAD_UNCHECK_ID = Menu.FIRST + 12;
    private static final int SETTINGS_ID = Menu.FIRST + 13;
    private static final int REPORTISSUE_ID = Menu.FIRST + 14;

    private BibleDbAdapter mDbHelper;
    /**
     * Versions returned by Util.getSelectedBibleVerions, refreshed on every onResume. Read checks
     * are queried and written once for each entry.
     */
    ArrayList<String> selectedBibleVer;

    /**
     * onResume refills this list per version, so after its loop the list holds only the last
     * version's chapters.
     */
    ArrayList<Integer> mReadChapterList; // 읽음으로 체크한 장을 저장
    /**
     * Cell that was long-pressed, set in onCreateContextMenu so onContextItemSelected can recolor
     * it after changing the database.
     */
    TextView textViewForCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaptertable);

        tvBookName = (Button) findViewById(R.id.book_name);
        tvBookName.setOnClickListener(getOnBookNameClickListener());

        mTableLayout = (TableLayout) findViewById(R.id.table);

        // The intent extras must carry "bookPosition". The value goes into the shared
        // Util.gSelectedBookIndex, which the queries and menus below read as the current book.
        Util.gSelectedBookIndex = getIntent().getExtras().getInt("bookPosition");

        act = this;
        bookPosition = Util.gSelectedBookIndex;

        mTextViewList = new ArrayList<TextView>();
        mDbHelper = new BibleDbAdapter(this);

        mReadChapterList = new ArrayList<Integer>();

        // Notices shown at random when a placeholder cell is tapped. They are kept in the field
        // message.
        String init_message[] =
            {
            this.getResources().getString(R.string.text_holy_fruit_1),
            this.getResources().getString(R.string.text_holy_fruit_2),
            this.getResources().getString(R.string.text_holy_fruit_3),
            this.getResources().getString(R.string.text_holy_fruit_4),
            this.getResources().getString(R.string.text_holy_fruit_5),
            this.getResources().getString(R.string.text_holy_fruit_6),
            this.getResources().getString(R.string.text_holy_fruit_7),
            this.getResources().getString(R.string.text_holy_fruit_8),
            this.getResources().getString(R.string.text_holy_fruit_9) };
        message = init_message;
        initBanner();
        initFooter();
    }

    private void initBanner()
    {
    }

    private void initFooter()
    {

        // Eight footer image buttons each either open another screen, toggle stored preferences or
        // show a dialog.
        ImageButton btn_footer_menu0 = (ImageButton) findViewById(R.id.btn_footer_menu0);
        btn_footer_menu0.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 검색 버튼
                Intent i = new Intent(ChapterTable.this.getApplicationContext(), SearchView.class);
                ChapterTable.this.startActivity(i);
            }
        });

        ImageButton btn_footer_menu1 = (ImageButton) findViewById(R.id.btn_footer_menu1);
        btn_footer_menu1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 자동 스크롤
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ChapterTable.this);
                // Both autoscroll flags are read with false as the default. The toast names the
                // state being switched to, then each stored boolean is inverted and committed
                // right after it is set.
                boolean autoScrollEnabled = settings.getBoolean("autoscroll_preference", false);
                boolean autoScrollSpeed = settings.getBoolean("autoscroll_speed_preference", false);
                Toast.makeText(ChapterTable.this, autoScrollEnabled ? "disable" : "enable", Toast.LENGTH_SHORT).show();

                SharedPreferences.Editor ed = settings.edit();
                ed.putBoolean("autoscroll_preference", !autoScrollEnabled);
                ed.commit();
                ed.putBoolean("autoscroll_speed_preference", autoScrollSpeed ? false : true);
                ed.commit();
            }
        });

        ImageButton btn_footer_menu2 = (ImageButton) findViewById(R.id.btn_footer_menu2);
        btn_footer_menu2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 즐겨찾기
                Intent i = new Intent(ChapterTable.this, HistoryList.class);
                // The "selectedMenu" extra tells HistoryList which list to show, here "bookmark";
                // the next button passes "history".
                i.putExtra("selectedMenu", "bookmark");
                ChapterTable.this.startActivity(i);
            }
        });

        ImageButton btn_footer_menu3 = (ImageButton) findViewById(R.id.btn_footer_menu3);
        btn_footer_menu3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 이력
                Intent i = new Intent(ChapterTable.this, HistoryList.class);
                i.putExtra("selectedMenu", "history");
                ChapterTable.this.startActivity(i);
            }
        });

        ImageButton btn_footer_menu4 = (ImageButton) findViewById(R.id.btn_footer_menu4);
        btn_footer_menu4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 메모
                Intent i = new Intent(ChapterTable.this, MemoList.class);
                ChapterTable.this.startActivity(i);
            }
        });

        ImageButton btn_footer_menu5 = (ImageButton) findViewById(R.id.btn_footer_menu5);
        btn_footer_menu5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 좋은 말씀
                Intent i = new Intent(ChapterTable.this, UnderlineList.class);
                ChapterTable.this.startActivity(i);
            }
        });

        ImageButton btn_footer_menu6 = (ImageButton) findViewById(R.id.btn_footer_menu6);
        btn_footer_menu6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 성경 읽기 옵션
                ChapterTable.this.showDialog(Util.SEL_VER);
            }
        });

        // Opens a CustomDialogMore with five further actions.
        ImageButton btn_footer_menu7 = (ImageButton) findViewById(R.id.btn_footer_menu7);
        btn_footer_menu7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CustomDialogMore dialog = new CustomDialogMore(ChapterTable.this);
                dialog.show();
            }
        });
    }

    /**
     * Opens the given URL in whatever app handles ACTION_VIEW for the parsed Uri.
     */
    private void openBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Tapping the book name finishes this activity and returns to the screen that launched it.
     */
    View.OnClickListener getOnBookNameClickListener()
    {
        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        };
    }

    /**
     * Filled in onCreate and indexed at random by the click listener.
     */
    String[] message;

    @Override
    public void onResume()
    {
        super.onResume();

        // set title
        Util.setTitle(this);
        // 글 색상 설정 불러오기
        Util.readStylePreferences(this);

        // 책 이름 설정
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ChapterTable.this);
        // The book name preferences fall back to resource defaults. Both arrays are recomputed on
        // every resume, so a name option changed in Settings shows on return.
        String bookNameOption1Preference = settings.getString("booknameoption1_preference",
                this.getResources().getString(R.string.default_book_name_option_1));
        Util.gArrayForBookNameOption1 = Util.getArrayForBookNameOption1(bookNameOption1Preference);

        String bookNameOption2Preference = settings.getString("booknameoption2_preference",
                this.getResources().getString(R.string.default_book_name_option_2));
        Util.gArrayForBookNameOption2 = Util.getArrayForBookNameOption2(bookNameOption2Preference);

        bookName = Util.gArrayForBookNameOption1[bookPosition];
        selectedBibleVer = Util.getSelectedBibleVerions();

        bookPosition = Util.gSelectedBookIndex;
        bookName = Util.gArrayForBookNameOption1[bookPosition];
        // The label is the option-1 name, followed by the option-2 name in parentheses when that
        // array is non-null, otherwise the option-1 name alone.
        tvBookName.setText(bookName
                + (Util.gArrayForBookNameOption2 == null ? "" : "("
                        + Util.gArrayForBookNameOption2[bookPosition] + ")"));

        // The last row index is (numOfChapter - 1) / 5. For 50 chapters it is 9, giving ten full
        // rows; for 23 chapters it is 4, giving five rows, with 21, 22, 23 and two placeholders in
        // the last row.
        int numOfChapter = Util.numOfChapters[bookPosition];

        // index of the last row, starting with 0
        int indexOfLastRow = (numOfChapter - 1) / MAX_NUM_ROW_ITEM;

        mReadChapterList.clear();
        // 선택한 권에서 읽은 장만 조회
        mDbHelper.open();
        // One flag per chapter, starting true. A flag becomes false when any selected version has
        // no read check for that chapter, so only chapters read in all versions get colored. With
        // no versions selected, every flag stays true.
        ArrayList<Boolean> existCh = new ArrayList<Boolean>();
        Cursor reading = null;
        for (int j = 0; j < Util.numOfChapters[Util.gSelectedBookIndex]; j++)
        {
            existCh.add(true);
        }
        for (String biblever : selectedBibleVer)
        {

            // Rows hold chapter_no as a 1-based number, so chapter j + 1 is matched against flag
            // index j below.
            reading = mDbHelper.fetchAllReadCheckOfChapter(biblever, Util.gSelectedBookIndex);
            mReadChapterList.clear();

            while (reading.moveToNext())
            {
                mReadChapterList.add(reading.getInt(reading.getColumnIndex("chapter_no")));
            }

            for (int j = 0; j < Util.numOfChapters[Util.gSelectedBookIndex]; j++)
            {
                if (!mReadChapterList.contains(j + 1))
                {
                    existCh.set(j, false);
                }
            }
            // Each version's cursor is closed before the next query; the adapter is closed once
            // after all versions.
            reading.close();
        }
        mDbHelper.close();


        // onResume runs every time the activity comes back, so the old cells are dropped first.
        // Otherwise rows would repeat and mTextViewList indices would stop matching chapter
        // numbers.
        mTextViewList.clear();
        this.mTableLayout.removeAllViews();

        // Add rows to the table layout
        for (int row = 0; row <= indexOfLastRow; row++) // for each row
        {
            TableRow newTableRow = new TableRow(this);
            // color for row (grey color)
            newTableRow.setBackgroundColor(Color.GRAY);

            // Add items to the row
            for (int col = 0; col < MAX_NUM_ROW_ITEM; col++) // for each
                                                             // item in
                                                             // the row
            {

                // The cell number is 1 + col + row * 5; for example row 4, col 2 gives chapter 23.
                // Cells past numOfChapter get a placeholder, no long-click and no context menu,
                // but they still get the click listener.
                TextView newTextView = new TextView(this);
                // fill the cells after the last chapter with a placeholder
                if (numOfChapter < (1 + col + row * MAX_NUM_ROW_ITEM))
                {
                    // The click listener compares the cell text against this exact string to tell
                    // placeholders from chapters.
                    newTextView.setText("♥");
                    newTextView.setBackgroundColor(Color.BLACK);
                }
                else
                {
                    // The flag index is the chapter number minus one, matching how existCh was
                    // filled.
                    newTextView.setText("" + (1 + col + row * MAX_NUM_ROW_ITEM));

                    // 선택한 모든 역본에서 읽은 장에만 색상 적용
                    if (existCh.get(1 + col + row * MAX_NUM_ROW_ITEM - 1) == true)
                    {
                        newTextView.setBackgroundColor(Util.gColorForChecked);
                    }
                    else
                    {
                        newTextView.setBackgroundColor(Color.BLACK);
                    }

                    // Only numbered cells get a context menu, so onCreateContextMenu's parseInt
                    // always sees digits.
                    newTextView.setOnLongClickListener(getOnLongClickListener());
                    registerForContextMenu(newTextView);
                }

                newTextView.setTextSize(22.9F); // font size
                newTextView.setGravity(Gravity.CENTER);
                newTextView.setPadding(3, 6, 3, 6);

                TableRow.LayoutParams params = new TableRow.LayoutParams();
                params.topMargin = 1;
                params.bottomMargin = 1;
                params.leftMargin = 1;
                params.rightMargin = 1;
                newTextView.setLayoutParams(params);

                // 각 행에 대해서 onClick() event listener
                newTextView.setOnClickListener(getOnClickListener());

                // Cells are added in chapter order, which is what keeps mTextViewList index i
                // equal to chapter i + 1.
                mTextViewList.add(newTextView);
                newTableRow.addView(newTextView);
            }

            // 테이블 행 추가
            mTableLayout.addView(newTableRow);
        }

        // Stretching all columns spreads the five cells across the table's full width.
        mTableLayout.setStretchAllColumns(true); // allows the table
                                                 // columns to be
                                                 // stretchable
    }

    /**
     * Decides by the cell text. A placeholder shows a random notice. A chapter saves the position
     * as (bookPosition + 1, chapter, verse 1) through Util.saveCurentReadingPosition, then starts
     * VerseList with no extras.
     */
    View.OnClickListener getOnClickListener()
    {
        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TextView cp = (TextView) v;
                String chapter = cp.getText().toString();

                if (chapter.equals("♥"))
                {
                    Util.showMessage(act,
                            ChapterTable.this.getResources().getString(R.string.text_notice),
                            message[new Random().nextInt(message.length)]);
                }
                else
                {
                    Intent i = new Intent(act, VerseList.class);
                    Util.saveCurentReadingPosition(ChapterTable.this, bookPosition + 1,
                            Integer.parseInt(chapter), 1);
                    act.startActivity(i);
                }
            }
        };
    }

    /**
     * Opens the context menu directly and returns true, so the long press is consumed and no click
     * follows.
     */
    View.OnLongClickListener getOnLongClickListener()
    {
        return new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                openContextMenu(view);
                return true;
            }
        };
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Remembered so the selected menu action can recolor this exact cell.
        textViewForCheck = (TextView) v;
        // keep mDbHelper.open() before fetchReadCheck()
        mDbHelper.open();

        // Stored in the shared Util.gSelectedChapter, which onContextItemSelected reads.
        Util.gSelectedChapter = Integer.parseInt(((TextView) v).getText().toString());

        // 선택한 모든 역본에서 해당 장이 읽음으로 체크되어 있는 지 확인
        boolean Allchecked = true;
        // Allchecked stays true only if every selected version returns at least one row for this
        // book and chapter. With two versions and one missing, the menu offers marking the chapter
        // as read.
        for (String biblever : selectedBibleVer)
        {
            // Read checks are stored and looked up in the default check table, the same one that
            // create and delete use below.
            Cursor cursor = mDbHelper.fetchReadCheck(Util.gSelectedBookIndex,
                    Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE, biblever);
            if (cursor.getCount() <= 0)
            {
                Allchecked = false;
            }
            cursor.close();
        }

        // 해당 장이 속한 권 자체가 읽음으로 모두 체크되어 있는 지 확인
        boolean AllcheckedOfBook = true;
        // For each version, the count must reach the book's chapter count, and the rows must then
        // read 1, 2, 3 and so on in order. For a 3-chapter book, rows 1, 2, 3 pass and rows 1, 3
        // fail the count. The count failure leaves the outer loop; a sequence mismatch leaves only
        // the inner while.
        for (String biblever : selectedBibleVer)
        {
            Cursor curChecksInBook = mDbHelper.fetchAllReadCheckOfChapter(biblever,
                    Util.gSelectedBookIndex);

            if (curChecksInBook.getCount() < Util.numOfChapters[Util.gSelectedBookIndex])
            {
                AllcheckedOfBook = false;
                curChecksInBook.close();
                break;
            }

            int i = 1;
            while (curChecksInBook.moveToNext())
            {
                if (i != curChecksInBook.getInt(curChecksInBook
                        .getColumnIndex("chapter_no")))
                {
                    AllcheckedOfBook = false;
                    break;
                }
                i++;
            }
            curChecksInBook.close();
        }
        menu.setHeaderTitle(this.getResources().getString(R.string.text_select_menu));
        String temp;

        // If any version lacks the chapter, "check" is offered, otherwise "uncheck". The label
        // starts with the chapter number, e.g. "7 " followed by the menu text.
        if (!Allchecked)
        {
            // 해당 장 읽음 체크
            temp = Util.gSelectedChapter + " " + this.getResources().getString(R.string.menu_read_check);
            menu.add(0, READ_CHECK_ID, 0, temp);
        }
        else
        {
            // 해당 장 읽음 해제
            temp = Util.gSelectedChapter + " "
                    + this.getResources().getString(R.string.menu_read_uncheck);
            menu.add(0, READ_UNCHECK_ID, 0, temp);
        }

        // 전체 권이 읽음으로 체크되어 있다면 해당 권 전체를 읽음 해제
        if (!AllcheckedOfBook)
        {
            // The book-level label uses the option-1 book name in place of a chapter number.
            temp = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + " "
                    + this.getResources().getString(R.string.menu_readbook_check);
            menu.add(0, BOOKREAD_CHECK_ID, 0, temp);
        }
        else
        {
            temp = Util.gArrayForBookNameOption1[Util.gSelectedBookIndex] + " "
                    + this.getResources().getString(R.string.menu_readbook_uncheck);
            menu.add(0, BOOKREAD_UNCHECK_ID, 0, temp);
        }
        // Closed only after every query above, since all of them share this adapter.
        mDbHelper.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // For the same book, chapter, table and versions, deletion runs before creation, so the
        // create step starts with no rows for this chapter.
        case READ_CHECK_ID:
            mDbHelper.open();
            Util.showMessage(this, this.getResources().getString(R.string.text_notice),
                    this.getResources().getString(R.string.text_checked_as_read_in_chapter_list));
            mDbHelper.deleteReadCheckForManyVers(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,
                    selectedBibleVer);
            mDbHelper.createReadCheckForManyVers(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,
                    selectedBibleVer);
            mDbHelper.close();
            // Only the pressed cell is recolored here; the rest of the grid is redrawn from the
            // database on the next onResume.
            textViewForCheck.setBackgroundColor(Util.gColorForChecked);
            return true;
        case READ_UNCHECK_ID:
            mDbHelper.open();
            Util.showMessage(this, this.getResources().getString(R.string.text_notice),
                    this.getResources().getString(R.string.text_release_as_unread_in_chapter_list));
            mDbHelper.deleteReadCheckForManyVers(Util.gSelectedBookIndex, Util.gSelectedChapter, Util.DEFAULT_CHECK_TABLE,
                    selectedBibleVer);
            mDbHelper.close();
            textViewForCheck.setBackgroundColor(Color.BLACK);
            return true;
        // Every version's rows for the book are replaced. The first numOfChapters cells are then
        // colored, which works because placeholders come after all chapters in mTextViewList.
        case BOOKREAD_CHECK_ID:
            mDbHelper.open();
            Util.showMessage(this, this.getResources().getString(R.string.text_notice),
                    this.getResources()
                            .getString(R.string.text_checked_as_read_whole_book_in_chapter_list));
            mDbHelper.deleteReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
            mDbHelper.createReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
            mDbHelper.close();
            for (int i = 0; i < Util.numOfChapters[Util.gSelectedBookIndex]; i++)
            {
                this.mTextViewList.get(i).setBackgroundColor(Util.gColorForChecked);
            }
            return true;
        // Removes the book's read checks for every selected version and turns the chapter cells
        // black.
        case BOOKREAD_UNCHECK_ID:
            mDbHelper.open();
            Util.showMessage(this, this.getResources().getString(R.string.text_notice),
                    this.getResources().getString(
                            R.string.text_release_as_unread_whole_book_in_chapter_list));
            mDbHelper.deleteReadCheckOfBookForManyVers(Util.gSelectedBookIndex, Util.DEFAULT_CHECK_TABLE, selectedBibleVer);
            mDbHelper.close();
            for (int i = 0; i < Util.numOfChapters[Util.gSelectedBookIndex]; i++)
            {
                this.mTextViewList.get(i).setBackgroundColor(Color.BLACK);
            }
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    /*
     * 옵션 메뉴
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds no items of its own. Returning true still lets the menu be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // The HistoryList intent serves the bookmark and history cases; the other cases build
        // their own intent. Unmatched ids go to the superclass.
        Intent i = new Intent(this, HistoryList.class); // 즐겨찾기, history
        switch (item.getItemId())
        {
        case BOOKMARK_ID:
            i.putExtra("selectedMenu", "bookmark");
            startActivity(i);
            return true;
        case HISTORY_ID:
            i.putExtra("selectedMenu", "history");
            startActivity(i);
            return true;
        case SEL_VER_ID:
            showDialog(Util.SEL_VER);
            return true;
        case SEL_ONE_VER_ID:
            showDialog(Util.SEL_ONE_VER);
            return true;
        case MY_UNDERLINE_LIST_ID:
            i = new Intent(this, UnderlineList.class);
            startActivity(i);
            return true;
        case MY_MEMO_LIST_ID:
            // memolist
            i = new Intent(this, MemoList.class);
            startActivity(i);
            return true;
        case SEARCH_ID:
            i = new Intent(this, SearchView.class);
            // SearchView receives the current book index as "selectedBookIndex".
            i.putExtra("selectedBookIndex", Util.gSelectedBookIndex);
            startActivity(i);
            return true;
        case SETTINGS_ID:
            i = new Intent(this, Settings.class);
            startActivity(i);
            return true;
        case REPORTISSUE_ID:
            Util.sendIssueReport();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        default:
            // Every dialog id, including SEL_VER, SEL_ONE_VER and HELP, is built by
            // Util.getDialog.
            return Util.getDialog(this, id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Removing the cached dialog makes the next showDialog call onCreateDialog again. Other
        // ids such as Util.HELP are kept and reused.
        if (id == Util.SEL_VER || Util.SEL_ONE_VER == id)
        {
            // 역본 선택 다이얼로그를 매번 새로 만들도록 제거
            removeDialog(id);
        }
    }

    @Override
    public boolean onSearchRequested()
    {
        // Opens SearchView scoped to the current book and returns false.
        Intent i = new Intent(this, SearchView.class);
        i.putExtra("selectedBookIndex", Util.gSelectedBookIndex);
        startActivity(i);
        return false;
    }

    /**
     * A translucent, untitled dialog with five buttons. Each button performs its action and then
     * dismisses the dialog.
     */
    class CustomDialogMore extends Dialog
    {

        private Button btn_dialog_menu1;
        private Button btn_dialog_menu2;
        private Button btn_dialog_menu3;
        private Button btn_dialog_menu4;
        private Button btn_dialog_menu5;

        public CustomDialogMore(Context context)
        {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // 다이얼로그 밖의 화면은 흐리게 만들어줌
            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            // Dims whatever is behind the dialog by a factor of 0.8.
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.8f;
            getWindow().setAttributes(lpWindow);

            // setLayout must follow setContentView, because its findViewById calls need the
            // inflated layout.
            setContentView(R.layout.custom_dialog2);
            setLayout();
        }

        private void setLayout()
        {
            btn_dialog_menu1 = (Button) findViewById(R.id.btn_dialog_menu1);
            // Each button's label and visibility are set in code; the layout's own values are
            // overridden.
            btn_dialog_menu1.setText(R.string.menu_report_issue);
            btn_dialog_menu1.setVisibility(View.VISIBLE);
            btn_dialog_menu1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Util.sendIssueReport();
                    // Dismissed after the report is sent, so the dialog does not stay over the
                    // activity.
                    dismiss();
                }
            });

            btn_dialog_menu2 = (Button) findViewById(R.id.btn_dialog_menu2);
            btn_dialog_menu2.setText(R.string.menu_read_check_table);
            btn_dialog_menu2.setVisibility(View.VISIBLE);
            btn_dialog_menu2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(ChapterTable.this, ReadCheckTable.class);
                    // ReadCheckTable is started from the activity, not the dialog's context.
                    ChapterTable.this.startActivity(intent);
                    dismiss();
                }
            });

            btn_dialog_menu3 = (Button) findViewById(R.id.btn_dialog_menu3);
            btn_dialog_menu3.setText(R.string.menu_download);
            btn_dialog_menu3.setVisibility(View.VISIBLE);
            btn_dialog_menu3.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Opens AddBibleData, then closes the dialog.
                    Intent intent = new Intent(ChapterTable.this, AddBibleData.class);
                    ChapterTable.this.startActivity(intent);
                    dismiss();
                }
            });

            btn_dialog_menu4 = (Button) findViewById(R.id.btn_dialog_menu4);
            btn_dialog_menu4.setText(R.string.menu_help);
            btn_dialog_menu4.setVisibility(View.VISIBLE);
            btn_dialog_menu4.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // 도움말
                    ChapterTable.this.showDialog(Util.HELP);
                    // HELP is shown as a managed dialog of the activity through onCreateDialog.
                    // onPrepareDialog does not remove it, so later shows reuse it.
                    dismiss();
                }
            });

            btn_dialog_menu5 = (Button) findViewById(R.id.btn_dialog_menu5);
            btn_dialog_menu5.setText(R.string.menu_settings);
            btn_dialog_menu5.setVisibility(View.VISIBLE);
            btn_dialog_menu5.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // 설정
                    Intent intent = new Intent(ChapterTable.this, Settings.class);
                    // Settings changes to the book name options take effect when onResume runs on
                    // return.
                    ChapterTable.this.startActivity(intent);
                    dismiss();
                }
            });
        }
    }
}
