/*
 * Draws layered tile grids relative to an Actor camera. Tiles are drawn either straight to the
 * target each frame or through an off-screen buffer that shifts by whole tiles as the camera
 * moves, redrawing only an edge strip. setCamera must run before any render, since it fixes the
 * tile spans that every render path uses. render picks between a flash fill, the buffered path and
 * the direct path. Cells are shorts: bits 12-15 give tileFrame, bits 8-11 tileSet and bits 0-7
 * tileIndex, so 0x2305 decodes to 2, 3 and 5. Negative cells are skipped. reset and the end of a
 * flash force a full buffer redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public byte                    layerCount       = 1;
    /**
     * Map size in tiles, static and so shared by every instance. The draw loops stop at these
     * bounds.
     */
    public static short            tilesWide        = 1;
    public static short            tilesHigh        = 1;
    public static byte             tileWidth        = 16;
    public static byte             tileHeight       = 16;
    // sprites further than this past the right or bottom edge are not drawn
    public static int              marginX          = 16, marginY = 16;
    public int              mapWidth, mapHeight;
    public byte[]                  layerIds;
    /**
     * Indexed by layer, then row, then column; -1 marks an empty cell.
     */
    public short[][][]             tiles;

    public Actor            camera;
    public Image                   buffer;
    public Graphics                bufferGraphics;
    /**
     * 0 means the buffer must be fully redrawn on the next scrolled render; 1 means it holds the
     * previous frame's tiles.
     */
    public byte                    bufferState;
    /**
     * Visible tile range from the last render; renderScrolled compares the old first column and
     * row with the new ones to find how far the camera moved.
     */
    public int                   firstCol         = 0;
    public int                   firstRow         = 0;
    public int                   endCol           = 0;
    public int                   endRow           = 0;
    public int             scrollX;               // Current column delta range the camera has shifted since last render
    public int             scrollY;               // Current row delta range the camera has shifted since last render

    // Text properties
    public String[]                layerNames;
    public String               path             = "";
    public String               label            = "";
    public String                  tag              = "";
    public boolean                 visible;

    // Special scene properties
    public boolean                 animated         = false;
    public byte               animationStep    = 1;
    public byte               animationFrames  = 2;
    public boolean                 flashing         = false;
    /**
     * Colors cycled during a flash while flashTicks counts down render calls.
     */
    public int[]           flashColors;
    public int             flashTicks       = 0;

    // Loop optimization
    public byte                   colSpan;
    public byte                   rowSpan;
    /**
     * Scratch values overwritten for each drawn cell; they hold nothing between calls.
     */
    public short                tile;
    public int                    tileSet;
    public int                    tileIndex;
    public int                    tileFrame;
    public byte                   scrollDirX;            // Current camera scroll direction on X axis
    public byte                   scrollDirY;            // Current camera scroll direction on Y axis

    public TileMap() {
        bufferState = 0;
    }

    /**
     * Returns the three characters after the last '/', so "maps/abc123" gives "abc". Fewer than
     * three characters there throws StringIndexOutOfBoundsException.
     */
    public final String getShortName() {
        return this.path.substring((this.path.lastIndexOf('/') + 1), (this.path.lastIndexOf('/') + 1 + 3));
    }

    // Checks if any layer with id 1 has a tile defined at the provided cell
    public final boolean hasTileAt(int row, int col) {

        // Arguments are row first, then column, matching the layout of tiles.
        for(int i = 0; i < this.layerIds.length; i++)
            if((this.layerIds[i] == 1) &&
                    (this.tiles[i][row][col] != -1))
                return true;
        return false;
    }

    public final void setCamera(final Actor camera) {
        this.camera = camera;
        // Spans are tiles rounded up, so a width of 176 with 16-pixel tiles gives 11 and a height
        // of 220 gives 14; renders draw span + 1 to cover a view that starts partway into a tile.
        this.colSpan = ((byte)((this.camera.width + tileWidth - 1) / tileWidth));
        this.rowSpan = ((byte)((this.camera.height + tileHeight - 1) / tileHeight));
    }

    public final void updateCamera() {
        this.camera.update();
    }

    /**
     * duration is doubled, and ticks are counted once per render call whose first layer id is 0.
     */
    public final void startFlash(int[] colors, int duration) {
        this.flashColors = colors;
        this.flashTicks = (duration * 2);
        this.flashing = true;
    }

    public final void render(Graphics g,
                      byte[] layers,
                      int originX,
                      int originY,
                      boolean scrolls) {
        // While flashing, no tiles are drawn for any layer. Only calls whose first layer id is 0
        // fill the view and count down. The color index is flashTicks modulo the color count, so 3
        // colors from 6 ticks cycle 0, 2, 1, 0, 2, 1. On reaching 0, reset forces a buffer redraw
        // and the call returns without drawing tiles.
        if(this.flashing) {
            if(layers[0] == 0) {
                g.setColor(
                        flashColors[(this.flashTicks /
                                           1)
                                            % this.flashColors.length]);

                g.fillRect(
                        (originX),
                        originY,
                        this.camera.width,
                        this.camera.height);

                this.flashTicks--;
                if(this.flashTicks == 0) {
                    this.flashing = false;
                    reset();
                    return;
                }
            }
        } else
            if(scrolls) {
            // The buffer is created once, one tile larger than the view each way, so a partially
            // visible tile at both edges fits. A later change in camera size does not resize it.
            if(buffer == null)
                createBuffer(
                        this.camera.width +
                                tileWidth,
                        this.camera.height +
                                tileHeight);
            renderScrolled(g, layers, originX, originY);
        } else
                renderTiles(g, layers, originX, originY);

    }

