/*
 * Stand-in for Kotlin's file helpers, as the compiled Java callers name them; each hands on to
 * kotlin-stdlib.
 */
@file:JvmName("FileOps")

package files

import java.io.File

fun readText(file: File): String = file.readText(Charsets.UTF_8)

fun deleteRecursively(file: File): Boolean = file.deleteRecursively()
