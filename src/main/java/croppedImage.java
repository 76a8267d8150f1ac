import java.awt.Image;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * A fully loaded image that pieces are cut from. getPastedCrop lays a piece of another
 * croppedImage over a piece of this one: where the other's pixels are transparent, this one shows.
 */
public class croppedImage {
    Image image;

    public croppedImage(Image i) {
        image = i;
    }

    int[] grab(int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        try {
            new PixelGrabber(image, x, y, w, h, pixels, 0, w).grabPixels();
        } catch (InterruptedException e) {
            ;
        }
        return pixels;
    }

    /**
     * The w by h piece at (x, y) of this image with the w by h piece at (sx, sy) of over pasted on
     * top of it.
     */
    public ImageProducer getPastedCrop(croppedImage over, int x, int y, int w, int h, int sx, int sy) {
        // The two grabs share w and h, so both arrays hold w * h pixels and one index walks them
        // together.
        int[] pixels = grab(x, y, w, h);
        int[] top = over.grab(sx, sy, w, h);
        for (int p = 0; p < pixels.length; p++) {
            // Only an alpha byte of zero lets this image show through; any other alpha, even
            // partial, replaces the pixel whole, with no blending.
            if ((top[p] >>> 24) != 0) pixels[p] = top[p];
        }
        return new MemoryImageSource(w, h, pixels, 0, w);
    }
}
