/*
 * Builds paths for voice recordings in the app's external files folder "record", creating that
 * folder when it is absent, and tells whether a recording exists. A file that MediaRecordUtil is
 * still writing counts as absent.
 */
package com.galbevel.buxue.util;

import android.content.Context;

import java.io.File;

public class MediaRecordPathUtil {
    private static final String FILE_PATH = "record";

    public static String getPhoneticRecordPath(Context context, int phoneticId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // E.g. phoneticId 12 gives record_phonetic12.mp3 in that folder.
        File file = new File(parent, "record_phonetic" + phoneticId + ".mp3");
        return file.getPath();
    }

    public static boolean isRecordFileExists(Context context, int phoneticId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, "record_phonetic" + phoneticId + ".mp3");
        // Paths are compared as strings, so this check works only if the recording was started
        // with the path from getPhoneticRecordPath.
        if (MediaRecordUtil.getInstance().isRecording() && MediaRecordUtil.getInstance().getFilePath().equals(file.getPath())) {
            return false;
        }
        return file.exists();
    }

    public static String getPhoneticRecordPath(Context context, String fileName) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Names share the folder with ids: the name "phonetic12" yields the same
        // record_phonetic12.mp3 as id 12.
        File file = new File(parent, "record_" + fileName + ".mp3");
        return file.getPath();
    }

    public static boolean isRecordFileExists(Context context, String fileName) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, "record_" + fileName + ".mp3");
        if (MediaRecordUtil.getInstance().isRecording() && MediaRecordUtil.getInstance().getFilePath().equals(file.getPath())) {
            return false;
        }
        return file.exists();
    }

}
