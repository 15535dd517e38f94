/*
 * Names are trimmed, lowercased in the English locale and split on spaces, dropping blank pieces;
 * emails are only trimmed and lowercased.
 */
package io.alnelio.android.core.common.util

import java.util.Locale

public fun String.normalizeFullName(): String =
    trim().lowercase(Locale.ENGLISH).split(" ").filter { it.isNotBlank() }.joinToString(" ")

public fun String.normalizeEmail(): String = trim().lowercase(Locale.ENGLISH)

public fun String.formatPersonName(): String =
    trim().lowercase(Locale.ENGLISH).split(" ").filter { it.isNotBlank() }
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