//  Standard non-scrolling tile render routine
    private void renderTiles(Graphics g,
                             byte[] layers,
                             int originX,
                             int originY) {
        // The range comes from the draw position, so shake moves the tiles too. The end adds one
        // column and row beyond the span to cover a view that starts partway into a tile.
        firstCol = camera.getDrawPosition()[0] / tileWidth;
        firstRow = camera.getDrawPosition()[1] / tileHeight;
        endCol = firstCol + colSpan + 1;
        endRow = firstRow + rowSpan + 1;

        // The outer loop follows the order of the layers argument, so later ids draw on top. Each
        // id is matched against map layers from last to first.
        for(int i = 0; i < layers.length; i++)
            for(int j = this.layerCount - 1; j >= 0; j--)
                if(layers[i] == this.layerIds[j]) {
                    // The >= 0 test sits in the loop condition, so a negative first row or column
                    // ends that loop at once instead of skipping ahead.
                    for(int y = firstRow; y < endRow && y < tilesHigh && y >= 0; y++) {
                        for(int x = firstCol; x < endCol && x < tilesWide && x >= 0; x++) {
                                tile = this.tiles[j][y][x];
                                if(tile <= -1)
                                    continue;
                                tileFrame = (tile &
                                             0xf000) >>
                                            12;
                                tileSet = (tile &
                                           0xf00) >>
                                          8;
                                tileIndex = tile &
                                            0xff;
                                Game.tileSheets.drawFrame(
                                                           g,
                                                           tileSet,
                                                           tileIndex,
                                                           ((x * tileWidth) +
                                                            originX -
                                                           this.camera.getDrawPosition()[0]),
                                                           ((y * tileHeight) + originY -
                                                           this.camera.getDrawPosition()[1]),
                                                           tileFrame);
                            }
                    }
                }
    }

//  Draw additional rows/columns as determined by orthogonal axes of movement
    private void renderDirectional(Graphics g, byte[] layers) {
        // Host facing sets the default direction, and an active glide overrides it. A positive
        // step means the view moves left or up, since update subtracts the step, so the strip on
        // that side is redrawn. With facing 0 and no glide, nothing is redrawn.
        scrollDirX = camera.host.getFacingX();
        scrollDirY = camera.host.getFacingY();

        if(camera.movingX) {
            if(camera.stepX > 0)
                scrollDirX = -1;
            else if(camera.stepX < 0)
                scrollDirX = 1;
        }
        if(camera.movingY) {
            if(camera.stepY > 0)
                scrollDirY = -1;
            else if(camera.stepY < 0)
                scrollDirY = 1;
        }

        // Scroll screen on horizontal axis
        switch(scrollDirX) {
        // endCol - colSpan equals firstCol + 1, so only the leftmost column is redrawn. Case 1
        // likewise redraws only column firstCol + colSpan, the rightmost.
        case -1:
            drawTiles(g,
                      firstCol,
                      firstRow,
                      (endCol - colSpan),
                      endRow,
                      layers);
            break;
        case 1:
            drawTiles(g,
                      (firstCol + colSpan),
                      firstRow,
                      endCol,
                      endRow,
                      layers);
            break;
        }

        // Scroll screen on vertical axis
        switch(scrollDirY) {
        case -1:
            drawTiles(g,
                      firstCol,
                      firstRow,
                      endCol,
                      endRow - rowSpan,
                      layers);
            break;
        case 1:
            drawTiles(g,
                      firstCol,
                      (firstRow + rowSpan),
                      endCol,
                      endRow,
                      layers);
            break;
        }
    }

