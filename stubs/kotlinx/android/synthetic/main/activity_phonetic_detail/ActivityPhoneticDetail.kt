// Stand-in for the kotlinx.android.synthetic compiler plugin (it does not run under Maven): the
// view accessors of layout activity_phonetic_detail that PhoneticDetailActivity uses.
package kotlinx.android.synthetic.main.activity_phonetic_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R
import com.galbevel.buxue.widget.CommonTitle
import com.google.android.material.tabs.TabLayout

/**
 * Each access calls findViewById anew, unlike the plugin's accessors, which cache views after the
 * first lookup.
 */
val Activity.tv_detail_title: TextView get() = findViewById(R.id.tv_detail_title)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.commonTitle: CommonTitle get() = findViewById(R.id.commonTitle)
val Activity.ll_detail_content: LinearLayout get() = findViewById(R.id.ll_detail_content)
val Activity.iv_frame_record: ImageView get() = findViewById(R.id.iv_frame_record)
val Activity.iv_frame_play_sound: ImageView get() = findViewById(R.id.iv_frame_play_sound)
val Activity.iv_frame_play_record: ImageView get() = findViewById(R.id.iv_frame_play_record)
