package com.galbevel.buxue.bean

import java.io.Serializable

/** A unit of a high-school book (bookType 1) with its lessons. */
class CourseListBean : Serializable {
    var id: Int? = null
    var title: String? = null
    /**
     * May be null when a unit arrives without lessons.
     */
    var list: ArrayList<CourseBean>? = null
}
