/*
 * Singleton comparator that uses each value's own compareTo; reversed returns the
 * ReverseOrderComparator singleton.
 */
package comparison

internal object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>,b: Comparable<Any?>) = compareNatural(a, b)

    fun compareNatural( a: Comparable<Any?>,b: Comparable<Any?>) = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any?>> = ReverseOrderComparator
}
