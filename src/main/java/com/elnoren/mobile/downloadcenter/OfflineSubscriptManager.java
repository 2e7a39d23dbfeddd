/*
 * Opens a downloaded subscript package offline in the in-app web viewer, and handles the zip and
 * extracted-folder files behind it. openByState is the decision point. Tasks in the FINISHED state
 * open directly if the extracted folder exists. Otherwise the zip is extracted through
 * unzipAndOpen, whose UnzipCallback takes over. If neither is on disk, the store record is
 * dropped. openForResult checks that index.html exists, builds the viewer parameters, clears the
 * static WebAppState.enabled flag and then starts WebAppViewerActivity. All paths come from the
 * static roots in AppCredentials.basePath and DownloadPaths.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadStore;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.FileHelper;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.WebAppState;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.zhangshangxiatu.R;
import com.elnoren.util.AppCredentials;
import com.fanzhou.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfflineSubscriptManager {

    /**
     * Created eagerly, and the private constructor keeps getInstance returning this single object.
     */
    private static OfflineSubscriptManager INSTANCE = new OfflineSubscriptManager();
    private static final String TO_COURSE_URL = "http://zhuanti.elnoren.com/mobile/mooc/tocourse/";

    private OfflineSubscriptManager() {

    }

    public static OfflineSubscriptManager getInstance() {
        return INSTANCE;
    }

    public void open(Activity context, DownloadTask task) {
        // Android delivers no result to onActivityResult for a negative request code, so -1 makes
        // this a plain launch.
        this.openForResult(context, task, -1);
    }

    public void openForResult(Activity context, DownloadTask task, int requestCode) {
        if (task == null) {
            return;
        }
        // When index.html is absent, the helper has already shown a toast and removed leftovers,
        // so nothing is launched.
        if(isLocalFileMissing(task.getId(), context)){
            return;
        }
        String url = "file://" + AppCredentials.basePath + File.separator + "subscript" + File.separator + task.getId() + File.separator + "index.html";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setIsOffline(1);
        // The extra URL is the course address constant with the task id appended.
        params.setExtraUrl(TO_COURSE_URL + task.getId());
        Intent intent = (new Intent(context, WebAppViewerActivity.class)).putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        WebAppState.enabled = false;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 判断是否有本地文件
     */
    private boolean isLocalFileMissing(String subscriptId, Activity context) {
        String path = AppCredentials.basePath + File.separator + "subscript" + File.separator + subscriptId + File.separator + "index.html";
        String unzipFolderPath = AppCredentials.basePath + File.separator + "subscript" + File.separator + subscriptId;
        String deleteZipfile = AppCredentials.basePath + File.separator + "subscript" + File.separator + "temp" + File.separator + subscriptId + ".zip";
        // Returns true when index.html is missing; in that case it also deletes both the extracted
        // folder and the temp zip at subscript/temp/<id>.zip, each only if present. Returns false
        // with no side effects when the file exists.
        File file = new File(path);
        if(!file.exists()){
            ToastUtil.show(context, context.getString(R.string.downloadres_localfilenotexists));
            File unzipFileFolder = new File(unzipFolderPath);
            File zipFile = new File(deleteZipfile);
            if (unzipFileFolder.exists()) {
                FileHelper.deleteFile(unzipFileFolder);
            }
            if (zipFile.exists()) {
                FileHelper.deleteFile(zipFile);
            }
            return true;
        }

        return false;
    }

    /**
     * 根据Task的下载状态及本地文件是否存在选择下一步
     */
    public void openByState(Activity context, DownloadTask task, DownloadStore store) {
        if (task == null) {
            return;
        }
        // Any state other than FINISHED only shows the still-downloading toast.
        if (task.getDownloadState() == DownloadState.FINISHED) {
            File unzipFileFolder = new File(DownloadPaths.unzipDir + task.getId());
            File zipFile = new File(DownloadPaths.zipDir + task.getFileName());
            // The extracted folder is checked before the zip, so an existing extraction is reused
            // without unzipping again.
            if (unzipFileFolder.exists()) {
                open(context, task);
            } else if (zipFile.exists()) {
                unzipAndOpen(task, context);
            } else {
                ToastUtil.show(context, context.getString(R.string.downloadres_chapterDownload_localnofile));
                // Neither the folder nor the zip backs this task on disk, so its record is removed
                // from the store.
                store.remove(task);
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.downloadres_chapterDownload_isdownload));
        }
    }

    void unzipAndOpen(final DownloadTask task, final Activity context) {
        if (task == null) {
            return;
        }
        ZipExtractor zipExtractor = new ZipExtractor();
        final CustomDialog dialog = new CustomDialog(context);
        // The zip path here is built from the task's file path and id, not from
        // DownloadPaths.zipDir and the file name used in openByState.
        String zipFile = task.getFilePath() + File.separator + task.getId() + ".zip";
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        // The dialog is configured but not shown here; it is handed to UnzipCallback together with
        // the task and activity.
        zipExtractor.setCallback(new UnzipCallback(this, dialog, task, context));
        File zip = new File(zipFile);
        // If the zip is absent, nothing is extracted and the callback never runs.
        if (zip.exists())
            zipExtractor.unzip(zip, DownloadPaths.unzipDir, "ZIP_PASSWORD_PLACEHOLDER", true);
    }

    final void showUnzipFailedDialog(DownloadTask task, Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage("专题解压失败，请重新点击进行解压！");
        // Confirming retries through RetryUnzipListener with the same task and activity; the
        // negative button has no listener.
        dialog.setPositiveButton("确定", new RetryUnzipListener(this, task, context)).setNegativeButton("取消", null).show();
    }

    void extractImages(String subscriptId) {
        File folder = new File(DownloadPaths.unzipDir + subscriptId);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    // Looks through the top-level entries for a name containing "images" followed
                    // by a backslash. Stripping the first 7 characters turns "images\a.png" into
                    // "a.png". Only the first match is copied before returning.
                    if (name.contains("images\\")) {
                        String fileName = name.substring(7);
                        copyImage(fileName, name, subscriptId);
                        return;
                    }
                }
            }
        }
    }

    private void copyImage(String dstName, String srcName, String subscriptId) {

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Copies the entry from the package folder into its images subfolder under the new
            // name, in 1 KB chunks. A missing source just returns.
            File f = new File(DownloadPaths.unzipDir + File.separator + subscriptId, srcName);
            if (!f.exists())
                return;
            inputStream = new BufferedInputStream(new FileInputStream(f));
            outputStream = new BufferedOutputStream(new FileOutputStream(new File(DownloadPaths.unzipDir + File.separator + subscriptId + File.separator + "images", dstName)));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            // The source is deleted only after a full copy. An IOException skips this line, so the
            // original stays.
            f.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close of one does not skip the
            // other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean hasZipFile(DownloadTask task) {
        // These checks use the same paths as openByState: the file name under zipDir and the id
        // under unzipDir.
        return new File(DownloadPaths.zipDir + task.getFileName()).exists();
    }

    public boolean hasUnzippedFolder(DownloadTask task) {
        return new File(DownloadPaths.unzipDir + task.getId()).exists();
    }

    public boolean isNotRecorded(DownloadTask task, DownloadStore store) {
        // True when the store holds no record for the task's id.
        return store.findById(task.getId()) == null;
    }
}
