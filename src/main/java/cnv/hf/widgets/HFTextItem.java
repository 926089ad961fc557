/*
 * Wraps the TextView held by the base widget and applies text settings read from a storage record:
 * padding taken from a margin rectangle, font face, style and size, colours that change with view
 * state, alignment bit flags, and the text itself. The constructor runs these setters in a fixed
 * order once the base constructor has set up the view and its bound, and changeOrientation runs
 * them again with the record for the new orientation. Text is cached separately for the two
 * orientation codes, so an orientation switch can put back what was last shown. Every colour
 * setter rebuilds the view's colour list.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Text-bearing widget whose underlying view, returned by getObject, must be a TextView or a
 * subclass such as EditText.
 */
public class HFTextItem extends HFBaseWidget {

    // 字体样式
    public final class HFTextTypeFace {
        /**
         * Codes read from the font record's typeface field; any other code also falls back to the
         * default face.
         */
        public static final char eTypeface_Normal = 0;
        public static final char eTypeface_Song = 1;
    }

    // 字体格式
    public final class HFFontStyle {
        /**
         * Values of the font record's style field; setFontStyle maps each to a Typeface style, and
         * other values leave the view's face unchanged.
         */
        public static final char eFontStyle_Normal = 0;// 正常
        public static final char eFontStyle_Bold = 1;// 加粗
        public static final char eFontStyle_Italic = 2;// 字体倾斜
        public static final char eFontStyle_Bold_Italic = 3;// 加粗+倾斜
    }

    // 字体对齐方式
    public final class HFTextAlignment {
        /**
         * Bit flags that may be combined, such as 5 for horizontal centre plus the right flag; 0
         * gives left and top.
         */
        public static final char eAlignment_Defult = 0;
        public static final char eAlignment_HoriCenter = 1;// 水平居中
        public static final char eAlignment_VeriCenter = 2;// 垂直居中
        public static final char eAlignment_HoriRight = 4;// 水平右对齐
        public static final char eAlignment_VeriBottom = 8;// 底部对齐
    }

    /**
     * Absolute rectangle in the same coordinates as the widget bound, not padding amounts;
     * setMargin converts it to padding.
     */
    private HFWidgetRect textMargin;
    private HFWidgetFont textFont;
    /**
     * Raw alignment flags as last passed to setAlign, kept so getAlign returns them unchanged.
     */
    private short textAlign;
    /**
     * A colour of 0 counts as unset, so fully transparent black can't be chosen as a text colour.
     */
    private int normalColor = 0;
    private int clickColor = 0;
    private int focusColor = 0;
    private int selectedColor = 0;
    private int disableColor = 0;
    /**
     * Created on first use by getDifWidth and reused only for measuring text width.
     */
    private Paint mPaint;
    /**
     * Last text set while the orientation code was 2 (portrait) or 1 (landscape);
     * changeOrientation uses these to restore text.
     */
    private CharSequence portraitText = null;
    private CharSequence landscapeText = null;
    /**
     * When false, changeOrientation leaves the text alone and only reapplies layout, colour and
     * font.
     */
    private boolean autoSetText = true;

    /**
     * The parent object is also the storage record for this item; the base constructor must run
     * first so that getBound and getObject are ready for the setters.
     */
    public HFTextItem(Context context, Object pParent) {
        super(context, pParent);
        initTextItemMembers(pParent);
    }

    private void initTextItemMembers(Object pData) {
        // The argument must be a text item storage record or null; any other type throws
        // ClassCastException, and null skips all setup.
        HFWidgetStorage.HFTextItemStorage pTextItem = (HFWidgetStorage.HFTextItemStorage) pData;
        if (pTextItem != null) {
            setMargin(pTextItem.getMargin());
            setFont(pTextItem.getFont());
            // 颜色
            setNormalColor(pTextItem.getNormalColor());
            setClickColor(pTextItem.getClickColor());
            setFocusColor(pTextItem.getFocusColor());
            setDisableColor(pTextItem.getDisableColor());
            setSelectedColor(pTextItem.getFocusColor());

            // Hint颜色
            if (this instanceof HFEditWidget) {
                // For edit widgets the record's border colour serves as the hint colour, with -1
                // meaning none is set.
                int nHintTextColor = pTextItem.getBorderColor();
                if (nHintTextColor != -1) {
                    // Splits the packed value into bytes and drops the alpha byte, so the hint is
                    // opaque; 0x80336699 gives red 0x33, green 0x66, blue 0x99.
                    int nBlue = nHintTextColor & 0x000000ff;
                    int nGreen = (nHintTextColor >> 8) & 0x000000ff;
                    int nRed = (nHintTextColor >> 16) & 0x000000ff;

                    final HFEditWidget edtWidget = (HFEditWidget) this;
                    edtWidget.setHintTextColor(Color.rgb(nRed, nGreen, nBlue));
                }
            }
            // Alignment and text come after margin and font, so the first text is laid out with
            // final padding, gravity and size.
            setAlign(pTextItem.getAlign());
            setText(pTextItem.getText());
        }
    }

