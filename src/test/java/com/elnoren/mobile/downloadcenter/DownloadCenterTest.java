/*
 * Tests the download centre: listing finished tasks, opening a task by its state through
 * OfflineSubscriptManager, unzipping password-protected packages and deleting tasks in the editor.
 * setUp clears the unzip directory, starts DownloadCenterActivity and opens a DownloadStore on it,
 * which tests fill before acting. Helpers lay out files the way they are read back: an unzipped
 * package is unzipDir/<id>/index.html and a zipped one is zipDir/<id>.zip. Opening finishes off
 * the main thread, so assertViewerOpened polls the looper until a start is recorded, then checks
 * that it targets WebAppViewerActivity with the package's index as a file URL.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadStore;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorActivity;
import com.elnoren.mobile.util.FileHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.mobile.zhangshangxiatu.R;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DownloadCenterTest {

    private Activity activity;
    private DownloadStore store;

    @Before
    public void setUp() {
        // Removes packages left by earlier tests, so each test starts with an empty unzip
        // directory.
        FileHelper.deleteFile(new File(DownloadPaths.unzipDir));
        activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        store = new DownloadStore(activity);
    }

    private DownloadTask finished(String id) {
        DownloadTask task = new DownloadTask(id, "title " + id, DownloadState.FINISHED);
        store.save(task);
        return task;
    }

    private static void unzipped(String id) throws Exception {
        new File(DownloadPaths.unzipDir + id).mkdirs();
        new FileWriter(DownloadPaths.unzipDir + id + "/index.html").append("<p>").close();
    }

    /**
     * Writes the page under unzipDir/src/<id> and zips that folder with ZIP_STANDARD encryption
     * into zipDir/<id>.zip, so the archive holds <id>/index.html. It then deletes the source,
     * leaving only the archive.
     */
    private static void zipped(String id, String password) throws Exception {
        File page = new File(DownloadPaths.unzipDir + "src/" + id + "/index.html");
        page.getParentFile().mkdirs();
        new FileWriter(page).append("<p>").close();
        new File(DownloadPaths.zipDir).mkdirs();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        new ZipFile(DownloadPaths.zipDir + id + ".zip", password.toCharArray()).addFolder(page.getParentFile(), parameters);
        FileHelper.deleteFile(new File(DownloadPaths.unzipDir + "src"));
    }

    /**
     * Polls up to 200 times at 25 ms and returns quietly when time runs out. Callers make the
     * assertion afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertViewerOpened(String id) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array keeps the intent that the lambda popped, because
        // getNextStartedActivity removes it from the recorded queue.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(WebAppViewerActivity.class.getName(), intent.getComponent().getClassName());
        WebViewerParams params = (WebViewerParams) intent.getSerializableExtra("webViewerParams");
        assertEquals("file://" + DownloadPaths.unzipDir + id + "/index.html", params.getUrl());
    }

    @Test
    public void tapOnListedPackageOpensItsIndex() throws Exception {
        finished("p1");
        unzipped("p1");
        // The activity is rebuilt after p1 is saved, so its list is made with p1 in the store.
        activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("title p1", list.getItemAtPosition(0).toString());
        list.performItemClick(null, 0, 0);
        assertViewerOpened("p1");
    }

    @Test
    public void passwordZipIsUnzippedThenOpened() throws Exception {
        DownloadTask task = finished("p2");
        // A finished task that has only an archive is expected to be unzipped and opened, and its
        // zip deleted.
        zipped("p2", "ZIP_PASSWORD_PLACEHOLDER");
        OfflineSubscriptManager.getInstance().openByState(activity, task, store);
        assertViewerOpened("p2");
        assertFalse(new File(DownloadPaths.zipDir + "p2.zip").exists());
    }

    @Test
    public void failedUnzipOffersRetry() throws Exception {
        DownloadTask task = finished("p3");
        // An archive under another password fails to unzip: the retry dialog appears and nothing
        // is opened. Once the archive is replaced, pressing the dialog's positive button retries
        // and opens the viewer.
        zipped("p3", "wrong");
        OfflineSubscriptManager.getInstance().openByState(activity, task, store);
        String failed = "专题解压失败，请重新点击进行解压！";
        idleUntil(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, shadowOf(retry).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        new File(DownloadPaths.zipDir + "p3.zip").delete();
        zipped("p3", "ZIP_PASSWORD_PLACEHOLDER");
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertViewerOpened("p3");
    }

    @Test
    public void missingFilesDropTheRecordAndUnfinishedOnlyTells() {
        DownloadTask gone = finished("p4");
        // A finished task whose files are missing shows the no-file toast and is removed from the
        // store. A task still downloading only shows the in-progress toast and stays.
        OfflineSubscriptManager.getInstance().openByState(activity, gone, store);
        assertEquals(activity.getString(R.string.downloadres_chapterDownload_localnofile), ShadowToast.getTextOfLatestToast());
        assertNull(store.findById("p4"));

        DownloadTask running = new DownloadTask("p5", "t", DownloadState.DOWNLOADING);
        store.save(running);
        OfflineSubscriptManager.getInstance().openByState(activity, running, store);
        assertEquals(activity.getString(R.string.downloadres_chapterDownload_isdownload), ShadowToast.getTextOfLatestToast());
        assertNotNull(store.findById("p5"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editorRemovesPickedTaskWithItsFiles() throws Exception {
        finished("p6");
        finished("p7");
        unzipped("p6");
        unzipped("p7");
        Activity editor = Robolectric.buildActivity(DownloadCenterEditorActivity.class).setup().get();
        ListView list = (ListView) editor.findViewById(android.R.id.list);
        // Checks the first row (p6) and presses the action button. p6's record and folder go, p7
        // remains, and the list shrinks to one row.
        list.setItemChecked(0, true);
        editor.findViewById(R.id.btnAction).performClick();
        assertNull(store.findById("p6"));
        assertFalse(new File(DownloadPaths.unzipDir + "p6").exists());
        assertNotNull(store.findById("p7"));
        assertEquals(1, list.getCount());
    }
}
