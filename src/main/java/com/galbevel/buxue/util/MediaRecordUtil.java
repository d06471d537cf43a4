/*
 * Records microphone audio as AMR-NB through one MediaRecorder held by a lazily created singleton.
 * startRecord checks permissions on Android M and up, stops other playback, ends any earlier
 * recording, then prepares and starts the recorder. updateMicStatus then polls every 100 ms to
 * report loudness and elapsed time, and it stops the recording once maxTime is reached. stopRecord
 * and cancelRecord release the recorder and report through onStop, with the kept path or an empty
 * string. MediaRecordPathUtil reads filePath and isRecording to hide the file being written.
 */
package com.galbevel.buxue.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.galbevel.buxue.manager.GiantMediaManager;

import java.io.File;
import java.util.ArrayList;

public class MediaRecordUtil implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static MediaRecordUtil mediaRecordUtil;

    private MediaRecorder mMediaRecorder;
    /**
     * This is 12,000,000 ms, i.e. 200 minutes, given to setMaxDuration; the polling stop at
     * maxTime normally ends a recording far sooner.
     */
    public static final int MAX_LENGTH = 1000 * 12000;

    private String filePath = "";

    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private long startTime;
    private long endTime;
    /**
     * This is the auto-stop limit in ms, and zero or less turns it off. Because it lives on the
     * singleton, a value once set stays for later recordings.
     */
    private int maxTime = 5000;

    private MediaRecordUtil() {
    }

    public static MediaRecordUtil getInstance() {
        if (mediaRecordUtil == null) {
            mediaRecordUtil = new MediaRecordUtil();
        }
        return mediaRecordUtil;
    }

    private boolean isRecording = false;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs one, and the polling runs there.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private int BASE = 1;
    private int SPACE = 100;

    /**
     * 开始录音 使用amr格式
     */
    public void startRecord(Context context, String filePath, OnAudioStatusUpdateListener onAudioStatusUpdateListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> lackedPermission = new ArrayList<>();
            SpannableStringBuilder spannableString = new SpannableStringBuilder();

            // A permission asked for within the last 24 hours (86,400,000 ms) and still denied
            // counts as refused: it is named in a toast instead of being asked for again. E.g.
            // asked at T and still denied at T + 2 h gives the toast.
            long lastAudioRequest = SPUtil.Instance().getValue("permission", "audioPermissionRequestTime", 0L);
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (lastAudioRequest > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
                    spannableString.append("麦克风");
                } else {
                    lackedPermission.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            long lastStorageRequest = SPUtil.Instance().getValue("permission", "storagePermissionRequestTime", 0L);
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (lastStorageRequest > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
                    if (spannableString.length() > 0) {
                        spannableString.append(",");
                    }
                    spannableString.append("存储");
                } else {
                    lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // One refused permission aborts the call even if another could still be requested.
            if (spannableString.length() > 0) {
                Toast.makeText((Activity) context, "您已拒绝应用使用" + spannableString + "权限,请到应用设置中打开相关权限再进行操作", Toast.LENGTH_SHORT).show();
                return;
            }
            if (lackedPermission.size() > 0) {
                if (lackedPermission.contains(Manifest.permission.RECORD_AUDIO)) {
                    SPUtil.Instance().setValue("permission", "audioPermissionRequestTime", System.currentTimeMillis());
                }
                if (lackedPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SPUtil.Instance().setValue("permission", "storagePermissionRequestTime", System.currentTimeMillis());
                }

                ((Activity) context).requestPermissions(lackedPermission.toArray(new String[lackedPermission.size()]), 1024);
                // Recording does not start after a permission request, so the caller must call
                // startRecord again once access is granted. Request code 1024 comes back to the
                // Activity's permission callback.
                return;
            }
        }
        context.sendBroadcast(new Intent().setAction("stop_video"));
        GiantMediaManager.Companion.getInstance().stop();
        // An active recording is stopped first, which sends its own onStop to the old listener
        // before the new one is stored.
        if (isRecording && mMediaRecorder != null) {
            stopRecord();
        }
        this.filePath = filePath;
        this.audioStatusUpdateListener = onAudioStatusUpdateListener;
        isRecording = true;
        // The recorder is null after every stop, cancel or failed start, so it is rebuilt here.
        // MediaRecorder requires this order: source, then format, then encoder.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        try {
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateMicStatus();
        } catch (Exception e) {
            e.printStackTrace();
            isRecording = false;
            // A failure in any of these steps tears the recorder down and reports -1000 to the
            // listener.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onError(-1000);
            }
        }

    }

    /**
     * 停止录音
     */
    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0;
        }
        // The returned value is the duration in ms; e.g. started at 1000 and stopped at 4200 gives
        // 3200.
        endTime = System.currentTimeMillis();
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when almost nothing was recorded. The file is then deleted
            // and filePath cleared, so onStop receives an empty string.
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                filePath = "";
            } catch (Exception err) {

            }
        } finally {
            isRecording = false;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStop(filePath);
            }
            // filePath is cleared only after onStop has the path, so getFilePath returns an empty
            // string once stopped.
            filePath = "";
        }
        return endTime - startTime;
    }

    /**
     * Tears the recorder down like stopRecord, but always reports an empty path, deletes the file
     * and returns no duration. It does nothing when idle.
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        isRecording = false;
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop("");
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        filePath = "";
    }

    /**
     * 更新麦克状态
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since its last call; with BASE 1, a peak of 1000
            // gives 20 * log10(1000) = 60 dB. Peaks of 1 or less send no update.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (audioStatusUpdateListener != null) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            // The tick is reposted only while a recorder exists, so the first tick after a stop
            // ends the loop.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
        if (maxTime > 0) {
            // E.g. with maxTime 5000, the first tick at or past 5 s after start calls stopRecord,
            // so the stop lands within one 100 ms poll.
            if (System.currentTimeMillis() - startTime >= maxTime) {
                stopRecord();
            }
        }

    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 录音监听
     */
    public interface OnAudioStatusUpdateListener {

        /**
         * 录音中...
         *
         * @param db   当前声音分贝
         * @param time 录音时长
         */
        public void onUpdate(double db, long time);

        /**
         * 停止录音
         */
        public void onStop(String filePath);

        public void onError(int what);
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public long getTime() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        isRecording = false;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onError(what);
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
    }

    public boolean isRecording() {
        return isRecording;
    }
}
