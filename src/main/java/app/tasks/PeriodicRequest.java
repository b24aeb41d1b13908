/*
 * Passes id, spec and tags straight to WorkRequest; the repeat interval is read from the spec, not
 * kept here.
 */
package app.tasks;

import java.util.LinkedHashSet;
import java.util.UUID;

import model.WorkSpec;

/** Work that runs again every {@link WorkSpec#intervalDuration} ms. */
public final class PeriodicRequest extends WorkRequest {
    public PeriodicRequest(UUID id, WorkSpec workSpec, LinkedHashSet<String> tags) {
        super(id, workSpec, tags);
    }
}
