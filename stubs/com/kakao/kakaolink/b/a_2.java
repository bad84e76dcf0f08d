/*
 * Stand-in for the Kakao link SDK's send result, under the name KakaoShare uses (the SDK is not served).
 */
package com.kakao.kakaolink.b;

public class a_2 {
}
