// Stand-in for Sentry's ReplayRecording (a type here).
package io.sentry;

public class ReplayRecording {
}
