package comparison

// Returns the greater of the two values; the first one when they compare equal.
fun <T> maxOf(o1: T, o2: T, comparator: Comparator<T>): T {
    // Only a negative result picks o2; zero and positive results both return o1.
    return if (comparator.compare(o1,o2) < 0) o2 else o1
}
