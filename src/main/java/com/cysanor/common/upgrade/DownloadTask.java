/*
 * Downloads an APK for one version into a temporary file next to its final path, moves it into
 * place on completion and asks ApkUtils to install it. downloadFile runs in the background. If the
 * final file already exists, it returns true without any network access; otherwise it streams the
 * URL in 1 KB chunks and publishes percentages. onPostExecute and onCancelled both lead to
 * onResult. For a cancelled task, onResult only deletes the temporary file and tells the listener
 * nothing; otherwise it installs on success and then calls the listener's onSuccess or onFailure.
 */
package com.cysanor.common.upgrade;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cysanor.common.CommonPaths;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private String version;
    private Context context;
    private DownloadListener listener;
    /**
     * Captured once here, so the final and temporary paths computed later all use the same value.
     */
    private String cnid;

    public DownloadTask(Context context, String version) {
        this.version = version;
        this.context = context;
        this.cnid = CommonParams.getParam(CommonParams.ParamType.CNID);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onProgress(0);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }



    protected void onProgress(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    protected void onResult(Boolean result) {
        if (isCancelled()) {
            File destFile = new File(UpdateChecker.getTempApkPath(version, cnid));
            if (destFile.exists() && destFile.isFile()) {
                destFile.delete();
            }
        } else {
            if (result && context != null) {
                ApkUtils.installApk(context.getApplicationContext(), Uri.fromFile(new File(UpdateChecker.getApkPath(version, cnid))));
            }

            if (listener != null) {
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }
    }

    protected Boolean downloadFile(String... params) {
        boolean result = false;
        File destFile = new File(UpdateChecker.getApkPath(version, cnid));
        // A completed APK from an earlier run is reused as is: the task reports success and
        // installs it without downloading again.
        if (destFile.exists() && destFile.isFile()) {
            result = true;
        } else {
            String url = params[0];
            publishProgress(0);
            Log.d("KT", "url:" + url);
            InputStream in;
            FileOutputStream out;
            try {

                URL myFileUrl = new URL(url);
                URLConnection conn = myFileUrl.openConnection();
                // Connect and read timeouts are 5000 ms each. A stalled read raises a
                // SocketTimeoutException, which is an IOException, and ends in failure.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                in = conn.getInputStream();
                // This is -1 when the server sends no Content-Length, and then no intermediate
                // progress is published.
                long fileSize = conn.getContentLength();
                File downloadDir = new File(CommonPaths.DOWNLOAD_DIR + "/");

                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                destFile = new File(UpdateChecker.getTempApkPath(version, cnid));

                if (destFile.exists()) {
                    destFile.delete();
                }
                destFile.createNewFile();
                out = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int len;
                long total = 0;

                while (!isCancelled()) {
                    len = in.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    total += len;
                    out.write(buffer, 0, len);
                    if (fileSize > 0) {
                        // total is a long, so total * 100 cannot overflow for large files; for
                        // example, 512 of 2048 bytes gives 25.
                        int p = (int) (total * 100 / fileSize);
                        publishProgress(p);
                    }
                }
                out.flush();
                out.close();
                in.close();
                // This parses as total == fileSize || (fileSize < 0 && !isCancelled()). For
                // example, a 2048-byte length read in two 1024-byte chunks moves the file, while a
                // cancel part way leaves total short and result false.
                if (total == fileSize || fileSize < 0 && !isCancelled()) {
                    result = FileUtils.moveFile(UpdateChecker.getTempApkPath(version, cnid), UpdateChecker.getApkPath(version, cnid));
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                // Like the IOException path, this leaves result at false, because the move is the
                // last step in the try block.
                e.printStackTrace();
            }
            // Published whether or not the download succeeded.
            publishProgress(100);
        }
        return result;
    }


    public interface DownloadListener {
        void onSuccess();

        void onProgress(int progress);

        void onFailure();
    }

}
