// Stand-in for Android's PDF renderer (pdfium behind PdfRenderer), which doesn't run under Robolectric: shadows
// of PdfRenderer and its Page that load and draw the document with PDFBox. Only the members the plug-in calls.
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads the whole PDF into PDFBox at construction and gives each opened page the shared document
 * and its index, so page size and drawing come from PDFBox.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private ParcelFileDescriptor input;
    private PDDocument document;

    /** Like Android's, it owns the descriptor from here on and closes it in close(). */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike Android, which throws IllegalStateException while another page is still open,
        // this stub opens pages without that check.
        PdfRenderer.Page page = Shadow.newInstanceOf(PdfRenderer.Page.class);
        ShadowPage shadowPage = Shadow.extract(page);
        shadowPage.document = document;
        shadowPage.index = index;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected int getWidth() {
            return (int) mediaBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) mediaBox().getHeight();
        }

        private PDRectangle mediaBox() {
            return document.getPage(index).getMediaBox();
        }

        /** Draws the page through the caller's matrix onto the bitmap's pixels, on white paper. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // destClip and renderMode are ignored here, while Android clips drawing to destClip
            // and rejects render modes it does not know.
            int width = destination.getWidth();
            int height = destination.getHeight();
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            float[] m = new float[9];
            transform.getValues(m);
            Graphics2D graphics = image.createGraphics();
            graphics.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                    m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
            graphics.setBackground(Color.WHITE);
            new PDFRenderer(document).renderPageToGraphics(index, graphics);
            graphics.dispose();
            image.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
