/*
 * Stand-in for Kotlin's string-template and substring helpers, as the compiled Java callers name
 * them; each hands on to kotlin-stdlib.
 */
package text

object Strings {
    @JvmStatic
    fun builderOf(vararg parts: String?): StringBuilder = StringBuilder().apply { parts.forEach { append(it) } }

    @JvmStatic
    fun substringAfterLast(value: String, delimiter: Char, missing: String): String = value.substringAfterLast(delimiter, missing)
}
