/*
 * Shows one app release passed in through the launching Intent, compares it with what is installed
 * on the device, and lets the user open, install, update or uninstall it. onCreate reads the
 * extras and binds the views, then refreshInstallState sets the install button label ("INSTALL",
 * "UPDATE" or "OPEN") and visibility, and showUpdateOption writes the update message. Pressing the
 * button either launches the app or, once storage permission is granted, runs ApkDownloadTask,
 * which streams the APK into the app's external downloads folder and hands it to the system
 * installer. The fields packageName, versionName, buildNumber, apkFileName and downloadError carry
 * state between these steps, and the session timeout check is re-armed on start and on every user
 * interaction.
 */
package com.dradenix.appinstaller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import app.installer.AppDetails;
import app.installer.BaseActivity;
import app.installer.DradeNixApplication;

import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both buttons and as the session listener whose onTimeout ends
 * the activity.
 */
public class AppInfoActivity extends BaseActivity implements View.OnClickListener, ForegroundSessionMonitor.SessionTimeoutListener {

	public ImageView appIconView = null;
	public TextView appNameView = null;
	public Button installButton = null;
	public Button uninstallButton = null;
	public ProgressDialog progressDialog = null;
	/**
	 * Set by doInBackground from the task argument and read again in onPostExecute to find the
	 * downloaded file, so both steps must see the same value.
	 */
	public String apkFileName="";
	public WebView whatsNewView = null;
	/**
	 * The release being offered, taken from the "Details" extra; its version, buildNumber, name,
	 * apkFile and releaseDate drive every comparison below.
	 */
	public AppDetails appDetails=null;
	public TextView releasedOnView=null;
	public TextView updateTextView=null;
	public static final int EMPTY_INDEX = 0;
	public String versionName="";
	/**
	 * Joined directly with apkFileName to form the download URL; no separator is added, so the
	 * trailing slash must stay.
	 */
	public String baseUrl="https://downloads.example/files/";
	/**
	 * Release date of the catalogue entry that matches the installed version, parsed by parseDate
	 * as MM/dd/yyyy; stays empty when no entry matches.
	 */
	public String remoteReleaseDate="";

	/**
	 * Starts as the "PackageName" extra but is replaced by appDetails.packageName when that is
	 * non-empty and different.
	 */
	public String packageName="";
	public String appName="";
	public PackageManager packageManager=null;
	public Bitmap appBitmap=null;
	/**
	 * Build of the installed copy: the "buildNumber" meta-data value when present, otherwise the
	 * package versionCode.
	 */
	public int buildNumber;
	/**
	 * Text of the exception that ended the last download; onPostExecute treats empty as "no
	 * exception recorded".
	 */
	public String downloadError="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Acme App Installer</font>"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeAsUpIndicator(R.drawable.logo_style);

		// Both layouts must define every view id looked up below, since the lookups do not check
		// for null.
		if(isLandscape==true)
		{
			setContentView(R.layout.activity_app_info_tab);
		}
		else
		{
			setContentView(R.layout.activity_app_info);
		}

		// The extras bundle and its "Details" entry are required; without them these reads or the
		// check below throw a NullPointerException.
		packageName = getIntent().getExtras().getString("PackageName");
		appName = getIntent().getExtras().getString("AppName");
		appDetails = (AppDetails) getIntent().getExtras().getSerializable("Details");

		// A non-empty package name inside the details wins over the extra, e.g. an extra of "a.b"
		// and details naming "a.c" leave packageName as "a.c"; a null or empty details name keeps
		// the extra.
		if(appDetails.packageName!=null 
				&&!appDetails.packageName.equals("")
				&&!packageName.equals(appDetails.packageName))
		{
			packageName=appDetails.packageName;
		}

		appBitmap=getIntent().getExtras().getParcelable("Bitmap");

