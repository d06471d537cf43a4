/*
 * Shows and updates one ongoing notification (id 100) for audio lessons, built from custom
 * RemoteViews with a title, a book name, a cover and previous, play/pause and next buttons that
 * send broadcasts. Both updateRemoteViews overloads work out the values to show and drop the
 * update when needRefreshNotification finds nothing changed. Otherwise they store the values on
 * the shared UpdateRunnable and post it to the handler. The runnable fills the views from those
 * fields and the current GiantMediaManager playing state. setNotification then attaches click
 * intents, builds or reuses the Notification and posts it.
 */
package com.galbevel.buxue.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.NotificationTarget;
import com.galbevel.buxue.App;
import com.bumptech.glide.Glide;
import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.CourseBean;
import com.galbevel.buxue.util.Util;

import java.lang.reflect.Method;

public class AudioNotifyManager {

    /**
     * Shared by UpdateRunnable and setNotification and reused between updates; it is recreated
     * only when null or once the run counter has passed 100.
     */
    private RemoteViews remoteViews;
    private Context mContext;
    private static AudioNotifyManager instance;
    private NotificationManager notificationManager;
    /**
     * Kept between updates so each notify call replaces the same notification instead of building
     * a new one; it is set back to null, and so rebuilt, when the counter passes 100.
     */
    private Notification mNotification;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * every UpdateRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private UpdateRunnable mUpdateRunnable = new UpdateRunnable();
    /**
     * Counts runs since the last rebuild. On the 101st run it reaches 101: run makes new
     * RemoteViews, and setNotification builds a new Notification and resets the counter to 0.
     */
    private int notifyTime = 0;

