// Stand-in for Sentry's ShutdownHookIntegration: flushes the hub when the JVM shuts down.
package io.sentry;

public class ShutdownHookIntegration {
    public final IHub hub;
    public Thread thread;

    public ShutdownHookIntegration(IHub hub) {
        this.hub = hub;
    }

    /** Registers a shutdown hook that flushes the hub (ActionRunnable kind 2). */
    public static void addShutdownHook(ShutdownHookIntegration integration, SentryOptions options) {
        integration.thread = new Thread(new ActionRunnable(2, integration.hub, options));
        Runtime.getRuntime().addShutdownHook(integration.thread);
    }

    /** Removes the hook. */
    public static void removeShutdownHook(ShutdownHookIntegration integration) {
        // An IllegalStateException during shutdown propagates here; Sentry's integration ignores
        // it.
        Runtime.getRuntime().removeShutdownHook(integration.thread);
    }

    public static void flush(IHub hub, SentryOptions options) {
        hub.flush(options.flushTimeoutMillis);
    }
}
