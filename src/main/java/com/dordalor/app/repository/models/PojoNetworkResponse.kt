/*
 * Holds two independent required flags, and nothing stops both being true together.
 */
package com.dordalor.app.repository.models

data class PojoNetworkResponse(val isSuccess: Boolean, val isSessionExpired: Boolean)
