// Stand-in for the work runtime's ListenableWorker.Result: what a worker's startWork future resolves to.
package O0;

public abstract class v_2 {
}
