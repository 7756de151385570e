/*
 * Stand-in for Kotlin's array sorting and list view, as the compiled Java callers name them; each
 * hands on to kotlin-stdlib.
 */
@file:JvmName("ArrayOps")

package collections

fun <T> sortWith(values: Array<T>, comparator: Comparator<in T>) = values.sortWith(comparator)

fun <T> asList(values: Array<T>): List<T> = values.asList()
