// Stand-in for a stream type of the bundled database library; its callers only declare it.
package storage;

public interface Flow {
}
