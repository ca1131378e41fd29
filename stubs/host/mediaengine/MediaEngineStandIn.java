/*
 * Stand-in for the media engine under android.media.MediaPlayer (the device's decoders and network
 * stack), which Robolectric's MediaPlayer lacks: it tells Robolectric what each data source holds.
 *  - a local file that exists: playable, its length read from the file (MP4 "mvhd", Matroska
 *    "Duration"; unknown containers play without an end);
 *  - an http(s) URL: fetched; a 200 answer is playable (an HLS playlist with #EXT-X-ENDLIST lasts
 *    the sum of its #EXTINF, one without is a live stream and does not end), any other answer or
 *    no answer fails on playback with MEDIA_ERROR_IO;
 *  - anything else fails the same way.
 * Playable sources report MEDIA_INFO_VIDEO_RENDERING_START as playback begins (1 ms in).
 * Install once per test (Robolectric resets it after each test) or once in the start host.
 */
package mediaengine;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public final class MediaEngineStandIn {

    /** Length given to sources whose end is unknown (live streams, unknown containers). */
    private static final int ENDLESS = Integer.MAX_VALUE / 2;

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaEngineStandIn::probe);
    }

    private static ShadowMediaPlayer.MediaInfo probe(DataSource source) {
        String location = location(source);
        if (location == null) {
            return null;
        }
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                return playable(fetchLength(location));
            }
            File file = new File(location.startsWith("file://") ? location.substring(7) : location);
            if (file.isFile() && file.length() > 0) {
                return playable(containerLength(Files.readAllBytes(file.toPath())));
            }
        } catch (IOException e) {
            // falls through to the failure
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ENDLESS, 0);
        info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        return info;
    }

    private static ShadowMediaPlayer.MediaInfo playable(int length) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length > 0 ? length : ENDLESS, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return info;
    }

    private static String location(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            Object value = field.get(source);
            return value instanceof String ? (String) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** GETs the URL; the length of a playlist with an end, 0 (unknown) for live playlists and other bodies. */
    private static int fetchLength(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            byte[] body = connection.getInputStream().readAllBytes();
            String text = new String(body, "UTF-8");
            if (!text.startsWith("#EXTM3U")) {
                return containerLength(body);
            }
            if (!text.contains("#EXT-X-ENDLIST")) {
                return 0; // a live playlist
            }
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            return (int) (seconds * 1000);
        } finally {
            connection.disconnect();
        }
    }

    /** Milliseconds from an MP4 movie header or a Matroska segment info; 0 when not found. */
    private static int containerLength(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int i = 4; i + 24 < data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                boolean wide = data[i + 4] == 1;
                int timescale = buffer.getInt(i + (wide ? 24 : 16));
                long duration = wide ? buffer.getLong(i + 28) : buffer.getInt(i + 20) & 0xffffffffL;
                return timescale > 0 ? (int) (duration * 1000 / timescale) : 0;
            }
        }
        long timecodeScale = 1000000;
        for (int i = 0; i + 11 < data.length; i++) {
            if ((data[i] & 0xff) == 0x2a && (data[i + 1] & 0xff) == 0xd7 && (data[i + 2] & 0xff) == 0xb1) {
                int size = (data[i + 3] & 0xff) - 0x80;
                timecodeScale = 0;
                for (int k = 0; k < size && k < 8; k++) {
                    timecodeScale = (timecodeScale << 8) | (data[i + 4 + k] & 0xff);
                }
            }
            if ((data[i] & 0xff) == 0x44 && (data[i + 1] & 0xff) == 0x89) {
                int size = (data[i + 2] & 0xff) - 0x80;
                double ticks = size == 4 ? buffer.getFloat(i + 3) : size == 8 ? buffer.getDouble(i + 3) : 0;
                return (int) (ticks * timecodeScale / 1000000);
            }
        }
        return 0;
    }

    private MediaEngineStandIn() {
    }
}
