package com.cybelix.game.android.app;

public final class R$dimen {
    public static final int activity_horizontal_margin = 0x7f06001d;
    public static final int activity_vertical_margin = 0x7f06001e;
}
