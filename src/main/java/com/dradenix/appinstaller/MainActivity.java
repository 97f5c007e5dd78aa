/*
 * Shows the logged-in user's installable applications and keeps them in step with the server.
 * onCreate reads the UserName extra and calls populateApps, which builds an AppItemView for each
 * application in DradeNixAppLoginActivity.applications only after dataLoaded is set; otherwise it
 * starts refreshDetails. refreshDetails sends a ValidateUserFromAppInstaller request built from
 * the shared login statics and, on code "0", stores the returned applications and populates again.
 * onStart and each user interaction reschedule the ForegroundSessionMonitor check, and onTimeout
 * clears preferences and finishes with result code 10.
 */
package com.dradenix.appinstaller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.installer.AppItemView;
import app.installer.BaseActivity;
import app.installer.ResponseParser;
import app.installer.DradeNixApplication;
import app.installer.ValidateUserResponse;

import app.net.SoapClient;

import app.util.AppUtils;

public class MainActivity extends BaseActivity implements ForegroundSessionMonitor.SessionTimeoutListener {

    /**
     * Set from the launching intent, then replaced by the name in each successful refresh
     * response.
     */
    public String userName = "";
    public LinearLayout appContainer = null;
    /**
     * True only after a successful refresh in this activity; while it is false, populateApps shows
     * nothing from the shared list, so data left by an earlier screen is never displayed before a
     * refresh.
     */
    public boolean dataLoaded = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>DradeNix App Installer</font>"));
        // The up arrow uses the logo drawable; its item falls to the last branch of
        // onOptionsItemSelected, which opens the exit dialog.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.logo_style);
        if (BaseActivity.isLandscape) {
            setContentView(R.layout.activity_main_tab);
        } else {
            setContentView(R.layout.activity_main);
        }

