// Stand-in for the kotlinx.android.synthetic accessors of layout act_exam (made by the Kotlin
// Android Extensions plugin, which does not run under Maven): each view the code uses, by its id.
package kotlinx.android.synthetic.main.act_exam

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbevel.buxue.R

/**
 * Each access here calls findViewById again, whereas the plugin's accessors cache each view in the
 * Activity after its first lookup.
 */
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tvProgress: TextView get() = findViewById(R.id.tvProgress)
val Activity.examLayout: View get() = findViewById(R.id.examLayout)
val Activity.resultLayout: View get() = findViewById(R.id.resultLayout)
val Activity.examBottom: View get() = findViewById(R.id.examBottom)
val Activity.ivResultFace: ImageView get() = findViewById(R.id.ivResultFace)
val Activity.tvComment: TextView get() = findViewById(R.id.tvComment)
val Activity.tvRate: TextView get() = findViewById(R.id.tvRate)
val Activity.tvRightCount: TextView get() = findViewById(R.id.tvRightCount)
val Activity.tvWrongCount: TextView get() = findViewById(R.id.tvWrongCount)
val Activity.tvTime: TextView get() = findViewById(R.id.tvTime)
val Activity.resultList: RecyclerView get() = findViewById(R.id.resultList)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvNext: TextView get() = findViewById(R.id.tvNext)
val Activity.tvPrev: TextView get() = findViewById(R.id.tvPrev)
val Activity.tvRestart: TextView get() = findViewById(R.id.tvRestart)
val Activity.tvDetails: TextView get() = findViewById(R.id.tvDetails)
