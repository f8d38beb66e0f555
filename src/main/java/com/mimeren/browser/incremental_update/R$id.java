package com.mimeren.browser.incremental_update;

/**
 * Generated resource ids. The values must match the resources packaged with the app.
 */
public final class R$id {
    public static final int change_log = 2131034132;
    public static final int update_contents = 2131034198;
    public static final int update_time = 2131034131;
    public static final int update_title = 2131034130;
}
