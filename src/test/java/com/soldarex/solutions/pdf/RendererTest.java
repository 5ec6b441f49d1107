/*
 * Checks the PDF plug-in Renderer against a two-page document that PDFBox writes into a temporary
 * folder before each test; under Robolectric, the PdfRenderer shadow draws that document with
 * PDFBox as well. The tests make the calls in the order a caller does: OpenPdf and GetPageCount,
 * then RenderPage, reading GetCurrentWidth and GetCurrentHeight after each render, and finally
 * Close. They fix the byte layout of a rendered page, at four bytes a pixel, and how its size
 * follows the dpi and the maximum dimensions.
 */
package com.soldarex.solutions.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String pdf;

    /** Page 0: 200x100 pt, black in its upper left quarter. Page 1: Letter, 612x792 pt. */
    @Before
    public void makePdf() throws Exception {
        File file = folder.newFile("two.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage small = new PDPage(new PDRectangle(200, 100));
            document.addPage(small);
            document.addPage(new PDPage(PDRectangle.LETTER));
            try (PDPageContentStream content = new PDPageContentStream(document, small)) {
                // PDF coordinates start at the lower left, so y 50 to 100 on the 100 pt page is
                // its upper half, and x 0 to 100 its left half.
                content.addRect(0, 50, 100, 50);
                content.fill();
            }
            document.save(file);
        }
        pdf = file.getPath();
    }

    /** The first colour channel of a pixel: 0 for black, 255 for white, whether bytes are RGBA or BGRA. */
    private static int channel(byte[] pixels, int width, int x, int row) {
        return pixels[(row * width + x) * 4] & 0xFF;
    }

    @Test
    public void opensCountsAndCloses() {
        Renderer renderer = new Renderer();
        assertTrue(renderer.OpenPdf(pdf));
        assertEquals(2, renderer.GetPageCount());
        renderer.Close();
        // After Close, the count is expected to drop to 0 and rendering to give null rather than
        // fail.
        assertEquals(0, renderer.GetPageCount());
        assertNull(renderer.RenderPage(0, 72));
    }

    @Test
    public void openFailsWhileOpenOrWithoutAFile() {
        Renderer renderer = new Renderer();
        assertTrue(renderer.OpenPdf(pdf));
        // A second OpenPdf while a document is open is expected to return false rather than
        // replace it.
        assertFalse(renderer.OpenPdf(pdf));
        assertFalse(new Renderer().OpenPdf(folder.getRoot() + "/missing.pdf"));
    }

    @Test
    public void rendersPageBottomUpAtDpi() {
        Renderer renderer = new Renderer();
        renderer.OpenPdf(pdf);
        byte[] pixels = renderer.RenderPage(0, 144);
        // 144 dpi is twice the 72 points per inch of PDF units, so the 200x100 pt page becomes
        // 400x200 pixels, and 400*200*4 bytes gives 320000.
        assertEquals(400, renderer.GetCurrentWidth());
        assertEquals(200, renderer.GetCurrentHeight());
        assertEquals(320000, pixels.length);
        // Row 0 is white and row 199 black at the left edge, although the black rectangle lies in
        // the page's upper half, so the rows run from the page's bottom upwards.
        assertEquals(255, channel(pixels, 400, 0, 0));
        assertEquals(0, channel(pixels, 400, 0, 199));
        // Pixel 399 lies past the rectangle's right edge at pixel 200, so it stays white.
        assertEquals(255, channel(pixels, 400, 399, 199));
    }

    @Test
    public void shrinksToMaximumAndEndsAtLastPage() {
        Renderer renderer = new Renderer(1024, 1024);
        renderer.OpenPdf(pdf);
        renderer.RenderPage(1, 144);
        // Letter at 144 dpi would be 1224x1584; the height limits, so 1024/1584 scales it to 1024
        // and the width to 1224*1024/1584 = 791.27, truncated to 791.
        assertEquals(791, renderer.GetCurrentWidth());
        assertEquals(1024, renderer.GetCurrentHeight());
        // Index 2 is one past the last of the two pages and gives null.
        assertNull(renderer.RenderPage(2, 144));
        renderer.SetMaxDimensions(300, 100);
        renderer.RenderPage(0, 144);
        // Against 300x100, the 400x200 page is limited by its height: 100/200 halves it to
        // 200x100, leaving the width under 300.
        assertEquals(200, renderer.GetCurrentWidth());
        assertEquals(100, renderer.GetCurrentHeight());
    }
}
