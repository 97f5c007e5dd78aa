/*
 * Drives the version details screen reached from the app list: every test logs in against the stub
 * service, taps an app row and a version row, and checks what the screen shows and starts. Fake
 * installed packages set through the package manager shadow steer the install button among
 * INSTALL, OPEN and UPDATE. Downloads use baseUrl, pointed at the stub's APK path, and end by
 * starting the package installer; a failed download, a denied media permission and no connection
 * each end in a dialog.
 */
package com.dradenix.appinstaller;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import app.installer.AppDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubService;

public class AppInfoActivityTest extends AppTestBase {

    /**
     * Package of the first app row's versions in the service data; fake installs use it so that
     * row's state changes.
     */
    static final String FIELD_NOTES = "com.northwind.fieldnotes";

    /**
     * Each call logs in and walks the list anew, so several screens in one test are separate
     * activities; baseUrl is set after setup, so it only affects downloads started later.
     */
    AppInfoActivity details(int appRow, int versionRow) {
        AppInfoActivity details = Robolectric.buildActivity(AppInfoActivity.class, versionIntent(appRow, versionRow)).setup().get();
        details.baseUrl = stubUrl + StubService.APK_PATH;
        return details;
    }

    /**
     * Registers a package under FIELD_NOTES with this version name and code; a later call replaces
     * the earlier fake, which the state test relies on when it moves from build 12 to 11.
     */
    void install(String version, int build) {
        PackageInfo info = new PackageInfo();
        info.packageName = FIELD_NOTES;
        info.versionName = version;
        info.versionCode = build;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    /**
     * Polls up to 500 times with 20 ms pauses, about 10 s, running queued background and UI work
     * each round, then fails if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showsTheVersionAndInstallWhenNotInstalled() {
        AppInfoActivity details = details(0, 0);

        assertEquals("Field Notes", details.appNameView.getText().toString());
        assertNotNull(details.appIconView.getDrawable());
        assertEquals("Version: 1.2", MainActivityTest.text(details.getWindow().getDecorView(), R.id.currentVersion));
        assertEquals("Build: 12", MainActivityTest.text(details.getWindow().getDecorView(), R.id.currentBuildNo));
        assertEquals("Released On: 03/15/2026", details.releasedOnView.getText().toString());
        // The notes go into a web view as HTML, read back from the last loadDataWithBaseURL call.
        assertEquals("<p>Notes sync while offline.</p>", shadowOf(details.whatsNewView).getLastLoadDataWithBaseURL().data);
        assertEquals("INSTALL", details.installButton.getText().toString());
        // With nothing installed there is no uninstall button and no update message.
        assertEquals(View.INVISIBLE, details.uninstallButton.getVisibility());
        assertEquals(View.GONE, details.updateTextView.getVisibility());
    }

    @Test
    public void installStateFollowsTheInstalledVersionAndBuild() {
        // Same version and build installed: the button opens the app and uninstall is offered.
        install("1.2", 12);
        AppInfoActivity same = details(0, 0);
        assertEquals("OPEN", same.installButton.getText().toString());
        assertEquals(View.VISIBLE, same.uninstallButton.getVisibility());

        // The installed 1.2 has a later release date than the 1.1 shown: the message is red.
        AppInfoActivity older = details(0, 1);
        assertEquals("UPDATE", older.installButton.getText().toString());
        assertTrue(older.updateTextView.getText().toString().startsWith("Version 1.2 already exists in this device."));
        int red = older.getResources().getColor(R.color.clr_red);
        assertEquals(red, older.updateTextView.getCurrentTextColor());

        // A release date in another format is not compared.
        Intent otherDate = versionIntent(0, 1);
        AppDetails shown = (AppDetails) otherDate.getSerializableExtra("Details");
        // The altered details are put back into the intent before the screen is built from it.
        shown.releaseDate = "2026-01-10";
        AppInfoActivity undated = Robolectric.buildActivity(AppInfoActivity.class, otherDate.putExtra("Details", shown)).setup().get();
        assertEquals("UPDATE", undated.installButton.getText().toString());
        // Without a comparable date the message keeps its normal color.
        assertNotEquals(red, undated.updateTextView.getCurrentTextColor());

        // Same version with a lower build: UPDATE, no uninstall, and the message names both
        // version and build.
        install("1.2", 11);
        AppInfoActivity build = details(0, 0);
        assertEquals("UPDATE", build.installButton.getText().toString());
        assertEquals(View.INVISIBLE, build.uninstallButton.getVisibility());
        assertTrue(build.updateTextView.getText().toString().startsWith("Version 1.2 and Build 11 already exists"));
        assertNotEquals(red, build.updateTextView.getCurrentTextColor());

        // The second app row's first version gets the logged-in message and hides both buttons.
        AppInfoActivity self = details(1, 0);
        assertEquals("You are already logged-in in this version.", self.updateTextView.getText().toString());
        assertEquals(View.INVISIBLE, self.installButton.getVisibility());
        assertEquals(View.INVISIBLE, self.uninstallButton.getVisibility());
    }

    @Test
    public void installDownloadsTheApkAndStartsThePackageInstaller() throws Exception {
        AppInfoActivity details = details(0, 0);
        // Downloads go to the app's external downloads folder.
        File folder = details.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // An older APK of the same app placed there first must be gone after the install.
        File earlier = new File(folder, "FieldNotes-1.1.apk");
        Files.write(earlier.toPath(), new byte[] {1});

        details.installButton.performClick();
        // The progress dialog is already showing before the download finishes.
        assertTrue(details.progressDialog.isShowing());
        // Starting the installer finishes the screen, which waitFor polls for.
        waitFor(details::isFinishing);

        Intent installer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // The file is offered through the app's file provider under a downloads path, not as a
        // file URI.
        assertEquals("content://com.dradenix.appInstaller.fileprovider/downloads/FieldNotes-1.2.apk", installer.getData().toString());
        // The saved file must match the stub's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/apk/FieldNotes-1.2.apk")),
                Files.readAllBytes(new File(folder, "FieldNotes-1.2.apk").toPath()));
        assertFalse(earlier.exists());
        assertFalse(details.progressDialog.isShowing());
    }

    @Test
    public void installReportsAFailedDownloadAMissingPermissionAndNoConnection() throws Exception {
        AppInfoActivity details = details(0, 0);

        // No APK exists at this path, so the download fails and the exception's text, a
        // FileNotFoundException, becomes the dialog message.
        details.baseUrl = stubUrl + "/apk/missing/";
        details.installButton.performClick();
        waitFor(() -> !details.progressDialog.isShowing());
        assertTrue(message(latestDialog()).startsWith("java.io.FileNotFoundException"));
        // A failed download keeps the screen open.
        assertFalse(details.isFinishing());

        String media = Manifest.permission.READ_MEDIA_IMAGES;
        // Both read permissions are denied; only the media one is requested, under request code 1.
        shadowOf(application).denyPermissions(media, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared so the null check afterwards shows the click opened no progress dialog while
        // permission was missing.
        details.progressDialog = null;
        details.installButton.performClick();
        assertNull(details.progressDialog);
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {media}, request.requestedPermissions);
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(media, true);
        // With rationale allowed, a denial shows a dialog whose OK asks again, which gives a new
        // request.
        details.onRequestPermissionsResult(1, new String[] {media}, new int[] {PackageManager.PERMISSION_DENIED});
        click(latestDialog(), BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(details).getLastRequestedPermission());
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(media, false);
        // With rationale off, the dialog's OK opens the app's settings page instead.
        details.onRequestPermissionsResult(1, new String[] {media}, new int[] {PackageManager.PERMISSION_DENIED});
        click(latestDialog(), BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(details).getNextStartedActivity().getAction());

        // Offline, the click ends in the no-connection dialog.
        goOffline();
        details.installButton.performClick();
        assertTrue(message(latestDialog()).startsWith("There is no internet connection."));
    }

    @Test
    public void openStartsTheAppAndUninstallRefreshesTheState() {
        install("1.2", 12);
        // OPEN needs a launcher activity with a MAIN and LAUNCHER filter in the fake package to
        // find something to start.
        ComponentName launcher = new ComponentName(FIELD_NOTES, FIELD_NOTES + ".Start");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        AppInfoActivity details = details(0, 0);

        details.installButton.performClick();
        assertEquals(launcher, shadowOf(details).getNextStartedActivity().getComponent());

        // Uninstall goes through the system delete screen, started for a result.
        details.uninstallButton.performClick();
        Intent delete = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + FIELD_NOTES, delete.getDataString());
        // The test removes the package itself, as the system would, before handing back RESULT_OK.
        shadowOf(application.getPackageManager()).deletePackage(FIELD_NOTES);
        shadowOf(details).receiveResult(delete, RESULT_OK, null);
        // The result makes the screen recheck the installed state and show a toast.
        assertEquals("INSTALL", details.installButton.getText().toString());
        assertEquals("UnInstalled finished.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndExitMenu() {
        AppInfoActivity details = details(0, 0);

        // About shows a dialog titled About; Exit asks first and, on OK, finishes with RESULT_OK.
        shadowOf(details).clickMenuItem(R.id.action_about);
        idle();
        assertEquals("About", shadowOf(latestDialog()).getTitle());
        shadowOf(details).clickMenuItem(R.id.action_exit);
        idle();
        click(latestDialog(), BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertEquals(RESULT_OK, shadowOf(details).getResultCode());
    }
}
