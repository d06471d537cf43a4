package channel

/**
 * The reply of a platform channel call, under the name the handler casts to.
 */
typealias MethodResult = io.flutter.plugin.common.MethodChannel.Result
