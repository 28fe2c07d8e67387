/*
 * Holds a single root path string as a typed value.
 */
package io.tormera.sdk

class StoragePath(val rootPath: String)
