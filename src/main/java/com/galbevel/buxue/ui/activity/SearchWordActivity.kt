/*
 * A word search screen with an input box, a recent-search list and two result tabs in a ViewPager.
 * Three actions send the trimmed word to the current page's fragment through
 * BaseSearchWordFragment.searchWord: pressing Search on the keyboard, picking a history entry and
 * switching tabs. Emptying the box or clearing history hides the pager and tabs, then shows either
 * the history list or the fragment's showAlloc view. The two layouts differ in pager and tab
 * visibility and in a top margin on the content of 48dp or 0. History lives in
 * SearchHistoryManager and is saved in onDestroy, and AudioPlayer is stopped on each tab change
 * and on destroy. dealSavedInstance must run before initView, because initView reuses restored
 * fragments when fromSave is true.
 */
package com.galbevel.buxue.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.adapter.SearchHistoryAdapter
import com.galbevel.buxue.ui.fragment.BaseSearchWordFragment
import com.galbevel.buxue.ui.fragment.SearchWordFragment
import com.galbevel.buxue.ui.fragment.SearchWordOtherFragment
import com.galbevel.buxue.manager.AudioPlayer
import com.galbevel.buxue.manager.SearchHistoryManager
import com.galbevel.buxue.presenter.EmptViewPresenter
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.view.EmptView
import com.google.android.material.tabs.TabLayout

