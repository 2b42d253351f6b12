/*
 * Exercises the media feed, the full-screen image viewer and the refused-device path of
 * MainActivity under Robolectric, against the seeded backend that AppTestCase provides. Each test
 * registers a phone and then opens the main screen. Rows are read straight from the ListView
 * adapter and are found by media type, because the tests do not rely on feed order. drain() runs
 * between each action and its checks, so that the work the action queued has finished before its
 * effects are read.
 */
package com.zenvatra.daycarechannelbase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.MediaEntity;
import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTestCase {

    /**
     * Returns the first row whose MediaEntity has exactly this mediaType, compared
     * case-sensitively with equals. When no row matches it fails the test with an AssertionError
     * instead of returning -1, so callers can use the result directly as a position.
     */
    private int rowOf(ListView list, String mediaType) {
        for (int row = 0; row < list.getCount(); row++) {
            if (((MediaEntity) ((FeedItem) list.getItemAtPosition(row)).data).mediaType.equals(mediaType)) return row;
        }
        throw new AssertionError("no " + mediaType + " row");
    }

    @Test
    public void theMediaListShowsTheImagesAndAVideoDownloadStoresTheFile() throws Exception {
        registerPhone();
        MainActivity main = openMain(4, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        // There are two rows and both rowOf lookups below succeed, so the feed holds exactly one
        // image and one video.
        assertEquals(2, list.getCount());
        assertEquals("Leaves", ((MediaEntity) ((FeedItem) list.getItemAtPosition(rowOf(list, "Image"))).data).title);

        int videoRow = rowOf(list, "Video");
        MediaEntity video = (MediaEntity) ((FeedItem) list.getItemAtPosition(videoRow)).data;
        // The click goes to a row view that the adapter builds on demand with getView, not to one
        // of the list's laid-out children.
        list.getAdapter().getView(videoRow, null, list).findViewById(R.id.video_download_icon).performClick();
        drain();

        // The entity is read back from DAOManager by id, so the check covers the localLink that
        // was persisted and not the object taken before the click.
        File file = new File(DAOManager.getMediaById(video.id).localLink);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The stored file must match the stub video byte for byte, not only exist in the public
        // Downloads directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/video.mp4").toPath()), Files.readAllBytes(file.toPath()));
        // A second getView after the download shows that the row is rebuilt from the updated
        // state: the play icon is shown and the download icon is gone.
        View row = list.getAdapter().getView(videoRow, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_play_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.video_download_icon).getVisibility());
    }

    @Test
    public void anImageTapOpensTheImageFullScreen() throws Exception {
        registerPhone();
        MainActivity main = openMain(4, true);
        ListView list = (ListView) main.findViewById(R.id.list);
        int imageRow = rowOf(list, "Image");
        list.getAdapter().getView(imageRow, null, list).performClick();

        // The viewer is built from the intent that the tap queued on MainActivity, so it gets
        // exactly the extras the tap put in; setup() takes it through create, start and resume.
        ActivityController<ImageDetailActivity> viewer = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.pager);
        String link = ((MediaEntity) ((FeedItem) list.getItemAtPosition(imageRow)).data).link;
        // The pager opens on the page whose URL, from ImageUrls, is the one DaycareUtilities
        // derives from the tapped row's link.
        assertEquals(DaycareUtilities.getImageUrl(link), ImageUrls.getUrls()[pager.getCurrentItem()]);

        // leaving the viewer flushes, then closes its cache
        viewer.pause().stop().destroy();
        drain();
        // The image fetcher's private cache field is read by reflection; null means it was
        // released after destroy.
        assertNull(ReflectionHelpers.getField(viewer.get().getImageFetcher(), "cache"));
    }

    @Test
    public void aRefusedDeviceShowsTheAppDisabledDialogAndItsResetReturnsToRegistration() throws Exception {
        registerPhone();
        // The backend is reset after registration; as the dialog text below shows, the device is
        // then no longer recognised when the main screen syncs.
        backend.reset();
        MainActivity main = openMain(0, true);

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("This phone is no longer registered with the daycare.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        Intent next = shadowOf(main).getNextStartedActivity();
        // Several activities may have been started; intents are dropped until one targets
        // RegistrationActivity or the queue runs out, and the null then fails the assertion.
        while (next != null && !next.getComponent().getClassName().equals(RegistrationActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertTrue(next != null);
        // The reset leaves an empty device id and no stored children.
        assertEquals("", PreferencesManager.getInstance().getDeviceId());
        assertEquals(0, DAOManager.getChildren().size());
    }
}
