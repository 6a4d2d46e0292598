/*
 * Singleton comparator that swaps the arguments to compareTo, so larger values sort first;
 * reversed returns NaturalOrderComparator.
 */
package comparison

internal object ReverseOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>,b: Comparable<Any?>) = compareReverse(a, b)

    fun compareReverse( a: Comparable<Any?>,b: Comparable<Any?>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrderComparator
}
