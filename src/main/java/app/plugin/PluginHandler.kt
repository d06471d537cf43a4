/*
 * Bundles several unrelated jobs into one class, chosen by the integer type each constructor sets
 * and carried out through the two untyped fields delegate and holder, whose contents differ for
 * each type. Depending on the constructor, an instance wraps an HTTP client with timeouts,
 * encrypts with an AES key wrapped by a keystore RSA pair, serves a Flutter platform or
 * platform-views method channel, forwards key events, reports keyboard state, caches SoundPools,
 * or acts as a flow operator. The companion keeps a lazily created shared instance and parsers
 * that turn channel JSON into system UI modes, orientation values, overlays and chrome styles.
 * Each method casts delegate and holder to the classes it expects, so only methods that match the
 * constructor used can run without a failed cast.
 */
package app.plugin

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import audio.AudioPlayerRef
import audio.SoundPoolConfig
import basicmessaging.BasicMessageChannel
import callbacks.CallbackWrapper
import config.SdkInfo
import config.Settings
import dart.DartExecutor
import dart.MessageReply
import dispatch.AbortingCollector
import dispatch.CallbackHandler
import dispatch.StateHolder
import enums.EnumHelper
import flow.Flow
import flow.FlowCollector
import flowinternal.AbortFlowException
import flowinternal.SafeCollector
import http.DefaultHttpClient
import input.KeyEventCallback
import java.io.IOException
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import keyboard.KeyResponder
import keyboard.KeyStateResponder
import keys.CharacterCombiner
import kotlin.coroutines.coroutineContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import plugincommon.BinaryMessageHandler
import plugincommon.EventSink
import plugincommon.JsonMethodCodec
import plugincommon.MessageCodec
import plugincommon.MethodCall
import plugincommon.MethodCallHandler
import plugincommon.MethodChannel
import plugincommon.Reply
import plugincommon.Result
import plugincommon.StandardMethodCodec
import plugincommon.StreamHandler
import reporting.ApiReporter
import sdklog.SdkLog
import soundpool.LoadCompleteListener
import soundpool.SoundPoolWrapper
import style.SystemChromeStyle
import systemchannels.MethodResult
import systemchannels.SettingsConfiguration
import systemchannels.SystemUiOverlay
import theme.Brightness
import unnamed.Strings

/**
 * Every interface method here reads type, delegate and holder as set by one of the constructors
 * below, so a single instance serves only the roles that match how it was built.
 */
class PluginHandler : Flow<Any?>, BinaryMessageHandler, KeyResponder, MethodCallHandler, StreamHandler, Reply {
    /**
     * Behaviour selector read by the constructors, reply and collect; the numbers have no meaning
     * beyond these branches.
     */
    @JvmField
    val type: Int
    /**
     * Per type this holds a main-looper Handler, an HTTP client, SharedPreferences, a
     * CharacterCombiner, a CallbackHandler, a MethodChannel, a map of SoundPools, a predicate or
     * an upstream flow.
     */
    @JvmField
    var delegate: Any? = null
    @JvmField
    var holder: Any? = null

    /**
     * Type 6 keeps only a main-thread Handler; every other type builds an HTTP client tagged with
     * a user agent made of the SDK level, the SDK info version and the release name.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            6 -> {
                delegate = Handler(Looper.getMainLooper())
            }
            else -> {
                val sb = "AndroidSDK_" + Build.VERSION.SDK + "_" + SdkInfo.current.version + "_" + Build.VERSION.RELEASE
                val okHttpClientUseV2 = try {
                    val okHttpService = OkHttpService()
                    okHttpService.setUserAgent(sb)
                    okHttpService
                } catch (e: NoClassDefFoundError) {
                    SdkLog.warn("openSDK_LOG.OpenHttpService", "initClient okHttp fail NoClassDefFoundError")
                    null
                } catch (th: Throwable) {
                    SdkLog.error("openSDK_LOG.OpenHttpService", "initClient okHttp catch throwable", th)
                    null
                }
                // Falls back to the plain client when OkHttp could not be set up
                delegate = okHttpClientUseV2 ?: DefaultHttpClient(sb)
            }
        }
    }

    constructor(type: Int, holder: Any?, delegate: Any?) {
        this.type = type
        this.holder = holder
        this.delegate = delegate
    }

    constructor(type: Int, z1: Boolean) {
        this.type = type
    }

    constructor(delegate: Any?, holder: Any?, type: Int, z1: Boolean) {
        this.type = type
        this.delegate = delegate
        this.holder = holder
    }

    /**
     * Sets up the AES key pair only once: after the first run the alias exists in the keystore, so
     * later instances reuse the wrapped key and IV kept in preferences.
     */
    constructor(context: Context) {
        type = 1
        try {
            delegate = context.getSharedPreferences("KEYSTORE_SETTING", 0);

            // KeyStore 초기화
            val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
            holder = keyStore
            // AndroidKeyStore must be loaded before any alias lookup, otherwise containsAlias
            // throws.
            keyStore.load(null)

            // AES 키가 없으면 RSA 키 쌍 만들고 AES 암호화에 사용할 키값과 iv 설정
            if (!keyStore.containsAlias("KEYSTORE_AES")) {
                (delegate as SharedPreferences).edit().putString("PREF_KEY_IV", "").apply();

                // Order matters: generateAndStoreKey reads the certificate stored under this
                // alias, so the RSA pair has to exist first.
                createKeyPair();
                generateAndStoreKey();
            }
        } catch (e: Exception) {
            // Any failure is only logged, so the object can be left with preferences set but no
            // usable key; encrypt then returns an empty string.
            SdkLog.get().log(2, "KEYSTORE", "Exception", e)
        }
    }

