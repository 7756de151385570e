/*
 * Stand-in for Kotlin's toSet, as the compiled Java callers name it.
 */
@file:JvmName("SetUtils")

package collect

fun <T> toSet(values: Iterable<T>): Set<T> = values.toSet()
