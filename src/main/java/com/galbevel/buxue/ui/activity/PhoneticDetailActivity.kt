/*
 * Shows one phonetic symbol at a time, chosen from a list passed in the intent, with a study tab
 * and a practice tab plus buttons to play the reference sound, record the user and play the
 * recording back. initData reads the symbol list and the group boundary indexes, sets the category
 * title and starts loading the symbol's JSON asset on a worker thread. onLoadSuccess then fills
 * the pager and derives the audio URL and record path from the entity id. last() and next() move
 * currentPosition and repeat that load. Playback and recording state lives in the AudioPlayer and
 * MediaRecordUtil singletons, and updatePlayStatus and updateReocrdStatus redraw the buttons from
 * that state and the recording flag.
 */
package com.galbevel.buxue.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.galbevel.buxue.R
import com.galbevel.buxue.adapter.PageAdapter
import com.galbevel.buxue.bean.PhoneticEntity
import com.galbevel.buxue.ui.fragment.PractiseFragment
import com.galbevel.buxue.ui.fragment.StudyFragment
import com.galbevel.buxue.view.EmptView
import com.galbevel.buxue.widget.CommonTitle
import com.galbevel.buxue.widget.dialog.RequestPermissionDialog

import com.galbevel.buxue.presenter.EmptViewPresenter

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_phonetic_detail.*

import com.galbevel.buxue.util.MediaRecordUtil
import com.galbevel.buxue.util.PhoneticUrlUtil
import com.galbevel.buxue.util.Util
import com.galbevel.buxue.util.MediaRecordPathUtil
import com.galbevel.buxue.util.SPUtil

import com.galbevel.buxue.manager.AppManager
import com.galbevel.buxue.manager.AudioPlayer

import com.google.gson.Gson

/**
 * Serves as its own view for the empty presenter and as the recorder's status listener, so
 * recording callbacks arrive at onUpdate, onStop and onError below.
 */
class PhoneticDetailActivity :BaseActivity<EmptView,EmptViewPresenter<EmptView>>(), MediaRecordUtil.OnAudioStatusUpdateListener,EmptView {
    override fun createPresenter(): EmptViewPresenter<EmptView> {
        return EmptViewPresenter<EmptView>()
    }

    /**
     * Symbol names in display order; each one names an asset file phonetic/<name>.json. It is read
     * with !! throughout, so the "data" extra must be present.
     */
    private var data:Array<String> ?= null
    private var currentPosition = 0
    /**
     * The fields from here down to consontantPosition9 hold the last index of each symbol group,
     * inclusive. updateTitle compares currentPosition against them, and a missing extra leaves a
     * field at 0.
     */
    private var singlePosition1 = 0
    private var singlePosition2 = 0
    private var singlePosition3 = 0
    private var doublePosition = 0
    private var doublePosition2 = 0
    private var consontantPosition1 = 0
    private var consontantPosition2 = 0
    private var consontantPosition3 = 0
    private var consontantPosition4 = 0
    private var consontantPosition5 = 0
    private var consontantPosition6 = 0
    private var consontantPosition7 = 0
    private var consontantPosition8 = 0
    private var consontantPosition9 = 0
    /**
     * Assigned in initEvent and passed to every play call, so the sound buttons redraw when
     * playback stops, fails or completes.
     */
    private var onProgressUpdataListener:AudioPlayer.PlayerListener?=null
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    private var receiver: MyBroadcastReceiver? = null

