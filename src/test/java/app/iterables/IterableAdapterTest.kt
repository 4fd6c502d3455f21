/*
 * Checks that IterableAdapter turns an index-based IterableSource of size 3 into an Iterable
 * yielding x0, x1 and x2, and that iterating it a second time gives the same list.
 */
package app.iterables

import org.junit.Assert.assertEquals
import org.junit.Test
import sources.IterableSource

class IterableAdapterTest {
    @Test
    fun turnsASourceIntoAnIterable() {
        val source = object : IterableSource {
            override fun size() = 3
            override fun get(index: Int): Any = "x$index"
        }
        val iterable = IterableAdapter.instance.toIterable(source)
        assertEquals(listOf("x0", "x1", "x2"), iterable.toList())
        assertEquals(listOf("x0", "x1", "x2"), iterable.toList())
    }
}
