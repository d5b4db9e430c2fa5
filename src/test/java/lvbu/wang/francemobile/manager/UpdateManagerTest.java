/*
 * Drives UpdateManager from the settings screen, with StandInServer started on port 80 before each
 * test and stopped after it. checkUpdate compares a version code with the installed one and shows
 * a dialog with the notes when it is newer. A positive click downloads the file behind a
 * ProgressDialog into FileUtils.getSDCacheDir, then starts an install intent through the app's
 * file provider. The tests cover the full path from the app-version row, the already-latest case
 * and a failed download.
 */
package lvbu.wang.francemobile.manager;

import static lvbu.wang.francemobile.TestSupport.openSettings;
import static lvbu.wang.francemobile.TestSupport.showingDialogWithText;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.ui.SettingActivity;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.ping.utils.FileUtils;
import stubs.server.StandInServer;

/** App update: the stand-in's newest release for this build's kind is 40008, this build is 40007. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Download address used by installedVersionToastsOnlyWhenAsked, where the version is not newer
     * and no download starts.
     */
    private static final String APK = "http://cdn.testsite.example/files/wepower-4.0.8.apk";
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(80);
        settings = openSettings();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void appVersionRowOffersNewerAppAndInstallsIt() throws Exception {
        settings.findViewById(R.id.rl_appVersioin).performClick();
        String notes = "1. Faster Bluetooth connection.\n2. The lost mode asks for the unlock password.";
        // The dialog is found by the notes text the server supplies with the newer release.
        // waitFor is needed because the check answers after the click returns.
        waitFor(() -> showingDialogWithText(notes) != null);
        AlertDialog dialog = (AlertDialog) showingDialogWithText(notes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the ProgressDialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog closes when the download ends, and a final value of 100 shows the
        // whole file arrived.
        waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());

        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's authority is the package name plus ".fileprovider", with read permission
        // granted. The package is therefore handed over as a content URI, not a file path.
        assertEquals(settings.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The bytes the server serves are compared with the cached copy, which shows the file was
        // written unaltered.
        byte[] served = Files.readAllBytes(Paths.get("stubs/server-data/files/wepower-4.0.8.apk"));
        assertArrayEquals(served, Files.readAllBytes(new File(FileUtils.getSDCacheDir(settings), "wepower-4.0.8.apk").toPath()));
    }

    @Test
    public void installedVersionToastsOnlyWhenAsked() {
        ShadowToast.reset();
        // Passing the installed version code itself means no update is available.
        int installed = BaseActivity.getVersionCode(settings);
        // With the last argument false the check stays silent. With true it toasts
        // update_isLatest. Neither call shows the notes dialog.
        new UpdateManager(settings).checkUpdate(installed, APK, "notes", false);
        assertNull(ShadowToast.getLatestToast());
        new UpdateManager(settings).checkUpdate(installed, APK, "notes", true);
        assertEquals(settings.getString(R.string.update_isLatest), ShadowToast.getTextOfLatestToast());
        assertNull(showingDialogWithText("notes"));
    }

    @Test
    public void failedDownloadToastsAndInstallsNothing() throws Exception {
        // One above the installed code forces the update dialog, and the address names a file the
        // server does not have.
        new UpdateManager(settings).checkUpdate(BaseActivity.getVersionCode(settings) + 1, "http://cdn.testsite.example/files/missing.apk", "notes", false);
        ((AlertDialog) showingDialogWithText("notes")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> settings.getString(R.string.update_downloadFail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed download is followed by a toast only; no install intent is started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