		// Replaces the thread policy with one that permits every operation and installs a freshly
		// built VM policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);      
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// get controls
		appIconView = (ImageView)findViewById(R.id.appIcon);
		appNameView = (TextView)findViewById(R.id.txtAppName);
		installButton = (Button)findViewById(R.id.btnInstall);
		installButton.setOnClickListener(this);
		uninstallButton = (Button)findViewById(R.id.btnUninstall);
		uninstallButton.setOnClickListener(this);
		
		// These labels show the offered release's version and build, not the installed copy's.
		TextView versionNoTextView= ((TextView)findViewById(R.id.currentVersion));
		versionNoTextView.setText("Version: "+ appDetails.version);
                
                TextView buildNoTextView= ((TextView)findViewById(R.id.currentBuildNo));
		buildNoTextView.setText("Build: "+ appDetails.buildNumber);

		whatsNewView = ((WebView)findViewById(R.id.text_whats_new));

		releasedOnView=(TextView)findViewById(R.id.tvReleasedOn);

		updateTextView=(TextView)findViewById(R.id.txtUpdate);
		updateTextView.setVisibility(View.GONE);

		// All view lookups must be done before refreshInstallState runs, because it sets the
		// buttons' labels and visibility and the update text.
		appIconView.setImageBitmap(appBitmap);
		//bind data
		refreshInstallState(this.packageName);				
		// whatsNew is rendered as HTML markup with no base URL, so relative links inside it do not
		// resolve.
		whatsNewView.loadDataWithBaseURL(null,appDetails.whatsNew,"text/html","utf-8", null);

		releasedOnView.setText("Released On: " + appDetails.releaseDate);
		appNameView.setText(appName);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInstall:
			// get button state
			String action = installButton.getText().toString();
			// The button text set by refreshInstallState is the only state consulted: "OPEN"
			// launches the app, any other label ("INSTALL" or "UPDATE") starts a download.
			String appToInstall = packageName;
			String apkPathToInstall = appDetails.apkFile;