        // getExtras must be non-null, so this activity must be started with extras; a missing
        // UserName key gives null and the greeting reads Welcome null.
        userName = getIntent().getExtras().getString("UserName");
        appContainer = (LinearLayout) findViewById(R.id.llAppContainer);
        TextView txtUserName = (TextView) findViewById(R.id.userName);
        txtUserName.setText("Welcome " + userName);
        // dataLoaded is still false here, so this call always triggers a refresh, or the
        // no-connection alert when offline.
        populateApps();
    }

    public final String buildValidateRequest() {
        StringBuilder sb = new StringBuilder();
        boolean isEmpty = false;
        // Any single null or empty value is enough: with userId u1 but an empty password, all
        // three fields are reloaded from preferences, and u1 is replaced by the stored id, or by
        // an empty string if none is stored.
        if (DradeNixAppLoginActivity.userId == null || DradeNixAppLoginActivity.userId.equals("")) {
            isEmpty = true;
        }
        if (DradeNixAppLoginActivity.password == null || DradeNixAppLoginActivity.password.equals("")) {
            isEmpty = true;
        }
        if (DradeNixAppLoginActivity.companyName == null || DradeNixAppLoginActivity.companyName.equals("")) {
            isEmpty = true;
        }

        // Restore the stored credentials when any of them is missing
        if (isEmpty) {
            // Missing UsrId, Pw or Company keys read as empty strings.
            SharedPreferences prefs = getSharedPreferences("DradeNixData", MODE_PRIVATE);
            DradeNixAppLoginActivity.userId = prefs.getString("UsrId", "");
            DradeNixAppLoginActivity.password = prefs.getString("Pw", "");
            DradeNixAppLoginActivity.companyName = prefs.getString("Company", "");
        }

        sb.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:q0=\"http://fosmsadmin.dradenix.com\" >")
                .append("<soapenv:Body>")
                .append("<q0:ValidateUserFromAppInstaller  >")
                .append("<q0:UserId>" + TextUtils.htmlEncode(String.valueOf(DradeNixAppLoginActivity.userId)) + "</q0:UserId>")
                .append("<q0:Password>" + TextUtils.htmlEncode(String.valueOf(DradeNixAppLoginActivity.password)) + "</q0:Password>")
                .append("<q0:CompanyName>" + TextUtils.htmlEncode(String.valueOf(DradeNixAppLoginActivity.companyName)) + "</q0:CompanyName>")
                .append("</q0:ValidateUserFromAppInstaller  >")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
       return sb.toString();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // When offline, refresh is refused with an alert and no request is sent.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showAlert(MainActivity.this,
                        "There is no internet connection.  Please ensure that the device has connectivity before trying to log in.",
                        R.string.app_name_full);
            } else {
                refreshDetails();
            }
        } else if (id == R.id.action_about) {
            showAboutDialog(MainActivity.this);
        } else if (id == R.id.action_exit) {
            onBackPressed();
        } else {
            // Any other item, including the home-as-up item, opens the exit dialog before the base
            // class also handles it.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public final void refreshDetails() {
        // Cleared first, so dataLoaded is true only while the last refresh succeeded.
        dataLoaded = false;
        // The request is built on the UI thread, so any reload of the credentials from preferences
        // happens before the task starts.
        final String requestData = buildValidateRequest();
        // The SOAP call runs on a background thread, and its answer is handled on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                // This policy lets the SOAP call run on this thread without a StrictMode violation.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                return SoapClient.call("ValidateUserFromAppInstaller", requestData);
            }

            @Override
            public void onPostExecute(String validateResponse) {
                try {
                    String errorMessage;
                    // An empty response is treated as a connectivity failure. A fault, or a
                    // non-zero error code, is treated as a refresh failure.
                    if (!validateResponse.equals("")) {
                        ValidateUserResponse response = new ResponseParser(1).parseUserValidation(validateResponse, isLandscape);
                        // A null response or a null responseCode both fall to the failure message,
                        // since "0".equals accepts null.
                        if (response != null && "0".equals(response.responseCode)) { //no errors
                            DradeNixAppLoginActivity.applications = response.applications;
                            userName = response.userName;
                            dataLoaded = true;
                            populateApps();
                            Toast.makeText(MainActivity.this,"Refreshed Details", Toast.LENGTH_SHORT).show();
                            // The early return skips the failure alert below.
                            return;
                        } else {
                           errorMessage = "Refreshing failed";
                        }
                    } else {
                        errorMessage = "The requested operation could not be completed. Please ensure that you are connected to the internet and try again. If the problem persists, please contact the administrator.";
                    }
                    AppUtils.showAlert(MainActivity.this, errorMessage, R.string.app_name_full);

                } catch (Exception e) {
                    // The alert shows the exception's own message, which can be null.
                    AppUtils.showAlert(MainActivity.this, e.getMessage(), R.string.app_name_full);
                }
            }
        }.execute();
    }

    public final void populateApps() {
        // Old rows are removed first, so repeated calls do not duplicate entries.
        appContainer.removeAllViews();
        int size = 0;

        if (DradeNixAppLoginActivity.applications != null && DradeNixAppLoginActivity.applications.size() > 0 && dataLoaded) {
            size = DradeNixAppLoginActivity.applications.size();
            DradeNixApplication application;
            AppItemView itemView;
            for (int i = 0; i < size; i++) {
                application = DradeNixAppLoginActivity.applications.get(i);
                // Applications that are null or have no versions get no row.
                if (application != null && application.versions != null && application.versions.size() > 0) {
                    itemView = new AppItemView(this, appContainer, application, application.versions);
                    appContainer.addView(itemView);
                }
            }
        } else {
            // When data has loaded but no applications came back, the container stays empty and no
            // new request is made, so an empty result cannot start another refresh.
            if (!dataLoaded) {
                if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showAlert(MainActivity.this,
                            "There is no internet connection.  Please ensure that the device has connectivity before trying to log in.",
                            R.string.app_name_full);
                } else {
                    refreshDetails();
                }
            }
        }
    }

    /**
     * Restarts the session timeout check when the activity becomes visible.
     */
    @Override
    public final void onStart() {
        super.onStart();

        ForegroundSessionMonitor.scheduleTimeoutCheck(this, this);
    }

    /**
     * Restarts the session timeout check on every user interaction.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();

        // Each touch or key press cancels the pending check, so the 30-minute window counts from
        // the last interaction.
        ForegroundSessionMonitor.scheduleTimeoutCheck(this, this);
    }

    @Override
    public final void onTimeout() {
        // Called from the ForegroundSessionMonitor timer thread once 30 minutes pass without a
        // reschedule and the process is still found at a watched importance level.
        clearPreferences();
        Intent intent = new Intent(MainActivity.this, DradeNixAppLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Result code 10 is read by DradeNixAppLoginActivity.onActivityResult as an expired
        // session; the intent is only result data and is not started here.
        setResult(10, intent);
        finish();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        // A child's RESULT_OK or code 10 is passed on to whatever started this activity, which
        // then finishes, so code 10 can travel back to the login screen; other codes are ignored.
        switch (resultCode) {
            case RESULT_OK:
                intent = new Intent(MainActivity.this, MainActivity.class);
                break;
            case 10:
                intent = new Intent(MainActivity.this, DradeNixAppLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                return;
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back never leaves directly; it always opens the exit dialog from BaseActivity.
        showExitDialog(this, MainActivity.class);
    }
}
