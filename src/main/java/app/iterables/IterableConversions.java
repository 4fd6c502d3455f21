/*
 * Adapts an IterableSource, read through size and get, to a java.lang.Iterable so it can drive
 * for-each loops. Each iterator() call builds a fresh cursor, and size is re-read on every
 * hasNext.
 */
package app.iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;

import sources.IterableSource;

final class IterableConversions {
    private IterableConversions() {}

    /** An Iterable that walks the source's elements in order; each iterator starts at 0. */
    static Iterable<Object> iterableOf(IterableSource source) {
        return () -> new Iterator<Object>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < source.size();
            }

            @Override
            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                return source.get(index++);
            }
        };
    }
}
