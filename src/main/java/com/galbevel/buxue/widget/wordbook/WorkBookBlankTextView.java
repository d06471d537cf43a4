/*
 * Lays out a fill-in-the-blank sentence as a custom View. It flows text pieces and blank boxes
 * from a list of BlankItem into rows, then draws an underline under each blank and the text over
 * them. The setup method must run before the first measure or draw, because the font metrics fm
 * stay null until setup or setTextSize sets them. Each onMeasure sets the side padding, then calls
 * getPreferHeight, which rebuilds textHolders and blankHolders with positions; onDraw only paints
 * those lists. The answer methods change a blank's state, content and answer and ask for a new
 * layout, since a filled blank's width follows its text.
 */
package com.galbevel.buxue.widget.wordbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbevel.buxue.R;
import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.BlankItem;
import com.galbevel.buxue.widget.BlankState;
import com.galbevel.buxue.widget.blank.OnTagDisSelectListener;

import java.util.ArrayList;
import java.util.Objects;

import com.galbevel.buxue.util.Util;

public class WorkBookBlankTextView extends View {

    /**
     * Feeds both the draw offset in onDraw and the first-row test for empty blanks in
     * getPreferHeight.
     */
    float topMargin = 0;
    float blankWidth = 100;
    float blankCornerRadius = 5f;
    float textSize;
    int blankColor = Color.GRAY;
    int textColor = Color.WHITE;
    float lineSpacing;
    float leftPadding;
    float rightPadding;
    float textHPadding;
    float textVPadding;
    /**
     * 0 lets answers be dragged in and shows selected blanks in the accent color; any other value
     * blocks answer input and colors blanks by whether content equals rightAnswer; 2 also colors
     * blanks that are not selected.
     */
    protected int mode = 0;

    /**
     * Source items in display order, added to by setup; type 1 is a blank, any other type is text,
     * and a type -1 item is dropped when it would start a row.
     */
    private ArrayList<BlankItem> blankRects = new ArrayList<>();

    /**
     * Both lists are cleared and refilled by each getPreferHeight call, so they reflect the last
     * measure; onDraw and getBlankItems read them.
     */
    private ArrayList<TextHolder> textHolders = new ArrayList<>();
    private ArrayList<BlankItem> blankHolders = new ArrayList<>();

    private Paint linePaint = new Paint();
    private TextPaint textPaint = new TextPaint();
    private Paint.FontMetrics fm = null;
    protected OnTagDisSelectListener onTagDisSelectListener;
    /**
     * Blank the pointer is over during a drag: set by onAnswerMoved and used then cleared by
     * onAnswerSelected.
     */
    private BlankItem selectBlankItem;
    /**
     * Canvas offset applied in the last onDraw; touch points are shifted back by it so they can be
     * compared with rectf values in layout space.
     */
    protected float transX;
    protected float transY;


    public WorkBookBlankTextView(Context context) {
        super(context);


        textColor = getResources().getColor(R.color.green_9bd659);

    }

