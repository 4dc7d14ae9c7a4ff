/*
 * Runs TaskUploadImages.startUpload over two small files against the backend. Each listener
 * callback is recorded as a string in events, so the whole order of calls can be compared as one
 * list. A normal run must report start, then the signature from welcome/upyun-file, then one
 * progress entry per image, then success with both urls. A refused first image must end the batch
 * with its error and no progress.
 */
package com.galvebex.healthaide.common.util;

import com.galvebex.healthaide.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaskUploadImagesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener calls in the order they arrived, each as short text such as "1/2" or "error
     * <path>".
     */
    private final List<String> events = new ArrayList<>();
    private List<String> paths;

    @Before
    public void setUp() throws Exception {
        // Creates a fresh pair of files in the temporary folder for each test. The rule deletes
        // them afterwards.
        paths = Arrays.asList(image("a.jpg"), image("b.jpg"));
    }

    @Test
    public void uploadsEachImageWithTheSignatureThenGivesAllUrls() throws Exception {
        BackendServer backend = Backend.load("core-upload");
        upload();
        assertEquals(Arrays.asList("start", "secret p-1", "1/2", "2/2", "success 2"), events);
        // The path template passed to startUpload is sent unchanged as the path field of the
        // signature request.
        assertEquals("date/{year}/{random}{.suffix}", backend.lastRequest("welcome/upyun-file").fields.get("path"));
        // The last upload is the second file, b.jpg, and it carries the signature the secret
        // request returned, sig-1.
        BackendServer.Request upload = backend.lastRequest("upload/YOUR_BUCKET");
        assertEquals("sig-1", upload.fields.get("signature"));
        assertEquals("b.jpg", upload.fields.get("file"));
    }

    @Test
    public void aRefusedImageStopsTheBatch() throws Exception {
        Backend.load("core-upload-refused");
        upload();
        // Only the first image's error follows the secret. Neither the second image nor onSuccess
        // is reached.
        assertEquals(Arrays.asList("start", "secret p-1", "error " + paths.get(0)), events);
    }

    private String image(String name) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        return file.getPath();
    }

    private void upload() throws Exception {
        // The callbacks come back asynchronously, so events is only complete after the
        // Backend.idle wait at the end.
        new TaskUploadImages(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue())
                .startUpload(paths, "date/{year}/{random}{.suffix}", new TaskUploadImages.OnUploadImagesListener() {
                    @Override
                    public void onUploadStart() {
                        events.add("start");
                    }

                    @Override
                    public void onGetUpyunSecretSuccess(String policy, String signature) {
                        events.add("secret " + policy);
                    }

                    @Override
                    public void onGetUpyunSecretFail() {
                        events.add("secret fail");
                    }

                    @Override
                    public void onUploadImageError(String imagePath) {
                        events.add("error " + imagePath);
                    }

                    @Override
                    public void onSingleSuccess(int count, int total, String url) {
                        events.add(count + "/" + total);
                    }

                    @Override
                    public void onSuccess(List<String> urls) {
                        events.add("success " + urls.size());
                    }

                    @Override
                    public void onCancelSuccess() {
                        events.add("cancel");
                    }
                });
        // The tests read events right after this wait, so every callback must arrive within 2000
        // ms.
        Backend.idle(2000);
    }
}
