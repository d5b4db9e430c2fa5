package lvbu.wang.francemobile.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.ping.utils.FileUtils;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.ToastUtil;
import lvbu.wang.francemobile.utils.HandlerUtil;

/**
 * App update: offers a newer release, downloads its apk with a progress dialog and hands it to
 * the system installer. Call checkUpdate on the UI thread.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private final Context mContext;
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
        if (verCode > BaseActivity.getVersionCode(mContext)) {
            showUpdateDialog(downloadPath, annotation);
        } else if (toastWhenLatest) {
            ToastUtil.showShortToast(mContext, mContext.getString(R.string.update_isLatest));
        }
    }

    private void showUpdateDialog(String downloadPath, String annotation) {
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
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        File apk = new File(FileUtils.getSDCacheDir(mContext), downloadPath.substring(downloadPath.lastIndexOf('/') + 1));
        ThreadPool.getInstance().addTask(() -> {
            boolean done = save(downloadPath, apk);
            if (!done) {
                apk.delete();
            }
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
     * Downloads url into file, moving the progress dialog by percent.
     *
     * @return true when the whole file arrived
     */
    private boolean save(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        HandlerUtil.runOnUiThread(() -> mProgressDialog.setProgress(percent));
                    }
                }
            }
            return total < 0 || read == total;
        } catch (Exception e) {
            L.e(TAG, "download failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the system installer for the apk, through the app's FileProvider from Android 7 on.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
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
