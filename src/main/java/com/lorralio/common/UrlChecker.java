package com.lorralio.common;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {
    /**
     * Only status 200 counts as available; redirects, other codes and any exception give false.
     */
    public static boolean isUrlAvailable(String urlString) {
        boolean isAvailable = false;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isAvailable = true; // 상태코드가 200일 경우 URL이 유효하다고 판단
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
