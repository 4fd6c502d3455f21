package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A small service badge drawn over an avatar; its color tints the icon.
 */
public class BadgeIconView extends AppCompatImageView {
    private int color;

    public BadgeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    /**
     * Kept as well as applied, so getColor can read it back; setColorFilter(int) tints with
     * SRC_ATOP.
     */
    public void setColor(int color) {
        this.color = color;
        setColorFilter(color);
    }
}
