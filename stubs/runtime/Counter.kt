/*
 * Stand-in for Kotlin's captured-Int holder (Ref.IntRef), as the compiled Java callers name it.
 */
package runtime

class Counter {
    @JvmField
    var count: Int = 0
}
