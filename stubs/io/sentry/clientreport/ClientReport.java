// Stand-in for Sentry's ClientReport (a type here).
package io.sentry.clientreport;

public class ClientReport {
}
