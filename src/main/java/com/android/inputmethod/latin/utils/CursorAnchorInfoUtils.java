/*
 * Builds a CursorAnchorInfo snapshot of a TextView's selection, composing text and insertion
 * marker in screen coordinates, for an input method to place UI near the text. extractFromTextView
 * checks the SDK level and wraps the result of extractFromTextViewInternal, which reads the view's
 * Layout to compute per-character bounds for the composing range and the cursor location.
 * isPositionVisible decides whether each computed corner falls inside the view and every ancestor,
 * and that sets the visible and invisible region flags. The TextView must already be laid out;
 * otherwise null is returned.
 */
package com.android.inputmethod.latin.utils;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.CursorAnchorInfo;
import android.widget.TextView;

import com.android.inputmethod.compat.BuildCompatUtils;
import com.android.inputmethod.compat.CursorAnchorInfoCompatWrapper;

/**
 * Utilities to build {@link CursorAnchorInfo} from a {@link TextView}.
 */
public final class CursorAnchorInfoUtils {
    private CursorAnchorInfoUtils() {
        // This utility class is not publicly instantiable.
    }

    /**
     * Extract {@link CursorAnchorInfoCompatWrapper} from the given {@link TextView}.
     * @param tv the {@link TextView} from which the {@link CursorAnchorInfoCompatWrapper} will be
     *     extracted.
     * @return extracted {@link CursorAnchorInfoCompatWrapper}.
     */
    public static CursorAnchorInfoCompatWrapper extractFromTextView(final TextView tv) {
        // Below Lollipop the platform CursorAnchorInfo class is unavailable, so null is returned
        // before the view is read.
        if (BuildCompatUtils.EFFECTIVE_SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        return CursorAnchorInfoCompatWrapper.wrap(extractFromTextViewInternal(tv));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static CursorAnchorInfo extractFromTextViewInternal(final TextView tv) {
        final Layout layout = tv.getLayout();
        if (layout == null) {
            // Probably the target TextView is not laid out yet.
            return null;
        }

        final CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();

        int selectionStart = tv.getSelectionStart();
        int selectionEnd = tv.getSelectionEnd();
        builder.setSelectionRange(selectionStart, selectionEnd);
        // The view's own transform is copied and then shifted by the view's screen position, so
        // the matrix maps view-local coordinates to screen coordinates while the view's matrix
        // stays unchanged.
        final Matrix matrix = new Matrix(tv.getMatrix());
        final int[] location = new int[2];
        tv.getLocationOnScreen(location);
        matrix.postTranslate(location[0], location[1]);
        builder.setMatrix(matrix);

        // An empty layout yields null even though the selection and matrix were already set on the
        // builder.
        if (layout.getLineCount() == 0) {
            return null;
        }

        Rect lineBounds = new Rect();
        Rect viewportRect = new Rect();
        // Offset between the layout's and the view's coordinates, derived from the first line.
        layout.getLineBounds(0, lineBounds);
        tv.getLineBounds(0, viewportRect);
        // Example: a viewport line left of 16, a layout line left of 0 and a scrollX of 5 give
        // globalLeft 11, which is added to every layout x coordinate below; globalTop works the
        // same way vertically.
        final float globalLeft = viewportRect.left - lineBounds.left - tv.getScrollX();
        final float globalTop = viewportRect.top - lineBounds.top - tv.getScrollY();

        final CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            // Starting at the text length and at zero means that, with no composing span, start is
            // not less than end and no composing text is reported; with spans, the loop builds the
            // union of all composing ranges.
            int start = text.length();
            int end = 0;
            final Spannable spannable = (Spannable) text;
            final Object[] spans = spannable.getSpans(0, text.length(), Object.class);
            for (final Object span : spans) {
                if ((spannable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                    start = Math.min(start, spannable.getSpanStart(span));
                    end = Math.max(end, spannable.getSpanEnd(span));
                }
            }
            // Character bounds are only reported for a non-empty composing range.
            final boolean composingTextExists = 0 <= start && start < end;
            if (composingTextExists) {
                builder.setComposingText(start, text.subSequence(start, end));
                final int startLine = layout.getLineForOffset(start);
                // end is exclusive, so the last composing character sits at end - 1; for a range
                // of 3..7 this is offset 6.
                final int endLine = layout.getLineForOffset(end - 1);
                for (int line = startLine; line <= endLine; ++line) {
                    final int lineStart = layout.getLineStart(line);
                    final int lineEnd = layout.getLineEnd(line);
                    // Each line contributes only the part that overlaps the composing range; a
                    // line covering 0..5 with composing range 3..7 gives offsets 3 and 4, so count
                    // is 2.
                    final int startOffsetOfLine = Math.max(lineStart, start);
                    final int endOffsetOfLine = Math.min(lineEnd, end);
                    final boolean isLtr =
                            layout.getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT;
                    final int count = endOffsetOfLine - startOffsetOfLine;

                    // Calculate top-left and bottom-right coordinates of each character
                    final float[] widths = new float[count];
                    layout.getPaint().getTextWidths(text, startOffsetOfLine, endOffsetOfLine,
                            widths);
                    final float top = layout.getLineTop(line);
                    final float bottom = layout.getLineBottom(line);
                    for (int offset = startOffsetOfLine; offset < endOffsetOfLine; ++offset) {
                        final float charWidth = widths[offset - startOffsetOfLine];
                        final boolean isRTL = layout.isRtlCharAt(offset);
                        final float primary = layout.getPrimaryHorizontal(offset);
                        final float secondary = layout.getSecondaryHorizontal(offset);
                        final float startInLine;
                        final float endInLine;
                        // The start edge and the direction the width is applied depend on whether
                        // the character runs against its paragraph's direction; for an RTL
                        // character in an LTR paragraph, secondary 40 and width 10 give 40 and 30.
                        if (isLtr) {
                            if (isRTL) {
                                startInLine = secondary;
                                endInLine = secondary - charWidth;
                            } else {
                                startInLine = primary;
                                endInLine = primary + charWidth;
                            }
                        } else {
                            if (!isRTL) {
                                startInLine = secondary;
                                endInLine = secondary + charWidth;
                            } else {
                                startInLine = primary;
                                endInLine = primary - charWidth;
                            }
                        }
                        // min and max turn those into ordered edges, so the example becomes left
                        // 30 and right 40, and both then shift by globalLeft.
                        final float left = Math.min(startInLine, endInLine) + globalLeft;
                        final float right = Math.max(startInLine, endInLine) + globalLeft;
                        final float localTop = top + globalTop;
                        final float localBottom = bottom + globalTop;

                        // The top-left and bottom-right corners are tested separately; when one is
                        // visible and the other is not, both region flags are set.
                        final boolean isTopVisible =
                                isPositionVisible(tv, left, localTop);
                        final boolean isBottomVisible =
                                isPositionVisible(tv, right, localBottom);
                        int flags = 0;
                        if (isTopVisible || isBottomVisible) {
                            flags |= CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION;
                        }
                        if (!isTopVisible || !isBottomVisible) {
                            flags |= CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION;
                        }
                        if (isRTL) {
                            flags |= CursorAnchorInfo.FLAG_IS_RTL;
                        }

                        builder.addCharacterBounds(offset, left, localTop, right, localBottom,
                                flags);
                    }
                }
            }
        }

        // A negative selection start means there is no cursor, so no insertion marker is added.
        if (0 <= selectionStart) {
            final int line = layout.getLineForOffset(selectionStart);
            final float left = layout.getPrimaryHorizontal(selectionStart) + globalLeft;
            final float top = layout.getLineTop(line) + globalTop;
            final float baseline = layout.getLineBaseline(line) + globalTop;
            final float bottom = layout.getLineBottom(line) + globalTop;
            // Visibility is tested at the cursor's top and bottom at the same x, and the RTL flag
            // comes from the character at the cursor offset.
            final boolean isTopVisible = isPositionVisible(tv, left, top);
            final boolean isBottomVisible = isPositionVisible(tv, left, bottom);
            int flags = 0;
            if (isTopVisible || isBottomVisible) {
                flags |= CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION;
            }
            if (!isTopVisible || !isBottomVisible) {
                flags |= CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION;
            }
            final boolean isTopLeftRtl = layout.isRtlCharAt(selectionStart);
            if (isTopLeftRtl) {
                flags |= CursorAnchorInfo.FLAG_IS_RTL;
            }
            builder.setInsertionMarkerLocation(left, top, baseline, bottom, flags);
        }
        return builder.build();
    }

    /**
     * Starts in the TextView's coordinates and climbs toward the root: at each ancestor it
     * subtracts that ancestor's scroll, rejects points outside the view's width and height,
     * applies the view's transform, and adds the view's left and top to move into the parent's
     * space. Returns true only if the point lies inside every view up to the first parent that is
     * not a View.
     */
    private static boolean isPositionVisible(final View tv, final float positionX,
            final float positionY) {
        final float[] position = new float[] { positionX, positionY };
        View view = tv;
        while (view != null) {
            if (view != tv) {
                // Local scroll is already taken into account in positionX/Y.
                position[0] -= view.getScrollX();
                position[1] -= view.getScrollY();
            }
            if (position[0] < 0 || position[1] < 0 ||
                    position[0] > view.getWidth() || position[1] > view.getHeight()) {
                return false;
            }
            // Identity matrices are skipped, since mapping through them would not move the point.
            if (!view.getMatrix().isIdentity()) {
                view.getMatrix().mapPoints(position);
            }
            position[0] += view.getLeft();
            position[1] += view.getTop();
            final ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return true;
    }
}
