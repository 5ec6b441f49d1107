// Stand-in for Unity's player, which loads these plug-ins and calls them as the game does; Unity is not
// rebuilt. Robolectric's Activity takes the player's place. Started by:
// mvn -B test -Dtest=UnityPlayerStandIn -Dvideo=FILE -Dpdf=FILE [-Ddpi=N] [-Dmax=WxH]
import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.soldarex.solutions.mediametadata.MetaDataRetriever;
import com.soldarex.solutions.pdf.Renderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs as one Robolectric test: takes the video and PDF paths from system properties, prints the
 * retriever's metadata answers, then opens the PDF and prints each page's size and byte count
 * before closing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStandIn {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = System.getProperty("video", "");
        MetaDataRetriever retriever = MetaDataRetriever.getInstance(activity);
        System.out.println("GetVideoRotation: " + retriever.GetVideoRotation(video));
        System.out.println("has audio: " + retriever.GetMetadataValue(video, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        System.out.println("has video: " + retriever.GetMetadataValue(video, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        System.out.println("duration: " + retriever.GetMetadataValue(video, MediaMetadataRetriever.METADATA_KEY_DURATION));
        System.out.println("video width: " + retriever.GetMetadataValue(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        System.out.println("video height: " + retriever.GetMetadataValue(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.SetDataSourceFile(video);
        System.out.println("stored file's duration: " + retriever.GetMetaDataValue(MediaMetadataRetriever.METADATA_KEY_DURATION));
        retriever.destroyInstance();

        Renderer renderer = new Renderer();
        String max = System.getProperty("max");
        if (max != null) {
            String[] size = max.split("x");
            renderer.SetMaxDimensions(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
        System.out.println("OpenPdf: " + renderer.OpenPdf(System.getProperty("pdf", "")));
        System.out.println("GetPageCount: " + renderer.GetPageCount());
        int dpi = Integer.getInteger("dpi", 72);
        for (int i = 0; i < renderer.GetPageCount(); i++) {
            byte[] pixels = renderer.RenderPage(i, dpi);
            System.out.println("page " + i + ": " + renderer.GetCurrentWidth() + "x" + renderer.GetCurrentHeight()
                    + ", " + (pixels == null ? "null" : pixels.length + " bytes"));
        }
        renderer.Close();
    }
}
