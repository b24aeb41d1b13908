/*
 * Collects what a request needs before the request exists. The id is drawn once per builder, so
 * every build of one builder shares it. The spec and the tag set are handed out as the fields
 * themselves, so callers change them in place. build defers to the subclass's createRequest.
 */
package app.tasks;

import java.util.LinkedHashSet;
import java.util.UUID;

import model.WorkSpec;

/**
 * Builds a work request for a worker class: a fresh id, the spec the caller fills in, and tags.
 */
public abstract class RequestBuilder {
    private final UUID id = UUID.randomUUID();
    private final WorkSpec workSpec;
    private final LinkedHashSet<String> tags = new LinkedHashSet<>();

    public RequestBuilder(Class<?> workerClass) {
        workSpec = new WorkSpec(workerClass);
    }

    public UUID getId() { return id; }

    public WorkSpec getWorkSpec() { return workSpec; }

    public LinkedHashSet<String> getTags() { return tags; }

    /** The request of this builder's kind, from its id, spec and tags. */
    public abstract WorkRequest createRequest();

    public WorkRequest build() {
        return createRequest();
    }
}