    protected TextView getTextView() {
        return (TextView) getObject();
    }

    public CharSequence getText() {
        return getTextView().getText();
    }

    public void setText(CharSequence pText) {
        // Orientation code 2 caches into the portrait slot and 1 into the landscape slot; any
        // other code shows the text without caching it.
        if (HFModesManager.getOrientation() == 2) {
            portraitText = pText;
        } else if (HFModesManager.getOrientation() == 1) {
            landscapeText = pText;
        }
        getTextView().setText(pText);
    }

    /**
     * 功能：设置文字，文字居中
     */
    public void setText(CharSequence pText, boolean isAutoAlign) {
        // The previous text for the current orientation is what the new width is compared with; if
        // it is null, or the code is neither 1 nor 2, the old width counts as 0.
        CharSequence lastText = null;
        if (HFModesManager.getOrientation() == 2) {
            lastText = portraitText;
            portraitText = pText;
        } else if (HFModesManager.getOrientation() == 1) {
            lastText = landscapeText;
            landscapeText = pText;
        }

        if (isAutoAlign) {
            // Half the change in width at the view's current pixel text size; buttons move their
            // images by the same amount so they stay beside the text.
            int dif = getDifWidth(lastText, pText, (int) getTextView()
                    .getTextSize());
            if (this instanceof HFButtonWidget) {
                ((HFButtonWidget) this).moveImageList(dif, 0);
            }
            TextView t = getTextView();
            // Taking dif from left padding moves a centred text's start left by half its growth,
            // so its centre stays put; padding can go negative if the text grows much.
            t.setPadding(t.getPaddingLeft() - dif, t.getPaddingTop(),
                    t.getPaddingRight(), t.getPaddingBottom());
        }
        getTextView().setText(pText);
    }

    public HFWidgetRect getMargin() {
        return textMargin;
    }

    @Override
    public void setEnabled(boolean bEnabled) {
        // The colour list's default entry depends on the enabled state when it is built, so it
        // must be rebuilt after each enable change.
        super.setEnabled(bEnabled);
        setTextColor();
    }

    public void setMargin(HFWidgetRect vMargin) {
        textMargin = vMargin;
        // padding is the count of pxs, set px to padding
        HFWidgetBound pBound = getBound();
        if (vMargin != null && pBound != null) {
            // Padding is the gap between bound and margin edges, where right and bottom are
            // inclusive; a bound with left 10 and width 100 ends at 109, so a margin from 15 to
            // 100 gives left 5 and right 9.
            int nLeftPadding = vMargin.getLeft() - pBound.getLeft();
            int nTopPadding = vMargin.getTop() - pBound.getTop();
            int nRightPadding = pBound.getLeft() + pBound.getWidth() - 1
                    - vMargin.getRight();
            int nBottomPadding = pBound.getTop() + pBound.getHeight() - 1
                    - vMargin.getBottom();

            // A margin outside the bound would give negative padding; each side is clamped to 0
            // instead.
            if (nLeftPadding < 0) {
                nLeftPadding = 0;
            }
            if (nTopPadding < 0) {
                nTopPadding = 0;
            }
            if (nRightPadding < 0) {
                nRightPadding = 0;
            }
            if (nBottomPadding < 0) {
                nBottomPadding = 0;
            }
            getTextView().setPadding(nLeftPadding, nTopPadding, nRightPadding,
                    nBottomPadding);
        }
    }

