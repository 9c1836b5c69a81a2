package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The back buffer's canvas with the game font. reset() brings back the state it had when made.
 */
public class Graphics extends Canvas {
    public Paint fnt_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int HANFONT_WIDTH;
    public int ENGFONT_WIDTH;
    public int FNT_HEIGHT;

    public Graphics(Bitmap bitmap) {
        super(bitmap);
        fnt_paint.setTextSize(12);
        HANFONT_WIDTH = (int) Math.ceil(fnt_paint.measureText("\uac00"));
        ENGFONT_WIDTH = (int) Math.ceil(fnt_paint.measureText("A"));
        Paint.FontMetricsInt fm = fnt_paint.getFontMetricsInt();
        FNT_HEIGHT = fm.descent - fm.ascent;
        save();
    }

    public void reset() {
        restoreToCount(1);
        save();
    }
}
