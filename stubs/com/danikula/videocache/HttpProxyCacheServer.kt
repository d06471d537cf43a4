// Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which the
// registry does not serve: it caches nothing and hands each URL through unchanged.
package com.danikula.videocache

import android.content.Context

/**
 * The context is ignored and no localhost proxy is started, unlike the library's constructor.
 */
class HttpProxyCacheServer(context: Context) {

    fun getProxyUrl(url: String?): String? = url
}
