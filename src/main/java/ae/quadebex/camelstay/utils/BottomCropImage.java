/*
 * Image view that scales its drawable to the view's inner width and pins it to the top-left
 * corner, cutting off whatever falls below the view. Each constructor switches to matrix scaling,
 * and the matrix is rebuilt whenever the frame is set.
 */
package ae.quadebex.camelstay.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomCropImage extends AppCompatImageView {
    public BottomCropImage(Context context) {
        super(context);
        setup();
    }

    public BottomCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomCropImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The matrix built in setFrame only takes effect in MATRIX scale mode.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        // Sizing ignores the l, t, r, b arguments and uses measured size minus padding instead.
        final Matrix matrix = getImageMatrix();
        /* Calculate the actual dimensions */
        int mViewWidthActual = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int mViewHeightActual = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int mDrawableHeight = getDrawable().getIntrinsicHeight();
        int mDrawableWidth =  getDrawable().getIntrinsicWidth();

        /* Scale to the view width: shrink the target height, or cut the source height */
        if (mDrawableWidth * mViewHeightActual > mDrawableHeight * mViewWidthActual) {
            // Drawable relatively wider than the view, e.g. 200x100 in 100x100: 20000 > 10000, so
            // the target height becomes 100/200*100 = 50 and the whole image fits the width,
            // leaving space below.
            mViewHeightActual = (int) ((float) mViewWidthActual / mDrawableWidth * mDrawableHeight);
        }
        else {
            // Drawable relatively taller, e.g. 100x200 in 100x100: the source height becomes 100,
            // so only the top half maps onto the view and the rest lies below it.
            mDrawableHeight = (int) (mViewHeightActual / ((float) mViewWidthActual / mDrawableWidth));
        }
        matrix.setRectToRect(new RectF(0, 0, mDrawableWidth, mDrawableHeight), new RectF(0, 0, mViewWidthActual, mViewHeightActual), Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
