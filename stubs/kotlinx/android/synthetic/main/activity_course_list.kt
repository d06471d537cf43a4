// Stand-in for the kotlinx.android.synthetic compiler plugin (it does not run under Maven): the
// view accessors of layout activity_course_list that EssenceBookActivity uses.
package kotlinx.android.synthetic.main.activity_course_list

import android.app.Activity
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbevel.buxue.R

/**
 * Every access calls findViewById again, whereas the plugin caches found views per Activity.
 */
val Activity.rv_course: RecyclerView get() = findViewById(R.id.rv_course)!!
val Activity.backIv: ImageView get() = findViewById(R.id.backIv)!!
val Activity.shareIv: ImageView get() = findViewById(R.id.shareIv)!!
val Activity.seekBar: SeekBar get() = findViewById(R.id.seekBar)!!
val Activity.queryWordIv: ImageView get() = findViewById(R.id.queryWordIv)!!
val Activity.titleTv: TextView get() = findViewById(R.id.titleTv)!!
val Activity.subTitleTv: TextView get() = findViewById(R.id.subTitleTv)!!
val Activity.aeb_iv_title_bg: ImageView get() = findViewById(R.id.aeb_iv_title_bg)!!
val Activity.fontSizeIv: ImageView? get() = findViewById(R.id.fontSizeIv)
