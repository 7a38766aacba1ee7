/*
 * Wraps a single required message string in an immutable value type.
 */
package com.dordalor.app.repository.models

data class PojoGeneral(val message: String)
