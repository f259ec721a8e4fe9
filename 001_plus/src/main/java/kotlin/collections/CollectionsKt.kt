/*
 * One-letter extensions that forward to standard collection functions for bulk adding, reversed
 * views, statistics, search, joining, removal and conversion. Each is a single call with no shared
 * state. Those on mutable receivers change the receiver in place, and the rest return new values
 * or views.
 */
@file:JvmName("CollectionsKt")

package kotlin.collections

import java.util.EnumSet
import okio.ByteString

public inline fun <T> MutableCollection<in T>.a(elements: Iterable<T>) { addAll(elements) }
public inline fun <T> MutableCollection<in T>.b(elements: Sequence<T>) { addAll(elements) }
public inline fun <T> MutableCollection<in T>.c(elements: Array<out T>) { addAll(elements) }
// Seen as a read-only list so the read-only reversed view is taken.
public inline fun <T> ArrayList<T>.d(): List<T> = (this as List<T>).asReversed()
/**
 * Writes through this view change the underlying list.
 */
public inline fun <T> ArrayList<T>.e(): MutableList<T> = asReversed()
public inline fun ArrayList<Double>.f(): Double = average()
/**
 * The list must be sorted by ByteString's natural order; a missing element gives minus its
 * insertion point, minus one.
 */
public inline fun List<ByteString>.g(element: ByteString): Int = binarySearch(element)
/**
 * Gives the size for a Collection and 10 for any other Iterable.
 */
public inline fun Iterable<*>.h(): Int = collectionSizeOrDefault(10)
public inline fun <T> ArrayList<T>.i(): List<T> = distinct()
public inline fun <T> List<T>.j(): List<T> = dropLast(1)
/**
 * Throws NoSuchElementException on an empty set, where l returns null instead.
 */
public inline fun <T> Set<T>.k(): T = first()
public inline fun <T> Set<T>.l(): T? = firstOrNull()
public inline fun <T> Iterable<T>.m(buffer: StringBuilder, separator: String): Appendable = joinTo(buffer, separator = separator)
// Bits 1, 2 and 4 of the mask leave separator, prefix and postfix at their defaults.
public inline fun <T> Iterable<T>.n(separator: String?, prefix: String?, postfix: String?, transform: ((T) -> CharSequence)?, mask: Int): String = joinToString(separator = if ((mask and 1) != 0) ", " else separator!!, prefix = if ((mask and 2) != 0) "" else prefix!!, postfix = if ((mask and 4) != 0) "" else postfix!!, transform = transform)
public inline fun <T : Comparable<T>> ArrayList<T>.o(): T? = minOrNull()
/**
 * Throws on an empty list, and any NaN makes the result NaN.
 */
public inline fun ArrayList<Double>.p(): Double = min()
public inline fun <T> MutableList<T>.q(noinline predicate: (T) -> Boolean) { removeAll(predicate) }
public inline fun <T> ArrayList<T>.r() { removeLastOrNull() }
public inline fun <E : Enum<E>> EnumSet<E>.s(noinline predicate: (E) -> Boolean) { retainAll(predicate) }
public inline fun ArrayList<Float>.t(): FloatArray = toFloatArray()
public inline fun <T> ArrayList<T>.u(): HashSet<T> = toHashSet()
public inline fun ArrayList<Int>.v(): IntArray = toIntArray()
/**
 * The result is as long as the shorter side, so three items zipped with two give two pairs.
 */
public inline fun <T, R> Iterable<T>.w(other: ArrayList<R>): List<Pair<T, R>> = zip(other)
