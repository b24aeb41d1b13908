// Stand-in for Sentry's PropagationContext (a type here).
package io.sentry;

public class PropagationContext {
}
