/*
 * Adds nothing to WorkRequest: it marks the request kind and passes id, spec and tags through
 * unchanged.
 */
package app.tasks;

import java.util.LinkedHashSet;
import java.util.UUID;

import model.WorkSpec;

/** Work that runs once. */
public final class OneTimeRequest extends WorkRequest {
    public OneTimeRequest(UUID id, WorkSpec workSpec, LinkedHashSet<String> tags) {
        super(id, workSpec, tags);
    }
}
