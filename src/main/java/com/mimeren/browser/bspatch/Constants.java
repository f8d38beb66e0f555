/*
 * Shared literals of the patch format: the exact header lines of patch.txt, the prefixes that
 * select each action line, the separator that follows a prefix, and the archive folder that holds
 * patch payloads.
 */
package com.mimeren.browser.bspatch;

class Constants {
    public static final String NEW_LINE = "\r\n";
    public static final boolean USE_NATIVE_APPLIER = false;
    public static final int MIN_VERSION = 2;
    public static final int VERSION = 2;

    public static final String ENCODING = "utf-8";
    public static final String SIMPLE_PATCH_HEAD = "Simple Patch";
    /**
     * The config's first line must equal one of these two heads exactly, which decides which
     * applier accepts it.
     */
    public static final String BATCH_PATCH_HEAD = "Batch Patch";
    public static final String VERSION_HEAD = "Version";
    /**
     * Parsers skip the prefix length plus this length, so "M: a.xml" gives "a.xml".
     */
    public static final String SPLIT = " ";

    public static final String PATCH_CONFIG_FILE = "patch.txt";
    public static final String P_MODIFIED_FILE = "M:";
    public static final String P_UNCHANGED_FILE = "U:";
    public static final String P_ADDED_FILE = "A:";
    public static final String P_PATCH_FILE = "P:";
    public static final String P_COMMENT = "#";
    public static final String P_SIGN_HASH = "S:";
    /**
     * Payloads are looked up as this value plus "/" plus the name, e.g. /patches/classes.dex.
     */
    public static final String PATCHES_DIR = "/patches";

    public static final boolean LOGD_ENABLE = false;
}
