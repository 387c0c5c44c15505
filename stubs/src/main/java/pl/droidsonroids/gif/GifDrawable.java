// Stand-in for android-gif-drawable (its native decoder can't load on the JVM): reads frame delays with javax.imageio, draws nothing.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

public class GifDrawable extends Drawable implements Animatable {
    private final int duration;
    private boolean running;

    public GifDrawable(byte[] bytes) throws IOException {
        duration = readDuration(bytes);
    }

    // Sum of the frame delays in ms; GIF delays are in 1/100 s, in each frame's GraphicControlExtension.
    private static int readDuration(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                throw new IOException("Not a GIF");
            }
            reader.setInput(in);
            int total = 0;
            for (int i = 0, count = reader.getNumImages(true); i < count; i++) {
                Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if ("GraphicControlExtension".equals(node.getNodeName())) {
                        total += Integer.parseInt(((IIOMetadataNode) node).getAttribute("delayTime")) * 10;
                    }
                }
            }
            return total;
        } finally {
            reader.dispose();
        }
    }

    public int getDuration() {
        return duration;
    }

    // Frames are not played on the JVM, so speed changes nothing.
    public void setSpeed(float speed) {
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        // Frames are not rendered on the JVM.
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
