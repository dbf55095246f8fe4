/*
 * Plays a multi-part animation for one game object out of a sheet table in Game.animationSheets,
 * which load fills from a resource stream and which every actor loading the same sheet id shares.
 * load either reuses a sheet already in the table or parses image names, image frame rectangles,
 * composite frames with their hit, attack and body boxes, and sequences, registering new images in
 * Game.sheet. Each tick, advance walks the current sequence and moves on to queued sequences; draw
 * then paints the current composite frame part by part through Game.sheet.drawFrame. The box
 * getters and getActionCode read the sheet at the current sequence and frame, so load must have
 * succeeded first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated instance of one SpriteData entry in Game.animationSheets; sequences hold pairs of (frame id,
 * hold ticks).
 */
public final class Actor {
    public int kind;
    /**
     * Added to every part's position in draw, but not to the debug boxes, which are drawn at x and
     * y alone.
     */
    public int offsetX;
    public int offsetY;
    public int sheetIndex;
    public int sequenceIndex;
    /**
     * Counts pairs, not array slots: the current frame id sits at
     * sequences[sequenceIndex][frameIndex * 2].
     */
    public int frameIndex;
    /**
     * Number of advance calls already spent on the current frame.
     */
    public int frameTicks;
    /**
     * Queue of sequences to play after the current one ends; indices sit at even slots and the odd
     * slots stay zero.
     */
    public int[] nextSequence;
    /**
     * When true, advance wraps inside the current sequence and never consumes the queue or stops.
     */
    public boolean looping;
    public boolean showHitBoxes;
    public boolean playing;

    public Actor() {
        frameTicks = 0;
        nextSequence = new int[0];
        looping = false;
        showHitBoxes = false;
        playing = false;
    }

    /**
     * Copies the playback state but not the queue: the copy keeps the empty nextSequence set by
     * its constructor.
     */
    public Actor copy() {
        Actor result;

        (result = new Actor()).kind = kind;
        result.offsetX = offsetX;
        result.offsetY = offsetY;
        result.sheetIndex = sheetIndex;
        result.frameIndex = frameIndex;
        result.sequenceIndex = sequenceIndex;
        result.frameTicks = frameTicks;
        result.looping = looping;
        result.showHitBoxes = showHitBoxes;
        result.playing = playing;
        return result;
    }

    public byte getActionCode() {
        return Game.animationSheets[sheetIndex].actionCodes[sequenceIndex];
    }

    /**
     * Appends a sequence unless it equals the last one queued, growing the array by one pair each
     * time. Example: an empty queue becomes {5, 0}; queueing 5 again changes nothing; queueing 7
     * gives {5, 0, 7, 0}. Only the tail is compared, so 5, 7, 5 are all kept.
     */
    public void queueSequence(final int sequenceIndex) {
        if (nextSequence.length == 0) {
            nextSequence = new int[2];
            nextSequence[0] = sequenceIndex;
        } else if (nextSequence[nextSequence.length - 2] != sequenceIndex) {
            final int[] previousSequence = new int[nextSequence.length];
            System.arraycopy(nextSequence, 0, previousSequence, 0, nextSequence.length);
            nextSequence = new int[previousSequence.length + 2];
            System.arraycopy(previousSequence, 0, nextSequence, 0, previousSequence.length);
            nextSequence[previousSequence.length] = sequenceIndex;
        }
    }

    /**
     * Clears the queue and rewinds to the first frame of the current sequence, keeping
     * sequenceIndex and looping.
     */
    public void reset() {
        nextSequence = new int[0];
        playing = false;
        frameIndex = 0;
        frameTicks = 0;
    }

    /**
     * Drops the first pair from the queue; the queue must hold at least one pair, as a shorter
     * array gives a negative array size.
     */
    private void popSequence() {
        final int[] remainder = new int[nextSequence.length - 2];
        System.arraycopy(nextSequence, 2, remainder, 0, remainder.length);
        nextSequence = new int[remainder.length];
        System.arraycopy(remainder, 0, nextSequence, 0, remainder.length);
    }

    /**
     * Writes into the shared sheet table, so every actor on this sheet sees the change; unlike the
     * hit and attack setters, a 1x1 body box is stored as given.
     */
    private void setBodyBox(final int frameId, final short x, final short y, final short width, final short height) {
        Game.animationSheets[sheetIndex].bodyBoxes[frameId][0] = x;
        Game.animationSheets[sheetIndex].bodyBoxes[frameId][1] = y;
        Game.animationSheets[sheetIndex].bodyBoxes[frameId][2] = width;
        Game.animationSheets[sheetIndex].bodyBoxes[frameId][3] = height;
    }

