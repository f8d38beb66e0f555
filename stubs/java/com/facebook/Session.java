// Stand-in for the Facebook SDK 3.x Session (sign-in service), written from its callers; not the vendor's code.
// A login opens only with a token that a test's or run's own call hands over through setLoginToken; otherwise it ends cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

public class Session implements Serializable {
    private static final long serialVersionUID = 1L;

    private static Session activeSession;
    private static String handedToken;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private transient StatusCallback callback;

    public Session(Context context) {
    }

    public Session(Context context, String applicationId, Object tokenCachingStrategy, boolean loadTokensFromCache) {
    }

    /** The token the next login answers with (stand-in only; used once). */
    public static void setLoginToken(String token) {
        handedToken = token;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The stand-in caches no token, so without login UI there is nothing to open. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForPublish(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Runs the login: it ends on the main looper, opened with the handed token or cancelled. */
    public void openForPublish(OpenRequest request) {
        callback = request.callback;
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String token = handedToken;
                handedToken = null;
                Exception exception = null;
                if (token != null) {
                    accessToken = token;
                    state = SessionState.OPENED;
                } else {
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    exception = new FacebookOperationCanceledException("Log in attempt aborted.");
                }
                if (callback != null) {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }

    /** The stand-in's login has no activity of its own, so no result belongs to it. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return this;
        }
    }
}
