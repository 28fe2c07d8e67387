/*
 * Holds a replaceable no-argument callback, exposed to Java as a public field.
 */
package io.tormera.sdk

class ClickAction(@JvmField var block: () -> Unit)
