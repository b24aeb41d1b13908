// Stand-in for the transport library's TransportContext: names the backend that uploads the events.
package transport;

public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }

    @Override
    public String toString() {
        return "TransportContext(" + backendName + ")";
    }
}
