package com.galbevel.buxue.net.bean

import com.galbevel.buxue.bean.CourseBean

/** A lesson's neighbours: the lesson after it, null at the end of the book. */
class CourseInfoBean {
    /**
     * Null at the book's end, so check it before opening the next lesson.
     */
    var next_lesson: CourseBean? = null
}
