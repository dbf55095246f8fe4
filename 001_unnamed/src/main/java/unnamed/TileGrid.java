/*
 * A selectable grid menu item in which every cell can hold a label, text, background image,
 * overlay image and fill colour. Cell sizes come from the item's width and from its height minus a
 * top offset; setText rebuilds the grid from text. addCell fills cells in order, clearCells
 * empties them, and selectAt moves the selection to a filled cell. onFire sends texts[2] plus the
 * selected label to commandSink, and paint draws the selection, the cells, the borders, the
 * overlay and the texts in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid of cells laid out row-major: cell index = col + row * cols, with rows in byteAttrs[7], cols
 * in byteAttrs[8], filled count in byteAttrs[11] and selected index in byteAttrs[12].
 */
public final class TileGrid extends MenuItem {
    /**
     * Must be set before onFire runs.
     */
    public Game commandSink;
    public int topOffset;
    public int cellWidth;
    public int cellHeight;
    public String[] cellLabels;
    public String[] cellTexts;
    public Image[] cellImages;
    public Image[] cellOverlays;
    public int[] cellColors;

    public TileGrid(String label, int x, int y, int width, int height, int rows, int cols, int extraOffset) {
        // texts[3] holds the same "rows,cols,topOffset," form that setText parses, so the
        // dimensions can be rebuilt from text.
        super.texts[1] = label;
        super.texts[3] = rows + "," + cols + "," + extraOffset + ",";
        super.intAttrs[0] = x;
        super.intAttrs[1] = y;
        super.intAttrs[2] = width;
        super.intAttrs[3] = height;
        super.selectable = true;
        super.kind = "G";
        setupGrid(rows, cols, extraOffset);
    }

    /**
     * With width 120 and 4 columns cells are 30 wide; with height 100, offset 20 and 2 rows they
     * are 40 tall. Zero rows or columns throw ArithmeticException, and the byte casts wrap values
     * above 127. The cell arrays are reallocated, dropping all contents and resetting the count
     * and the selection.
     */
    private void setupGrid(int rows, int cols, int extraOffset) {
        super.byteAttrs[8] = (byte) cols;
        super.byteAttrs[7] = (byte) rows;
        this.cellWidth = super.intAttrs[2] / super.byteAttrs[8];
        this.topOffset = extraOffset;
        this.cellHeight = (super.intAttrs[3] - this.topOffset) / super.byteAttrs[7];
        super.byteAttrs[13] = 0;
        super.byteAttrs[11] = 0;
        super.byteAttrs[12] = 0;

        int cellCount = rows * cols;
        this.cellLabels = new String[cellCount];
        this.cellTexts = new String[cellCount];
        this.cellImages = new Image[cellCount];
        this.cellOverlays = new Image[cellCount];
        this.cellColors = new int[cellCount];
    }

    // Expects "rows,cols,topOffset," with a trailing comma
    public final void setText(String dimensions) {
        int start = 0;
        int colIndex = 0;
        for (int i = 0; i < dimensions.length(); i++) {
            if (dimensions.charAt(i) == ',') {
                if (colIndex == 0) {
                    super.byteAttrs[7] = (byte) Integer.parseInt(dimensions.substring(start, i));
                } else if (colIndex == 1) {
                    super.byteAttrs[8] = (byte) Integer.parseInt(dimensions.substring(start, i));
                } else {
                    this.topOffset = Integer.parseInt(dimensions.substring(start, i));
                }
                start = i + 1;
                colIndex++;
            }
        }
        setupGrid(super.byteAttrs[7], super.byteAttrs[8], this.topOffset);
    }

    public final void clearCells() {
        // Only the first byteAttrs[11] cells are blanked; labels and texts become empty strings,
        // not null.
        for (int i = 0; i < super.byteAttrs[11]; i++) {
            setCell(i, "", "", null, null, 0);
        }
        super.byteAttrs[13] = 0;
        super.byteAttrs[11] = 0;
    }

    public final String getCellLabel(int index) {
        return this.cellLabels[index];
    }

    public final Image getCellImage(int index) {
        return this.cellImages[index];
    }

    public final Image getCellOverlay(int index) {
        return this.cellOverlays[index];
    }

    /**
     * Does not change the filled count; an index outside rows * cols throws
     * ArrayIndexOutOfBoundsException.
     */
    public final boolean setCell(int index, String label, String text, Image bg, Image fg, int color) {
        this.cellLabels[index] = label;
        this.cellTexts[index] = text;
        this.cellImages[index] = bg;
        this.cellOverlays[index] = fg;
        this.cellColors[index] = color;
        return true;
    }

    public final boolean addCell(String label, String text, Image bg, Image fg, int color) {
        // Writes at the filled count, then increments it.
        setCell(super.byteAttrs[11]++, label, text, bg, fg, color);
        return true;
    }

    /**
     * Unlike MenuOption, attaching a listener does not fire the command.
     */
    public final void attachListener(Listener listener) {
        super.listener = listener;
        setState(2);
    }

    public final void onFire() {
        // The listener is notified before the command runs.
        super.listener.notifyStep(2);
        // The command is texts[2] followed by the selected cell's label; the selection must
        // point at a filled cell or the label may be null.
        this.commandSink.runCommand(super.texts[2] + this.cellLabels[super.byteAttrs[12]]);
        select();
    }

    /**
     * Only cellWidth is recomputed; the cell arrays and the column count stay as they are.
     */
    public final void setWidth(int width) {
        super.intAttrs[2] = width;
        this.cellWidth = super.intAttrs[2] / super.byteAttrs[8];
    }

