/*
 * Robolectric tests of GameView's scaling, render thread, input mapping and device queries. Screen
 * subclasses GameView the way a game does, painting red and recording what reaches its input
 * hooks. BitmapHolder gives the render thread a bitmap-backed surface, so the drawn frames can be
 * checked pixel by pixel.
 */
package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    /** A game screen as the game subclasses GameView: it paints red and records its input. */
    static class Screen extends GameView {
        /**
         * Last pressed coordinates, last key and last repeated key seen by the hooks.
         */
        int px, py, key, repeated;

        Screen(Context context) {
            super(context, null);
        }

        @Override
        public void OnDraw(Graphics g) {
            g.drawColor(Color.RED);
        }

        @Override
        public boolean onPressed(int x, int y) {
            px = x;
            py = y;
            // Delegates after recording, so GameView's own press handling, which the test checks
            // through fKeyBlock, still runs.
            return super.onPressed(x, y);
        }

        @Override
        public boolean keyPressed(int nKey) {
            key = nKey;
            return true;
        }

        @Override
        public void keyRepeated(int nKey) {
            repeated = nKey;
        }
    }

    /** A surface whose canvas draws into a bitmap, since Robolectric's surface gives none. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Same 1200 by 600 size as getSurfaceFrame, so every frame covers the whole bitmap.
         */
        final Bitmap screen = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        /**
         * Volatile because the render thread increments it while the test thread polls it.
         */
        volatile int posted;

        public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
        public Canvas lockCanvas() { return lockCanvas(null); }
        public void unlockCanvasAndPost(Canvas canvas) { posted++; }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 1200, 600); }
        public Surface getSurface() { return null; }
    }

    Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renderThreadScalesTheBackBufferToTheScreen() throws Exception {
        Screen view = new Screen(context);
        // Metrics of 600 and 1200 give an actRect of 1200 by 600 with scale factors 0.75 and 1.0;
        // setting other metrics afterwards keeps the same back buffer.
        view.setMetrics(600, 1200);
        assertEquals(new Rect(0, 0, 1200, 600), view.actRect);
        assertEquals(0.75f, GameView.rX, 0.001f);
        assertEquals(1.0f, GameView.rY, 0.001f);
        Bitmap buffer = view.mBackBuffer;
        view.setMetrics(1200, 600);
        assertSame(buffer, view.mBackBuffer);

        // SetWindow scales by those factors: x 100 becomes 75 and the right edge (100+200)×0.75
        // becomes 225, while y 60 and height 300 stay unscaled, giving 60 to 360.
        view.SetWindow(100, 60, 200, 300);
        assertEquals(new Rect(75, 60, 225, 360), view.rcDirty);
        // ResetWindow makes the dirty rectangle the whole screen again.
        view.ResetWindow();
        assertEquals(view.actRect, view.rcDirty);

        BitmapHolder holder = new BitmapHolder();
        // The static holder is set before OnResume so that the new render thread draws into the
        // bitmap.
        GameView.mSurfaceHolder = holder;
        view.OnResume();
        // Waits up to five seconds for three posted frames, enough for the paint to reach both
        // bitmaps.
        long end = System.currentTimeMillis() + 5000;
        while (holder.posted < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        view.OnPause();
        // Red at the back buffer's point (450, 300) and at the screen's far corner shows that the
        // frame is drawn and scaled to fill the screen.
        assertEquals(Color.RED, buffer.getPixel(450, 300));
        assertEquals(Color.RED, holder.screen.getPixel(1100, 550));
    }

    @Test
    public void touchAndKeysMapToTheGame() {
        Screen view = new Screen(context);
        // Metrics of 1800 by 1200 halve touch coordinates, so a touch at (900, 600) reaches
        // onPressed as (450, 300).
        view.setMetrics(1800, 1200);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 600, 0);
        assertTrue(view.onTouchEvent(down));
        assertEquals(450, view.px);
        assertEquals(300, view.py);
        assertTrue(view.onPressed(1, 1));
        // Releasing the touch clears fKeyBlock, and a later onReleased call leaves it at 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 900, 600, 0));
        assertEquals(0, view.fKeyBlock);
        view.onReleased(0, 0);
        assertEquals(0, view.fKeyBlock);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is passed to keyPressed and reported as handled.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(KeyEvent.KEYCODE_BACK, view.key);
        view.key = 0;
        // Menu is reported as handled without reaching keyPressed.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MENU, back));
        assertEquals(0, view.key);
        // Key up clears fKeyBlock, and a repeated key goes to keyRepeated.
        view.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, view.fKeyBlock);
        view.onKeyMultiple(KeyEvent.KEYCODE_A, 3, back);
        assertEquals(KeyEvent.KEYCODE_A, view.repeated);
    }

    @Test
    public void deviceFacts() {
        // The static context must be set before the static queries run.
        GameView.mContext = context;
        // Version name and code are both returned as strings, here 1.0 and 1.
        assertEquals("1.0", GameView.getVersionName());
        assertEquals("1", GameView.getVersionCode());
        // The app's own package counts as installed, and an unknown package does not.
        assertTrue(GameView.isInstalledPackage(context.getPackageName()));
        assertFalse(GameView.isInstalledPackage("no.such.app"));

        Locale locale = Locale.getDefault();
        // The language checks follow the default locale, which is shared across the JVM and is
        // therefore restored at the end.
        Locale.setDefault(Locale.KOREA);
        assertTrue(GameView.isKoeanLanguage());
        assertFalse(GameView.isJapaneseLanguage());
        Locale.setDefault(Locale.JAPAN);
        assertTrue(GameView.isJapaneseLanguage());
        Locale.setDefault(locale);

        // doVibration passes its duration in milliseconds to the system vibrator.
        new Screen(context).doVibration(40);
        assertEquals(40, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
