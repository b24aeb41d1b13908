// Stand-in for Sentry's CheckIn (a type here).
package io.sentry;

public class CheckIn {
}
