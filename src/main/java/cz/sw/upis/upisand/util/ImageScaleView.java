/*
 * Image view that lays out its drawable with its own matrix, scaled up to cover the view, aligned
 * to the bottom and centred horizontally.
 */
package cz.sw.upis.upisand.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageScaleView extends AppCompatImageView {
 public ImageScaleView(Context context) {
        this(context, null);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            float width = r - l;
            float height = b - t;

            float imageWidth = getDrawable().getIntrinsicWidth();
            float imageHeight = getDrawable().getIntrinsicHeight();

            float scale = 1;
            if(width > imageWidth || height > imageHeight) {
                scale = Math.max(width / imageWidth, height / imageHeight);
            }

            imageWidth *= scale;
            imageHeight *= scale;

            Matrix m = getImageMatrix();
            m.setScale(scale, scale, 0, 0);
            m.postTranslate((width - imageWidth) / 2, (height - imageHeight));
            setImageMatrix(m);
        }

        return super.setFrame(l, t, r, b);
    }

}
