/*
 * Exercises the Api HTTP helper against a local MockWebServer. Each test queues a canned response,
 * calls get or post with a callback, then waits in awaitResult. awaitResult drains the main looper
 * until receive has stored the result or the failure, along with whether it ran on the main
 * thread. startServer clears the singleton and grants INTERNET, so every test builds a fresh
 * client; one test revokes the permission.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import jp.co.evbelio.android.plushome.lib.v3.web.Api;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Gson fills name from the JSON key of the same name.
     */
    static class Item {
        String name;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** What a callback received: a result, or the failure; and whether on the main thread. */
    private Object received;
    private boolean onMainThread;

    @Before
    public void startServer() throws IOException {
        server.start();
        // A new process: the next getInstance builds the client again.
        ReflectionHelpers.setStaticField(Api.class, "sInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    private void receive(Object result) {
        received = result;
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    private Object awaitResult() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all. Each round idles the main looper because
        // callbacks are posted there; on timeout the method returns null.
        for (int i = 0; i < 500 && received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return received;
    }

    private <T> Api.JsonCallback<T> json(TypeToken<T> type) {
        // The TypeToken tells JsonCallback what to parse the body into, and both outcomes are
        // routed into receive.
        return new Api.JsonCallback<T>(type) {
            @Override
            protected void onCompleted(T result) {
                receive(result);
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                receive(e);
            }
        };
    }

    @Test
    public void getSendsTheQueryAndHandsTheTypedResultOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"name\":\"macaron\"}]"));
        Map<String, Object> query = new LinkedHashMap<>();
        // Worked example: the list [1, 2] becomes id[]=1&id[]=2 and "a b" becomes q=a+b, both
        // appended with & after the URL's own v=1.
        query.put("id", Arrays.asList(1, 2));
        query.put("q", "a b");

        Api.getInstance(app).get(server.url("/items?v=1").toString(), query, json(new TypeToken<List<Item>>() {}));

        @SuppressWarnings("unchecked")
        List<Item> items = (List<Item>) awaitResult();
        assertEquals("macaron", items.get(0).name);
        assertTrue(onMainThread);
        assertEquals("/items?v=1&id[]=1&id[]=2&q=a+b", server.takeRequest().getPath());
        // get empties the caller's query map, so a map cannot be reused for a second call.
        assertTrue(query.isEmpty());
    }

    @Test
    public void postSendsJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));

        Api.getInstance(app).post(server.url("/post").toString(), new JSONObject().put("a", 1), json(new TypeToken<JSONObject>() {}));

        assertTrue(((JSONObject) awaitResult()).getBoolean("ok"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
    }

    @Test
    public void xmlCallbackGetsAParserAtTheStart() throws Exception {
        server.enqueue(new MockResponse().setBody("<theme name=\"pastel\"/>"));

        // The parser is handed over before the first tag, so nextTag lands on theme.
        Api.getInstance(app).get(server.url("/theme.xml").toString(), null, new Api.XmlCallback() {
            @Override
            protected void onCompleted(XmlPullParser parser) {
                try {
                    parser.nextTag();
                    receive(parser.getAttributeValue(null, "name"));
                } catch (Exception e) {
                    receive(e);
                }
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                receive(e);
            }
        });

        assertEquals("pastel", awaitResult());
    }

    @Test
    public void serverErrorsAndUnparsableBodiesFail() throws Exception {
        // A 500 status fails even though its body would parse.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        Api.getInstance(app).get(server.url("/error").toString(), null, json(new TypeToken<JSONObject>() {}));
        assertTrue(awaitResult() instanceof IOException);

        // received is reset here, otherwise awaitResult would return the first failure at once.
        received = null;
        // A 200 response with a body that is not JSON also fails with an IOException, and that
        // failure arrives on the main thread too.
        server.enqueue(new MockResponse().setBody("not json"));
        Api.getInstance(app).get(server.url("/broken").toString(), null, json(new TypeToken<JSONObject>() {}));
        assertTrue(awaitResult() instanceof IOException);
        assertTrue(onMainThread);
    }

    @Test
    public void withoutInternetPermissionNothingIsSent() throws Exception {
        // With INTERNET denied, no client is built, the callback gets "permission denied." and the
        // server sees no request.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        Api api = Api.getInstance(app);

        api.get(server.url("/denied").toString(), null, json(new TypeToken<JSONObject>() {}));

        assertEquals("permission denied.", ((IOException) awaitResult()).getMessage());
        assertNull(api.getClient());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void urlHelpersAndTheDiskCache() {
        Cache cache = Api.getInstance(app).getClient().cache();
        assertEquals(new File(app.getCacheDir(), "okHttpDiskCache"), cache.directory());
        // The disk cache lives in the app's cache dir, and its size must fall between 5 and 50
        // MiB.
        assertTrue(cache.maxSize() >= 5 * 1024 * 1024 && cache.maxSize() <= 50 * 1024 * 1024);

        assertEquals("https://example.com/a", Api.createUrl("example.com", "/a", true));
        // null and "" each encode and decode to "", so the concatenation is empty.
        assertEquals("", Api.encode(null) + Api.encode("") + Api.decode(null) + Api.decode(""));
        assertEquals("a b&", Api.decode(Api.encode("a b&")));
        Map<String, Object> query = Api.createDefaultQuery(app, "xl");
        assertEquals("xl", query.get("size"));
        assertEquals(1010, query.get("appVersionCode"));
        // A null user id still leaves the userId parameter at the end, with an empty value.
        assertTrue(Api.createInquiryUrl("https://example.com/form", "1.0.1", null).endsWith("&userId="));
    }
}
