/*
 * Holds the presenter's view through a weak reference, so a bound view can still be
 * garbage-collected.
 */
package com.galbevel.buxue.presenter

import java.lang.ref.WeakReference

open class BasePresenter<T> {

    var weakReference: WeakReference<T>? = null

    /**
     * Must be called after attachView and before detachView, because the reference is null
     * otherwise.
     */
    fun getView(): T? {
        return weakReference!!.get()
    }

    /**
     * 绑定View，一般在初始化中调用该方法
     */
    fun attachView(view: T) {
        weakReference = WeakReference<T>(view)
    }

    /**
     * 解除绑定，防止内存泄漏
     */
    open fun detachView() {
        if (weakReference != null) {
            weakReference!!.clear()
            weakReference = null
        }
    }

}