class SearchWordActivity : BaseActivity<EmptView, EmptViewPresenter<EmptView>>(), SearchHistoryAdapter.OnSelectHistoryListener{
    /**
     * Empties the stored history, reloads it into the adapter and returns to the idle layout. It
     * indexes fragmentContainers by the pager's current page, so initView must already have filled
     * that list.
     */
    override fun clearHistory() {
        SearchHistoryManager.getInstance().clearSearchHistory()
        searchHistory = SearchHistoryManager.getInstance().getSearchHistory()
        adapter?.setData(searchHistory)
        adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.search_history_list).visibility = View.GONE
        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).showAlloc()
        findViewById<ViewPager>(R.id.search_pager).visibility = View.GONE
        findViewById<TabLayout>(R.id.search_tabs).visibility = View.GONE
        (findViewById<View>(R.id.search_content).layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // History is written out once when the screen is destroyed, not after each search.
        SearchHistoryManager.getInstance().saveSearchHistory()
        AudioPlayer.getInstance().stop()
    }

    /**
     * History words shown in the list. The default empty list stays in place when the manager
     * returns null.
     */
    var searchHistory : ArrayList<String> = ArrayList()
    var adapter : SearchHistoryAdapter? = null
    /**
     * Pages in tab order: index 0 is a SearchWordFragment and index 1 a SearchWordOtherFragment.
     * Every handler casts the current entry to BaseSearchWordFragment.
     */
    var fragmentContainers : ArrayList<Fragment> = ArrayList()

    public override fun setContentView() {
        setContentView(R.layout.activity_search_word)
    }

    override fun createPresenter(): EmptViewPresenter<EmptView> = EmptViewPresenter()

    /**
     * True when the activity is recreated from saved state. initView then collects the fragments
     * the FragmentManager restored instead of creating new ones.
     */
    var fromSave = false

    /** A recreated screen (rotation, process restore) finds its tabs already restored. */
    override fun dealSavedInstance(savedInstanceState: Bundle?) {
        super.dealSavedInstance(savedInstanceState)
        fromSave = savedInstanceState != null
    }

    fun hideSoft() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 得到InputMethodManager的实例
        val decorView = window.peekDecorView()
        // peekDecorView returns null while the window has no decor view yet, and in that case the
        // keyboard is left alone.
        if (decorView != null) {
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(decorView.windowToken, 0)
        }
    }
    override fun initData() {
        super.initData()
        if (SearchHistoryManager.getInstance().getSearchHistory() != null) {
            searchHistory = SearchHistoryManager.getInstance().getSearchHistory()
        }

        adapter = SearchHistoryAdapter(searchHistory,this)
        findViewById<RecyclerView>(R.id.search_history_list).adapter = adapter
        // The list is shown only when there is at least one history word.
        if (searchHistory.size > 0) {
            findViewById<RecyclerView>(R.id.search_history_list).visibility = View.VISIBLE
        }
    }

    override fun initView() {
        super.initView()


        val editText = findViewById<EditText>(R.id.search_input)
        editText.also {
            // The input takes focus as soon as the screen opens.
            it.requestFocus()
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The box is read again here rather than using s. Empty text resets to the
                    // idle state: the history list if there is history, otherwise showAlloc; pager
                    // and tabs hidden; margin 0; the current fragment's empty and content views
                    // hidden; the clear button hidden. Non-empty text only shows the clear button,
                    // and searching waits for the keyboard action.
                    if (findViewById<EditText>(R.id.search_input).text.toString().isEmpty()) {
                        if (searchHistory.size > 0) {
                            findViewById<RecyclerView>(R.id.search_history_list).visibility = View.VISIBLE
                        } else {
                            (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).showAlloc()
                        }
                        findViewById<ViewPager>(R.id.search_pager).visibility = View.GONE
                        findViewById<TabLayout>(R.id.search_tabs).visibility = View.GONE
                        (findViewById<View>(R.id.search_content).layoutParams as FrameLayout.LayoutParams).apply {
                            topMargin = 0
                        }
                        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).hideEmpty()
                        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).hideContent()
                        adapter?.setData(searchHistory)
                        adapter?.notifyDataSetChanged()
                        findViewById<ImageView>(R.id.search_clear).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(R.id.search_clear).visibility = View.VISIBLE
                    }
                }

            })
            // Only IME_ACTION_SEARCH with non-blank text starts a search. For example, "  cat " is
            // searched as "cat", while input made only of spaces does nothing. Returning false
            // lets default editor-action handling continue.
            it.setOnEditorActionListener { _ , actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchWord = findViewById<EditText>(R.id.search_input).text.toString().trim()
                    if (searchWord.isNotEmpty()) {
                        hideSoft()
                        findViewById<EditText>(R.id.search_input).clearFocus()
                        findViewById<ViewPager>(R.id.search_pager).visibility = View.VISIBLE
                        findViewById<TabLayout>(R.id.search_tabs).visibility = View.VISIBLE
                        (findViewById<View>(R.id.search_content).layoutParams as FrameLayout.LayoutParams).apply {
                            // Moves the content down 48dp while the tabs are shown. The reset
                            // paths set it back to 0.
                            topMargin = Util.dip2px(48f)
                        }
                        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).searchWord(searchWord)
                    }

                }
                false
            }
        }
        findViewById<ImageView>(R.id.search_clear).setOnClickListener {
            // Clearing the text also fires the TextWatcher's empty-text branch, so the same reset
            // steps run there and again below.
            findViewById<EditText>(R.id.search_input).setText("")
            if (searchHistory.size > 0) {
                findViewById<RecyclerView>(R.id.search_history_list).visibility = View.VISIBLE
            } else {
                (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).showAlloc()
            }
            findViewById<ViewPager>(R.id.search_pager).visibility = View.GONE
            findViewById<TabLayout>(R.id.search_tabs).visibility = View.GONE
            (findViewById<View>(R.id.search_content).layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = 0
            }
            (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).hideEmpty()
            (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).hideContent()
            adapter?.setData(searchHistory)
            adapter?.notifyDataSetChanged()
            findViewById<ImageView>(R.id.search_clear).visibility = View.GONE
        }


        // Cancel closes the screen. The transition call after finish leaves the screen below idle
        // while this one slides out to the right.
        findViewById<TextView>(R.id.search_cancel).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.anim_idle, R.anim.anim_slide_out_right)
        }

        findViewById<RecyclerView>(R.id.search_history_list).apply {
            layoutManager = LinearLayoutManager(this@SearchWordActivity)
            visibility = View.VISIBLE
        }
        findViewById<TabLayout>(R.id.search_tabs)?.setupWithViewPager(findViewById(R.id.search_pager))
        if (fromSave) {
            // After recreation the FragmentManager already holds both pages. Whatever order it
            // lists them in, SearchWordFragment goes to index 0 and SearchWordOtherFragment to the
            // end, which matches the titles below.
            supportFragmentManager.fragments.forEach {
                when(it) {
                    is SearchWordFragment -> {
                        fragmentContainers.add(0,it)
                    }
                    is SearchWordOtherFragment -> fragmentContainers.add(it)
                }
            }
        }
        // On a fresh start, or when nothing was restored, both pages are created in tab order.
        if (fragmentContainers.size<=0) {
            fragmentContainers.add(SearchWordFragment())
            fragmentContainers.add(SearchWordOtherFragment())
        }
        val pageAdapter = PageAdapter<Fragment>(supportFragmentManager, fragmentContainers)
        // The titles are in the same order as fragmentContainers.
        val tabs = ArrayList<String>().apply {
            add("平台查词")
            add("在线查词")
        }
        pageAdapter.setTitles(tabs)

        findViewById<ViewPager>(R.id.search_pager)?.apply {
             setAdapter(pageAdapter)
        }

        findViewById<ViewPager>(R.id.search_pager)?.also {
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Every tab switch stops playback. If the box holds non-blank text, the page now
                // shown searches that same word.
                override fun onPageSelected(position: Int) {
                    AudioPlayer.getInstance().stop()
                    val searchWord = findViewById<EditText>(R.id.search_input).text.toString().trim()
                    if (searchWord.isNotEmpty()) {
                        hideSoft()
                        findViewById<EditText>(R.id.search_input).clearFocus()
                        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).searchWord(searchWord)
                    }
                }

            })
        }
    }

    /**
     * Back does the same as cancel: it finishes with the slide-out transition and does not call
     * super.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.anim_idle, R.anim.anim_slide_out_right)
    }

    /**
     * Picking a history word hides the list and the current fragment's empty view. Putting the
     * word in the box fires the TextWatcher's non-empty branch, which shows the clear button. The
     * method then shows the pager and tabs and searches the word. The final clearFocus drops the
     * focus that initView requested.
     */
    override fun onSelectHistory(word : String) {
        findViewById<RecyclerView>(R.id.search_history_list).visibility = View.GONE
        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).hideEmpty()

        hideSoft()
        findViewById<EditText>(R.id.search_input).setText(word)

        findViewById<ViewPager>(R.id.search_pager).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.search_tabs).visibility = View.VISIBLE
        (findViewById<View>(R.id.search_content).layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = Util.dip2px(48f)
        }
        (fragmentContainers[findViewById<ViewPager>(R.id.search_pager).currentItem] as BaseSearchWordFragment<*, *>).searchWord(word)
        findViewById<EditText>(R.id.search_input).clearFocus()
    }
}
