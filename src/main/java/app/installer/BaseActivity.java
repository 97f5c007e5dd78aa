/*
 * Base activity that locks orientation by screen size in onCreate and records the choice in the
 * static isLandscape, which CompanySearchDialog reads to size its window. It also provides an exit
 * confirmation that clears the "DradeNixData" preferences and finishes with RESULT_OK, an About
 * dialog, and a builder for file paths in the app's external Downloads directory.
 */
package app.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.appinstaller.R;

import java.io.File;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Static, so every activity shares it and the most recent onCreate sets it.
	 */
	public static boolean isLandscape; // Landscape Switch
	
	/**
	 * "No" uses CancelClickListener, whose dialog onClick does nothing, so the dialog simply
	 * closes.
	 */
	public final void showExitDialog(final Context context,final Class<?> className) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		alertDialog.setTitle(R.string.app_name_full);
		alertDialog.setMessage("Do you really want to exit!");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Preferences are cleared before the result is set and the activity finishes.
				clearPreferences();
				Intent intent = new Intent(context, className);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		alertDialog.setNegativeButton("No", new CancelClickListener());
		alertDialog.show();
	}
	
	public final void clearPreferences() { // Clear Preferences
		SharedPreferences preferences = getSharedPreferences("DradeNixData", MODE_PRIVATE); // Get Preferences object
		// apply writes in the background without blocking the click handler.
		preferences.edit().clear().apply(); // Commit Changes ti Shared Preferences
	}
	
	public final String getDownloadPath(String fileName) { // Get Download Path
		ContextWrapper contextWrapper = new ContextWrapper(this.getApplicationContext());
		// getExternalFilesDir returns null when shared storage is unavailable; File(null, name)
		// then yields just the bare file name.
		File directory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File mypath = new File(directory, fileName);
		return mypath.getPath(); // Return Download Path
	}
	
	public final void showAboutDialog(Context c) {
	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(c,AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dradenix_fosms_about_dialog, null);
		alertDialog.setView(view);
		alertDialog.setTitle("About");
		alertDialog.setPositiveButton("Done", new DoneClickListener());
		alertDialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The mask keeps only the size bits of screenLayout, dropping flags such as long-screen
		// and layout direction.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK; // Get Screen Size
		
		// Large and extra-large screens are forced to landscape; small, normal and undefined sizes
		// get portrait.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) { // If Device Screen Size is Large or X-Large
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			BaseActivity.isLandscape = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			BaseActivity.isLandscape = false;
		}
	}
	
}
