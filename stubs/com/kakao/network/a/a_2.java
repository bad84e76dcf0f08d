/*
 * Stand-in for the Kakao SDK's response callback, under the name KakaoShare uses (the SDK is not served): one method
 * for the result, one for the error.
 */
package com.kakao.network.a;

public abstract class a_2<T> {
    public abstract void a(T result);

    public abstract void a(com.kakao.network.c_2 error);
}
