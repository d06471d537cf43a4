/*
 * Downloads a file from the URL in args[0] on a background thread into a fixed Download folder on
 * external storage, named with args[1]. The bytes go to a .apk.tmp file, which is renamed to .apk
 * once the stream ends. Progress reaches the registered listeners on the UI thread through
 * publishProgress: 0 to 99 while bytes arrive, 100 after the rename, and -1 if anything throws.
 * The task's result is always null, so those progress values are the only completion signal.
 * Listeners added after execute() miss onDownloadStart.
 */
package com.galbevel.buxue.task;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadApkTask extends AsyncTask<String, Integer, String> {
    /**
     * Listeners are kept in order of registration, and addDownloadListner never adds the same
     * object twice.
     */
    private ArrayList<OnDownloadListener> onDownloadListeners = new ArrayList<>();
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (OnDownloadListener onDownloadListener : onDownloadListeners) {
            onDownloadListener.onDownloadStart();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(args[0]);
            conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            // This is -1 when the server sends no length; progress then stays at 0 until the final
            // 100.
            int length = conn.getContentLength();

            File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.galbevel.buxue.high/files/Download");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Writing under a .tmp name means the .apk name appears only after the read loop has
            // reached the end of the stream.
            String fileName = Environment.getExternalStorageDirectory() + "/Android/data/com.galbevel.buxue.high/files/Download/high" + args[1] + ".apk.tmp";
            File file = new File(fileName);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int currentLength = 0;
            int count;
            while ((count = is.read(buf)) > 0) {
                fos.write(buf, 0, count);
                fos.flush();
                currentLength += count;
                // Float math keeps currentLength * 100 from overflowing int on files over about 21
                // MB; e.g. 512 of 2048 bytes gives 25.
                int percentage = length > 0 ? (int) (currentLength * 1.0f / length * 100) : 0;
                // The ceiling here is 99, so 100 is reserved for the renamed file.
                if (percentage >= 100) {
                    percentage = 99;
                }
                publishProgress(percentage);
            }

            is.close();
            fos.close();

            file = new File(fileName);
            if (file.exists()) {
                file.renameTo(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.galbevel.buxue.high/files/Download/high" + args[1] + ".apk"));
                publishProgress(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing args entry or a bad URL, reaches listeners as -1.
            publishProgress(-1);
        } finally {
            if (conn != null) conn.disconnect();
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // A copy, since a listener may remove itself when the download ends.
        for (OnDownloadListener onDownloadListener : new ArrayList<>(onDownloadListeners)) {
            onDownloadListener.onDownloadProgress(values[0]);

        }
    }

    public void addDownloadListner(OnDownloadListener onDownloadListener) {
        if (onDownloadListeners.indexOf(onDownloadListener) < 0) {
            onDownloadListeners.add(onDownloadListener);
        }
    }

    public void removeDownloadListener(OnDownloadListener onDownloadListener) {
        onDownloadListeners.remove(onDownloadListener);
    }

    public interface OnDownloadListener {
        void onDownloadProgress(int proress);

        void onDownloadStart();
    }
}