//  Create a reusable off-screen image buffer for scrollable maps
    public final void createBuffer(int bufferWidth, int bufferHeight) {
        // Filled black to match the black that drawTiles clears to.
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

//  Render scrolled view
    private void renderScrolled(Graphics g, byte[] layers, int originX, int originY) {
        // scrollX and scrollY briefly hold the previous first column and row, then become the
        // whole-tile delta: a previous first column of 3 and a new one of 4 give 1.
        scrollX = firstCol;
        scrollY = firstRow;

        firstCol = camera.getDrawPosition()[0] / tileWidth;
        firstRow = camera.getDrawPosition()[1] / tileHeight;
        endCol = firstCol + colSpan + 1;
        endRow = firstRow + rowSpan + 1;

        scrollX = (firstCol - scrollX);
        scrollY = (firstRow - scrollY);

        // Redraw the whole buffer on first use, otherwise shift it and draw the newly exposed tiles
        switch(bufferState) {
            case 0:
            bufferState = 1;
            drawTiles(buffer.getGraphics(), firstCol, firstRow, endCol, endRow, layers);
            break;
            default:
                // copyArea slides the content against the move. With 16-pixel tiles, a delta of 1
                // copies from x 16 to x 0 and a delta of -1 copies from x 0 to x 16.
                // renderDirectional then redraws the strip left stale.
                if((0 != scrollX) || (0 != scrollY))
                    bufferGraphics.copyArea(
                                            (scrollX < 0) ? 0 : scrollX *
                                            tileWidth,
                                            (scrollY < 0) ? 0 : scrollY *
                                            tileHeight,
                                            buffer.getWidth() -
                                            (GameUtil.abs(scrollX) *
                                             tileWidth),
                                            buffer.getHeight() -
                                            (GameUtil.abs(scrollY) *
                                             tileHeight),
                                            (scrollX < 0) ? -scrollX *
                                            tileWidth : 0,
                                            (scrollY < 0) ? -scrollY *
                                            tileHeight : 0,
                                            Graphics.LEFT |
                                            Graphics.TOP);

                renderDirectional(bufferGraphics, layers);
                break;
        }
        // The values are reused as the pixel remainder inside the first tile. A draw x of 37 gives
        // first column 2 and remainder 5, so the buffer is drawn 5 pixels left of originX.
        scrollX = (this.camera.getDrawPosition()[0] % tileWidth);
        scrollY = (this.camera.getDrawPosition()[1] % tileHeight);
        g.drawImage(buffer, -scrollX +originX, -scrollY+originY, Graphics.TOP | Graphics.LEFT);
    }

    // Render the tiles of the given layers within the given cell range
    private void drawTiles(Graphics g,
                           int firstCol,
                           int firstRow,
                           int endCol,
                           int endRow,
                           byte[] layers) {
        // Cells are placed relative to the camera's first tile column and row, which are buffer
        // coordinates. Only upper bounds are checked, so start indices must be non-negative. The
        // range is cleared first, so an empty cell shows black, not what the area copy left there.
        g.setColor(0);
        // Placement example: a camera draw x of 37 gives base column 2, so cell 5 lands at (5 - 2)
        // * 16 = 48. The parameters shadow the fields of the same name, and the fields are left
        // untouched.
        g.fillRect((firstCol - camera.getDrawPosition()[0] / tileWidth) * tileWidth, (firstRow - camera.getDrawPosition()[1] / tileHeight) * tileHeight,
                   (endCol - firstCol) * tileWidth, (endRow - firstRow) * tileHeight);
        for(int i = 0; i < layers.length; i++)
            for(int j = this.layerCount - 1; j >= 0; j--)
                if(this.layerIds[j] == layers[i])
                    for(int y = firstRow; y < endRow; y++) {
                        if(!(y < tilesHigh))
                            continue;
                        for(int x = firstCol; x < endCol; x++)
                            if(x < tilesWide) {
                                tile = this.tiles[j][y][x];
                                if(tile <= -1)
                                    continue;
                                // Tiles decode here with the same bit fields as in renderTiles.
                                tileFrame = (tile &
                                             0xf000) >>
                                            12;
                                tileSet = (tile &
                                           0xf00) >>
                                          8;
                                tileIndex = tile &
                                            0xff;
                                Game.tileSheets.drawFrame(
                                                           g,
                                                           tileSet,
                                                           tileIndex,
                                                           ((x * tileWidth) -
                                                           (camera.getDrawPosition()[0] / tileWidth) * tileWidth),
                                                           ((y * tileHeight) -
                                                           (camera.getDrawPosition()[1] / tileHeight) * tileHeight),
                                                           tileFrame);
                            }
                    }
    }

    /**
     * The next scrolled render will redraw the whole buffer instead of shifting it.
     */
    public final void reset() {
        bufferState = 0;
    }
}
