/*
 * Holds an optional resource id and optional text, both defaulting to null.
 */
package com.dordalor.app.repository.models

data class RetrofitErrorMessage(val errorResId: Int? = null,
                                val errorMessage: String? = null)