    private AudioNotifyManager(){
        mContext = App.Companion.getInstance().getApplicationContext();
        notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public static AudioNotifyManager getInstance(){
        if (instance == null){
            instance = new AudioNotifyManager();
        }
        return instance;
    }

    /**
     * The title is the page when there is one, otherwise "Lesson " plus the number. isLast holds
     * when the current index is at or past count-1; with 5 lessons, index 4 is last, and with 0
     * lessons every index from -1 up counts as last.
     */
    public void updateRemoteViews(CourseBean courseBean){
        if (courseBean.getPage() != null){
            if (needRefreshNotification(courseBean.getPage(),courseBean.getBook_name(),courseBean.getCurrent_index()==0,courseBean.getCurrent_index()>=courseBean.getCourse_count()-1,courseBean.getBook_id())){
                mUpdateRunnable.notifyTitle = courseBean.getPage();
                mUpdateRunnable.isFirst = (courseBean.getCurrent_index() == 0);
                mUpdateRunnable.isLast = (courseBean.getCurrent_index() >= courseBean.getCourse_count()-1);
                mUpdateRunnable.notifyDesc = courseBean.getBook_name();
                mUpdateRunnable.bookId = courseBean.getBook_id();
                mUpdateRunnable.coverUrl = courseBean.getBook_cover();
                // Removing any pending post first means several updates before the runnable runs
                // collapse into one, and that run reads only the newest field values.
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.post(mUpdateRunnable);
            }
        }else{
            // Same steps as the page branch; only the title differs.
            if (needRefreshNotification("Lesson "+courseBean.getNo(),courseBean.getBook_name(),courseBean.getCurrent_index()==0,courseBean.getCurrent_index()>=courseBean.getCourse_count()-1,courseBean.getBook_id())){
                mUpdateRunnable.notifyTitle = "Lesson "+courseBean.getNo();
                mUpdateRunnable.isFirst = (courseBean.getCurrent_index() == 0);
                mUpdateRunnable.isLast = (courseBean.getCurrent_index() >= courseBean.getCourse_count()-1);
                mUpdateRunnable.notifyDesc = courseBean.getBook_name();
                mUpdateRunnable.bookId = courseBean.getBook_id();
                mUpdateRunnable.coverUrl = courseBean.getBook_cover();
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.post(mUpdateRunnable);
            }
        }
    }

    /**
     * Updates the notification for an all-words playback. The title comes from a string resource,
     * and the caller supplies the other fields.
     */
    public void updateRemoteViews(String notifyDesc,boolean isFirst,boolean isLast,int bookId,String coverUrl){
        String title = mContext.getResources().getString(R.string.notify_all_word);
        if (needRefreshNotification(title,notifyDesc,isFirst,isLast,bookId)){
            mUpdateRunnable.notifyTitle = title;
            mUpdateRunnable.notifyDesc = notifyDesc;
            mUpdateRunnable.isFirst = isFirst;
            mUpdateRunnable.isLast = isLast;
            mUpdateRunnable.bookId = bookId;
            mUpdateRunnable.coverUrl = coverUrl;
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler.post(mUpdateRunnable);
        }

    }

    /**
     * Uses the same id 100 that setNotification posts under.
     */
    public void cancel(){
        notificationManager.cancel(100);
    }

    /**
     * Compares the request with the values last stored on the runnable, case-insensitively for the
     * texts. Any difference means a redraw is needed, and so do unset texts (no earlier update).
     */
    private boolean needRefreshNotification(String notifyTitle,String notifyDesc,boolean isFirst,boolean isLast,int bookId){
        if (mUpdateRunnable == null ||mUpdateRunnable.notifyTitle == null || mUpdateRunnable.notifyDesc == null){
            return true;
        }else if (!mUpdateRunnable.notifyTitle.equalsIgnoreCase(notifyTitle)){
            return true;
        }else if (!mUpdateRunnable.notifyDesc.equalsIgnoreCase(notifyDesc)){
            return true;
        }else if (mUpdateRunnable.isFirst != isFirst){
            return true;
        }else if (mUpdateRunnable.isLast != isLast){
            return true;
        }else if (mUpdateRunnable.bookId != bookId){
            return true;
        }else if (!GiantMediaManager.Companion.getInstance().isPlaying() == mUpdateRunnable.playing){
            return true;
        }
        return false;
    }

    /**
     * Its fields hold the most recently requested display values; they are read only when the
     * runnable actually runs, not when it is posted.
     */
    private class UpdateRunnable implements Runnable{
        /**
         * Written only inside run, so it records the state that was actually drawn.
         */
        private boolean playing = false;
        private boolean isFirst;
        private boolean isLast;
        private String notifyDesc;
        private String notifyTitle;
        private int bookId;
        private String coverUrl;

        @Override
        public void run() {
            notifyTime ++;
            // rebuild the views periodically
            if (remoteViews == null || notifyTime > 100){
                remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.notification_audio_player);
            }

            // While audio is playing, the button shows the pause icon, and setNotification wires
            // it to the pause action.
            if (GiantMediaManager.Companion.getInstance().isPlaying()) {
                playing = true;
                remoteViews.setImageViewResource(R.id.nap_iv_play, R.drawable.ic_icon_notify_pause);
            }else{
                playing = false;
                remoteViews.setImageViewResource(R.id.nap_iv_play, R.drawable.ic_icon_notify_play);
            }
            // Gray icons mark that there is no previous or next lesson.
            if (isFirst){
                remoteViews.setImageViewResource(R.id.nap_iv_last, R.drawable.ic_icon_last_course_gray);
            }else{
                remoteViews.setImageViewResource(R.id.nap_iv_last, R.drawable.ic_icon_last_course);
            }

            if (isLast){
                remoteViews.setImageViewResource(R.id.nap_iv_next, R.drawable.ic_icon_next_course_gray);
            }else {
                remoteViews.setImageViewResource(R.id.nap_iv_next, R.drawable.ic_icon_next_course);
            }
            remoteViews.setTextViewText(R.id.nap_tv_title,notifyTitle);
            remoteViews.setTextViewText(R.id.nap_tv_description, notifyDesc);
            // With no cover URL, a bundled image is chosen: one for book id 1 and another for
            // every other id. A non-empty URL is loaded later in setNotification.
            if (TextUtils.isEmpty(coverUrl)){
                if (bookId == 1){
                    remoteViews.setImageViewResource(R.id.nap_iv_cover,R.drawable.image_essence_big1);
                }else{
                    remoteViews.setImageViewResource(R.id.nap_iv_cover,R.drawable.image_essence_big2);
                }

            }

            setNotification(remoteViews,isFirst,isLast,coverUrl);
        }
    }

