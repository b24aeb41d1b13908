// Stand-in for Sentry's ITransaction (a type here).
package io.sentry;

public interface ITransaction {
}
