/*
 * Bundles session_id, a UserProfile and interests; only session_id may be omitted.
 */
package com.dordalor.app.repository.models

data class PojoUserLogin(
        val session_id: String = "",
        val user_profile: UserProfile,
        val interests: List<Interest>)
