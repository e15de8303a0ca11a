// Stands in for the MapLibre Compose library: only the expression members this app calls.
package org.maplibre.compose.expressions.dsl

/** A constant layer property value. */
data class Expression<T>(val value: T)

fun <T> const(value: T): Expression<T> = Expression(value)
