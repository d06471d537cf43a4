/*
 * Keeps one app-wide record of an APK update download and acts on the downloaded file. downLoadApk
 * starts a DownloadApkTask and registers this manager as its first listener, so onDownloadStart
 * and onDownloadProgress keep downloadIngState and downloadProgress current for any screen that
 * reads them. Callers can attach their own listeners to the same task. openApk and isApkDownloaded
 * look for the file under a path built from the version name, and openApk hands that file to the
 * system installer.
 */
package com.galbevel.buxue.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import androidx.core.content.FileProvider

import com.galbevel.buxue.App
import com.galbevel.buxue.task.DownloadApkTask
import com.galbevel.buxue.task.DownloadApkTask.OnDownloadListener

import java.io.File

class UpdateManager private constructor() : OnDownloadListener {

    var downloadingVersion = ""
    /**
     * 0 means idle, 1 downloading and 2 finished; a progress of 100 or more moves it to 2.
     */
    var downloadIngState = 0
    var downloadProgress = 0

    var downloadApkTask: DownloadApkTask? = null

    fun downLoadApk(url: String, versionName: String, onDownloadListener: OnDownloadListener?) {
        // An earlier task is cancelled before it is replaced, and the state is reset so readers
        // see a fresh download of versionName.
        downloadApkTask?.let {
            //取消旧的下载任务
            downloadApkTask?.cancel(true)
        }

        downloadIngState = 1
        downloadProgress = 0
        downloadingVersion = versionName
        //创建新的下载任务
        downloadApkTask = DownloadApkTask()
        //自身监听下载状态
        downloadApkTask?.addDownloadListner(this)
        onDownloadListener?.let {
            //设置监听
            downloadApkTask?.addDownloadListner(onDownloadListener)
        }
        //开始下载任务
        downloadApkTask?.execute(url, versionName)
    }

    /**
     *  true or false判断是否打开apk
     */
    fun openApk(versionNmae: String):Boolean{
        // For version name 1.2 the file checked is .../files/Download/high1.2.apk; isApkDownloaded
        // builds the same path, so the two must change together.
        val dirFile: File = File(
            Environment.getExternalStorageDirectory().toString() + "/Android/data/com.galbevel.buxue.high/files/Download/high"
                    + versionNmae + ".apk"
        )
        // A missing file drops the task reference and resets to idle, so the caller can start the
        // download again.
        if(!dirFile.exists()){
            this.downloadApkTask = null
            this.downloadProgress = 0
            this.downloadIngState = 0
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                App.getInstance().getApplicationContext(), "com.galbevel.buxue.high.fileprovider",  //与清单文件中provider节点的authorities对应
                dirFile
            )
        } else {
            uri = Uri.fromFile(dirFile)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        App.getInstance().getApplicationContext()
            .startActivity(intent);
        return true
    }

    fun toMarket(context: Context) {
        val uri: Uri = Uri.parse("market://details?id=com.galbevel.buxue")
        val goMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(goMarket);
        } catch (e: Exception) {
            val toast: Toast = Toast.makeText(context, "打开应用市场失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    fun isApkDownloaded(versionNmae: String): Boolean {
        val dirFile: File = File(
            Environment.getExternalStorageDirectory().toString() + "/Android/data/com.galbevel.buxue.high/files/Download/high"
                    + versionNmae + ".apk"
        )
        return dirFile.exists()
    }



    /**
     * 下载状态回调
     */
    override fun onDownloadStart() {
        downloadIngState = 1;
        downloadProgress = 0;
    }

    /**
     * Progress -1 marks a failed download, and state 0 means the download was already reset, as
     * when openApk finds no file. In either case the manager stops listening and returns to idle.
     */
    override fun onDownloadProgress(progress: Int) {
        downloadProgress = progress;
        //未下载成功分为两种情况是下载失败 或者下载取消
        if (progress == -1 || downloadIngState == 0) {
            //修改当前标识
            downloadApkTask?.removeDownloadListener(this)
            downloadIngState = 0;
            downloadProgress = 0;
            return
        } else if (progress < 100) {
            downloadIngState = 1;
        } else {
            downloadIngState = 2;
        }
    }

    /**
     * 添加下载监听事件
     * @param onDownloadListener
     */
    fun addDownloadListener(onDownloadListener: OnDownloadListener) {
        // Has no effect before the first downLoadApk. A listener stays with the task it was added
        // to, so it must be added again after a new download starts.
        downloadApkTask?.addDownloadListner(onDownloadListener)
    }

    /**
     * 取消下载监听事件
     * @param onDownloadListener
     */
    fun removeDownloadListener(onDownloadListener: OnDownloadListener) {
        downloadApkTask?.removeDownloadListener(onDownloadListener)
    }

    /**
     * Detaches this manager before cancelling, so callbacks from the stopped task no longer change
     * the state. Caller listeners stay registered on the old task.
     */
    fun cancelDownload() {
        //取消任务本身的监听事件
        downloadApkTask?.removeDownloadListener(this)
        //停止任务
        downloadApkTask?.cancel(true)
        //修改下载状态
        downloadIngState = 0;
        //修改下载进度
        downloadProgress = 0;
    }

    companion object{
        private var instance: UpdateManager? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): UpdateManager {
            if (instance == null) {
                instance = UpdateManager()
            }
            return instance!!
        }
    }

}
