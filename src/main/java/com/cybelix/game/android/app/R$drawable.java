package com.cybelix.game.android.app;

public final class R$drawable {
    public static final int icon = 0x7f020052;
}
