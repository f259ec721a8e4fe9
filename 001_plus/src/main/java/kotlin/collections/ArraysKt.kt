/*
 * Thin wrappers that forward to the standard library's copyInto, fill and join functions for
 * arrays. None of them keeps state: the copy helpers write into the destination, and the fill
 * helpers overwrite the receiver. The JvmName annotation places them in a JVM class named
 * ArraysKt.
 */
@file:JvmName("ArraysKt")

package kotlin.collections

/**
 * Copies source[startIndex until endIndex] into destination starting at destinationOffset: offset
 * 2, start 1 and end 4 copy three elements into destination[2..4]. A range that does not fit
 * throws.
 */
public inline fun IntArray.a(destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) { copyInto(destination, destinationOffset, startIndex, endIndex) }
public inline fun LongArray.b(destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) { copyInto(destination, destinationOffset, startIndex, endIndex) }
public inline fun <T> Array<T>.c(destination: Array<T>, destinationOffset: Int, startIndex: Int, endIndex: Int) { copyInto(destination, destinationOffset, startIndex, endIndex) }
public inline fun ShortArray.d(destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) { copyInto(destination, destinationOffset, startIndex, endIndex) }
public inline fun ByteArray.e(destination: ByteArray, startIndex: Int, endIndex: Int) { copyInto(destination, startIndex = startIndex, endIndex = endIndex) }
/**
 * Copies the first endIndex elements to the start of destination.
 */
public inline fun IntArray.f(destination: IntArray, endIndex: Int) { copyInto(destination, endIndex = endIndex) }
// Bit 8 of the mask leaves the end index at the array's size.
public inline fun <T> Array<T>.g(destination: Array<T>, endIndex: Int, mask: Int) { copyInto(destination, endIndex = if ((mask and 8) != 0) size else endIndex) }
public inline fun IntArray.h(element: Int) { fill(element) }
public inline fun <T> Array<T>.i(element: T) { fill(element) }
/**
 * Wraps the output in angle brackets and uses the default ", " separator, so arrayOf(1, 2) appends
 * "<1, 2>".
 */
public inline fun <T> Array<out T>.j(buffer: StringBuilder, transform: ((T) -> CharSequence)?) { joinTo(buffer, prefix = "<", postfix = ">", transform = transform) }
public inline fun DoubleArray.k(separator: String, transform: ((Double) -> CharSequence)?): String = joinToString(separator = separator, transform = transform)
public inline fun <T> Array<out T>.l(): String = joinToString()
