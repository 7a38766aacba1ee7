/*
 * Pairs a name with an image string; both must be supplied.
 */
package com.dordalor.app.repository.models

data class InterestedPeople(val name: String, val image: String)