    /**
     * Attaches a broadcast to each button, builds the Notification if needed, starts a cover load
     * when there is a URL, and posts the notification under id 100.
     */
    private void setNotification(RemoteViews rv,boolean isFirst,boolean isLast,String cover){
        // The previous action is attached only when the lesson is not the first.
        if (!isFirst){
            Intent prv = new Intent();
            prv.setAction(App.Companion.getACTION_PRV());
            PendingIntent intent_prev = PendingIntent.getBroadcast(mContext, 1, prv, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.nap_iv_last, intent_prev);
        }

        // The play button sends pause while playing and play otherwise, matching the icon that run
        // chose.
        if (GiantMediaManager.Companion.getInstance().isPlaying()){
            Intent playorpause = new Intent();
            playorpause.setAction(App.Companion.getACTION_PAUSE());
            PendingIntent intent_play = PendingIntent.getBroadcast(mContext, 2, playorpause,  PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.nap_iv_play, intent_play);
        }else{
            Intent playorpause = new Intent();
            playorpause.setAction(App.Companion.getACTION_PLAY());
            PendingIntent intent_play = PendingIntent.getBroadcast(mContext, 6, playorpause,  PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.nap_iv_play, intent_play);
        }

        if (!isLast){
            Intent next = new Intent();
            next.setAction(App.Companion.getACTION_NEXT());
            PendingIntent intent_next = PendingIntent.getBroadcast(mContext, 3, next,  PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.nap_iv_next, intent_next);
        }

        // Tapping anywhere else on the layout sends the open-app broadcast.
        Intent open = new Intent();
        open.setAction(App.Companion.getOPEN_APP());
        PendingIntent intent_open = PendingIntent.getBroadcast(mContext, 7, open,  PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.nap_root, intent_open);

        // Paired with the rebuild in run, which has already checked the same counter before this
        // call.
        if (notifyTime > 100){
            mNotification = null;
            notifyTime = 0;
        }

        if (mNotification == null)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            // From Android 8.0 on, notifications need a channel. Its id is the package name, and
            // sound, vibration, lights and badges are all turned off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0，创建通知渠道
                NotificationChannel channel = new NotificationChannel(mContext.getPackageName(), "my_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);//设置指示灯是否可用
                channel.setLightColor(4);//设置指示灯颜色
                channel.setShowBadge(false);//设置是否在桌面RunLauncher显示角标
                channel.enableVibration(false);//设置震动是否可用
                channel.setVibrationPattern(new long[]{});//设置震动频率
                channel.setSound(null,null);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(mContext.getPackageName());
            }
            builder.setVibrate(new long[]{});
            builder.setSound(null);
            builder.setSmallIcon(R.drawable.ic_launcher_notify);
            // Repeated notify calls with this reused object then update the notification without
            // alerting the user again.
            builder.setOnlyAlertOnce(true);
            mNotification = builder.build();
        }
        // Views are assigned on every call because the same Notification object is reused.
        mNotification.contentView = remoteViews;
        mNotification.bigContentView = remoteViews;
        // Assigning the flags replaces every other flag, so the ongoing flag is the only one set.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotification.icon = R.mipmap.ic_launcher;
        // Glide's NotificationTarget puts the loaded bitmap into the cover view of rv and posts
        // the notification again under id 100 once the image is ready.
        if (!TextUtils.isEmpty(cover)){
            NotificationTarget notificationTarget = new NotificationTarget(mContext, R.id.nap_iv_cover, rv, mNotification, 100);
            Glide.with(mContext)
                    .asBitmap()
                    .load(cover)
                    .override(Util.dip2px(20), Util.dip2px(30))
                    .into(notificationTarget);
        }

        notificationManager.notify(100,mNotification);
    }

    /**
     * Looks up the status bar service by reflection and invokes collapse on API 16 and below, or
     * collapsePanels above that. A missing service returns quietly, and any reflection failure is
     * printed and ignored.
     */
    public static void collapseStatusBar() {
        Object statusBarManager = App.Companion.getInstance().getSystemService("statusbar");
        if (statusBarManager == null) {
            return;
        }
        Method collapse;
        try {
            Class.forName("android.app.StatusBarManager");
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
