/*
 * Keeps highlighted tokens in a post editor whole. Emoji matches and registered attachment tags
 * get color spans, and edits that touch them are rewritten. beforeTextChanged records which spans
 * an edit overlaps, onTextChanged records where the new text went, and afterTextChanged acts on
 * that shared state with the watcher detached, so its own edits do not re-enter it. Deleting
 * inside a token removes the whole token, and removing an attachment tag also drops its image and
 * notifies the image listener. Text typed inside a token is moved to just after it.
 */
package com.netease.iplay.forum.publish;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditPostTextWatcher implements TextWatcher
{
    private static Pattern emojiPattern = EmojiManager.getEmojiPattern();
    private static Pattern attachPattern = Pattern.compile("(\\[attach\\]\\d+\\[/attach\\])");
    /**
     * Holds the spans hit by a deletion. beforeTextChanged fills it, and afterTextChanged consumes
     * and clears it.
     */
    private CopyOnWriteArrayList<ForegroundColorSpan> colorSpans = new CopyOnWriteArrayList<ForegroundColorSpan>();
    /**
     * Holds the ranges of spans that an insertion lands in. onTextChanged reads only their largest
     * end, then clears the list.
     */
    private List<SpanRange> spanRanges = new CopyOnWriteArrayList<SpanRange>();
    private EditableChangeListener textListener;
    /**
     * Keyed by each image's attach tag. An attachment match is highlighted only when its exact
     * text is a key here.
     */
    private HashMap<String, UploadImageItem> imageMap = new HashMap<String, UploadImageItem>();
    private String pendingText;
    private int cursorPosition;
    private int maxSpanEnd;
    private boolean hasInsertedSpans;
    private boolean hasDeletedSpans;
    private int changeStart;
    private int changeCount;
    private EditText editText;
    private ImageRemovedListener imageListener;

    public EditPostTextWatcher(EditText editText)
    {
        this.editText = editText;
    }

    public void setImageRemovedListener(ImageRemovedListener listener)
    {
        this.imageListener = listener;
    }

    public void setTextChangeListener(EditableChangeListener listener)
    {
        this.textListener = listener;
    }

    public void addImage(UploadImageItem image)
    {
        imageMap.put(image.attachTag, image);
    }

    /**
     * A match already covered by any color span is skipped, so rescanning after every edit never
     * puts a second span on the same token.
     */
    private void highlightSpans(Editable s)
    {
        Matcher matcher = emojiPattern.matcher(s);
        while (matcher.find())
        {
            String target = matcher.group(1);
            int start = matcher.start(1);
            int end = matcher.end(1);
            ForegroundColorSpan[] existedSpans = s.getSpans(start, end, ForegroundColorSpan.class);
            if (existedSpans != null && existedSpans.length > 0)
            {
                continue;
            }

            s.setSpan(new ForegroundColorSpan(0xFF0000FF), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        matcher = attachPattern.matcher(s);
        while (matcher.find())
        {
            String target = matcher.group(1);
            int start = matcher.start(1);
            int end = matcher.end(1);
            // A tag with no registered image stays plain text.
            UploadImageItem uuid = imageMap.get(target);
            if (uuid == null)
            {
                continue;
            }

            ForegroundColorSpan[] existedSpans = s.getSpans(start, end, ForegroundColorSpan.class);
            if (existedSpans != null && existedSpans.length > 0)
            {
                continue;
            }
            s.setSpan(new ImgForegroundColorSpan(0xFFFF0000, uuid), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        if (textListener != null)
        {
            textListener.onEditableChanged(s);
        }

        if (hasInsertedSpans || hasDeletedSpans)
        {
            if (!TextUtils.isEmpty(pendingText))
            {
                // This moves an insertion out of a token. Example: with a token at 2..5 and "z"
                // typed at 3, maxSpanEnd is 5 and pendingText is "z". Deleting 3..4 and then
                // inserting at 5 leaves the token intact, with "z" after it and the cursor at 6.
                editText.removeTextChangedListener(this);
                s.delete(changeStart, changeStart + changeCount);
                s.insert(maxSpanEnd,  pendingText);
                highlightSpans(s);
                editText.setSelection(cursorPosition);
                editText.addTextChangedListener(this);
            }
            else
            {
                editText.removeTextChangedListener(this);
                int minRemovedStart = Integer.MAX_VALUE;

                // Bounds are read before each span is removed. Example: with a token at 2..5 and
                // one character deleted at 4, the span has shrunk to 2..4, so deleting 2..4
                // removes the rest of the token and the cursor goes to 2.
                for (ForegroundColorSpan span : colorSpans)
                {
                    if (span instanceof ImgForegroundColorSpan)
                    {
                        UploadImageItem image = ((ImgForegroundColorSpan) span).image;
                        imageMap.remove(image.attachTag);
                        if (imageListener != null)
                        {
                            imageListener.onImageRemoved(image);
                        }
                    }

                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);

                    s.removeSpan(span);

                    // An empty span has no text left to delete and does not move the cursor.
                    if (start != end)
                    {
                        s.delete(start, end);
                        minRemovedStart = Math.min(start, minRemovedStart);
                    }
                }

                colorSpans.clear();
                highlightSpans(s);

                // A value of Integer.MAX_VALUE means nothing was deleted, so the selection is left
                // where it is.
                if (minRemovedStart >= 0 && minRemovedStart != Integer.MAX_VALUE)
                {
                    editText.setSelection(minRemovedStart);
                }

                editText.addTextChangedListener(this);
            }
        }
        else
        {
            // No span was touched. The text is rescanned for new tokens and the cursor goes to the
            // end of the inserted text.
            editText.removeTextChangedListener(this);
            highlightSpans(s);
            editText.setSelection(cursorPosition);
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Reset on each edit so that state from an earlier change never carries into this one.
        pendingText = null;
        cursorPosition = -1;
        hasInsertedSpans = false;
        hasDeletedSpans = false;
        Editable editable = editText.getText();
        // Deletion touching highlighted spans
        if (count > 0 && after == 0)
        {
            int end = start + count;
            ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans)
            {
                int ss = editable.getSpanStart(span);
                int se = editable.getSpanEnd(span);

                // Keeps only spans that truly overlap the deleted range start..end, not spans that
                // merely meet it at an edge.
                if (ss < end && se > start)
                {
                    colorSpans.add(span);
                    hasDeletedSpans = true;
                }
            }
        }

        // Insertion touching highlighted spans
        if (after > 0)
        {
            // Here count is the number of characters being replaced. For a plain insertion it is
            // 0, so end equals start and the test below keeps only spans that strictly contain the
            // insertion point. Text typed exactly at a token's edge stays where it lands.
            int end = start + count;
            ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans)
            {
                int ss = editable.getSpanStart(span);
                int se = editable.getSpanEnd(span);
                if (ss < end && se > start)
                {
                    spanRanges.add(new SpanRange(ss, se));
                    hasInsertedSpans = true;
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        changeCount = count;
        changeStart = start;
        maxSpanEnd = 0;
        // The default cursor position is just after the inserted text.
        cursorPosition = start + count;
        for (SpanRange range : spanRanges)
        {
            maxSpanEnd = Math.max(range.end, maxSpanEnd);
        }
        spanRanges.clear();
        if (maxSpanEnd != 0)
        {
            // A recorded span end is always above zero, so this branch runs only when the
            // insertion landed inside a span; pendingText is the newly inserted text.
            pendingText = s.subSequence(start, start + count).toString();
            // Shift the token end back by the replaced characters, which are gone from the text.
            maxSpanEnd = Math.max(start, maxSpanEnd - before);
            cursorPosition = maxSpanEnd + pendingText.length();
        }
    }

    /**
     * A color span that remembers which uploaded image its attachment tag belongs to, so deleting
     * the tag can report that image.
     */
    public static class ImgForegroundColorSpan extends ForegroundColorSpan
    {
        UploadImageItem image;
        public ImgForegroundColorSpan(int color, UploadImageItem image)
        {
            super(color);
            this.image = image;

        }
    }

    private class SpanRange
    {
        int start;
        int end;

        public SpanRange(int start, int end)
        {
            this.start = start;
            this.end = end;
        }
    }

    public interface EditableChangeListener
    {
        public void onEditableChanged(Editable s);
    }

    public interface ImageRemovedListener
    {
        public void onImageRemoved(UploadImageItem image);
    }
}
