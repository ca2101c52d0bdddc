/*
 * Checks the OkHttp wrapper against a MockWebServer: how the response envelope becomes a
 * SuccessResponse or a FailResponse, how many attempts an HTTP error gets, and how GET and POST
 * place params and headers. Each test queues canned answers in the order its requests will be
 * made. Answer turns the asynchronous callback into a future that the test waits on.
 */
package com.mellador.httplib.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {
    private final MockWebServer server = new MockWebServer();

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Player {
        String name;
    }

    /** Completes with the SuccessResponse or FailResponse that the Result receives. */
    private static class Answer<T> extends Result<T> {
        /**
         * Typed as Object because the future takes either response type; the test casts to the one
         * it expects, so the wrong outcome shows up as a ClassCastException.
         */
        final CompletableFuture<Object> done = new CompletableFuture<>();

        @Override
        public void onSuccess(SuccessResponse<T> result) {
            done.complete(result);
        }

        @Override
        public void onFail(FailResponse<T> result) {
            done.complete(result);
        }

        Object get() throws Exception {
            // Throws TimeoutException when neither callback has run within 20 s.
            return done.get(20, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String host = "http://127.0.0.1:" + server.getPort();
        // The shared OkHttp singleton gets the host before every test, because the port changes
        // each time.
        OkHttp.getInstance().setHost(host, host);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String body) {
        // MockResponse defaults to status 200, so only the body decides between success and
        // failure.
        server.enqueue(new MockResponse().setBody(body));
    }

    private static RequestParams get(String path) {
        // Every GET carries level=3, which is why each expected path ends in ?level=3.
        return new RequestParams.Builder(RequestParams.RequestType.GET).path(path).addParams("level", "3").build();
    }

    @Test
    public void getParsesDataObjectAndDataArray() throws Exception {
        // Answers are served in queue order: the first request gets the object and the second gets
        // the array.
        answer("{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"ann\"}}");
        answer("{\"code\":0,\"msg\":\"ok\",\"data\":[{\"name\":\"ann\"},{\"name\":\"bob\"}]}");

        // The trailing {} makes an anonymous subclass, which keeps the type argument Player in its
        // generic superclass at run time.
        Answer<Player> one = new Answer<Player>() {};
        OkHttp.getInstance().executeGet(get("/player"), one);
        SuccessResponse<Player> single = (SuccessResponse<Player>) one.get();
        assertEquals("ann", single.data.name);
        assertEquals("ok", single.msg);
        assertNull(single.dataList);
        // The recorded path shows the param went into the query string.
        assertEquals("/player?level=3", server.takeRequest().getPath());

        Answer<Player> many = new Answer<Player>() {};
        OkHttp.getInstance().executeGet(get("/players"), many);
        SuccessResponse<Player> list = (SuccessResponse<Player>) many.get();
        assertEquals(2, list.dataList.size());
        assertEquals("bob", list.dataList.get(1).name);
    }

    @Test
    public void nonZeroCodeGivesFailResponseWithServersCodeAndMsg() throws Exception {
        // HTTP status 200 and a body that parses, yet the non-zero code still makes this a
        // failure.
        answer("{\"code\":403,\"msg\":\"banned\",\"data\":null}");
        Answer<Player> result = new Answer<Player>() {};
        OkHttp.getInstance().executeGet(get("/player"), result);
        FailResponse<Player> fail = (FailResponse<Player>) result.get();
        assertEquals(403, fail.code);
        assertEquals("banned", fail.msg);
    }

    @Test
    public void bodyThatIsNotTheEnvelopeGivesNetworkError() throws Exception {
        // Neither an HTML body nor an envelope missing msg is accepted; both map to NETWORK_ERROR,
        // the same code used when no answer came.
        answer("<html>busy</html>");
        answer("{\"code\":0,\"data\":{}}");
        for (int i = 0; i < 2; i++) {
            Answer<Player> result = new Answer<Player>() {};
            OkHttp.getInstance().executeGet(get("/player"), result);
            assertEquals(Result.NETWORK_ERROR, ((FailResponse<Player>) result.get()).code);
        }
    }

    @Test
    public void failingServerIsTriedFourTimesThenNetworkError() throws Exception {
        // Four 500s are queued, followed by a success that is never meant to be reached.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        answer("{\"code\":0,\"msg\":\"too late\",\"data\":{}}");
        Answer<Player> result = new Answer<Player>() {};
        OkHttp.getInstance().executeGet(get("/player"), result);
        FailResponse<Player> fail = (FailResponse<Player>) result.get();
        assertEquals(Result.NETWORK_ERROR, fail.code);
        // A fifth request would have taken the queued success, so this count pins the limit at
        // exactly four attempts.
        assertEquals(4, server.getRequestCount());
        for (int i = 0; i < 4; i++) {
            // Every attempt repeats the same path and query, because the params stay on the
            // builder.
            assertEquals("/player?level=3", server.takeRequest().getPath());
        }
    }

    @Test
    public void postToFullUrlSendsFormParamsAndHeaders() throws Exception {
        answer("{\"code\":0,\"msg\":\"saved\",\"data\":{}}");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Game", "demo");
        // An explicit url wins over path; path is set here only to show it is ignored.
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .url(server.url("/score").toString())
                .path("/ignored")
                .header(headers)
                .addParams("score", "120")
                .addParams("name", "ann & bob")
                .build();
        Answer<Object> result = new Answer<Object>() {};
        OkHttp.getInstance().executePost(params, result);
        assertEquals("saved", ((SuccessResponse<Object>) result.get()).msg);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/score", request.getPath());
        assertEquals("demo", request.getHeader("X-Game"));
        // Form params keep insertion order, and the space and ampersand arrive percent-encoded.
        assertEquals("score=120&name=ann%20%26%20bob", request.getBody().readUtf8());
    }
}