    /**
     * Type 12 serves the platform-views channel with the standard binary codec; any other type
     * serves the platform channel with the JSON codec, and both keep the channel in holder.
     */
    constructor(executor: DartExecutor, type: Int) {
        this.type = type
        when (type) {
            12 -> {
                val callbackHandler = CallbackHandler(this, 20)
                val methodChannel = MethodChannel(executor, "flutter/platform_views", StandardMethodCodec.INSTANCE, null)
                holder = methodChannel
                methodChannel.setMethodCallHandler(callbackHandler)
            }
            else -> {
                val hcl = ApiReporter(this, 20)
                val methodChannel = MethodChannel(executor, "flutter/platform", JsonMethodCodec.INSTANCE, null)
                holder = methodChannel
                methodChannel.setMethodCallHandler(hcl)
            }
        }
    }

    /**
     * The map starts empty and gets one SoundPool wrapper per distinct AudioAttributes from
     * createSoundPool.
     */
    constructor(ref: AudioPlayerRef) {
        type = 4
        holder = ref
        delegate = HashMap<AudioAttributes, Any>()
    }

    /**
     * The combiner in delegate is fed by handleEvent, and holder must be an ApiReporter whose
     * channel is a BasicMessageChannel.
     */
    constructor(reporter: ApiReporter) {
        type = 7
        delegate = CharacterCombiner()
        holder = reporter
    }

    /**
     * The empty map in holder is the cached answer onMethodCall returns, and it is replaced on
     * each successful keyboard state request.
     */
    constructor(callbackHandler: CallbackHandler) {
        type = 10
        delegate = callbackHandler
        holder = HashMap<Any, Any>()
    }