    /**
     * Looks up the frame id at the current position in the sequence and returns that frame's own
     * box array, {x, y, width, height} relative to the actor's draw point; changing it changes the
     * shared sheet.
     */
    public short[] getBodyBox() {
        return getBodyBoxAt(Game.animationSheets[sheetIndex].sequences[sequenceIndex][frameIndex * 2]);
    }

    private short[] getBodyBoxAt(final int frameId) {
        return Game.animationSheets[sheetIndex].bodyBoxes[frameId];
    }

    private void setHitBox(final int frameId, final short x, final short y, final short width, final short height) {
        // a 1x1 box means no box; it is moved far off-screen
        if (width == 1 && height == 1) {
            Game.animationSheets[sheetIndex].hitBoxes[frameId][0] = -20000;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][1] = -20000;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][2] = 1;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][3] = 1;
        } else {
            Game.animationSheets[sheetIndex].hitBoxes[frameId][0] = x;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][1] = y;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][2] = width;
            Game.animationSheets[sheetIndex].hitBoxes[frameId][3] = height;
        }
    }

    /**
     * Same lookup as getBodyBox, returning the shared hit box array of the current frame.
     */
    public short[] getHitBox() {
        return getHitBoxAt(Game.animationSheets[sheetIndex].sequences[sequenceIndex][frameIndex * 2]);
    }

    private short[] getHitBoxAt(final int frameId) {
        return Game.animationSheets[sheetIndex].hitBoxes[frameId];
    }

    private void setAttackBox(final int frameId, final short x, final short y, final short width, final short height) {
        if (width == 1 && height == 1) {
            Game.animationSheets[sheetIndex].attackBoxes[frameId][0] = -20000;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][1] = -20000;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][2] = 1;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][3] = 1;
        } else {
            Game.animationSheets[sheetIndex].attackBoxes[frameId][0] = x;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][1] = y;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][2] = width;
            Game.animationSheets[sheetIndex].attackBoxes[frameId][3] = height;
        }
    }

    /**
     * Same lookup as getBodyBox, returning the shared attack box array of the current frame.
     */
    public short[] getAttackBox() {
        return getAttackBoxAt(Game.animationSheets[sheetIndex].sequences[sequenceIndex][frameIndex * 2]);
    }

    private short[] getAttackBoxAt(final int frameId) {
        return Game.animationSheets[sheetIndex].attackBoxes[frameId];
    }

    /**
     * Switches sequence and rewinds; an index at or beyond the sheet's sequence count is ignored,
     * leaving the current sequence running. The queue is left as it is.
     */
    public void setAnimation(final int index) {
        if (index < Game.animationSheets[sheetIndex].sequences.length) {
            sequenceIndex = index;
            frameIndex = 0;
            frameTicks = 0;
        }
    }

    /**
     * Moves playback on by one tick and returns whether it is still playing. A frame with hold
     * value h lasts h + 1 calls: with h = 2, frameTicks goes 0 to 1 to 2, and the third call moves
     * to the next frame.
     */
    public boolean advance() {
        playing = true;
        int numFrames = Game.animationSheets[sheetIndex].sequences[sequenceIndex].length / 2;
        // Brings frameIndex back into range in case it was left past the end of the current
        // sequence; a sequence with no pairs would divide by zero here.
        frameIndex %= numFrames;

        if (frameTicks < Game.animationSheets[sheetIndex].sequences[sequenceIndex][frameIndex * 2 + 1]) {
            frameTicks++;
        } else {
            frameIndex++;
            frameTicks = 0;
            if (looping) {
                frameIndex %= numFrames;
            } else if (frameIndex >= numFrames) {
                // At the end of a non-looping sequence the first queued sequence starts from frame
                // 0; with an empty queue playback stops on frame 0 of the finished sequence and
                // false is returned.
                if (nextSequence.length > 0) {
                    sequenceIndex = nextSequence[0];
                    popSequence();
                } else {
                    playing = false;
                }
                frameIndex = 0;
            }
        }
        return playing;
    }

    /**
     * Paints at x, y: an optional shadow ellipse 24 wide and 8 high centred on x, debug rectangles
     * for the three boxes, then the parts of the composite frame.
     */
    public void draw(final Graphics g, int x, int y, final int yOffset, final boolean drawShadow) {
        if (drawShadow) {
            g.setColor(5592405);
            g.fillArc(x - 12, y - 6, 24, 8, 0, 360);
        }

        final int frameIdx = Game.animationSheets[sheetIndex].sequences[sequenceIndex][frameIndex * 2];

        if (showHitBoxes) {
            short[] box;

            g.setColor(16711680);
            box = getHitBox();
            g.drawRect(x + box[0], y + box[1], box[2], box[3]);

            g.setColor(255);
            box = getAttackBox();
            g.drawRect(x + box[0], y + box[1], box[2], box[3]);

            g.setColor(65280);
            box = getBodyBox();
            g.drawRect(x + box[0], y + box[1], box[2], box[3]);
        }

        // Parts are walked from the last group of five to the first, so the first part listed in
        // the frame is drawn last and ends up on top. Each group is read as entry index, x, y,
        // transform flags and frame within the entry, the order load stores them in.
        for (int i = Game.animationSheets[sheetIndex].frameParts[frameIdx].length; i > 0; i -= 5) {
            Game.sheet.drawFrame(g,
                    Game.animationSheets[sheetIndex].frameParts[frameIdx][i - 5],
                    Game.animationSheets[sheetIndex].frameParts[frameIdx][i - 1],
                    x + Game.animationSheets[sheetIndex].frameParts[frameIdx][i - 4] + offsetX,
                    y + Game.animationSheets[sheetIndex].frameParts[frameIdx][i - 3] + offsetY + yOffset,
                    Game.animationSheets[sheetIndex].frameParts[frameIdx][i - 2]);
        }
    }

    /**
     * Makes this actor use the sheet with the given id, loading it if no slot holds it yet;
     * returns true on success and false after printing any exception. releasable decides whether
     * images newly added here become the next list for SpriteSheet.releaseUnused, and loadImages
     * whether they are decoded.
     */
    public boolean load(final int id, final boolean releasable, final boolean loadImages) {
        try {
            byte numFrames;
            int i;
            int framesIdx;
            DataInputStream stream = null;

            // Reuse path: a sheet already in the table is shared. If it is the sheet of the
            // creature at Game.map.focus.target, the pending release list is dropped so its images
            // stay.
            for (i = 0; i < SpriteData.count; i++) {
                if (null != Game.animationSheets[i] && Game.animationSheets[i].id == id) {
                    sheetIndex = i;
                    if (sheetIndex == Game.map.focus.target.sprite.sheetIndex) {
                        Game.sheet.unusedNames = null;
                    }
                    return true;
                }
            }

            Game.animationSheets[SpriteData.count] = new SpriteData(id);
            // sheetIndex is read from SpriteData.count after the constructor has run, so it names
            // the new slot when construction advances that count by one.
            sheetIndex = SpriteData.count - 1;

            // The stream begins with a byte count of image names followed by that many UTF names.
            numFrames = (stream = new DataInputStream(getClass().getResourceAsStream(Game.strings[145][1] + GameUtils.padLeft3(id) + Game.strings[150][1]))).readByte();

            final Vector numSprites = new Vector();
            final String[] names = new String[numFrames];
            final int[] shouldLoadIdx = new int[numFrames];

            for (i = 0; i < numFrames; i++) {
                final String currentName = stream.readUTF();
                names[i] = currentName;

                final int indexOfName = Game.sheet.indexOf(currentName);
                int unusedIdx;

                // Unless releasable, names still needed by this load are taken off the pending
                // release list.
                if (!releasable && (unusedIdx = GameUtils.indexOfString(Game.sheet.unusedNames, currentName)) > -1) {
                    Game.sheet.unusedNames[unusedIdx] = null;
                }

                // Only names not yet in Game.sheet are loaded; shouldLoadIdx marks them so the
                // rectangle pass below knows which blocks to keep and which to skip.
                if (indexOfName < 0) {
                    numSprites.addElement(currentName);
                    shouldLoadIdx[i] = 1;
                }
            }

            i = 0;
            final String[] newNames = new String[numSprites.size()];

            while (i < numSprites.size()) {
                newNames[i] = (String) numSprites.elementAt(i);
                i++;
            }

            // When releasable, only the names newly added here become the next release list.
            if (releasable) {
                Game.sheet.unusedNames = newNames;
            }

            i = 0;

            final Image[] newImages = new Image[newNames.length];

            // Without loadImages, no image is decoded and entries get a null image.
            if (loadImages) {
                // Image bytes come back in the order of newNames, so newImages[k] belongs to
                // newNames[k].
                final byte[][] imageData = GameUtils.loadNamedBlocks("/Bin/sprimage.pak", newNames);

                i = 0;
                while (i < newNames.length) {
                    newImages[i] = Image.createImage(imageData[i], 0, imageData[i].length);
                    i++;
                }
            }

            final short[][][] spriteBoundingBoxes = new short[numFrames][][];
            int spritesImageCount = 0;
            int animCount = 0;

            // Each name has a short frame count followed by five shorts per frame.
            // spritesImageCount walks newNames in step with the names marked for loading, which
            // holds because both keep file order.
            for (i = 0; i < numFrames; i++) {
                final short spriteAnimCount = stream.readShort();
                if (shouldLoadIdx[i] == 1) {
                    Game.sheet.addEntry(newNames[spritesImageCount], spriteAnimCount);
                    Game.sheet.setImage(loadImages ? newImages[spritesImageCount] : null);
                    spriteBoundingBoxes[i] = new short[spriteAnimCount][5];

                    for (animCount = 0; animCount < spriteAnimCount; animCount++) {
                        spriteBoundingBoxes[i][animCount][0] = stream.readShort();
                        spriteBoundingBoxes[i][animCount][1] = stream.readShort();
                        spriteBoundingBoxes[i][animCount][2] = stream.readShort();
                        spriteBoundingBoxes[i][animCount][3] = stream.readShort();
                        spriteBoundingBoxes[i][animCount][4] = stream.readShort();

                        // The first of the five shorts is read but not passed on; addFrame stores
                        // the entry's own index in its place.
                        Game.sheet.addFrame(spriteBoundingBoxes[i][animCount][1], spriteBoundingBoxes[i][animCount][2], spriteBoundingBoxes[i][animCount][3], spriteBoundingBoxes[i][animCount][4]);
                    }
                    spritesImageCount++;
                } else {
                    // Names already registered skip their rectangles: frame count times five
                    // shorts times two bytes, so 3 frames skip 30 bytes.
                    stream.skipBytes(spriteAnimCount * 2 * 5);
                }
            }

            System.gc();

            // Composite frames follow: a short count, then per frame a byte part count, the hit,
            // attack and body boxes as four shorts each, and the parts.
            final short numBoundingBoxes = stream.readShort();
            Game.animationSheets[sheetIndex].frameParts = new short[numBoundingBoxes][];
            Game.animationSheets[sheetIndex].bodyBoxes = new short[numBoundingBoxes][4];
            Game.animationSheets[sheetIndex].hitBoxes = new short[numBoundingBoxes][4];
            Game.animationSheets[sheetIndex].attackBoxes = new short[numBoundingBoxes][4];

            for (i = 0; i < numBoundingBoxes; i++) {
                final byte numAnimSprites = stream.readByte();

                Game.animationSheets[sheetIndex].frameParts[i] = new short[numAnimSprites * 5];

                this.setHitBox(i, stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
                this.setAttackBox(i, stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
                this.setBodyBox(i, stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());

                for (int j = 0; j < numAnimSprites; j++) {
                    final byte spriteIndex = stream.readByte();
                    // The file refers to images by position in its own name list; indexOf turns
                    // that into the slot in Game.sheet, which can differ when slots were reused or
                    // filled by earlier loads.
                    framesIdx = Game.sheet.indexOf(names[spriteIndex]);
                    final short animIdx = stream.readShort();
                    final short x = stream.readShort();
                    final short y = stream.readShort();
                    final short flip = stream.readByte();
                    // Stored order differs from read order: entry index, x, y, flags, frame within
                    // entry, the order draw reads back.
                    Game.animationSheets[sheetIndex].frameParts[i][j * 5 + 0] = (short) framesIdx;
                    Game.animationSheets[sheetIndex].frameParts[i][j * 5 + 1] = x;
                    Game.animationSheets[sheetIndex].frameParts[i][j * 5 + 2] = y;
                    Game.animationSheets[sheetIndex].frameParts[i][j * 5 + 3] = flip;
                    Game.animationSheets[sheetIndex].frameParts[i][j * 5 + 4] = animIdx;
                }
            }

            // Sequences close the stream: a byte count, then per sequence a byte pair count, a
            // byte action code and pairs of a short frame id and a byte hold value.
            byte sequenceCount = stream.readByte();
            Game.animationSheets[sheetIndex].sequences = new short[sequenceCount][];
            Game.animationSheets[sheetIndex].actionCodes = new byte[sequenceCount];

            for (framesIdx = 0; framesIdx < sequenceCount; framesIdx++) {
                final byte currentAnimFrameCount = stream.readByte();
                Game.animationSheets[sheetIndex].actionCodes[framesIdx] = stream.readByte();
                Game.animationSheets[sheetIndex].sequences[framesIdx] = new short[currentAnimFrameCount * 2];
                for (int j = 0; j < currentAnimFrameCount; j++) {
                    Game.animationSheets[sheetIndex].sequences[framesIdx][j * 2 + 0] = stream.readShort();
                    Game.animationSheets[sheetIndex].sequences[framesIdx][j * 2 + 1] = stream.readByte();
                }
            }
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
