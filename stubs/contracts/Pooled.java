// Stand-in for a marker interface of the bundled database library: a type that uses a shared Pool.
package contracts;

public interface Pooled {
}
