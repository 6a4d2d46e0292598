/*
 * Builds multi-key comparisons: compareByAll runs each selector on both objects through
 * compareValues and returns the first nonzero result, so earlier selectors take priority.
 * naturalOrder returns the shared NaturalOrderComparator cast to the caller's type.
 */
package comparison

// A null value sorts before any non-null value.
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = when {
    a === b -> 0
    a == null -> -1
    b == null -> 1
    else -> @Suppress("UNCHECKED_CAST") (a as Comparable<Any>).compareTo(b)
}

fun <T> compareByAll(o1: T, o2: T, vararg selectors: (T) -> Comparable<*>?): Int {
    // An empty selector list is rejected.
    if (selectors.size <= 0) throw IllegalArgumentException("Failed requirement.")
    return compareBySelectors(o1, o2, selectors)
}

private fun <T> compareBySelectors(o1: T, o2: T, selectors: Array<out (T) -> Comparable<*>?>): Int {
    for (selector in selectors) {
        val cmp = compareValues(selector(o1), selector(o2))
        if (cmp != 0) return cmp
    }
    return 0
}

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    return NaturalOrderComparator as Comparator<T>
}
