/*
 * Lays out and draws wrapped text that carries inline '#' colour and style codes, and keeps paging
 * and scrolling state for each numbered slot. init allocates the slots and has to run before any
 * other call, because every method indexes the static rows array. drawString records the row count
 * and page size that nextPage and previousPage then step through, and drawMoveString scrolls text
 * by pixels over repeated calls.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Each slot is an int[9]: 0 total rows laid out, 1 first visible row, 2 rows per page, 3 page
     * count, 4 current page counted from 1, 5 rainbow colour index, 6 colour saved before rainbow,
     * 7 drawMoveString call counter, 8 its pixel offset.
     */
    private static int[][] rows;

    public static final void init(byte rowCount, Font font) {
        rows = new int[rowCount][9];
        TextPager.font = font;
    }

    public static final void initStrData(int row) {
        if (checkRow(row, "InitStrData")) {
            return;
        }

        for (int i = 0; i < rows[row].length; i++) {
            rows[row][i] = 0;
        }
    }

    public static final int getMaxRow(int row) {
        if (checkRow(row, "GetMaxRow")) {
            return 0;
        }

        return rows[row][0];
    }

    public static final int getNowRow(int row) {
        if (checkRow(row, "GetNowRow")) {
            return 0;
        }

        return rows[row][1];
    }

    public static final int getPageRow(int row) {
        if (checkRow(row, "GetPageRow")) {
            return 0;
        }

        return rows[row][2];
    }

    public static final void nextPage(int row) {
        if (checkRow(row, "NextPage")) {
            return;
        }

        // Moves down one page while rows remain, and otherwise wraps to the top. With 7 rows and 3
        // per page, the start goes 0, 3, 6 and then back to 0 on page 1.
        if (rows[row][1] + rows[row][2] < rows[row][0]) {
            rows[row][1] += rows[row][2];
            rows[row][4]++;
        } else {
            rows[row][1] = 0;
            rows[row][4] = 1;
        }
    }

    public static final void previousPage(int row) {
        if (checkRow(row, "PreviousPage")) {
            return;
        }

        if (rows[row][1] > 0) {
            rows[row][1] -= rows[row][2];
            rows[row][4]--;
        } else if (rows[row][1] == 0) {
            // From the top it jumps to the start of the last page: 7 rows at 3 per page give 7 / 3
            // * 3 = 6. With 6 rows this would also give 6, past the end, so an exact fit steps
            // back to 3. Slot field 2 must be nonzero, which drawString ensures when height is at
            // least rowHeight.
            rows[row][1] = rows[row][0] / rows[row][2] * rows[row][2];
            rows[row][4] = rows[row][3];

            if (rows[row][0] % rows[row][2] == 0) {
                rows[row][1] -= rows[row][2];
            }
        }
    }

    public static final void drawString(int row, Graphics g, String str, int x, int y, int width, int height, int rowHeight, int color, boolean isShowPage) {
        if (checkRow(row, "DrawString")) {
            return;
        }

        g.setClip(x, y, width, height);

        // The text is drawn shifted up by the first visible row, so inside the clip only rows from
        // that one onward appear.
        rows[row][0] = layoutAndDraw(row, g, str, x, y - rows[row][1] * rowHeight, width, height, rowHeight, color);
        rows[row][2] = height / rowHeight;
        // The page count rounds up: 7 rows at 60 / 20 = 3 per page give 2 pages, plus 1 for the
        // remainder, which makes 3.
        rows[row][3] = rows[row][0] / rows[row][2];
        rows[row][3] += rows[row][0] % rows[row][2] != 0 ? 1 : 0;
        rows[row][4] = rows[row][4] <= 0 ? 1 : rows[row][4];

        if (isShowPage && rows[row][3] > 0) {
            g.setClip(x, y + height, width, rowHeight);
            g.setColor(color);
            g.drawString("", x + (width >> 1), y + height, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static final void drawMoveString(int row, Graphics g, String str, int x, int y, int width, int height, int rowHeight, int color, int moveStep, int moveTime) {
        if (checkRow(row, "DrawMoveString")) {
            return;
        }

        g.setClip(x, y, width, height);

        rows[row][0] = layoutAndDraw(row, g, str, x, y + rows[row][8], width, height, rowHeight, color);

        // Movement starts only once the call counter has passed moveTime; after that the text
        // shifts by moveStep on every call, and this method never resets the counter.
        if ((moveStep != 0) && (rows[row][7] > moveTime)) {
            rows[row][8] += moveStep;

            // Scrolling up wraps once the whole text has left the top; for example, 2 rows of 20
            // wrap when the offset passes -40, and the text restarts at height. Scrolling down
            // past height restarts at -40.
            if (rows[row][8] <= 0 && (abs(rows[row][8]) > rows[row][0] * rowHeight)) {
                rows[row][8] = height;
            } else if (rows[row][8] >= 0 && (rows[row][8] > height)) {
                rows[row][8] = -(rows[row][0] * rowHeight);
            }
        }

        rows[row][7]++;
    }

    public static final void drawOutlinedString(Graphics g, String str, int x, int y, int color, int outlineColor, int anchor) {
        int[][] offsetIndex = new int[][]{};

        g.setColor(outlineColor);

        // Each pair in offsetIndex shifts one outline pass, and the string in color is drawn last,
        // on top of them.
        for (int i = 0; i < offsetIndex.length; i++) {
            g.drawString(str, x + offsetIndex[i][0], y + offsetIndex[i][1], anchor);
        }

        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Returns the number of rows used, starting from 1, so an empty string gives 1. Each automatic
     * wrap and each '#r' adds one.
     */
    private static int layoutAndDraw(int row, Graphics g, String str, int x, int y, int width, int height, int rowHeight, int color) {
        g.setFont(font);

        int offsetX = 0;
        int rowCount = 1;
        boolean drawLine = false;
        boolean rainbow = false;
        boolean stroke = false;

        int[] rainbowIndex = new int[]{0xff0000, 0xffff00, 0xff00, 0xff};

        // The rainbow index advances once per call, not per character, cycling 0, 1, 2, 3, 0. All
        // rainbow characters in one draw therefore share a colour, which changes on each redraw.
        rows[row][5] = ++rows[row][5] > rainbowIndex.length - 1 ? 0 : rows[row][5];

        g.setColor(color);

        char[] ch = str.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            // '#' plus one letter is a control code: colour, underline, line break, reset, colour cycling or outline
            if (ch[i] == '#' && i + 1 < ch.length) {
                char cmd;

                // Each code skips its letter with i++ and draws nothing. A '#' before any other
                // letter, or as the last character, falls through and is drawn as text.
                if ((cmd = ch[i + 1]) == 'R') {
                    g.setColor(0xff0000);
                    i++;
                    continue;
                } else if (cmd == 'G') {
                    g.setColor(0xff00);
                    i++;
                    continue;
                } else if (cmd == 'B') {
                    g.setColor(0xff);
                    i++;
                    continue;
                } else if (cmd == 'K') {
                    g.setColor(0x0);
                    i++;
                    continue;
                } else if (cmd == 'Y') {
                    g.setColor(0xffff00);
                    i++;
                    continue;
                } else if (cmd == 'W') {
                    g.setColor(0xffffff);
                    i++;
                    continue;
                } else if (cmd == 'u') {
                    drawLine = drawLine == false;
                    i++;
                    continue;
                } else if (cmd == 'r') {
                    offsetX = 0;
                    y += rowHeight;
                    rowCount++;
                    i++;
                    continue;
                } else if (cmd == 'n') {
                    g.setColor(color);
                    drawLine = false;
                    stroke = false;

                    if (rainbow) {
                        g.setColor(rows[row][6]);
                    }

                    rainbow = false;
                    i++;
                    continue;
                } else if (cmd == 'b') {
                    // Turning rainbow on saves the current colour in slot field 6, and turning it
                    // off restores that colour; '#n' also restores it when rainbow was on.
                    rainbow = rainbow == false;

                    if (rainbow) {
                        rows[row][6] = g.getColor();
                    } else {
                        g.setColor(rows[row][6]);
                    }

                    i++;
                    continue;
                } else if (cmd == 's') {
                    stroke = stroke == false;
                    i++;
                    continue;
                }
            }

            if (i > str.length() - 1) {
                return rowCount;
            }

            // Wraps before any character whose width plus the 1-pixel gap would pass the right
            // edge, matching the advance of width + 1 applied after each character.
            if (x + offsetX + font.charWidth(ch[i]) + 1 > x + width) {
                offsetX = 0;
                y += rowHeight;
                rowCount++;
            }

            if (rainbow) {
                g.setColor(rainbowIndex[rows[row][5]]);
            }

            // Outline mode draws the character through drawOutlinedString with the base color as
            // outline, and then draws it again in the current colour.
            if (stroke) {
                drawOutlinedString(g, "" + ch[i], x + offsetX, y, g.getColor(), color, 0);
            }

            g.drawString("" + ch[i], x + offsetX, y, 0);

            if (drawLine) {
                // The underline runs along the last pixel row of the line and is as wide as the
                // character.
                g.drawLine(x + offsetX, y + rowHeight - 1, x + offsetX + font.charWidth(str.charAt(i)), y + rowHeight - 1);
            }

            offsetX += font.charWidth(ch[i]) + 1;
        }

        return rowCount;
    }

    private static boolean checkRow(int row, String functionName) {
        // Returns true when the slot index is out of range, so callers stop early; in that case it
        // prints the function name and the index.
        if (row >= 0 && row <= rows.length - 1) {
            return false;
        }

        System.out.println("Error " + functionName + "" + row);

        return true;
    }

    private static int abs(int value) {
        if (value >= 0) {
            return value;
        }

        return -value;
    }
}
