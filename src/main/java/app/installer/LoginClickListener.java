/*
 * Handles the login button: reads and trims the three input fields into the login activity's
 * static fields, saves them to private preferences, then checks that none is empty and that a
 * network is present. When both checks pass it sends the validation SOAP call on a background task
 * and, back on the UI thread, parses the reply. A response code of "0" stores the returned
 * applications and user name and opens the main screen; any other outcome shows an alert.
 */
package app.installer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import app.net.SoapClient;
import app.util.AppUtils;

import com.dradenix.appinstaller.MainActivity;
import com.dradenix.appinstaller.R;
import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Validates login credentials and sends the user validation request.
 */
public final class LoginClickListener implements View.OnClickListener {

    public final DradeNixAppLoginActivity activity;

    @Override
    public final void onClick(View view) {
        // Values are trimmed before use, so a field holding only spaces counts as empty in the
        // checks below.
        DradeNixAppLoginActivity.userId = activity.userIdInput.getText().toString().trim();
        DradeNixAppLoginActivity.password = activity.passwordInput.getText().toString().trim();
        DradeNixAppLoginActivity.companyName = activity.companyInput.getText().toString().trim();

        // Saving happens before validation, so empty or rejected values still overwrite the stored
        // ones.
        SharedPreferences.Editor edit = activity.getSharedPreferences("DradeNixData", Context.MODE_PRIVATE).edit();
        edit.putString("UsrId", DradeNixAppLoginActivity.userId);
        edit.putString("Pw", DradeNixAppLoginActivity.password);
        edit.putString("Company", DradeNixAppLoginActivity.companyName);
        // commit writes synchronously on the UI thread, and its boolean result is ignored.
        edit.commit();

        String userId = DradeNixAppLoginActivity.userId;
        String password = DradeNixAppLoginActivity.password;
        String company = DradeNixAppLoginActivity.companyName;
        StringBuilder sb = new StringBuilder();
        // Every check runs, so the alert lists all missing fields at once; for example, an empty
        // user id and an empty company give two lines.
        boolean valid = true;
        if (userId == null || userId.equals("")) {
            sb.append("* User Id is mandatory\n");
            valid = false;
        }
        if (password == null || password.equals("")) {
            sb.append("* Password is mandatory\n");
            valid = false;
        }
        if (company == null || company.equals("")) {
            sb.append("* Company is mandatory");
            valid = false;
        }
        String errors = sb.toString();
        if (!valid) {
            AppUtils.showAlert(activity, errors, R.string.app_name_full);
        } else if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showAlert(activity, "There is no internet connection.  Please ensure that the device has connectivity before trying to log in.", R.string.app_name_full);
        } else {
            // The call runs on a background thread, and its answer is handled on the UI thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    // Relaxes the strict-mode policy of this worker thread only, before the
                    // network call is made.
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                    // The request body comes from the activity, and the returned string is handed
                    // unchanged to onPostExecute.
                    return SoapClient.call("ValidateUserFromAppInstaller", activity.buildLoginRequest());
                }

                @Override
                public void onPostExecute(String validateResponse) {
                    String errorMessage;
                    try {
                        // An empty reply is treated as a failed call and gets the connectivity
                        // message, not the credentials one.
                        if (!validateResponse.equals("")) {
                            // BaseActivity.isLandscape is passed as the tablet flag, so version
                            // filtering follows the current orientation.
                            ValidateUserResponse response = new ResponseParser(1).parseUserValidation(validateResponse, BaseActivity.isLandscape);
                            // A fault or a reply without the result element parses to null.
                            if (response != null && "0".equals(response.responseCode)) {
                                // The applications go into a static field on the activity class,
                                // so they outlive this activity instance.
                                DradeNixAppLoginActivity.applications = response.applications;
                                activity.userName = response.userName;
                                Toast.makeText(activity, response.responseMessage, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("UserName", activity.userName);
                                // Request code 10 marks this launch for the activity's result
                                // callback; the return skips the alert below.
                                activity.startActivityForResult(intent, 10);
                                return;
                            }
                            // Any non-zero code or missing result is reported as invalid
                            // credentials, whatever the server's message says.
                            errorMessage = "Invalid credentials";
                        } else {
                            errorMessage = "The requested operation could not be completed. Please ensure that you are connected to the internet and try again. If the problem persists, please contact the administrator.";
                        }
                        AppUtils.showAlert(activity, errorMessage, R.string.app_name_full);
                    } catch (Exception e) {
                        // Exceptions from parsing or from starting the next screen are shown as
                        // their message text.
                        AppUtils.showAlert(activity, e.getMessage(), R.string.app_name_full);
                    }
                }
            }.execute();
        }
    }

    public LoginClickListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

}
