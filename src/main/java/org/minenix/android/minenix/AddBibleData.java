/*
 * Lets the user pick Bible versions offered by a server and download them into the app's data
 * folder. On each resume it sets up the screen, and on the first resume a worker thread checks the
 * network and the server, fetches a list of version codes and URLs, filters it and opens a
 * multi-choice dialog. Confirming a non-empty choice starts an AsyncTask that streams each chosen
 * file to disk and reports overall percent progress. On error or cancel it deletes the file of the
 * version it stopped on. Each outcome is shown through managed dialogs keyed by the integer
 * constants, and most of them finish the activity when closed.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class AddBibleData extends Activity {

	/**
	 * Spinner shown while the worker contacts the server; the user cannot cancel it, and it is
	 * recreated on each resume.
	 */
	ProgressDialog pDialog;

	/**
	 * Lowercased code of the version being written when a download stops; deleteFiles builds the
	 * name of the file to remove from it.
	 */
	String currentBibleVer = "";
	DoComplecatedJob mytask;
	/**
	 * Set once and never cleared, so the network check and list fetch run only on the first
	 * resume, not every time the activity comes back.
	 */
	Thread worker;

	TextView textResult;

	/**
	 * Flat list of pairs: each even index holds a version code and the next odd index its download
	 * URL, so six elements describe three versions.
	 */
	ArrayList<String> listOfDownloadable;
	ArrayList<String> listOfDownloadableConfirmed;
	/**
	 * Parallel to strList and strVerCodeList: entry i tells whether the i-th listed version is
	 * ticked in the choice dialog.
	 */
	Boolean[] checked;
	String[] strList;
	String[] strVerCodeList;

	ProgressBar progressBar;

	int selectedCount;
	static final String LIST_FILE = "biblelist.txt";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	final int NO_INTERNET = 0;
	final int NO_SERVER = 1;
	final int NO_ADD = 2;
	final int NEW_DOWNLOADABLES = 3;
	final int NO_SELECT = 4;
	final int DOWNLOAD_FAIL = 5;
	final int DOWNLOAD_SUCCESS = 6;
	final int NO_FILE = 7;
	final int CANCEL_DOWNLOAD = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setContentView(R.layout.addbibledata);
		// Keeps the screen on while this activity is visible, so the display does not sleep during
		// a long download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textResult = (TextView) findViewById(R.id.textResult);

		pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		// Show dilaog and do this routine only if the thread is not
		// initialized.
		if (worker == null) {
			// Runs the network checks off the main thread; each dialog change goes through
			// runOnUiThread because views may only be touched from the main thread.
			worker = new Thread(new Runnable() {
				public void run() {

					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo[] info = cm.getAllNetworkInfo();

					boolean isInternetConnected = false;

					// Any single connected network counts as being online.
					for (int i = 0; i < info.length; i++) {
						if (info[i].isConnected()) {
							isInternetConnected = true;
							break;
						}
					}

					if (!isInternetConnected) {
						AddBibleData.this.runOnUiThread(new Runnable() {
							public void run() {
								pDialog.cancel();
								// This shared flag is raised in each path here that ends without
								// offering a download, and also by the list's Cancel button.
								Util.gInitialDownloadCancelled = true;
								showDialog(NO_INTERNET);
							}
						});

					} else {

						AddBibleData.this.runOnUiThread(new Runnable() {
							public void run() {
								pDialog.setTitle(getResources().getString(
												R.string.text_server_connecting));
								pDialog.setMessage(getResources().getString(
										R.string.text_waiting));
								pDialog.show();
							}
						});

						// The server check and the list fetch below block, which is why they run
						// in this thread rather than on the main thread.
						if (!Util.isSeverAlive()) {
							AddBibleData.this.runOnUiThread(new Runnable() {
								public void run() {
									pDialog.cancel();
									Util.gInitialDownloadCancelled = true;
									showDialog(NO_SERVER);
								}
							});
						} else {

							AddBibleData.this.runOnUiThread(new Runnable() {
								public void run() {
									pDialog.setTitle(getResources().getString(R.string.text_checking_data_files));
								}
							});

							int sizeOfDownloadable;
							listOfDownloadable = Util
									.getDownloadableList(getResources());
							// Number of pairs: a list of 10 strings gives 5 versions.
							sizeOfDownloadable = listOfDownloadable.size() / 2;

							listOfDownloadableConfirmed = new ArrayList<String>();

							for (int i = 0; i < sizeOfDownloadable; i++) {

								String strVersionName = Util.getBibleVerName(
										getResources(),
										listOfDownloadable.get(i * 2));

								// Code "korktv" is always kept; other codes are kept only when
								// their display name differs from the first entry of the versions
								// array.
								if (listOfDownloadable.get(i * 2).equals("korktv")) {
									listOfDownloadableConfirmed
											.add(listOfDownloadable.get(i * 2));
									listOfDownloadableConfirmed
											.add(listOfDownloadable.get(i * 2 + 1));
								} else if (!strVersionName
										.equals(getResources()
												.getStringArray(R.array.versions)[0])) {
									listOfDownloadableConfirmed
											.add(listOfDownloadable.get(i * 2));
									listOfDownloadableConfirmed
											.add(listOfDownloadable.get(i * 2 + 1));
								}
							}

							// The filtered pairs replace the full list, so the later index math
							// and URL lookups see only the offered versions.
							listOfDownloadable = listOfDownloadableConfirmed;
							sizeOfDownloadable = listOfDownloadable.size() / 2;

							checked = new Boolean[sizeOfDownloadable];

							strList = new String[sizeOfDownloadable];
							strVerCodeList = new String[sizeOfDownloadable];

							// Copies each pair's name and code into arrays that the dialog and the
							// download task share by index; all boxes start unticked.
							for (int i = 0; i < sizeOfDownloadable; i++) {
								strList[i] = Util.getBibleVerName(
										getResources(),
										listOfDownloadable.get(i * 2));
								strVerCodeList[i] = listOfDownloadable
										.get(i * 2);
								checked[i] = false;
							}

							if (sizeOfDownloadable > 0) {
								AddBibleData.this.runOnUiThread(new Runnable() {
									public void run() {
										pDialog.cancel();
										showDialog(NEW_DOWNLOADABLES);
									}
								});
							} else {
								AddBibleData.this.runOnUiThread(new Runnable() {
									public void run() {
										pDialog.cancel();
										Util.gInitialDownloadCancelled = true;
										showDialog(NO_ADD);
									}
								});

							}
						}

					}

				}
			});
			worker.start();
		}
	}

	/**
	 * Builds the dialog for an id; Android's managed dialogs call this once per id and reuse the
	 * result on later showDialog calls. The outcome dialogs, except NO_SELECT and CANCEL_DOWNLOAD,
	 * finish the activity on both their button and Back.
	 */
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;

		boolean[] selStatus;

		switch (id) {

			case NO_INTERNET:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_check_internet)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										AddBibleData.this.finish();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								AddBibleData.this.finish();
							}
						}).create();
				break;

			case NO_SERVER:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_sever_not_available)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										AddBibleData.this.finish();
									}
								})

						.setOnCancelListener(new OnCancelListener() {

							public void onCancel(DialogInterface arg0) {
								AddBibleData.this.finish();
							}
						}).create();
				break;

			case NO_ADD:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_cant_download)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AddBibleData.this.finish();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								AddBibleData.this.finish();
							}
						}).create();
				break;

			case NEW_DOWNLOADABLES:

				// Initial tick states, all false; sized from the filtered list so that it matches
				// strList.
				selStatus = new boolean[listOfDownloadable.size() / 2];

				for (int i = 0; i < selStatus.length; i++) {
					selStatus[i] = false;
				}

				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_set_as)
						.setTitle(R.string.menu_download)
						.setMultiChoiceItems(strList, selStatus,
								new DialogInterface.OnMultiChoiceClickListener() {
									// Mirrors each tick into checked, which the download task
									// reads later.
									public void onClick(DialogInterface dialog,
											int whichButton, boolean isChecked) {
										if (isChecked) {
											checked[whichButton] = true;
										} else {
											checked[whichButton] = false;
										}
									}
								})
						.setPositiveButton(R.string.menu_download,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// True when at least one version is checked. With none
										// checked, the user gets NO_SELECT, which leads back to
										// this list.
										boolean isSelected = false;
										selectedCount = 0;

										for (int i = 0; i < checked.length; i++) {
											if (checked[i] == true) {
												isSelected = true;
												selectedCount++;
											}
										}

										if (isSelected) {
											// Creates a fresh task on each confirm, since an
											// AsyncTask instance can run only once.
											mytask = new DoComplecatedJob();
											mytask.execute();
										} else {
											AddBibleData.this
													.runOnUiThread(new Runnable() {
														public void run() {
															pDialog.cancel();
															showDialog(NO_SELECT);
														}
													});
										}

									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									// Cancel raises the shared flag before leaving; Back on this
									// dialog (onCancel) leaves without raising it.
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Util.gInitialDownloadCancelled = true;
										AddBibleData.this.finish();
									}
								}).setOnCancelListener(new OnCancelListener() {
									public void onCancel(DialogInterface arg0) {
										AddBibleData.this.finish();
									}
								}).create();
				break;

			// Reached only when nothing was ticked; both its button and Back reopen the version
			// list instead of finishing.
			case NO_SELECT:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_no_select)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										showDialog(NEW_DOWNLOADABLES);
									}
								})
						// Handles BACK button
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								showDialog(NEW_DOWNLOADABLES);
							}
						}).create();
				break;

			case DOWNLOAD_FAIL:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_install_result_fail)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AddBibleData.this.finish();
									}
								})
						// Handles BACK button
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								AddBibleData.this.finish();
							}
						}).create();
				break;

			case DOWNLOAD_SUCCESS:
			      dialog = new AlertDialog.Builder(AddBibleData.this)
			          .setIcon(android.R.drawable.ic_menu_info_details)
			          .setTitle(R.string.alert_dialog_notice)
			          .setMessage(R.string.txt_install_result_success)
			          .setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			      	  AddBibleData.this.finish();
			            }
			          })
			          .setOnCancelListener(new OnCancelListener() {
			      public void onCancel(DialogInterface arg0) {  
			        AddBibleData.this.finish();
			      }
			    })
			          .create();
			      break;

			case NO_FILE:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_file_not_available)
						.setPositiveButton(R.string.alert_dialog_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AddBibleData.this.finish();
									}
								})
						// Handles BACK button
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								AddBibleData.this.finish();
							}
						}).create();
				break;

			// Confirmation for Back: No keeps the current state, and Yes cancels any running task
			// with thread interrupt and then leaves.
			case CANCEL_DOWNLOAD:
				dialog = new AlertDialog.Builder(AddBibleData.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.alert_dialog_notice)
						.setMessage(R.string.txt_cancel_download)
						.setNegativeButton(R.string.alert_dialog_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Do nothing
									}
								})
						.setPositiveButton(R.string.alert_dialog_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// mytask stays null until a download has been started.
										if (mytask != null) {
											mytask.cancel(true);
										}
										AddBibleData.this.finish();
									}
								}).create();
				break;

			default:
				dialog = null;
		}
		return dialog;
	}

	public void onBackPressed() {
		showDialog(CANCEL_DOWNLOAD);
		return;
	}

	/**
	 * Back shows the cancel prompt instead of finishing; every key, Back or not, returns true, so
	 * no key reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Prevent calling finish()
			showDialog(CANCEL_DOWNLOAD);
			return true;
		}
		return true;
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Downloads each ticked version in list order and publishes overall percent progress; the
	 * flags record why it stopped, so onPostExecute can pick the dialog.
	 */
	private class DoComplecatedJob extends AsyncTask<Void, Integer, Void> {

		/**
		 * isExcpetion marks any failure; the other flags narrow the cause and are checked in a
		 * fixed order by onPostExecute.
		 */
		boolean isFileNotFoundException = false;
		boolean isUnknownHostException = false;
		boolean isExcpetion = false;
		boolean isLimitedTraffix = false;

		@Override
		protected void onPreExecute() {
			textResult.setText(getResources().getString(
					R.string.text_downloading)
					+ "0"
					+ getResources().getString(R.string.text_downloading2));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Files are copied in 2 KB chunks.
			byte[] buffer = new byte[2048];
			int nReadByte = 0;
			long curDownloadedSize = 0;
			long totalSizeOfFiles = 0;
			long curIndividualDownloadedSize = 0;
			int bibleIdx;

			String biblePath = Util.gDataRoot;

			// Downloads go to the data root (Util.gDataRoot), where the readers look; created on first use.
			if (!new File(biblePath).exists()) {
				(new File(biblePath)).mkdirs();
			}

			// Calculate total size of files to be downloaded
			for (bibleIdx = 0; bibleIdx < strVerCodeList.length; bibleIdx++) {
				// First pass sums the advertised Content-Length of every ticked file, so progress
				// can be given across all files; a version whose length query throws is left out
				// of the total.
				if (checked[bibleIdx]) {
					try {
						// The URL is the list element right after the version code, found by
						// indexOf on the lowercased code.
						totalSizeOfFiles += new URL(listOfDownloadable
								.get(listOfDownloadable
										.indexOf(strVerCodeList[bibleIdx]
												.toLowerCase()) + 1))
								.openConnection().getContentLength();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Second pass downloads the ticked versions one by one; the first failure returns at
			// once and leaves the versions already saved in place.
			for (bibleIdx = 0; bibleIdx < strVerCodeList.length; bibleIdx++) {
				if (checked[bibleIdx]) {

					// Saved as the lowercased code plus ".lfa", the same name that deleteFiles
					// builds.
					String filename = strVerCodeList[bibleIdx].toLowerCase()
							+ ".lfa";

					curIndividualDownloadedSize = 0;

					try {
						InputStream fin = new URL(listOfDownloadable
								.get(listOfDownloadable
										.indexOf(strVerCodeList[bibleIdx]
												.toLowerCase()) + 1))
								.openStream();

						File newBible = new File(biblePath + File.separator
								+ filename);

						// If same file exists, delete it. This forces to
						// download from scratch if restarted.
						if (newBible.exists()) {
							newBible.delete();
						}

						FileOutputStream save = new FileOutputStream(newBible);

						while (true) {

							nReadByte = fin.read(buffer);

							if (nReadByte == -1)
								break;

							save.write(buffer, 0, nReadByte);
							curDownloadedSize += nReadByte;
							curIndividualDownloadedSize += nReadByte;

							// Overall percent: 512000 bytes so far of 2048000 in total gives 25.
							publishProgress((int) (((float) curDownloadedSize / (float) totalSizeOfFiles) * 100.0));

							// Checked after every chunk; on cancel the partial file is removed
							// here, because a cancelled AsyncTask runs onCancelled rather than
							// onPostExecute.
							if (isCancelled()) {
								fin.close();
								save.close();
								currentBibleVer = strVerCodeList[bibleIdx]
										.toLowerCase();
								deleteFiles();
								return null; // Download interrupted
							}
						}

						// If size of actual downloaded file is too small,
						// something must be wrong. This will report to user as
						// an exception.
						if (!(curIndividualDownloadedSize >= 684511)) {
							// The streams are closed and the short file is left for onPostExecute,
							// which deletes it because isExcpetion is set; this case is shown as
							// NO_SERVER.
							fin.close();
							save.close();
							isExcpetion = true;
							isLimitedTraffix = true;
							currentBibleVer = strVerCodeList[bibleIdx].toLowerCase();
							return null;
						}
						save.flush();
						fin.close();
						save.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// FileNotFoundException and UnknownHostException extend IOException, so
						// their clauses must come before the general one to be told apart; this
						// case is shown as NO_FILE.
						isFileNotFoundException = true;
						isExcpetion = true;
						currentBibleVer = strVerCodeList[bibleIdx].toLowerCase();
						return null;

					} catch (UnknownHostException e) {
						// The host name could not be resolved; shown as NO_SERVER.
						isUnknownHostException = true;
						isExcpetion = true;
						currentBibleVer = strVerCodeList[bibleIdx].toLowerCase();
						return null;

					} catch (IOException e) {

						// Any other read or write error ends in DOWNLOAD_FAIL.
						isExcpetion = true;
						currentBibleVer = strVerCodeList[bibleIdx].toLowerCase();
						return null;

					}
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// The bar value is the percent published by doInBackground.
			progressBar.setProgress(progress[0]);
			textResult.setText(getResources().getString(
					R.string.text_downloading)
					+ progress[0]
					+ getResources().getString(R.string.text_downloading2));
		}

		@Override
		protected void onPostExecute(Void result) {

			// Picks one dialog: missing file first, then unknown host, then a too-small file, else
			// a general failure; in every error case the file of the version that stopped is
			// deleted.
			if (isExcpetion) {
				if (isFileNotFoundException) {
					showDialog(NO_FILE);
				} else if (isUnknownHostException) {
					showDialog(NO_SERVER);
				} else if (isLimitedTraffix) {
					showDialog(NO_SERVER);
				} else {
					showDialog(DOWNLOAD_FAIL);
				}
				deleteFiles();
			} else {
			    showDialog(DOWNLOAD_SUCCESS);
			}
		}

		@Override
		protected void onCancelled() {
			super.cancel(true);
		}
	}

	/**
	 * Removes the data-root file for currentBibleVer if present; each call touches only that one
	 * version's file.
	 */
	void deleteFiles() {
		File f = new File(Util.gDataRoot + File.separator + currentBibleVer + ".lfa");
		if (f.exists()) {
			f.delete();
		}
	}
}
