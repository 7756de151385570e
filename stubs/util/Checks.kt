/*
 * Stand-in for the Kotlin runtime's null and equality checks, as the compiled Java callers name
 * them; each hands on to kotlin-stdlib.
 */
@file:JvmName("Checks")

package util

import kotlin.jvm.internal.Intrinsics

fun areEqual(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

fun checkNotNullParameter(value: Any?, name: String) = Intrinsics.checkNotNullParameter(value, name)

fun checkNotNullExpressionValue(value: Any?, expression: String) = Intrinsics.checkNotNullExpressionValue(value, expression)

fun checkNotNull(value: Any?) = Intrinsics.checkNotNull(value)
