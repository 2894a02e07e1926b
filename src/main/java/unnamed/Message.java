package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box word-wrapped to a width, in the small font. state is 1 while start() shows the text
 * growing and 0 once it is whole; isFinished() is true once skip() has shown it whole at the
 * reader's wish (TutorialSprite keeps the tutor's mouth moving while either holds, and lets him go
 * idle once the text grew whole by itself).
 */
public final class Message {
    /** Characters shown per second while the text grows. */
    private static final int SPEED = 40;
    private static final BitmapFont FONT = BitmapFont.SMALL;
    public int x;
    public int y;
    /** 0 left, 1 centred. */
    public int align;
    public int color = 0xffffff;
    /** All wrapped lines' height, even past the limit. */
    public int height;
    public int state;
    private final int width;
    String[] lines;
    private int chars;
    private long startTime;
    private boolean finished;
    private int limit;
    private int scroll;

    public Message(String text, int width) {
        this.width = width;
        Vector wrapped = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        // The loop runs up to and including length, so the end of the text closes the last line.
        // An empty text gives one empty line, and a trailing '\n' adds an empty last line.
        while (i <= text.length()) {
            int end = i;
            // A word runs to the next space or break. Spaces in a row give empty words, and these
            // are dropped.
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(i, end);
            if (word.length() > 0) {
                // Only a non-empty line is broken, so a single word wider than width stays on a
                // line of its own.
                if (line.length() > 0 && FONT.stringWidth(line + " " + word) > width) {
                    wrapped.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            // A line break or the end of the text closes the line, even an empty one.
            if (end == text.length() || text.charAt(end) == '\n') {
                wrapped.addElement(line.toString());
                line.setLength(0);
            }
            i = end + 1;
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        for (i = 0; i < lines.length; i++) {
            // The spaces and breaks lost at the wraps are not counted, so growth is paced by the
            // characters actually drawn.
            chars += lines[i].length();
        }
        height = lines.length * FONT.height;
    }

    public final void start() {
        // Growth is timed from this moment, not by frames.
        startTime = ByteUtil.currentTime();
        scroll = 0;
        state = 1;
    }

    public final void skip() {
        state = 0;
        // Only skip sets finished, and nothing here clears it; state 0 reached by growth leaves it
        // false.
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    /** Shows at most limit pixels of the text; keyPressed scrolls the rest into view. */
    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /** Up and down scroll a limited text by a line. */
    public final void keyPressed(int rawKey, int gameKey) {
        // A text without a limit has nothing to scroll.
        if (limit <= 0) {
            return;
        }
        if (gameKey == -1) {
            scroll = Math.max(0, scroll - FONT.height);
        } else if (gameKey == -2) {
            // Scrolling stops at the overflow. With height 60, limit 40 and 12 px lines, scroll
            // goes 12, then 20, and stays at 20. A text shorter than its limit gives 0.
            scroll = Math.max(0, Math.min(height - limit, scroll + FONT.height));
        }
    }

    public final void paint(Graphics g) {
        int shown = chars;
        boolean growing = state == 1;
        if (growing) {
            // At 40 characters a second, 500 ms after start shows 20.
            shown = (int) ((ByteUtil.currentTime() - startTime) * SPEED / 1000);
            if (shown >= chars) {
                // Growth ends in the first frame that covers every character.
                state = 0;
            }
        }
        // The caller's clip is restored at the end, because clipRect only narrows the clip.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (limit > 0) {
            g.clipRect(x, y, width, limit);
        }
        g.setColor(color);
        // shown is spent line by line, so lines past the grown text are not drawn.
        for (int i = 0; i < lines.length && shown > 0; i++) {
            String line = lines[i];
            // A growing text scrolls on so its newest line stays in view.
            if (growing && limit > 0) {
                // This only raises scroll, so while the text grows, scrolling up is undone on the
                // next frame.
                scroll = Math.max(scroll, (i + 1) * FONT.height - limit);
            }
            int left = align == 1 ? x + (width - FONT.stringWidth(line)) / 2 : x;
            // The line still growing is cut at the count that remains.
            FONT.drawString(g, shown < line.length() ? line.substring(0, shown) : line, left, y + i * FONT.height - scroll);
            shown -= line.length();
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void release() {
        // After this, paint fails because lines is null.
        lines = null;
    }
}
