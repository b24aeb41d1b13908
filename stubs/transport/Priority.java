// Stand-in for the transport library's event priority (renamed package).
package transport;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
