/*
 * A TextView whose font is loaded from the asset path given in its typeface XML attribute. Without
 * that attribute it keeps the default font, and in the layout editor the attribute is not read.
 */
package media.tools.pro.volumeboosterpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import media.tool.pro.volumeboosterpro.R;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            String typefaceAssetPath = ta.getString(R.styleable.TypefacedTextView_typeface);

            // The attribute array is recycled as soon as the path has been read, before the asset
            // is loaded.
            ta.recycle();

            if (typefaceAssetPath != null) {
               Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);

               setTypeface(typeface);
            }
        }
    }

}
