/*
 * Reads the installed app's version name from the package manager, using "1.0" when it is null or
 * the lookup throws. Also compares two dot-separated version strings segment by segment. Each
 * segment is ranked first by its length and then lexically, so digit-only segments without leading
 * zeros order as numbers.
 */
package com.galbevel.buxue.util

import android.text.TextUtils
import com.galbevel.buxue.App

object VersionUtil {
    /**
     * 获取当前版本名称
     * @return  应用版本号
     */
    fun getVersionName(): String {
        return try {
            App.instance.applicationContext.packageManager.getPackageInfo(
                App.instance.applicationContext.packageName,
                0
            ).versionName ?: "1.0"
        } catch (e: Exception) {
            "1.0"
        }
    }

    /**
     * Compare two dot-separated version names part by part.
     *
     * @param currentVersion the version to compare
     * @param comparedVersion the version it is compared with
     * @return if currentVersion > comparedVersion return > 0, == return = 0, < return < 0
     */
    fun compare(currentVersion: String, comparedVersion: String): Int {
        // An empty string ranks below any non-empty version, and two empty strings are equal.
        if (TextUtils.isEmpty(currentVersion) && TextUtils.isEmpty(comparedVersion)) {
            return 0
        } else if (TextUtils.isEmpty(currentVersion)) {
            return -1
        } else if (TextUtils.isEmpty(comparedVersion)) {
            return 1
        }
        // Trailing empty segments are dropped, so "1.2." splits into ["1", "2"].
        val versionOneArray =
            currentVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val versionTwoArray: Array<String> =
            comparedVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val oneLength = versionOneArray.size
        val twoLength = versionTwoArray.size
        val minLength = Math.min(oneLength, twoLength)
        var diff = 0
        var index = 0
        while (index < minLength) {
            // The longer segment wins. For "10" against "9", this gives 2 - 1 = 1, although a
            // plain lexical comparison would rank "9" higher.
            diff = versionOneArray[index].length - versionTwoArray[index].length
            if (diff != 0) {
                break
            }
            diff = versionOneArray[index].compareTo(versionTwoArray[index])
            if (diff != 0) {
                break
            }
            index++
        }
        // If all shared segments match, the version with more segments is greater: "1.2.1" against
        // "1.2" gives 3 - 2 = 1.
        diff = if (diff != 0) diff else oneLength - twoLength
        return diff
    }
}
