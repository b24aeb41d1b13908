// Stand-in for the transport library's upload backend: prepares events before they are stored.
package upload;

import transport.TransportEvent;

public interface UploadBackend {
    /** The event as this backend will upload it. */
    TransportEvent decorate(TransportEvent event);
}
