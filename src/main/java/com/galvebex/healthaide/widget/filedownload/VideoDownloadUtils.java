/*
 * Runs video downloads one at a time. mCurrentTask is the single running task, and mDownloadQueue
 * holds the waiting ones in arrival order. addTaskToQueue starts a task at once when nothing runs
 * and otherwise appends it, and it records the task through DownloadTasksDBUtils in both cases.
 * When the running task finishes, TaskFinishListener starts the head of the queue. bindService
 * binds the downloader service and forwards its connect and disconnect events to the caller's
 * DownloadConnectListener.
 */
package com.galvebex.healthaide.widget.filedownload;

import android.os.Environment;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoDownloadUtils {

  /**
   * Created on the first getInstance call and reused after that.
   */
  private static VideoDownloadUtils instance;

  private List<BaseDownloadTask> mDownloadQueue = new ArrayList<>();

  private BaseDownloadTask mCurrentTask;

  /**
   * One listener instance is shared by every task and attached in addTaskToQueue.
   */
  private BaseDownloadTask.FinishListener mTaskFinishListener = new TaskFinishListener();

  private DownloadTasksDBUtils mDAO = new DownloadTasksDBUtils();

  private DownloadConnectListener mConnectCallBack;

  private FileDownloadConnectListener mConnectListener = new DownloadServiceConnectingListener();

  public static VideoDownloadUtils getInstance() {
    if (instance == null) {
      instance = new VideoDownloadUtils();
    }
    return instance;
  }

  private VideoDownloadUtils() {
  }

  /**
   * Returns null when external storage is not mounted; otherwise a HealthAide/video folder under
   * the external storage root.
   */
  public static String getDownloadDirPath() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      //初始化保存路径
      return Environment.getExternalStorageDirectory().getPath() + File.separator + "HealthAide" + File.separator + "video";
    }
    return null;
  }

  public void bindService(DownloadConnectListener connectCallBack) {

    mConnectCallBack = connectCallBack;

    FileDownloader.getImpl().bindService();

    // Removing the previous listener before adding a fresh one stops repeated bindService calls
    // from registering listeners twice.
    if (mConnectListener != null) {
      FileDownloader.getImpl().removeServiceConnectListener(mConnectListener);
    }
    mConnectListener = new DownloadServiceConnectingListener();
    FileDownloader.getImpl().addServiceConnectListener(mConnectListener);
  }

  public void unBindService() {
    FileDownloader.getImpl().removeServiceConnectListener(mConnectListener);
    // Once this is null, a later bindService skips the removal step and just adds a new listener.
    mConnectListener = null;
  }

  public boolean addTaskToQueue(BaseDownloadTask task, String info) {
    if (task == null) {
      return false;
    }
    // The finish listener is attached before the task can start, so its completion always advances
    // the queue.
    task.addFinishListener(mTaskFinishListener);
    if (mCurrentTask == null) {
      mCurrentTask = task;
      mCurrentTask.start();
    } else {
      mDownloadQueue.add(task);
    }
    // The task is recorded whether it started or was queued, and the result of that insert does
    // not affect the return value.
    mDAO.addTask(task.getUrl(), task.getPath(), info);
    return true;
  }

  /**
   * A queued task is only dropped from the queue; only the current task is actually paused, and
   * mCurrentTask keeps pointing to it.
   */
  public void pauseTask(BaseDownloadTask task) {
    if (mDownloadQueue.contains(task)) {
      mDownloadQueue.remove(task);
    }
    if (task == mCurrentTask) {
      task.pause();
    }

  }

  public void stopAllTasks() {
    if (mDownloadQueue.size() > 0) {
      mDownloadQueue.clear();
    }

    // Clearing mCurrentTask before pauseAll means any finish callback that follows finds no
    // current task and starts nothing.
    if (mCurrentTask != null) {
      mCurrentTask = null;
      FileDownloader.getImpl().pauseAll();
    }
  }

  /**
   * Matches by path rather than by identity, so a different task object for the same file counts
   * as queued; null gives false.
   */
  public boolean isInDownloadQueue(BaseDownloadTask task) {
    boolean isContain = false;
    if (task == null) {
      return isContain;
    }

    for (BaseDownloadTask baseDownloadTask : mDownloadQueue) {
      if (baseDownloadTask.getPath().equals(task.getPath())) {
        isContain = true;
        break;
      }
    }
    return isContain;
  }

  /**
   * Uses the same path rule as isInDownloadQueue, comparing only against the running task.
   */
  public boolean isDownloading(BaseDownloadTask task) {
    if (task != null && mCurrentTask != null && mCurrentTask.getPath().equals(task.getPath())) {
      return true;
    }

    return false;
  }

  public void deleteTask(BaseDownloadTask task) {
    // A running task is paused and replaced by the queue head; a queued task is removed, including
    // every entry with the same path.
    if (isDownloading(task)) {
      mCurrentTask.pause();
      if (mDownloadQueue.size() > 0) {
        mCurrentTask = mDownloadQueue.remove(0);
        mCurrentTask.start();
      }
    } else if (isInDownloadQueue(task)) {
      Iterator<BaseDownloadTask> iterator = mDownloadQueue.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().getPath().equals(task.getPath())) {
          iterator.remove();
        }
      }

    }

    // The file at the task's path is deleted in every case, followed by the database row keyed by
    // url and path.
    boolean res = new File(task.getPath()).delete();
    if (res) {
      Log.i("FileDownload", "delete file success");
    } else {
      Log.i("FileDownload", "delete file fail");
    }
    mDAO.deleteTask(task.getUrl(), task.getPath());
  }

  /**
   * Checks the running task first and then the queue in order, and returns null when no task has
   * this url.
   */
  public BaseDownloadTask getExistTaskBySameUrl(String url) {

    if (mCurrentTask != null && mCurrentTask.getUrl().equals(url)) {
      return mCurrentTask;
    }

    for (BaseDownloadTask baseDownloadTask : mDownloadQueue) {
      if (baseDownloadTask != null && baseDownloadTask.getUrl().equals(url)) {
        return baseDownloadTask;
      }
    }

    return null;
  }


  private class TaskFinishListener implements BaseDownloadTask.FinishListener {
    @Override
    public void over(BaseDownloadTask task) {
      Log.i("FileDownload", "TaskFinishListener");
      // Acts only when the finished task is the current one. It then starts and dequeues the head
      // of the queue, if there is one.
      if (null != mCurrentTask && task == mCurrentTask) {
        mCurrentTask = null;
        if (mDownloadQueue.size() > 0) {
          mCurrentTask = mDownloadQueue.get(0);
          mDownloadQueue.remove(mCurrentTask);
          mCurrentTask.start();
        }
      }
    }
  }

  /**
   * Forwards service events to the callback stored by bindService; nothing happens when that
   * callback is null.
   */
  private class DownloadServiceConnectingListener extends FileDownloadConnectListener {

    @Override
    public void connected() {
      if (mConnectCallBack != null) {
        mConnectCallBack.connected();
      }
    }

    @Override
    public void disconnected() {
      if (mConnectCallBack != null) {
        mConnectCallBack.disconnected();
      }
    }
  }

  public interface DownloadConnectListener {
    void connected();

    void disconnected();
  }
}
