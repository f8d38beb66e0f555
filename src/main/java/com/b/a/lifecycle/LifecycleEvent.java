/*
 * Package-private enum of ten lifecycle, error, crash and install event names.
 */
package com.b.a.lifecycle;

enum LifecycleEvent {

    CREATE,
    START,
    RESUME,
    SAVE_INSTANCE_STATE,
    PAUSE,
    STOP,
    DESTROY,
    ERROR,
    CRASH,
    INSTALL
}
