// Stand-in for the work runtime's start token: names the work spec a start is for.
package execution;

import model.WorkSpec;

public final class StartToken {
    public final WorkSpec workSpec;

    public StartToken(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }
}
