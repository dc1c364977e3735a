/*
 * Single-column text menu that draws a framed list with an optional wrapped title and a cursor,
 * and moves its selection and scroll window in response to keys. The constructor sizes the list
 * and takes focus, and only the menu held in the static focused slot draws a cursor. topRow is the
 * first visible row and selected is the chosen item index. handleKey shifts topRow to keep the
 * selection inside the visible window and wraps from either end to the other. A fire key passes a
 * valid chosen index to BattleScreen.onMenuSelect.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
    public String[] items;
    public int posX;
    public int posY;
    public int visibleRows;
    public int columns;
    public int cellWidth;
    public int cellHeight;
    int selected = -1;
    int topRow;
    private int totalRows;
    public boolean cursorVisible = true;
    public boolean framed = true;
    private String[] titleLines = null;
    private int itemCount;

    /**
     * Shared by all menus. focus() sets it, and paint draws a cursor only for the menu stored
     * here.
     */
    private static ScrollMenu focused;
    public byte alignment;
    private boolean active;
    boolean autoCenter = true;
    boolean inactive;
    private int keyCooldown = 0;
    private boolean scrolling = false;
    /**
     * An item index that is drawn in the normal colour and ignored by the fire key. The starting
     * value -2 matches no item.
     */
    private byte lastHighlight = -2;

    public ScrollMenu(String title, String[] items, int x, int y, int rows, int cols, int width) {
        this.items = items;
        this.autoCenter = false;
        this.posX = x;
        this.posY = y;
        this.visibleRows = rows;
        this.columns = 1; // always a single column, cols is not used
        this.cellWidth = 35;
        this.cellHeight= 24;
        this.itemCount = items == null ? 0 : items.length;
        // Rounded-up division; with one column this equals itemCount, and a null item list gives 0
        // rows.
        this.totalRows = this.itemCount / this.columns;
        if (this.totalRows * this.columns < this.itemCount) {
            this.totalRows++;
        }
        this.cellWidth = width;
        if (title != null) {
            // The title is wrapped to the menu width less 25 pixels, using the cellWidth set just
            // above.
            this.titleLines = GameScreen.wrapText(title, (computeWidth() - 25));
        }
        this.topRow = 0;
        this.selected = 0;
        // autoCenter was cleared above, so taking focus here does not move the menu.
        focus();
    }

    public final void centerHorizontally() {
        this.posX = (GameScreen.screenWidth - computeWidth()) / 2;
    }

    public final void centerVertically() {
        int screenH = GameScreen.screenHeight;
        int titleH = 0;
        if (this.titleLines != null) {
            titleH = this.titleLines.length * 14;
        }
        this.posY = (screenH - (titleH + 16 + (this.cellHeight * this.visibleRows))) / 2;
    }

    public final int computeWidth() {
        // The cells plus 8 pixels of margin.
        return (this.cellWidth * this.columns) + 8;
    }

    public final void focus() {
        focused = this;
        this.active = true;
        if (this.autoCenter) {
            centerHorizontally();
        }
    }

    public final boolean isFocused() {
        if (focused == this) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        try {
            if (!this.active) {
                return;
            }
            int titleH;
            if (this.titleLines == null) {
                titleH = 0;
            } else {
                // Title block height: 18 pixels per line plus 2. It is added to every cell's y.
                titleH = (this.titleLines.length * 18) + 2;
            }
            if (this.framed) {
                // The panel gets 8 extra pixels of height, or 6 when there are no rows, no columns
                // or no items.
                int slots = 8;
                if (this.visibleRows == 0 || this.columns == 0 || this.items == null) {
                    slots = 6;
                }
                try {
                    // Errors from drawing the panel are dropped so the items still draw.
                    GameScreen.drawPanel(g, this.posX - 2, this.posY - 2, (this.cellWidth * this.columns) + 12, slots + titleH + (this.cellHeight * this.visibleRows) + 6, true);
                } catch (Exception e) {
                }
            }
            if (this.titleLines != null) {
                for (int row = 0; row < this.titleLines.length; row++) {
                    g.setColor(0);
                    g.drawString(this.titleLines[row], this.posX + 8, (this.posY + (row * 18)) + 5, 20);
                }
            }
            int cellX = 0;
            int cellY = 0;
            // Draws only rows topRow through topRow + visibleRows - 1. Slot indices past the item
            // list draw nothing.
            for (int row = this.topRow; row < this.topRow + this.visibleRows; row++) {
                for (int col = 0; col < this.columns; col++) {
                    cellX = this.posX + (this.cellWidth * col);
                    cellY = this.posY + (this.cellHeight * (row - this.topRow));
                    int slot_idx = (row * this.columns) + col;
                    if (this.items != null) {
                        int scrollX = 0;
                        g.setColor(0);
                        // selection frame (highlight) — drawn BEFORE text
                        if (!this.inactive && this.cursorVisible && this.selected == slot_idx && focused == this) {
                            BattleScreen.drawCursor(g, cellX + 4, cellY + titleH + 3, this.cellWidth);
                        }
                        // compute scroll offset for centered labels
                        if (this.alignment == 1 && slot_idx < this.items.length) {
                            // Centring offset within the menu width. For example, a width of 100
                            // and a 40-pixel label give 30, then 7 is taken off against the fixed
                            // 10-pixel text inset.
                            scrollX = ((this.cellWidth * this.columns) - GameScreen.stringWidth(this.items[slot_idx], GameScreen.smallFont)) / 2;
                            scrollX -= 7;
                        }
                        // Only the selected item of an enabled menu is drawn in blue (0x0000FF),
                        // and only if it is not lastHighlight.
                        if (this.inactive || this.selected != slot_idx || this.lastHighlight == slot_idx) {
                            g.setColor(0);
                        } else {
                            g.setColor(255);
                        }
                        if (slot_idx < this.items.length && this.items[slot_idx] != null) {
                            g.drawString(this.items[slot_idx], (cellX + 10) + scrollX, (cellY + titleH) + 8, 20);
                        }
                    }
                }
            }
            // Restores a full-screen clip for later drawing. Any exception thrown while painting
            // is dropped.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        } catch (Exception e2) {

        }
    }

    public final int getSelected() {
        // Returns -1 for an empty menu or for an index at or past the end.
        if (this.itemCount > 0 && this.selected < this.itemCount) {
            return this.selected;
        }
        return -1;
    }

    public final void handleKey(int key) {
        if (this.cursorVisible) {
            // Fire sends a valid selection to the battle screen, and the switch below still
            // examines the same key.
            if (GameScreen.isFireKey(key) && (getSelected() >= 0 && getSelected() < this.itemCount) && getSelected() != this.lastHighlight) {
                BattleScreen.onMenuSelect(this, getSelected());
            }
            switch (key) {
                case 1:
                case Canvas.KEY_NUM2:
                    if (this.totalRows > 1) {
                        // Scrolls up when the selection sits on the top visible row.
                        if (this.topRow > 0 && (this.selected / this.columns) - this.topRow <= 0) {
                            this.topRow--;
                        }
                        if (this.selected >= this.columns) {
                            this.selected -= this.columns;
                            return;
                        }
                        // From the first row, wraps to the last item and scrolls to the last page.
                        // For example, with 5 items and 3 rows, selected becomes 4 and topRow
                        // becomes 2.
                        int curCol = this.selected % this.columns;
                        int lastCol = (this.itemCount - 1) % this.columns;
                        if (curCol >= lastCol) {
                            this.selected = this.itemCount - 1;
                        } else {
                            this.selected = (this.itemCount - 1) + curCol - lastCol;
                        }
                        if (this.visibleRows > this.totalRows) {
                            this.topRow = 0;
                            return;
                        }
                        this.topRow = this.totalRows - this.visibleRows;
                        return;
                    }
                    return;
                case 2:
                case Canvas.KEY_NUM8:
                    if (this.totalRows > 1) {
                        // Scrolls down when rows remain below the window and the selection is on
                        // its last row. For example, with 5 items, 3 rows and selected 2, topRow
                        // becomes 1 and selected becomes 3.
                        if (this.totalRows - this.topRow > this.visibleRows && (this.selected / this.columns) - this.topRow >= this.visibleRows - 1) {
                            this.topRow++;
                        }
                        this.selected += this.columns;
                        // Past the end, wraps to the first item in the same column and resets the
                        // scroll.
                        if (this.selected > this.itemCount - 1) {
                            this.topRow = 0;
                            this.selected %= this.columns;
                            return;
                        }
                        return;
                    }
                    return;
                case 3:
                case Canvas.KEY_NUM4:
                    if (this.columns > 0) {
                        // Left steps back one item. The view scrolls up once the selection is
                        // within the upper half of the window and earlier rows exist.
                        if (this.selected >= 1) {
                            this.selected--;
                            if (this.selected % this.columns == this.columns - 1 && this.totalRows > this.visibleRows && (this.selected / this.columns) - this.topRow <= this.visibleRows / 2 && this.topRow > 0) {
                                this.topRow--;
                                return;
                            }
                            return;
                        }
                        // From the first item, wraps to the last and shows the last page, or the
                        // whole list if it fits.
                        this.selected = this.itemCount - 1;
                        if (this.totalRows > this.visibleRows) {
                            this.topRow = this.totalRows - this.visibleRows;
                            return;
                        } else {
                            this.topRow = 0;
                            return;
                        }
                    } else if (this.keyCooldown == 0) {
                        this.selected--;
                        if (this.selected < 0) {
                            this.selected = 4;
                        }
                        this.keyCooldown = -3;
                        return;
                    } else {
                        return;
                    }
                case 4:
                case Canvas.KEY_NUM6:
                    if (this.columns > 0) {
                        // Right steps forward one item. With 3 visible rows, the window scrolls
                        // once the selection is one row or more below topRow and rows remain
                        // below.
                        if (this.selected < this.itemCount - 1) {
                            this.selected++;
                            if (this.totalRows - this.topRow > this.visibleRows && (this.selected / this.columns) - this.topRow >= this.visibleRows / 2) {
                                this.topRow++;
                                return;
                            }
                            return;
                        }
                        // From the last item, wraps to the first and resets the scroll.
                        this.selected = 0;
                        this.topRow = 0;
                        return;
                    } else if (this.keyCooldown == 0) {
                        this.selected++;
                        if (this.selected > 4) {
                            this.selected = 0;
                        }
                        this.keyCooldown = 3;
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
