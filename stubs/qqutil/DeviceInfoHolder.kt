// Stand-in for the QQ SDK's device info holder (the QQ SDK is not served), under the invented
// name AppMethodHandler imports.
package qqutil

class DeviceInfoHolder {
    var buildModel: String? = null

    companion object {
        @JvmStatic
        val instance = DeviceInfoHolder()
    }
}
