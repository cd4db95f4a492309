/*
 * Checks LegacyHttpRequestSender's retry rules against the test server. A failed request gets four
 * tries on the base host and three on the alternate host, and after that the session's base URL is
 * the alternate host. Once sandbox is off, the open pingback is first sent as POST and then
 * retried as GET. With no active network the sender delivers code 1 and sends nothing, and a
 * reused sender retries each new request again. The last test checks that an awkward referrer text
 * arrives unchanged. send runs one request synchronously and returns its code, and tries reads the
 * server's download log from a given index.
 */
package com.garnetix.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyverex.android.tank.GameTest;
import com.garnetix.engine.controller.UserSession;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TransportRulesTest extends GameTest {
    /** Sends the request synchronously on a new sender; returns the result code delivered. */
    private static int send(NetworkRequest request) {
        // MIN_VALUE marks that no response came; the tests expect 0, 1 or 4, so a missing callback
        // fails them.
        final int[] code = {Integer.MIN_VALUE};
        request.setResponse(new Response() {
            public void onResponse(Result result) {
                code[0] = result.getCode();
            }
        });
        LegacyHttpRequestSender sender = new LegacyHttpRequestSender();
        // In synchronous mode the response is delivered before connect returns, so code[0] can be
        // read straight after.
        sender.setAsyncMode(false);
        sender.connect(request);
        return code[0];
    }

    /** The tries made since from as "METHOD host". */
    private static String tries(int from) throws Exception {
        StringBuilder b = new StringBuilder();
        // from is the count taken before the request, so subList keeps only the new tries, each
        // written as "POST host," with a trailing comma.
        List<JSONObject> l = server.received("download");
        for (JSONObject t : l.subList(from, l.size())) {
            b.append(t.getString("method")).append(' ').append(t.getString("host")).append(',');
        }
        return b.toString();
    }

    private static String times(int n, String s) {
        // For example, times(2, "GET h,") gives "GET h,GET h,".
        return String.join("", Collections.nCopies(n, s));
    }

    @Test
    public void failedRequestsRetryFallBackToGetAndSwitchHosts() throws Exception {
        open();
        assertEquals("https://api.garnetix.com", UserSession.getBaseUrl());
        int from = server.count("download");
        // an HTTP error: 1 try + 3 retries on the base host, then 3 on the alternate host, then code 4
        assertEquals(4, send(new NetworkRequest().setRequestAddress(UserSession.getBaseUrl() + "/download/t1-missing.apk")));
        assertEquals(times(4, "POST api.garnetix.com,") + times(3, "POST apib.garnetix.com,"), tries(from));
        assertEquals("https://apib.garnetix.com", UserSession.getBaseUrl()); // later requests use the alternate host

        // Set before the pingback request, whose expected log is one POST and then GETs, unlike
        // the all-POST log above.
        com.garnetix.engine.controller.AppConfig.sandbox = false;
        from = server.count("download");
        // the open pingback is sent again as GET before the retries
        assertEquals(4, send(new NetworkRequest().setRequestAddress(UserSession.getBaseUrl() + "/download/api/pingback/open")));
        // getBaseUrl() now gives the alternate host, yet the expected tries still start on the
        // base host.
        assertEquals("POST api.garnetix.com," + times(4, "GET api.garnetix.com,") + times(3, "GET apib.garnetix.com,"), tries(from));

        // no network: code 1 and nothing sent
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline: the sender returns code 1 and the log gains no
        // entry.
        shadowOf(cm).setActiveNetworkInfo(null);
        from = server.count("download");
        assertEquals(1, send(new NetworkRequest().setRequestAddress(UserSession.getBaseUrl() + "/download/t1-missing.apk")));
        assertEquals("", tries(from));
    }

    @Test
    public void aReusedSenderRetriesEachRequestAgain() throws Exception {
        open();
        LegacyHttpRequestSender sender = new LegacyHttpRequestSender();
        sender.setAsyncMode(false);
        // This first request uses up its tries on this sender; the second request must still get
        // the full four plus three.
        sender.connect(new NetworkRequest().setRequestAddress(UserSession.getBaseUrl() + "/download/t1-missing.apk"));
        // The address is not the pingback, and the expected tries after this stay POST.
        com.garnetix.engine.controller.AppConfig.sandbox = false;
        int from = server.count("download");
        sender.connect(new NetworkRequest().setRequestAddress(UserSession.getBaseUrl() + "/download/t1-missing.apk"));
        assertEquals(times(4, "POST api.garnetix.com,") + times(3, "POST apib.garnetix.com,"), tries(from));
    }

    @Test
    public void aSignedEncryptedBodyReachesTheServerIntact() throws Exception {
        open();
        int from = server.count("install_referrer");
        // Mixes non-ASCII letters, a space and characters that URL, form or JSON encoding would
        // change, so any step that does not round-trip alters the text.
        String referrer = "utm_source=ü€ news&x=1+2/\"{}";
        // Code 0 means success here; the map is copied into a HashMap before it reaches
        // InstallReferrerPingback.
        assertEquals(0, send(new InstallReferrerPingback(new java.util.HashMap<String, String>(
                Collections.singletonMap("referrer", referrer))).request));
        JSONObject got = server.received("install_referrer").get(from);
        assertEquals(referrer, got.getString("referrer"));
        // The test never passes app_id; the request adds it on its own.
        assertEquals("1001", got.getString("app_id"));
    }
}
