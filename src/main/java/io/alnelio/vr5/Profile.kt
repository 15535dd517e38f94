/*
 * Home screen profile: an id and a name mapped from PIDProfile.
 */
package io.alnelio.vr5

data class Profile(val id: Long, val name: String)
