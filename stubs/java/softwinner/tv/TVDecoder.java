/*
 * Stand-in for the Allwinner board's TV-in decoder (softwinner.tv.TVDecoder, firmware library with
 * a native driver), which does not exist off the board. Only the members the player calls. It keeps
 * the decoder's state so that a caller (or a test) can read back what was asked of the board.
 */
package softwinner.tv;

import android.view.Surface;

public class TVDecoder {

    /** The decoder of the running process; the board has one TV-in path. */
    private static TVDecoder current;

    private boolean connected;
    private int[] channel;
    private Surface previewDisplay;
    private boolean decoding;
    private int[] color;

    public TVDecoder() {
        current = this;
    }

    public static TVDecoder current() {
        return current;
    }

    /** Connects the TV-in interface, format, channel and system as the driver takes them. */
    public int connect(int interfaceType, int format, int channel, int system) {
        this.channel = new int[] {interfaceType, format, channel, system};
        connected = true;
        return 0;
    }

    public int disconnect() {
        connected = false;
        return 0;
    }

    public void setPreviewDisplay(Surface surface) {
        previewDisplay = surface;
    }

    /** Decoding needs a connected input; it draws into the preview display. */
    public int startDecoder() {
        decoding = connected;
        return decoding ? 0 : -1;
    }

    public int stopDecoder() {
        decoding = false;
        return 0;
    }

    /** Luma, contrast, saturation, hue, 0..100 each. */
    public void setColor(int luma, int contrast, int saturation, int hue) {
        color = new int[] {luma, contrast, saturation, hue};
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDecoding() {
        return decoding;
    }

    public Surface getPreviewDisplay() {
        return previewDisplay;
    }

    public int[] getChannel() {
        return channel;
    }

    public int[] getColor() {
        return color;
    }
}
