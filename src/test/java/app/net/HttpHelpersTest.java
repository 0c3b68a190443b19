/*
 * Robolectric tests of the HTTP helpers against a local MockWebServer. They cover StringTask, file
 * downloads with resume, dedupe, cancel and errors, the progress-counting request body,
 * TokenInterceptor's token and cache headers, and ApiRequestUtils request bodies. setUp gives each
 * test a fresh server and temp directory. Callbacks arrive asynchronously, so each test waits with
 * runUntil until a recorder has collected what it expects, and only then asserts.
 */
package app.net;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.http.HttpClientManager;
import app.net.http.callback.DownloadCallback;
import app.net.http.callback.HttpCallback;
import app.net.progress.ProgressRequestBody;
import app.net.token.TokenInterceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.unity3d.player.SdkTestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private MockWebServer server;
    private File dir;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        // A new directory per test, so no download starts against leftover files.
        dir = Files.createTempDirectory("downloads").toFile();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * A non-constant pattern, so a chunk written twice or out of place fails assertArrayEquals;
     * for example, index 37 holds (byte) 259, which is 3.
     */
    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    /** Records what a download reports; "main" marks a callback that ran on the main thread. */
    private static class Recorder implements DownloadCallback {
        final List<String> calls = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        File file;

        private void on(String call) {
            // Appends " off main" when the callback is not on the main looper, so a call on the
            // wrong thread shows up as a string mismatch in the asserted list.
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onStart(long total) {
            on("start " + total);
        }

        @Override
        public void onProgress(int value) {
            // Progress values carry no thread mark; the tests only check the last one.
            progress.add(value);
        }

        @Override
        public void onSuccess(File file) {
            this.file = file;
            on("success");
        }

        @Override
        public void onError(Exception e) {
            on("error");
        }
    }

    /**
     * Overrides onFailure, not onError, so failures reach it only through HttpCallback.onError's
     * forwarding.
     */
    private static class Heard extends HttpCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(Object response) {
            calls.add("success " + response + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onFailure(String errorMsg) {
            calls.add("failure " + errorMsg);
        }
    }

    @Test
    public void stringTaskPostsJsonAndRetriesBeforeItFails() throws InterruptedException {
        // First part: a single success with no retry.
        server.enqueue(new MockResponse().setBody("{\"status\":200}"));
        Heard ok = new Heard();
        HttpClientManager.newCallbackTask().url(server.url("/api").toString()).body("{\"a\":1}").build().execute(ok);
        runUntil(() -> ok.calls.size() == 1);
        assertEquals(Arrays.asList("success {\"status\":200}"), ok.calls);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        // startsWith, because OkHttp adds a charset parameter to the content type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));

        // retryCount 2 means three attempts, so three 500 answers are queued.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        Heard failing = new Heard();
        HttpClientManager.newCallbackTask().url(server.url("/api").toString()).body("{}").retryCount(2).build().execute(failing);
        runUntil(() -> failing.calls.size() == 1);
        // Only one failure is heard, after the last attempt.
        assertEquals(Arrays.asList("failure HTTP 500 Server Error"), failing.calls);
        // One request from the first part plus three attempts gives 4.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void downloadWritesTheWholeFileWithProgress() {
        byte[] body = content(5000);
        // A plain 200 answer, since this download has no resume.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        Recorder recorder = new Recorder();
        HttpClientManager.newRequest().setUrl(server.url("/game.apk").toString()).setSavePath(dir.getPath())
                .setFileName("game.apk").buildRequest().execute(recorder);
        runUntil(() -> recorder.file != null);
        // The start total is the full 5000 bytes and no error occurs.
        assertEquals(Arrays.asList("start 5000", "success"), recorder.calls);
        // The last progress value must reach 100.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertArrayEquals(body, readAll(recorder.file));
    }

    @Test
    public void downloadResumesWhatIsOnDisk() throws Exception {
        byte[] body = content(5000);
        // Half of the file, 2500 bytes, is already on disk.
        Files.write(new File(dir, "game.apk").toPath(), Arrays.copyOf(body, 2500));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Strips every non-digit from "bytes=2500-", leaving 2500, and answers 206 with
                // the bytes from that offset onward.
                int from = Integer.parseInt(request.getHeader("RANGE").replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(206).setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
            }
        });
        Recorder recorder = new Recorder();
        HttpClientManager.newRequest().setUrl(server.url("/game.apk").toString()).setSavePath(dir.getPath())
                .setFileName("game.apk").setResume(true).buildRequest().execute(recorder);
        runUntil(() -> recorder.file != null);
        // Resume asks for the bytes from the length of the file on disk.
        assertEquals("bytes=2500-", server.takeRequest().getHeader("RANGE"));
        // start still reports the whole length, 5000, not the remaining 2500.
        assertEquals(Arrays.asList("start 5000", "success"), recorder.calls);
        assertArrayEquals(body, readAll(recorder.file));
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileStartsAfreshAndAnErrorStatusIsAnError() throws Exception {
        byte[] body = content(5000);
        File file = new File(dir, "game.apk");
        Files.write(file.toPath(), Arrays.copyOf(body, 2000));
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        // The second download gets a 404 and must report error without a start.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        List<Recorder> recorders = Arrays.asList(new Recorder(), new Recorder());
        for (Recorder recorder : recorders) {
            HttpClientManager.newRequest().setUrl(server.url("/game.apk").toString()).setSavePath(dir.getPath())
                    .setFileName("game.apk").setResume(true).buildRequest().execute(recorder);
            // Each download waits for its end before the next starts, so the queued answers are
            // used in order.
            runUntil(() -> recorder.calls.contains("success") || recorder.calls.contains("error"));
        }
        assertEquals(Arrays.asList("start 5000", "success"), recorders.get(0).calls);
        assertEquals(Arrays.asList("error"), recorders.get(1).calls);
        assertArrayEquals(body, readAll(file));
    }

    @Test
    public void aDuplicateDownloadIsDroppedAndACancelledOrFailedOneErrs() {
        // The body is delayed 500 ms, so the first download is still running when the second one
        // with the same tag starts.
        server.enqueue(new MockResponse().setBody(new Buffer().write(content(3000))).setBodyDelay(500, TimeUnit.MILLISECONDS));
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        for (Recorder recorder : Arrays.asList(first, second)) {
            // The same tag with dedupe on makes the second call a duplicate.
            HttpClientManager.newRequest().setUrl(server.url("/a.zip").toString()).setSavePath(dir.getPath())
                    .setFileName("a.zip").setTag("a.zip").setDedupe(true).buildRequest().execute(recorder);
            // The second starts while the first one's body is still on its way.
            runUntil(() -> !first.calls.isEmpty());
        }
        runUntil(() -> first.file != null);
        // The duplicate is dropped silently: no callbacks at all, not even error, and only one
        // request reaches the server.
        assertTrue(second.calls.isEmpty());
        assertEquals(1, server.getRequestCount());

        // Headers are delayed 5 s, so the cancel lands before any answer.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(5, TimeUnit.SECONDS));
        Recorder cancelled = new Recorder();
        HttpClientManager.newRequest().setUrl(server.url("/b.zip").toString()).setSavePath(dir.getPath())
                .setFileName("b.zip").setTag("b.zip").buildRequest().execute(cancelled);
        // Cancelling by tag must end in error alone, without a start.
        HttpClientManager.getInstance().cancelByTag("b.zip");
        runUntil(() -> cancelled.calls.equals(Arrays.asList("error")));

        Recorder refused = new Recorder();
        // A connection that is refused also gives error alone.
        HttpClientManager.newRequest().setUrl("http://127.0.0.1:1/c.zip").setSavePath(dir.getPath())
                .setFileName("c.zip").buildRequest().execute(refused);
        runUntil(() -> refused.calls.equals(Arrays.asList("error")));
    }

    @Test
    public void progressBodyCountsUpToTheFullLength() throws IOException {
        byte[] bytes = content(20000);
        List<long[]> seen = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(bytes, MediaType.parse("application/octet-stream")),
                (progress, total) -> seen.add(new long[]{progress, total}));
        // Writing to a Buffer drives the body's writes and so its progress callbacks.
        body.writeTo(new Buffer());
        // 20000 bytes must be reported in more than one step.
        assertTrue(seen.size() > 1);
        for (int i = 1; i < seen.size(); i++) {
            // Each reported position must be strictly larger than the one before.
            assertTrue(seen.get(i)[0] > seen.get(i - 1)[0]);
        }
        // The last report is {written, total}, both 20000.
        assertArrayEquals(new long[]{20000, 20000}, seen.get(seen.size() - 1));
    }

    @Test
    public void tokenIsKeptAndSentAndCacheHeadersAreSet() throws IOException, InterruptedException {
        // Only the first answer carries a Token header.
        server.enqueue(new MockResponse().setHeader("Token", "tok-1").setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        server.enqueue(new MockResponse().setBody("c"));
        assertEquals("no-cache", post().header("Cache-Control"));
        // The first request has no stored token yet, and with no max age set the answer's
        // Cache-Control is no-cache.
        assertNull(server.takeRequest().getHeader("Token"));
        // Setting max age 60 changes the next answer's Cache-Control.
        TokenInterceptor.getInstance().setMaxAge(60);
        assertEquals("public, max-age=60", post().header("Cache-Control"));
        // The second request sends the token saved from the first answer.
        assertEquals("tok-1", server.takeRequest().getHeader("Token"));
        // The third answer is no-cache again, so the max age applies to one call only.
        assertEquals("no-cache", post().header("Cache-Control"));
    }

    private Response post() throws IOException {
        Request request = new Request.Builder().url(server.url("/t")).post(RequestBody.create("{}", MediaType.parse("application/json"))).build();
        // The response is closed before it is returned; its headers are still read afterwards.
        try (Response response = HttpClientManager.getInstance().getClient().newCall(request).execute()) {
            return response;
        }
    }

    @Test
    public void apiRequestsCarryTheirFieldsWithoutTheHiddenSign() {
        JSONObject args = new JSONObject();
        args.put("appUserId", "u1");
        // buildRequest nests the arguments under param and adds the api name, caller, requestId
        // and time.
        JSONObject body = ApiRequestUtils.buildRequest("getServerTime", args);
        assertEquals("getServerTime", body.getString("api"));
        assertEquals("10001", body.getString("caller"));
        // linkFlag becomes 1 when the arguments leave it out; an explicit 0 is kept, as checked
        // further down.
        assertEquals(1, body.getJSONObject("param").getIntValue("linkFlag"));
        assertEquals("u1", body.getJSONObject("param").getString("appUserId"));
        // The requestId is eight characters, upper-case letters or digits.
        assertTrue(body.getString("requestId").matches("[A-Z0-9]{8}"));
        // The time is a string holding the current milliseconds, within 5 s.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(body.getString("time"))) < 5000);
        assertNull(body.get("sign"));

        JSONObject plain = new JSONObject();
        plain.put("linkFlag", 0);
        assertEquals(0, ApiRequestUtils.buildRequest("doDotAction", plain).getJSONObject("param").getIntValue("linkFlag"));
        // decryptData answers null for this input rather than throwing.
        assertNull(ApiRequestUtils.decryptData("Oo9CNd47jgF8X/uGosi01g=="));
        assertFalse(body.containsKey("traceId"));
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
