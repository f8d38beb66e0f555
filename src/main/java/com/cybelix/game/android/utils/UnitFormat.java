/*
 * One size unit: the byte count where it starts, its divisor and its label; format prints size
 * divided by base with two decimals, such as 921.41KB.
 */
package com.cybelix.game.android.utils;

final class UnitFormat {

    public final long threshold;

    public final long base;

    public final String unit;

    public String format(long size) {
        return String.format("%.2f%s", size / (float)base, unit);
    }

    UnitFormat(long threshold, long base, String unit) {
        this.threshold = threshold;
        this.base = base;
        this.unit = unit;
    }
}
