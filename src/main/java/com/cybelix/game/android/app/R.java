package com.cybelix.game.android.app;

public final class R {
}
