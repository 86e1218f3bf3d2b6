/*
 * Shows a panel that takes no input: an optional image and an optional subtitle, laid out side by
 * side or stacked. The constructor reads the text style, sizes, alignments and horizontal margins
 * from the keyboard XML. configureFromBundle sets the subtitle from the input characters and loads
 * the image from another package's resources, then empties the cached bounds. getMinimalBounds
 * recomputes the size when the cache is empty, builds the StaticLayout and has calculateDrawPoint
 * fill the image and text offsets. onDraw uses that layout and those offsets, so getMinimalBounds
 * must run after each configuration and before drawing.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;

/**
 * A keypad of type "information", containing a picture and/or a subtitle
 */
public class InformationKeypad extends AbstractKeypad
{
    private final static String TAG = InformationKeypad.class.getSimpleName();

    /**
     * Fallback text size, passed to getDimensionOrFraction when the XML gives no textSize.
     */
    private final static int DEFAULT_TEXT_SIZE = 28;

    /**
     * In a horizontal layout, an image at least this close to the display width widens the bounds
     * by its full width. Example: display 1920 and image 1850, and 1850 >= 1820.
     */
    private final static int TEXT_MARGIN = 100;

    /**
     * Only left and right are set, from the keyboard's horizontal margins; top and bottom stay 0
     * and are never added to the height.
     */
    private final Rect mPadding = new Rect();

    /**
     * Width and height given to the image's bounds: the XML size, or the loaded image's intrinsic
     * size when the XML gives 0.
     */
    private int mImageWidth;

    private int mImageHeight;
    // The image size the XML gives; 0 takes each image's own size.
    private int mXmlImageWidth;
    private int mXmlImageHeight;

    private int mTextSize;

    private Typeface mTypeface;

    private ColorStateList mTextColor;

    /**
     * Alignment of the lines inside the text layout; getMinimalBounds maps it to Layout.Alignment.
     */
    private HorizontalAlignment mTextAlignment;

    /**
     * How this keypad will be laid out, horizontally or vertically
     */
    private LayoutDirection mLayoutDirection;

    /**
     * If text or image is laid out first.
     */
    private LayoutFirst mLayoutFirst;

    /**
     * Read only by the horizontal placements, to place the text within the bounds' height.
     */
    private VerticalAlignment mTextVerticalPosition;

    /**
     * Read only by the vertical placements.
     */
    private HorizontalAlignment mImageHorizontalPosition;

    /**
     * Read only by the horizontal placements.
     */
    private VerticalAlignment mImageVerticalPosition;

    /**
     * Set up once in the constructor and shared by every StaticLayout built here.
     */
    private final TextPaint mTextPaint = new TextPaint();

    private Drawable mImage;

    /**
     * A null or empty subtitle means no text is laid out, placed or drawn.
     */
    private String mSubTitle;

    /**
     * Offsets from the top-left of the draw area. getMinimalBounds computes them and onDraw reads
     * them.
     */
    private final Point mTextTopLeft = new Point(0, 0);

    private final Point mImageTopLeft = new Point(0, 0);

    private StaticLayout mTextLayout;

    /**
     * Cached size, with left and top always 0. An empty rect means recompute, so a layout whose
     * width or height comes out as 0 is recomputed on every call.
     */
    private final Rect mMinimalBounds = new Rect(0, 0, 0, 0);

    /**
     * The distance between the text and the image
     */
    private int mSpacing;

    /**
     * The XML integer indexes values() directly, so 0 is HORIZONTAL and a value above 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private enum LayoutDirection
    {
        HORIZONTAL, VERTICAL
    }

    /**
     * Indexed by the XML layoutFirst integer; 0 is TEXT_FIRST.
     */
    private enum LayoutFirst
    {
        TEXT_FIRST, IMAGE_FIRST
    }

    /**
     * Indexed by the XML integers; 0 is TOP.
     */
    private enum VerticalAlignment
    {
        TOP, MIDDLE, BOTTOM
    }