    override fun initData() {
        receiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("stop_video")
        registerReceiver(receiver, intentFilter)
        // The extras read below use the key spelling "consonantPosition", while the fields use
        // their own spelling.
        data = intent.getStringArrayExtra("data")
        singlePosition1 = intent.getIntExtra("singlePosition1",0)
        singlePosition2 = intent.getIntExtra("singlePosition2",0)
        singlePosition3 = intent.getIntExtra("singlePosition3",0)
        doublePosition = intent.getIntExtra("doublePosition",0)
        doublePosition2 = intent.getIntExtra("doublePosition2",0)
        consontantPosition1 = intent.getIntExtra("consonantPosition1",0)
        consontantPosition2 = intent.getIntExtra("consonantPosition2",0)
        consontantPosition3 = intent.getIntExtra("consonantPosition3",0)
        consontantPosition4 = intent.getIntExtra("consonantPosition4",0)
        consontantPosition5 = intent.getIntExtra("consonantPosition5",0)
        consontantPosition6 = intent.getIntExtra("consonantPosition6",0)
        consontantPosition7 = intent.getIntExtra("consonantPosition7",0)
        consontantPosition8 = intent.getIntExtra("consonantPosition8",0)
        consontantPosition9 = intent.getIntExtra("consonantPosition9",0)
        currentPosition = intent.getIntExtra("position",0)
        updateTitle()
        // Throws if the list is missing or if "position" falls outside it.
        getPhonetic(data!![currentPosition])
    }

