// Stand-in for the fade-in TextView library, which no registry here serves.
package believe.cht.fadeintextview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextView whose text, when set from the code, fades in; the listener hears when the fade
 * starts and when it finishes.
 */
public class TextView extends android.widget.TextView {

    private static final long FADE_MILLIS = 1000;

    private TextViewListener listener;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(TextViewListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        super.setText(text);
        final TextViewListener current = listener;
        setAlpha(0f);
        if (current != null) {
            current.onTextStart();
        }
        animate().alpha(1f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onTextFinish();
                }
            }
        });
    }
}
