/*
 * Stand-in for Kotlin's IntProgression, as the compiled Java callers read it; hands on to
 * kotlin-stdlib for emptiness.
 */
package range

class Progression(@JvmField val first: Int, @JvmField val last: Int, @JvmField val step: Int) {
    fun isEmpty(): Boolean = IntProgression.fromClosedRange(first, last, step).isEmpty()
}
