package com.dordalor.app.repository.models

/**
 * The body of an error response.
 */
data class Error(val error_description: String)
