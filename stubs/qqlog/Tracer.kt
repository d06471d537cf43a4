// Stand-in for the QQ SDK's log Tracer (the QQ SDK is not served), under an invented name: the
// custom logger that SdkLog hands its lines to.
package qqlog

abstract class Tracer {
    abstract fun trace(level: Int, tag: String, message: String, t: Throwable?)
}
