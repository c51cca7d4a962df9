/*
 * Runs HttpUtil against a local JDK HttpServer that records each request and answers
 * {"statusCode":1}, with status 503 for /down and 200 for all other paths. The tests check the
 * query string built from a map, with lang always appended last. They check how string and map
 * bodies are encoded, retries on a non-200 reply, that concurrent HttpRequestExector tasks share
 * threads, and the base64 helpers. HttpUtil.lang is static, so it is saved and set to "ko-KR"
 * before each test and restored after.
 */
package com.vallaria.support.utils.http;

import com.calnotix.qxjh.AppHarness;
import com.sun.net.httpserver.HttpServer;
import com.vallaria.support.utils.Base64;
import com.vallaria.support.utils.Base64UrlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;
    private String savedLang;
    /** What each request carried: "METHOD rawQuery|Content-Type|td|body". */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        savedLang = HttpUtil.lang;
        HttpUtil.lang = "ko-KR";
        // Port 0 takes any free port, and a backlog of 0 uses the system default; base is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on a server thread, not the test thread, which is why seen is a
        // synchronized list.
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + ex.getRequestHeaders().getFirst("td") + "|" + body);
            byte[] reply = "{\"statusCode\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/down") ? 503 : 200, reply.length);
            ex.getResponseBody().write(reply);
            // Closing the exchange ends the response so the client's read completes.
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpUtil.lang = savedLang;
    }

    /**
     * LinkedHashMap keeps insertion order, so encoded queries and forms come out in a fixed order.
     * The arguments must come in key/value pairs: an odd count reads past the end and throws.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void getEncodesMapIntoQueryAfterExistingOneThenLang() {
        HttpResponse r = HttpUtil.doGet(base + "/sms?region=KR", map("phone", "+82 10/1&x=é"), null);
        assertEquals(200, r.getHttpResponseCode());
        assertEquals("{\"statusCode\":1}", r.getResult());
        // Worked example: '+'→%2B, space→'+', '/'→%2F, '&'→%26, '='→%3D, 'é'→its UTF-8 bytes
        // %C3%A9. The map pairs follow the existing region=KR, and lang comes last.
        assertEquals("GET region=KR&phone=%2B82+10%2F1%26x%3D%C3%A9&lang=ko-KR", seen.get(0).split("\\|")[0]);
    }

    @Test
    public void jsonBodiesGoAsJsonWithPutAndPostMapBodiesFormEncoded() {
        Map<String, String> td = Collections.singletonMap("td", "tok");
        HttpUtil.doPut(base + "/account/token", "{\"token\":\"t\"}", td);
        HttpUtil.doPost(base + "/account/login", "{\"loginMethod\":5}", td);
        HttpUtil.doPost(base + "/form", map("a", "1 2", "b", "&"), null);
        // String bodies are sent as application/json and the header map's td value arrives as a
        // header; lang is still added to the query for PUT and POST.
        assertEquals("PUT lang=ko-KR|application/json|tok|{\"token\":\"t\"}", seen.get(0));
        assertEquals("POST lang=ko-KR|application/json|tok|{\"loginMethod\":5}", seen.get(1));
        // A map body is form encoded the same way as a query, and with no header map the td header
        // is absent (null).
        assertEquals("POST lang=ko-KR|application/x-www-form-urlencoded;charset=UTF-8|null|a=1+2&b=%26",
                seen.get(2));
    }

    @Test
    public void replyOtherThan200IsTriedThreeTimesThenReturnedWithCodeAndNoResult() {
        HttpResponse r = HttpUtil.doPost(base + "/down", "{}", null);
        // Three requests reach the server for one call, and the last reply's code is still
        // returned with a null result.
        assertEquals(3, seen.size());
        assertEquals(503, r.getHttpResponseCode());
        assertNull(r.getResult());
    }

    @Test
    public void requestsShareOnePoolSoThreadsDoNotPileUp() {
        long before = requestThreads();
        int[] done = {0};
        for (int i = 0; i < 6; i++) {
            // done is a one-element array so the lambda can change it; the test waits up to 10000
            // for all six callbacks.
            new HttpRequestExector(RuntimeEnvironment.getApplication(), base + "/x", "{}", r -> done[0]++).execute();
        }
        assertTrue(AppHarness.idleUntil(() -> done[0] == 6, 10000));
        assertEquals(6, seen.size());
        // Six tasks that each got their own thread would add six live "HttpRequestAsyncTask #"
        // threads; fewer than six shows the pool reuses threads.
        assertTrue(requestThreads() - before < 6);
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("HttpRequestAsyncTask #")).count();
    }

    @Test
    public void tokenPayloadDecodesUnpaddedBase64UrlAndPurchaseDataHasNoLineBreaks() {
        // The input has no '=' padding and uses the URL-safe '_', and decode must still accept it.
        assertEquals("{\"exp\":1,\"s\":\"??>\"}", Base64UrlUtil.decode("eyJleHAiOjEsInMiOiI_Pz4ifQ"));
        // Flags 0 still pad: 2 bytes give 3 characters plus '='.
        assertEquals("e30=", Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), 0));
        // 120 bytes encode to 160 characters, more than a 76-character MIME line, so an encoder
        // that wraps lines would insert a break here.
        assertFalse(Base64.encodeToString(new byte[120], 0).contains("\n"));
    }
}
