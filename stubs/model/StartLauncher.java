// Stand-in for the work runtime's work launcher: the processor it starts work on.
package model;

import execution.Processor;

public final class StartLauncher {
    public final Processor processor;

    public StartLauncher(Processor processor) {
        this.processor = processor;
    }
}