    public HFWidgetFont getFont() {
        return textFont;
    }

    private void setFontStyle(final HFWidgetFont vFontItem) {
        TextView pTextView = getTextView();
        if (pTextView == null || vFontItem == null) {
            return;
        }

        int nFontType = vFontItem.getTypeface();// 字体样式,宋体，黑体
        Typeface typeFace = null;
        // Picks a face from the typeface code; the style is applied on top in the second switch.
        switch (nFontType) {
            case HFTextTypeFace.eTypeface_Normal:
                typeFace = Typeface.DEFAULT;
                break;
            case HFTextTypeFace.eTypeface_Song:
                typeFace = Typeface.create("\u5b8b\u4f53", Typeface.NORMAL);
                break;
            default:
                typeFace = Typeface.DEFAULT;
                break;
        }

        // 如果该值为空，表示系统没有找到该字体
        if (typeFace == null) {
            typeFace = Typeface.DEFAULT;
        }

        int nFontStyle = vFontItem.getStyle();// 字体格式，加粗，斜体等
        switch (nFontStyle) {
            // Normal style applies the chosen typeface without bold or italic when that face is
            // not the default one or the view shows bold or italic; otherwise the view keeps its
            // own face. Style values outside 0..3 change nothing.
            case HFFontStyle.eFontStyle_Normal:
                if (typeFace != Typeface.DEFAULT || (pTextView.getTypeface() != null
                        && pTextView.getTypeface().getStyle() != Typeface.NORMAL)) {
                    pTextView.setTypeface(typeFace, Typeface.NORMAL);
                }
                break;
            case HFFontStyle.eFontStyle_Bold:
                pTextView.setTypeface(typeFace, Typeface.BOLD);
                break;
            case HFFontStyle.eFontStyle_Italic:
                pTextView.setTypeface(typeFace, Typeface.ITALIC);
                break;
            case HFFontStyle.eFontStyle_Bold_Italic:
                pTextView.setTypeface(typeFace, Typeface.BOLD_ITALIC);
                break;
        }
    }

    /**
     * Rewrites the size inside the given font object in place with the result of px2sp, so the
     * caller's object is changed and later reads see the converted value.
     */
    public void convertFont(HFWidgetFont vFontItem) {
        if (vFontItem != null) {
            float fPx = HFUnitsUtils.px2sp(vFontItem.getSize());
            vFontItem.setSize(fPx);
        }
    }

