/*
 * Checks the media metadata plug-in under Robolectric, where ShadowMediaMetadataRetriever answers
 * MediaMetadataRetriever's calls from two small MP4 files in the test resources. Each test takes
 * the instance from getInstance with a fresh Activity and destroys it afterwards. The tests cover
 * reading rotation by path, the per-path GetMetadataValue lookup, and the two-step
 * SetDataSourceFile then GetMetaDataValue pair. They also check that getInstance makes a new
 * object after destroyInstance.
 */
package com.soldarex.solutions.mediametadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaDataRetrieverTest {
    // 64x48, 0.2 s; the first has an audio track and rotation 90, the second neither
    private static final String ROTATED = "src/test/resources/rotated.mp4";
    private static final String SILENT = "src/test/resources/silent.mp4";

    private Activity activity;
    private MetaDataRetriever retriever;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        retriever = MetaDataRetriever.getInstance(activity);
    }

    @After
    public void tearDown() {
        // This runs after every test, including the one that destroys and replaces the instance,
        // which is why that test puts its replacement into retriever.
        retriever.destroyInstance();
    }

    @Test
    public void videoRotationIsReadOrMinusOne() {
        assertEquals(90f, retriever.GetVideoRotation(ROTATED), 0f);
        // A file without rotation is expected to give 0, so -1 is left to mean a file that cannot
        // be read.
        assertEquals(0f, retriever.GetVideoRotation(SILENT), 0f);
        // pom.xml is no media file, so reading it fails; the plug-in is expected to report that as
        // -1 rather than throw.
        assertEquals(-1f, retriever.GetVideoRotation("pom.xml"), 0f);
    }

    @Test
    public void metadataValueTurnsYesIntoTrue() {
        // The metadata answers "yes" here, and the plug-in is expected to hand that back as
        // "true"; other values such as the width pass through unchanged.
        assertEquals("true", retriever.GetMetadataValue(ROTATED, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        assertEquals("64", retriever.GetMetadataValue(ROTATED, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        // With no audio track the key yields null, and the null comes through untranslated.
        assertNull(retriever.GetMetadataValue(SILENT, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    @Test
    public void storedFileValueNeedsADataSource() {
        // Nothing is stored before SetDataSourceFile, so the lookup gives null instead of
        // throwing.
        assertNull(retriever.GetMetaDataValue(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.SetDataSourceFile(SILENT);
        assertEquals("48", retriever.GetMetaDataValue(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    @Test
    public void destroyInstanceLetsGetInstanceMakeANewOne() {
        retriever.destroyInstance();
        MetaDataRetriever next = MetaDataRetriever.getInstance(activity);
        assertNotSame(retriever, next);
        assertEquals(90f, next.GetVideoRotation(ROTATED), 0f);
        // The replacement is kept in the field so that tearDown destroys it, not the already
        // destroyed object.
        retriever = next;
    }
}
