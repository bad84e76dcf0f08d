/*
 * Stand-in for the Kakao link SDK's sending service, under the name KakaoShare calls (the SDK is not served). There
 * is no KakaoTalk to hand the link to here, so every send is answered through the callback's error method.
 */
package com.kakao.kakaolink.b;

import android.content.Context;

import java.util.Map;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public void a(Context context, String templateId, Map<String, String> templateArgs,
                  com.kakao.network.a.a_2<a_2> callback) {
        callback.a(new com.kakao.network.c_2("KakaoTalk is not available to send template " + templateId));
    }
}
