// Stand-in for Sentry's Session: counts errors until it ends.
package io.sentry;

public class Session {
    public int errorCount;
    public boolean ended;
}
