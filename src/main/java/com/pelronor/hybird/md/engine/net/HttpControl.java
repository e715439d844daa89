/*
 * Lazily builds one shared OkHttpClient with a 10 MB disk cache. Every verb goes through send,
 * which builds the Request, applies headers and cache control, picks a client for the timeout and
 * certificate options, and enqueues the call. get and head put the values in the query string; put
 * and delete send them as a URL-encoded form; post chooses among a multipart, raw or form body.
 * Responses are read fully into a String, while download streams the body to a file through
 * DownloadCallback. cannelTask matches each call's Request tag.
 */
package com.pelronor.hybird.md.engine.net;

import android.annotation.SuppressLint;

import com.pelronor.hybird.md.engine.context.MDApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The engine's HTTP client (OkHttp). Requests run in the background and answer through an
 * IHttpCallback; each is tagged so that cannelTask can stop it, after which it answers nothing.
 * A timeout is in ms (0: OkHttp's own); without cache the network is always asked; ignoreCert
 * trusts any certificate.
 */
public class HttpControl {
    /**
     * Used when a response names no charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static HttpControl instance;
    /**
     * The base client. Variants from client() are made with newBuilder, so they share its
     * dispatcher, connection pool and cache, which is why cannelTask can find their calls through
     * this client.
     */
    private final OkHttpClient client;

    private HttpControl() {
        // 10 * 1024 * 1024 = 10485760 bytes under the app's cache dir in "http".
        // MDApplication.getContext() must already be set at the first getHttpControl call.
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(MDApplication.getContext().getCacheDir(), "http"), 10 * 1024 * 1024))
                .build();
    }

    /**
     * synchronized so that two threads calling this first never build two clients.
     */
    public static synchronized HttpControl getHttpControl() {
        if (instance == null) {
            instance = new HttpControl();
        }
        return instance;
    }

    public void get(String url, Map<String, String> params, Map<String, String> headers, String tag,
                    long timeout, boolean cache, boolean ignoreCert, IHttpCallback callback) {
        send("GET", withQuery(url, params), null, headers, tag, timeout, cache, ignoreCert, callback);
    }

    public void head(String url, Map<String, String> params, Map<String, String> headers, String tag,
                     long timeout, boolean cache, boolean ignoreCert, IHttpCallback callback) {
        send("HEAD", withQuery(url, params), null, headers, tag, timeout, cache, ignoreCert, callback);
    }

    public void put(String url, Map<String, String> params, Map<String, String> headers, String tag,
                    long timeout, boolean cache, boolean ignoreCert, IHttpCallback callback) {
        // OkHttp requires a body for PUT, so an empty form is sent when there are no values.
        send("PUT", url, form(params), headers, tag, timeout, cache, ignoreCert, callback);
    }

    public void delete(String url, Map<String, String> params, Map<String, String> headers, String tag,
                       long timeout, boolean cache, boolean ignoreCert, IHttpCallback callback) {
        // DELETE may go without a body, so it sends none when there are no values.
        send("DELETE", url, params == null || params.isEmpty() ? null : form(params), headers, tag,
                timeout, cache, ignoreCert, callback);
    }

    /**
     * Sends files as a multipart form with the values; else the raw body (JSON, or the
     * Content-Type header's type); else the values as a form.
     */
    public void post(String url, Map<String, String> params, Map<String, String> headers,
                     Map<String, List<String>> fileParams, String body, String tag, long timeout,
                     boolean cache, boolean ignoreCert, IHttpCallback callback) {
        RequestBody requestBody;
        // Files take precedence, and the raw body is ignored whenever any files are given.
        if (fileParams != null && !fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (Map.Entry<String, List<String>> files : fileParams.entrySet()) {
                for (String path : files.getValue()) {
                    File file = new File(path);
                    // Each path becomes its own part under the same field name, with the file's
                    // last path segment as the part's filename.
                    multipart.addFormDataPart(files.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }
            requestBody = multipart.build();
        } else if (body != null) {
            // Looked up by this exact key, so a header spelled "content-type" is not found here.
            String type = headers == null ? null : headers.get("Content-Type");
            if (type == null) {
                String trimmed = body.trim();
                // For example, a body of "  {\"a\":1}" trims to a leading brace and goes as JSON,
                // while "a=1" goes as plain text.
                type = trimmed.startsWith("{") || trimmed.startsWith("[")
                        ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
            }
            requestBody = RequestBody.create(MediaType.parse(type), body);
        } else {
            // With neither files nor body, the values go as a form, which is empty when params is
            // null.
            requestBody = form(params);
        }
        send("POST", url, requestBody, headers, tag, timeout, cache, ignoreCert, callback);
    }

    /**
     * Saves the response body to dirPath/fileName; success answers with the file's path as body.
     */
    public void download(String url, String dirPath, String fileName, String tag, IHttpCallback callback) {
        // Downloads bypass send: no timeout, certificate or cache options apply, and the base
        // client runs them.
        Request request = new Request.Builder().url(url).tag(tag).build();
        client.newCall(request).enqueue(new DownloadCallback(new File(dirPath, fileName), callback));
    }

    public void download(String url, File file, IHttpCallback callback) {
        // The URL doubles as the tag, so cannelTask(url) stops this download.
        download(url, file.getParent(), file.getName(), url, callback);
    }

    /**
     * Stops the requests and downloads with this tag.
     */
    public void cannelTask(String tag) {
        // A call is either still queued or already running, so both lists are searched. Cancelled
        // calls reach onFailure with isCanceled true, and there the callbacks stay silent.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null || params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    private static RequestBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return form.build();
    }

    private void send(String method, String url, RequestBody body, Map<String, String> headers, String tag,
                      long timeout, boolean cache, boolean ignoreCert, final IHttpCallback callback) {
        Request.Builder request;
        try {
            // The tag falls back to the URL. A malformed URL, or a body that doesn't fit the
            // method, throws here. That failure is reported with code 0 at once, on the caller's
            // thread, unlike every other answer.
            request = new Request.Builder().url(url).method(method, body).tag(tag == null ? url : tag);
        } catch (IllegalArgumentException e) {
            callback.callbackFaild(0, e.getMessage());
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value of the same name, so each name keeps one
                // value.
                request.header(header.getKey(), header.getValue());
            }
        }
        if (!cache) {
            // FORCE_NETWORK skips reading from the cache. With cache true, OkHttp's usual HTTP
            // caching rules decide.
            request.cacheControl(CacheControl.FORCE_NETWORK);
        }
        client(timeout, ignoreCert).newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run on OkHttp's dispatcher threads. A cancelled call ends here and is
                // dropped without an answer.
                if (!call.isCanceled()) {
                    callback.callbackFaild(0, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    // Any status outside 200-299 (for example, 404) is reported with its code and
                    // reason. Code 0 marks transport or read errors.
                    if (!response.isSuccessful()) {
                        callback.callbackFaild(response.code(), response.message());
                        return;
                    }
                    // The whole body is buffered in memory before decoding.
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    copy(responseBody, content, callback);
                    MediaType type = responseBody.contentType();
                    // For example, "text/html; charset=GBK" decodes as GBK, and a missing charset
                    // decodes as UTF-8.
                    Charset charset = type == null || type.charset() == null ? UTF_8 : type.charset();
                    callback.callbackSuccess(headers(response), new String(content.toByteArray(), charset));
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        callback.callbackFaild(0, e.getMessage());
                    }
                } finally {
                    // Closed on every path, including the early return for an error status.
                    responseBody.close();
                }
            }
        });
    }

    private OkHttpClient client(long timeout, boolean ignoreCert) {
        // With neither option set, the shared client serves the request; otherwise a derived
        // client is built for this one request.
        if (timeout <= 0 && !ignoreCert) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (timeout > 0) {
            // The one value applies to each phase on its own: 5000 allows up to 5 s to connect, 5
            // s per read and 5 s per write, not 5 s in total.
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        if (ignoreCert) {
            trustAll(builder);
        }
        return builder.build();
    }

    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    private static void trustAll(OkHttpClient.Builder builder) {
        // Accepts every certificate chain and reports no accepted issuers; the hostname verifier
        // below accepts every name.
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory(), trustAll);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            // If setup throws, the builder keeps its default TLS settings, and the request goes
            // ahead with normal verification.
            e.printStackTrace();
        }
    }

    private static Map<String, Object> headers(Response response) {
        Map<String, Object> headers = new LinkedHashMap<>();
        for (String name : response.headers().names()) {
            List<String> values = response.headers(name);
            // A header seen once maps to a String, and a repeated one maps to a List<String>, so
            // readers must handle both types.
            headers.put(name, values.size() == 1 ? values.get(0) : values);
        }
        return headers;
    }

    /**
     * Reads the body, telling the callback how much has come when the length is known.
     */
    private static void copy(ResponseBody body, OutputStream out, IHttpCallback callback) throws IOException {
        // contentLength is -1 when unknown (for example, with chunked transfer), and then no
        // progress is reported. With 20000 bytes, progress may come as 8192, 16384 and 20000,
        // though reads can return fewer bytes.
        long total = body.contentLength();
        long current = 0;
        InputStream in = body.byteStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            current += count;
            if (total > 0) {
                callback.callProcess(current, total);
            }
        }
    }

    /**
     * Streams a download's body to its file and answers with the file's path instead of the
     * content.
     */
    private static class DownloadCallback implements Callback {
        private final File file;
        private final IHttpCallback callback;

        DownloadCallback(File file, IHttpCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (!call.isCanceled()) {
                callback.callbackFaild(0, e.getMessage());
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            ResponseBody body = response.body();
            try {
                if (!response.isSuccessful()) {
                    callback.callbackFaild(response.code(), response.message());
                    return;
                }
                // Creates the target folder first. FileOutputStream then truncates any existing
                // file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(body, out, callback);
                } finally {
                    out.close();
                }
                callback.callbackSuccess(headers(response), file.getPath());
            } catch (IOException e) {
                // A partly written file is removed on any read or write error, including a cancel
                // during streaming.
                file.delete();
                if (!call.isCanceled()) {
                    callback.callbackFaild(0, e.getMessage());
                }
            } finally {
                // Closed on every path, including the early return for an error status.
                body.close();
            }
        }
    }
}
