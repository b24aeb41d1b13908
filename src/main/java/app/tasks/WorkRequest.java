/*
 * Holds a request's id, spec and tags without changing them; subclasses only pick the kind. The
 * tag set is stored as passed, not copied, so whoever holds that set can still change it.
 */
package app.tasks;

import java.util.LinkedHashSet;
import java.util.UUID;

import model.WorkSpec;

/** A request for the work runtime: id, spec and tags. */
public abstract class WorkRequest {
    private final UUID id;
    private final WorkSpec workSpec;
    private final LinkedHashSet<String> tags;

    protected WorkRequest(UUID id, WorkSpec workSpec, LinkedHashSet<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    public UUID getId() { return id; }

    public WorkSpec getWorkSpec() { return workSpec; }

    public LinkedHashSet<String> getTags() { return tags; }
}
