/*
 * Shows one swipeable page per phonetic exam entry, with a tab strip over the pager, and opens on
 * a chosen entry. The entries and the start index come from the launching Intent under "data" and
 * "position". When the Intent gives no entries and there is saved state, they are read back from
 * "datas" and "position" instead. initData builds one PhoneticExamResultFragment per entry, passes
 * fragments and entries to PhoneticExamPagerAdapter in the same order, and then selects the start
 * page. The page listener added in initView keeps position current, so onSaveInstanceState stores
 * the page the user last viewed.
 */
package com.galbevel.buxue.ui.activity

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.adapter.PhoneticExamPagerAdapter
import com.galbevel.buxue.bean.PhoneticExamEntity
import com.galbevel.buxue.ui.fragment.PhoneticExamResultFragment
import com.galbevel.buxue.view.EmptView
import com.galbevel.buxue.widget.CommonTitle
import com.galbevel.buxue.widget.SlidingTabStrip
import com.galbevel.buxue.presenter.EmptViewPresenter
import com.galbevel.buxue.util.Util
import com.gyf.immersionbar.ImmersionBar

class PhoneticExamResultActivity : BaseActivity<EmptView, EmptViewPresenter<EmptView>>() {

    /**
     * Index of the page to show; it starts from the Intent and then follows each page the user
     * selects.
     */
    private var position : Int = 0
    private var data : ArrayList<PhoneticExamEntity>?=null
    private var adapter: PageAdapter<Fragment>? = null
    private var fragmentContainers: ArrayList<Fragment>? = null


    override fun createPresenter(): EmptViewPresenter<EmptView> =EmptViewPresenter()

    public override fun setContentView() {
        setContentView(R.layout.activity_phonetic_exam_result)
    }

    override fun dealIntent() {
        super.dealIntent()
        // This is a cast to a non-null list, so launching without a "data" extra makes it throw;
        // callers must always pass the list.
        data = intent.getSerializableExtra("data") as ArrayList<PhoneticExamEntity>
        position= intent.getIntExtra("position",0)
    }

    override fun dealSavedInstance(savedInstanceState: Bundle?) {
        super.dealSavedInstance(savedInstanceState)
        if (savedInstanceState != null) {
            // Saved values are used only when the Intent produced no entries. Otherwise the
            // Intent's list wins and the saved position is ignored as well.
            if (data ==null||data!!.size<=0) {
                if (savedInstanceState.getSerializable("datas") != null) {
                    data = savedInstanceState.getSerializable("datas")  as ArrayList<PhoneticExamEntity>
                }
                position = savedInstanceState.getInt("position",position)
            }
        }
    }


    override fun initData() {
        fragmentContainers = ArrayList()
        data?.forEach {
            fragmentContainers?.add(PhoneticExamResultFragment.getInstance(it))
        }
        // Fragments and entries are in matching order, so the fragment at index n belongs to entry
        // n.
        adapter = PhoneticExamPagerAdapter(supportFragmentManager, fragmentContainers!!,data!!)

        val viewPager: ViewPager = findViewById(R.id.exam_result_pager)
        viewPager.adapter = adapter
        val slidingTabLayout: SlidingTabStrip = findViewById(R.id.exam_result_tabs)

        // Util.dip2px turns these dp sizes into pixels before they are handed to the strip.
        slidingTabLayout.indicatorHeight = Util.dip2px(4f)
        slidingTabLayout.tabPaddingLeftRight= Util.dip2px(8f)
        slidingTabLayout.indicatorColor = resources.getColor(R.color.tab_Indicator)
        slidingTabLayout.textSize = Util.dip2px(18f)
        slidingTabLayout.setViewPager(viewPager)
        // This runs after the adapter and the strip are attached. For example, a position of 2
        // opens on the third entry.
        viewPager.currentItem = position
    }

    override fun initView() {
        // post waits until the root has been laid out, then pads its bottom by the navigation bar
        // height from ImmersionBar so the content stays clear of that bar.
        findViewById<LinearLayout>(R.id.exam_result_root).post {
            findViewById<LinearLayout>(R.id.exam_result_root).setPadding(0,0,0,ImmersionBar.getNavigationBarHeight(this))
        }
        findViewById<CommonTitle>(R.id.exam_result_title).apply {
            setBackImageResource(R.drawable.ic_arrow_back_black_24dp)
            setTitleText("答题详情")
            showShare(false)
            hideDivider(true)
            setOnTitleClickListener(object :CommonTitle.OnTitleClickListener{
                override fun onBackClick() {
                    finish()
                }

                override fun onShareClick() {
                }
            })
        }
        findViewById<ViewPager>(R.id.exam_result_pager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(page: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(page: Int) {
                // Keeping position in step with the visible page lets a save and restore reopen
                // the same entry.
                position = page
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("datas",data)
        outState.putInt("position",position)
    }
}
