/*
 * A single shared ActivationListener. It prefixes activation query values with a channel prefix,
 * records whether activation can be skipped later, and supplies the activation server address.
 * That address comes from CommonSettings' "activation_server" key, falling back to the built-in
 * default. The skip flag only ever moves from false to true.
 */
package com.cybelix.game.android.app;

import com.mimeren.browser.activation.ActivationListener;
import com.cybelix.game.android.utils.Log;

import java.util.HashMap;

/**
 *
 * 激活监听器
 *
 */
public class GameActivationListener implements ActivationListener{

    private static final String TAG = GameActivationListener.class.getName();
    private static final String SERVER_URL = "http://activation.example/activate.json";

    public static GameActivationListener getInstance() {
        return sInstance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final GameActivationListener sInstance = new GameActivationListener();

    private GameActivationListener() {
    }

    private String mChannelPrefix;
    /**
     * Set to true after a successful activation or a skip with reason 1, and never reset.
     */
    private boolean mSkipActivation = false;

    public boolean shouldSkipActivation() {
        return mSkipActivation;
    }

    public void setActivationChannelPrefix(String prefix) {
        mChannelPrefix = prefix;
    }

    @Override
    public boolean beforeActivation(HashMap<String, String> queries) {
        // Plain string concatenation is used here. With prefix "ab" and src "7" the result is
        // "ab7"; an unset prefix or a missing key inserts the text "null".
        queries.put("src", mChannelPrefix + queries.get("src"));
        queries.put("did", mChannelPrefix + queries.get("did"));
        queries.put("uid", mChannelPrefix + queries.get("uid"));
        return true;
    }

    @Override
    public void afterActivation(boolean success) {
        if (success) {
            mSkipActivation = true;
        }
        Log.d(TAG, "Activation Result: %s", success ? "Success" : "Failed");
    }

    @Override
    public void onSkipActivation(int reason) {
        // Only reason 1 marks activation as skippable; any other reason is just logged.
        if (1 == reason) {
            mSkipActivation = true;
        }
        Log.d(TAG, "Skiped activation, reason: %d.", reason);
    }

    @Override
    public String getServerUrl() {
        return CommonSettings.getSharedInstance().getActivationServer(SERVER_URL);
    }
}
