package com.zalvilor.android.browser.download;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.DownloadUrlEntity;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.upgrade.UpdateAction;
import com.zalvilor.android.browser.util.FileUtils;
import com.zalvilor.android.browser.widget.BrowserDialog;
import com.zalvilor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from a page link, the update dialog, an image, the downloads screen, completion. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A fresh process: no downloads listed from an earlier test (the system ids start again at 0). */
    @Before
    public void freshProcess() {
        List<DownloadUrlEntity> listed = BrowserDownloadManager.getInstance().getEntities();
        if (listed != null) {
            listed.clear();
        }
    }

    @Test
    public void pageLinkAsksStorageThenEnqueuesToChosenFolder() {
        BrowserActivity activity = startBrowser(false).get();
        clickLink(activity, "/files/report.pdf", null, "application/pdf");
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.request_storage_permission_deny_tip), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        WebView web = activity.getController().getCurrentTab().getWebView(); // the server's sign-in
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {}, "127.0.0.1", "Files");
        Dialog signIn = ShadowDialog.getLatestDialog();
        ((EditText) signIn.findViewById(R.id.http_auth_username)).setText("ij.carol");
        ((EditText) signIn.findViewById(R.id.http_auth_password)).setText("pa55-w0rd");
        signIn.findViewById(R.id.browser_dialog_positive).performClick();
        clickLink(activity, "/files/report.pdf", null, "application/pdf");
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        File dir = new File(activity.getFilesDir(), "mine");
        choose(dir);
        confirm(); // not on Wi-Fi: download anyway
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm(activity)).getRequest(0));
        assertEquals(Uri.fromFile(new File(dir, "report.pdf")), request.getDestination());
        assertEquals("report.pdf", request.getTitle());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Authorization", "Basic aWouY2Fyb2w6cGE1NS13MHJk")));
        assertEquals(activity.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entity("report.pdf").getRefrence());

        // the same file from another host: the pair is not sent there
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:" + StandInServer.shared().getPort()
                + "/files/report.pdf", "UA", null, "application/pdf", 0);
        ShadowLooper.idleMainLooper();
        choose(dir);
        confirm();
        assertFalse(hasAuthorization(shadowOf(shadowOf(dm(activity)).getRequest(1))));
    }

    private static boolean hasAuthorization(ShadowDownloadManager.ShadowRequest request) {
        return request.getRequestHeaders().stream().anyMatch(h -> "Authorization".equals(h.first));
    }

    @Test
    public void updateDialogDownloadsUnderIndexedNameAndCompletesBehindSettings() throws Exception {
        BrowserActivity browser = startBrowser(false).get();
        BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
        File dir = new File(page.getFilesDir(), "apks");
        assertTrue(dir.mkdirs() && new File(dir, "browser.apk").createNewFile());
        UpdateAction.getInstance(page, null, false).handleState(page, UpdateAction.STATE_OPTIONAL,
                StandInServer.shared().url("/files/browser.apk"));
        confirm(); // "update"
        assertEquals(101, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(page.getApplication()).grantPermissions(STORAGE);
        page.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        choose(dir);
        assertTrue(confirm().startsWith("browser.apk already exists"));
        confirm();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm(page)).getRequest(0));
        assertEquals(Uri.fromFile(new File(dir, "browser(1).apk")), request.getDestination());
        assertFalse(hasAuthorization(request)); // no sign-in saved

        // it completes while the settings page is in front: no toast there, no crash, entity done
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(browser, 0);
        assertEquals(BrowserDownloadManager.STATE_COMPLETED, entity("browser(1).apk").getStatus());
    }

    @Test
    public void imageLinkIsFetchedIntoDownloadFolderAsCompletedDownload() throws Exception {
        BrowserActivity activity = startBrowser(true).get();
        clickLink(activity, "/img/logo.png", null, "image/png");
        confirm(); // not on Wi-Fi: download anyway
        ShadowDownloadManager downloads = shadowOf(dm(activity));
        for (int i = 0; i < 100 && downloads.getCompletedDownloadsCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        File file = new File(FileUtils.getDownloadDirPath(), "logo.png");
        ShadowDownloadManager.CompletedDownload done = downloads.getCompletedDownload(0);
        assertEquals(file.getPath(), done.getPath());
        assertEquals("image/png", done.getMimeType());
        assertEquals(file.length(), done.getLength());
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        in.read(head);
        in.close();
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void downloadsScreenListsOpensAndDeletes() throws Exception {
        File file = new File(FileUtils.getDownloadDirPath(), "notes.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1536]);
        out.close();
        DownloadUrlEntity saved = new DownloadUrlEntity();
        saved.setFilename("notes.txt");
        saved.setUrl(file.getPath());
        saved.setStatus(BrowserDownloadManager.STATE_COMPLETED);
        saved.setTime("1700000000000");
        DatabaseManager.getInstance().insert(saved);

        ActivityController<DownloadActivity> launch = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = launch.get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.download_list);
        int position = row(list, "notes.txt");
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("1.50KB", text(row, R.id.download_item_size));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1700000000000L)),
                text(row, R.id.download_item_time));
        assertEquals("Completed", text(row, R.id.download_item_status));

        list.performItemClick(row, position, position);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.tbrowser.fileProvider/external/Download/notes.txt", open.getDataString());
        assertEquals("text/plain", open.getType());

        row.findViewById(R.id.download_item_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, row(list, "notes.txt"));
        for (DownloadUrlEntity e : DatabaseManager.getInstance().getDownloads()) {
            assertFalse("notes.txt".equals(e.getFilename()));
        }
        launch.pause().stop().destroy();
    }

    @Test
    public void completedDownloadShowsOpenToastInForegroundBrowser() {
        ActivityController<BrowserActivity> quit = startBrowser(true);
        assertEquals("a.mp3", childText(downloadUntilOpenToast(quit.get(), "a.mp3"), 0));
        quit.pause().stop().destroy();

        BrowserActivity activity = startBrowser(true).get(); // launched again
        ViewGroup toast = downloadUntilOpenToast(activity, "song.mp3");
        assertEquals("song.mp3", childText(toast, 0));
        assertEquals(activity.getString(R.string.open), childText(toast, 1));
        toast.getChildAt(1).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(BrowserDownloadManager.STATE_COMPLETED, entity("song.mp3").getStatus());
    }

    /** A page's link downloaded to the default folder and completed; gives the toast then shown. */
    private static ViewGroup downloadUntilOpenToast(BrowserActivity activity, String name) {
        // the user's tap on the link focused the page
        shadowOf(activity).setCurrentFocus(activity.getController().getCurrentTab().getWebView());
        clickLink(activity, "/files/" + name, null, "audio/mpeg");
        choose(null);
        confirm();
        int id = entity(name).getRefrence();
        shadowOf(shadowOf(dm(activity)).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(activity, id);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void fileNamesAreGuessedThenCleanedOfSymbols() {
        assertEquals("report.pdf", FileUtils.guessFileName("http://127.0.0.1/a/report.pdf?x=1", null, null));
        assertEquals("q3 sales.xlsx", FileUtils.guessFileName("http://127.0.0.1/get",
                "attachment; filename=\"q3 sales.xlsx\"", "application/octet-stream"));
        assertEquals("get.pdf", FileUtils.guessFileName("http://127.0.0.1/get", null, "application/pdf"));
        assertEquals("a_b_c.txt", FileUtils.guessFileName("http://127.0.0.1/get",
                "attachment; filename=\"a:b*c.txt\"", "text/plain"));

        BrowserActivity activity = startBrowser(true).get();
        clickLink(activity, "/get", "attachment; filename=\"my (draft) #1!.pdf\"", "application/pdf");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("my draft 1.pdf", ((TextView) chooser.findViewById(R.id.download_popu_name)).getText().toString());
    }

    @Test
    public void indexedNameSkipsEveryTakenIndex() throws Exception {
        BrowserActivity activity = startBrowser(true).get();
        File dir = new File(activity.getFilesDir(), "zips");
        assertTrue(dir.mkdirs() && new File(dir, "x.zip").createNewFile() && new File(dir, "x(1).zip").createNewFile());
        clickLink(activity, "/files/x.zip", null, "application/zip");
        choose(dir);
        confirm(); // exists: download under a new name
        confirm(); // not on Wi-Fi
        assertEquals(Uri.fromFile(new File(dir, "x(2).zip")), shadowOf(shadowOf(dm(activity)).getRequest(0)).getDestination());
    }

    private static ActivityController<BrowserActivity> startBrowser(boolean granted) {
        StandInServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<BrowserActivity> launch = Robolectric.buildActivity(BrowserActivity.class).setup();
        if (granted) {
            shadowOf(launch.get().getApplication()).grantPermissions(STORAGE);
        }
        return launch;
    }

    /** A download link followed in the page: the WebView hands it to Controller's DownloadListener. */
    private static void clickLink(BrowserActivity activity, String path, String disposition, String mimetype) {
        shadowOf(activity.getController().getCurrentTab().getWebView()).getDownloadListener()
                .onDownloadStart(StandInServer.shared().url(path), "UA", disposition, mimetype, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The download chooser: a folder typed in (null: the default one), OK. */
    private static void choose(File dir) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        if (dir != null) {
            ((EditText) chooser.findViewById(R.id.download_popu_path)).setText(dir.getPath());
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** OK on the BrowserDialog showing; gives its message. */
    private static String confirm() {
        ShadowLooper.idleMainLooper();
        BrowserDialog dialog = (BrowserDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.findViewById(android.R.id.content), R.id.browser_dialog_message);
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** The system's broadcast for a finished download. */
    private static void complete(Context context, long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    private static DownloadManager dm(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The newest listed entity of that name. */
    private static DownloadUrlEntity entity(String name) {
        DownloadUrlEntity found = null;
        for (DownloadUrlEntity e : BrowserDownloadManager.getInstance().getEntities()) {
            found = name.equals(e.getFilename()) ? e : found;
        }
        assertNotNull(name, found);
        return found;
    }

    /** The list's row for that name, as its adapter makes it; -1: none. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.download_item_name))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String childText(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }
}
