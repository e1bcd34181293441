/*
 * Represents a post with an id, a GMT date string, a link, a Rendered title and an optional
 * Rendered excerpt. The getters unwrap the Rendered values into plain strings.
 */
package uk.co.obsania.solacelivetracking.model

import app.geofence.AppUtils

import java.util.Date

data class WordPressSolacePost(
    private val id: Int,
    private val date_gmt: String,
    private val link: String,
    private val title: Rendered,
    private val excerpt: Rendered?
) {
    val date: String
        get() = date_gmt

    fun getId(): Int = id

    fun getLink(): String = link

    fun getTitle(): String = title.value

    fun getExcerpt(): String? = excerpt?.value

    /**
     * Parses date_gmt again through AppUtils.parseDate on every access, and its type allows a null
     * result.
     */
    val parsedDate: Date?
        get() = AppUtils.parseDate(date_gmt)
}
