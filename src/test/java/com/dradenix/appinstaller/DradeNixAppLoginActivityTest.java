/*
 * Checks the login screen end to end against the stub service: the company list loaded on start,
 * the company picker, storing credentials and opening the app list, and the dialogs for missing
 * fields, rejected logins, faults, a silent or unreachable service, no connection and denied
 * permissions. Some tests start extra services from temporary data files and stop them in finally
 * so their ports are freed whatever the assertions do.
 */
package com.dradenix.appinstaller;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.SearchView;

import app.installer.CompanySearchDialog;
import app.net.SoapClient;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubService;

public class DradeNixAppLoginActivityTest extends AppTestBase {

    @Test
    public void startLoadsTheCompanyList() {
        DradeNixAppLoginActivity login = startLogin();

        // Two companies, in the order the service returned them.
        assertEquals(2, login.companyList.size());
        assertEquals("Northwind Traders", login.companyList.get(0).name);
        assertEquals("Blue Harbor Logistics", login.companyList.get(1).name);
        // A successful load shows no dialog.
        assertNull(latestDialog());
    }

    @Test
    public void startOfflineShowsTheNoConnectionDialogWhoseOkCloses() {
        // Offline before start, the screen shows a dialog instead of loading, and its OK closes
        // the screen.
        goOffline();
        DradeNixAppLoginActivity login = startLogin();

        AlertDialog dialog = latestDialog();
        assertTrue(message(dialog).startsWith("Could not detect the internet connection."));
        click(dialog, BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void startLoadsCompaniesWhoseIdIsNotANumber() throws Exception {
        Path data = Files.createTempFile("companies", ".txt");
        // One company has an empty id and the other a non-numeric one; both must still load.
        Files.write(data, Arrays.asList("company||Northwind Traders", "company|B-2|Blue Harbor Logistics"));
        HttpServer other = StubService.start(0, data);
        try {
            // Points at the extra service only for this test; startStubService sets the address
            // anew before the next.
            SoapClient.serviceUrl = "http://127.0.0.1:" + other.getAddress().getPort() + StubService.SERVICE_PATH;
            assertEquals("Blue Harbor Logistics", startLogin().companyList.get(1).name);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void startHandlesASlowOrUnreachableServiceAFaultAndAnErrorCode() throws Exception {
        // A service that never answers must not hold up the screen's start, and the call failing
        // later shows no dialog.
        runsWithoutWaitingForTheService(() -> Robolectric.buildActivity(DradeNixAppLoginActivity.class).setup());
        assertNull(latestDialog());

        // Nothing listens on port 1, so the call fails at once: companyList stays null and still
        // no dialog.
        SoapClient.serviceUrl = "http://127.0.0.1:1" + StubService.SERVICE_PATH;
        assertNull(startLogin().companyList);
        assertNull(latestDialog());

        // The stub answers a SOAP Fault to a request it can't read.
        SoapClient.serviceUrl = stubUrl + "/unknown";
        assertNull(startLogin().companyList);
        // A fault, unlike a failed connection, is answered with the connection dialog.
        assertTrue(message(latestDialog()).startsWith("Could not detect the internet connection."));

        // An empty data file gives a service that answers with no companies, reported by a message
        // of its own.
        Path noCompanies = Files.createTempFile("no-companies", ".txt");
        HttpServer empty = StubService.start(0, noCompanies);
        try {
            SoapClient.serviceUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + StubService.SERVICE_PATH;
            assertNull(startLogin().companyList);
            assertEquals("No companies are available.", message(latestDialog()));
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void companyPickerFiltersAndFillsTheCompanyField() {
        DradeNixAppLoginActivity login = startLogin();
        // Tapping the company field opens the picker as a fragment tagged CompanySearchDialog.
        login.companyInput.performClick();
        idle();

        CompanySearchDialog picker = (CompanySearchDialog) login.getFragmentManager().findFragmentByTag("CompanySearchDialog");
        assertEquals(2, picker.listView.getAdapter().getCount());
        ((SearchView) picker.view.findViewById(R.id.searchView1)).setQuery("HARB", false);
        // The upper-case query still matches, so filtering ignores case and keeps one of the two
        // companies.
        assertEquals(1, picker.listView.getAdapter().getCount());
        // Position 0 is the first filtered row, not the first company overall.
        picker.listView.performItemClick(null, 0, 0);
        idle();

        assertEquals("Blue Harbor Logistics", login.companyInput.getText().toString());
        // The picker closes itself after a pick.
        assertFalse(picker.isAdded());

        // The system recreates an open picker along with its screen.
        ActivityController<DradeNixAppLoginActivity> screen = Robolectric.buildActivity(DradeNixAppLoginActivity.class).setup();
        screen.get().companyInput.performClick();
        idle();
        // recreate rebuilds the activity, and the picker must come back with its view and dialog,
        // which the query and isShowing prove.
        screen.recreate();
        idle();
        picker = (CompanySearchDialog) screen.get().getFragmentManager().findFragmentByTag("CompanySearchDialog");
        ((SearchView) picker.view.findViewById(R.id.searchView1)).setQuery("HARB", false);
        assertTrue(picker.getDialog().isShowing());
    }

    @Test
    public void loginStoresTheCredentialsAndOpensTheAppList() {
        DradeNixAppLoginActivity login = startLogin();
        enter(login, "jdoe", "secret", "Northwind Traders");

        // Mode 0 is MODE_PRIVATE; the screen must have written user id, password and company
        // there.
        SharedPreferences prefs = login.getSharedPreferences("DradeNixData", 0);
        assertEquals("jdoe", prefs.getString("UsrId", ""));
        assertEquals("secret", prefs.getString("Pw", ""));
        assertEquals("Northwind Traders", prefs.getString("Company", ""));
        // The welcome toast and the UserName extra both carry the display name the service
        // returned.
        assertEquals("Welcome, John Doe.", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("John Doe", started.getStringExtra("UserName"));
    }

    @Test
    public void loginRejectsMissingFieldsWrongCredentialsAFaultASlowServiceAndNoConnection() throws Exception {
        DradeNixAppLoginActivity login = startLogin();

        enter(login, "", " ", "Northwind Traders");
        // A password of one space counts as missing; each error adds one starred line, so two
        // missing fields give two lines.
        assertEquals("* User Id is mandatory\n* Password is mandatory\n", message(latestDialog()));
        enter(login, "jdoe", "wrong", "Northwind Traders");
        // A wrong password and, below, a SOAP Fault show the same message.
        assertEquals("Invalid credentials", message(latestDialog()));
        // The stub answers a SOAP Fault to a request it can't read.
        SoapClient.serviceUrl = stubUrl + "/unknown";
        enter(login, "jdoe", "secret", "Northwind Traders");
        assertEquals("Invalid credentials", message(latestDialog()));
        // Against a silent service the click returns at once and the later failure shows the
        // could-not-complete dialog.
        runsWithoutWaitingForTheService(() -> login.findViewById(R.id.btnLogin).performClick());
        assertTrue(message(latestDialog()).startsWith("The requested operation could not be completed."));
        goOffline();
        enter(login, "jdoe", "secret", "Northwind Traders");
        assertTrue(message(latestDialog()).startsWith("There is no internet connection."));
        // None of these attempts opened the app list.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void cancelClosesAndAboutShowsTheAboutDialog() {
        DradeNixAppLoginActivity login = startLogin();

        shadowOf(login).clickMenuItem(R.id.action_about);
        idle();
        assertEquals("About", shadowOf(latestDialog()).getTitle());
        // Cancel finishes the screen at once, with no confirmation.
        login.findViewById(R.id.btnLoginCancel).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void storagePermissionIsRequestedAndADenialHandled() {
        String media = Manifest.permission.READ_MEDIA_IMAGES;
        // Both read permissions denied; only READ_MEDIA_IMAGES is requested, under request code 1.
        shadowOf(application).denyPermissions(media, Manifest.permission.READ_EXTERNAL_STORAGE);
        DradeNixAppLoginActivity login = startLogin();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {media}, request.requestedPermissions);

        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(media, true);
        // A denial with rationale allowed: the screen explains, and on OK it requests again.
        login.onRequestPermissionsResult(1, new String[] {media}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = latestDialog();
        assertEquals("Please give permissions for successful running of this app.", message(dialog));
        click(dialog, BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(login).getLastRequestedPermission());

        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(media, false);
        // Without rationale, as after the user chose not to be asked again, the screen opens its
        // settings page and finishes.
        login.onRequestPermissionsResult(1, new String[] {media}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());
    }
}
