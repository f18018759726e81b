package d.android.base.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import d.android.base.activity.DApp;
import d.android.base.file.DFile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DCanvasTest {

	private static int px(DCanvas c, int x, int y) {
		return c.getBitmap().getPixel(x, y);
	}

	/** Drawing into a buffer and a sub-canvas, read back as pixels; DColor channels. */
	@Test
	public void drawsIntoBufferAndSubCanvas() {
		DCanvas c = new DCanvas(100, 100);
		c.setBrushColor(DColor.RED);
		// x, y, width, height: pixels 10..29 are filled and 30 stays transparent (0).
		c.fillRect(10, 10, 20, 20);
		// Sub-canvas at (50,50), 50x50, drawing into c's bitmap; its (0,0,10,10) covers 50..59 in
		// c.
		DCanvas sub = new DCanvas(c, 50, 50, 50, 50);
		sub.setBrushColor(DColor.rgb(0, 0, 255));
		sub.fillRect(0, 0, 10, 10);
		c.setFontColor(DColor.BLACK);
		c.setFontSize(30);
		c.drawText("W", 0, 60);
		assertEquals(DColor.RED, px(c, 29, 29));
		assertEquals(0, px(c, 30, 30));
		assertEquals(DColor.BLUE, px(c, 55, 55));
		assertEquals(0, px(c, 61, 61));
		boolean ink = false;
		// The glyph is looked for in rows 60 to 94, below the given y.
		for (int x = 0; x < 40; x++) for (int y = 60; y < 95; y++) ink |= Color.alpha(px(c, x, y)) > 0;
		assertTrue(ink);
		assertEquals(0x12, DColor.getR(0xff123456));
		assertEquals(0x34, DColor.getG(0xff123456));
		assertEquals(0x56, DColor.getB(0xff123456));
	}

	/** Width and height are sizes for ellipses and arcs; a sub-canvas offset is added once. */
	@Test
	public void ellipseAndArcEdges() {
		DCanvas c = new DCanvas(100, 100);
		c.setBrushColor(DColor.RED);
		// Box 60..89 with its centre at 75; (40,40) lies outside.
		c.fillEllipse(60, 60, 30, 30);
		assertEquals(DColor.RED, px(c, 75, 75));
		assertEquals(0, px(c, 40, 40));

		DCanvas d = new DCanvas(100, 100);
		DCanvas sub = new DCanvas(d, 50, 50, 50, 50);
		sub.setBrushColor(DColor.BLUE);
		sub.setPenColor(DColor.GREEN);
		sub.setPenSize(2);
		// In d this box is 50..89: centre (70,70) filled, pen edge near x=51, and nothing on the
		// diagonal above (50,50).
		sub.drawEllipse(0, 0, 40, 40);
		assertEquals(DColor.BLUE, px(d, 70, 70));
		assertTrue(Color.green(px(d, 51, 70)) > 0);
		for (int i = 0; i < 50; i++) assertEquals(0, px(d, i, i));

		DCanvas a = new DCanvas(100, 100);
		a.setPenSize(2);
		// Unfilled full circle in box 20..79: the right edge (79,50) is inked, the inside point
		// (59,40) is not.
		a.drawArc(20, 20, 60, 60, 0, 360, false);
		assertTrue(Color.alpha(px(a, 79, 50)) > 0);
		assertEquals(0, px(a, 59, 40));
	}

	/** The 9-argument draw takes the source rectangle in the source's own coordinates. */
	@Test
	public void drawSpriteSheetCell() {
		DCanvas sheet = new DCanvas(40, 20);
		sheet.setBrushColor(DColor.RED);
		sheet.fillRect(0, 0, 20, 20);
		sheet.setBrushColor(DColor.BLUE);
		sheet.fillRect(20, 0, 20, 20);
		DCanvas dest = new DCanvas(100, 100);
		// The first four numbers pick the source rectangle (the blue cell at 20,0), the last four
		// place it in the sub-canvas, at 50..69 in dest.
		new DCanvas(dest, 50, 50, 50, 50).draw(20, 0, 20, 20, sheet, 0, 0, 20, 20);
		assertEquals(DColor.BLUE, px(dest, 60, 60));
		// The source is a sub-canvas at (20,0); its (0,0,20,20) is the blue cell, scaled to 10x10.
		dest.draw(0, 0, 20, 20, new DCanvas(sheet, 20, 0, 20, 20), 0, 0, 10, 10);
		assertEquals(DColor.BLUE, px(dest, 5, 5));
	}

	/** Underline is switched on and off without dropping anti-aliasing. */
	@Test
	public void fontUnderlineKeepsFlags() {
		DCanvas c = new DCanvas(10, 10);
		c.setFontUnderline(true);
		assertTrue(c.fontPaint.isUnderlineText());
		assertTrue(c.fontPaint.isAntiAlias());
		c.setFontUnderline(false);
		assertFalse(c.fontPaint.isUnderlineText());
	}

	/**
	 * A bitmap saved by DBitmap loads back (decoded, so immutable) into a drawable DCanvas; so do
	 * a file that DCanvas saved and a resource.
	 */
	@Test
	public void saveAndLoadBitmap() {
		DCanvas c = new DCanvas(8, 8);
		c.setBrushColor(DColor.GREEN);
		c.fillRect(0, 0, 4, 4);
		DBitmap.saveToFileInternal(c.getBitmap(), "dcanvas.png");
		Bitmap b = DBitmap.loadFromFileInternal("dcanvas.png");
		// Decoded bitmaps are immutable; loadFromBitmap must still give a canvas that accepts the
		// red fill below.
		assertFalse(b.isMutable());
		DCanvas l = new DCanvas();
		l.loadFromBitmap(b);
		assertEquals(8, l.getWidth());
		assertEquals(DColor.GREEN, px(l, 1, 1));
		l.setBrushColor(DColor.RED);
		l.fillRect(4, 4, 4, 4);
		assertEquals(DColor.RED, px(l, 6, 6));
		c.saveToFile("dcanvas.png");
		DCanvas f = new DCanvas();
		f.loadFromFile("dcanvas.png");
		assertEquals(DColor.GREEN, px(f, 1, 1));
		// The "external" path is relative to the working directory: the file and its empty folders go.
		for (File d = DFile.getExternalFileInfo(DFile.EXTERNAL_SHARED_DEFAULT_PATH, "dcanvas.png"); d != null && d.delete();) {
			d = d.getParentFile();
		}
		DCanvas r = new DCanvas();
		r.loadFromResource(d.android.settlers1.R.drawable.icon);
		assertTrue(r.getBitmap().isMutable());
		assertNotEquals(0, r.getWidth());
		try {
			// The name's format is refused, and the message names the file.
			DBitmap.saveToFileInternal(b, "x.gif");
			throw new AssertionError("gif accepted");
		} catch (RuntimeException e) {
			assertEquals("Unsupported graphics format: x.gif", e.getMessage());
		}
	}
}
