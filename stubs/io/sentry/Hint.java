// Stand-in for Sentry's Hint (a type here).
package io.sentry;

public class Hint {
}
