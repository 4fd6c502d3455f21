package sources;

/**
 * A source of elements read by position, from 0 to size() - 1.
 */
public interface IterableSource {
    /**
     * An empty source returns 0 and has no valid index for get.
     */
    int size();

    Object get(int index);
}
