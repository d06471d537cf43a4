/*
 * Returns file paths, without extensions, for serialized exam and practice data in the app's
 * external files folder "serialize". It creates that folder when absent, but not the file. Each
 * kind has its own prefix, so equal ids of different kinds never share a file.
 */
package com.galbevel.buxue.util;

import android.content.Context;

import java.io.File;

public class SerializePathUtil {

    private static final String FILE_PATH = "serialize";

    public static String getWordExamPath(Context context, int wordId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // E.g. wordId 3 gives a file named word_exam_3 in that folder.
        File file = new File(parent, "word_exam_" + wordId);
        return file.getPath();
    }
    public static String getSentenceExamPath(Context context, int articleId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, "sentence_exam_" + articleId);
        return file.getPath();
    }
    public static String getPractisePath(Context context, int phoneticId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Practice and exam data for the same phonetic id stay apart, e.g. phonetic_practise_5 and
        // phonetic_exam_5.
        File file = new File(parent, "phonetic_practise_" + phoneticId);
        return file.getPath();
    }

    public static String getExamPath(Context context, int phoneticId) {
        File parent = context.getExternalFilesDir(FILE_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File file = new File(parent, "phonetic_exam_" + phoneticId);
        return file.getPath();
    }
}
