/*
 * Restores the database from a backup in Util.gDataRoot on a background thread, with a progress
 * dialog meanwhile. doInBackground returns null on success or an error string, and onPostExecute
 * shows only a success or failure notice for it. The backup must exist and be readable. It is
 * copied to a ".restore" file beside the live database and then renamed over it. After that the
 * adapter is reopened to remove widget rows. setContext must be called before execute().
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

public class ImportDBTask extends AsyncTask<Void, Void, String> {
	
	private Context ctx;
	private ProgressDialog dialog = null;

	@Override
	protected void onPreExecute() {
		dialog.setMessage(ctx.getResources().getString(R.string.text_restore_in_progress));
		dialog.show();
	}
	
	/**
	 * Must run before execute(); onPreExecute uses the dialog and ctx set here.
	 */
	public void setContext(Context act)
	{
		dialog = new ProgressDialog(act);
		ctx=act;
	}

	@Override
	protected String doInBackground(final Void... args) {
		String error_msg=null;
        BibleDbAdapter dbHelper = new BibleDbAdapter(ctx);
        dbHelper.open();
        // Opening the adapter here is what makes getDatabaseName() and getDB() usable below, so
        // each early-exit branch closes it itself.
        File dbBackupFile = new File(Util.gDataRoot+File.separator+dbHelper.getDatabaseName());
		
		if (!dbBackupFile.exists()) {
			error_msg = ctx.getResources().getString(R.string.text_cant_be_restored);
			dbHelper.close();
		}
		else
		{
			if(!dbBackupFile.canRead())
			{
				error_msg = ctx.getResources().getString(R.string.text_cant_be_readable);
				dbHelper.close();
			}
			else
			{
				 // The helper is closed and the backup copied beside the live file, which the copy
				 // replaces only once it is whole.
				 File dbFile = new File(dbHelper.getDB().getPath());  
				 File restoredFile = new File(dbFile.getPath() + ".restore");
		         dbHelper.close();

				try {
					restoredFile.createNewFile();
					FileUtil.copyFile(dbBackupFile, restoredFile);
					// renameTo reports failure by returning false rather than throwing. Raising an
					// IOException with the path sends that case to the same catch as a failed
					// copy.
					if(!restoredFile.renameTo(dbFile)) throw new IOException(restoredFile.getPath());
					//복원된 DB의 위젯데이터는 다 지운다.
					dbHelper.open();
					dbHelper.deleteAllWidget();
					dbHelper.close();
				} catch (IOException e) {
					// Any non-null error_msg leads onPostExecute to the generic failure notice;
					// the text itself is not displayed.
					error_msg = e.getMessage();
				}
			}
		}

		return error_msg;
	}

	@Override
	protected void onPostExecute(final String errMsg) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only null means success; any message, including those from the missing or unreadable
		// backup checks, counts as failure.
		if (errMsg==null) {
			Util.showMessage((Activity)ctx, ctx.getResources().getString(R.string.text_notice), ctx.getResources().getString(R.string.text_restore_successfully));
		} else {
			Util.showMessage((Activity)ctx, ctx.getResources().getString(R.string.text_notice), ctx.getResources().getString(R.string.text_restore_failed));
		}
	}

}
