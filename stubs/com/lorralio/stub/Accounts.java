/*
 * Stand-in for the web server's sign-in requests: the id and password login, the automatic login by mobile id and the
 * admin sign-in, checked against stubs/server/users.txt (tab-separated id, password, name, grcode, returnUrl). A good
 * sign-in answers one line of JSON with a JSESSIONID cookie, as HttpsClient reads it, with the user's grcode and
 * returnUrl; a wrong one answers result FAIL with a message.
 */
package com.lorralio.stub;

import java.io.IOException;
import java.util.UUID;

public class Accounts {

    static void register() {
        StubServer.handle("/main/mlearning/gateMobileWebLogin.crd", request -> {
            String[] user = StubServer.findRow("users.txt", String.valueOf(request.param("id")));
            if (user == null || !user[1].equals(request.param("password"))) {
                return session(fail("아이디 또는 비밀번호가 일치하지 않습니다."));
            }
            return session(ok(user));
        });
        StubServer.handle("/main/mlearning/gateMobileAppLoginAuto.crd", request -> {
            String[] user = StubServer.findRow("users.txt", String.valueOf(request.param("mobileid")));
            if (user == null) {
                return session(fail("등록되지 않은 사용자입니다."));
            }
            return session(ok(user));
        });
        StubServer.handle("/main/gateAdminAppLogin.crd", request -> {
            String[] user = StubServer.findRow("users.txt", String.valueOf(request.param("id")));
            return session(user == null ? fail("등록되지 않은 관리자입니다.") : ok(user));
        });
    }

    static String ok(String[] user) {
        return "{\"result\":\"OK\",\"status\":200,\"id\":\"" + user[0] + "\",\"name\":\"" + user[2]
                + "\",\"grcode\":\"" + user[3] + "\",\"returnUrl\":\"" + user[4] + "\",\"practice\":\"N\",\"loadlogo\":\"\",\"loadbg\":\"\"}";
    }

    static String fail(String message) {
        return "{\"result\":\"FAIL\",\"status\":400,\"message\":\"" + message + "\"}";
    }

    static StubServer.Reply session(String json) throws IOException {
        StubServer.Reply reply = StubServer.Reply.json(json);
        reply.headers.put("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        return reply;
    }
}
