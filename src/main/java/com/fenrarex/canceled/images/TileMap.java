/*
 * Loads a tile map from a resource stream and draws the part of it that is visible. The stream
 * supplies tile size, grid size, an optional region grid, visibility bits, layer values, tile
 * descriptors, per-cell tile ids, animations, sprite instances, per-region lists and per-cell type
 * flags. Map data lives in instance fields, but the view size, camera position (targetX, cameraY),
 * centering offsets and scroll settings are static and shared by every TileMap. Call setSize
 * first; then scroll places the camera, and updateView computes the visible cell range and draws
 * the tiles. Cell queries read typeFlags when the type is 2 and layerFlags when it is 4.
 */
package com.fenrarex.canceled.images;

import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.graphics.ImageSheet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TileMap implements Updatable {

    private static ImageSheet tileSheet;


    private int version;
    private short tileWidth;
    private short tileHeight;
    private int mapPixelWidth;
    private int mapPixelHeight;
    private short cols;
    private short rows;

    private short[] tileIds;
    /**
     * typeFlags has one byte per cell and is filled from the end of the stream. layerFlags starts
     * as all zeros and changes only through setFlag.
     */
    private byte[] typeFlags;
    private byte[] layerFlags;

    private Rect viewport;
    private Rect bounds;
    private int startCol;
    private int startRow;
    private int endCol;
    private int endRow;

    private Animation[] animations;
    private SpriteInstance[] spriteInstances;
    /**
     * Stores three shorts per tile id: the sprite-table index, the frame and the transform flags,
     * in that order, as drawTiles reads them.
     */
    private short tileData[];
    private short[][] regionSprites;
    private Rect[] regionRects;
    private short visibilityFlags;      // bits 0-15
    private short visibilityFlagsHigh;  // bits 16-31
    private short layerIndex;
    private short layerOrder;

    private SpriteTable[] spriteSheets;


    /**
     * Caches, for each type value, the cells that hold it. Each list is built on the first query
     * for that value and is returned unchanged afterwards.
     */
    private HashMap<Byte, List<Integer>> positionIndex;
    private static Canvas canvas;

    /**
     * savedX and savedY hold the camera position as it was just before the most recent scroll or
     * refresh.
     */
    private static int savedX;
    private static int savedY;
    private static int targetX;
    private static int cameraY;

    private static int halfViewWidth;
    private static int viewWidth;
    private static int viewHeight;
    private static int halfViewHeight;
    private static int visibleCols;
    private static int visibleRows;
    /**
     * Non-zero only when the map is smaller than the view. The value centres the map and is added
     * to every drawn cell's position.
     */
    private static int offsetX;
    private static int offsetY;

    private static short marginTop;
    private static short marginBottom;
    /**
     * setSize sets this to -1. scroll handles only 0 (up), 1 (down), 2 (left) and 3 (right).
     */
    private static byte scrollMode;
    private static short scrollSpeed;
    private static short scrollInterval;
    private static short scrollAccel;
    private static short scrollDivisor;
    private static double accumulatedX;
    private static double accumulatedY;

    protected TileMap(SpriteTable[] sprites) {
    	spriteSheets = sprites;
    }

    protected TileMap load(String path) throws Exception {
        InputStream is = ResourceLoader.openStream(path);
        DataInputStream dis = new DataInputStream(is);
        readData(dis);
        dis.close();
        return this;
    }

    /**
     * Fields are read in a fixed order that must match the stream layout exactly. Reading one
     * field too many or too few shifts every later value.
     */
    private TileMap readData(DataInputStream dis) throws Exception {

        // basic data
        version = dis.readInt();
        tileWidth = dis.readShort();
        tileHeight = dis.readShort();
        cols = dis.readShort();
        rows = dis.readShort();
        // Gives the number of region columns and rows. If either is 0 while the grid is not 1x1,
        // the region size division throws ArithmeticException.
        short w = dis.readShort();
        short h = dis.readShort();

        // For example, 40 columns of 16 px tiles give a map 640 px wide.
        mapPixelWidth = cols * tileWidth;
        mapPixelHeight = rows * tileHeight;


        // Only a grid other than 1x1 gets region rects and per-region lists; a 1x1 grid leaves
        // regionSprites and regionRects null.
        if (w != 1 || h != 1) {
            int count = w * h;
            regionSprites = new short[count][];
            regionRects = new Rect[count];
            int xpos;
            int ypos;
			// One region's pixel size. Example: 640 px map with w = 4 gives regions 160 px wide.
			int regionWidth = mapPixelWidth / w;
			int regionHeight = mapPixelHeight / h;
            for (int i = 0; i < count; i++) {
                // Regions are numbered row by row. With w = 4, index 5 is column 1, row 1.
                xpos = i % w;
                ypos = i / w;
                regionRects[i] = new Rect(xpos * regionWidth, ypos * regionHeight, regionWidth, regionHeight);
            }
        }

        // visibility flags (32-bit)
        visibilityFlags = dis.readShort();
        visibilityFlagsHigh = dis.readShort();

        // layer data
        layerIndex = dis.readShort();
        layerOrder = dis.readShort();

        // map data
        int tileCount = dis.readInt();
        tileData = new short[tileCount];

        for (int i = 0; i < tileData.length; i++) {
            tileData[i] = dis.readShort();
        }

        // tileIds is laid out row by row, cols entries per row. layerFlags is only allocated here
        // and is not read.
        int len = rows * cols;
        tileIds = new short[len];
        typeFlags = new byte[len];
        layerFlags = new byte[len];

        for (int i = 0; i < len; i++) {
            tileIds[i] = dis.readShort();
        }

        // animation data
        short animCount = dis.readShort();
        animations = new Animation[animCount];

        for (int i = 0; i < animCount; i++) {
            // Animations must be fully read before the sprites, because each sprite resolves its
            // animation index against this array while it is being read.
            animations[i] = new Animation(spriteSheets);
            animations[i].readData(dis);
        }

        //sprites
        short spriteCount = dis.readShort();
        spriteInstances = new SpriteInstance[spriteCount];

        for (int i = 0; i < spriteCount; i++) {
        	SpriteInstance sprite = new SpriteInstance(animations);
        	sprite.readData(dis);
            spriteInstances[i] = sprite;
        }

        // Region lists exist only when there is a region grid. Each list is stored as a count
        // followed by that many shorts.
        if (regionSprites != null) {
            for (int i = 0; i < regionSprites.length; i++) {
                short size = dis.readShort();
                regionSprites[i] = new short[size];
                for (int j = 0; j < size; j++) {
                    regionSprites[i][j] = dis.readShort();
                }
            }
        }

        // Fills exactly rows * cols bytes, or throws EOFException if the stream ends first.
        dis.readFully(typeFlags);
        return this;
    }

    /**
     * Masking with 0xFFFF stops the shorts from sign-extending. The low 16 bits of value are
     * tested against visibilityFlags and the high 16 bits against visibilityFlagsHigh; any shared
     * bit makes the result true. For example, value 0x10000 tests bit 0 of visibilityFlagsHigh.
     */
    public boolean isVisible(int value) {
        int n = 0;
        n |= (visibilityFlags & 0xFFFF) & (value & 0xFFFF);
        n |= ((visibilityFlagsHigh & 0xFFFF) << 16) & (value & 0xFFFF0000);
        return n != 0;
    }

    public short getLayerIndex() {
    	return layerIndex;
    }

    public short getLayerOrder() {
    	return layerOrder;
    }

    private void computeBounds() {
        // Sets a margin of four tiles when a tile is narrower than 32 px, otherwise two tiles. For
        // example, a 16 px tile gives 64 and a 48 px tile gives 96.
        int cbx = tileWidth < 32 ? tileWidth << 2 : tileWidth << 1;
        int cby = tileHeight < 32 ? tileHeight << 2 : tileHeight << 1;

        // Extends the view by the margin on every side. For example, a 240 px view with 16 px
        // tiles gives x -64 and width 368. This depends on viewWidth and viewHeight, so setSize
        // calls it only after setting them.
        this.bounds = new Rect(-cbx, -cby, viewWidth + (cbx << 1), viewHeight + (cby << 1));
    }

    protected short[] getTileData() {
    	return tileData;
    }

    protected Animation[] getAnimations() {
    	return animations;
    }

    public SpriteInstance[] getSpriteInstances() {
    	return spriteInstances;
    }

    public Rect getViewport() {
    	return viewport;
    }

    public void setViewport(Rect viewport) {
    	this.viewport = viewport;
    }

    public Rect getBounds() {
    	return bounds;
    }

    public Rect[] getRegionRects() {
    	return regionRects;
    }

    public short[][] getRegionSprites() {
    	return regionSprites;
    }


    /**
     * Returns the indices of the cells whose type flag equals state, in row-by-row order. A value
     * with no matches gets an empty list, which is cached too. The list returned is the cached one
     * itself.
     */
    public List<Integer> indicesOf(byte state) {
        if (positionIndex == null) {
            positionIndex = new HashMap<>();
        }
        List<Integer> list = positionIndex.get(state);
        if (list == null) {
            list = new ArrayList<>();
            for (int i = 0; i < typeFlags.length; i++) {
                if (typeFlags[i] == state) {
                    list.add(i);
                }
            }
            positionIndex.put(state, list);
        }
        return list;
    }

    public void setSize(int viewWidth, int viewHeight, int marginTop, int marginBottom) {
        // Resets every scroll setting. With speed and acceleration at 0, isScrolling returns false
        // and scroll simply follows the focus point.
        TileMap.scrollSpeed = 0;
        TileMap.scrollInterval = 0;
        TileMap.scrollAccel = 0;
        TileMap.scrollDivisor = 0;
        TileMap.scrollMode = -1;

        TileMap.marginTop = (short) marginTop;
        TileMap.marginBottom = (short) marginBottom;

        TileMap.viewWidth = viewWidth;
        // The usable view height leaves out both margins.
        TileMap.viewHeight = viewHeight - marginTop - marginBottom;

		int width = TileMap.viewWidth;
		int height = TileMap.viewHeight;

        if (width > this.mapPixelWidth) {
            width = this.mapPixelWidth;
        }
        if (height > this.mapPixelHeight) {
            height = this.mapPixelHeight;
        }

        TileMap.halfViewWidth = TileMap.viewWidth >> 1;
        TileMap.halfViewHeight = TileMap.viewHeight >> 1;
        // Computes the visible column and row counts: divide, round up any remainder, then add one
        // for a view offset partway into a tile. For example, a 240 px view over 16 px tiles gives
        // 15 + 1 = 16, and a 250 px view gives 15 + 1 + 1 = 17.
        TileMap.visibleCols = TileMap.viewWidth / this.tileWidth;
        TileMap.visibleRows = TileMap.viewHeight / this.tileHeight;

        if (TileMap.viewWidth % this.tileWidth != 0) {
        	TileMap.visibleCols++;
        }

        if (TileMap.viewHeight % this.tileHeight != 0) {
        	TileMap.visibleRows++;
        }

        TileMap.visibleCols++;
        TileMap.visibleRows++;

        computeBounds();
    }

    public short getTileWidth() {
        return tileWidth;
    }

    public short getTileHeight() {
        return tileHeight;
    }

    public short getCols() {
        return cols;
    }

    public short getRows() {
        return rows;
    }

    public void updateView(Canvas canvas, int x, int y) {
    	// The range runs from the cell under the view's top-left corner, with the end cells
    	// excluded. drawTiles and drawFlagText both use this range.
    	this.startCol = x / this.tileWidth;
    	this.startRow = y / this.tileHeight;
    	this.endCol = this.startCol + visibleCols;
    	this.endRow = this.startRow + visibleRows;

        drawTiles(canvas, x, y);
    }

    /**
     * Draws each visible cell's layerFlags value at the centre of the cell, using the range set by
     * the last updateView.
     */
    public void drawFlagText(Canvas canvas, int x, int y) {
        // The negative remainder shifts the grid left. For example, x = 37 with 16 px tiles gives
        // -5, so the first column is drawn starting at -5.
        int offX = -(x % this.tileWidth);
        int offY = -(y % this.tileHeight);

        for (int i = this.startRow; i < this.endRow; i++) {
            if (i < 0) {
                continue;
            }
            if (i >= this.rows) {
                break;
            }

            int index = this.cols * i;

            for (int j = this.startCol; j < this.endCol; j++) {
                if (j < 0) {
                    continue;
                }
                if (j >= this.cols) {
                    break;
                }

                byte flag = layerFlags[index + j];

                int dx = (j - this.startCol) * this.tileWidth + offX + offsetX;
                int dy = (i - this.startRow) * this.tileHeight + offY + offsetY;

                canvas.setFont(canvas.getDefaultFont());
                canvas.setColor(-65536);
                canvas.drawString(String.valueOf(flag), dx + (this.tileWidth >> 1), dy + (this.tileHeight >> 1), 3);
            }
        }
    }

    @Override
    public void dispose() {
    	tileData = null;
    	typeFlags = null;
    	layerFlags = null;
    	tileIds = null;

        if (spriteInstances != null) {
            for (int i = 0; i < spriteInstances.length; i++) {
                if (spriteInstances[i] != null) {
                	spriteInstances[i].dispose();
                	spriteInstances[i] = null;
                }
            }
            spriteInstances = null;
        }

        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                	animations[i].dispose();
                	animations[i] = null;
                }
            }
            animations = null;
        }

        if (regionSprites != null) {
            for (int i = 0; i < regionSprites.length; i++) {
            	regionSprites[i] = null;
            }
            regionSprites = null;
        }

        if (regionRects != null) {
            for (int i = 0; i < regionRects.length; i++) {
            	regionRects[i] = null;
            }
            regionRects = null;
        }

        viewport = null;
        bounds = null;

        if (positionIndex != null) {
            for (Map.Entry<Byte, List<Integer>> e : positionIndex.entrySet()) {
                // Clears each cached list, so any list that indicesOf already returned becomes
                // empty as well.
                e.getValue().clear();
            }
            positionIndex.clear();
            positionIndex = null;
        }
    }

    public static void clearSharedResources() {
        canvas = null;

        if (tileSheet != null) {
        	tileSheet.dispose();
        	tileSheet = null;
        }
    }

    public void touch(int x, int y, boolean isPressed) {
    }

    private void drawTiles(Canvas canvas, int viewX, int viewY) {

        // clip to the viewport
    	canvas.setClip(0, 0, viewWidth, viewHeight);

        int offX = -(viewX % this.tileWidth);
        int offY = -(viewY % this.tileHeight);

        for (int y = this.startRow; y < this.endRow; y++) {
            if (y < 0) {
                continue;
            }
            if (y >= this.rows) {
                break;
            }

            int rowBase = y * this.cols;

            for (int x = this.startCol; x < this.endCol; x++) {
                if (x < 0) {
                    continue;
                }
                if (x >= this.cols) {
                    break;
                }

                // The tile id selects a triple in tileData. For example, id 5 reads entries 15, 16
                // and 17.
                int tileIdx = tileIds[rowBase + x];
                int v = tileIdx * 3;

                short tileSet = tileData[v];
                short tileFrame = tileData[v + 1];
                short transformFlags = tileData[v + 2];

                int dx = (x - this.startCol) * this.tileWidth + offX + offsetX;
                int dy = (y - this.startRow) * this.tileHeight + offY + offsetY;

                // A sprite-table index of -1 marks an empty cell, so nothing is drawn there.
                if (tileSet != -1) {
                	spriteSheets[tileSet].drawFrame(canvas, tileFrame, dx, dy, 0, transformFlags, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, (byte) -1);
                }
            }
        }
        canvas.resetClip();
    }

    /**
     * Converts pixel coordinates to a cell and ignores points outside the map. For example, with
     * 16 px tiles and 10 columns, (40, 20) is column 2, row 1, which is cell 12. Type 4 writes
     * layerFlags, type 2 writes typeFlags, and any other type does nothing.
     */
    public void setFlag(byte type, int x, int y, byte value) {
        int mapWidth = this.cols * this.tileWidth;
        int mapHeight = this.rows * this.tileHeight;

        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            return;
        }

        int collisionCol = x / this.tileWidth;
        int collisionRow = y / this.tileHeight;
        int cellIndex = collisionRow * this.cols + collisionCol;

        switch (type) {
            case 4:
                if (cellIndex > -1 && cellIndex < layerFlags.length) {
                	layerFlags[cellIndex] = value;
                }
                break;
            case 2:
            	typeFlags[cellIndex] = value;
                break;
            default:
                break;
        }
    }

    public void clearOccupancy(int x, int y) {
        int mapWidth = this.cols * this.tileWidth;
        int mapHeight = this.rows * this.tileHeight;

        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            return;
        }

        // Setting the layer value to 0 is the only effect. setFlag repeats the same range check.
        setFlag((byte) 4, x, y, (byte) 0);
    }

    public byte getLayerValue(byte type, int x, int y) {
        return getFlag(type, x, y);
    }

    public void setLayerValue(byte type, int x, int y, byte value) {
        setFlag(type, x, y, value);
    }

    /**
     * Unlike getLayerValue, this takes a column and row rather than pixel coordinates.
     */
    public byte getTileValue(byte type, int col, int row) {
        return getFlagChecked(type, col, row);
    }

    public boolean hasOption(int mask) {
        return isVisible(mask);
    }

    /** The view area with its drawing margins, in screen coordinates. */
    public Rect getTouchArea() {
        return bounds;
    }

    public short getMaxColumn() {
        return (short) (cols - 1);
    }

    public short getMaxRow() {
        return (short) (rows - 1);
    }

    public short getWidth() {
        // The cast truncates map sizes above 32767 px.
        return (short) mapPixelWidth;
    }

    public short getHeight() {
        return (short) mapPixelHeight;
    }

    /**
     * Returns 0 for a point outside the map or for an unknown type, so a 0 result cannot tell
     * these apart from a stored 0.
     */
    public byte getFlag(byte type, int x, int y) {
        int collisionCol = x / this.tileWidth;
        int collisionRow = y / this.tileHeight;
        int cellIndex = collisionRow * this.cols + collisionCol;

        // A point outside the map's pixel size is outside, not the cell its row and column wrap to.
        if (x < 0 || x >= this.mapPixelWidth || y < 0 || y >= this.mapPixelHeight) {
            return 0;
        }

        switch (type) {
            case 4:
                if (cellIndex > -1 && cellIndex < layerFlags.length) {
                    return layerFlags[cellIndex];
                }
                return 0;
            case 2:
                return this.typeFlags[cellIndex];
            default:
                return 0;
        }
    }

    public byte getFlagChecked(byte type, int col, int row) {
        // A column outside the grid gives index -1. A bad row is caught only by the length checks
        // below: a negative row gives a negative index, and a row past the end gives an index of
        // at least the array length. Either way types 2 and 4 return -1, while unknown types
        // return 0.
        int cellIndex = col < 0 || col >= this.cols ? -1 : row * this.cols + col;

        switch (type) {
            case 4:
                if (cellIndex > -1 && cellIndex < layerFlags.length) {
                    return layerFlags[cellIndex];
                }
                return -1;
            case 2:
                if (cellIndex > -1 && cellIndex < typeFlags.length) {
                    return typeFlags[cellIndex];
                }
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Returns 2 for a point outside the map or a type flag of 1 or 127. Otherwise it returns 4
     * when the layer flag is 1, and 1 in all other cases.
     */
    public int getMoveResult(int x, int y) {
        int collisionCol = x / this.tileWidth;
        int collisionRow = y / this.tileHeight;
        int cellIndex = collisionRow * this.cols + collisionCol;

        if (x < 0 || x >= this.mapPixelWidth || y < 0 || y >= this.mapPixelHeight) {
            return 2;
        }

        byte typeFlag = typeFlags[cellIndex];
        byte layerFlag = layerFlags[cellIndex];

        if (typeFlag == 1 || typeFlag == 127) {
            return 2;
        }

        if (layerFlag == 1) {
            return 4;
        }

        return 1;
    }

    /**
     * Returns true for a point outside the map or a type flag of 1 or 127. Otherwise it returns
     * true only when checkBridgeTile is set and the layer flag is 1. isBlocked returns the same
     * result.
     */
    public boolean isPassable(int x, int y, boolean checkBridgeTile) {
        int collisionCol = x / this.tileWidth;
        int collisionRow = y / this.tileHeight;
        int cellIndex = collisionRow * this.cols + collisionCol;

        if (x < 0 || x >= this.mapPixelWidth || y < 0 || y >= this.mapPixelHeight) {
            return true;
        }

        byte typeFlag = typeFlags[cellIndex];
        byte layerFlag = layerFlags[cellIndex];

        if (typeFlag == 1 || typeFlag == 127) {
            return true;
        }

        return checkBridgeTile && layerFlag == 1;
    }

    public boolean isBlocked(int x, int y, boolean checkBridgeTile) {
        return isPassable(x, y, checkBridgeTile);
    }

    public byte checkGround(int x, int y, boolean pass, byte maxValue, boolean useModulo) {
        return getTileState(x, y, pass, maxValue, useModulo);
    }

    /**
     * Returns 0 for a point outside the map. A type flag from 1 to maxValue gives 0, unless
     * useModulo is set, in which case odd flags give 0 and even flags give 2. For example,
     * maxValue 10, flag 4 and useModulo give 2. Otherwise it returns 0 when pass is set and the
     * layer flag is 1, and 1 in all other cases.
     */
    public byte getTileState(int x, int y, boolean pass, byte maxValue, boolean useModulo) {
        int collisionCol = x / this.tileWidth;
        int collisionRow = y / this.tileHeight;
        int cellIndex = collisionRow * this.cols + collisionCol;

        if (x < 0 || x >= this.mapPixelWidth || y < 0 || y >= this.mapPixelHeight) {
            return 0;
        }

        byte typeFlag = typeFlags[cellIndex];
        byte layerFlag = layerFlags[cellIndex];

        if (typeFlag >= 1 && typeFlag <= maxValue) {
            if (useModulo) {
                if (typeFlag % 2 != 0) {
                    return 0;
                } else {
                    return 2;
                }
            }
            return 0;
        }

        if (pass && layerFlag == 1) {
            return 0;
        }

        return 1;
    }

    /**
     * cameraY holds the vertical position and targetX the horizontal one; savedY takes cameraY.
     */
    public void refresh() {
    	savedX = targetX;
    	savedY = cameraY;
    }

    public static boolean isScrolling() {
        return scrollSpeed > 0 || scrollAccel > 0;
    }

    /**
     * When a viewport is set, its x and y act as the start limits and its width and height as the
     * end limits. Without one, the whole map is used. The previous camera position is saved before
     * anything moves.
     */
    public void scroll(int focusX, int focusY) {
        int startX = 0;
        int startY;
        int endX;
        int endY;

        if (viewport != null) {
            startX = viewport.x;
            startY = viewport.y;
            endX = viewport.width;
            endY = viewport.height;
        } else {
            endX = this.mapPixelWidth;
            endY = this.mapPixelHeight;
            startY = 0;
        }

        savedX = targetX;
        savedY = cameraY;

        // With no speed and no acceleration, the camera follows the focus point directly.
        if (scrollSpeed <= 0 && scrollAccel <= 0) {
            clampCamera(focusX, focusY);
            return;
        }

        // Scroll timing is counted in platform frames.
        int frameCount = Platform.getInstance().frameCount;

        switch (scrollMode) {
            case 0: // up
                if (cameraY <= startY) {
                    return;
                }

                // Every scrollDivisor frames the speed grows by scrollAccel, and every
                // scrollInterval frames the camera moves by the speed. For example, divisor 4,
                // acceleration 1 and interval 2 raise the speed on frames divisible by 4 and move
                // the camera on even frames. A value of 0 turns off that step.
                if (scrollDivisor >= 1 && frameCount % scrollDivisor == 0) {
                    scrollSpeed += scrollAccel;
                }
                if (scrollInterval >= 1 && frameCount % scrollInterval == 0) {
                    cameraY -= scrollSpeed;
                    // The new focus is the centre of the view, and clamping keeps the camera
                    // inside the limits. Passing -1 leaves the other axis unchanged.
                    focusY = cameraY + halfViewHeight;
                    clampCamera(-1, focusY);
                }
                break;
            case 1: // down
                // Scrolling down stops once the bottom of the view reaches endY.
                if (cameraY >= endY - viewHeight) {
                    return;
                }

                if (scrollDivisor >= 1 && frameCount % scrollDivisor == 0) {
                    scrollSpeed += scrollAccel;
                }
                if (scrollInterval >= 1 && frameCount % scrollInterval == 0) {
                    cameraY += scrollSpeed;
                    focusY = cameraY + halfViewHeight;
                    clampCamera(-1, focusY);
                }
                break;
            case 2: // left
                if (targetX <= startX) {
                    return;
                }

                if (scrollDivisor >= 1 && frameCount % scrollDivisor == 0) {
                    scrollSpeed += scrollAccel;
                }
                if (scrollInterval >= 1 && frameCount % scrollInterval == 0) {
                    targetX -= scrollSpeed;
                    focusX = targetX + halfViewWidth;
                    clampCamera(focusX, -1);
                }
                break;
            case 3: // right
                if (targetX >= endX - viewWidth) {
                    return;
                }

                if (scrollDivisor >= 1 && frameCount % scrollDivisor == 0) {
                    scrollSpeed += scrollAccel;
                }
                if (scrollInterval >= 1 && frameCount % scrollInterval == 0) {
                    targetX += scrollSpeed;
                    focusX = targetX + halfViewWidth;
                    clampCamera(focusX, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A focus of -1 means that axis is left as it is, so a real focus of -1 cannot be requested.
     * When a viewport is set and the map is larger than the view, the limits come from the
     * viewport, capped at the map size. Otherwise the whole map is used.
     */
    private void clampCamera(int focusX, int focusY) {
        int mapRight;
        int mapOffsetX;
        int mapBottom;

        int mapY;
        if (viewport != null) {

            if (this.mapPixelWidth > viewWidth) {
                if (viewport.width > this.mapPixelWidth) {
                    mapRight = this.mapPixelWidth;
                } else {
                    mapRight = viewport.width;
                }

                mapOffsetX = viewport.x;
            } else {
                mapRight = this.mapPixelWidth;
                mapOffsetX = 0;
            }

            if (this.mapPixelHeight > viewHeight) {
                if (viewport.height > this.mapPixelHeight) {
                    mapBottom = this.mapPixelHeight;
                } else {
                    mapBottom = viewport.height;
                }

                mapY = viewport.y;
            } else {
                mapBottom = this.mapPixelHeight;
                mapY = 0;
            }
        } else {
            mapOffsetX = 0;
            mapY = 0;

            mapRight = this.mapPixelWidth;
            mapBottom = this.mapPixelHeight;
        }

        if (mapRight < viewWidth) {
            // The shift applies to the whole difference because - binds tighter than >>. For
            // example, a 240 px view over a 200 px map gives an offset of 20. In this case the
            // camera ignores the focus point.
            offsetX = viewWidth - mapRight >> 1;
            targetX = mapOffsetX;
        } else {
            if (focusX != -1) {
                // For example, with a 240 px view (half 120) and mapRight 640, a focus of 50 is
                // raised to 120, giving targetX 0. A focus of 600 is lowered to 520, giving
                // targetX 400, so the view ends at 640.
                if (focusX < halfViewWidth) {
                	focusX = halfViewWidth;
                } else {
                    if (focusX > mapRight - halfViewWidth) {
                    	focusX = mapRight - halfViewWidth;
                    }
                }

                offsetX = 0;
                targetX = focusX - halfViewWidth + mapOffsetX;
            }
        }

        if (mapBottom < viewHeight) {
            offsetY = viewHeight - mapBottom >> 1;
            cameraY = mapY;
        } else {
            if (focusY != -1) {
                if (focusY < halfViewHeight) {
                	focusY = halfViewHeight;
                } else {
                    if (focusY > mapBottom - halfViewHeight) {
                    	focusY = mapBottom - halfViewHeight;
                    }
                }

                offsetY = 0;
                cameraY = focusY - halfViewHeight + mapY;
            }
        }
    }

    public int getMapWidth() {
        return mapPixelWidth;
    }

    public int getMapHeight() {
        return mapPixelHeight;
    }

    public static int getSavedX() {
    	return savedX;
    }

    public static int getSavedY() {
    	return savedY;
    }

    public static int getTargetX() {
    	return targetX;
    }

    public static int getCameraY() {
    	return cameraY;
    }

    /**
     * Returns the same value as getCameraY.
     */
    public static int getTargetY() {
    	return cameraY;
    }

    public static int getViewWidth() {
    	return viewWidth;
    }

    public static int getViewHeight() {
    	return viewHeight;
    }

    public static int getOffsetX() {
    	return offsetX;
    }

    public static int getOffsetY() {
    	return offsetY;
    }

    public static short getMarginTop() {
    	return marginTop;
    }

    public static int getTargetRight() {
        return targetX + viewWidth;
    }

    public static int getCameraBottom() {
        return cameraY + viewHeight;
    }

    public static byte getScrollMode() {
        return scrollMode;
    }

    public static void setScrollMode(byte scrollMode) {
    	TileMap.scrollMode = scrollMode;
    }

    public static int getScrollSpeed() {
        return scrollSpeed;
    }

    public static void setScrollSpeed(short scrollSpeed) {
    	TileMap.scrollSpeed = scrollSpeed;
    }

    public static short getScrollInterval() {
        return scrollInterval;
    }

    public static void setScrollInterval(short scrollInterval) {
    	TileMap.scrollInterval = scrollInterval;
    }

    public static void setScrollAccel(short scrollAccel) {
    	TileMap.scrollAccel = scrollAccel;
    }

    public static void setScrollDivisor(short scrollDivisor) {
    	TileMap.scrollDivisor = scrollDivisor;
    }

    public static short getAccumulatedX() {
        // The cast drops the fraction, but the full double value is kept for later additions.
        return (short) accumulatedX;
    }

    public static void setAccumulatedX(short accumulatedX) {
    	TileMap.accumulatedX = accumulatedX;
    }

    public static void addAccumulatedX(float dx) {
    	TileMap.accumulatedX = accumulatedX + dx;
    }

    public static short getAccumulatedY() {
        return (short) accumulatedY;
    }

    public static void setAccumulatedY(short accumulatedY) {
    	TileMap.accumulatedY = accumulatedY;
    }

    public static void addAccumulatedY(float dy) {
        TileMap.accumulatedY = dy + TileMap.accumulatedY;
        System.out.println("top = " + TileMap.accumulatedY);
    }
}
