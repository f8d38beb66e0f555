package com.mimeren.browser.incremental_update;

/**
 * Generated layout ids. The values must match the resources packaged with the app.
 */
public final class R$layout {
    public static final int changelog = 2130903042;
    public static final int update_content = 2130903071;
}