    companion object {

        /**
         * Volatile so the double-checked locking in getInstance never publishes a half-built
         * instance to another thread.
         */
        @JvmField
        @Volatile
        var instanceHolder: PluginHandler? = null

        @JvmStatic
        fun getInstance(): PluginHandler {
            if (instanceHolder == null) {
                synchronized(PluginHandler::class.java) {
                    if (instanceHolder == null) {
                        instanceHolder = PluginHandler(0)
                    }
                }
            }
            instanceHolder!!.applyTimeouts()
            return instanceHolder!!
        }

        @JvmStatic
        @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
        fun createKeyPair() {
            val sb = java.lang.StringBuilder()
            sb.append("Build.VERSION.SDK_INT=")
            sb.append(Build.VERSION.SDK_INT)
            SdkLog.info("KEYSTORE", sb.toString())

            val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            keyPairGenerator.initialize(
                    KeyGenParameterSpec.Builder(
                            "KEYSTORE_AES", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build())
            keyPairGenerator.generateKeyPair()
        }

        @JvmStatic
        fun parseSystemUiMode(pluginHandler: PluginHandler, systemUiMode: String?): Int {
            for (androidSystemUiMode in EnumHelper.values(4)) {
                if (when (androidSystemUiMode) {
                        1 -> "SystemUiMode.leanBack"
                        2 -> "SystemUiMode.immersive"
                        3 -> "SystemUiMode.immersiveSticky"
                        4 -> "SystemUiMode.edgeToEdge"
                        else -> throw NullPointerException()
                    } == systemUiMode) {
                    val ordinal = EnumHelper.ordinal(androidSystemUiMode)
                    if (ordinal == 0) {
                        return 1
                    }
                    if (ordinal == 1) {
                        return 2
                    }
                    if (ordinal == 2) {
                        return 3
                    }
                    return 4
                }
            }
            throw NoSuchFieldException(Strings.concat("No such SystemUiMode: ", systemUiMode))
        }

        // Combines the requested orientations into a bit mask (1 up, 4 down, 2 left, 8 right)
        // and maps it to a screen orientation value, -1 when none was requested.
        @JvmStatic
        fun parseDeviceOrientations(pluginHandler: PluginHandler, jSONArray: JSONArray): Int {
            // i walks the array, i2 collects the orientation bits, and i3 keeps the mask as it
            // stood after the first recognised entry, which decides the result for combinations
            // with no mapping of their own.
            var i = 0
            var i2 = 0
            var i3 = 0
            outer@ while (i < jSONArray.length()) {
                val string = jSONArray.getString(i)
                for (deviceOrientation in EnumHelper.values(4)) {
                    if (when (deviceOrientation) {
                            1 -> "DeviceOrientation.portraitUp"
                            2 -> "DeviceOrientation.portraitDown"
                            3 -> "DeviceOrientation.landscapeLeft"
                            4 -> "DeviceOrientation.landscapeRight"
                            else -> throw NullPointerException()
                        } == string) {
                        val ordinal = EnumHelper.ordinal(deviceOrientation)
                        if (ordinal == 0) {
                            i2 = i2 or 1
                        } else if (ordinal == 1) {
                            i2 = i2 or 4
                        } else if (ordinal == 2) {
                            i2 = i2 or 2
                        } else if (ordinal == 3) {
                            i2 = i2 or 8
                        }
                        // Example: for ["landscapeLeft", "portraitUp"], i3 becomes 2 on the first
                        // entry and stays 2, while i2 ends as 3.
                        if (i3 == 0) {
                            i3 = i2
                        }
                        i++
                        continue@outer
                    }
                }
                // Reached only when no name matches, so a single unknown entry fails the whole
                // array rather than being skipped.
                throw NoSuchFieldException(Strings.concat("No such DeviceOrientation: ", string))
            }
            // Single bits and the pairs 5 and 10 map directly; for example portraitUp with
            // portraitDown gives mask 5 and returns 12, and all four give mask 15 and return 13.
            if (i2 != 0) {
                if (i2 == 1) {
                    return 1
                }
                if (i2 == 2) {
                    return 0
                }
                if (i2 == 4) {
                    return 9
                }
                if (i2 != 8) {
                    if (i2 != 5) {
                        if (i2 != 10) {
                            if (i2 == 11) {
                                return 2
                            }
                            if (i2 == 15) {
                                return 13
                            }
                            // Mixed masks fall back to the first requested orientation: in the
                            // example above, mask 3 with i3 equal to 2 returns 0.
                            if (i2 == 3 || i2 == 6 || i2 == 7 || i2 == 9 || i2 == 12 || i2 == 13 || i2 == 14) {
                                return if (i3 == 2) {
                                    0
                                } else if (i3 == 4) {
                                    9
                                } else {
                                    if (i3 == 8) {
                                        8
                                    } else {
                                        1
                                    }
                                }
                            }
                            return 1
                        }
                        return 11
                    }
                    return 12
                }
                return 8
            }
            // An empty array leaves the mask at 0, which yields -1.
            return -1
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseSystemUiOverlays(pluginHandler: PluginHandler, jSONArray: JSONArray): ArrayList<SystemUiOverlay> {
            val arrayList: ArrayList<SystemUiOverlay> = ArrayList<SystemUiOverlay>()
            var i = 0
            outer@ while (i < jSONArray.length()) {
                val string = jSONArray.getString(i)
                val values = SystemUiOverlay.values()
                for (value in values) {
                    if (value.encodedName == string) {
                        val ordinal = value.ordinal
                        if (ordinal == 0) {
                            arrayList.add(SystemUiOverlay.TOP_OVERLAYS)
                        } else if (ordinal == 1) {
                            arrayList.add(SystemUiOverlay.BOTTOM_OVERLAYS)
                        }
                        i++
                        continue@outer
                    }
                }
                throw NoSuchFieldException(Strings.concat("No such SystemUiOverlay: ", string))
            }
            return arrayList
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseSystemChromeStyle(jSONObject: JSONObject, pluginHandler: PluginHandler): SystemChromeStyle {
            val integer: Int? = if (!jSONObject.isNull("statusBarColor")) Integer.valueOf(jSONObject.getInt("statusBarColor")) else null
            val i = if (jSONObject.isNull("statusBarIconBrightness")) 0 else Brightness.parse(jSONObject.getString("statusBarIconBrightness"))
            val bool: Boolean? = if (!jSONObject.isNull("systemStatusBarContrastEnforced")) java.lang.Boolean.valueOf(jSONObject.getBoolean("systemStatusBarContrastEnforced")) else null
            val integer2 = if (!jSONObject.isNull("systemNavigationBarColor")) Integer.valueOf(jSONObject.getInt("systemNavigationBarColor")) else null
            val i2 = if (!jSONObject.isNull("systemNavigationBarIconBrightness")) Brightness.parse(jSONObject.getString("systemNavigationBarIconBrightness")) else 0
            val integer3 = if (!jSONObject.isNull("systemNavigationBarDividerColor")) Integer.valueOf(jSONObject.getInt("systemNavigationBarDividerColor")) else null
            // The two return paths differ only in the last argument, which is null unless
            // systemNavigationBarContrastEnforced is present.
            if (jSONObject.isNull("systemNavigationBarContrastEnforced")) {
                return SystemChromeStyle(
                        integer,
                        i,
                        bool,
                        integer2,
                        i2,
                        integer3,
                        null)
            }
            return SystemChromeStyle(
                    integer,
                    i,
                    bool,
                    integer2,
                    i2,
                    integer3,
                    java.lang.Boolean.valueOf(jSONObject.getBoolean("systemNavigationBarContrastEnforced")))
        }
    }

    // Forwards key down and key up events over the key event channel
    override fun handleEvent(event: KeyEvent, callback: KeyEventCallback) {
        val action = event.action
        // Only ACTION_DOWN (0) and ACTION_UP (1) are forwarded; any other action is answered as
        // not handled right away.
        if (action != 0 && action != 1) {
            callback.onHandled(false)
            return
        }
        // The combiner sees every forwarded event, down and up alike, and its result is sent as
        // the character field.
        val character = (delegate as CharacterCombiner).combine(event.unicodeChar)
        val isKeyUp = action != 0
        val handledCallback = CallbackWrapper(callback, 20)
        val reporter = holder as ApiReporter
        val map = HashMap<String, Any>()
        map["type"] = if (isKeyUp) "keyup" else "keydown"
        map["keymap"] = "android"
        map["flags"] = event.flags
        // Meta state 0 gives the code point with no modifier applied, sent next to the modified
        // codePoint.
        map["plainCodePoint"] = event.getUnicodeChar(0)
        map["codePoint"] = event.unicodeChar
        map["keyCode"] = event.keyCode
        map["scanCode"] = event.scanCode
        map["metaState"] = event.metaState
        map["character"] = character.toString()
        map["source"] = event.source
        map["deviceId"] = event.deviceId
        map["repeatCount"] = event.repeatCount
        // The caller's callback is wrapped twice, and the outer wrapper is what the channel
        // invokes when the reply arrives.
        val reply = CallbackWrapper(handledCallback, 21)
        (reporter.channel as BasicMessageChannel).send(map, reply)
    }

    /**
     * Type 13 acknowledges a settings configuration by removing it from the shared queue; other
     * types encode the reply with the channel's codec and pass the bytes to the pending
     * MessageReply.
     */
    override fun reply(message: Any?) {
        when (type) {
            13 -> {
                val stateHolder = delegate as StateHolder
                val queue = stateHolder.value as ConcurrentLinkedQueue<Any?>
                val configuration = holder as SettingsConfiguration
                queue.remove(configuration)
                if (!(stateHolder.value as ConcurrentLinkedQueue<Any?>).isEmpty()) {
                    Log.e("SettingsChannel",
                            "The queue becomes empty after removing config generation " + configuration.generation)
                }
            }
            else -> {
                val buffer = (((delegate as SdkLog).channel as BasicMessageChannel).codec as MessageCodec).encodeMessage(message)
                (holder as MessageReply).reply(buffer)
            }
        }
    }

    override fun onListen(arguments: Any?, sink: EventSink) {
        // Keeps the sink so events can be pushed to the listener; onCancel drops it again.
        holder = sink
    }

    /**
     * Type 2 runs an action before its upstream flow; any other type forwards an upstream flow
     * until a predicate stops it.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (type) {
            2 -> {
                // Runs the start action on a safe collector, then collects the upstream flow
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (holder as suspend (FlowCollector<Any?>) -> Unit).invoke(safeCollector)
                } finally {
                    // Released in finally so the safe collector is cleaned up even when the start
                    // action throws or is cancelled.
                    safeCollector.releaseIntercepted()
                }
                (delegate as Flow<Any?>).collect(collector)
            }
            else -> {
                // Collects the upstream until the aborting collector stops it
                val upstream = holder as PluginHandler
                val abortingCollector = AbortingCollector(delegate as suspend (Any?) -> Boolean, collector)
                try {
                    upstream.collect(abortingCollector)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this operator's own collector ends collection
                    // quietly; an abort owned by another collector is rethrown so the operator
                    // that raised it can handle it.
                    if (e.owner !== abortingCollector) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Encrypts with the AES key unwrapped by getSecretKey and the IV stored in preferences, and
     * returns Base64 text; any failure is logged and gives an empty string instead of an
     * exception.
     */
    fun encrypt(str: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val iv: String = (delegate as SharedPreferences).getString("PREF_KEY_IV", "")!!
            cipher.init(
                    Cipher.ENCRYPT_MODE, getSecretKey(),
                    IvParameterSpec(Base64.decode(iv, Base64.DEFAULT))
            )
            Base64.encodeToString(cipher.doFinal(str.toByteArray()), Base64.DEFAULT)
        } catch (e: Exception) {
            SdkLog.error("KEYSTORE", "Exception", e)
            ""
        }
    }

    @Throws(IOException::class)
    fun getWithParams(url: String, hashMap: HashMap<String, String?>): HttpResponse? {
        if (hashMap.isEmpty()) {
            return (this.delegate as HttpClient).request(url, "")
        }
        val builder = StringBuilder("")
        for (str in hashMap.keys) {
            val str2: String? = hashMap[str]
            if (str2 != null) {
                builder.append(
                    URLEncoder.encode(
                        str,
                        "UTF-8"
                    )
                )
                builder.append("=")
                builder.append(
                    URLEncoder.encode(
                        str2,
                        "UTF-8"
                    )
                )
                builder.append("&")
            }
        }
        // Removes the trailing ampersand; example {a="1 2", b=null} gives "a=1+2", and a map of
        // only null values leaves an empty query.
        if (builder.length > 0) {
            builder.deleteCharAt(builder.length - 1)
        }
        return (this.delegate as HttpClient).request(url, builder.toString())
    }

    @Throws(InvalidKeyException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * Makes a 16-byte random AES key and a 12-byte IV, stores the IV as Base64, and stores the key
     * only after encrypting it with the keystore RSA public key, so the raw key is never written
     * to preferences.
     */
    fun generateAndStoreKey() {
        // AES 암호화에 사용할 키값과 iv 설정
        val key = ByteArray(16)
        val sr = SecureRandom()
        sr.nextBytes(key)
        val ivSpec = sr.generateSeed(12)
        val ivSpecString: String = Base64.encodeToString(ivSpec, Base64.DEFAULT);
        (delegate as SharedPreferences).edit().putString("PREF_KEY_IV", ivSpecString).apply()

        // AES 키를 RSA 퍼블릭 키로 암호화하고 sharedPreference에 저장
        val publicKey: PublicKey = (holder as KeyStore).getCertificate("KEYSTORE_AES").publicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val encryptedKey = cipher.doFinal(key)

        val encryptedKeyString = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
        (delegate as SharedPreferences).edit().putString("PREF_KEY_AES", encryptedKeyString).apply()
    }

    /**
     * A RuntimeException thrown by the handler is returned to the caller as an error envelope with
     * its message and stack trace; decoding runs outside the try, so a decoding failure
     * propagates.
     */
    override fun onMessage(byteBuffer: ByteBuffer, reply: MessageReply) {
        val methodChannel = delegate as MethodChannel
        val call = methodChannel.codec.decodeMethodCall(byteBuffer)
        try {
            (holder as MethodCallHandler).onMethodCall(call, MethodResult(1, this, reply))
        } catch (e1: RuntimeException) {
            Log.e("MethodChannel#" + methodChannel.name, "Failed to handle method call", e1)
            reply.reply(methodChannel.codec.encodeErrorEnvelope(e1.message, Log.getStackTraceString(e1)))
        }
    }

    @Throws(InvalidKeyException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class,
            NoSuchPaddingException::class)
    /**
     * Reverses generateAndStoreKey: decodes the stored wrapped key and decrypts it with the
     * keystore private key, so the keystore alias and the preference must belong to the same run.
     */
    fun getSecretKey(): SecretKeySpec {
        val skD = (delegate as SharedPreferences).getString("PREF_KEY_AES", "")
        val ks = holder as KeyStore
        val privateKey = ks.getKey("KEYSTORE_AES", null) as PrivateKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        val decryptedKey = cipher.doFinal(Base64.decode(skD, Base64.DEFAULT))
        return SecretKeySpec(decryptedKey, "AES/GCM/NoPadding")
    }

    /**
     * Zero or missing settings fall back to 15000 for the connection timeout and 30000 for the
     * socket timeout; for example connection 0 and socket 5000 gives setTimeouts(15000, 5000).
     */
    fun applyTimeouts() {
        val settings = holder as Settings?
        if (settings != null) {
            val common_HttpConnectionTimeout = settings.getInt("Common_HttpConnectionTimeout")
            val i = if (common_HttpConnectionTimeout == 0) 15000 else common_HttpConnectionTimeout
            val common_SocketConnectionTimeout = (holder as Settings).getInt("Common_SocketConnectionTimeout")
            val j = i.toLong()
            val j2: Long = if (common_SocketConnectionTimeout == 0) 30000L else common_SocketConnectionTimeout.toLong()
            val client = delegate as HttpClient?
            if (client != null) {
                client.setTimeouts(j, j2)
            }
        }
    }

    override fun onCancel() {
        holder = null
    }

    // Answers "getKeyboardState" with the currently pressed keys
    override fun onMethodCall(call: MethodCall, result: Result) {
        val callbackHandler = delegate as CallbackHandler
        if (callbackHandler.target == null) {
            (result as MethodResult).success(holder as Map<*, *>?)
            return
        }
        val str = call.method
        if (str != "getKeyboardState") {
            (result as MethodResult).notImplemented()
            return
        }
        try {
            val responders = (callbackHandler.target as StateHolder).value as Array<*>
            // The read-only map wraps the responder's pressed-keys map, and storing it in holder
            // makes it the cached answer for later calls.
            holder = Collections.unmodifiableMap((responders[0] as KeyStateResponder).pressedKeys)
        } catch (e: IllegalStateException) {
            (result as MethodResult).error("error", e.message, null)
            return
        }
        (result as MethodResult).success(holder as Map<*, *>?)
    }

    /**
     * Builds at most one SoundPool per distinct AudioAttributes, with up to 32 streams; a config
     * whose attributes equal an existing key leaves the cache unchanged.
     */
    fun createSoundPool(soundPoolConfig: SoundPoolConfig) {
        val audioAttributes = soundPoolConfig.buildAttributes()
        val map = delegate as HashMap<AudioAttributes, Any>
        if (!map.containsKey(audioAttributes)) {
            val build = SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(32).build()
            val message = "Create SoundPool with $audioAttributes"
            val ref = holder as AudioPlayerRef
            ref.handler.post(androidx.browser.trusted.c(14, ref, message))
            val soundPoolWrapper = SoundPoolWrapper(build)
            // The load-complete listener is set before the wrapper enters the map, so no load on
            // this pool can go without it.
            build.setOnLoadCompleteListener(LoadCompleteListener(this, soundPoolWrapper))
            map[audioAttributes] = soundPoolWrapper
        }
    }

    /**
     * Returns the first non-null lookup result from the controller in delegate, calling it a
     * second time to return it, and otherwise the result of holder's lookup for the same id.
     */
    fun getPlatformView(viewId: Int): View? {
        val controller = delegate as io.flutter.plugin.platform.p_2
        return if (controller.b(viewId) != null) {
            controller.b(viewId)
        } else (holder as io.flutter.plugin.platform.q).h(viewId)
    }

    /**
     * False whenever the controller in delegate yields a result for the id; only otherwise is the
     * answer taken from holder.
     */
    fun isPlatformViewMissing(viewId: Int): Boolean {
        val controller = delegate as io.flutter.plugin.platform.p_2
        if (controller.b(viewId) != null) {
            return false
        }
        return (holder as io.flutter.plugin.platform.q).n(viewId)
    }

}
