/*
 * Stand-in for Kotlin's character replacement and suffix tests, as the compiled Java callers name
 * them; each hands on to kotlin-stdlib.
 */
@file:JvmName("TextMatch")

package text

fun replace(value: String, oldChar: Char, newChar: Char): String = value.replace(oldChar, newChar)

fun hasSuffix(value: String, suffix: String): Boolean = value.endsWith(suffix)

fun endsWith(value: String, suffix: String, ignoreCase: Boolean): Boolean = value.endsWith(suffix, ignoreCase)
