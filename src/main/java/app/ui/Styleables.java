package app.ui;

import media.tool.pro.volumeboosterpro.R;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public class Styleables {
    public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
}