    /**
     * Stores the font even when null, but only a non-null font changes the view; its size is
     * applied as raw pixels.
     */
    public void setFont(HFWidgetFont vFontItem) {
        textFont = vFontItem;
        if (vFontItem != null) {
            setFontStyle(textFont);
            // 单位：像素
            getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textFont.getSize());
        }
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int vNormalColor) {
        normalColor = vNormalColor;

        setTextColor();
    }

    public int getClickColor() {
        return clickColor;
    }

    public void setClickColor(int vClickColor) {
        clickColor = vClickColor;
        setTextColor();
    }

    public int getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(int vFocusColor) {
        focusColor = vFocusColor;

        setTextColor();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int vSelectedColor) {
        selectedColor = vSelectedColor;
        setTextColor();
    }

    public int getDisableColor() {
        return disableColor;
    }

    public void setDisableColor(int vDisableColor) {
        disableColor = vDisableColor;
        setTextColor();
    }

    public int getAlign() {
        return textAlign;
    }

    public void setAlign(int align) {
        textAlign = (short) align;

        // 水平对齐
        int nH = 0;
        // Centre wins over right when both flags are set, and vertical centre wins over bottom; 5
        // gives horizontal centre with top, 10 gives left with vertical centre.
        if ((align & HFTextAlignment.eAlignment_HoriCenter) == HFTextAlignment.eAlignment_HoriCenter) {
            nH |= Gravity.CENTER_HORIZONTAL;
        } else if ((align & HFTextAlignment.eAlignment_HoriRight) == HFTextAlignment.eAlignment_HoriRight) {
            nH |= Gravity.RIGHT;
        } else {
            nH |= Gravity.LEFT;// 默认左对齐
        }

        // 垂直对齐
        int nV = 0;
        if ((align & HFTextAlignment.eAlignment_VeriCenter) == HFTextAlignment.eAlignment_VeriCenter) {
            nV |= Gravity.CENTER_VERTICAL;
        } else if ((align & HFTextAlignment.eAlignment_VeriBottom) == HFTextAlignment.eAlignment_VeriBottom) {

            nV |= Gravity.BOTTOM;

        } else {
            nV |= Gravity.TOP;// 默认顶对齐
        }

        // Both axes are always set, so any gravity the view had before is replaced.
        getTextView().setGravity(nH | nV);
    }

    /**
     * Writes the private cursor drawable field of TextView through reflection, because it is
     * declared on TextView and not on its subclasses.
     */
    public void setCursorResource(int vResID) {
        // 通过反射修改TextView的mCursorDrawableRes
        View mView = getObject();
        if (mView != null) {
            Class<?> classType = null;
            // For an EditText the field is looked up on the direct superclass, which for a plain
            // EditText is TextView; a deeper subclass would not declare it there.
            if (mView instanceof EditText) {
                classType = mView.getClass().getSuperclass();
            } else if (mView instanceof TextView) {
                classType = mView.getClass();
            }

            if (classType != null) {
                try {
                    // getDeclaredField throws rather than returning null when the field is absent,
                    // so that case ends in the catch blocks below.
                    Field mCursorDrawableRes = classType
                            .getDeclaredField("mCursorDrawableRes");
                    if (mCursorDrawableRes != null) {
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.setInt(mView, vResID);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ColorStateList getColorStateList() {
        ColorStateList colorStateList = null;

        // A ColorStateList picks the first entry whose states all match, so order matters: pressed
        // before selected or focused, and those before plain enabled.
        if (normalColor != 0 && clickColor != 0 && focusColor != 0
                && disableColor != 0) {
            int n = 0;
            int[] colors = new int[7];
            int[][] states = new int[7][];
            states[n] = new int[]{android.R.attr.state_pressed,
                    android.R.attr.state_enabled};
            colors[n++] = clickColor;
            states[n] = new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_selected};
            colors[n++] = focusColor;
            states[n] = new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_focused};
            colors[n++] = focusColor;
            states[n] = new int[]{android.R.attr.state_enabled};
            colors[n++] = normalColor;
            states[n] = new int[]{android.R.attr.state_focused};
            colors[n++] = focusColor;
            // In this full list a window-focused view that matched no earlier entry, which means
            // it is disabled, shows disableColor.
            states[n] = new int[]{android.R.attr.state_window_focused};
            colors[n++] = disableColor;
            states[n] = new int[]{};
            // 默认状态颜色随当前部件的enable而定
            if (!getObject().isEnabled()) {
                colors[n++] = disableColor;
            } else {
                colors[n++] = normalColor;
            }
            colorStateList = new ColorStateList(states, colors);
        } else {
            // Without a disable colour the same order is used, but the window-focused and default
            // entries fall back to normalColor.
            if (normalColor != 0 && clickColor != 0 && focusColor != 0) {
                int n = 0;
                int[] colors = new int[7];
                int[][] states = new int[7][];
                states[n] = new int[]{android.R.attr.state_pressed,
                        android.R.attr.state_enabled};
                colors[n++] = clickColor;
                states[n] = new int[]{android.R.attr.state_enabled,
                        android.R.attr.state_selected};
                colors[n++] = focusColor;
                states[n] = new int[]{android.R.attr.state_enabled,
                        android.R.attr.state_focused};
                colors[n++] = focusColor;
                states[n] = new int[]{android.R.attr.state_enabled};
                colors[n++] = normalColor;
                states[n] = new int[]{android.R.attr.state_focused};
                colors[n++] = focusColor;
                states[n] = new int[]{android.R.attr.state_window_focused};
                colors[n++] = normalColor;
                states[n] = new int[]{};
                colors[n++] = normalColor;
                colorStateList = new ColorStateList(states, colors);
            }
        }

        return colorStateList;
    }

    /**
     * Uses the state list when enough colours are set; otherwise a non-zero normal colour is
     * applied as a single colour, and with none set the view keeps its current colour.
     */
    private void setTextColor() {
        TextView pTextView = getTextView();
        if (pTextView != null) {
            ColorStateList colorStateList = getColorStateList();
            if (colorStateList != null) {
                pTextView.setTextColor(colorStateList);
            } else {
                if (normalColor != 0) {
                    pTextView.setTextColor(normalColor);
                }
            }
        }
    }

    public void setMultiLines(boolean bMultiLines) {
        TextView pTextView = getTextView();
        if (pTextView != null) {
            int nLines = 1;
            if (bMultiLines) {
                // Multi-line mode caps the view at 128 lines, while single-line mode also
                // collapses newlines.
                nLines = 128;

                pTextView.setSingleLine(false);
                pTextView.setMaxLines(nLines);
            } else {
                pTextView.setSingleLine();
            }
        }
    }

    /**
     * Codes 1 to 3 truncate at start, middle or end and force a single line, 0 removes truncation,
     * 4 starts a marquee only on label widgets, and any other code does nothing.
     */
    public void setEllipsize(int nStyle) {
        TextView pTextView = getTextView();
        if (pTextView != null) {
            switch (nStyle) {
                case 0: {
                    pTextView.setEllipsize(null);
                }
                break;
                case 1: {
                    pTextView.setEllipsize(TextUtils.TruncateAt
                            .valueOf("START"));
                    pTextView.setSingleLine();
                }
                break;
                case 2: {
                    pTextView.setEllipsize(TextUtils.TruncateAt
                            .valueOf("MIDDLE"));
                    pTextView.setSingleLine();
                }
                break;
                case 3: {
                    pTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    pTextView.setSingleLine();
                }
                break;
                case 4: {
                    if (this instanceof HFLabelWidget) {
                        ((HFLabelWidget) this).setMarquee(1);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected int changeOrientation(HFWidgetStorage.HFBaseStorage pData) {
        // Runs the base switch first, then reapplies this item's settings from the record for the
        // new orientation, with color before font as in the constructor.
        super.changeOrientation(pData);

        HFWidgetStorage.HFTextItemStorage pTextItem = (HFWidgetStorage.HFTextItemStorage) pData;
        if (pTextItem != null) {
            setMargin(pTextItem.getMargin());
            setAlign(pTextItem.getAlign());

            setTextColor();

            setFont(pTextItem.getFont());

            // The cached text is first seeded from the record, but the text showing now replaces
            // it whenever the view returns non-null, so the visible text carries over to the new
            // orientation.
            if (autoSetText) {
                if (HFModesManager.getOrientation() == 2) {
                    if (portraitText == null) {
                        portraitText = pTextItem.getText();
                    }
                    if (getTextView().getText() != null)
                        portraitText = getTextView().getText();
                    // Going through setText caches the text for the new orientation again.
                    this.setText(portraitText);
                } else if (HFModesManager.getOrientation() == 1) {
                    if (landscapeText == null) {
                        landscapeText = pTextItem.getText();
                    }
                    if (getTextView().getText() != null)
                        landscapeText = getTextView().getText();
                    this.setText(landscapeText);
                }
            }
        }

        return 0;
    }

    @Override
    protected int changeOrientation(HFBaseWidget pBase) {
        super.changeOrientation(pBase);

        // The other widget must be a text item, or the cast throws; only its margin is copied, and
        // with it the padding.
        HFTextItem pBaseTextItem = (HFTextItem) pBase;
        if (pBaseTextItem != null) {
            setMargin(pBaseTextItem.getMargin());
        }

        return 0;
    }

    // 获取两段文字宽度差的一半
    private int getDifWidth(CharSequence lastTxt, CharSequence newTxt,
                            int textSize) {
        // Paint is created once; only its text size changes per call, since the other settings
        // don't affect measureText.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
        mPaint.setTextSize(textSize);
        float lastWidth = lastTxt == null ? 0 : mPaint.measureText(lastTxt.toString());
        float newWidth = mPaint.measureText(newTxt.toString());
        // Adds 0.5 and then truncates toward zero; widths 40 to 60 give 10.5 and so 10, while 60
        // to 40 gives -9.5 and so -9.
        return (int) ((newWidth - lastWidth) / 2 + 0.5);
    }

    /**
     * Turn this off when the caller manages the text after orientation changes.
     */
    public void setAutoSetText(boolean autoSetText) {
        this.autoSetText = autoSetText;
    }
}
