/*
 * Stand-in for the HTTPS helper that HttpsClient calls under this name (the outside library is not served):
 * it hands on to the JDK's HttpsURLConnection, which trusts what the process trusts.
 */
package info.guardianproject.a;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class a_2 {
    public static HttpsURLConnection a(URL url) throws IOException {
        return (HttpsURLConnection) url.openConnection();
    }
}
