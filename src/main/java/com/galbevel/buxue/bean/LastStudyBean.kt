package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * The book studied last: its name, subtitle, id, cover, its number of lessons (units for a
 * high-school book) and its type.
 */
class LastStudyBean(
    var name: String?,
    var subtitle: String?,
    var id: Int?,
    var thumb: String?,
    var count: Int?,
    var bookType: Int?
) : Serializable
