// Stand-in for Sentry's ScopeCallback: runs against a scope.
package io.sentry;

public interface ScopeCallback {
    void run(IScope scope);
}
