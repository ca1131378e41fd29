/*
 * Adjusts the music stream volume one step per key release and reports the device's full display
 * size. handleVolumeKey reads a stored lower volume limit and moves the current music volume down
 * or up by one. The result stays between that floor and the stream maximum, and the system volume
 * UI is shown.
 */
package device;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.meltevan.preference.PreferenceStore;

public class DeviceHelper {

    /**
     * 调节音量
     */
    public static void handleVolumeKey(Context context, int keyCode, KeyEvent event) {
        // Only the release acts, so a press-and-release pair changes the volume once rather than
        // twice.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }

        if (keyCode != 156 && keyCode != 157) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int lowerVolume;
        try {
            // A missing or non-numeric stored value makes parseInt throw NumberFormatException,
            // which leaves a floor of 0.
            lowerVolume = Integer.parseInt(PreferenceStore.getValue(context, "lowerVolume"));
        } catch (NumberFormatException e) {
            lowerVolume = 0;
        }

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case 156:
                Log.i("setVolume", "声音减一");
                current--;
                // Example: with a floor of 3 and the volume at 3, key 156 gives 2, which is
                // clamped back to 3.
                if (current < lowerVolume) {
                    current = lowerVolume;
                }
                break;
            case 157:
                Log.i("setVolume", "声音加一");
                current++;
                // Example: with a maximum of 15 and the volume at 15, key 157 gives 16, which is
                // clamped back to 15.
                if (current > maxVolume) {
                    current = maxVolume;
                }
                break;
            default:
                return;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 屏幕宽高
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize gives the whole display, including areas taken by system decorations, as
        // {width, height} in the current orientation.
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }
}
