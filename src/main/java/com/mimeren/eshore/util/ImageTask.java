/*
 * Base for image tasks, carrying the requested size and timing fields; creationTime is stamped at
 * construction and breaks priority ties in TaskQueue.
 */
package com.mimeren.eshore.util;

abstract class ImageTask extends PriorityTask {
    protected ImageSize size;
    protected long creationTime;
    
    protected long netConnectTime;
    protected long displayTime;
    protected long totalTime;
    
    ImageTask(RemoteImageLoader imageLoader) {
        super(imageLoader);
        creationTime = System.currentTimeMillis();
        netConnectTime = 0;
        displayTime = 0;
        totalTime = 0;
    }

}
