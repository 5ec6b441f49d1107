/*
 * Renders pages of a PDF file into raw ARGB_8888 pixel bytes using Android's PdfRenderer. OpenPdf
 * must succeed before RenderPage or GetPageCount return results, and Close must run before another
 * file can be opened. Each page's pixel size comes from its point size and the requested DPI, then
 * shrinks to fit the configured maximum while keeping the aspect ratio. GetCurrentWidth and
 * GetCurrentHeight report the size of the last rendered page, which callers need to read the
 * returned bytes.
 */
package com.soldarex.solutions.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Renderer {
    /**
     * PDF page sizes are in points, 72 to an inch, so points / 72 * dpi gives pixels.
     */
    private static final int POINTS_PER_INCH = 72;

    private PdfRenderer renderer;
    private Size maxRenderSize;
    private ByteBuffer currentPageBuffer;
    private Size lastRenderedSize = new Size(0, 0);

    public Renderer(int maxWidth, int maxHeight) {
        this.maxRenderSize = new Size(maxWidth, maxHeight);
    }

    public Renderer() {
        // With Integer.MAX_VALUE limits, pages are never scaled down.
        this(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public boolean OpenPdf(String pdfPath) {
        if (this.renderer != null) {
            Log.e("UnityPDF", "Attempted to open a pdf while another pdf is already open. Close the pdf before opening a new pdf.");
            return false;
        }
        ParcelFileDescriptor fd = GetFileDescriptor(pdfPath);
        if (fd == null) {
            return false;
        }
        try {
            this.renderer = new PdfRenderer(fd);
            return true;
        } catch (IOException | SecurityException ex) {
            Log.e("UnityPDF", ex.getLocalizedMessage());
            Log.d("UnityPDF", Log.getStackTraceString(ex));
            // The descriptor is closed here only when opening fails; on success it stays open for
            // the renderer.
            try {
                fd.close();
            } catch (IOException closeEx) {
            }
            return false;
        }
    }

    public void Close() {
        if (this.renderer != null) {
            this.renderer.close();
            this.renderer = null;
        }
    }

    public void SetMaxDimensions(int width, int height) {
        this.maxRenderSize = new Size(width, height);
    }

    public byte[] RenderPage(int pageNum, int dpi) {
        // Returns null when no file is open or the index is at or past the page count.
        if (this.renderer == null || pageNum >= this.renderer.getPageCount()) {
            return null;
        }
        PdfRenderer.Page page = this.renderer.openPage(pageNum);
        this.lastRenderedSize = GetConstrainedDimensions(page, dpi);
        Bitmap bitmap = Bitmap.createBitmap(this.lastRenderedSize.getWidth(), this.lastRenderedSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // flip vertically so the rows come out bottom-up
        Matrix transform = new Matrix();
        // Pixels per point along the width, e.g. 791 / 612 ≈ 1.29 for a letter page constrained to
        // 791 wide. The same factor is used for the height.
        float scaleFactor = (float) this.lastRenderedSize.getWidth() / page.getWidth();
        transform.setScale(scaleFactor, -scaleFactor);
        // The negative y scale maps page content above the bitmap; shifting down by the bitmap
        // height brings it back, so row 0 holds the bottom of the page.
        transform.postTranslate(0.0f, this.lastRenderedSize.getHeight());
        page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        // When the new bitmap has the same byte count as the last one, the old buffer is reused,
        // so an array returned earlier is overwritten by this render.
        if (this.currentPageBuffer != null && this.currentPageBuffer.capacity() == bitmap.getByteCount()) {
            ((Buffer) this.currentPageBuffer).clear();
        } else {
            this.currentPageBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        }
        // Fills width * height * 4 bytes, e.g. 791 * 1024 * 4 = 3,239,936.
        bitmap.copyPixelsToBuffer(this.currentPageBuffer);
        return this.currentPageBuffer.array();
    }

    public int GetCurrentWidth() {
        return this.lastRenderedSize.getWidth();
    }

    public int GetCurrentHeight() {
        return this.lastRenderedSize.getHeight();
    }

    public int GetPageCount() {
        if (this.renderer != null) {
            return this.renderer.getPageCount();
        }
        return 0;
    }

    private ParcelFileDescriptor GetFileDescriptor(String pdfPath) {
        ParcelFileDescriptor fd;
        try {
            fd = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException ex) {
            Log.e("Unity", ex.getLocalizedMessage());
            Log.d("Unity", Log.getStackTraceString(ex));
            fd = null;
        }
        return fd;
    }

    /**
     * The long casts keep the cross-multiplication from overflowing, which the default
     * Integer.MAX_VALUE limits would otherwise cause. The test compares width/maxWidth with
     * height/maxHeight without dividing.
     */
    private Size GetConstrainedDimensions(PdfRenderer.Page page, int dpi) {
        int width = GetWidthAtDPI(page, dpi);
        int height = GetHeightAtDPI(page, dpi);
        // Shrinks the side that is furthest over its limit to that limit and scales the other to match.
        // A 612x792 pt page at 144 dpi is 1224x1584; with a 1024x1024 limit this gives 791x1024.
        if (width > this.maxRenderSize.getWidth()
                && (long) width * this.maxRenderSize.getHeight() >= (long) height * this.maxRenderSize.getWidth()) {
            float ratio = (float) this.maxRenderSize.getWidth() / width;
            int scaledHeight = (int) (ratio * height);
            return new Size(this.maxRenderSize.getWidth(), scaledHeight);
        } else if (height > this.maxRenderSize.getHeight()) {
            float ratio = (float) this.maxRenderSize.getHeight() / height;
            // Truncation drops the fraction, e.g. 1224 * 1024 / 1584 ≈ 791.27 becomes 791.
            int scaledWidth = (int) (ratio * width);
            return new Size(scaledWidth, this.maxRenderSize.getHeight());
        } else {
            return new Size(width, height);
        }
    }

    private int GetWidthAtDPI(PdfRenderer.Page page, int dpi) {
        float scale = (float) page.getWidth() / POINTS_PER_INCH;
        return (int) (scale * dpi);
    }

    private int GetHeightAtDPI(PdfRenderer.Page page, int dpi) {
        float scale = (float) page.getHeight() / POINTS_PER_INCH;
        return (int) (scale * dpi);
    }
}
