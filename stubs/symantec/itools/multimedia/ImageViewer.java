/*
 * Stand-in for Symantec's itools ImageViewer component, which no package registry serves. It
 * holds only what the applet calls: it loads the image at the URL it is given and paints it at
 * its top left corner.
 */
package symantec.itools.multimedia;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.net.URL;

public class ImageViewer extends Canvas {
    Image image;

    public void setImageURL(URL url) throws PropertyVetoException {
        image = Toolkit.getDefaultToolkit().getImage(url);
        repaint();
    }

    public void paint(Graphics g) {
        if (image != null) g.drawImage(image, 0, 0, this);
    }
}
