/*
 * Stand-in for the device's JPEG encoder behind android.graphics.YuvImage.compressToJpeg (libjpeg in
 * the device's graphics library), which Robolectric's graphics lacks: a Robolectric shadow that
 * writes the NV21 frame's luminance (its Y plane) inside the given rectangle as a grey JPEG of the
 * given quality.
 *
 * Use: @Config(shadows = YuvImageStandIn.class).
 */
package device;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class YuvImageStandIn {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        byte[] data = image.getYuvData();
        int stride = image.getStrides()[0];
        BufferedImage grey = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int luma = data[(rectangle.top + y) * stride + rectangle.left + x] & 0xff;
                grey.getRaster().setSample(x, y, 0, luma);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(grey, null, null), param);
        } finally {
            writer.dispose();
        }
        return true;
    }
}
