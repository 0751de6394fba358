/*
 * Base of the fluent stages, each holding the shared QueryData and, optionally, the stage to
 * return next.
 */
package cern.nxcals.api.extraction.data.builders.fluent;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Getter(AccessLevel.PACKAGE)
@Accessors(fluent = true)
class Stage<N extends Stage<?, T>, T> {

    private final N next;
    @NonNull
    private final QueryData<T> data;

    /**
     * Taking data from next keeps the whole chain writing to one QueryData.
     */
    Stage(@NonNull N next) {
        this(next, next.data());
    }

    Stage(QueryData<T> data) {
        this(null, data);
    }

    private Stage(N next, @NonNull QueryData<T> data) {
        this.next = next;
        this.data = data;
    }
}
