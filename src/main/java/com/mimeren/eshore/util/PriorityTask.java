/*
 * Runnable bound to a loader, with a priority that TaskQueue orders ascending.
 */
package com.mimeren.eshore.util;

abstract class PriorityTask implements Runnable {
    final RemoteImageLoader loader;
    
    PriorityTask(RemoteImageLoader imageLoader) {
        loader = imageLoader;
    }
    
    abstract int getPriority();
}
