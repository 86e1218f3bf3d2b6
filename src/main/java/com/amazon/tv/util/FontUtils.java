package com.amazon.tv.util;

import android.amazon.res.AmazonInternalHelper;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

/**
 * FontUtils provides a consolidation of functions associated with fonts.
 */
public class FontUtils {

    /**
     * An enum containing the available fonts for use in positioning content.
     *
     * @see FontUtils#getTypeface(int)
     */
    public enum FontType {
        /**
         * Ordinals are the int values accepted by getTypeface(int), so reordering or inserting
         * constants changes what stored ints select. Some names share a typeface: HelveticaNeue
         * with Medium, and Light with UltraLight.
         */
        HelveticaNeue(AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM()),
        HelveticaNeueMedium(AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM()),
        HelveticaNeueBold(AmazonInternalHelper.Typeface.HELVETICA_LT_75Bold()),
        HelveticaNeueLight(AmazonInternalHelper.Typeface.HELVETICA_NE_LT_45Light()),
        HelveticaNeueUltraLight(AmazonInternalHelper.Typeface.HELVETICA_NE_LT_45Light()),
        HelveticaNeueLightItalic(AmazonInternalHelper.Typeface.HELVETICA_LT_56Italic()),
        HelveticaNeueBoldItalic(AmazonInternalHelper.Typeface.HELVETICA_LT_76BoldItalic()),
        /**
         * The device's sans-serif font stands in for Amazon Ember Display, which it does not have.
         */
        AmazonEmberDisplayRegular(Typeface.create("sans-serif", Typeface.NORMAL));

        public final Typeface mTypeface;

        private FontType(Typeface typeface) {
            mTypeface = typeface;
        }

        Typeface getTypeface() {
            return mTypeface;
        }

        private static FontType[] sFontTypes = null;

        /**
         * Gets the font types, calling values() only once.
         *
         * @return The FontType values.
         */
        private synchronized static FontType[] getFontTypes() {
            if (sFontTypes == null) {
                sFontTypes = values();
            }
            return sFontTypes;
        }
    }

    private static final String TAG = FontUtils.class.getSimpleName();

    /**
     * Sets the desired font on the text view.
     */
    public static void setFont(TextView v, Typeface typeface) {
        if (typeface != null) {
            v.setTypeface(typeface);
            // The subpixel flag is added to the existing flags. A null typeface leaves the view
            // unchanged.
            v.setPaintFlags(v.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Sets the desired font on the text view.
     *
     * @deprecated
     */
    @Deprecated
    public static void setFont(TextView v, String fontName) {
        if (fontName != null) {
            // valueOf throws IllegalArgumentException for an unknown name; only a null name falls
            // back to the default.
            setFont(v, FontType.valueOf(fontName).ordinal());
        } else {
            Log.w(TAG, "Fontable without font");
            /*
             * TODO: What should be the default font? We could also throw
             * an error, but that might be a compile time check.
             */
            setFont(v, AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM());
        }
    }

    /**
     * Sets the desired font on the text view.
     */
    public static void setFont(TextView v, int fontTypeValue) {
        setFont(v, getTypeface(fontTypeValue));
    }

    /**
     * Returns the desired typeface.
     *
     * @return the desired typeface.
     */
    public static Typeface getTypeface(int fontTypeValue) {
        FontType fontType = null;
        // Negative and out-of-range values fall back to the default typeface instead of throwing.
        if (fontTypeValue >= 0 && fontTypeValue < FontType.getFontTypes().length) {
            fontType = FontType.getFontTypes()[fontTypeValue];
        }

        Typeface typeface;
        if (fontType == null) {
            Log.w(TAG, "Using default font. Valid font not supplied.");
            // The offending value is logged only when verbose logging is allowed.
            if (Utils.isSafeLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Specified font " + fontTypeValue + " not in FontUtils.FontType");
            }

            /*
             * TODO: What should be the default font? We could also throw
             * an error, but that might be a compile time check.
             */
            typeface = AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM();
        } else {
            typeface = fontType.getTypeface();
        }
        return typeface;
    }
}