    public WorkBookBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textColor = getResources().getColor(R.color.green_9bd659);
    }

    public WorkBookBlankTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textColor = getResources().getColor(R.color.green_9bd659);
    }

    // Lays out the text pieces and blanks for the given width and returns the height they need.
    private int getPreferHeight(float width) {
        float bottom = 0;
        // From here width is the room left on the current row and fWidth is the full row width, so
        // an item's left edge is fWidth - width.
        width -= leftPadding;
        width -= rightPadding;
        float fWidth = width;
        textHolders.clear();
        blankHolders.clear();
        // Height of one row; for example, textVPadding 10, ascent -30 and descent 8 give 20 + 38 =
        // 58.
        float defaultH = textVPadding * 2 + fm.descent - fm.ascent;
        for (int i = 0; i < blankRects.size(); i++) {
            BlankItem rect = blankRects.get(i);
            RectF rectf = new RectF();
            if (rect.type == 1) {
                if (rect.content == null) {
                    if (width < blankWidth) {
                        // An empty blank that does not fit moves down a row only if the row has
                        // already started or bottom is past topMargin; at the very start it stays
                        // on the first row even when wider than the row.
                        if (bottom > topMargin || width < fWidth) {
                            bottom += lineSpacing + defaultH;
                        }
                        width = fWidth;
                    }
                    float left = fWidth - width;
                    // y values are baseline-relative, so adding the negative ascent puts the top
                    // of the box above the row's baseline.
                    rectf = new RectF(left,
                            bottom + fm.ascent,
                            left + blankWidth,
                            bottom + fm.descent + textVPadding * 2);
                    width -= blankWidth;
                } else {
                    // A filled blank is as wide as its text plus padding but never narrower than
                    // an empty one; for example, text 40, textHPadding 2 and blankWidth 30 give
                    // 44.
                    float tWidth = StaticLayout.getDesiredWidth(rect.content, textPaint);
                    tWidth += textHPadding * 2;
                    tWidth = tWidth > blankWidth ? tWidth : blankWidth;
                    if (width < tWidth) {
                        if (width < fWidth) {
                            bottom += lineSpacing + defaultH;
                        }
                        width = fWidth;

                        // An answer wider than a whole row is broken by StaticLayout at the row
                        // width minus padding; each line becomes its own TextHolder at x =
                        // textHPadding, h holds the top of the last line so the box covers every
                        // line, and the next item starts on a new row.
                        if (tWidth > fWidth) {

                            StaticLayout layout = new StaticLayout(rect.content, textPaint, (int) (fWidth - textHPadding * 2), Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                            float h = 0;

                            for (int k = 0; k < layout.getLineCount(); k++) {
                                textHolders.add(new TextHolder(rect, rect.content.substring(layout.getLineStart(k), layout.getLineEnd(k)), 0 + textHPadding, bottom + layout.getLineTop(k) + textVPadding));
                                h = layout.getLineTop(k);
                            }
                            float left = fWidth - fWidth;
                            rectf = new RectF(
                                    left,
                                    bottom + fm.ascent + Util.dip2px(1),
                                    left + fWidth,
                                    bottom + fm.descent + h + textVPadding * 2);
                            bottom += layout.getHeight() + textVPadding * 2 + lineSpacing;
                            width = fWidth;
                        } else {
                            float left = fWidth - width;
                            rectf = new RectF(
                                    left,
                                    bottom + fm.ascent + Util.dip2px(1),
                                    left + tWidth,
                                    bottom + fm.descent + textVPadding * 2);
                            width -= tWidth;
                            textHolders.add(new TextHolder(rect, rect.content, rectf.left + textHPadding, bottom + textVPadding));
                        }
                    } else {
                        float left = fWidth - width;

                        rectf = new RectF(
                                left,
                                bottom + fm.ascent + Util.dip2px(1),
                                left + tWidth,
                                bottom + fm.descent + textVPadding * 2);
                        width -= tWidth;
                        textHolders.add(new TextHolder(rect, rect.content, rectf.left + textHPadding, bottom + textVPadding));
                    }
                }
                rect.rectf = rectf;
                blankHolders.add(rect);

            } else {

                // Skips this item when the current row is still empty.
                if (width == fWidth && rect.type == -1) {
                    continue;
                }

                // A first word wider than the room left on a started row begins the next row
                // instead of being split there.
                if (width < fWidth && StaticLayout.getDesiredWidth(rect.content.split(" ")[0], textPaint) > width) {
                    bottom += lineSpacing + defaultH;
                    width = fWidth;
                }
                // Laying out at the remaining width shows how much of the text fits on the current
                // row.
                StaticLayout layout = new StaticLayout(rect.content, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                if (layout.getLineCount() == 1) {
                    textHolders.add(new TextHolder(rect, rect.content, fWidth - width, bottom + layout.getLineTop(0) + textVPadding));
                    // Uses up the text's width on the row; a row with no room left is closed so
                    // the next item starts at x 0.
                    width -= StaticLayout.getDesiredWidth(rect.content, textPaint);
                    if (width <= 0) {
                        bottom += lineSpacing + defaultH;
                        width = fWidth;
                    }
                } else if (layout.getLineCount() > 1) {
                    // The first line goes on the current row; the rest is laid out again at full
                    // width, and every line except the last is placed at x 0 on a row of its own.
                    textHolders.add(new TextHolder(rect, rect.content.substring(layout.getLineStart(0), layout.getLineEnd(0)), fWidth - width, bottom + layout.getLineTop(0) + textVPadding));
                    bottom += lineSpacing + defaultH;
                    String leftStr = rect.content.substring(layout.getLineEnd(0));
                    StaticLayout layout1 = new StaticLayout(leftStr, textPaint, (int) fWidth, Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                    for (int k = 0; k < layout1.getLineCount() - 1; k++) {
                        textHolders.add(new TextHolder(rect, leftStr.substring(layout1.getLineStart(k), layout1.getLineEnd(k)), 0, bottom + textVPadding));
                        bottom += lineSpacing + defaultH;
                    }
                    // Takes the text after the second-to-last line, the part that stays on the
                    // final row, and leaves the rest of that row for the next items.
                    leftStr = leftStr.substring(layout1.getLineEnd(layout1.getLineCount() - 2));
                    layout1 = new StaticLayout(leftStr, textPaint, (int) fWidth, Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                    textHolders.add(new TextHolder(rect, leftStr, fWidth - fWidth, bottom + layout1.getLineTop(0) + textVPadding));
                    width = fWidth - StaticLayout.getDesiredWidth(leftStr, textPaint);
                    if (width <= 0) {
                        bottom += lineSpacing + defaultH;
                        width = fWidth;
                    }
                }

            }
        }
        // bottom is the baseline offset of the last row, so one more row height plus 1dp covers
        // it.
        return (int) (bottom + defaultH + Util.dip2px(1));
    }


    /**
     * Matches by reference, not equals, so the answer object given must be the same instance
     * stored in the blank.
     */
    public BlankItem getBlankByAnswer(BlankAnswer pointData) {
        for (int i = 0; i < blankRects.size(); i++) {
            BlankItem rect = blankRects.get(i);
            if (rect.answer == pointData) {
                return rect;
            }
        }
        return null;
    }

    public ArrayList<BlankItem> getBlankItems() {
        // Returns the live list from the last layout; it is empty before the first measure.
        return blankHolders;
    }

    public boolean onAnswerMoved(int x, int y, BlankAnswer pointData) {

        // Holds on to the current selection while the pointer stays inside it; otherwise picks the
        // first blank whose box holds the point, or returns false.
        if (mode != 0) return false;
        if (selectBlankItem != null) {
            if (selectBlankItem.rectf.contains(
                    x - transX,
                    y - transY
            )) {
                return true;
            } else {
                selectBlankItem = null;
            }

        }

        for (int i = 0; i < blankRects.size(); i++) {
            BlankItem rect = blankRects.get(i);
            // rectf is null until a layout has positioned the item, so those items are skipped.
            if (rect != null && rect.rectf != null) {
                if (rect.type == 1) {
                    if (rect.rectf.contains(
                            x - transX,
                            y - transY)
                    ) {

                        selectBlankItem = rect;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean onAnswerSelected(int x, int y, BlankAnswer pointData) {
        if (mode != 0) return false;
        // Needs a blank found earlier by onAnswerMoved; the answer text is written in and the view
        // is laid out again because the blank's width depends on that text.
        if (selectBlankItem != null && pointData != null) {
            selectBlankItem.state = BlankState.selected;
            selectBlankItem.content = pointData.getContent();
            selectBlankItem.answer = pointData;
            requestLayout();
            postInvalidate();
            selectBlankItem = null;
            return true;
        }
        return false;
    }

    public void onDateUpdate() {
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Shifts x by the left padding and y so the first row's ascent top lands at topMargin; the
        // values are kept for mapping touch points.
        transX = leftPadding;
        transY = topMargin - fm.ascent;

        canvas.translate(transX, transY);
        for (int i = 0; i < blankHolders.size(); i++) {
            // A new stroke paint 2dp wide is made for each blank.
            Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(Util.dip2px(2));
            if (mode == 0) {
                linePaint.setColor(blankHolders.get(i).state == BlankState.selected ?
                        getResources().getColor(R.color.colorAccent)
                        : getResources().getColor(R.color._black_bottom));
            } else {
                // Objects.equals also treats content and rightAnswer that are both null as a
                // match, which draws green.
                if (!Objects.equals(blankHolders.get(i).content, blankHolders.get(i).rightAnswer)) {
                    linePaint.setColor(getResources().getColor(R.color.red_E05E5E));
                } else {
                    linePaint.setColor(getResources().getColor(R.color.theme_green));
                }
            }

            // The underline runs along the blank's bottom edge, set in by textHPadding at each
            // end.
            canvas.drawLine(blankHolders.get(i).rectf.left + textHPadding, blankHolders.get(i).rectf.bottom, blankHolders.get(i).rectf.right - textHPadding, blankHolders.get(i).rectf.bottom, linePaint);

        }
        for (int i = 0; i < textHolders.size(); i++) {
            TextHolder holder = textHolders.get(i);
            // Blank text is colored by correctness outside mode 0 and accent inside it, a blank
            // still animating draws transparent so its text is hidden, and all other text uses the
            // accent color, replacing the textColor set in setup.
            if (holder.blankItem.type == 1 && (holder.blankItem.state == BlankState.selected || mode == 2)) {
                if (mode != 0) {
                    if (Objects.equals(holder.blankItem.content, holder.blankItem.rightAnswer)) {
                        textPaint.setColor(getResources().getColor(R.color.theme_green));
                    } else {
                        textPaint.setColor(getResources().getColor(R.color.red_E05E5E));
                    }
                } else {
                    textPaint.setColor(getResources().getColor(R.color.colorAccent));
                }
            } else if (holder.blankItem.type == 1 && holder.blankItem.state == BlankState.animating) {
                textPaint.setColor(Color.TRANSPARENT);
            } else {
                textPaint.setColor(getResources().getColor(R.color.colorAccent));
            }
            canvas.drawText(holder.text, holder.x, holder.y, textPaint);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero width measures as 1x1 and skips layout, so the holder lists stay as they were.
        if (width > 0) {
            // The padding is set first, so the preferred height is computed with the padding
            // that onDraw translates by.
            if (blankRects.size() > 0) {
                // Centres the blanks when their total empty width fits; for example, width 1000
                // and 4 blanks of 100 give 400, so each side gets 300. Otherwise each side gets
                // 16dp.
                int blanksWidth = (int) (blankWidth * blankRects.size());
                if (blanksWidth < width) {
                    leftPadding = (width - blanksWidth) / 2;
                    rightPadding = leftPadding;
                } else {
                    leftPadding = Util.dip2px(16);
                    rightPadding = leftPadding;
                }
            }
            int prefer = getPreferHeight(width);

            // EXACTLY keeps the given height, AT_MOST caps the preferred height at it, and any
            // other mode uses the preferred height.
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    break;
                case MeasureSpec.AT_MOST:
                    height = Math.min(prefer, height);
                    break;
                case MeasureSpec.UNSPECIFIED:
                default:
                    height = prefer;
                    break;

            }
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(1, 1);
        }
    }

    /**
     * Fills the first blank still in the unselect state, in layout order, sets it to animating and
     * returns it; returns null when none is left. pointData must be non-null.
     */
    public BlankItem onNewBlankFilled(BlankAnswer pointData) {
        for (int i = 0; i < blankHolders.size(); i++) {
            if (blankHolders.get(i).state == BlankState.unselect) {
                BlankItem item = blankHolders.get(i);
                item.state = BlankState.animating;
                item.content = pointData.getContent();
                item.answer = pointData;
                requestLayout();
                postInvalidate();
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Puts the blank back to empty; the new layout shrinks it to blankWidth again.
     */
    public void removeAnswer(BlankItem item) {
        item.state = BlankState.unselect;
        item.content = null;
        item.answer = null;
        requestLayout();
        postInvalidate();

    }

    /**
     * Values of zero or less are ignored; this does not request a layout, and setup overwrites
     * blankWidth.
     */
    public void setBlankWidth(float width) {
        if (width > 0) {
            blankWidth = width;
        }
    }


    /**
     * Colors depend on mode, so the view is laid out and drawn again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
        postInvalidate();
    }

    public void setOnTagDisSelectListener(OnTagDisSelectListener listener) {
        this.onTagDisSelectListener = listener;
    }

    /**
     * textPaint and fm take the new size; setup overwrites this value.
     */
    public void setTextSize(float textSize) {
        // Changing the size changes every measured width, so fm is read again before the new
        // layout.
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        fm = textPaint.getFontMetrics();
        requestLayout();
        postInvalidate();
    }


    public void setup(ArrayList<BlankItem> blankRects) {
        // Sets all sizes, the paint and the font, then adds the items; calling it again adds to
        // the items already held.
        this.textSize = getResources().getDimensionPixelSize(R.dimen.textPrimary);
        this.blankCornerRadius = Util.dip2px(8);
        this.lineSpacing = Util.dip2px(5);
        this.leftPadding = Util.dip2px(0);
        this.rightPadding = Util.dip2px(0);
        this.textHPadding = Util.dip2px(2);

        this.textVPadding = Util.dip2px(5);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.drawableState = getDrawableState();

        textPaint.setFakeBoldText(true);
        // Loads the font from the app's assets; the blank width below is measured with this
        // typeface.
        Typeface customFont = Typeface.createFromAsset( getContext().getAssets(),"consola.ttf");
        textPaint.setTypeface(customFont);




        textPaint.setAntiAlias(true);
        fm = textPaint.getFontMetrics();
        // An empty blank is as wide as one "a" plus padding, replacing any width set before.
        this.blankWidth = StaticLayout.getDesiredWidth("a", textPaint) + textHPadding * 2;
        this.blankRects.addAll(blankRects);

        requestLayout();
        postInvalidate();
    }


    /**
     * One piece of text to draw: x and y are in layout space with y on the baseline, and blankItem
     * is kept so onDraw can color the text by its item's type and state.
     */
    class TextHolder {
        public BlankItem blankItem;
        public String text;
        public float x;
        public float y;

        public TextHolder(BlankItem blankRect, String s, float x, float y) {
            this.blankItem = blankRect;
            this.text = s;
            this.x = x;
            this.y = y;
        }
    }


}