    public final void setHeight(int height) {
        super.intAttrs[3] = height;
        this.cellHeight = (super.intAttrs[3] - this.topOffset) / super.byteAttrs[7];
    }

    /**
     * Coordinates are relative to the grid's own top-left corner. With cells 30 by 40 and 4
     * columns, (70, 50) gives column 2, row 1, index 6, which is selected only if at least 7 cells
     * are filled. Integer division truncates, so -5 maps to column 0.
     */
    public final void selectAt(int screenX, int screenY) {
        int col = screenX / this.cellWidth;
        if (col < 0 || col >= super.byteAttrs[8]) {
            return;
        }
        int row = screenY / this.cellHeight;
        if (row < 0 || row >= super.byteAttrs[7]) {
            return;
        }
        byte index = (byte)(col + row * super.byteAttrs[8]);
        if (index < super.byteAttrs[11]) {
            super.byteAttrs[12] = index;
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (this.hidden) {
            return;
        }

        super.paintItem(g, offsetX, offsetY);

        // The selected cell is filled with intAttrs[5]; index 6 with 4 columns is at column 2, row
        // 1.
        if (!isTransparent()) {
            g.setColor(super.intAttrs[5]);
            g.fillRect(super.intAttrs[0] + offsetX + (super.byteAttrs[12] % super.byteAttrs[8]) * this.cellWidth,
                    super.intAttrs[1] + offsetY + (super.byteAttrs[12] / super.byteAttrs[8]) * this.cellHeight, this.cellWidth, this.cellHeight);
        }

        super.paintBorder(g, offsetX, offsetY);

        // Cell fills, images, grid lines (intAttrs[6]) and the selection outline (intAttrs[7]) are
        // drawn only when the item is bordered. A colour of -1 means no fill, and cells without an
        // image still get grid lines.
        if (super.bordered) {
            for (int row = 0; row < super.byteAttrs[7]; row++) {
                for (int col = 0; col < super.byteAttrs[8]; col++) {
                    if (null != this.cellImages[row * super.byteAttrs[8] + col]) {
                        if (this.cellColors[row * super.byteAttrs[8] + col] != -1) {
                            g.setColor(this.cellColors[row * super.byteAttrs[8] + col]);
                            g.fillRect(super.intAttrs[0] + offsetX + col * this.cellWidth,
                                    super.intAttrs[1] + offsetY + row * this.cellHeight, this.cellWidth, this.cellHeight);
                        }

                        int imgW = this.cellImages[row * super.byteAttrs[8] + col].getWidth();
                        int imgH = this.cellImages[row * super.byteAttrs[8] + col].getHeight();
                        drawImage(g, this.cellImages[row * super.byteAttrs[8] + col], imgW, imgH,
                                offsetX + col * this.cellWidth, offsetY + row * this.cellHeight + 1,
                                this.cellWidth, this.cellHeight, super.byteAttrs[0]);
                    }

                    g.setColor(super.intAttrs[6]);
                    g.drawRect(super.intAttrs[0] + offsetX + col * this.cellWidth,
                            super.intAttrs[1] + offsetY + row * this.cellHeight, this.cellWidth, this.cellHeight);
                }
            }

            if (super.byteAttrs[12] > -1) {
                g.setColor(super.intAttrs[7]);
                g.drawRect(super.intAttrs[0] + offsetX + (super.byteAttrs[12] % super.byteAttrs[8]) * this.cellWidth,
                        super.intAttrs[1] + offsetY + (super.byteAttrs[12] / super.byteAttrs[8]) * this.cellHeight, this.cellWidth, this.cellHeight);
                // A second rectangle 1 px inside thickens the selection outline.
                g.drawRect(super.intAttrs[0] + offsetX + (super.byteAttrs[12] % super.byteAttrs[8]) * this.cellWidth + 1,
                        super.intAttrs[1] + offsetY + (super.byteAttrs[12] / super.byteAttrs[8]) * this.cellHeight + 1, this.cellWidth - 2, this.cellHeight - 2);
            }
        }

        // The selected cell's overlay is drawn whether or not the item is bordered.
        if (super.byteAttrs[12] > -1 && null != this.cellOverlays[super.byteAttrs[12]]) {
            int overlayW = this.cellOverlays[super.byteAttrs[12]].getWidth();
            int overlayH = this.cellOverlays[super.byteAttrs[12]].getHeight();
            drawImage(g, this.cellOverlays[super.byteAttrs[12]], overlayW, overlayH,
                    offsetX + (super.byteAttrs[12] % super.byteAttrs[8]) * this.cellWidth,
                    offsetY + (super.byteAttrs[12] / super.byteAttrs[8]) * this.cellHeight + 1, this.cellWidth, this.cellHeight, super.byteAttrs[0]);
        }

        int textColor = super.intAttrs[8];
        g.setColor(textColor);
        for (int row = 0; row < super.byteAttrs[7]; row++) {
            for (int col = 0; col < super.byteAttrs[8]; col++) {
                // Only null texts are skipped; cells cleared by clearCells hold "", so they still
                // reach drawText.
                if (null != this.cellTexts[row * super.byteAttrs[8] + col]) {
                    drawText(g, this.cellTexts[row * super.byteAttrs[8] + col], col * this.cellWidth, row * this.cellHeight,
                            this.cellWidth, this.cellHeight);
                }
            }
        }
    }
}
