// Stand-in for Kotlin's marker interface for Java collections mapped to Kotlin ones: declares nothing.
package markers;

public interface MappedMarker {
}
