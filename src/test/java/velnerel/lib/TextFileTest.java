/*
 * Checks TextFile in three areas: scene reading from the text asset, newline handling in setText
 * and removeLine, and word wrapping measured with the game canvas's font. Each test gets a fresh
 * TextFile, and setUp points GameView.mContext at the application so that assets resolve.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextFileTest {
    TextFile txt = new TextFile();

    @Before
    public void setUp() {
        GameView.mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsScenesFromTheTxtAsset() {
        assertTrue(txt.read(TextFile.TEXT_DLG, 0));
        // No asset is expected for stage 99, so read reports false.
        assertFalse(txt.read(TextFile.TEXT_STAGE, 99));

        assertTrue(txt.readScene(1));
        assertEquals(2, txt.getIntArg(0));
        assertEquals(30, txt.getIntArg(1));
        // Counts from the position that readScene left, which gives scene 1's two text lines.
        assertEquals(2, txt.countLine(txt.nFilePos));
        assertEquals("The gate is open.", txt.readNextLine());
        assertEquals("Move on.", txt.readNextLine());
        assertNull(txt.readNextLine());

        assertTrue(txt.readScene(2));
        assertEquals(-5, txt.getLongArg(0));
        assertEquals("Well done.\n", txt.readWholeSceneText());
        assertFalse(txt.readScene(7));
        // A missing scene leaves the read position at zero.
        assertEquals(0, txt.nFilePos);

        // A read error is a failure, not a shorter text.
        DataInputStream failing = new DataInputStream(new ByteArrayInputStream("ab".getBytes()) {
            boolean bFailed;
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Throws only once, after the stream has given up both bytes, so the next read
                // meets an error instead of end of stream.
                if (pos == 2 && !bFailed) { bFailed = true; throw new IllegalStateException("read error"); }
                return super.read(b, off, len);
            }
        });
        assertFalse(txt.read(failing, 4));
    }

    @Test
    public void setTextAndRemoveLine() {
        txt.setText("a\r\nb".getBytes());
        assertEquals("a\r\nb", txt.toString());
        // The String form with false ends the text with a newline, which the byte form does not
        // add.
        txt.setText("a\nb\nc", false);
        assertEquals("a\nb\nc\n", txt.toString());
        txt.removeLine(2);
        // Removing two lines leaves three characters, which matches nTotalChar.
        assertEquals("\nc\n", txt.toString());
        assertEquals(3, txt.nTotalChar);
    }

    @Test
    public void autoLineFeedWrapsToTheWidth() {
        // Wrapping measures with this canvas's font, so each width below is a multiple of one x.
        GameView.mGameCanvas = new Graphics(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        float charWidth = GameView.mGameCanvas.fnt_paint.measureText("x");
        txt.setText("<1>\nxxxx xxxx xxxx\n<2>\n", false);
        txt.readScene(1);
        // At ten x widths, the fourteen characters split as "xxxx xxxx " (10) plus "xxxx", which
        // gives 2 lines.
        int nLines = txt.doAutoLineFeed((int) (charWidth * 10), 12, 100, true, false);
        assertEquals(2, nLines);
        txt.readScene(1);
        assertEquals("xxxx xxxx ", txt.readNextLine());
        assertEquals("xxxx", txt.readNextLine());

        // A long word is split with a dash that ends the broken line; counting alone leaves the text.
        String scene = "<1>\nx xxxxxxxxxxxxxxxxxxxx\n<2>\n";
        txt.setText(scene, false);
        txt.readScene(1);
        // With false the lines are only counted, and the text stays as it was set.
        nLines = txt.doAutoLineFeed((int) (charWidth * 14), 12, 100, false, false);
        assertEquals(scene, txt.toString());
        txt.readScene(1);
        assertEquals(nLines, txt.doAutoLineFeed((int) (charWidth * 14), 12, 100, true, false));
        txt.readScene(1);
        assertTrue(txt.readNextLine().endsWith("-"));
        assertTrue(txt.readNextLine().startsWith("x"));
    }
}
