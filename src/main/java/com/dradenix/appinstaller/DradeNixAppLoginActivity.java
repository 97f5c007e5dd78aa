/*
 * Runs the login screen. onCreate picks a layout by orientation and, when the network is up,
 * fetches the company list over SOAP in an AsyncTask. It then checks storage permissions and wires
 * the company, login and cancel views to listeners that receive this activity. buildLoginRequest
 * turns the static userId, password and companyName into a ValidateUserFromAppInstaller envelope,
 * so those statics must be filled before it is called. A permission request made by
 * checkStoragePermissions returns through onRequestPermissionsResult under request code 1.
 * onActivityResult finishes on RESULT_OK and, on result code 10, clears the password and reports
 * an expired session.
 */
package com.dradenix.appinstaller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.installer.BaseActivity;
import app.installer.CancelClickListener;
import app.installer.CompanyItem;
import app.installer.CompanyListResponse;
import app.installer.CompanySearchClickListener;
import app.installer.FinishActivityListener;
import app.installer.FinishDialogListener;
import app.installer.LoginClickListener;
import app.installer.NoOpClickListener;
import app.installer.ResponseParser;
import app.installer.SessionAware;
import app.installer.DradeNixApplication;

import app.net.SoapClient;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static fields below are shared with MainActivity. It reads the credentials for its refresh
 * request and replaces applications after a refresh.
 */
public class DradeNixAppLoginActivity extends BaseActivity implements SessionAware {

    /**
     * These view fields are bound in onCreate after setContentView and are null until then, which
     * is why onActivityResult checks them before use.
     */
    public EditText userIdInput = null;
    public EditText passwordInput = null;
    public EditText companyInput = null;
    public ArrayList<CompanyItem> companyList = null;
    /**
     * Holds the last parsed company response, kept even when it carries a fault flag or a non-zero
     * response code.
     */
    public CompanyListResponse companyDetailsResult = null;
    public String userName = "";
    /**
     * Escaped into the login request by buildLoginRequest, and read by
     * MainActivity.buildValidateRequest, which may also overwrite it from stored preferences.
     */
    public static String userId = "";
    public static String password = "";
    public static String companyName = "";
    /**
     * Read by MainActivity.populateApps, which builds one row for each entry that has at least one
     * version.
     */
    public static ArrayList<DradeNixApplication> applications = null;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        // The title is passed through Html.fromHtml so its font colour can be set as styled text.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>DradeNix App Installer</font>"));

        // isLandscape comes from BaseActivity and selects the tablet layout; both layouts must
        // define the view ids looked up below, or findViewById returns null and the listener setup
        // throws.
        if (isLandscape) {
            setContentView(R.layout.util_soft_app_login_tab);
        } else {
            setContentView(R.layout.util_soft_app_login);
        }

        // The company list is fetched on a background thread, and the answer is handled on the UI
        // thread. companyList stays null when offline, on an empty response, on a connection
        // failure or on a server error code.
        if (AppUtils.isNetworkAvailable(this)) {
            // yes connection
            new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    String response = "";
                    String requestData = buildCompanyDetailsRequest();

                    // This lets the SOAP call run on this background thread without a StrictMode
                    // violation.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    // The result string is handed to onPostExecute on the UI thread; an empty
                    // result is ignored there without any alert.
                    response = SoapClient.call("GetCompanyDetails",
                            requestData);
                    return response;
                }

