package com.mimeren.browser.incremental_update;

/**
 * Generated string ids. The values must match the resources packaged with the app.
 */
public final class R$string {
    public static final int btn_update_no = 2131230859;
    public static final int btn_update_yes = 2131230858;
    public static final int download_complete_message = 2131230857;
    public static final int download_complete_title = 2131230856;
}
