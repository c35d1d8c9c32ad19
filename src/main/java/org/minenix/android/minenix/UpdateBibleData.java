/*
 * Lets the user pick Bible data files that the server reports as updatable, then downloads the
 * ticked ones into Util.gDataRoot. On its first resume the activity starts a worker thread that
 * checks connectivity and the server. The worker then builds parallel arrays of names, codes and
 * tick flags from a flat list of code/URL pairs, and posts each outcome to the UI thread as a
 * managed dialog. The list dialog's download button starts an AsyncTask that streams each ticked
 * file to "<code>.lfa" and publishes an overall percentage. onPostExecute maps the task's error
 * flags to a dialog and deletes the file named by currentBibleVer; most dialogs end by finishing
 * the activity.
 */
package org.minenix.android.minenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class UpdateBibleData extends Activity {
	/**
	 * Lowercase code of the file being written when the task stopped early; deleteFiles builds its
	 * path from it, so it must be set before each deleteFiles call.
	 */
	String currentBibleVer = "";
	/**
	 * Flat list of pairs: index 2k is a version code and 2k+1 is its download URL, so size()/2 is
	 * the number of Bibles.
	 */
	ArrayList<String> listOfDownloadable;
	ArrayList<String> listOfDownloadableConfirmed;
	ProgressBar progressBar;
	TextView textResult;
	ProgressDialog pDialog; 
	/**
	 * One flag per entry of strList and strVerCodeList, at the same index; written by the
	 * multi-choice listener and read by the download button and doInBackground.
	 */
	Boolean checked[];
	int selectedCount;
	/**
	 * Kept so the CANCEL_DOWNLOAD dialog can cancel a running download; it stays null until the
	 * first download starts.
	 */
	DoComplecatedJob mytask;
	/**
	 * Display names for the choice dialog, parallel to strVerCodeList and checked.
	 */
	String strList[];
	String strVerCodeList[];
	static final String LIST_FILE = "dropboxlist.txt";
	/**
	 * Set once per activity instance, so the server check runs only on the first resume even
	 * though onResume runs on every return to the foreground.
	 */
	Thread worker;	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up in onResume instead.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The layout, view fields and pDialog are rebuilt on every resume; the worker's UI
    	// runnables read these fields when they run, so they use the current instances.
    	setContentView(R.layout.updatebibledata);

		
		
    	// Keeps the screen on while this activity is visible.
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	progressBar = (ProgressBar) findViewById(R.id.progressBar);
    	textResult = (TextView) findViewById(R.id.textResult);
    	
    	pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

    	if( worker == null )
    	{
    		worker = new Thread(new Runnable()
        	{
    			@Override
    			public void run() 
    			{
    				// The device counts as online if any network reports connected; whether the
    				// server answers is checked separately by Util.isSeverAlive below.
    				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    				NetworkInfo[] netInfoAll = connectivityManager.getAllNetworkInfo();
    				boolean isInternetConnected = false;
    				for (int i = 0; i < netInfoAll.length; i++) {
    					if (netInfoAll[i].isConnected()) {
    						isInternetConnected = true;
    						break;
    					}
    				}
    				
    				if( isInternetConnected == false )
    				{
    					// Dialog work is posted to the UI thread because this code runs on the
    					// worker thread; gInitialDownloadCancelled records in shared Util state
    					// that the download was abandoned.
    					runOnUiThread(new Runnable() {
    						public void run()
    						{
    							pDialog.cancel();
    							Util.gInitialDownloadCancelled = true;
    							showDialog(Util.NO_INTERNET);
    						}
    					});					
    				}
    				else
    				{
    					runOnUiThread(new Runnable() {
    						public void run()
    						{
    							pDialog.setTitle(getResources().getString(R.string.text_server_connecting));
    							pDialog.setMessage(getResources().getString(R.string.text_waiting));
    							pDialog.show();
    						}
    					});
    					// This is a blocking call on the worker thread, while the "connecting"
    					// progress dialog stays on screen.
    					if (!Util.isSeverAlive()) {
    						runOnUiThread(new Runnable() {
    							public void run()
    							{
    								pDialog.cancel();
    								Util.gInitialDownloadCancelled = true;
    								showDialog(Util.NO_SERVER);										
    							}
    						});
    					}
    					else
    					{
    						runOnUiThread(new Runnable() {
    							public void run()
    							{
    								pDialog.setTitle(getResources().getString(R.string.text_checking_data_files));
    							}
    						});
    						// For example, a list [codeA, urlA, codeB, urlB] gives nBibleCount 2;
    						// with an odd size, integer division ignores the last element.
    						listOfDownloadable = Util.getBibleCodeToBeUpdated(UpdateBibleData.this);
    						int nBibleCount = listOfDownloadable.size()/2;
    						listOfDownloadableConfirmed = new ArrayList<String>();	        					
    						for( int i=0; i<nBibleCount; i++ )
    						{	    
    							String strVerName = Util.getBibleVerName(getResources(), listOfDownloadable.get(i*2));
    							// skip versions without a known name, except korktv
    							if( listOfDownloadable.get(i*2).equals("korktv") || !strVerName.equals(getResources().getStringArray(R.array.versions)[0]) )
    							{
    								listOfDownloadableConfirmed.add(listOfDownloadable.get(i*2));
    								listOfDownloadableConfirmed.add(listOfDownloadable.get(i*2+1));
    							}
    						}
    						// The filtered list keeps the code/URL order, so doInBackground can
    						// still find a URL as the element after its code.
    						listOfDownloadable = listOfDownloadableConfirmed;
    						
    						nBibleCount = listOfDownloadable.size()/2;	    				
    						checked = new Boolean[nBibleCount];
    						strList = new String[nBibleCount];
    						strVerCodeList = new String[nBibleCount];
    						for( int i=0; i<nBibleCount; i++ )
    						{
    							strList[i] = Util.getBibleVerName(getResources(), listOfDownloadable.get(i*2));
    							strVerCodeList[i] = listOfDownloadable.get(i*2);
    							// The flags are set explicitly because a new Boolean[] holds
    							// nulls, and unboxing a null in the later checked[i] tests would
    							// throw.
    							checked[i] = false;
    						}
    						
    						// When no version is left after filtering, the user sees NO_ADD
    						// instead of an empty choice list.
    						if( nBibleCount > 0 )
    						{
    							runOnUiThread(new Runnable() {
    								public void run()
    								{
    									pDialog.cancel();
    									showDialog(Util.NEW_DOWNLOADABLES);
    								}
    							});
    						}
    						else
    						{
    							runOnUiThread(new Runnable() {
    								public void run()
    								{
    									pDialog.cancel();
    									Util.gInitialDownloadCancelled = true;
    									showDialog(Util.NO_ADD);										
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
    
	@Override    	
	protected Dialog onCreateDialog(final int id)
	{
		// showDialog calls this once per id and reuses the result; an unknown id falls through and
		// returns null.
		Dialog dialog = null;
		
		switch(id)
		{
		case Util.NO_INTERNET: // network is not connected
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(R.string.alert_dialog_notice)
				.setMessage(R.string.txt_check_internet)
				.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
		            @Override
		            public void onCancel(DialogInterface dialog) {
		                   finish();
		            }
		     	})
				.create();				
			break;
			
		case Util.NO_SERVER: // Server cannot be connected
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_sever_not_available)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	     	})
			.create();					
			break;
			
		case Util.NO_ADD: // All bible files are up-to-date
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_cant_update)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	     	})
			.create();									
			break;
			
		case Util.NEW_DOWNLOADABLES: // User must be selected the bible file to download
			// showDialog builds this dialog only on its first call and then reuses it, so when it
			// is shown again after NO_SELECT its ticks still match checked.
			boolean selected[] = new boolean[listOfDownloadable.size()/2];			
			// The initial ticks are all false, matching the values worker put into checked.
			for (int i = 0; i < selected.length; i++)
				selected[i] = false;

			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_set_as)
			.setTitle(R.string.menu_download)
			.setMultiChoiceItems(strList, selected, 
					 new DialogInterface.OnMultiChoiceClickListener() {
	 		    		 public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
	 		    			 if (isChecked) {
	 		    				// whichButton is the item index here, which is also the index into
	 		    				// checked and strVerCodeList.
	 		    				checked[whichButton] = true;
	 		    			 } else { // else part is required because dialog returns deselected item also.
	 		    				checked[whichButton] = false;
	 		    			 }
	 		    		 }
			})
			.setPositiveButton(R.string.menu_download, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int whichButton) {
		    		 boolean isSelected = false;

		    		 selectedCount = 0;
		    		 // Counts the ticked items; if there are none, NO_SELECT is shown and later
		    		 // leads back to this list.
		    		 for( int i=0; i<checked.length; i++ )
		    		 {
		    			 if( checked[i] == true )
		    			 {
		    				 isSelected = true;
		    				 selectedCount++;
		    			 }
		    		 }
		    		 
		    		 if( isSelected )
		    		 {
			    		 // A new task is created on every press because an AsyncTask instance can
			    		 // be executed only once.
			    		 mytask = new DoComplecatedJob();			    		 
			             mytask.execute();			                    
		    		 }
		    		 else
		    		 {
		    			 runOnUiThread(new Runnable() {
		    					public void run()
		    					{
		    						pDialog.cancel();
		    						showDialog(Util.NO_SELECT);
		    					}
		    				});
		    		 }
		    	 }
		     })
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int whichButton) {
		    		 // The user declined to download, so the shared cancel flag is set before
		    		 // closing.
		    		 Util.gInitialDownloadCancelled = true;
		    		 finish();
		    	 }
		     })
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	         })
			.create();											
			break;
			
		case Util.NO_SELECT: // No select
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_no_select)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Shows the reused list dialog again, with the earlier ticks still in place.
					showDialog(Util.NEW_DOWNLOADABLES);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
					showDialog(Util.NEW_DOWNLOADABLES);
	            }
	     	})
			.create();	
			break;
			
		case Util.DOWNLOAD_FAIL: // Fail in the download
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_install_result_fail)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	     	})
			.create();					
			break;			
			
		case Util.DOWNLOAD_SUCCESS: // Complete
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_update_result_success)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	     	})
			.create();					
			break;
			
		case Util.NO_FILE: // cannot find bible file
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_file_not_available)
			.setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                   finish();
	            }
	     	})
			.create();					
			break;
			
		case Util.CANCEL_DOWNLOAD: // Confirm to cancel downloading
			dialog = new AlertDialog.Builder(UpdateBibleData.this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(R.string.alert_dialog_notice)
			.setMessage(R.string.txt_cancel_download)
			.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	/* User clicked "No" so do nothing */
	            }
	        })
			.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// mytask is null if no download was started; cancel(true) lets the isCancelled
	            	// check in doInBackground delete the partial file, and the activity finishes
	            	// either way.
	            	if( mytask != null )
	            		mytask.cancel(true);
	            	finish();
	            }
	        })
	        .create();					
			break;
		}
		return dialog;
	}
	
	@Override
    public void onBackPressed() {
		// Back always asks for confirmation instead of leaving at once.
		showDialog(Util.CANCEL_DOWNLOAD);
    }  	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so every key is consumed here; only back does something,
		// opening the cancel confirmation.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{		
			showDialog(Util.CANCEL_DOWNLOAD);
		}	
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	void deleteFiles()
	{
		// This path must match the one doInBackground writes: <data root>/<lowercase code>.lfa,
		// with currentBibleVer set just before.
		File bibleFile = new File(Util.gDataRoot + File.separator + currentBibleVer + ".lfa");
		// Nothing happens if the file was never created, for example when opening the URL failed.
		if (bibleFile.exists()) {
			bibleFile.delete();
		}
	}
	
    /**
     * The flags record which failure stopped the run; onPostExecute reads them on the UI thread
     * after doInBackground returns.
     */
    private class DoComplecatedJob extends AsyncTask<Void, Integer, Void>
    {
    	boolean isFileNotFoundException = false;
    	boolean isUnknownHostException = false;
    	boolean isExcpetion = false;
    	boolean isLimitedTraffix = false;
    	
    	@Override    	
    	protected void onPreExecute()
    	{
			// The label starts at 0 percent before any bytes arrive.
			textResult.setText(getResources().getString(R.string.text_downloading) + "0" + getResources().getString(R.string.text_downloading2));
    		super.onPreExecute(); 
    	}
    	
        @Override
    	protected Void doInBackground( Void... voids )
    	{        	
	    	// download each bible file
	        byte[] buffer = new byte[2048];
	        String strBiblePath = Util.gDataRoot;
	        // The data root is created if missing so that FileOutputStream can create files in it.
	        if (!(new File(strBiblePath).exists())) {
	        	new File(strBiblePath).mkdirs();
	        }
    		// The first pass adds up the Content-Length of each ticked file to give the
    		// denominator for the overall percentage. An IOException here is only printed, so that
    		// file adds nothing to the total.
    		long totalSizeOfFiles = 0;
    		for( int i=0; i<strVerCodeList.length; i++ )
    		{
    			if( checked[i] ) // selected?
    			{
    				try {
						URL url = null;
						// The URL is the element right after the lowercase code in the pair list,
						// so the lookup depends on the list holding lowercase codes.
						url = new URL(listOfDownloadable.get(listOfDownloadable.indexOf(strVerCodeList[i].toLowerCase())+1));
						totalSizeOfFiles += url.openConnection().getContentLength();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
    			}
    		}    		
    		
    		// The second pass downloads the ticked files one by one; curDownloadedSize adds up
    		// across all of them, while curIndividualDownloadedSize resets for each file.
    		long curDownloadedSize = 0; 
    		for( int i=0; i<strVerCodeList.length; i++ )
    		{
    			if( checked[i] ) // selected?
    			{    			
    				String saveFilePath = strVerCodeList[i].toLowerCase() + ".lfa";
    				    				
    				long curIndividualDownloadedSize = 0;
    				try
    				{
    					InputStream fin = null;
           				fin = new URL(listOfDownloadable.get(listOfDownloadable.indexOf(strVerCodeList[i].toLowerCase())+1)).openStream();
    					
    					// Setup destination stream          
    					File newBible = new File(strBiblePath + File.separator + saveFilePath);
        				// Any existing copy is removed first so that the new download replaces it.
        				if (newBible.exists()) {
        					newBible.delete();
        				}        					
    					FileOutputStream save = new FileOutputStream(newBible);
    					// Read from source to destination
    					while (true)              
    					{                 
    						int nReadByte = fin.read(buffer);                       
    						if (nReadByte == -1)
    						{
    							// a file this small is treated as a refused (traffic-limited) download
    							if( curIndividualDownloadedSize < 684511 )
    							{
    								fin.close();
    								save.close();
    								isExcpetion = true;
    								isLimitedTraffix = true;
    								currentBibleVer = strVerCodeList[i].toLowerCase();
    								return null;
    							}
    							break;
    						}
    						 
    						save.write(buffer, 0, nReadByte);
    						curDownloadedSize += nReadByte;
    						curIndividualDownloadedSize += nReadByte;
    						// For example, with totalSizeOfFiles 2,000,000 and 500,000 bytes
    						// received so far, the bar shows 25.
    						publishProgress((int)(((float)curDownloadedSize/totalSizeOfFiles)*100.0));
    						
    						// Cancellation is checked after each chunk of up to 2048 bytes. The
    						// partial file is deleted here because a cancelled AsyncTask gets
    						// onCancelled instead of onPostExecute.
    						if( isCancelled() )
    						{
    							fin.close();
    							save.close();
    							currentBibleVer = strVerCodeList[i].toLowerCase();
	   							deleteFiles();
	   							return null;
    						}
    					}                    

      					// Clean up           
    					save.flush();
    					fin.close();
    					save.close();
    				} 
        			catch ( FileNotFoundException e ) {
        				// Each handler records the failing code for deleteFiles and returns at
        				// once, so later ticked files are skipped and earlier completed files
        				// stay.
        				isFileNotFoundException = true;
        				isExcpetion = true;
        				currentBibleVer = strVerCodeList[i].toLowerCase();
        				return null;
        			} catch ( UnknownHostException e ) {
        				isUnknownHostException = true;
        				isExcpetion = true;
        				currentBibleVer = strVerCodeList[i].toLowerCase();
        				return null;
        			} catch ( IOException e2 ) {  
        				isExcpetion = true;
        				currentBibleVer = strVerCodeList[i].toLowerCase();
        				return null;
        			}
        			
    			}
    		}
    		
    		return null;
    	}        
        
    	@Override
    	protected void onProgressUpdate( Integer... progress )
    	{			
			progressBar.setProgress(progress[0]);
       		textResult.setText(getResources().getString(R.string.text_downloading) + progress[0] + getResources().getString(R.string.text_downloading2));
    	}    	

    	@Override
    	protected void onPostExecute(Void result)
    	{
			// The checks run in this order: missing file first, then unknown host, then a
			// traffic-limited download; the last two both show NO_SERVER, and anything else shows
			// DOWNLOAD_FAIL.
			if( isExcpetion )
			{
				if( isFileNotFoundException ) 
				{
					showDialog(Util.NO_FILE);
				}
				else if( isUnknownHostException )
				{
					showDialog(Util.NO_SERVER);
				}
				else if( isLimitedTraffix )
				{
					showDialog(Util.NO_SERVER);
				}
				else
				{
					showDialog(Util.DOWNLOAD_FAIL);
				}
				
				// Only the file named by currentBibleVer is removed; files that finished before
				// the failure remain.
				deleteFiles();												
			}
			else
			{
				showDialog(Util.DOWNLOAD_SUCCESS);
			}
    	}
    	
        @Override
    	protected void onCancelled() {
    		// This runs on the UI thread in place of onPostExecute, so no result dialog is shown
    		// after a cancel; the CANCEL_DOWNLOAD handler has already called finish.
    		super.cancel(true);
    	}
     }    	        
}
