/*
 * Stand-in for the maker's framework helper android.amazon.res.AmazonInternalHelper, whose fonts
 * ship only on the maker's devices. Each typeface is one of the machine's own families.
 */
package android.amazon.res;

public final class AmazonInternalHelper {
    public static final class Typeface {
        public static android.graphics.Typeface HELVETICA_LT_65MEDIUM() {
            return android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL);
        }

        public static android.graphics.Typeface HELVETICA_LT_75Bold() {
            return android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD);
        }

        public static android.graphics.Typeface HELVETICA_NE_LT_45Light() {
            return android.graphics.Typeface.create("sans-serif-light", android.graphics.Typeface.NORMAL);
        }

        public static android.graphics.Typeface HELVETICA_LT_56Italic() {
            return android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.ITALIC);
        }

        public static android.graphics.Typeface HELVETICA_LT_76BoldItalic() {
            return android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD_ITALIC);
        }
    }
}
