/*
 * Base for the screen tests: before each test it starts the stub service on a free port from
 * stubs/service-data.txt, points SoapClient at it, clears the login screen's static session fields
 * and grants the storage permissions. After each test it stops the service and cancels the session
 * timer. Helpers wait for background AsyncTask work, read and click dialogs, switch the network
 * off, and walk from login to the app list and on to a version's details, each screen built from
 * the intent the previous one started.
 */
package com.dradenix.appinstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.net.SoapClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubService;

/**
 * Starts the stub service on 127.0.0.1 for each test and walks the app's screens the way a user
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public HttpServer server;
    public String stubUrl;
    public Application application;
    /**
     * Set by loginToList; null in tests that never call it.
     */
    public DradeNixAppLoginActivity login;
    public MainActivity list;

    @Before
    public void startStubService() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line.
        server = StubService.start(0, Paths.get("stubs/service-data.txt"));
        stubUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        SoapClient.serviceUrl = stubUrl + StubService.SERVICE_PATH;
        // These static fields outlive an activity, so without this reset one test's login would
        // carry into the next.
        DradeNixAppLoginActivity.userId = "";
        DradeNixAppLoginActivity.password = "";
        DradeNixAppLoginActivity.companyName = "";
        DradeNixAppLoginActivity.applications = null;
        application = RuntimeEnvironment.getApplication();
        // Granted up front so start-up does not stop at a permission request; tests that need the
        // request deny them again.
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopStubService() {
        server.stop(0);
        // The static timer is null when no session started; cancelling it keeps it from running on
        // after the test.
        if (ForegroundSessionMonitor.sessionTimer != null) {
            ForegroundSessionMonitor.sessionTimer.cancel();
        }
    }

    /** Waits for the background tasks started so far, then runs what they posted to the UI thread. */
    public static void idle() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch counts down only after
        // every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        // Then the main looper runs the results and other work those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a step against a service that takes the request and never answers: the step must return
     * long before the call's 30 s read timeout. Closing the service then fails the call.
     */
    public static void runsWithoutWaitingForTheService(Runnable step) throws IOException {
        // The OS accepts connections into the backlog of 10, but nothing reads or replies, so a
        // call waits for its read timeout.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            SoapClient.serviceUrl = "http://127.0.0.1:" + silent.getLocalPort() + StubService.SERVICE_PATH;
            long start = System.nanoTime();
            step.run();
            // 15 s is half the 30 s read timeout, so passing shows the step handed the call off
            // instead of waiting on it.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(15));
        }
        // The socket is closed by now, so the pending call fails; idle waits for it and runs what
        // it posted.
        idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so callers' startsWith fails an
        // assertion instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void click(AlertDialog dialog, int which) {
        // idle afterwards so work the click starts, such as a new request, finishes before the
        // next check.
        dialog.getButton(which).performClick();
        idle();
    }

    public void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what AppUtils.isNetworkAvailable treats as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static DradeNixAppLoginActivity startLogin() {
        // idle lets the company request made on start finish and reach the screen.
        DradeNixAppLoginActivity login = Robolectric.buildActivity(DradeNixAppLoginActivity.class).setup().get();
        idle();
        return login;
    }

    public static void enter(DradeNixAppLoginActivity login, String userId, String password, String company) {
        ((EditText) login.findViewById(R.id.txt_login_UserId)).setText(userId);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        // The company is typed into companyInput directly, bypassing the picker.
        login.companyInput.setText(company);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /** Logs in on the login screen and opens the app list it starts. */
    public MainActivity loginToList() {
        login = startLogin();
        enter(login, "jdoe", "secret", "Northwind Traders");
        // The login screen starts the list for a result; the list is built from that intent so it
        // gets the extras login put there.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        list = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** Taps version row of app row on the list and returns the details intent it starts. */
    public Intent versionIntent(int appRow, int versionRow) {
        loginToList();
        // Each app row is an AppItemView whose versionContainer holds one LinearLayout per
        // version; that layout's first child takes the click.
        LinearLayout versions = ((app.installer.AppItemView) list.appContainer.getChildAt(appRow)).versionContainer;
        ((LinearLayout) versions.getChildAt(versionRow)).getChildAt(0).performClick();
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }
}