			// if the app needs to be opened
			if(action.equals("OPEN")) {
				// getLaunchIntentForPackage returns null for a package with no launcher activity;
				// the click then does nothing.
				Intent i = getPackageManager().getLaunchIntentForPackage(appToInstall);
				if (i != null) {
					startActivity(i);
				}
			}
			// the button needs to download and perform install
			else {
				if(AppUtils.isNetworkAvailable(this))
				{
					// The download starts only when read and write are both granted, or when
					// requestStoragePermission finds its permission already granted; otherwise a
					// request is shown and the user must press the button again after answering.
					boolean isRunning=true;
					boolean isReadExternalAllowed=false;
					boolean isWriteExternalAllowed=false;
					if(PermissionChecker.checkSelfPermission(getBaseContext(),
							Manifest.permission.READ_EXTERNAL_STORAGE)
							==PackageManager.PERMISSION_GRANTED)
					{
						isReadExternalAllowed=true;
					}
					if(PermissionChecker.checkSelfPermission(getBaseContext(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							==PackageManager.PERMISSION_GRANTED)
					{
						isWriteExternalAllowed=true;
					}

					if(isReadExternalAllowed&&isWriteExternalAllowed)
					{
						isRunning=true;
					}
					else
					{
						isRunning = requestStoragePermission();
					}

					if (isRunning) {							
						ApkDownloadTask task = new ApkDownloadTask();
						// The task receives appDetails.apkFile, a file name relative to baseUrl.
						task.execute(new String[] { apkPathToInstall });
					}

				}
				else{
					AppUtils.showAlert(this,
							"There is no internet connection.  Please " +
									"ensure that the device has connectivity before trying to " +
									"log in.", R.string.app_name_full);
				}	
			}
			break;

		case R.id.btnUninstall:
			String packageNameToUninstall = packageName;

			// The "package:" URI names the target for the system uninstall screen;
			// EXTRA_RETURN_RESULT asks for a result, which arrives in onActivityResult under
			// request code 1.
			Uri uri = Uri.parse("package:" + packageNameToUninstall);
			Intent intent;
			// Below Android N ACTION_UNINSTALL_PACKAGE is used, from N onward ACTION_DELETE; both
			// receive the same URI and extra.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
			} else {
				intent = new Intent(Intent.ACTION_DELETE);
			}

			intent.setData(uri);
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 (uninstall) is handled; after a successful uninstall the refresh no
		// longer finds the package and relabels the button "INSTALL". Code 2 from the installer is
		// ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				refreshInstallState(packageName);
				Toast.makeText(this, "UnInstalled finished.", Toast.LENGTH_SHORT).show();
			}
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_exit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_about:
			showAboutDialog(this);
			return true;
		case R.id.action_exit:
			showExitDialog(this, AppInfoActivity.class);
			return true;
		}
		// Any other item, including the up arrow enabled in onCreate, goes back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Download and invoke package installation process
	 */
	public class ApkDownloadTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Holds Environment.DIRECTORY_DOWNLOADS, the name passed to getExternalFilesDir, so
		 * downloads land in the app's own external files folder.
		 */
		public String downloadDirectory;

		/**
		 * Runs off the UI thread and returns true only when every byte has been copied to the
		 * download path; any exception stores its text in downloadError and returns false.
		 */
		@Override
		public Boolean doInBackground(String... fileNames) {
			boolean result = false;
			apkFileName = fileNames[0];
			InputStream input = null;
			OutputStream output = null;
			try {
				// here we catch the file from url
				URL url = new URL(baseUrl+apkFileName);
				// create connection
				URLConnection conn = url.openConnection();
				// This connection is used only to read the content length; the bytes themselves
				// come from a second stream opened by url.openStream.
				conn.connect();
				// this will be used in reading the data from the internet
				int lengthOfFile = conn.getContentLength();
				// define InputStreams to read from the URLConnection.
				input = new BufferedInputStream(url.openStream(), 8192);
				// create a new file, to save the downloaded file				
				downloadDirectory=Environment.DIRECTORY_DOWNLOADS;					
				// getExternalFilesDir returns null when external storage is unavailable, and
				// toString then throws into the catch below.
				File downloadFolder=new File(getApplicationContext().getExternalFilesDir(downloadDirectory).toString());	

				// Earlier .apk files whose names contain containsName are deleted before the new
				// copy is written; containsName is appDetails.name when the new file name includes
				// it.
				if(!downloadFolder.exists())
				{
					downloadFolder.mkdirs();
				}
				else
				{
					// remove earlier downloaded packages of this app
					String containsName="";
					if(apkFileName.contains(appDetails.name))
					{
						containsName=appDetails.name;
					}					
					File list[] =downloadFolder.listFiles();
					if(list!=null&&list.length>0)
					{
						for(File fl:list)
						{
							if(fl.getName().contains(containsName)&&fl.getName().contains(".apk"))
								fl.delete();
						}
					}
				}
				// Output stream to write file
				output = new FileOutputStream(getDownloadPath(apkFileName));
				// Reads in 1 KB chunks, each written in full before the next read.
				byte data[] = new byte[1024];

				long total = 0;

				int count = -1;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publish the progress when the length is known
					if (lengthOfFile > 0) {
						// Example: 2,500 of 10,000 bytes publishes "25". total is a long, so
						// total*100 does not overflow for large files; with an unknown length (-1)
						// nothing is published and the bar stays at zero.
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
					}
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing and closing
				output.flush();
				output.close();
				input.close();
				result = true;
			} catch (Exception e) {
				// This text becomes the alert message in onPostExecute.
				downloadError=e.toString();
				result = false;
			} finally {
				// closes the streams that a failed download left open
				try {
					// Runs on both success and failure so streams left open by an exception are
					// still closed; errors while closing are ignored.
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception e) {
					// nothing more to release
				}
			}

			return result;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		public void onProgressUpdate(String... progress) {
			// setting progress percentage
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it
			// stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(AppInfoActivity.this);
			progressDialog.setTitle("Downloading...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);		
			progressDialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(Boolean result) {

			// Runs on the UI thread with doInBackground's result; the dialog is dismissed on both
			// paths.
			super.onPostExecute(result);
			if (result) {
				// show last activity page					
				progressDialog.dismiss();
				File fileToInstall = new File(getDownloadPath(apkFileName));
				// The activity finishes before the installer is started, and the installer result
				// under request code 2 is not handled in any case.
				finish();

				// Below Android N a file URI made world-readable is passed with
				// EXTRA_NOT_UNKNOWN_SOURCE; from N onward the file is shared through FileProvider
				// with read access granted to the installer.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					fileToInstall.setReadable(true, false);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Uri uri = Uri.fromFile(fileToInstall);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					startActivityForResult(intent, 2);

				} else {

					Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					try {

						// The authority must match a provider declared in the manifest whose paths
						// cover the downloads folder; otherwise getUriForFile throws, the
						// exception is caught and no installer opens.
						final Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.dradenix.appInstaller.fileprovider", fileToInstall);
						intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, 2);

					} catch (Exception e) {

						e.fillInStackTrace();

					}					
				}
			}

			else {
				progressDialog.dismiss();
				String message;
				// With no recorded exception the failure is reported as missing storage
				// permission; otherwise the exception text itself is shown.
				if(downloadError.equals(""))
				{
					message="Please give storage permission to install the application.";	
				}
				else
				{
					message=downloadError;
				}


				AppUtils.showAlert(AppInfoActivity.this,
						message, R.string.app_name);
			}
		}
	}

	/**
	 * Two passes set the UI: the first checks whether myPackageName is this application's own
	 * package and compares its version and build with appDetails; the second searches the
	 * installed applications for the package and, if it is found, reads its versionName and build
	 * before choosing between update, open and install.
	 */
	public void refreshInstallState(String myPackageName) {

		boolean thirdPartyEnabled = false,installed=false;
		packageManager = getPackageManager();
		PackageInfo pi;
		Object buildNumberValue = null;

		try {
			// installed becomes true only when myPackageName is this application's own package.
			pi = packageManager.getPackageInfo( getPackageName(), 0);
			if (pi.packageName.equals(myPackageName)) {
				installed=true;
				versionName= pi.versionName;
				Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
				// The meta-data value is cast to Integer, so "buildNumber" must be declared as an
				// integer entry.
				if (metaData != null && metaData.containsKey("buildNumber")) {
				    buildNumberValue = metaData.get("buildNumber");
				} else {
				    buildNumber = pi.versionCode;
				}
				if (buildNumberValue != null) {
				    buildNumber = (Integer) buildNumberValue;
				}
				// Same version and same build hides both buttons and shows the message; any
				// difference goes to the update option instead.
				if(pi.versionName.equals(appDetails.version)&&buildNumber==appDetails.buildNumber)
				{
					uninstallButton.setVisibility(View.INVISIBLE);
					installButton.setVisibility(View.INVISIBLE);
					updateTextView.setText("You are already logged-in in this version.");
					updateTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					showUpdateOption();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Fetched with GET_META_DATA so the loop can read each package's meta-data without a
		// second lookup.
		List<ApplicationInfo> packages=packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		if(!installed)
		{
			for (ApplicationInfo packageInfo : packages) {
				if(packageInfo.packageName.equals(myPackageName))
				{
					try {
						pi = packageManager.getPackageInfo( packageInfo.packageName, 0);	
						versionName= pi.versionName;
						Bundle metaData = packageInfo.metaData;
						if (metaData != null && metaData.containsKey("buildNumber")) {
						    buildNumberValue = metaData.get("buildNumber");
						} else {
						    buildNumber = pi.versionCode;
						}
						if (buildNumberValue != null) {
						    buildNumber = (Integer) buildNumberValue;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}	
					// Marks that the package was found among the installed apps; it is set even
					// when getPackageInfo fails, in which case versionName and buildNumber keep
					// their earlier values.
					thirdPartyEnabled = true;
				} 
			}
		}

		// Checked in this order: a different versionName, then the same version with a different
		// build, lead to "UPDATE"; both equal shows uninstall and "OPEN"; the own-package case
		// keeps what the first pass set; otherwise "INSTALL". Example: installed 2.1 build 40
		// against offered 2.1 build 41 takes the second branch.
		if(thirdPartyEnabled&&!versionName.equals(appDetails.version))
		{
			showUpdateOption();
		}
		else if(thirdPartyEnabled&&buildNumber!=appDetails.buildNumber)
		{
			showUpdateOption();
		}
		else if(thirdPartyEnabled)
		{
			uninstallButton.setVisibility(Button.VISIBLE);
			installButton.setText("OPEN");
		}
		else if(installed)
		{
			return;
		}
		else
		{
			uninstallButton.setVisibility(Button.INVISIBLE);
			installButton.setText("INSTALL");
		}
	}

	/**
	 * Looks in DradeNixAppLoginActivity.applications for the entry whose version equals the
	 * installed versionName and whose name equals appDetails.name, keeping the last match's
	 * release date; the update text turns red when that date is later than the offered one. It
	 * then hides uninstall and labels the button "UPDATE".
	 */
	public void showUpdateOption()
	{
		String currentVersion=versionName;
		String currAppName=appDetails.name;
		if(DradeNixAppLoginActivity.applications!=null&&DradeNixAppLoginActivity.applications.size()>0)
		{
			for (DradeNixApplication app : DradeNixAppLoginActivity.applications) { 
				if(app.versions!=null&&app.versions.size()>0)
				{
					for(AppDetails details:app.versions)
					{
						if(details.version.equals(currentVersion)&&details.name.equals(currAppName))
						{
							remoteReleaseDate=details.releaseDate;
						}
					}
				}
			}
		}

		Date _currentReleasedDate=null;
		Date _remoteReleaseDate=null;
		if(remoteReleaseDate!="")
		{
			_remoteReleaseDate=parseDate(remoteReleaseDate);
			_currentReleasedDate=parseDate(appDetails.releaseDate);
			//compare dates to see which one is greater; a date that could not be parsed is not compared
			if(_remoteReleaseDate!=null&&_currentReleasedDate!=null&&_remoteReleaseDate.after(_currentReleasedDate))
			{
				updateTextView.setTextColor(getResources().getColor(R.color.clr_red));
			}
		}

		uninstallButton.setVisibility(Button.INVISIBLE);
		installButton.setText("UPDATE");
		String updateMsg="Version "+versionName+" already exists in this device. " +
				"To replace the existing version with the current one click 'UPDATE'. ";
		// The build-specific message is used only when the versions match and the builds differ,
		// e.g. installed 3.0 build 7 against offered 3.0 build 9 names "Build 7".
		if(buildNumber!=appDetails.buildNumber&&versionName.equals(appDetails.version))
		{
			updateMsg="Version "+versionName+" and Build "+buildNumber+" already exists in this " +
					"device. To replace the existing version with the current one click 'UPDATE'. ";		
		}
		updateTextView.setText(updateMsg);
		updateTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Strict MM/dd/yyyy parsing: "13/01/2020" or "02/30/2020" yields null instead of rolling over,
	 * and so does a null input, because the exception is caught.
	 */
	public Date parseDate(String sDate) {          
		Date date = null;
		try {
			DateFormat datefmt = SimpleDateFormat.getDateInstance();
			SimpleDateFormat sdf = (SimpleDateFormat)datefmt;
			sdf.applyPattern("MM/dd/yyyy");
			sdf.setLenient(false);
			date = sdf.parse(sDate);
		}
		catch (Exception e){ 
			// unparsable dates yield null
		}
		return date;
	}

	/**
	 * Checks READ_MEDIA_IMAGES on Android 13 and above and READ_EXTERNAL_STORAGE below; returns
	 * true when it is already granted, otherwise requests it under code 1 and returns false, with
	 * the answer arriving in onRequestPermissionsResult.
	 */
	public boolean requestStoragePermission() {
		int permissionReadExternal = PackageManager.PERMISSION_GRANTED;
		ArrayList<String> array = new ArrayList<String>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionReadExternal = PermissionChecker.checkSelfPermission(AppInfoActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
		}	
		else {
			permissionReadExternal = PermissionChecker.checkSelfPermission(AppInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);			
		}
		//If permission is not given add it to array list
		if (permissionReadExternal != PackageManager.PERMISSION_GRANTED) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				array.add(Manifest.permission.READ_MEDIA_IMAGES);
			}
			else {
				array.add(Manifest.permission.READ_EXTERNAL_STORAGE);	
			}
		}			
		// If permission is needed
		if (!array.isEmpty()) {
			ActivityCompat.requestPermissions(AppInfoActivity.this, array.toArray(new String[0]), 1);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Opens this app's page in system settings and finishes the activity, so the user comes back
	 * to the previous screen.
	 */
	public void openAppSettings()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// The map is pre-filled as granted so permissions absent from this request count as
			// granted; the actual results then overwrite them. An empty grantResults, as for an
			// interrupted request, does nothing.
			Map<String, Integer> permissionsResultMap = new HashMap<String, Integer>();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				permissionsResultMap.put(android.Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
			}
			else {
				permissionsResultMap.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				permissionsResultMap.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			}

			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					permissionsResultMap.put(permissions[i], grantResults[i]);
				}

				// A grant does nothing further, so the user presses the button again. On denial
				// with a rationale available, the dialog's OK requests again; otherwise Android 13
				// and above shows a dialog whose OK opens settings, while older versions open
				// settings directly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					if (permissionsResultMap.get(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(AppInfoActivity.this,android.Manifest.permission.READ_MEDIA_IMAGES)) {
							showPermissionDialog(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										requestStoragePermission();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										Toast.makeText(AppInfoActivity.this, "Necessary Permissions required for this app", Toast.LENGTH_LONG).show();	
										break;
									}
								}
							});	
						}	
						else {
							showPermissionDialog(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										openAppSettings();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										Toast.makeText(AppInfoActivity.this, "Please give permissions for successful running of this app.", Toast.LENGTH_LONG).show();
										break;
									}
								}
							});						
						}	
					}
				}
				else {
					if ( permissionsResultMap.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							permissionsResultMap.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(AppInfoActivity.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) 
								|| ActivityCompat.shouldShowRequestPermissionRationale(AppInfoActivity.this,android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
							showPermissionDialog(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										requestStoragePermission();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										Toast.makeText(AppInfoActivity.this, "Please give permissions for successful running of this app.", Toast.LENGTH_LONG).show();
										break;
									}
								}
							});
						} else {
							openAppSettings();	
						}
					}	
				}
			}
		}
	}

	/**
	 * The same listener handles both buttons and tells them apart by the which argument.
	 */
	public void showPermissionDialog(DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(AppInfoActivity.this)
		.setMessage("Please give permissions for successful running of this app.")
		.setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", okListener)
		.create()
		.show();
	}

	@Override
	public void onUserInteraction() {
	    super.onUserInteraction();
	    // Every touch or key event re-arms the timeout check, with this activity as both context
	    // and listener.
	    ForegroundSessionMonitor.scheduleTimeoutCheck(this,this);
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	    ForegroundSessionMonitor.scheduleTimeoutCheck(this,this);
	}

	/**
	 * Clears the stored preferences, returns result code 10 to the caller with a CLEAR_TOP intent,
	 * and finishes.
	 */
	@Override
	public void onTimeout() 
	{
	    clearPreferences();

	    Intent backToLoginIntent = new Intent(this, AppInfoActivity.class);
	    backToLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    setResult(10,backToLoginIntent);
	    finish();
	}
	
}
