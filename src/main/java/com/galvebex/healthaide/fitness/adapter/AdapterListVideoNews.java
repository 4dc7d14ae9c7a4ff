/*
 * Drives a list that mixes video rows and news rows, and for each video row it shows and controls
 * a file download. getView picks one of two layouts by getItemViewType. For video rows it turns
 * the item's downloadStatus, downloadSoFar and downloadTotal into the status icon, label, progress
 * bar and pause/delete controls. Those fields are set by updateItemStatus from FileDownloader
 * records and the target file, by the click listeners as the user starts, pauses, resumes or
 * deletes, and by VideoDownLoadListener as bytes arrive. Each drawn row also stores an
 * ItemLoadImage by position, so loadImages can fetch network images for a visible range after the
 * public notifyDataSetChanged fires the host's listener.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayer;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.StorageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.util.volleyimagecache.MD5Utils;
import com.galvebex.healthaide.fitness.model.ItemVideoNews;
import com.galvebex.healthaide.widget.filedownload.DownloadStatus;
import com.galvebex.healthaide.widget.filedownload.VideoDownloadUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterListVideoNews extends BaseAdapter {

  /**
   * getViewTypeCount returns 2 to match these two values, so the ListView recycles a convertView
   * only into a position of the same type and the holder's views match that layout.
   */
  private final int TYPE_VIDEO = 0, TYPE_NEWS = 1;

  private Activity mActivity;
  private RequestQueue mQueue;

  private View.OnClickListener mOnPlayOnlineClick, mOnVideoStatusClick, mOnVideoDeleteClick;
  private FileDownloadListener mVideoDownloadListener;
  private ItemLoadImage.OnLoadImagesListener mLoadImageListener;

  private List<ItemVideoNews> mItems;
  /**
   * Image loads waiting to run, keyed by list position; redrawing a position replaces its entry,
   * and loadImages reads a range of them.
   */
  private SparseArray<ItemLoadImage> mLoadImages;
  /**
   * Spins the single shared downloading indicator; getView starts it when a row takes the
   * indicator and cancels it when a row gives it back.
   */
  private ObjectAnimator mAnimator;

  /**
   * One indicator view shared by all rows; a View can have only one parent, so getView detaches it
   * from its previous row before adding it to another.
   */
  private ImageView ivDownloading;

  public AdapterListVideoNews(Activity activity, RequestQueue queue,
      ItemLoadImage.OnLoadImagesListener loadImageListener) {
    super();
    mActivity = activity;
    mQueue = queue;
    mLoadImageListener = loadImageListener;

    mOnPlayOnlineClick = new OnPlayOnlineClickListener();
    mOnVideoStatusClick = new OnVideoStatusClickListener();
    mOnVideoDeleteClick = new OnVideoDeleteClickListener();
    mVideoDownloadListener = new VideoDownLoadListener();

    mItems = new ArrayList<>();
    mLoadImages = new SparseArray<>();
    ivDownloading = new ImageView(mActivity);
    ivDownloading.setImageResource(R.drawable.ic_video_item_downloading);
    // Rotating from 0 to 360 degrees over 1500 ms, with linear interpolation and infinite
    // restarts, gives a continuous spin at constant speed.
    mAnimator = ObjectAnimator.ofFloat(ivDownloading, "rotation", 0.0F, 360.0F)
        .setDuration(1500);
    mAnimator.setInterpolator(new LinearInterpolator());
    mAnimator.setRepeatMode(ObjectAnimator.RESTART);
    mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public ItemVideoNews getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // isVideo decides both the inflated layout and which branch of getView fills the row.
    return getItem(position).isVideo ? TYPE_VIDEO : TYPE_NEWS;
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    View view;
    if (convertView == null) {
      holder = new Holder();
      if (getItemViewType(position) == TYPE_VIDEO) {
        view = View.inflate(mActivity, R.layout.item_list_video_video_type, null);
      } else {
        view = View.inflate(mActivity, R.layout.item_list_video_news_type, null);
      }
      // Only iv, tvTitle and tvContent are used for news rows; the other lookups feed the video
      // branch.
      holder.iv = (ImageView) view.findViewById(R.id.iv_item_video);
      holder.tvTitle = (TextView) view.findViewById(R.id.tv_item_video_title);
      holder.tvContent = (TextView) view.findViewById(R.id.tv_item_video_content);
      holder.layImage = view.findViewById(R.id.lay_item_video_image);
      holder.tvLength = (TextView) view.findViewById(R.id.tv_item_video_length);
      holder.layDownload = (LinearLayout) view.findViewById(R.id.lay_item_video_download);
      holder.ivStatus = (ImageView) view.findViewById(R.id.iv_item_video_download_status);
      holder.tvStatus = (TextView) view.findViewById(R.id.tv_item_video_download_status);
      holder.layPause = view.findViewById(R.id.iv_item_video_download_pause);
      holder.layDelete = view.findViewById(R.id.iv_item_video_download_delete);
      holder.pbDownload = (ProgressBar) view.findViewById(R.id.pb_item_video_download);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (Holder) view.getTag();
    }
    ItemVideoNews item = getItem(position);

    holder.tvTitle.setText(item.title);
    holder.tvContent.setText(item.content);

    if (getItemViewType(position) == TYPE_VIDEO) {
      // Shows a cached image or the default at once; the stored ItemLoadImage lets loadImages
      // fetch the network copy later.
      VolleyUtils.loadImageFromCache(item.image, holder.iv, R.drawable.default_img);
      mLoadImages.append(position, new ItemLoadImage(item.image, holder.iv, R.drawable.default_img));

      ViewGroup.LayoutParams params = holder.layImage.getLayoutParams();
      // The image area's height is 9/16 of the screen width minus 50dp, using integer math. For
      // example, a 1080px screen at density 3 gives 1080 - 150 = 930 and 930 * 9 / 16 = 523.
      params.height = 9 * (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 50)) / 16; // 16：9的宽高比
      holder.layImage.setLayoutParams(params);

      // The shared click listener reads this tag to find the item, because one listener instance
      // serves every row.
      holder.iv.setTag(position);
      holder.iv.setOnClickListener(mOnPlayOnlineClick);

      holder.tvLength.setText(item.videoLength);
      // Refreshes downloadStatus before the branches below read it.
      updateItemStatus(item);
      // When FileDownloader reports a positive total for the task, its live counts replace the
      // stored ones. A zero total keeps the values last written by the callbacks.
      if ((item.downloadTask != null)) {
        long downloadSoFar = FileDownloader.getImpl().getSoFar(item.downloadTask.getDownloadId());
        long total = FileDownloader.getImpl().getTotal(item.downloadTask.getDownloadId());
        if (total > 0) {
          item.downloadSoFar = downloadSoFar;
          item.downloadTotal = total;
        }
      }
      if (item.downloadStatus == DownloadStatus.notExist) { //没有下载记录
        // Rows are recycled, so a row that last showed the spinner returns it, shows its own
        // status icon again and stops the rotation.
        if (holder.layDownload.getChildAt(0) == ivDownloading) {
          holder.layDownload.removeViewAt(0);
          holder.ivStatus.setVisibility(View.VISIBLE);
          mAnimator.cancel();
        }
        holder.ivStatus.setImageResource(R.drawable.ic_video_item_download);
        holder.tvStatus.setText(String.format("下载观看 %s", item.videoSize));
        holder.pbDownload.setVisibility(View.GONE);
        holder.pbDownload.setProgress(0);
        holder.layPause.setVisibility(View.GONE);
        holder.layDelete.setVisibility(View.GONE);
      } else if (item.downloadStatus == DownloadStatus.downloading) {
        // The spinner moves only when it is not already this row's first child, so redrawing the
        // same row does not restart the animation.
        if (holder.layDownload.getChildAt(0) != ivDownloading) {
          holder.ivStatus.setVisibility(View.GONE);
          if (ivDownloading.getParent() != null) {
            ((LinearLayout) ivDownloading.getParent()).removeViewAt(0);
          }
          holder.layDownload.addView(ivDownloading, 0);
          ivDownloading.setLayoutParams(holder.ivStatus.getLayoutParams());
          mAnimator.start();
        }
        // The label reads as initializing when neither a size string nor a total is known, or
        // while FileDownloader reports the task as pending.
        if ((TextUtils.isEmpty(item.videoSize) && (item.downloadTotal == 0))
            || item.downloadTask.getStatus() == FileDownloadStatus.pending) {
          holder.tvStatus.setText("下载中 初始化");
        } else {
          long total;
          // Sizes are shown in whole megabytes by integer division, for example 5,500,000 /
          // 1,048,576 = 5. With no total known, the item's videoSize string is the denominator
          // instead.
          if (item.downloadTotal == 0) {
            holder.tvStatus
                .setText(String
                    .format("下载中 %s/%s", item.downloadSoFar / (1024 * 1024), item.videoSize));
          } else {
            total = item.downloadTotal / (1024 * 1024);
            holder.tvStatus
                .setText(String
                    .format("下载中 %s/%s", item.downloadSoFar / (1024 * 1024), total + "M"));
          }
        }
        holder.pbDownload.setVisibility(View.VISIBLE);
        // Percent is soFar / (total / 100). A total under 100 would make the divisor 0, so it
        // shows 0. For example, total 2,000,000 gives a step of 20,000, and soFar 500,000 gives
        // 25.
        if (item.downloadTotal < 100) {
          holder.pbDownload.setProgress(0);
        } else {
          holder.pbDownload.setProgress((int) (item.downloadSoFar / (item.downloadTotal / 100)));
        }
        holder.layPause.setVisibility(View.VISIBLE);
        holder.layDelete.setVisibility(View.VISIBLE);
      } else if (item.downloadStatus == DownloadStatus.pausing) {
        if (holder.layDownload.getChildAt(0) == ivDownloading) {
          holder.layDownload.removeViewAt(0);
          holder.ivStatus.setVisibility(View.VISIBLE);
          mAnimator.cancel();
        }
        // A paused row keeps its progress and offers resume through the status area; pause is
        // hidden because nothing is running, and delete stays available.
        holder.ivStatus.setImageResource(R.drawable.ic_video_item_download);
        long total;
        if (item.downloadTotal == 0) {
          holder.tvStatus.setText(String
              .format("点击继续 %s/%s", item.downloadSoFar / (1024 * 1024), item.videoSize));
        } else {
          total = item.downloadTotal / (1024 * 1024);
          holder.tvStatus.setText(String
              .format("点击继续 %s/%s", item.downloadSoFar / (1024 * 1024), total + "M"));
        }
        holder.pbDownload.setVisibility(View.VISIBLE);
        if (item.downloadTotal < 100) {
          holder.pbDownload.setProgress(0);
        } else {
          holder.pbDownload.setProgress((int) (item.downloadSoFar / (item.downloadTotal / 100)));
        }
        holder.layPause.setVisibility(View.GONE);
        holder.layDelete.setVisibility(View.VISIBLE);
      } else if (item.downloadStatus == DownloadStatus.exist) {
        if (holder.layDownload.getChildAt(0) == ivDownloading) {
          holder.layDownload.removeViewAt(0);
          holder.ivStatus.setVisibility(View.VISIBLE);
          mAnimator.cancel();
        }
        // The file is complete, so the status area plays it and only delete remains beside it.
        holder.ivStatus.setImageResource(R.drawable.ic_video_item_play);
        holder.tvStatus.setText("点击观看");
        holder.pbDownload.setVisibility(View.GONE);
        holder.layPause.setVisibility(View.GONE);
        holder.layDelete.setVisibility(View.VISIBLE);
      } else if (item.downloadStatus == DownloadStatus.wait) {
        if (holder.layDownload.getChildAt(0) == ivDownloading) {
          holder.layDownload.removeViewAt(0);
          holder.ivStatus.setVisibility(View.VISIBLE);
          mAnimator.cancel();
        }
        // A queued row shows any progress already made; pause stays visible so the user can take
        // it out of the queue.
        holder.ivStatus.setImageResource(R.drawable.ic_video_item_wait);
        if (TextUtils.isEmpty(item.videoSize) && (item.downloadTotal == 0)) {
          holder.tvStatus.setText("等待下载");
        } else {
          long total;
          if (item.downloadTotal == 0) {
            holder.tvStatus
                .setText(String
                    .format("等待下载 %s/%s", item.downloadSoFar / (1024 * 1024), item.videoSize));
          } else {
            total = item.downloadTotal / (1024 * 1024);
            holder.tvStatus
                .setText(String
                    .format("等待下载 %s/%s", item.downloadSoFar / (1024 * 1024), total + "M"));
          }
        }
        holder.pbDownload.setVisibility(View.VISIBLE);
        if (item.downloadTotal < 100) {
          holder.pbDownload.setProgress(0);
        } else {
          holder.pbDownload.setProgress((int) (item.downloadSoFar / (item.downloadTotal / 100)));
        }
        holder.layPause.setVisibility(View.VISIBLE);
        holder.layDelete.setVisibility(View.VISIBLE);
      }
      // Both handlers read the position from these tags, set on every video draw because recycled
      // rows change position.
      holder.layDelete.setTag(position);
      holder.layDelete.setOnClickListener(mOnVideoDeleteClick);
      holder.layDownload.setTag(position);
      holder.layDownload.setOnClickListener(mOnVideoStatusClick);

      //封面高度约为可用宽度的9/16
      ViewGroup.LayoutParams params2 = holder.iv.getLayoutParams();
      // The cover's height is set to 0.56 of the same available width, close to the 9/16 used for
      // the image area above.
      params2.height = (int) (0.56 * (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils
          .dip2px(mActivity, 50)));
      // Hides the content line when it is empty, so recycled rows don't keep stale spacing.
      if (TextUtils.isEmpty(item.content)) {
        holder.tvContent.setVisibility(View.GONE);
      } else {
        holder.tvContent.setVisibility(View.VISIBLE);
      }
    } else if (getItemViewType(position) == TYPE_NEWS) {
      // News rows only get an image, with a different default, and none of the download handling.
      VolleyUtils.loadImageFromCache(item.image, holder.iv, R.drawable.default_pic);
      mLoadImages.append(position, new ItemLoadImage(item.image, holder.iv, R.drawable.default_pic));
    }
    return view;
  }

  /**
   * Does nothing when there is no download directory. It reuses a task VideoDownloadUtils already
   * holds for the same URL, so rows and rebuilt items share one download. Otherwise it builds a
   * FileDownloader task with one automatic retry and this adapter's listener, targeting
   * getItemPath. Creating the task does not start it; the status click queues it through
   * addTaskToQueue.
   */
  private void createDownloadTask(ItemVideoNews item) {
    if (VideoDownloadUtils.getDownloadDirPath() == null) {
      return;
    }
    item.downloadTask = VideoDownloadUtils.getInstance().getExistTaskBySameUrl(item.videoUrl);
    if (item.downloadTask == null) {
      item.downloadTask = FileDownloader.getImpl().create(item.videoUrl)
          .setPath(getItemPath(item))
          .setAutoRetryTimes(1)
          .setListener(mVideoDownloadListener);
    }
  }

  /**
   * Leaves the status unchanged when there is no directory or task. An active download wins over a
   * queued one, and a queued one wins over what is on disk.
   */
  private void updateItemStatus(ItemVideoNews item) {
    if (VideoDownloadUtils.getDownloadDirPath() == null) {
      return;
    }
    if (item.downloadTask == null) {
      return;
    }

    if (VideoDownloadUtils.getInstance().isDownloading(item.downloadTask)) {
      item.downloadStatus = DownloadStatus.downloading;
    } else if (VideoDownloadUtils.getInstance().isInDownloadQueue(item.downloadTask)) {
      item.downloadStatus = DownloadStatus.wait;
    } else {
      if (new File(getItemPath(item)).exists()) {
        long downloadSoFar = FileDownloader.getImpl()
            .getSoFar(item.downloadTask.getDownloadId());
        long total = FileDownloader.getImpl()
            .getTotal(item.downloadTask.getDownloadId());
        // Equal counts mean the file is complete; FileDownloader keeps no record of a completed
        // task (both counts 0) and writes the file at this path only when it completes. Else, if
        // either count is zero there is no usable record. Anything else is a partial download.
        if (downloadSoFar == total) {
          item.downloadStatus = DownloadStatus.exist;
        } else if (downloadSoFar * total == 0) {
          item.downloadStatus = DownloadStatus.notExist;
        } else {
          item.downloadStatus = DownloadStatus.pausing;
        }
      } else {
        item.downloadStatus = DownloadStatus.notExist;
      }
    }
  }

  /**
   * The file name is the MD5 of the URL, so the same URL always maps to the same file. Every
   * caller reaches this only after checking that getDownloadDirPath is not null.
   */
  private String getItemPath(final ItemVideoNews item) {
    return VideoDownloadUtils.getDownloadDirPath() + File.separator + MD5Utils.md5(item.videoUrl);
  }

  /**
   * With no network it only shows a message. On mobile data it asks for confirmation before
   * streaming. On any other connection it opens the player with the remote URL.
   */
  private void playOnlineVideo(final ItemVideoNews item) {
    if (!NetWorkUtils.isNetworkConnected(mActivity)) {
      ToastUtils.show("无法连接网络，请检查网络后再使用在线播放");
    } else if (NetWorkUtils.isMobileConnected(mActivity)) {
      DialogUtils
          .createConfirmDialogHasLocalImage(mActivity, R.drawable.ic_dialog_wifi, "土豪请留步",
              "非WIFI环境播放会消耗流量", "算了", "继续播放",
              new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                  ActivityVideoPlayer
                      .redirectToActivity(mActivity, item.title, item.videoUrl);
                }

                @Override
                public void onCancel() {
                }
              }).show();
    } else {
      ActivityVideoPlayer.redirectToActivity(mActivity, item.title, item.videoUrl);
    }
  }

  /**
   * Removes the task and its file through VideoDownloadUtils and resets the status and byte count.
   * It then builds a fresh task so the row can start again, and redraws without triggering another
   * image load.
   */
  private void deleteTask(ItemVideoNews item) {
    VideoDownloadUtils.getInstance()
        .deleteTask(item.downloadTask);
    item.downloadStatus = DownloadStatus.notExist;
    item.downloadSoFar = 0;
    createDownloadTask(item);
    AdapterListVideoNews.super.notifyDataSetChanged();
  }

  /**
   * The plain redraw also asks the host to load images, which should then call loadImages for the
   * visible range. Internal state changes call super.notifyDataSetChanged to redraw without that.
   */
  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    mLoadImageListener.onLoadImage();
  }

  /**
   * Replaces the whole list, then gives every video item a task and a fresh status before the
   * redraw, so getView reads current state.
   */
  public void notifyDataSetChanged(List<ItemVideoNews> items) {
    mItems.clear();
    mItems.addAll(items);
    for (ItemVideoNews item : mItems) {
      if (item.isVideo) {
        if (item.downloadTask == null) {
          createDownloadTask(item);
        }
        updateItemStatus(item);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Appends a page and prepares only the newly added tail. For example, 20 existing items plus 10
   * new ones processes indices 20 to 29.
   */
  public void notifyDataSetChangedMore(List<ItemVideoNews> items) {
    mItems.addAll(items);
    if (items.size() > 0) {
      for (ItemVideoNews item : mItems.subList(mItems.size() - items.size(), mItems.size())) {
        if (item.isVideo) {
          if (item.downloadTask == null) {
            createDownloadTask(item);
          }
          updateItemStatus(item);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * The range is inclusive at both ends. Positions not yet drawn have no stored load and are
   * skipped.
   */
  public void loadImages(int start, int end) {
    for (int i = start; i <= end; i++) {
      ItemLoadImage li = mLoadImages.get(i);
      if (li != null) {
        VolleyUtils.loadImage(mQueue, li.url, li.iv, li.defaultRes, true, null);
      }
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Caches the row's child views in the view tag so recycled rows skip findViewById. For news
   * rows, the video-only fields are not used.
   */
  static class Holder {

    ImageView iv; // 所有item都有
    TextView tvTitle, tvContent;

    //视频item特有
    View layImage; //视频ListView是根据视频宽度规定视频封面高度
    TextView tvLength;//视频长度
    //下载
    LinearLayout layDownload;
    ImageView ivStatus;
    TextView tvStatus;
    View layPause, layDelete;
    //下载进度
    ProgressBar pbDownload;
  }

  /**
   * A completed download plays from the task's local path; any other state streams online through
   * playOnlineVideo.
   */
  class OnPlayOnlineClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      int position = (int) view.getTag();
      ItemVideoNews item = getItem(position);
      if (item.downloadStatus == DownloadStatus.exist) {
        ActivityVideoPlayer
            .redirectToActivity(mActivity, item.title, item.downloadTask.getPath());
      } else {
        playOnlineVideo(item);
      }
    }
  }

  class OnVideoDeleteClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // The tag was set to the row position in getView.
      int position = (int) view.getTag();
      final ItemVideoNews item = getItem(position);
      // Confirmation is only asked for when bytes have already been downloaded or the file is
      // complete.
      if (item.downloadSoFar != 0 || item.downloadStatus == DownloadStatus.exist) {
        DialogUtils
            .createConfirmDialogWithTitle(mActivity, "删除下载任务",
                "删除任务将同时删除已经下载的文件，继续删除？",
                new DialogUtils.OnDialogButtonClickListener() {
                  @Override
                  public void onConfirm() {
                    deleteTask(item);
                  }

                  @Override
                  public void onCancel() {
                  }
                }).show();
      } else {
        deleteTask(item);
      }
    }
  }

  /**
   * Steps each item's download through its states. Not downloaded and paused both check storage,
   * network and Wi-Fi before queuing, and become wait only if the queue accepts the task.
   * Downloading becomes paused. Waiting becomes paused or not downloaded depending on the file.
   * Complete plays the local file.
   */
  class OnVideoStatusClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      if (VideoDownloadUtils.getDownloadDirPath() == null) {
        ToastUtils.show("下载视频需要sdcard的支持");
        return;
      }
      int position = (int) view.getTag();
      final ItemVideoNews item = getItem(position);
      if (item.downloadStatus == DownloadStatus.notExist) {
        // The free-space threshold is 200 * 1024 * 1024 = 209,715,200 in whatever unit
        // getAvailableBlocks returns.
        if (StorageUtils.getAvailableBlocks() < 200 * 1024 * 1024) {
          ToastUtils.show("存储空间不足，请清理后重试");
        } else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
          ToastUtils.show("无法连接网络，请检查网络后重试");
        } else if (!NetWorkUtils.isWifiConnected(mActivity)) {
          DialogUtils
              .createConfirmDialogHasLocalImage(mActivity, R.drawable.ic_dialog_wifi, "土豪请留步",
                  "非WIFI环境下载会消耗流量", "算了", "继续下载",
                  new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                      // The status changes only when addTaskToQueue reports success, so a rejected
                      // task keeps its old state.
                      if (VideoDownloadUtils.getInstance().addTaskToQueue(item.downloadTask, item.title)) {
                        item.downloadStatus = DownloadStatus.wait;
                      }
                    }

                    @Override
                    public void onCancel() {
                    }
                  }).show();
        } else {
          if (VideoDownloadUtils.getInstance().addTaskToQueue(item.downloadTask, item.title)) {
            item.downloadStatus = DownloadStatus.wait;
          }
        }
      } else if (item.downloadStatus == DownloadStatus.downloading) {
        VideoDownloadUtils.getInstance().pauseTask(item.downloadTask);
        item.downloadStatus = DownloadStatus.pausing;
        // Refreshes item.downloadTask through createDownloadTask, which returns the task still
        // held for this URL or builds a new one, so a later resume has a task to queue.
        createDownloadTask(item);
      } else if (item.downloadStatus == DownloadStatus.pausing) {
        if (StorageUtils.getAvailableBlocks() < 200 * 1024 * 1024) {
          ToastUtils.show("存储空间不足，请清理后重试");
        } else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
          ToastUtils.show("无法连接网络，请检查网络后重试");
        } else if (!NetWorkUtils.isWifiConnected(mActivity)) {
          DialogUtils
              .createConfirmDialogHasLocalImage(mActivity, R.drawable.ic_dialog_wifi, "土豪请留步",
                  "非WIFI环境下载会消耗流量", "算了", "继续下载",
                  new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                      if (VideoDownloadUtils.getInstance().addTaskToQueue(item.downloadTask, item.title)) {
                        item.downloadStatus = DownloadStatus.wait;
                      }
                    }

                    @Override
                    public void onCancel() {
                    }
                  }).show();
        } else {
          if (VideoDownloadUtils.getInstance().addTaskToQueue(item.downloadTask, item.title)) {
            item.downloadStatus = DownloadStatus.wait;
          }
        }
      } else if (item.downloadStatus == DownloadStatus.wait) {
        VideoDownloadUtils.getInstance().pauseTask(item.downloadTask);
        // A file at the target path means partial bytes are on disk, so the row becomes resumable;
        // otherwise it starts over as not downloaded.
        if (new File(getItemPath(item)).exists()) {
          item.downloadStatus = DownloadStatus.pausing;
        } else {
          item.downloadStatus = DownloadStatus.notExist;
        }
        createDownloadTask(item);
      } else if (item.downloadStatus == DownloadStatus.exist) {
        ActivityVideoPlayer
            .redirectToActivity(mActivity, item.title, getItemPath(item));
      }
      // Redraws without the image-load hook. A status changed later inside a dialog callback is
      // drawn on the next redraw.
      AdapterListVideoNews.super.notifyDataSetChanged();
    }
  }

  /**
   * Matches each callback to items by URL, so every item with that URL is updated. Progress marks
   * downloading and stores the counts, completion marks the file present, error pauses and
   * rebuilds the task, and warn recomputes the status. Pending, blockComplete and paused only log.
   */
  class VideoDownLoadListener extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      Log.i("FileDownload", "pending");
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      Log.i("FileDownload", "progress");
      for (ItemVideoNews item : mItems) {
        if (task.getUrl()
            .equals(item.videoUrl)) {
          item.downloadStatus = DownloadStatus.downloading;
          // FileDownloader reports counts as int here; they are widened into the item's long
          // fields that getView formats.
          item.downloadSoFar = soFarBytes;
          item.downloadTotal = totalBytes;
        }
      }
      AdapterListVideoNews.super.notifyDataSetChanged();
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
      Log.i("FileDownload", "blockComplete");
    }

    @Override
    protected void completed(BaseDownloadTask task) {
      Log.i("FileDownload", "completed");

      for (ItemVideoNews item : mItems) {
        if (task.getUrl()
            .equals(item.videoUrl)) {
          item.downloadStatus = DownloadStatus.exist;
        }
      }
      AdapterListVideoNews.super.notifyDataSetChanged();
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      Log.i("FileDownload", "paused");
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
      Log.i("FileDownload", "error");
      for (ItemVideoNews item : mItems) {
        if (task.getUrl()
            .equals(item.videoUrl)) {
          // The failed task is paused and replaced, so the user can retry from the paused state.
          item.downloadStatus = DownloadStatus.pausing;
          VideoDownloadUtils.getInstance().pauseTask(task);
          createDownloadTask(item);
        }
      }
      AdapterListVideoNews.super.notifyDataSetChanged();
    }

    @Override
    protected void warn(BaseDownloadTask task) {
      Log.i("FileDownload", "warn ");
      for (ItemVideoNews item : mItems) {
        if (task.getUrl()
            .equals(item.videoUrl)) {
          // Recomputes the status from the downloader's state and the file on disk.
          updateItemStatus(item);
        }
      }
      AdapterListVideoNews.super.notifyDataSetChanged();
    }
  }

}
