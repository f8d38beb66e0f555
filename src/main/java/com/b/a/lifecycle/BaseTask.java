/*
 * An abstract task type whose subclasses release what they hold in flushAndClose.
 */
package com.b.a.lifecycle;

/**
 * A task that releases what it holds when it finishes.
 */
public abstract class BaseTask<V> {

    protected abstract void flushAndClose();
}
