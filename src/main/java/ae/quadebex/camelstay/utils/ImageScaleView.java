/*
 * Image view that enlarges its drawable just enough to cover the view, then centres it
 * horizontally against the top or bottom edge. The edge comes from a styled attribute read once in
 * the constructor, and setFrame rebuilds the image matrix on every frame change.
 */
package ae.quadebex.camelstay.utils;

import ae.quadebex.camelstay.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageScaleView extends AppCompatImageView {
    /**
     * Anchor used when no attribute set is given.
     */
    private MatrixCropType mMatrixType = MatrixCropType.TOP_CENTER;

    public ImageScaleView(Context context) {
        this(context, null);
    }
    public ImageScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ImageScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageScaleView, 0, 0);
            try {
                // Reads the first attribute of the ImageScaleView styleable, defaulting to 0
                // (TOP_CENTER). recycle runs in finally even if the lookup throws.
                mMatrixType = MatrixCropType.fromValue(a.getInteger(0, 0));
            } finally {
                a.recycle();
            }
        }
    }
    private enum MatrixCropType {
        TOP_CENTER(0), BOTTOM_CENTER(1);

        private int mValue;
        MatrixCropType(int value) {
            mValue = value;
        }

        /**
         * Returns the constant whose value matches; any unmatched integer falls back to
         * BOTTOM_CENTER.
         */
        public static MatrixCropType fromValue(int value) {
            MatrixCropType[] transformTypeArray = MatrixCropType.values();
            for (MatrixCropType transformType : transformTypeArray) {
                if (transformType.mValue == value) {
                    return transformType;
                }
            }
            return BOTTOM_CENTER;
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            float boundWidth = r - l;
            float boundHeight = b - t;
            float contentWidth = getDrawable().getIntrinsicWidth();
            float contentHeight = getDrawable().getIntrinsicHeight();
            float scale = 1f;

            // Only enlarges: a drawable at least as big as the view in both dimensions keeps scale
            // 1. Example: a 300x200 view with a 100x100 drawable gives max(3, 2) = 3, so the
            // content becomes 300x300.
            if (boundWidth > contentWidth || boundHeight > contentHeight) {
                scale = Math.max(boundWidth / contentWidth, boundHeight / contentHeight);
            }
            float scaledContentWidth = contentWidth * scale;
            float scaledContentHeight = contentHeight * scale;
            final Matrix drawMatrix = getImageMatrix();
            drawMatrix.setScale(scale, scale, 0, 0);

            switch (mMatrixType) {
                case TOP_CENTER:
                    // In the 300x300 example the x shift is 0 and the bottom 100 pixels fall
                    // outside the view.
                    drawMatrix.postTranslate((boundWidth - scaledContentWidth) / 2, 0);
                    break;
                case BOTTOM_CENTER:
                    // Shifts up by the excess height, -100 in the example, so the top is cut
                    // instead.
                    drawMatrix.postTranslate((boundWidth - scaledContentWidth) / 2, boundHeight - scaledContentHeight);
                    break;
            }
            setImageMatrix(drawMatrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