                @Override
                public void onPostExecute(String response) {
                    try {
                        // A null response fails here with a NullPointerException, which the catch
                        // turns into the generic connection alert.
                        if (!response.equals("")) {
                            companyDetailsResult = new ResponseParser(0).parseCompanyList(response);
                            // A fault flag is shown as the no-internet dialog, while a parsed
                            // non-zero code shows the server's own message instead.
                            if(!companyDetailsResult.fault) {
                                // Only the string "0" counts as success; a null responseCode
                                // throws here and lands in the catch.
                                if (companyDetailsResult.responseCode.equals("0")) { //no errors
                                    companyList = companyDetailsResult.companies;
                                } else {
                                    AppUtils.showAlert(DradeNixAppLoginActivity.this,
                                            companyDetailsResult.responseMessage, R.string.app_name_full);
                                }
                            }else{
                                showNoInternetDialog();
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.showAlert(DradeNixAppLoginActivity.this,
                                "The requested operation could not be completed. Please ensure that you are connected to the internet and try " +
                                        "again. If the problem persists, please contact the administrator.", R.string.app_name_full);
                    }
                }
            }.execute();

        } else {
            // When offline at start, the dialog is shown at once and the company request is never
            // sent, but the permission check and view setup below still run.
            showNoInternetDialog();
        }
        // A missing read or write grant triggers checkStoragePermissions, which then chooses what
        // to request by API level: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE below it.
        boolean readStoragePermission = false, writeStoragePermission = false;
        readStoragePermission = PermissionChecker.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        writeStoragePermission = PermissionChecker.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!readStoragePermission || !writeStoragePermission) {
            // The boolean result is not needed here, since the outcome of a request arrives later
            // in onRequestPermissionsResult.
            checkStoragePermissions();
        }

        userIdInput = (EditText) findViewById(R.id.txt_login_UserId);

        passwordInput = (EditText) findViewById(R.id.txt_login_password);

        companyInput = (EditText) findViewById(R.id.txt_company);

        companyInput.setOnClickListener(new CompanySearchClickListener(DradeNixAppLoginActivity.this));

        Button loginbtn = (Button) findViewById(R.id.btnLogin);
        loginbtn.setOnClickListener(new LoginClickListener(DradeNixAppLoginActivity.this));

        Button btnCancel = (Button) findViewById(R.id.btnLoginCancel);
        btnCancel.setOnClickListener(new CancelClickListener(DradeNixAppLoginActivity.this));

    }

    /**
     * Builds the fixed GetCompanyDetails envelope; ShowInternalCompanies is always sent as N and
     * nothing user-supplied is inserted, so no escaping is done.
     */
    public final String buildCompanyDetailsRequest() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:q0=\"http://fosmsadmin.dradenix.com\" >")
                .append("<soapenv:Body>")
                .append("<q0:GetCompanyDetails>")
                .append("<q0:ShowInternalCompanies>N</q0:ShowInternalCompanies>")
                .append("</q0:GetCompanyDetails>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        return buffer.toString();
    }

    public final String buildLoginRequest() {
        // htmlEncode escapes &, <, > and quotes, so a value like a&b becomes a&amp;b and cannot
        // break the XML; String.valueOf turns a null static into the text null before encoding.
        String userIdItem = "<q0:UserId>" + TextUtils.htmlEncode(String.valueOf(userId)) + "</q0:UserId>";
        String passwordItem = "<q0:Password>" + TextUtils.htmlEncode(String.valueOf(password)) + "</q0:Password>";
        String companyNameItem = "<q0:CompanyName>" + TextUtils.htmlEncode(String.valueOf(companyName)) + "</q0:CompanyName>";
        return "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:q0=\"http://fosmsadmin.dradenix.com\" >" +
                "<soapenv:Body>" +
                "<q0:ValidateUserFromAppInstaller>" +
                userIdItem +
                passwordItem +
                companyNameItem +
                "</q0:ValidateUserFromAppInstaller>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
    }

    /**
     * Returns true when the read permission for this API level is already granted; otherwise it
     * starts a request under code 1 and returns false, with the answer arriving later in
     * onRequestPermissionsResult.
     */
    public final boolean checkStoragePermissions() {

        int readExternalPermission = -1;
        // From API 33 (TIRAMISU), image access is checked through READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readExternalPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            readExternalPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        List<String> permissionsNeeded = new ArrayList<>();

        if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (!permissionsNeeded.isEmpty()) {

            // Request code 1 must match case 1 in onRequestPermissionsResult, or the answer is
            // ignored there.
            ActivityCompat.requestPermissions(DradeNixAppLoginActivity.this, permissionsNeeded.toArray(new String[0]), 1);
            return false;

        } else {
            return true;
        }

    }

    /**
     * Opens this app's system details page, where permissions can be granted by hand, and finishes
     * this activity, so the permission check in onCreate runs again when the login screen is next
     * started.
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(),null);
        // FLAG_ACTIVITY_NEW_TASK starts the settings page in its own task, apart from this app's
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /**
     * Shown when the network is down at start or when the company response carries a fault; its OK
     * button is bound to FinishActivityListener for this activity.
     */
    public final void showNoInternetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(DradeNixAppLoginActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.app_name_full);
        builder.setMessage("Could not detect the internet connection. Please connect to the internet and try again.");
        builder.setPositiveButton("OK", new FinishActivityListener(this));
        builder.show();
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public final void showPermissionDialog(DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(DradeNixAppLoginActivity.this).setMessage("Please give permissions for successful running of this app.").setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is examined, and requestCode and data are ignored; code 10 is what
        // MainActivity sets in onTimeout and passes on from its own onActivityResult.
        switch (resultCode) {
            case RESULT_OK:
                // RESULT_OK from the started activity ends the login screen as well.
                finish();
                break;
            case 10:
                // Only the password is cleared, so the user id and company stay filled in for a
                // fresh login.
                if (userIdInput != null && passwordInput != null) {
                    passwordInput.setText("");
                }

                if (companyInput != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                    builder.setTitle(R.string.app_name_full);
                    // The dialog is not cancelable, so the user must pick OK (NoOpClickListener)
                    // or Cancel (FinishDialogListener for this activity).
                    builder.setCancelable(false);
                    builder.setMessage("The current session is expired. Please login again.");
                    builder.setPositiveButton("OK", new NoOpClickListener());
                    builder.setNegativeButton("Cancel", new FinishDialogListener(DradeNixAppLoginActivity.this));
                    builder.show();
                }
                break;
            default:
                return;
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about) {
            showAboutDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        DialogInterface.OnClickListener permissionDialogResult;

        switch (requestCode) {

            case 1:

                // Every expected permission starts as granted, and only the results actually
                // returned overwrite it. For example, below API 33 checkStoragePermissions asks
                // only for READ_EXTERNAL_STORAGE, so WRITE_EXTERNAL_STORAGE keeps its preset grant
                // and the read result alone decides the check further down.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    perms.put(android.Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                } else {
                    perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }

                // An empty grantResults array skips all handling, so no dialog or settings page is
                // shown.
                if (grantResults.length > 0) {

                    // Results are paired by position, permissions[i] with grantResults[i].
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // When the permission is granted, nothing more happens.
                        if (perms.get(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {

                        } else {

                            // When a rationale should be shown, the dialog offers another request.
                            // When it should not, the only remaining path is the settings page
                            // through openAppSettings, which also finishes this activity.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(DradeNixAppLoginActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {

                                permissionDialogResult = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // OK asks again through checkStoragePermissions,
                                                // whose answer re-enters this method under code 1.
                                                checkStoragePermissions();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Cancel only shows a toast, and the activity keeps
                                                // running without the permission.
                                                Toast.makeText(DradeNixAppLoginActivity.this, "Please give permissions for successful running of this app.", Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                };
                                showPermissionDialog(permissionDialogResult);

                            } else {
                                openAppSettings();
                            }
                        }
                    } else {

                        // Both read and write must be granted below API 33; because of the preset
                        // map, only a permission that was actually requested can come back denied.
                        if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        } else {

                            // A rationale for either permission is enough to offer the dialog
                            // instead of the settings page.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(DradeNixAppLoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(DradeNixAppLoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                permissionDialogResult = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkStoragePermissions();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Toast.makeText(DradeNixAppLoginActivity.this, "Please give permissions for successful running of this app.", Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                };
                                showPermissionDialog(permissionDialogResult);

                            } else {
                                openAppSettings();
                            }
                        }
                    }

                }
                break;
        }

    }
}
