/*
 * Stand-in for Kotlin's Charsets constants, as the compiled Java callers name them.
 */
@file:JvmName("Encodings")

package text

import java.nio.charset.Charset

@JvmField
val LATIN1: Charset = Charsets.ISO_8859_1

@JvmField
val UTF8: Charset = Charsets.UTF_8
