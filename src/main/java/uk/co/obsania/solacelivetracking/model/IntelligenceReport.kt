/*
 * Represents a report with a required id and an optional title, image, link, excerpt and date. It
 * can be built directly or from a JSONObject.
 */
package uk.co.obsania.solacelivetracking.model

import java.util.Date

import org.json.JSONObject

import com.jalverex.android.util.JsonUtil.optDate
import com.jalverex.android.util.JsonUtil.optString

data class IntelligenceReport(
    private val id: String,
    private val title: String?,
    private val image: String?,
    private val link: String?,
    private val excerpt: String?,
    private val date: Date?
) {
    /**
     * Reads each field by key through the JsonUtil helpers. Because `id` is a non-null parameter,
     * the optString overload used here must return a non-null String.
     */
    constructor(json: JSONObject) : this(
        id = optString(json, "id"),
        title = optString(json, "title"),
        image = optString(json, "image"),
        link = optString(json, "link"),
        excerpt = optString(json, "excerpt"),
        date = optDate(json, "date")
    )

    fun getId(): String = id

    fun getTitle(): String? = title

    fun getImage(): String? = image

    fun getLink(): String? = link

    fun getExcerpt(): String? = excerpt

    fun getDate(): Date? = date
}
