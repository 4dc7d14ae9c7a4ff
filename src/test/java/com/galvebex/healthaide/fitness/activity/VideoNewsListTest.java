/*
 * A Robolectric test for the video list opened from a fitness post: it plays a video online,
 * downloads it, plays the downloaded file and opens a news item. Before the screen starts, load
 * rewrites the data set so its links use the running backend's port. onWifiWithRoom fakes mounted
 * storage with free space and a connected Wi-Fi network, and bindDownloadService binds the
 * download library's service within the test. The test expects the downloaded file in
 * VideoDownloadUtils's download directory under the MD5 of the video URL, and reads its bytes back
 * from there.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayer;
import com.galvebex.healthaide.common.util.volleyimagecache.MD5Utils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.widget.filedownload.VideoDownloadUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoNewsListTest {

    @Test
    public void aVideoPlaysOnlineAndDownloadsForOffline() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = load("fitness-videos");
        onWifiWithRoom();
        bindDownloadService();
        ActivityVideoNewsList.redirectToActivity(RuntimeEnvironment.getApplication(), 102, "燃脂视频");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Waits 2000 ms for the list request, whose postId must be the 102 passed to the redirect.
        ActivityVideoNewsList videos = Robolectric.buildActivity(ActivityVideoNewsList.class, start).setup().get();
        FitnessSession.settle(2000);
        assertEquals("102", backend.lastRequest("posts/get-video-post").fields.get("postId"));

        ListView list = (ListView) videos.findViewById(R.id.lv_video_list);
        View row = list.getChildAt(0);
        // The URL is built from the backend's port because load put that port into every link of
        // the data set.
        String url = "http://127.0.0.1:" + backend.getPort() + "/video/31.mp4";
        row.findViewById(R.id.iv_item_video).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("intent_video_path"));

        // Once the download finishes, the row's status text changes, and tapping the video plays
        // the local file path instead of the URL.
        row.findViewById(R.id.lay_item_video_download).performClick();
        FitnessSession.settle(3000);
        File file = new File(VideoDownloadUtils.getDownloadDirPath(), MD5Utils.md5(url));
        assertEquals("0123456789 the video bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The row is looked up again so the checks see the list's current child view, not the one
        // taken before the download.
        row = list.getChildAt(0);
        assertEquals("点击观看", ((TextView) row.findViewById(R.id.tv_item_video_download_status)).getText().toString());
        row.findViewById(R.id.iv_item_video).performClick();
        assertEquals(file.getPath(), shadowOf(videos).getNextStartedActivity().getStringExtra("intent_video_path"));

        // Clicking list position 1 opens the news detail screen.
        list.performItemClick(null, 1, 0);
        assertEquals(ActivityNewsDetail.class.getName(),
                shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }

    /** Loads a data file whose links name the stand-in's port as PORT. */
    static BackendServer load(String name) throws Exception {
        BackendServer backend = Backend.load(name);
        String text = new String(Files.readAllBytes(new File("src/test/resources/backend/" + name + ".json").toPath()),
                StandardCharsets.UTF_8).replace("PORT", String.valueOf(backend.getPort()));
        File data = File.createTempFile(name, ".json");
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        backend.load(data);
        return backend;
    }

    /**
     * Marks external storage as mounted and reports its directory with all 200000 blocks free and
     * available. It also sets the active network to a connected Wi-Fi connection.
     */
    static void onWifiWithRoom() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 200000, 200000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download service the library binds runs in this process, as its service would on a device. */
    static void bindDownloadService() {
        // setupService creates the library's SeparateProcessService, and its binder is returned to
        // any bindService call for that component name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                service.onBind(intent));
    }
}
