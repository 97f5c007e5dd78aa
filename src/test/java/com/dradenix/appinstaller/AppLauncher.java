/*
 * Builds whichever activity the package manager resolves for MAIN and LAUNCHER in this app, with
 * the service address taken from the service.url system property. After queued work has run it
 * prints the action bar title, every text view's text and hint, the company list when the login
 * screen comes up, and any alert dialog still showing. print walks the content view's tree to
 * produce the text lines.
 */
package com.dradenix.appinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.SoapClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric, its host here, against a running stub service, and prints what
 * its first screen shows. Run only by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Without the property a local default is used; /service is appended, so the property
        // gives only scheme, host and port.
        SoapClient.serviceUrl = System.getProperty("service.url", "http://127.0.0.1:8080") + "/service";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null when no launcher activity is declared, and this line would
        // then throw.
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The resolved class is set on the intent so the built activity sees an explicit launch
        // intent.
        intent.setClassName(launcher.packageName, launcher.name);
        // asSubclass fails at once if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent).setup().get();
        // Lets the start-up service calls finish and their results reach the screen before
        // anything is printed.
        AppTestBase.idle();

        // getActionBar is null for a theme without an action bar, and this line would then throw.
        System.out.println("== " + launcher.name + ": " + activity.getActionBar().getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        if (activity instanceof DradeNixAppLoginActivity) {
            System.out.println("Company picker: " + ((DradeNixAppLoginActivity) activity).companyList);
        }
        // Only the latest dialog is printed, and only while it still shows.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Depth-first walk: text views, including buttons and edit fields since they extend TextView,
     * print one line each with a hint when set; other leaf views print nothing.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + " [" + text.getText() + "]"
                    + (text.getHint() == null ? "" : " hint: " + text.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
