/*
 * Builds the settings screen from R.xml.preferences and attaches a click listener to each custom
 * preference that opens the dialog with the matching Util id, covering colors, database backup and
 * restore, the data root, search defaults, deleting Bible versions and updating Bible data. Every
 * dialog is built by Util.getDialog in onCreateDialog. onPrepareDialog removes each dialog right
 * after it is prepared, so the next showDialog with that id calls onCreateDialog again and builds
 * it anew.
 */
package org.minenix.android.minenix;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		Util.setTitle(this);
		
		Preference customPref;
		
		// findPreference returns null when the key is missing from the XML, and the result is used
		// directly, so each key looked up here must be declared there.
		customPref = findPreference("fontcolor");
        // Returning true marks the click as handled by this listener.
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.FONTCOLOR_ID);
                return true;
            }
        });
        
        // Divider, background, fully read and reading colors each open their own dialog id the
        // same way.
        customPref = findPreference("versedividercolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.VERSEDIVIDERCOLOR_ID);
                return true;
            }
        });
        
        customPref = findPreference("bgcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.BACKGROUND_ID);
                return true;
            }
        });
        
        customPref = findPreference("allreadcheckedcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.READCOLOR_ID);
                return true;
            }
        });
        
        customPref = findPreference("readingcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.READINGCOLOR_ID);
                return true;
            }
        });
        
        // Backup and restore also only open dialogs, so the actual work happens in whatever
        // Util.getDialog builds for those ids.
        customPref = findPreference("db_backup");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.DB_BACKUP);
                return true;
            }
        });
        
        customPref = findPreference("db_restore");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.DB_RESTORE);
                return true;
            }
        });
        
        customPref = findPreference("underlinecolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.UNDERLINE_ID);
                return true;
            }
        });
        
        customPref = findPreference("highlightcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.HIGHLIGHT_ID);
                return true;
            }
        });
        
        // The data root, search defaults, version deletion and data update follow the same
        // pattern; adding such a setting needs a key declared in the XML and an id that
        // Util.getDialog can build.
        customPref = findPreference("change_data_root");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.DATAROOT_ID);
                return true;
            }
        });
        
        customPref = findPreference("search_default_preference");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.SEARCH_DEFAULT_ID);
                return true;
            }
        });
        
        customPref = findPreference("bibledata_del");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.DEL_VER);
                return true;
            }
        });
        
        customPref = findPreference("update_bible_data");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(Util.UPDATE_BIBLE_DATA);
                return true;
            }
        });
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only when no managed dialog exists for the id, which
        // onPrepareDialog below ensures every time.
        return Util.getDialog(this, id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        removeDialog(id);          // 다이얼로그를 재사용하지 않고 매번 새로 생성하도록 제거한다.
    }
}