    /**
     * Indexed by the XML integers; 0 is LEFT.
     */
    private enum HorizontalAlignment
    {
        LEFT, CENTER, RIGHT
    }

    /**
     * With a null res or parser no attributes are read, so the sizes stay 0 and the enum settings
     * stay null.
     */
    public InformationKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser)
    {
        super(keyboard, res, parser);

        if (res != null && parser != null)
        {
            TypedArray scrollableKeypad = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard_InformationKeypad);
            if (scrollableKeypad != null)
            {
                // read the keypad attributes
                mTypeface = FontUtils.getTypeface(scrollableKeypad.getInteger(
                        R.styleable.Keyboard_InformationKeypad_typeface, -1));
                mTextColor = scrollableKeypad.getColorStateList(R.styleable.Keyboard_InformationKeypad_color);
                // The size may be a dimension or a fraction resolved against the display width.
                mTextSize = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_InformationKeypad_textSize, keyboard.getDisplayWidth(), DEFAULT_TEXT_SIZE);
                mSpacing = scrollableKeypad.getDimensionPixelSize(R.styleable.Keyboard_InformationKeypad_spacing, 0);
                // The XML value is also kept apart, because configureFromBundle overwrites
                // mImageWidth and needs to know whether the XML set a width. Here 0 means not set.
                mImageWidth = mXmlImageWidth = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_InformationKeypad_imageWidth, keyboard.getDisplayWidth(), 0);

                mImageHeight = mXmlImageHeight = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_InformationKeypad_imageHeight, keyboard.getDisplayWidth(), 0);

                // An absent attribute gives 0, the first constant of each enum.
                int idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_layout, 0);
                mLayoutDirection = LayoutDirection.values()[idxAttr];

                idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_textHorizontalAlignment, 0);
                mTextAlignment = HorizontalAlignment.values()[idxAttr];

                // read the alignments of text and image
                idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_textVerticalAlignment, 0);
                mTextVerticalPosition = VerticalAlignment.values()[idxAttr];

                idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_imageHorizontalAlignment, 0);
                mImageHorizontalPosition = HorizontalAlignment.values()[idxAttr];

                idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_imageVerticalAlignment, 0);
                mImageVerticalPosition = VerticalAlignment.values()[idxAttr];

                idxAttr = scrollableKeypad.getInt(R.styleable.Keyboard_InformationKeypad_layoutFirst, 0);
                mLayoutFirst = LayoutFirst.values()[idxAttr];
                // The first array is recycled before the second is obtained from the same parser.
                scrollableKeypad.recycle();
            }
            scrollableKeypad = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
            if (scrollableKeypad != null)
            {
                // default
                mPadding.left = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_keyboardHorizontalMargin, keyboard.getDisplayWidth(), 0);
                mPadding.right = mPadding.left;
                mPadding.left = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_keyboardHorizontalLeftMargin, keyboard.getDisplayWidth(), mPadding.left);
                mPadding.right = AmazonKeyboard.getDimensionOrFraction(scrollableKeypad,
                        R.styleable.Keyboard_keyboardHorizontalRightMargin, keyboard.getDisplayWidth(), mPadding.right);
                scrollableKeypad.recycle();
            }
        }
        mTextPaint.setAntiAlias(true);
        mTextPaint.setSubpixelText(true);
        // Lines are drawn from the left, and the StaticLayout alignment does any centring or right
        // alignment.
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setTextSize(mTextSize);
        if (mTextColor != null) {
            // Only the list's default color is applied; state colors are not used.
            mTextPaint.setColor(mTextColor.getDefaultColor());
        }
    }

    /**
     * No keys to press, so presses are ignored.
     */
    @Override
    public void onSelectionPressed(int repeatCount)
    {
       
    }

    @Override
    public void onSelectionReleased()
    {
        // Nothing to do
    }

    /**
     * Replaces the shown content on each call. The subtitle comes from input, and the image comes
     * from the package name and resource id in the extras.
     */
    @Override
    public void configureFromBundle(Context context, Bundle extras, char[] input)
    {
        // Remove any previously set image or subtitle
        mImage = null;
        mSubTitle = null;

        if (input != null)
        {
            mSubTitle = new String(input);
        }

        AmazonKeyboardView.InputExtras inputExtras = new AmazonKeyboardView.InputExtras(extras);

        // retrieve the Drawable from the received package name and res id
        String package_name = inputExtras.getImagePackageName();
        // Without a package name or context no image is loaded, and mImage stays null from the
        // reset above.
        if (package_name != null && context != null)
        {
            PackageManager package_manager = context.getPackageManager();
            if (package_manager != null)
            {
                try
                {
                    Resources remote_res = package_manager.getResourcesForApplication(package_name);
                    // Both a missing package and a missing resource id are caught and logged
                    // below, and either leaves mImage null.
                    mImage = remote_res.getDrawable(inputExtras.getImageId());
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.w(TAG, "Couldn't retrieve Resource from package '" + package_name + "'");
                }
                catch (Resources.NotFoundException e)
                {
                    Log.w(TAG, "Couldn't retrieve Resource id " + inputExtras.getImageId());
                }
            }
        }

        // A size the XML does not give is taken from each new image.
        if (mImage != null)
        {
            // If width and height were not set in the xml file, reading the dimensions from the drawable file
            if (mXmlImageWidth == 0)
            {
                mImageWidth = mImage.getIntrinsicWidth();
            }
            if (mXmlImageHeight == 0)
            {
                mImageHeight = mImage.getIntrinsicHeight();
            }
        }
        // Emptying the cache forces the next getMinimalBounds call to rebuild the text layout and
        // the draw points for the new content.
        mMinimalBounds.setEmpty();
    }

    /**
     * Without an image, the image size counts as 0. The width includes the left and right padding,
     * and the height does not.
     */
    @Override
    public Rect getMinimalBounds()
    {
        if (mMinimalBounds.isEmpty())
        {
            // initialize it
            int image_width = 0;
            int image_height = 0;
            int disp_width = mParentKeyboard.getDisplayWidth();
            if (mImage != null)
            {
                image_width = mImageWidth;
                image_height = mImageHeight;
                // The image is placed at the origin; onDraw translates the canvas to
                // mImageTopLeft.
                mImage.setBounds(0, 0, image_width, image_height);
            }

            // Stays ALIGN_NORMAL when there is no subtitle.
            Layout.Alignment text_alignment = Layout.Alignment.ALIGN_NORMAL;
            if (!TextUtils.isEmpty(mSubTitle))
            {
                // we need to create the text layout

                // first we need to get the alignment
                switch (mTextAlignment)
                {
                    case LEFT:
                        text_alignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case CENTER:
                        text_alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case RIGHT:
                        text_alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        break;
                    default:
                        break;
                }

            }

            // The wrapping width, and also the text_width given to calculateDrawPoint. In a
            // vertical layout it stays at the display width.
            int width_available = disp_width;
            int text_height = 0;

            if (mLayoutDirection == LayoutDirection.HORIZONTAL)
            {
                // If image is too big for selected horizontal alignment, real image width  added to minimal bounds.
                if (image_width >= (disp_width - TEXT_MARGIN))
                {
                    mMinimalBounds.right = disp_width + image_width + mPadding.left + mPadding.right;
                }
                else
                {
                    // Width here is the display width plus padding. Example: 1920 + 40 + 40 =
                    // 2000.
                    mMinimalBounds.right = disp_width + mPadding.left + mPadding.right;
                }

                // we need to set the text_width
                if (!TextUtils.isEmpty(mSubTitle))
                {
                    // get the available horizontal space for the text
                    width_available = mMinimalBounds.right - (image_width + mSpacing + mPadding.left + mPadding.right);
                    // Text wraps to what the image, spacing and padding leave. Example: 2000 -
                    // (300 + 20 + 40 + 40) = 1600.
                    mTextLayout = new StaticLayout(mSubTitle, mTextPaint, width_available, text_alignment, 1.0f, 0.0f,
                            false);
                    text_height = mTextLayout.getHeight();
                }

                // Side by side, the height is the taller of text and image.
                mMinimalBounds.bottom = Math.max(text_height, image_height);
            }
            else
            {
                // Width is the wider of mImageWidth and the display, plus padding.
                mMinimalBounds.right = Math.max(mImageWidth, disp_width) + mPadding.left + mPadding.right;

                if (!TextUtils.isEmpty(mSubTitle))
                {
                    // Text wraps to the full display width, since it is stacked, not beside the
                    // image.
                    mTextLayout = new StaticLayout(mSubTitle, mTextPaint, width_available, text_alignment, 1.0f, 0.0f,
                            false);
                    text_height = mTextLayout.getHeight();
                }
                // Stacked height. Example: image 200, text 60 and spacing 10 give 270; spacing
                // counts even when one part is absent.
                mMinimalBounds.bottom = image_height + text_height + mSpacing;
            }

            // Runs last because the placement helpers read the bounds just set.
            calculateDrawPoint(image_width, image_height, width_available, text_height);
        }
        return mMinimalBounds;
    }

    /**
     * Calculates the point where the elements(image and text) will be drawn
     * 
     * @param image_width
     *            the real image width
     * @param image_height
     *            the real image height
     * @param text_width
     *            the real text width
     * @param text_height
     *            the real text height
     */
    private void calculateDrawPoint(int image_width, int image_height, int text_width, int text_height)
    {

        // Horizontal TEXT_FIRST puts the text at the left padding and the image against the right
        // padding, and IMAGE_FIRST mirrors this. Vertical IMAGE_FIRST puts the text at the top and
        // the image at the bottom, and TEXT_FIRST reverses them.
        if (mLayoutDirection == LayoutDirection.HORIZONTAL)
        {
            if (mLayoutFirst == LayoutFirst.TEXT_FIRST)
            {
                calculateDrawPointLeftRight(image_width, image_height, text_width, text_height);
            }
            else
            {
                calculateDrawPointRightLeft(image_width, image_height, text_width, text_height);
            }
        }
        else
        {
            if (mLayoutFirst == LayoutFirst.IMAGE_FIRST)
            {
                calculateDrawPointTopBottom(image_width, image_height, text_width, text_height);
            }
            else
            {
                calculateDrawPointBottomTop(image_width, image_height, text_width, text_height);
            }
        }
    }

    
    /**
     * The image's right edge sits on the right padding. Example: 2000 - 300 - 40 = 1660.
     */
    void calculateDrawPointLeftRight(int image_width, int image_height, int text_width, int text_height)
    {
        // text first
        if (mImage != null)
        {
            mImageTopLeft.x = mMinimalBounds.right - image_width - mPadding.right;
            mImageTopLeft.y = calculateVerticalPosition(mImageVerticalPosition, mMinimalBounds.bottom, image_height);
        }

        if (!TextUtils.isEmpty(mSubTitle))
        {
            mTextTopLeft.x = mPadding.left;
            mTextTopLeft.y = calculateVerticalPosition(mTextVerticalPosition, mMinimalBounds.bottom, text_height);
        }
    }

    /**
     * text_width is the wrapping width, so the text's right edge sits on the right padding.
     * Example: 2000 - 1600 - 40 = 360, which is 40 + 300 + 20, just past the image and spacing.
     */
    void calculateDrawPointRightLeft(int image_width, int image_height, int text_width, int text_height)
    {
        // image first
        if (mImage != null)
        {
            mImageTopLeft.x = mPadding.left;
            mImageTopLeft.y = calculateVerticalPosition(mImageVerticalPosition, mMinimalBounds.bottom, image_height);
        }

        if (!TextUtils.isEmpty(mSubTitle))
        {
            mTextTopLeft.x = mMinimalBounds.right - text_width - mPadding.right;
            mTextTopLeft.y = calculateVerticalPosition(mTextVerticalPosition, mMinimalBounds.bottom, text_height);
        }
    }

    /**
     * Text at the top, image flush with the bottom edge. The image's x uses the full bounds width
     * with padding.
     */
    void calculateDrawPointTopBottom(int image_width, int image_height, int text_width, int text_height)
    {
        // image first
        if (mImage != null)
        {
            mImageTopLeft.y = mMinimalBounds.bottom - image_height;
            mImageTopLeft.x = calculateHorizontalPosition(mImageHorizontalPosition, mMinimalBounds.width(), image_width);
        }

        if (!TextUtils.isEmpty(mSubTitle))
        {
            mTextTopLeft.y = 0;
            mTextTopLeft.x = mPadding.left;
        }
    }

    /**
     * Image at the top, text flush with the bottom edge.
     */
    void calculateDrawPointBottomTop(int image_width, int image_height, int text_width, int text_height)
    {
        // text first
        if (mImage != null)
        {
            mImageTopLeft.y = 0;
            mImageTopLeft.x = calculateHorizontalPosition(mImageHorizontalPosition, mMinimalBounds.width(), image_width);
        }
        if (!TextUtils.isEmpty(mSubTitle))
        {
            mTextTopLeft.y = mMinimalBounds.bottom - text_height;
            mTextTopLeft.x = mPadding.left;
        }
    }

    /**
     * TOP gives 0, BOTTOM the whole leftover height and MIDDLE half of it, rounded. Example:
     * available 100 and requested 41 give round(29.5) = 30.
     */
    int calculateVerticalPosition(VerticalAlignment verticalAlignment, int height_available, int height_requested)
    {
        int vertical_top = 0;
        if (verticalAlignment == VerticalAlignment.BOTTOM)
        {
            vertical_top = height_available - height_requested;
        }
        else if (verticalAlignment == VerticalAlignment.MIDDLE)
        {
            vertical_top = Math.round((float) (height_available - height_requested) / 2f);
        }

        return vertical_top;
    }

    /**
     * Unlike the vertical helper, this one keeps the padding. Example: width 2000, padding 40 on
     * each side, request 300: RIGHT gives 1660, CENTER gives 40 + round(1620 / 2) = 850, and LEFT
     * gives 40.
     */
    int calculateHorizontalPosition(HorizontalAlignment horizontalAlignment, int width_available, int width_requested)
    {
        int horizontal_left = 0;
        if (horizontalAlignment == HorizontalAlignment.RIGHT)
        {
            horizontal_left = width_available - mPadding.right - width_requested;
        }
        else if (horizontalAlignment == HorizontalAlignment.CENTER)
        {
            horizontal_left = mPadding.left
                    + Math.round((float) (width_available - mPadding.left - mPadding.right - width_requested) / 2f);
        }
        else
        {
            horizontal_left = mPadding.left;
        }

        return horizontal_left;
    }

    @Override
    public void onDraw(Canvas canvas, Rect area)
    {
        // Each translate is undone in reverse, so the canvas goes back to the caller unchanged.
        canvas.translate(area.left, area.top);

        if (mImage != null)
        {
            canvas.translate(mImageTopLeft.x, mImageTopLeft.y);
            mImage.draw(canvas);
            canvas.translate(-mImageTopLeft.x, -mImageTopLeft.y);
        }
        if (!TextUtils.isEmpty(mSubTitle))
        {
            canvas.translate(mTextTopLeft.x, mTextTopLeft.y);
            // mTextLayout must already exist, built by getMinimalBounds for this subtitle.
            mTextLayout.draw(canvas);
            canvas.translate(-mTextTopLeft.x, -mTextTopLeft.y);
        }
        canvas.translate(-area.left, -area.top);

    }

    @Override
    public int[] getPressedCodes()
    {
        // Has no keys, so it reports no pressed codes.
        return new int[0];
    }

    @Override
    public FocusDirection onFocusChanged(KeyEvent event)
    {
        // Takes no focus, so it gives no focus direction.
        return null;
    }

    @Override
    public boolean hasTargetFocus()
    {
        return false;
    }

    @Override
    public int getTargetFocus()
    {
        return 0;
    }
}
