/*
 * Lets a learner hear a phonetic symbol's reference audio, record their own attempt, and play that
 * recording back, with each of the three buttons toggling on a second press. setUp must run before
 * any click, because it stores the entity whose id builds both the reference audio URL and the
 * recording path. Playback goes through the shared AudioPlayer singleton, so each toggle first
 * checks whether the player's current URL belongs to this view; two listeners update the play
 * icons as playback starts, stops, completes or fails. Recording goes through the MediaRecordUtil
 * singleton with this view as its status listener, and each end of recording re-checks whether a
 * file now exists before enabling replay.
 */
package com.galbevel.buxue.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.PhoneticEntity;
import com.galbevel.buxue.widget.dialog.RequestPermissionDialog;

import java.util.ArrayList;

import com.galbevel.buxue.manager.AppManager;
import com.galbevel.buxue.manager.AudioPlayer;
import com.galbevel.buxue.util.MediaRecordPathUtil;
import com.galbevel.buxue.util.MediaRecordUtil;
import com.galbevel.buxue.util.PhoneticUrlUtil;
import com.galbevel.buxue.util.RewardVideoUtil;
import com.galbevel.buxue.util.SPUtil;

public class PhoneticCompareView extends FrameLayout implements MediaRecordUtil.OnAudioStatusUpdateListener {

    private TextView lpc_tv_content;
    private TextView lpc_tv_record;
    private ImageView lpc_iv_play;
    private ImageView lpc_iv_record;
    private ImageView lpc_iv_record_play;
    private ImageView lpc_iv_record_play_bg;

    /**
     * Set only by setUp and null until then, yet the reference play button and checkRecordFile
     * both dereference it.
     */
    private PhoneticEntity mPhoneticEntity;
    private AudioPlayer.PlayerListener phoneticListener;
    private AudioPlayer.PlayerListener recordListener;
    /**
     * Built in setUp from the entity id; it is both the file MediaRecordUtil records into and the
     * URL handed to the player for replay, so the busy-state checks against the player and the
     * recorder compare with it.
     */
    private String recordPath;
    /**
     * 0 selects the left-tag backgrounds; any other value selects the right-tag ones plus a white
     * view background. It is also added to 1024 to form the permission request code, giving 1024
     * for type 0 and 1025 for type 1.
     */
    private int mType = 0;

    public PhoneticCompareView(Context context) {
        this(context, null);
    }

