/*
 * Maps sound keys to raw audio resource ids for SoundManager.playKey.
 */
package quavovik.sound;

import com.example.playdispatch.R;

import java.util.HashMap;

public class SoundResource {
    public static final int TEMPERATURE_HIGH = 2;

    public static final int WEAR_FACE_MASK = 52;

    /**
     * playKey ignores any key not put into this map.
     */
    protected static HashMap<Integer, Integer> resourceMap = new HashMap<Integer, Integer>() {{
        put(TEMPERATURE_HIGH, R.raw.temperaturehigh);

        put(WEAR_FACE_MASK, R.raw.pleasewearfacemask);

    }};
}
