/*
 * Checks the full-screen image viewer: the static redirect starts it with a list of image URIs and
 * a start index, or with a single URI. `open` builds the screen from the last intent started on
 * the application. The index label shows the position counting from one against the total, and it
 * is hidden when there is only one image.
 */
package com.galvebex.healthaide.common.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.widget.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageViewerTest {

    /**
     * Must be called right after a redirect, since it takes the next intent started on the
     * application.
     */
    private static ActivityImageViewer open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityImageViewer.class, intent).setup().get();
    }

    @Test
    public void pagesThroughImagesAndATapCloses() {
        ActivityImageViewer.redirectToActivity(RuntimeEnvironment.getApplication(),
                Arrays.asList("uri:file:///sdcard/a.jpg", "uri:file:///sdcard/b.jpg", "uri:file:///sdcard/c.jpg"), 1);
        ActivityImageViewer viewer = open();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.vp_image_viewer);
        TextView index = (TextView) viewer.findViewById(R.id.tv_image_viewer_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());

        // A tap on any page's photo finishes the viewer; child 0 is simply the first page the
        // pager has attached.
        PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.image);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aSingleImageHasNoIndex() {
        // The single-URI overload leads to a viewer with no index label.
        ActivityImageViewer.redirectToActivity(RuntimeEnvironment.getApplication(), "uri:file:///sdcard/a.jpg");
        assertEquals(View.GONE, open().findViewById(R.id.tv_image_viewer_index).getVisibility());
    }
}
