/*
 * Stand-in for Kotlin's array-range bound check, as the compiled Java callers name it.
 */
@file:JvmName("Bounds")

package check

fun checkEndIndex(end: Int, size: Int) {
    if (end > size) throw IndexOutOfBoundsException("toIndex ($end) is greater than size ($size).")
}
