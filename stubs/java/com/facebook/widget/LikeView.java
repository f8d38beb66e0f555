// Stand-in for the Facebook SDK 3.x LikeView, written from its callers; not the vendor's code.
// It shows a Like button; there is no Facebook service here, so a tap reports that through the OnErrorListener.
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {
    private OnErrorListener onErrorListener;
    private String objectId;

    public LikeView(Context context) {
        super(context);
        Button button = new Button(context);
        button.setText("Like");
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (onErrorListener != null) {
                    Bundle error = new Bundle();
                    error.putString("com.facebook.platform.status.ERROR_TYPE", "{\"error_code\":\"unreachable\","
                            + "\"error_reason\":\"no Facebook service\",\"error_description\":\"cannot like " + objectId + "\"}");
                    onErrorListener.onError(error);
                }
            }
        });
        addView(button);
    }

    /** The stand-in opens no like dialog, so no activity result belongs to it. */
    public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public enum Style {
        BUTTON
    }

    public interface OnErrorListener {
        void onError(Bundle errorBundle);
    }
}
