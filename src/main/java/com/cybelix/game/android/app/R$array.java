package com.cybelix.game.android.app;

public final class R$array {
    public static final int select_image_dialog_items = 0x7f0a0000;
}
