/*
 * Priority queue for loader tasks: lower getPriority values come out first, and ties between image
 * tasks are settled by creation time.
 */
package com.mimeren.eshore.util;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

@SuppressWarnings("serial")
class TaskQueue extends PriorityBlockingQueue<Runnable> {

    public TaskQueue() {
        // Starts with room for 10 and grows as needed; every queued Runnable must be a
        // PriorityTask, or the casts throw ClassCastException.
        super(10, new Comparator<Runnable>() {
            public int comparePriority(Runnable lhs, Runnable rhs) {
                int compare = 0;
                final int lp = ((PriorityTask) lhs).getPriority();
                final int rp = ((PriorityTask) rhs).getPriority();
                if (lp < rp) {
                    compare = -1;

                } else if (lp > rp) {
                    compare = 1;

                } else {
                    // Only the left task's type and size choose the tie rule, and the right task
                    // is then cast to ImageTask as well; ties between non-image tasks compare as
                    // 0.
                    if (lhs instanceof ImageTask) {
                        final ImageTask lt = (ImageTask) lhs;
                        final ImageTask rt = (ImageTask) rhs;
                        final long lct = lt.creationTime;
                        final long rct = rt.creationTime;

                        // With creation times 100 and 200 this branch gives -1, putting the older
                        // task first, while the other branch gives 1, putting the newer task
                        // first.
                        if (lt.size == ImageSize.SIZE_LARGE) {
                            /* large images: older tasks first */
                            compare = lct < rct ? -1 : (lct == rct ? 0 : 1);

                        } else {
                            /* others: newer tasks first */
                            compare = lct >= rct ? (lct == rct ? 0 : -1) : 1;
                        }
                    }
                }
                return compare;
            }

            @Override
            public int compare(Runnable lhs, Runnable rhs) {
                return comparePriority(lhs, rhs);
            }
        });
    }
}
