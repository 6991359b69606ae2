/*
 * Wraps one shared OkHttpClient with an on-disk response cache, and adds static helpers that build
 * URLs, query maps and inquiry links. get and post turn parameters into a Request and enqueue it
 * on that client. If the INTERNET permission was denied when the instance was built, they skip the
 * network and report a failure to the callback at once. Callback subclasses read the response body
 * as a string and hand it on as org.json values, Gson objects or an XmlPullParser. By default they
 * deliver on the main thread; JsonCallback can opt out of that.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.android.plushome.lib.v3.util.Localizer;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Api {

    private static final String QUERY_COUNTRY = "country";

    private static final String QUERY_LANGUAGE = "language";

    private static final String QUERY_SIZE = "size";

    private static final String QUERY_ANDROID_VERSION_CODE = "androidVersionCode";

    private static final String QUERY_APP_VERSION_CODE = "appVersionCode";

    /**
     * The disk cache is sized to 2% of the volume, clamped between this 50 MB ceiling and the 5 MB
     * floor below.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

    private static final String DISK_CACHE_NAME = "okHttpDiskCache";

    private static final String HTTPS_PROTOCOL = "https://";

    private static final String HTTP_PROTOCOL = "http://";

    private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Lazily created singleton. Only the Context from the first getInstance call is used, and
     * later contexts are ignored.
     */
    @Nullable
    private static Api sInstance;

    @NonNull
    synchronized public static Api getInstance(@NonNull Context app) {
        if (sInstance == null) {
            sInstance = new Api(app);
        }

        return sInstance;
    }

    @NonNull
    private final OkHttpClient mClient;

    /**
     * Set once in the constructor and never rechecked. While true, getClient returns null and
     * get/post fail without a network call.
     */
    private boolean mPermissionDenied;

    private Api(@NonNull Context app) {
        File cacheDir = new File(app.getCacheDir(), DISK_CACHE_NAME);
        Cache cache = new Cache(cacheDir, calculateDiskCacheSize(cacheDir));
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cache(cache).build();
        // The permission is checked through the application context, so the result describes the
        // app itself rather than the Context that was passed in.
        mPermissionDenied = app.getApplicationContext()
                .checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED;
    }

    @Nullable
    public OkHttpClient getClient() {
        return mPermissionDenied ? null : mClient;
    }

    public void get(@NonNull String url, @Nullable Map<String, Object> parameters,
                    @NonNull Callback callback) {
        // This call also empties the caller's parameters map, so the map can't be reused for a
        // second request.
        url = addParametersToUrl(url, parameters);
        Request request = new Request.Builder()
                .url(url).get().build();
        if (mPermissionDenied) {
            // The Call is only created to satisfy the callback signature and is never executed.
            // The Callback then routes the failure to onFailed on the main thread or the current
            // thread, depending on its flag.
            callback.onFailure(mClient.newCall(request),
                    new IOException("permission denied."));

        } else {
            mClient.newCall(request).enqueue(callback);
        }
    }

    public void post(@NonNull String url, @NonNull JSONObject json,
                     @NonNull Callback callback) {
        // The JSON text is sent as a UTF-8 body with the application/json media type.
        RequestBody body = RequestBody.create(TYPE_JSON, json.toString());
        post(url, body, callback);
    }

    public void post(@NonNull String url, @NonNull RequestBody body,
                     @NonNull Callback callback) {
        Request request = new Request.Builder()
                .url(url).post(body).build();
        if (mPermissionDenied) {
            callback.onFailure(mClient.newCall(request),
                    new IOException("permission denied."));

        } else {
            mClient.newCall(request).enqueue(callback);
        }
    }

    @NonNull
    public static String createUrl(@NonNull String domain, @NonNull String path,
                                   boolean isSsl) {
        return (isSsl ? HTTPS_PROTOCOL : HTTP_PROTOCOL).concat(domain).concat(path);
    }

    @NonNull
    public static Map<String, Object> createDefaultQuery(@NonNull Context context,
                                                         @NonNull String size) {
        Map<String, Object> query = new HashMap<>();
        // Builds a fresh mutable map, so it can be passed straight to get, which clears it. The
        // size argument is passed through unchanged.
        query.put(QUERY_COUNTRY, Localizer.getCountryCode(context));
        query.put(QUERY_LANGUAGE, Localizer.getLanguageCodeWithCountry());
        query.put(QUERY_SIZE, size);
        query.put(QUERY_ANDROID_VERSION_CODE, Build.VERSION.SDK_INT);
        query.put(QUERY_APP_VERSION_CODE, getVersionCode(context));

        return query;
    }

    @NonNull
    public static String createInquiryUrl(@NonNull String url,
                                          @NonNull String versionName,
                                          @Nullable String userId) {
        // Each string value is URL-encoded; sdk is an int and is appended as is. A null or empty
        // userId still yields a trailing "userId=" with no value.
        return url + "?version=" + encode(versionName)
                + "&board=" + encode(Build.BOARD) + "&brand=" + encode(Build.BRAND)
                + "&os=" + encode(Build.VERSION.RELEASE) + "&sdk=" + Build.VERSION.SDK_INT
                + "&userId=" + encode(TextUtils.isEmpty(userId) ? "" : userId);
    }

    private static int getVersionCode(@NonNull Context context) {
        // Falls back to 0 when the package can't be looked up, so callers receive 0 instead of an
        // exception.
        int code = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return code;
    }

    @NonNull
    public static String encode(@Nullable CharSequence text) {
        String encoded;
        // Null and empty input both give "", which lets callers pass optional values without
        // checks.
        if (TextUtils.isEmpty(text)) {
            encoded = "";
        } else {
            try {
                // Uses form encoding, so a space becomes "+", not "%20". If UTF-8 were
                // unsupported, the raw text would be returned unencoded.
                encoded = URLEncoder.encode(text.toString(), "utf-8");
            } catch (UnsupportedEncodingException ignored) {
                encoded = text.toString();
            }
        }

        return encoded;
    }

    @NonNull
    public static String decode(@Nullable CharSequence text) {
        String decoded;
        if (TextUtils.isEmpty(text)) {
            decoded = "";
        } else {
            try {
                // Mirrors encode: "+" decodes to a space. On an unsupported charset the text comes
                // back unchanged.
                decoded = URLDecoder.decode(text.toString(), "utf-8");
            } catch (UnsupportedEncodingException ignored) {
                decoded = text.toString();
            }
        }

        return decoded;
    }

    private static long calculateDiskCacheSize(File dir) {
        // Stays at the 5 MB floor if StatFs rejects the path and throws IllegalArgumentException.
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long volumeSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                volumeSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();

            } else {
                // Before API 18 only int getters exist, so the count is widened to long before
                // multiplying to avoid int overflow.
                volumeSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
            }
            // For example, a 16 GB volume gives about 327 MB, clamped to 50 MB; a 100 MB volume
            // gives 2 MB, raised to 5 MB.
            volumeSize /= 50;
            size = volumeSize;

        } catch (IllegalArgumentException ignored) {
        }

        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    @NonNull
    private String addParametersToUrl(@NonNull String url,
                                      @Nullable Map<String, Object> parameters) {
        // A null or empty map leaves the URL untouched and the map is not cleared.
        if (parameters != null && parameters.size() != 0) {
            StringBuilder additionalQuery = new StringBuilder(url);
            if (url.contains("?")) {
                additionalQuery.append("&");

            } else {
                additionalQuery.append("?");
            }
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                Object value = parameter.getValue();
                // For example {tags: [x, y]} becomes "tags[]=x&tags[]=y". An empty list adds
                // nothing, and the trailing-character trim then removes the bare "?" or "&".
                if (value instanceof List) {
                    // List values are sent as repeated key[]=value pairs
                    List values = (List) value;
                    for (Object v : values) {
                        additionalQuery.append(encode(parameter.getKey()))
                                .append("[]=")
                                .append(encode(v.toString()))
                                .append("&");
                    }
                } else {
                    // toString is called on the value, so map values must be non-null. Entry order
                    // follows the map's iteration order.
                    additionalQuery.append(encode(parameter.getKey()))
                            .append("=")
                            .append(encode(value.toString()))
                            .append("&");
                }
            }
            // The caller's map must be mutable, since it is emptied here after its entries are
            // copied into the URL.
            parameters.clear();
            // Drops the single trailing "&" left by the last appended pair.
            url = additionalQuery.substring(0, additionalQuery.length() - 1);
        }

        return url;
    }

    /**
     * Parses the response body according to the TypeToken's raw type and passes the typed result
     * to the one-argument onCompleted.
     */
    public static abstract class JsonCallback<T> extends Callback {

        @NonNull
        private TypeToken<T> mToken;

        public JsonCallback(@NonNull TypeToken<T> token) {
            super();
            this.mToken = token;
        }

        public JsonCallback(@NonNull TypeToken<T> token, boolean uiThread) {
            super(uiThread);
            this.mToken = token;
        }

        @Override
        public void onCompleted(@NonNull Call call, @NonNull String responseStr)
                throws IOException {
            try {
                Gson gson;
                // JSONObject and JSONArray tokens are parsed with org.json. Every other type goes
                // through a new default Gson, which uses the full generic type from the token.
                if (mToken.getRawType().equals(JSONObject.class)) {
                    T result = (T) new JSONObject(responseStr);
                    onCompleted(result);

                } else if (mToken.getRawType().equals(JSONArray.class)) {
                    T result = (T) new JSONArray(responseStr);
                    onCompleted(result);

                } else {
                    gson = new GsonBuilder().create();
                    T result = gson.fromJson(responseStr, mToken.getType());
                    onCompleted(result);
                }
            } catch (JsonSyntaxException | JSONException e) {
                // A parse error is wrapped as an IOException and routed through onFailure, so
                // subclasses see it in onFailed on the same thread rule as network errors.
                onFailure(call, new IOException(e));
            }
        }

        protected abstract void onCompleted(@Nullable T result);
    }

    /**
     * Only has the no-argument constructor, so results are always delivered on the main thread.
     */
    public static abstract class XmlCallback extends Callback {

        public XmlCallback() {
            super();
        }

        @Override
        protected void onCompleted(@NonNull Call call, @NonNull String responseStr)
                throws IOException {
            XmlPullParser parser = Xml.newPullParser();
            try {
                // The parser is only given its input and is not advanced, so the subclass drives
                // next() from the start of the document.
                parser.setInput(new StringReader(responseStr));
                onCompleted(parser);

            } catch (XmlPullParserException e) {
                onFailure(call, new IOException(e));
            }
        }

        protected abstract void onCompleted(@NonNull XmlPullParser parser);
    }

    /**
     * Adapts okhttp3.Callback into onFailed and onCompleted. It decides whether they run on
     * okhttp's callback thread or are posted to the main looper.
     */
    private static abstract class Callback implements okhttp3.Callback {

        /**
         * True by default, meaning the subclass hooks are posted to the main thread.
         */
        private boolean mUiThread;

        private Callback() {
            this.mUiThread = true;
        }

        private Callback(boolean uiThread) {
            this.mUiThread = uiThread;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            if (!mUiThread) {
                onFailed(call, e);
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onFailed(call, e);
                }
            });
        }

        @Override
        public void onResponse(final Call call, Response response)
                throws IOException {
            final String responseStr;
            // Non-2xx responses and missing bodies fail with a message-less IOException, and the
            // body is closed first to release the connection.
            if (response.isSuccessful() && response.body() != null) {
                // The body is read here on okhttp's thread, before any thread switch, because
                // string() consumes the stream and may block on I/O.
                responseStr = response.body().string();

            } else {
                if (response.body() != null) {
                    response.body().close();
                }
                onFailure(call, new IOException());
                return;
            }

            if (!mUiThread) {
                try {
                    onCompleted(call, responseStr);

                } catch (IOException e) {
                    // An IOException thrown by onCompleted, such as a wrapped parse error, is
                    // routed through onFailure and so ends in onFailed.
                    onFailure(call, e);
                }

                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        onCompleted(call, responseStr);

                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        }

        private void runOnUiThread(Runnable run) {
            // A new Handler on the main looper is created per post, so this works from any calling
            // thread.
            new Handler(Looper.getMainLooper()).post(run);
        }

        protected abstract void onFailed(@NonNull Call call, @NonNull IOException e);

        protected abstract void onCompleted(@NonNull Call call, @NonNull String responseString)
                throws IOException;
    }
}
