/*
 * Compares an offered version code with the installed one and, when it is newer, opens a dialog
 * whose confirm button starts the download. The apk is written into the cache folder on a
 * ThreadPool worker. Meanwhile a horizontal ProgressDialog held in mProgressDialog is updated, and
 * at the end dismissed, through HandlerUtil.runOnUiThread posts. A finished file goes on to
 * install; a failed one is deleted and a toast is shown instead.
 */
package lvbu.wang.francemobile.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.ping.utils.FileUtils;
import lvbu.wang.francemobile.ping.utils.ToastUtil;
import lvbu.wang.francemobile.utils.HandlerUtil;

/**
 * App update: offers a newer release, downloads its apk with a progress dialog and hands it to
 * the system installer. Call checkUpdate on the UI thread.
 */
public class UpdateManager {
    private final Context mContext;
    /**
     * Created on the UI thread by download; after that the worker only reaches it through posts to
     * the UI thread.
     */
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * @param verCode         version code of the newest release
     * @param downloadPath    URL of its apk
     * @param annotation      release notes shown in the dialog
     * @param toastWhenLatest toast "latest version" when verCode is not newer than the installed one
     */
    public void checkUpdate(int verCode, String downloadPath, String annotation, boolean toastWhenLatest) {
        // The test is strictly greater, so an equal code counts as latest; for example, installed
        // 12 and offered 12 shows no dialog.
        if (verCode > BaseActivity.getVersionCode(mContext)) {
            showUpdateDialog(downloadPath, annotation);
        } else if (toastWhenLatest) {
            ToastUtil.showShortToast(mContext, mContext.getString(R.string.update_isLatest));
        }
    }

    private void showUpdateDialog(String downloadPath, String annotation) {
        // The negative button has a null listener, so it only closes the dialog; only the positive
        // button calls download.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_title))
                .setMessage(annotation)
                .setPositiveButton(mContext.getString(R.string.update_now), (dialog, which) -> download(downloadPath))
                .setNegativeButton(mContext.getString(R.string.update_later), null)
                .show();
    }

    private void download(String downloadPath) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(mContext.getString(R.string.setting_dialogDownloadTitle));
        mProgressDialog.setMessage(mContext.getString(R.string.setting_dialogDownloadMsg));
        // The maximum is 100 because onProgress reports whole percentages, not bytes.
        mProgressDialog.setMax(100);
        // Not cancelable, so the user cannot close it while the worker writes; only the final post
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The file name is the URL's part after the last '/', e.g. ".../dir/a.apk" gives "a.apk";
        // with no '/' the whole string is used.
        File apk = new File(FileUtils.getSDCacheDir(mContext), downloadPath.substring(downloadPath.lastIndexOf('/') + 1));
        ThreadPool.getInstance().addTask(() -> {
            boolean done = HttpHelp.download(downloadPath, apk, new HttpHelp.DownloadListener() {
                // Both fields live inside this listener and are touched only on the worker thread
                // that runs download.
                private long total;
                private int shown;

                @Override
                public void onStart(long size) {
                    total = size;
                }

                @Override
                public void onProgress(long done) {
                    // Example: total 2,000,000 and done 500,000 give 25. An unknown size (-1) or
                    // an empty size keeps the bar at 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A post is made only when the whole percentage changes, so there are at most
                    // about 101 posts, not one per buffer read.
                    if (percent != shown) {
                        shown = percent;
                        HandlerUtil.runOnUiThread(() -> mProgressDialog.setProgress(percent));
                    }
                }
            });
            // A partial or failed file is removed from the cache; a complete one stays for the
            // installer.
            if (!done) {
                apk.delete();
            }
            // Dismiss, install and toast all touch the UI, so they run in one post after the
            // download ends.
            HandlerUtil.runOnUiThread(() -> {
                mProgressDialog.dismiss();
                if (done) {
                    install(apk);
                } else {
                    ToastUtil.showShortToast(mContext, mContext.getString(R.string.update_downloadFail));
                }
            });
        });
    }

    /**
     * Opens the system installer for the apk, through the app's FileProvider from Android 7 on.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
