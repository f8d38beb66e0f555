package com.cybelix.game.android.app;

public final class R$style {
    public static final int AppBaseTheme = 0x7f090003;
    public static final int AppTheme = 0x7f090004;
    public static final int Transparent_Dialog = 0x7f090005;
}
