/*
 * Stand-in for the HiSilicon TV chip behind the native library "hitvjni" (loaded by the tree's
 * com.selnelor.android.tvapi.HitvManager): the native methods of HitvManager, SourceManagerImpl and
 * AudioImpl come here as Robolectric shadows. It keeps the board's state: the inputs that carry a
 * signal, the source shown in each window, each window's rectangle, volume and mute per source.
 * The callers pass the source first and the window second (SourceControl names them the other way).
 * Use: @Config(shadows = {HiSiliconBoard.Manager.class, HiSiliconBoard.Sources.class,
 *      HiSiliconBoard.Audio.class}, instrumentedPackages = "com.selnelor.android.tvapi")
 */
package tvboard;

import com.selnelor.android.tvapi.callback2.RectInfo2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HiSiliconBoard {

    public static final int NONE = -1;

    private static final List<Integer> signals = new ArrayList<>();
    private static final Map<Integer, Integer> windowSource = new HashMap<>();
    private static final Map<Integer, int[]> windowRect = new HashMap<>();
    private static final Map<Integer, Integer> volume = new HashMap<>();
    private static final Map<Integer, Boolean> mute = new HashMap<>();

    /** A board whose given inputs carry a signal, nothing shown yet. */
    public static synchronized void reset(Integer... inputsWithSignal) {
        signals.clear();
        for (Integer input : inputsWithSignal) {
            signals.add(input);
        }
        windowSource.clear();
        windowRect.clear();
        volume.clear();
        mute.clear();
    }

    public static synchronized int sourceOf(int window) {
        Integer source = windowSource.get(window);
        return source == null ? NONE : source;
    }

    /** x, y, w, h of the window, null while full screen. */
    public static synchronized int[] rectOf(int window) {
        return windowRect.get(window);
    }

    @Implements(className = "com.selnelor.android.tvapi.HitvManager", isInAndroidSdk = false)
    public static class Manager {
        @Implementation
        protected static void native_init() {
        }

        @Implementation
        protected void native_setup(Object self) {
        }
    }

    @Implements(className = "com.selnelor.android.tvapi.impl.SourceManagerImpl", isInAndroidSdk = false)
    public static class Sources {
        @Implementation
        protected int selectSourceNative(int source, int window) {
            synchronized (HiSiliconBoard.class) {
                windowSource.put(window, source);
                return 0;
            }
        }

        @Implementation
        protected int getCurSourceIdNative(int window) {
            return sourceOf(window);
        }

        @Implementation
        protected ArrayList<Integer> getAvailSourceListNative() {
            synchronized (HiSiliconBoard.class) {
                return new ArrayList<>(signals);
            }
        }

        /** Takes the source off every window that shows it. */
        @Implementation
        protected int deselectSourceNative(int source, boolean deselect) {
            synchronized (HiSiliconBoard.class) {
                if (deselect) {
                    windowSource.values().removeIf(shown -> shown == source);
                }
                return 0;
            }
        }

        @Implementation
        protected int setWindowRectNative(RectInfo2 rectInfo, int window) {
            int[] rect = {field(rectInfo, "x"), field(rectInfo, "y"), field(rectInfo, "w"), field(rectInfo, "h")};
            synchronized (HiSiliconBoard.class) {
                windowRect.put(window, rect);
                return 0;
            }
        }
    }

    @Implements(className = "com.selnelor.android.tvapi.impl.AudioImpl", isInAndroidSdk = false)
    public static class Audio {
        @Implementation
        protected int setVolumeNative(int source, int value) {
            synchronized (HiSiliconBoard.class) {
                volume.put(source, value);
                return 0;
            }
        }

        @Implementation
        protected int getVolumeNative(int source) {
            synchronized (HiSiliconBoard.class) {
                Integer value = volume.get(source);
                return value == null ? 50 : value;
            }
        }

        @Implementation
        protected int setMuteNative(int source, boolean enable) {
            synchronized (HiSiliconBoard.class) {
                mute.put(source, enable);
                return 0;
            }
        }
    }

    /** Reads an int field of a Java object, as the JNI side does. */
    private static int field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private HiSiliconBoard() {
    }
}
