/*
 * Stand-in for Kotlin's search, split and substring helpers, as the compiled Java callers name
 * them; each hands on to kotlin-stdlib.
 */
@file:JvmName("TextSearch")

package text

fun contains(value: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = value.contains(other, ignoreCase)

fun split(value: CharSequence, delimiters: CharArray): List<String> = value.split(*delimiters)

fun substringAfterLast(value: String, delimiter: Char, missing: String): String = value.substringAfterLast(delimiter, missing)
