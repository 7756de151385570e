/*
 * Stand-in for Kotlin's first and joinToString, as the compiled Java callers name them; each hands
 * on to kotlin-stdlib.
 */
@file:JvmName("ListOps")

package collections

fun <T> first(values: List<T>): T = values.first()

/**
 * Joins the items with the separator. `defaults` is the caller's mask of the arguments it left
 * out; every argument passed as null takes joinToString's default.
 */
fun join(
    items: Iterable<*>,
    separator: CharSequence?,
    prefix: CharSequence?,
    postfix: CharSequence?,
    truncated: CharSequence?,
    defaults: Int,
): String = items.joinToString(separator ?: ", ", prefix ?: "", postfix ?: "", truncated = truncated ?: "...")
