package androidx.lifecycle;

import android.graphics.Typeface;

/**
 * Holds the typeface the dial layers draw their labels with; while it is null they use
 * Typeface.DEFAULT_BOLD.
 */
public final class m1 {

    public static Typeface h;
}
