package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box from the layout that takes the soft keyboard's input for the game.
 */
public class FakeEditText extends EditText {
    public FakeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
