// Stand-in for the Facebook SDK 3.x graph Request, written from its callers; not the vendor's code.
// It answers from the stand-in's graph: objects a test or run put there (putGraphObject) and app requests sent through
// the requests dialog; nothing else is known to it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /** Puts an object into the stand-in's graph under its path (stand-in only). */
    public static synchronized void putGraphObject(String graphPath, JSONObject object) {
        graph.put(graphPath, object);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Response executeAndWait(Request request) {
        JSONObject object;
        synchronized (Request.class) {
            object = graph.get(request.graphPath);
        }
        if (request.session == null || !request.session.isOpened()) {
            return new Response(null, new FacebookRequestError("An active access token must be used to query information."));
        }
        if (object == null) {
            return new Response(null, new FacebookRequestError("Unsupported get request: " + request.graphPath));
        }
        return new Response(new GraphObject(object), null);
    }

    /** Runs the request off the main thread and hands the response to the callback on the main looper. */
    public void executeAsync() {
        new Thread() {
            public void run() {
                final Response response = executeAndWait(Request.this);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }.start();
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
