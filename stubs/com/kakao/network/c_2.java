/*
 * Stand-in for the Kakao SDK's error result, under the name KakaoShare uses (the SDK is not served).
 */
package com.kakao.network;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
