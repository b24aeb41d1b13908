// Stand-in for the transport library's send request; the scheduler's callers only pass it along.
package transport;

public final class TransportRequest {
}
