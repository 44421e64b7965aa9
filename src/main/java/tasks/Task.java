package tasks;

/**
 * The outcome of an asynchronous operation: a result, or the exception that ended it.
 */
public class Task {
    private Object result;
    private Exception exception;

    public void setResult(Object result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * The result. A failure of the given type is thrown as it is; any other failure is thrown
     * wrapped in an unchecked exception.
     */
    public <X extends Throwable> Object getResult(Class<X> failureType) throws X {
        if (failureType.isInstance(exception)) {
            throw failureType.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
