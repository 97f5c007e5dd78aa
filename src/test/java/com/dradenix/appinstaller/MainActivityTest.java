/*
 * Robolectric tests that drive MainActivity, the list of the signed-in user's apps and versions,
 * through rows, menu items and dialogs. Each test checks what the screen shows, the intents it
 * starts, its toasts, dialogs, shared preferences and result codes. Static fields set here are
 * read by the activities: DradeNixAppLoginActivity.userId and password, SoapClient.serviceUrl and
 * ForegroundSessionMonitor.sessionTimer. Results are handed up the chain by hand with
 * receiveResult, from details to list to login, so each step can be checked before the next. The
 * timeout test uses reflection to find the scheduled check inside java.util.Timer and runs it at
 * once instead of waiting half an hour.
 */
package com.dradenix.appinstaller;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.installer.AppDetails;
import app.installer.AppItemView;
import app.installer.VersionItemView;
import app.net.SoapClient;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Casts the view found by id to TextView, so a missing id fails with a NullPointerException
     * and a view of another kind fails with a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheUsersAppsAndOpensAVersion() {
        MainActivity list = loginToList();

        assertEquals("Welcome John Doe", ((TextView) list.findViewById(R.id.userName)).getText().toString());
        // Route Planner has no versions and gets no row.
        assertEquals(2, list.appContainer.getChildCount());
        // Rows keep the order of the apps with versions, so child 0 is Field Notes.
        AppItemView fieldNotes = (AppItemView) list.appContainer.getChildAt(0);
        // The name view also carries a second line, "Download(s)", which the assertion must
        // include.
        assertEquals("Field Notes\nDownload(s)", text(fieldNotes, R.id.tvApplicationName));
        assertEquals(2, fieldNotes.versionContainer.getChildCount());
        // Each version entry is a LinearLayout wrapper, and the labelled row is its first child.
        View row = ((LinearLayout) fieldNotes.versionContainer.getChildAt(0)).getChildAt(0);
        assertEquals("Version: 1.2", text(row, R.id.tvVersionName));
        assertEquals("Build: 12", text(row, R.id.tvBuildNo));
        assertEquals("Release Date: 03/15/2026", text(row, R.id.tvReleaseDate));
        // Only passes if the logo view holds a BitmapDrawable that has a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.app_logo)).getDrawable()).getBitmap());

        row.performClick();
        // The row click must start AppInfoActivity for a result, so this reads the intent of that
        // recorded start.
        Intent details = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AppInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Field Notes", details.getStringExtra("AppName"));
        assertEquals("com.northwind.fieldnotes", details.getStringExtra("PackageName"));
        assertEquals("FieldNotes-1.2.apk", ((AppDetails) details.getSerializableExtra("Details")).apkFile);
        assertNotNull(details.getParcelableExtra("Bitmap"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenFetchesTabletBuildsWithTheStoredCredentials() {
        // The credentials are written to the "DradeNixData" preferences before MainActivity is
        // built straight from an intent, so the list's fetch has to use these stored values.
        application.getSharedPreferences("DradeNixData", 0).edit().putString("UsrId", "jdoe")
                .putString("Pw", "secret").putString("Company", "Northwind Traders").commit();
        DradeNixAppLoginActivity.userId = "jdoe";
        Intent intent = new Intent(application, MainActivity.class).putExtra("UserName", "John Doe");
        MainActivity list = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        LinearLayout versions = ((AppItemView) list.appContainer.getChildAt(0)).versionContainer;
        assertEquals(2, versions.getChildCount());
        // On the xlarge-land configuration, version 1.2 comes as its tablet APK, while 1.1 keeps
        // its plain APK.
        assertEquals("FieldNotes-1.2-tablet.apk", ((VersionItemView) versions.getChildAt(0)).versionInfo.apkFile);
        assertEquals("FieldNotes-1.1.apk", ((VersionItemView) versions.getChildAt(1)).versionInfo.apkFile);
    }

    @Test
    public void refreshRedrawsTheListOnce() {
        MainActivity list = loginToList();
        // The count is taken first so that earlier toasts don't matter and exactly one new toast
        // is expected from the refresh.
        int toasts = ShadowToast.shownToastCount();

        shadowOf(list).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Refreshed Details", ShadowToast.getTextOfLatestToast());
        // Still two rows after the refresh, so the redraw replaces the rows instead of adding to
        // them.
        assertEquals(2, list.appContainer.getChildCount());
    }

    @Test
    public void refreshReportsAnErrorCodeAFaultASlowServiceAndNoConnection() throws Exception {
        MainActivity list = loginToList();

        // A wrong password makes the next refresh get an error result, which shows the "Refreshing
        // failed" dialog.
        DradeNixAppLoginActivity.password = "changed";
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals("Refreshing failed", message(latestDialog()));
        // An unknown service path gives a SOAP fault, which is expected to show the same
        // "Refreshing failed" dialog as the error result.
        SoapClient.serviceUrl = stubUrl + "/unknown";
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals("Refreshing failed", message(latestDialog()));
        // The slow-service case runs through the base-class helper, and its dialog text differs
        // from the two cases above.
        runsWithoutWaitingForTheService(() -> shadowOf(list).clickMenuItem(R.id.action_refresh));
        assertTrue(message(latestDialog()).startsWith("The requested operation could not be completed."));
        goOffline();
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        idle();
        assertTrue(message(latestDialog()).startsWith("There is no internet connection."));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        MainActivity list = loginToList();

        shadowOf(list).clickMenuItem(R.id.action_about);
        idle();
        assertEquals("About", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void exitAsksAndYesClosesTheListAndTheLoginScreen() {
        MainActivity list = loginToList();
        Intent listIntent = list.getIntent();
        SharedPreferences prefs = list.getSharedPreferences("DradeNixData", 0);

        shadowOf(list).clickMenuItem(R.id.action_exit);
        idle();
        assertEquals("Do you really want to exit!", message(latestDialog()));
        // Declining the exit dialog, then pressing back and declining again, must leave the list
        // open and the stored user id in place.
        click(latestDialog(), BUTTON_NEGATIVE);
        list.onBackPressed();
        idle();
        click(latestDialog(), BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());
        assertEquals("jdoe", prefs.getString("UsrId", ""));

        // The home button asks the same question; accepting finishes the list with RESULT_OK and
        // removes "UsrId".
        shadowOf(list).clickMenuItem(android.R.id.home);
        idle();
        click(latestDialog(), BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertEquals(RESULT_OK, shadowOf(list).getResultCode());
        assertFalse(prefs.contains("UsrId"));
        // Handing that RESULT_OK to the login screen must finish the login screen as well.
        shadowOf(login).receiveResult(listIntent, RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void sessionTimeoutFromTheDetailsReturnsToTheLoginScreen() throws Exception {
        Intent detailsIntent = versionIntent(0, 0);
        Intent listIntent = list.getIntent();
        AppInfoActivity details = Robolectric.buildActivity(AppInfoActivity.class, detailsIntent).setup().get();
        // The session timer already exists once the details screen is set up, and any user
        // interaction replaces it with a new Timer.
        Timer started = ForegroundSessionMonitor.sessionTimer;
        assertNotNull(started);
        details.onUserInteraction();
        assertNotSame(started, ForegroundSessionMonitor.sessionTimer);

        TimerTask check = scheduledCheck(ForegroundSessionMonitor.sessionTimer);
        // nextExecutionTime is an absolute time in milliseconds, so subtracting now gives the time
        // left. For example, a check scheduled 1,800,000 ms ahead that is read a few ms later
        // falls inside the window (29 min, 30 min].
        long delay = (Long) field(TimerTask.class, "nextExecutionTime").get(check) - System.currentTimeMillis();
        assertTrue(delay > 29 * 60 * 1000 && delay <= 30 * 60 * 1000);
        check.run();
        idle();
        assertTrue(details.isFinishing());
        // Running the check finishes the details screen with result code 10 and removes "Pw" from
        // the preferences.
        assertEquals(10, shadowOf(details).getResultCode());
        assertFalse(details.getSharedPreferences("DradeNixData", 0).contains("Pw"));

        // Code 10 passes through unchanged: the list finishes with it, and then the login screen
        // receives it.
        shadowOf(list).receiveResult(detailsIntent, 10, shadowOf(details).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(10, shadowOf(list).getResultCode());
        shadowOf(login).receiveResult(listIntent, 10, shadowOf(list).getResultIntent());
        // The login screen clears the password, keeps the user id and shows the expiry dialog.
        assertEquals("", login.passwordInput.getText().toString());
        assertEquals("jdoe", login.userIdInput.getText().toString());
        assertEquals("The current session is expired. Please login again.", message(latestDialog()));
        click(latestDialog(), BUTTON_POSITIVE);
        // Confirming the dialog keeps the login screen open. A second code 10 with null data shows
        // the dialog again, and declining it finishes the login screen.
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(listIntent, 10, null);
        click(latestDialog(), BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField searches only the given class, not its superclasses. setAccessible lets
        // the test read private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The pending task of a java.util.Timer, read from its queue. */
    static TimerTask scheduledCheck(Timer timer) throws Exception {
        Object queue = field(Timer.class, "queue").get(timer);
        // The JDK's TaskQueue keeps a binary heap whose slot 0 is unused, so element 1 is the task
        // due soonest.
        return ((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1];
    }
}
