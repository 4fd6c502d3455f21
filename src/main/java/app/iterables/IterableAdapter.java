/*
 * Turns an IterableSource, received as a plain Object, into an Iterable by handing it to
 * IterableConversions.iterableOf.
 */
package app.iterables;

import iteration.IterationSupport;
import sources.IterableSource;

class IterableAdapter implements IterationSupport.IterableFunction {
    public static final IterableAdapter instance = new IterableAdapter();

    @Override
    public Iterable toIterable(Object input) {
        // A non-IterableSource input makes this cast throw ClassCastException, while null passes
        // the cast unchanged.
        return IterableConversions.iterableOf((IterableSource) input);
    }

    public IterableAdapter() {}
}
