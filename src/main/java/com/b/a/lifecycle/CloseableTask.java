/*
 * Gives tasks a final flushAndClose that flushes the held resource when it is Flushable and then
 * closes it, passing any failure on unchecked.
 */
package com.b.a.lifecycle;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public abstract class CloseableTask<V> extends BaseTask<V> {

    protected CloseableTask(Closeable resource, boolean suppressCloseErrors) {
        this.resource = resource;
        this.suppressCloseErrors = suppressCloseErrors;
    }

    private final Closeable resource;
    private final boolean suppressCloseErrors;

    @Override
    protected final void flushAndClose() {

        try {
            if (resource instanceof Flushable) {
                ((Flushable) resource).flush();
            }

            // Only an IOException from close is swallowed in this mode; flush failures still
            // propagate, and a null resource skips the flush and then fails here with
            // NullPointerException.
            if (suppressCloseErrors) {
                try {
                    resource.close();
                } catch (IOException e) {
                }
            } else {
                resource.close();
            }
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }
}
