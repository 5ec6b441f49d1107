// Stand-in for Android's media stack behind MediaMetadataRetriever, which Robolectric doesn't have: a shadow
// that reads the file's metadata with metadata-extractor. Only the members the plug-in calls.
import android.media.MediaMetadataRetriever;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4SoundDirectory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private Metadata metadata;

    @Implementation
    protected void setDataSource(String path) {
        try {
            metadata = ImageMetadataReader.readMetadata(new File(path));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + path, e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        Mp4Directory mp4 = metadata.getFirstDirectoryOfType(Mp4Directory.class);
        Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return value(mp4, Mp4Directory.TAG_ROTATION);
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                Rational seconds = mp4 == null ? null : mp4.getRational(Mp4Directory.TAG_DURATION_SECONDS);
                return seconds == null ? null : String.valueOf(Math.round(seconds.doubleValue() * 1000));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return value(video, Mp4VideoDirectory.TAG_WIDTH);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return value(video, Mp4VideoDirectory.TAG_HEIGHT);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return video == null ? null : "yes";
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return metadata.containsDirectoryOfType(Mp4SoundDirectory.class) ? "yes" : null;
            // Every other key gives null in this stub, while Android returns values for keys such
            // as the MIME type or bitrate when the file has them.
            default:
                return null;
        }
    }

    private static String value(Directory directory, int tag) {
        Integer value = directory == null ? null : directory.getInteger(tag);
        return value == null ? null : value.toString();
    }
}
