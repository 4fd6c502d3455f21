package iteration;

/**
 * Conversion hooks for values that can be walked as a sequence.
 */
public final class IterationSupport {
    /**
     * The private constructor allows no instances; only the nested interface is used.
     */
    private IterationSupport() {}

    /** Turns an input value into an Iterable over its elements. */
    public interface IterableFunction {
        Iterable toIterable(Object input);
    }
}
