// Stand-in for Sentry's UserFeedback (a type here).
package io.sentry;

public class UserFeedback {
}
