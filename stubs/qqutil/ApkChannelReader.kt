// Stand-in for the QQ SDK's reader of an OEM channel id written into the package file (the QQ
// SDK is not served), under the invented name AppMethodHandler imports. This app's package
// carries no such id: the reader finds none.
package qqutil

import java.io.File

object ApkChannelReader {
    @JvmStatic
    fun readChannelId(file: File): String? = null
}
