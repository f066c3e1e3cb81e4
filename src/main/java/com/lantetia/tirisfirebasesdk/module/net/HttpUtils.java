/*
 * Sends JSON POST requests on a cached thread pool and hands each result back on the main thread
 * through a ResponseCall. sendPost reads the callback's declared type argument before queueing the
 * request, and the body is parsed into that type and read as a BaseBean. Code 0 goes to call;
 * everything else goes to error, carrying the HTTP status, the backend's code, -1 for request
 * failures or -2 for parse failures. getInstances hands out one shared instance, and callbacks run
 * only as the main looper processes its messages.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the backend on a background thread and answers on the main thread.
 */
public class HttpUtils {

    /**
     * 10 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;
    /** Error code when the request could not be made or read. */
    private static final int ERROR_NETWORK = -1;
    /** Error code when the response body could not be parsed. */
    private static final int ERROR_PARSE = -2;

    /**
     * Created lazily on the first call to getInstances and shared by all callers after that.
     */
    private static HttpUtils httpUtils;

    /**
     * With a cached pool, each request runs on an idle or new thread, so several requests can be
     * in flight at once and finish in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so postCall and postError run callbacks on the main thread no
     * matter which pool thread made the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    private HttpUtils() {
    }

    public static HttpUtils getInstances() {
        if (httpUtils == null) {
            synchronized (HttpUtils.class) {
                if (httpUtils == null) {
                    httpUtils = new HttpUtils();
                }
            }
        }
        return httpUtils;
    }

    /**
     * Posts json to url. The body is parsed as the type argument of the callback's ResponseCall;
     * code 0 goes to call, any other code or a failed request to error. A null callback is allowed.
     */
    public void sendPost(final String url, final String json, final ResponseCall responseCall) {
        // Resolved on the caller's thread from the callback object's class, before the request is
        // queued.
        final Type type = getResponseType(responseCall);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GCLogger.debug("post " + url + " " + json);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();

                    // Any status other than 200 becomes an error carrying that status, and the
                    // body is never read; for example, 404 gives error(404, "HTTP 404 Not Found").
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        postError(responseCall, status, "HTTP " + status + " " + connection.getResponseMessage());
                        return;
                    }
                    String body = read(connection.getInputStream());
                    GCLogger.debug("response " + url + " " + body);
                    // Gson returns null for an empty body, and that case is reported as
                    // ERROR_PARSE.
                    BaseBean bean = mGson.fromJson(body, type);
                    if (bean == null) {
                        postError(responseCall, ERROR_PARSE, "empty response");
                    } else if (bean.code == 0) {
                        postCall(responseCall, bean);
                    } else {
                        postError(responseCall, bean.code, bean.msg);
                    }
                } catch (IOException e) {
                    // Connection, timeout, write and read failures all arrive here as IOException
                    // and map to ERROR_NETWORK (-1).
                    postError(responseCall, ERROR_NETWORK, e.toString());
                } catch (JsonParseException e) {
                    postError(responseCall, ERROR_PARSE, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Finds the T of ResponseCall<T> among the generic interfaces of the callback's class
     * (and its superclasses); BaseBean when none is given.
     */
    private static Type getResponseType(ResponseCall responseCall) {
        if (responseCall == null) {
            return BaseBean.class;
        }
        // Walks up the superclass chain because the callback may extend a class that implements
        // ResponseCall<T>. At each level only the interfaces that class lists directly are
        // checked.
        for (Class<?> c = responseCall.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == ResponseCall.class) {
                    // For an anonymous new ResponseCall<BaseBean<UserBean>>(), this returns
                    // BaseBean<UserBean>, so Gson fills data with a UserBean.
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        // A raw ResponseCall has no ParameterizedType and falls through to plain BaseBean, so Gson
        // fills data with maps and lists.
        return BaseBean.class;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // All bytes are collected first and decoded as UTF-8 at the end, so a multi-byte character
        // split across two 4096-byte reads stays intact.
        return out.toString("UTF-8");
    }

    private void postCall(final ResponseCall responseCall, final Object bean) {
        if (responseCall == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseCall.call(bean);
            }
        });
    }

    private void postError(final ResponseCall responseCall, final int code, final String msg) {
        // The error is logged even when there is no callback to tell.
        GCLogger.debug("request error " + code + " " + msg);
        if (responseCall == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseCall.error(code, msg);
            }
        });
    }
}
