/*
 * Tracks open activities in a stack held by the companion, and finishes them one at a time, by
 * class, or all at once. The stack is created only inside the appManager getter. Instance methods
 * dereference it with !!, so they must be reached through that getter; getActivity is the one
 * lookup that tolerates a missing stack. Finishing removes an activity from the stack before
 * calling finish, while removeActivity only drops it without finishing.
 */
package com.galbevel.buxue.manager

import androidx.appcompat.app.AppCompatActivity
import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
class AppManager
/**
 * 单例模式
 */
private constructor() {

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: AppCompatActivity) {
        activityStack!!.add(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): AppCompatActivity? {
        var activity: AppCompatActivity? = null
        try {
            // Stack.lastElement throws on an empty stack, and the catch turns that into a null
            // result.
            activity = activityStack!!.lastElement()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return activity
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        var activity: AppCompatActivity? = null
        try {
            activity = activityStack!!.lastElement()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (activity != null) {
            finishActivity(activity)
        }
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: AppCompatActivity?) {
        if (activity != null) {
            // Because of the contains check, an activity that was never pushed, or was already
            // removed, is neither removed nor finished.
            if (activityStack!!.contains(activity)) {
                activityStack!!.remove(activity)
                activity.finish()
            }
        }
    }

    /**
     * remove指定的Activity
     */
    fun removeActivity(activity: AppCompatActivity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        for (activity in activityStack!!) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
                // Stopping at the first match finishes only one instance of the class. It also
                // keeps the loop from iterating further over a stack that finishActivity has just
                // modified.
                break
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Iterate over a snapshot: finishActivity removes entries from the stack
        val activities = ArrayList(activityStack!!)
        var i = 0
        val size = activities.size
        while (i < size) {
            if (null != activities[i]) {
                finishActivity(activities[i])
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * 退出应用程序
     */
    fun AppExit() {
        try {
            // Any exception thrown while finishing is swallowed, so AppExit does not propagate it.
            finishAllActivity()
        } catch (e: Exception) {
        }

    }

    companion object {

        private var activityStack: Stack<AppCompatActivity>? = null
        private var instance: AppManager? = null

        val appManager: AppManager
            get() {
                if (instance == null) {
                    instance = AppManager()
                }
                if (activityStack == null) {
                    activityStack = Stack()
                }
                return instance!!
            }

        fun getActivity(cls: Class<*>): AppCompatActivity? {
            if (activityStack != null)
                for (activity in activityStack!!) {
                    if (activity.javaClass == cls) {
                        return activity
                    }
                }
            return null
        }
    }
}
