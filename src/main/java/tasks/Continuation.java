/*
 * One method does the work and run only forwards to it, so an IOException from it passes through
 * run unchanged.
 */
package tasks;

import java.io.IOException;

/**
 * Work that runs on a finished Task and turns its result into a value.
 */
public interface Continuation {
    Object fetchRegistrationId(Task task) throws IOException;

    /** The continuation's value for the finished task; task continuations call it under this name. */
    default Object run(Task task) throws Exception {
        return fetchRegistrationId(task);
    }
}