    private var studyFragment:StudyFragment?=null
    private var practiseFragment:PractiseFragment?=null
    /**
     * Rebuilt by each onLoadSuccess, with the StudyFragment at index 0 and the PractiseFragment at
     * index 1. last(), next() and onResume read these indexes, so they depend on a load having
     * completed.
     */
    var fragmentContainers =ArrayList<Fragment>()
    private var phoneticEntity:PhoneticEntity?=null
    override fun initView() {
        // The title shows the phonetic symbol itself, so it needs this asset font to render the
        // symbol's glyphs.
        val typeFace = Typeface.createFromAsset(assets, "Kingsoft-Phonetic.ttf")
        tv_detail_title.typeface = typeFace
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.colorOrange))
        tabLayout.setTabTextColors(resources.getColor(R.color.colorHintBlack),resources.getColor(R.color.colorOrange))
        commonTitle.hideDivider(true)
        (ll_detail_content.layoutParams as FrameLayout.LayoutParams).topMargin = (Util.getStatusBarHeight(this) + Util.dip2px(56f) + Util.dip2px(8f))
        // Creates onProgressUpdataListener, which must exist before any play click passes it to
        // AudioPlayer.
        initEvent()
    }

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so it
     * posts to the main looper.
     */
    private var handler = Handler()

    private fun getPhonetic(phonetic:String) {
        // The asset is read and parsed off the main thread. The result reaches the UI only through
        // handler.post, so views are touched only on the thread that created the handler, and only
        // while it is still the symbol at currentPosition (a slower load overtaken by last()/next()
        // is dropped). If the asset is missing or the JSON is bad, the exception is thrown on this
        // worker thread and onLoadSuccess never runs.
        Thread(Runnable {
            val inputStream: InputStream = assets.open("phonetic/$phonetic.json")
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            // readLines drops the line terminators, and the loop below joins the lines with no
            // separator; JSON needs no line breaks to parse.
            val lines =  bufferedReader.use { it.readLines() }
            val stringBuilder = StringBuilder()
            for (line in lines) {
                stringBuilder.append(line)
            }
            val entity = Gson().fromJson(stringBuilder.toString(), PhoneticEntity::class.java)
            handler.post {
                if (phonetic == data!![currentPosition]) {
                    phoneticEntity = entity
                    onLoadSuccess()
                }
            }
        }).start()
    }

    //数据加载完成
    private fun onLoadSuccess() {
        // The two fragments are created once and then reused, while a new PageAdapter is attached
        // on every load.
        fragmentContainers.clear()
        if (null == studyFragment) {
            studyFragment = StudyFragment()
        }
        studyFragment?.updateBottom(currentPosition,data!!.size)
        if (null== practiseFragment) {
            // Built from the first loaded entity only; each later symbol reaches it through
            // updateData further down.
            practiseFragment = PractiseFragment.getInstance(phoneticEntity!!.id,phoneticEntity!!.title!!)
        }
        fragmentContainers.add(studyFragment!!)
        fragmentContainers.add(practiseFragment!!)
        val pageAdapter = PageAdapter(supportFragmentManager, fragmentContainers)
        val titles = ArrayList<String>()
        titles.add("基础学习")
        titles.add("巩固练习")
        pageAdapter.setTitles(titles)
        viewPager.adapter = pageAdapter
        // Both values stay null until the first load finishes, and both change on every symbol
        // switch, so the buttons always act on the symbol shown.
        recordPath = MediaRecordPathUtil.getPhoneticRecordPath(this,phoneticEntity!!.id)
        phoneticAudioUrl = PhoneticUrlUtil.getPhoneticAudioUrl(phoneticEntity!!.id)
        tv_detail_title.text = "[" + phoneticEntity?.title + "]"
        (fragmentContainers[0] as StudyFragment).updateData(phoneticEntity!!)
        (fragmentContainers[1] as PractiseFragment).updateData(phoneticEntity!!.id,phoneticEntity!!.title!!)
        checkRecordFile()
    }

    /**
     * Enables the playback button and tints it orange only when a recording exists for this
     * symbol's id; otherwise it is grey and disabled. Resetting the icon here also replaces the
     * pause icon set by updatePlayStatus.
     */
    private fun checkRecordFile(){
        if (null == phoneticEntity) {
            return
        }
        iv_frame_play_record.setImageResource(R.drawable.course_icon_voice_cursor)
        if(MediaRecordPathUtil.isRecordFileExists(this, phoneticEntity!!.id)) {
            iv_frame_play_record.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorOrange))
            iv_frame_play_record.isEnabled = true
        } else {
            iv_frame_play_record.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorHintBlack))
            iv_frame_play_record.isEnabled = false
        }
    }

    fun initEvent() {
        commonTitle.setOnTitleClickListener(object :CommonTitle.OnTitleClickListener{
            override fun onShareClick() {

            }

            override fun onBackClick() {
                onBackPressed()
            }
        })
        // Toggles recording. Stopping takes effect through MediaRecordUtil, and the onStop or
        // onError callback clears the flag again.
        iv_frame_record.setOnClickListener {
            if(recording) {
                recording= false
                MediaRecordUtil.getInstance().stopRecord()
            } else {
                // The fast-click guard applies only to starting, so a stop tap is never swallowed.
                if(Util.isFastClick()) {
                    return@setOnClickListener
                }
                val reqPermissions = ArrayList<String>()
                var permissionHint = SpannableStringBuilder()
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    val audioRequestTime = SPUtil.Instance().getValue("permission","audioPermissionRequestTime",-1L)
                    // 1000*60*60*24 = 86,400,000 ms, one day. If the stored request time is within
                    // the last day, the screen shows a hint instead of asking again. The default
                    // of -1 is always older, so a permission never asked for is requested.
                    if(audioRequestTime > System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                        permissionHint.append("麦克风")
                    } else {
                        reqPermissions.add(Manifest.permission.RECORD_AUDIO)
                    }
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    val storageRequestTime = SPUtil.Instance().getValue("permission","storagePermissionRequestTime",-1L)
                    if(storageRequestTime > System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                        // Joins the two names with a comma when both permissions were recently
                        // refused.
                        if(permissionHint.isNotEmpty()){
                            permissionHint.append(",")
                        }
                        permissionHint.append("存储")
                    } else {
                        reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
                // The hint wins over the request dialog. If the microphone was refused an hour ago
                // and storage was never asked for, only the toast appears.
                if(permissionHint.isNotEmpty()) {
                    Toast.makeText(this,"您已拒绝应用使用${permissionHint}权限,请到应用设置中打开相关权限再进行操作", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if(reqPermissions.size != 0) {
                    // 1024 is the request code that onRequestPermissionsResult checks before it
                    // starts recording.
                    RequestPermissionDialog(this, reqPermissions, 1024).show()
                    return@setOnClickListener
                }
                // The flag is set before startRecord, so a failure reported through onError can
                // reset it.
                recording = true
                MediaRecordUtil.getInstance().startRecord(this,recordPath,this)
            }
            // Runs after both stop and start; the early returns above leave the icon unchanged.
            updateReocrdStatus()
        }
        iv_frame_play_sound.setOnClickListener {
            // Stops only when the player is playing this symbol's own URL. In any other state,
            // including another sound playing, it starts this one.
            if(AudioPlayer.getInstance().isPlaying && AudioPlayer.getInstance().currentUrl.equals(phoneticAudioUrl)) {
                AudioPlayer.getInstance().stop()
            } else {
                AudioPlayer.getInstance().play(phoneticAudioUrl!!,onProgressUpdataListener,0,0,1)
            }
            updatePlayStatus()
        }
        iv_frame_play_record.setOnClickListener {
            if(AudioPlayer.getInstance().isPlaying && AudioPlayer.getInstance().currentUrl.equals(recordPath)) {
                AudioPlayer.getInstance().stop()
            } else {
                AudioPlayer.getInstance().play(recordPath!!,onProgressUpdataListener,0,0,1)
            }
            updatePlayStatus()
        }
        // Only stop, error and completion redraw the buttons; the other callbacks are left empty.
        onProgressUpdataListener = object:AudioPlayer.PlayerListener{
            override fun onPreparing() {

            }

            override fun onStart() {

            }

            override fun onSucess() {

            }

            override fun onProgressUpdate(progress: Int) {

            }

            override fun onProgressUpdate(progress: Int, displayTime: Long) {

            }

            override fun onStop() {
                updatePlayStatus()
            }

            override fun onError() {
                updatePlayStatus()
                // A toast is shown only if there is a current activity to show it on.
                if(AppManager.appManager.currentActivity() != null) {
                    Toast.makeText(AppManager.appManager.currentActivity(),"加载失败，请检查网络",Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCompletion() {
                updatePlayStatus()
            }
        }
    }

    /**
     * The branches are checked in order and the first match wins. Example: with singlePosition1..3
     * at most 4 and doublePosition 12, position 7 shows 双元音. Position 0 always matches the first
     * branch, and with every extra missing each higher position falls through to the last one.
     */
    private fun updateTitle() {
        if (currentPosition<=singlePosition1 ||
            currentPosition<=singlePosition2 ||
            currentPosition<=singlePosition3) {
            commonTitle.setTitleText("元音｜单元音")
        } else if (currentPosition<=doublePosition ||
            currentPosition<=doublePosition2) {
            commonTitle.setTitleText("元音｜双元音")
        } else if (currentPosition<=consontantPosition1 ||
            currentPosition<=consontantPosition2) {
            commonTitle.setTitleText("辅音｜爆破音")
        } else if (currentPosition<=consontantPosition3 ||
            currentPosition<=consontantPosition4) {
            commonTitle.setTitleText("辅音｜摩擦音")
        } else if (currentPosition<=consontantPosition5 ||
            currentPosition<=consontantPosition6) {
            commonTitle.setTitleText("辅音｜破擦音")
        } else if (currentPosition<=consontantPosition7) {
            commonTitle.setTitleText("辅音｜鼻音")
        } else if (currentPosition<=consontantPosition8) {
            commonTitle.setTitleText("辅音｜舌侧音")
        } else {
            commonTitle.setTitleText("辅音｜半元音")
        }
    }

    /**
     * The title and bottom bar update at once, while the content follows when the asset load posts
     * back.
     */
    fun last() {
        if (currentPosition == 0) {
            return
        }
        currentPosition--
        updateTitle()
        (fragmentContainers[0] as StudyFragment).updateBottom(currentPosition,data!!.size)
        getPhonetic(data!![currentPosition])
    }

    fun next() {
        // Stops at the last index, so currentPosition stays inside data.
        if (currentPosition == data!!.size - 1) {
            return
        }
        currentPosition++
        updateTitle()
        (fragmentContainers[0] as StudyFragment).updateBottom(currentPosition,data!!.size)
        getPhonetic(data!![currentPosition])
    }

    override fun setContentView() {
       setContentView(R.layout.activity_phonetic_detail)
    }

    private var phoneticAudioUrl:String ?= null
    private var recordPath: String? = null
    private var recording = false

    /**
     * While the recording is preparing or playing, the record button shows a grey pause icon.
     * Otherwise checkRecordFile restores it from whether the file exists.
     */
    private fun updatePlayStatus() {
        if ((AudioPlayer.getInstance().isPlaying || AudioPlayer.getInstance().isPreparing)
            && AudioPlayer.getInstance().currentUrl.equals(recordPath)) {
            iv_frame_play_record.setImageResource(R.drawable.course_selector_icon_pause)
            iv_frame_play_record.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorHintBlack))
        } else {
            checkRecordFile()
        }

        // The sound button has three states: a spinning loading icon while preparing, a coloured
        // icon while playing, and an orange idle icon for anything else, including another URL
        // playing.
        if (AudioPlayer.getInstance().isPreparing && AudioPlayer.getInstance().currentUrl.equals(phoneticAudioUrl)) {
            iv_frame_play_sound.clearAnimation()
            iv_frame_play_sound.setImageResource(R.drawable.video_icon_voice)
            val animation = AnimationUtils.loadAnimation(this, R.anim.anim_loading)
            animation.interpolator = LinearInterpolator()
            iv_frame_play_sound.startAnimation(animation)
        } else if(AudioPlayer.getInstance().isPlaying && AudioPlayer.getInstance().currentUrl.equals(phoneticAudioUrl)) {
            iv_frame_play_sound.clearAnimation()
            iv_frame_play_sound.imageTintList = null
            // Glide refuses to start a load for a destroyed activity, and a completion callback
            // can arrive after the screen is closing.
            if(!isDestroyed && !isFinishing) {
                Glide.with(this).load(resources.getDrawable(R.drawable.voice_icon_colorfull)).into(iv_frame_play_sound)
            }
        } else {
            iv_frame_play_sound.clearAnimation()
            iv_frame_play_sound.setImageResource(R.drawable.video_selector_icon_sound)
            iv_frame_play_sound.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.colorOrange))
        }
    }

    private fun updateReocrdStatus() {
        if (recording){
            iv_frame_record.setImageResource(R.drawable.course_icon_record_h)
        } else {
            iv_frame_record.setImageResource(R.drawable.practise_selector_btn_record)
        }
    }

    /**
     * Level and duration updates during recording are ignored.
     */
    override fun onUpdate(db: Double, duration: Long) {

    }

    /**
     * The recorder has finished, so a file may now exist; checkRecordFile re-enables playback for
     * it.
     */
    override fun onStop(recordPath: String?) {
        recording = false
        checkRecordFile()
        updateReocrdStatus()
    }

    /**
     * Resets only the recording flag and icon; the playback button keeps its state.
     */
    override fun onError(what: Int) {
        recording = false
        updateReocrdStatus()
    }

    /**
     * Runs only for the dialog shown by the record button, and starts recording at once when every
     * permission is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array (a cancelled request) counts as not granted.
        if(hasAllPermissionsGranted(grantResults) && 1024 == requestCode) {
            recording = true
            MediaRecordUtil.getInstance().startRecord(this,recordPath,this)
            updateReocrdStatus()
        }
    }

    /**
     * Fails on any denied entry.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return grantResults.isNotEmpty()
    }

    /**
     * Receives the "stop_video" action registered in initData but takes no action on it.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (action == "stop_video") {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in initData; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(receiver)
        // This screen's sound (it plays single sounds only, type 1; a lesson or word list playing on
        // from elsewhere goes on) and its recording end with it, which frees the microphone.
        if (AudioPlayer.getInstance().playState() == 1) AudioPlayer.getInstance().stop()
        // Called whatever the recording flag says.
        MediaRecordUtil.getInstance().stopRecord()
    }

    override fun onResume() {
        super.onResume()
        // Before the first load there are fewer than two fragments, so there is nothing to
        // refresh.
        if(fragmentContainers.size < 2) {
            return
        }
        // Refreshes the practice tab each time the screen returns to the foreground.
        if(fragmentContainers[1] is PractiseFragment) {
            (fragmentContainers[1] as PractiseFragment).updateData()
        }
    }
}
