package com.galbevel.buxue

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.danikula.videocache.HttpProxyCacheServer
import com.galbevel.buxue.bean.VideoAdBean
import com.galbevel.buxue.util.Preference

/**
 * The Application: the app-wide instance, and the broadcast actions that the player, its
 * notification and the lesson screens exchange.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getAppContext(): Context = applicationContext

    companion object {
        @JvmField
        var instance: App = App()

        @JvmStatic
        fun getInstance(): App = instance

        fun appContext(): Context = instance.applicationContext

        /** The theme chosen in ThemeActivity, an AppCompatDelegate.MODE_NIGHT_* value. */
        var mode: Int by Preference("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        /** Whether the system is in night mode (what mode -1 follows). */
        val isNightMode: Boolean
            get() = instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

        fun getACTION_PLAY() = "com.galbevel.buxue.ACTION_PLAY"
        fun getACTION_PAUSE() = "com.galbevel.buxue.ACTION_PAUSE"
        fun getACTION_PRV() = "com.galbevel.buxue.ACTION_PRV"
        fun getACTION_NEXT() = "com.galbevel.buxue.ACTION_NEXT"
        fun getOPEN_APP() = "com.galbevel.buxue.OPEN_APP"
        fun getACTION_STARTED() = "com.galbevel.buxue.ACTION_STARTED"
        fun getACTION_STOPPED() = "com.galbevel.buxue.ACTION_STOPPED"
        fun getACTION_PREPARING() = "com.galbevel.buxue.ACTION_PREPARING"

        private val proxyServer by lazy { HttpProxyCacheServer(instance.applicationContext) }

        /** The caching proxy the player hands remote audio URLs to. */
        fun getProxy(): HttpProxyCacheServer? = proxyServer

        /** The reward-ad setting from the app config; null until the config has come. */
        var videoAd: VideoAdBean? = null

        /** The lesson audio's speed (the player's own setting) and its accent (1 American, else
         * British). */
        var speed: Float by Preference("sentence_speed", 1.0f)
        private var languagePref: Int by Preference("language", 0)
        fun language(): Int = languagePref

        /** Word search is offered when its screen is registered. */
        fun isSearchEnabled() = instance.packageManager.resolveActivity(
            Intent().setClassName(instance, "com.galbevel.buxue.ui.activity.SearchWordActivity"), 0) != null

        fun getACTION_EXIT() = "com.galbevel.buxue.ACTION_EXIT"

        /** Whether the accent of the word audio (the "language" setting) was chosen, in SelectAudioTypeDialog. */
        fun isAudioTypeChosen() = instance.getSharedPreferences("language", Context.MODE_PRIVATE).contains("language")
    }
}
