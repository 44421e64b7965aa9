package requests;

/**
 * A request answered with a Bundle; FlagStore of kind 2 wraps one.
 */
public interface BundleRequest {
}
