// Stand-in for the work runtime's controller of running work: the processor it acts on.
package execution;

public final class WorkController {
    public final Processor processor;

    public WorkController(Processor processor) {
        this.processor = processor;
    }
}
