/*
 * Lets the user pick light, dark or system-following night mode. initView ticks the radio button
 * matching the stored App.mode. Each new choice is written back to App.mode and applied app-wide
 * through AppCompatDelegate.
 */
package com.galbevel.buxue.ui.activity

import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.galbevel.buxue.App
import com.galbevel.buxue.R
import com.galbevel.buxue.presenter.ThemePresenter
import com.galbevel.buxue.view.ThemeView

/**
 * Picks the theme: light, dark or following the system; the choice is kept in App.mode.
 */
class ThemeActivity : BaseActivity<ThemeView, ThemePresenter>(), ThemeView {

    override fun createPresenter(): ThemePresenter = ThemePresenter(this)

    override fun setContentView() {
        setContentView(R.layout.activity_theme)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title).text = "主题"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val group = findViewById<RadioGroup>(R.id.at_rg_mode)
        // Any mode other than MODE_NIGHT_NO or MODE_NIGHT_YES ticks the system button, including
        // FOLLOW_SYSTEM and any other AppCompatDelegate mode.
        group.check(when (App.mode) {
            AppCompatDelegate.MODE_NIGHT_NO -> R.id.at_rb_light
            AppCompatDelegate.MODE_NIGHT_YES -> R.id.at_rb_dark
            else -> R.id.at_rb_system
        })
        // Attached only after the first check, so ticking the stored mode does not fire the
        // listener and reapply it.
        group.setOnCheckedChangeListener { _, checkedId ->
            App.mode = when (checkedId) {
                R.id.at_rb_light -> AppCompatDelegate.MODE_NIGHT_NO
                R.id.at_rb_dark -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            // setDefaultNightMode applies the mode to the whole app, and AppCompat recreates
            // running activities, including this one, when the mode changes.
            AppCompatDelegate.setDefaultNightMode(App.mode)
        }
    }
}
