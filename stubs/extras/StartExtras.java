// Stand-in for the work runtime's extra start parameters; its callers only pass it along.
package extras;

public final class StartExtras {
}
