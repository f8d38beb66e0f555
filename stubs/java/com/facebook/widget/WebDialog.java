// Stand-in for the Facebook SDK 3.x WebDialog (app requests dialog), written from its callers; not the vendor's code.
// The user's answer is what a test's or run's own call hands over through setNextAnswerSends; otherwise the dialog
// ends cancelled. A sent request is put into the stand-in's graph under its id, with its message, data and recipients.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog {
    private static boolean nextAnswerSends;
    private static int lastRequestId = 1000;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    /** Whether the user sends the next dialog's requests (stand-in only; used once). */
    public static void setNextAnswerSends(boolean sends) {
        nextAnswerSends = sends;
    }

    WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                boolean sends = nextAnswerSends;
                nextAnswerSends = false;
                if (!sends) {
                    listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
                    return;
                }
                String requestId = String.valueOf(++lastRequestId);
                Bundle values = new Bundle();
                values.putString("request", requestId);
                JSONObject request = new JSONObject();
                try {
                    request.put("id", requestId);
                    request.put("message", parameters.getString("message"));
                    request.put("data", parameters.getString("data"));
                    String to = parameters.getString("to");
                    if (!TextUtils.isEmpty(to)) {
                        request.put("to", to);
                        String[] recipients = to.split(",");
                        for (int i = 0; i < recipients.length; i++) {
                            values.putString("to[" + i + "]", recipients[i]);
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Request.putGraphObject(requestId, request);
                listener.onComplete(values, null);
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }
}
