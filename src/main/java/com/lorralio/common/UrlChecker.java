package com.lorralio.common;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {
    /**
     * Only status 200 counts as available; redirects, other codes and any exception give false.
     * The players call this on the main thread, where Android refuses network access, so the
     * request runs on a thread of its own and is waited for.
     */
    public static boolean isUrlAvailable(String urlString) {
        final boolean[] result = new boolean[1];
        Thread check = new Thread(() -> result[0] = request(urlString));
        check.start();
        try {
            check.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static boolean request(String urlString) {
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
