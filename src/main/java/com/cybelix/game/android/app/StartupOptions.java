package com.cybelix.game.android.app;

import com.cybelix.game.android.annotation.KeepPublic;

/**
 * Startup parameters.
 */
@KeepPublic
public final class StartupOptions {

    /**
     * Int options left at -1 mean "not supplied". showFPS and serverPort keep their defaults of
     * false and 0.
     */
    private static final int NOT_SET = -1;

    public StartupOptions() {
        this.loginType = NOT_SET;
        this.music = NOT_SET;
        this.sfx = NOT_SET;
        this.shake = NOT_SET;
        this.screenOn = NOT_SET;
        this.voice = NOT_SET;
    }

    public String userName;
    public String password;
    public String nickName;
    
    public int loginType;

    /**
     * Controls whether to show FPS on screen.
     */
    public boolean showFPS;

    /**
     * Host name or IP address of server.
     */
    public String serverAddress;

    public int serverPort;
    public int music;
    public int sfx;
    public int shake;
    public int screenOn;
    public int voice;
}
