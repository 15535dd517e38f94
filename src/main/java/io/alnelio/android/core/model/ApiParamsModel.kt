/*
 * Contract for models that turn themselves into a string-keyed parameter map.
 */
package io.alnelio.android.core.model

interface ApiParamsModel {

    fun toParamsMap(): Map<String, Any>
}
