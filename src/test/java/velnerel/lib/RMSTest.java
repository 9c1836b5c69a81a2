/*
 * Round-trips a save file through RMS under Robolectric. setUp writes an int, a bool, a long and a
 * 16-wide string. The tests read these back, delete the file, and expect a file with one changed
 * byte to be refused.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RMSTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before any RMS call, because the file is resolved through this context, where
        // context.getFileStreamPath finds it.
        GameView.mContext = context;
        RMS rms = new RMS();
        assertTrue(rms.open("save.dat", true));
        rms.writeInt(-7);
        rms.writeBool(true);
        // This equals 1099511627781, so the round trip only passes if the bits above 32 survive.
        rms.writeLong(1L << 40 | 5);
        rms.writeString("hero", 16);
        rms.close();
    }

    @Test
    public void writeReadRoundTripAndDelete() {
        assertTrue(RMS.isExit("save.dat"));
        RMS rms = new RMS();
        assertTrue(rms.open("save.dat", false));
        assertEquals(-7, rms.readInt());
        assertTrue(rms.readBool());
        assertEquals(1L << 40 | 5, rms.readLong());
        // The width must match the 16 passed to writeString in setUp.
        assertEquals("hero", rms.readString(16));
        rms.close();

        RMS.delete("save.dat");
        assertFalse(RMS.isExit("save.dat"));
        assertFalse(new RMS().open("save.dat", false));
    }

    @Test
    public void changedFileIsRefused() throws Exception {
        File file = context.getFileStreamPath("save.dat");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.seek(9);
            int b = f.read();
            f.seek(9);
            // Flips one bit of the byte at offset 9 and leaves the file size unchanged.
            f.write(b ^ 0x10);
        }
        assertFalse(new RMS().open("save.dat", false));
    }
}
