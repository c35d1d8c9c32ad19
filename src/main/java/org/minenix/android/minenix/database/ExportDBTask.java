/*
 * Copies the app's database file into the Util.gDataRoot folder on a background thread, with a
 * progress dialog while it runs and a notice with the outcome afterwards. setContext must be
 * called before execute(), because onPreExecute uses the dialog and context it sets.
 * doInBackground opens the adapter only to learn the database file's path, and closes it before
 * copying.
 */
package org.minenix.android.minenix.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.minenix.android.minenix.BibleDbAdapter;
import org.minenix.android.minenix.R;
import org.minenix.android.minenix.Util;
import org.minenix.android.minenix.util.FileUtil;

public class ExportDBTask extends AsyncTask<Void, Void, Boolean> {
	
	private Context ctx;
	private ProgressDialog dialog = null;

	@Override
	protected void onPreExecute() {
		dialog.setMessage(ctx.getResources().getString(R.string.text_backup_in_progress));
		dialog.show();
	}
	
	/**
	 * Must run before execute(); without it, dialog and ctx are still null when onPreExecute runs.
	 */
	public void setContext(Context act)
	{
		dialog = new ProgressDialog(act);
		ctx=act;
	}

	@Override
	protected Boolean doInBackground(final Void... args) {
        BibleDbAdapter dbHelper = new BibleDbAdapter(ctx);
        dbHelper.open();
        File dbFile = new File(dbHelper.getDB().getPath());  
        dbHelper.close();
        		

			File exportDir = new File(Util.gDataRoot);
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			// The backup keeps the live file's name. createNewFile just returns false if such a
			// file is already there, and the copy still goes ahead.
			File file = new File(exportDir, dbFile.getName());

			try {
				file.createNewFile();
				FileUtil.copyFile(dbFile, file);
				return true;
			} catch (IOException e) {
				return false;
			}
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (success) {
			// The cast needs the Context given to setContext to be an Activity.
			Util.showMessage((Activity)ctx, ctx.getResources().getString(R.string.text_notice), ctx.getResources().getString(R.string.text_backup_successfully));
		} else {
			Util.showMessage((Activity)ctx, ctx.getResources().getString(R.string.text_notice), ctx.getResources().getString(R.string.text_backup_failed));
		}
	}


}
