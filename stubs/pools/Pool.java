// Stand-in for an object-pool type of the bundled database library: a pool of a fixed capacity.
package pools;

public final class Pool {
    public final int capacity;

    public Pool(int capacity) {
        this.capacity = capacity;
    }
}
