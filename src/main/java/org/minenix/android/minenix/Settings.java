package org.minenix.android.minenix;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Preference screen whose entries open dialogs built by Util.getDialog. Each entry is keyed by the
 * numeric id passed to showDialog, so these ids must be ones Util.getDialog recognizes.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		Util.setTitle(this);
		
		Preference customPref;
		
		// findPreference returns null for a key missing from the preferences XML, and the result
		// is used directly. Each key below must exist there.
		customPref = (Preference) findPreference("fontcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Returning true marks the click as handled by the dialog.
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(5);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("versedividercolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(18);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("bgcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(6);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("allreadcheckedcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(15);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("readingcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(16);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("db_backup");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(13);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("db_restore");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(14);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("underlinecolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(9);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("highlightcolor");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(10);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("change_data_root");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(11);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("search_default_preference");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(19);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("bibledata_del");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(20);
                return true;
            }
        });
        
        customPref = (Preference) findPreference("update_bible_data");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showDialog(21);
                return true;
            }
        });
	}
	
	/**
	 * Called by showDialog when no managed dialog exists for the id. All ids are delegated to
	 * Util.getDialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        return Util.getDialog(this, id);
    }

    /**
     * Because the managed instance is dropped here, the next showDialog for the same id goes
     * through onCreateDialog again. The dialog is then rebuilt with current values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        removeDialog(id);          // 다이얼로그를 재사용하지 않고 매번 새로 생성하도록 제거한다.
    }
}
