package com.dordalor.app.repository.models

/**
 * An interest tag; is_selected is the filter dialog's own choice and is kept on the object.
 */
data class Interest(val id: Int, val name: String, var is_selected: Boolean = false)
