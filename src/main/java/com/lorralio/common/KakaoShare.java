/*
 * Sends a share link built from a template id, filling the ${description} and ${url} placeholders,
 * and reports the outcome to a ShareCallback. The caller's code is handed back unchanged in both
 * callbacks, so one callback object can tell several shares apart.
 */
package com.lorralio.common;

import android.content.Context;
import android.util.Log;

import com.lorralio.sec.R;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare {
    public static void sendKakaoLink(final Context context, String templateId, String description, String url, final int code, final ShareCallback callback) {
        Log.e("KAKAO","kakaoScheme = " + context.getResources().getString(R.string.kakao_scheme));

        Map<String, String> templateArgs = new HashMap<String, String>();
        templateArgs.put("${description}", description);
        templateArgs.put("${url}", url);

        // The first override receives a result and passes it to onSuccess; the second receives an
        // error and passes it to onError.
        com.kakao.kakaolink.b.b.a().a(context, templateId, templateArgs, new com.kakao.network.a.a_2<com.kakao.kakaolink.b.a_2>() {
                    @Override
                    public void a(com.kakao.kakaolink.b.a_2 kakaoLinkResult) {
                        callback.onSuccess(code, kakaoLinkResult);
                    }

                    @Override
                    public void a(com.kakao.network.c_2 errorResult) {
                        callback.onError(code, errorResult);
                    }
                });
    }

    public static abstract class ShareCallback{
        public abstract void onSuccess(int code, com.kakao.kakaolink.b.a_2 kakaoLinkResult);

        public abstract void onError(int code, com.kakao.network.c_2 errorResult);
    }
}