    public PhoneticCompareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneticCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_phonetic_compare, this, true);

        lpc_tv_content = view.findViewById(R.id.lpc_tv_content);
        // The font is loaded from assets on every construction, so the bracketed symbol in the
        // content view renders in the phonetic typeface.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Kingsoft-Phonetic.ttf");
        lpc_tv_content.setTypeface(typeface);
        lpc_tv_record = view.findViewById(R.id.lpc_tv_record);
        lpc_iv_play = view.findViewById(R.id.lpc_iv_play);
        lpc_iv_record = view.findViewById(R.id.lpc_iv_record);
        lpc_iv_record_play = view.findViewById(R.id.lpc_iv_record_play);
        lpc_iv_record_play_bg = view.findViewById(R.id.lpc_iv_record_play_bg);
        lpc_iv_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放或停止
                if ((AudioPlayer.Companion.getInstance().isPreparing() || AudioPlayer.Companion.getInstance().isPlaying())
                        && AudioPlayer.Companion.getInstance().getCurrentUrl().equals(PhoneticUrlUtil.getPhoneticAudioUrl(mPhoneticEntity.getId()))) {
                    AudioPlayer.Companion.getInstance().stop();
                    onPhoneticStop();
                } else {
                    AudioPlayer.Companion.getInstance().play(PhoneticUrlUtil.getPhoneticAudioUrl(mPhoneticEntity.getId()), phoneticListener, 1, 0, 1);
                    // Runs straight after play: if the player is not yet playing, the loading
                    // image shows, and phoneticListener.onStart later calls onPhoneticPlay again
                    // to switch to the rotating stop icon.
                    onPhoneticPlay();
                }
            }
        });
        lpc_iv_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this check returns true the click ends here, before any permission is
                // checked or recording started.
                if (RewardVideoUtil.INSTANCE.checkRewardAndShow()) {
                    return;
                }
                ArrayList<String> permissionsToRequest = new ArrayList<>();
                SpannableStringBuilder deniedNames = new SpannableStringBuilder();
                // The stored request time is in milliseconds, or 0 if never requested; an
                // ungranted permission requested less than 24 hours ago is reported as denied
                // instead of being asked for again.
                long audioPermissionRequestTime = SPUtil.Instance().getValue("permission", "audioPermissionRequestTime", 0);
                if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Example: a request stored 2 hours ago is greater than now minus 86,400,000
                    // ms, so the microphone is listed as denied; a stored 0 is never greater, so
                    // the permission is queued for a request.
                    if(audioPermissionRequestTime > System.currentTimeMillis() - 24 * 60 * 60 * 1000){
                        deniedNames.append("麦克风");
                    }else{
                        permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
                    }
                }
                long storagePermissionRequestTime = SPUtil.Instance().getValue("permission", "storagePermissionRequestTime", 0);
                if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if(storagePermissionRequestTime > System.currentTimeMillis() - 24 * 60 * 60 * 1000){
                        if(deniedNames.length()>0){
                            deniedNames.append(",");
                        }
                        deniedNames.append("存储");
                    }else{
                        permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                // One denied name blocks the whole click: a toast names the denied permissions and
                // nothing is requested or recorded, even if the other permission could still be
                // asked for.
                if(deniedNames.length()>0){
                    Toast.makeText(getContext(), "您已拒绝应用使用"+deniedNames+"权限,请到应用设置中打开相关权限再进行操作", Toast.LENGTH_SHORT).show();
                }else{
                    // Timestamps are written only for permissions about to be requested, which
                    // starts their 24-hour window.
                    if(permissionsToRequest.contains(Manifest.permission.RECORD_AUDIO)){
                        SPUtil.Instance().setValue("permission", "audioPermissionRequestTime", System.currentTimeMillis());
                    }
                    if(permissionsToRequest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        SPUtil.Instance().setValue("permission", "storagePermissionRequestTime", System.currentTimeMillis());
                    }
                    if(permissionsToRequest.size()!=0){
                        // The cast requires the view's context to be an Activity, or it throws
                        // ClassCastException. Recording does not start on this path; it starts
                        // directly only when both permissions are already granted.
                        new RequestPermissionDialog((Activity)getContext(), permissionsToRequest, 1024+mType).show();
                    }else {
                        startRecord();
                    }
                }
            }
        });
        lpc_iv_record_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放或停止
                if ((AudioPlayer.Companion.getInstance().isPreparing() || AudioPlayer.Companion.getInstance().isPlaying())
                        && AudioPlayer.Companion.getInstance().getCurrentUrl().equals(recordPath)) {
                    AudioPlayer.Companion.getInstance().stop();
                    onRecordStop();
                } else {
                    AudioPlayer.Companion.getInstance().play(recordPath, recordListener, 0, 0, 1);
                    onRecordPlay();
                }
            }
        });

        // Drives the reference button icon: start shows the playing state, while stop, completion
        // and error return it to the play icon.
        phoneticListener = new AudioPlayer.PlayerListener() {
            @Override
            public void onPreparing() {

            }

            @Override
            public void onStart() {
                onPhoneticPlay();
            }

            @Override
            public void onStop() {
                onPhoneticStop();
            }

            @Override
            public void onProgressUpdate(int progress, long playTime) {

            }

            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCompletion() {
                onPhoneticStop();
            }

            @Override
            public void onSucess() {

            }

            @Override
            public void onError() {
                onPhoneticStop();
                // The network toast goes to the current activity, not this view's context, and is
                // skipped when AppManager reports none.
                if (AppManager.Companion.getAppManager().currentActivity() != null) {
                    Toast.makeText(AppManager.Companion.getAppManager().currentActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Only resets the replay icon; unlike the reference listener it shows no message on error.
        recordListener = new AudioPlayer.PlayerListener() {
            @Override
            public void onPreparing() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                onRecordStop();
            }

            @Override
            public void onProgressUpdate(int progress, long playTime) {

            }

            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onCompletion() {
                onRecordStop();
            }

            @Override
            public void onSucess() {

            }

            @Override
            public void onError() {
                onRecordStop();
            }
        };
    }

    /**
     * clearAnimation runs in both branches so an earlier rotation never continues under the
     * loading image or stacks with a new one.
     */
    private void onPhoneticPlay() {
        if (AudioPlayer.Companion.getInstance().isPlaying()) {
            lpc_iv_play.clearAnimation();
            lpc_iv_play.setImageResource(R.drawable.ic_stop_black);
            Animation rotate_anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            rotate_anim.setInterpolator(new LinearInterpolator());
            lpc_iv_play.startAnimation(rotate_anim);
        } else {
            lpc_iv_play.clearAnimation();
            Glide.with(getContext()).load(getResources().getDrawable(R.drawable.ic_pronounce_loading_black)).into(lpc_iv_play);
        }
    }

    private void onPhoneticStop() {
        lpc_iv_play.clearAnimation();
        lpc_iv_play.setImageResource(R.drawable.ic_play_black);
    }

    private void onRecordPlay() {
        lpc_iv_record_play.setImageResource(R.drawable.ic_pause_grey);
    }

    private void onRecordStop() {
        lpc_iv_record_play.setImageResource(R.drawable.ic_play_grey);
    }

    @Override
    public void onStop(String path) {
        lpc_tv_record.setText("点击跟读");
        lpc_iv_record.setImageResource(R.drawable.ic_recording_start);
        checkRecordFile();
    }

    @Override
    public void onUpdate(double db, long time) {
        // The time is in milliseconds and shown as minutes and whole seconds, so 3500 ms becomes
        // "00:03" and 75000 ms "01:15".
        lpc_tv_record.setText(String.format("%02d:%02d", time / 60000, time / 1000 % 60));
    }

    @Override
    public void onError(int e) {
        lpc_tv_record.setText("点击跟读");
        lpc_iv_record.setImageResource(R.drawable.ic_recording_start);
        checkRecordFile();
    }

    /**
     * Reads mPhoneticEntity, so it must follow setUp. With no file for the entity id, the replay
     * button is disabled, tinted light grey and dimmed to 38% alpha; otherwise it is enabled, dark
     * grey and fully opaque.
     */
    private void checkRecordFile() {
        if (MediaRecordPathUtil.isRecordFileExists(getContext(), mPhoneticEntity.getId())) {
            lpc_iv_record_play.setEnabled(true);
            lpc_iv_record_play.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dark_grey)));
            lpc_iv_record_play.setAlpha(1.0f);
        } else {
            lpc_iv_record_play.setEnabled(false);
            lpc_iv_record_play.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_grey)));
            lpc_iv_record_play.setAlpha(0.38f);
        }
    }

    /**
     * Fixes the entity, recording path and type-dependent backgrounds, then sets the replay
     * button's starting state; every click handler depends on this having run.
     */
    public void setUp(PhoneticEntity phoneticEntity, int type) {
        mPhoneticEntity = phoneticEntity;
        mType = type;
        lpc_tv_content.setText("[" + phoneticEntity.getTitle() + "]");

        recordPath = MediaRecordPathUtil.getPhoneticRecordPath(getContext(), phoneticEntity.getId());
        if (type == 0) {
            lpc_iv_play.setBackgroundResource(R.drawable.bg_record_tag_left);
            lpc_iv_record_play_bg.setBackgroundResource(R.drawable.bg_record_tag_left);
        } else {
            lpc_iv_play.setBackgroundResource(R.drawable.bg_record_tag_right);
            lpc_iv_record_play_bg.setBackgroundResource(R.drawable.bg_record_tag_right);
            this.setBackgroundColor(getResources().getColor(R.color.white));
        }
        checkRecordFile();
    }

    /**
     * Toggles recording: if the recorder is already recording to this view's path, compared
     * ignoring case, it stops; otherwise it starts recording to recordPath with this view as
     * listener and shows the stop icon. The idle icon comes back only through onStop or onError.
     */
    public void startRecord() {
        if (MediaRecordUtil.getInstance().isRecording() && MediaRecordUtil.getInstance().getFilePath().equalsIgnoreCase(recordPath)) {
            MediaRecordUtil.getInstance().stopRecord();
        } else {
            MediaRecordUtil.getInstance().startRecord(getContext(), recordPath, PhoneticCompareView.this);
            lpc_iv_record.setImageResource(R.drawable.ic_recording_stop);
        }
    }
}
