package tasks;

import java.io.IOException;

/**
 * Work that runs on a finished Task and turns its result into a value.
 */
public interface Continuation {
    Object fetchRegistrationId(Task task) throws IOException;
}
