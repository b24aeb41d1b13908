// Stand-in for EventBus's Android main-thread poster: invokes each queued subscriber on the main looper.
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperPoster implements Poster {
    private final EventBus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainLooperPoster(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost post = PendingPost.obtainPendingPost(subscription, event);
        handler.post(() -> bus.invokeSubscriber(post));
    }
}
