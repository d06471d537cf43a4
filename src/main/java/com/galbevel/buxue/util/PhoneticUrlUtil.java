package com.galbevel.buxue.util;

public class PhoneticUrlUtil {
    private static final String BASE_URL = "http://cdn.app-static.example/phonetic/";

    public static String getPhoneticAudioUrl(int phoneticId) {
        return BASE_URL + "audio/" + phoneticId + ".mp3";
    }

    public static String getVoiceOrganUrl(int phoneticId) {
        return BASE_URL + "video/" + phoneticId + "_1.mp4";
    }

    public static String getSpeechPatterUrl(int phoneticId) {
        return BASE_URL + "video/" + phoneticId + "_2.mp4";
    }

    public static String getSpeechPracticeUrl(int phoneticId) {
        return BASE_URL + "video/" + phoneticId + "_3.mp4";
    }
}
