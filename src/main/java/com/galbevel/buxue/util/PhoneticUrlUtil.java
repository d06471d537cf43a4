/*
 * Builds media URLs for a phonetic id under the server's phonetic/ path: one mp3 under audio/ and
 * three mp4 videos under video/, told apart by the suffixes _1, _2 and _3.
 */
package com.galbevel.buxue.util;

import com.galbevel.buxue.net.ApiClient;

public class PhoneticUrlUtil {
    /** The sounds and videos are served under phonetic/ of the app's server (its base-URL setting). */
    private static String baseUrl() {
        return ApiClient.Companion.getInstance().getBaseUrl() + "phonetic/";
    }

    public static String getPhoneticAudioUrl(int phoneticId) {
        return baseUrl() + "audio/" + phoneticId + ".mp3";
    }

    public static String getVoiceOrganUrl(int phoneticId) {
        return baseUrl() + "video/" + phoneticId + "_1.mp4";
    }

    public static String getSpeechPatterUrl(int phoneticId) {
        // E.g. id 7 gives a URL ending in phonetic/video/7_2.mp4.
        return baseUrl() + "video/" + phoneticId + "_2.mp4";
    }

    public static String getSpeechPracticeUrl(int phoneticId) {
        return baseUrl() + "video/" + phoneticId + "_3.mp4";
    }
}
