/*
 * Stand-in for Kotlin's mapOf, as the compiled Java callers name it; the map keeps the pairs'
 * order.
 */
@file:JvmName("MapOps")

package collections

fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(*pairs)
