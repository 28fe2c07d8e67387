/*
 * A Logger whose logTag is fixed by its constructor argument.
 */
package io.tormera.sdk

class TagLogger(override val logTag: String) : Logger
