/*
 * Plays frame sequences from an animation set kept in Game.animationData and shared by every
 * Animation with the same dataIndex. load fills the set from a resource file. It registers the
 * set's sprite sheets and frame rects with Game.spriteSheets, then reads parts and sequences. A
 * part is a list of sheet frames with offsets, plus body, foot and attack boxes; a sequence is a
 * list of stored part index and duration pairs. advanceFrame runs once per tick through the
 * current sequence and chains to queued sequences when a non-looping one ends. draw and the box
 * getters resolve the current frame's part. load must have filled the set before any other method
 * reads it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /**
     * Type 0 turns on the score and sound effect for listed part indices in advanceFrame.
     */
    public int               type;
    /**
     * Pixel offsets added to every part that draw places.
     */
    public int               offsetX,offsetY;
    public int               dataIndex;                            // Current animation set
    /**
     * Pending sequence indices, stored in pairs. Only the first slot of each pair is written, so
     * the length is twice the number of entries.
     */
    public int[]             queue             = new int[0];
    public int               sequence;                             // Current animation within active animation set
    public int               frame             = 0;                // Current frame within current animation within current animation set
    public int               tick              = 0;                // Current timer tick since last frame change
    public boolean           loop              = false;            // Whether or not the animation should loop indefinitely
    public boolean           marked            = false;
    public boolean           playing           = false;            // Whether or not the animation is playing
    /**
     * Sequences store part indices as bytes minus this value, and adding it back restores them:
     * part 200 is stored as 73. Bytes from -128 to 127 map back to -1 to 254, so parts 0 to 254
     * survive the round trip.
     */
    public static byte       frameOffset       = 127;

    public Animation() {}

 
    /**
     * Copies the scalar playback state only. The copy keeps the empty queue from its own
     * initializer and shares the same set through dataIndex.
     */
    public final Animation copy() {
        Animation a = new Animation();
        a.type = this.type;
        a.offsetX = this.offsetX;
        a.offsetY = this.offsetY;
        a.dataIndex = this.dataIndex;
        a.sequence = this.sequence;
        a.frame = this.frame;
        a.tick = this.tick;
        a.loop = this.loop;
        a.marked = this.marked;
        a.playing = this.playing;
        return a;
    }

    /**
     * The action byte read from the file for the current sequence.
     */
    public final byte getAction() {
        return Game.animationData[this.dataIndex].actions[this.sequence];
    }

    /**
     * Ignored while the game is paused. An index equal to the last queued one is dropped; any
     * other index grows the array by one pair. For example, with queue [4,0], enqueueing 4 changes
     * nothing, while enqueueing 7 gives [4,0,7,0].
     */
    public final void enqueue(int animIndex) {
        int[] t;
        if(Game.isPaused())
            return;
        if(this.queue.length == 0) {
            this.queue = new int[2];
            this.queue[0] = animIndex;
        } else if(this.queue[this.queue.length - 2] != animIndex) {
            t = new int[this.queue.length];
            System.arraycopy(this.queue, 0, t, 0, this.queue.length);
            this.queue = new int[t.length + 2];
            System.arraycopy(t, 0, this.queue, 0, t.length);
            this.queue[t.length] = animIndex;
        }
    }

    /**
     * Stops playback and empties the queue but keeps the current sequence, resting it on frame 0.
     */
    public final void clearQueue() {
        this.queue = new int[0];
        this.playing = false;
        this.frame = 0;
        this.tick = 0;
    }

    /**
     * Removes the front pair; the caller must ensure at least one pair is present.
     */
    private void dequeue() {
        int[] t = new int[this.queue.length - 2];
        System.arraycopy(this.queue, 2, t, 0, t.length);
        this.queue = new int[t.length];
        System.arraycopy(t, 0, this.queue, 0, t.length);
    }

    /**
     * Boxes are written into the shared set, indexed by part, so every Animation on the same
     * dataIndex sees the change.
     */
    private void setBodyBox(int setIndex,
                        short x,
                        short y,
                        short width,
                        short height) {
        // If width and height are at most 1, move the box out of reach and zero its size
        if ((width <= 1) && (height <= 1)) {
            x = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            y = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            width = 0;
            height = 0;
        }
        Game.animationData[this.dataIndex].bodyBoxes[setIndex][0] = x;
        Game.animationData[this.dataIndex].bodyBoxes[setIndex][1] = y;
        Game.animationData[this.dataIndex].bodyBoxes[setIndex][2] = width;
        Game.animationData[this.dataIndex].bodyBoxes[setIndex][3] = height;
    }


    /**
     * Returns the shared array itself, not a copy, so writing to it changes the box for every user
     * of the set.
     */
    public final short[] getBodyBox() {
        return bodyBoxAt(Game.animationData[this.dataIndex].sequences[this.sequence][(this.frame * 2)] + frameOffset);
    }

    private short[] bodyBoxAt(int setIndex) {
        return Game.animationData[this.dataIndex].bodyBoxes[setIndex];
    }

    private void setFootBox(int setIndex,
                        short x,
                        short y,
                        short width,
                        short height) {
        // If width and height are at most 1, move the box out of reach and zero its size
        if ((width <= 1) && (height <= 1)) {
            x = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            y = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            width = 0;
            height = 0;
        }
        Game.animationData[this.dataIndex].footBoxes[setIndex][0] = x;
        Game.animationData[this.dataIndex].footBoxes[setIndex][1] = y;
        Game.animationData[this.dataIndex].footBoxes[setIndex][2] = width;
        Game.animationData[this.dataIndex].footBoxes[setIndex][3] = height;
    }


    public final short[] getFootBox() {
        return footBoxAt(Game.animationData[this.dataIndex].sequences[this.sequence][(this.frame * 2)] + frameOffset);
    }

    private short[] footBoxAt(int setIndex) {
        return Game.animationData[this.dataIndex].footBoxes[setIndex];
    }

    private void setAttackBox(int setIndex,
                        short x,
                        short y,
                        short width,
                        short height) {
        // If width and height are at most 1, move the box out of reach and zero its size
        if ((width <= 1) && (height <= 1)) {
            x = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            y = (short)GameUtil.randomInt(1000, Short.MAX_VALUE);
            width = 0;
            height = 0;
        }
        Game.animationData[this.dataIndex].attackBoxes[setIndex][0] = x;
        Game.animationData[this.dataIndex].attackBoxes[setIndex][1] = y;
        Game.animationData[this.dataIndex].attackBoxes[setIndex][2] = width;
        Game.animationData[this.dataIndex].attackBoxes[setIndex][3] = height;
    }


    public final short[] getAttackBox() {
        return attackBoxAt(Game.animationData[this.dataIndex].sequences[this.sequence][(this.frame * 2)] + frameOffset);
    }

    private short[] attackBoxAt(int setIndex) {
        return Game.animationData[this.dataIndex].attackBoxes[setIndex];
    }

    /**
     * An index past the last sequence is ignored and the current one keeps playing. A valid index
     * restarts at frame 0, tick 0, without touching loop or the queue.
     */
    public final void setSequence(int animIndex) {
        if(animIndex < Game.animationData[this.dataIndex].sequences.length) {
            this.sequence = animIndex;
            this.frame = 0;
            this.tick = 0;
        }
    }

    // Advance to the next frame in the animation
    public final boolean nextFrame() {
        // freeze is true here, so a finished non-looping sequence rests on frame 0 rather than on
        // its last frame.
        return advanceFrame(true);
    }

    /**
     * Sums the duration byte of each pair, so a sequence of two frames lasting 3 and 5 ticks
     * totals 8.
     */
    public final short getTotalDuration() {
        short dur = 0;
        for(int i = 0; i < Game.animationData[this.dataIndex].sequences[this.sequence].length / 2; i++)
            dur += Game.animationData[this.dataIndex].sequences[this.sequence][(i * 2) + 1];
        return dur;
    }

    /**
     * Call once per tick. tick counts the calls on the current frame. The frame advances on the
     * call where tick has reached the frame's duration; tick is then reset and incremented to 1,
     * so a duration of 2 keeps each frame current across two calls. The sequence must hold at
     * least one pair, or the modulo by animSize throws ArithmeticException. Returns false only
     * from the call in which a non-looping sequence ends with nothing queued; the next call sets
     * playing again.
     */
    public final boolean advanceFrame(boolean freeze) {
        this.playing = true;
        int imgIndex = 0;
        int animSize = Game.animationData[this.dataIndex].sequences[this.sequence].length / 2;
        this.frame %= animSize;

        if(this.tick >= Game.animationData[this.dataIndex].sequences[this.sequence][(this.frame * 2) + 1]) {
            this.frame++;
            this.tick = 0;

            // For type 0 while the world runs (Game state 0), trigger the step effects on step frames
            if((this.type == 0) && (this.frame - 1 >= 0))
                if(Game.state == 0) {
                    // Checks the part index of the frame just left against the listed indices. A
                    // match adds 100 to the score and enqueues sound 1, at most once per frame
                    // change.
                    imgIndex = Game.animationData[this.dataIndex].sequences[this.sequence][((this.frame - 1) * 2)] + frameOffset;
                    int[] steps = {9,16,29,36,50,57,71,74,86,96,109,120,144,170,193,214};
                    for(int i = 0; i < steps.length; i++)
                        if(imgIndex == steps[i]) {
                            Game.getInstance().addScore(100);
                            Game.sound.enqueueSound(1);
                            break;
                        }
                }

            if(this.loop)
                this.frame %= animSize;
            else if(this.frame >= animSize) {
                // A queued sequence takes over at frame 0, with tick already reset, and sound 1 is
                // enqueued.
                if(this.queue.length > 0) {
                    this.sequence = this.queue[0];
                    this.frame = 0;
                    Game.sound.enqueueSound(1);
                    dequeue();
                } else {
                    this.playing = false;
                    if(freeze)
                        this.frame = 0;
                    else
                        this.frame = animSize - 1;
                }
            }
        }

        this.tick++;
        return this.playing;
    }

    /**
     * The shadow is a 16x6 ellipse centered horizontally on the origin, spanning from 4 pixels
     * above it to 2 below. Entries are drawn from last to first, so the first entry lands on top.
     * For an empty part, (0 - 1) / 3 truncates to 0, so the loop runs once and the length check
     * stops it before any read. Each entry is three bytes: a sheet index, a byte passed as the
     * last drawFrame argument, and a frame index stored minus 128, which draw restores.
     */
    public final void draw(Graphics g,
                    int originX,
                    int originY,
                    int pitch,
                    boolean shadow) {
        if(shadow) {
            g.setColor(0x555555);
            g.fillArc((originX - 8), (originY - 4), 16, 6, 0, 360);
        }

        int imgIndex = Game.animationData[this.dataIndex].sequences[this.sequence][(this.frame * 2)] + frameOffset;
        for(int q = (Game.animationData[this.dataIndex].parts[imgIndex].length - 1) / 3; q >= 0; q--)
            if(Game.animationData[this.dataIndex].parts[imgIndex].length <= 0)
                break;
            else
                Game.spriteSheets.drawFrame(g,
                Game.animationData[this.dataIndex].parts[imgIndex][(q * 3)],
                Game.animationData[this.dataIndex].parts[imgIndex][(q * 3) + 2] + 128,
                (originX + Game.animationData[this.dataIndex].partOffsets[imgIndex][(q * 2) + 0] + offsetX),
                (originY + Game.animationData[this.dataIndex].partOffsets[imgIndex][(q * 2) + 1] + offsetY + pitch),
                Game.animationData[this.dataIndex].parts[imgIndex][(q * 3) + 1]);
        }

    /**
     * File layout: sheet count byte, sheet names, per sheet a rect count and its rects, then parts
     * with boxes and entries, then sequences with an action byte and image/duration pairs.
     */
    public final boolean load(final int setIndex,
                        final boolean pend,
                        final boolean isPre) {
        // Returns true when the set is already loaded or was read fully. Any exception is printed
        // and gives false, and the slot claimed below keeps whatever arrays were filled by then.
        // With pend true, this file's unknown sheet names become the pending list; with pend
        // false, this file's names are cleared from that list instead. With isPre true, sheet
        // images are decoded now; otherwise new sheets are registered with a null image.
        DataInputStream dis = null;

        try {
            // Check if this sprite set is already loaded
            int vacantIndex = -1;
            // Only slots below MapData.count are searched, and the first empty one is remembered
            // for reuse. Finding the player's own set clears the pending sheet names.
            for(int i = 0; i < MapData.count; i++)
                if((null != Game.animationData[i]) && (Game.animationData[i].id == setIndex)) {
                    this.dataIndex = i;
                    if((null != Game.player.animation) && (this.dataIndex == Game.player.animation.dataIndex))
                        Game.spriteSheets.pendingNames = null;
                    return true;
                } else
                    if((vacantIndex == -1) && (null == Game.animationData[i]))
                        vacantIndex = i;

            // Reuse an empty slot if one was found, otherwise append a new one
            if(vacantIndex != -1) {
                this.dataIndex = vacantIndex;
                Game.animationData[vacantIndex] = new MapData(setIndex, true);
            } else {
                Game.animationData[MapData.count] = new MapData(setIndex);
                this.dataIndex = MapData.count - 1;
            }

            // The resource name is string 145, then setIndex as three digits, then string 150.
            dis = new DataInputStream(Game.openResource((getClass()), Game.strings[145] + GameUtil.formatThreeDigits(setIndex) + Game.strings[150]));

            // Load sheets bin lookup table
            final byte amt = dis.readByte();
            Vector v = new Vector();
            int[] inc = new int[amt];
            String[] names = new String[amt];

            // Read names of all involved sheets for this sprite collection
            String name;
            short sheet = 0;
            while(sheet < amt) {
                names[sheet] = (name = (dis.readUTF()));
                // Sheets already known globally are skipped. New ones are collected in file order
                // in v and flagged in inc.
                final int dest = Game.spriteSheets.indexOf(name);
                final int pin;
                if((pend == false) && ((pin = GameUtil.indexOfString(Game.spriteSheets.pendingNames, name)) > -1))
                    Game.spriteSheets.pendingNames[pin] = null;
                if(dest < 0) {
                    v.addElement(name);
                    inc[sheet] = 1;
                }
                sheet++;
            }


            String[] tmp = new String[v.size()];
            for(int i = 0; i < v.size(); i++)
                tmp[i] = (String)v.elementAt(i);
            if(pend == true)
                Game.spriteSheets.pendingNames = tmp;

            final byte[][] sprBuffer;
            short img = 0;
            // tmp and sprImg hold only the new sheets, in the same order as the flags in inc,
            // which lets r below walk them alongside sec.
            final Image[] sprImg = new Image[tmp.length];
            if(isPre) {
                // Loads one image per new sheet from the pack. Each byte buffer is dropped right
                // after decoding so the raw data can be collected.
                sprBuffer = GameUtil.loadNamedResources(("/Bin/sprimage.pak"), tmp);
                while(img < tmp.length) {
                    sprImg[img] = Image.createImage(sprBuffer[img], 0, sprBuffer[img].length);
                    sprBuffer[img] = null;
                    img++;
                }
            }


            // Read images frame rects
            int r = 0;
            final short[][][] pf = new short[amt][][];
            short sec = 0;
            // Every sheet has a rect count. For a new sheet, its rects are added to the sheet just
            // registered by addSprite, so addFrame must follow that call. Each rect is five
            // shorts, of which the last four reach addFrame. For a known sheet, 10 bytes per rect
            // are skipped, so 12 rects skip 120 bytes.
            while(sec < amt) {
                final short sz = dis.readShort();
                if(inc[sec] == 1) {
                    Game.spriteSheets.addSprite(tmp[r], sz);
                    Game.spriteSheets.setImage(isPre ? sprImg[r] : null);
                    pf[sec] = new short[sz][5];
                    for(int i = 0; i < sz; i++) {
                        pf[sec][i][0] = dis.readShort();
                        pf[sec][i][1] = dis.readShort();
                        pf[sec][i][2] = dis.readShort();
                        pf[sec][i][3] = dis.readShort();
                        pf[sec][i][4] = dis.readShort();
                        Game.spriteSheets.addFrame((pf[sec][i][1]),
                                        (pf[sec][i][2]),
                                        (pf[sec][i][3]),
                                        (pf[sec][i][4]));
                    }
                    r++;
                } else
                    dis.skipBytes((sz * 2) * 5);
                sec++;
            }

            // Garbage cleanup to clear temp images for storing sheet png data
            System.gc();

            // The part count sizes every per-part array; each box row has four shorts, filled in
            // x, y, width, height order.
            final short size = dis.readShort();
            Game.animationData[this.dataIndex].parts = (new byte[size][]);
            Game.animationData[this.dataIndex].partOffsets = (new short[size][]);
            Game.animationData[this.dataIndex].bodyBoxes = (new short[size][4]);
            Game.animationData[this.dataIndex].footBoxes = (new short[size][4]);
            Game.animationData[this.dataIndex].attackBoxes = (new short[size][4]);
            // Each part record: entry count byte, boxes in foot, attack, body order, then per entry
            // a sheet byte, a short se, two short offsets and a byte.
            for(int i = 0; i < size; i++) {
                final byte sz = dis.readByte();
                Game.animationData[this.dataIndex].parts[i] = (new byte[(sz * 3)]);
                Game.animationData[this.dataIndex].partOffsets[i] = (new short[(sz * 2)]);
                setFootBox(i,dis.readShort(),
                        dis.readShort(),
                        dis.readShort(),
                        dis.readShort());
                setAttackBox(i,dis.readShort(),
                        dis.readShort(),
                        dis.readShort(),
                        dis.readShort());
                setBodyBox(i,dis.readShort(),
                        dis.readShort(),
                        dis.readShort(),
                        dis.readShort());
                for(int i2 = 0; i2 < sz; i2++) {
                    // This is a local index into names. Every sheet of this file is registered by
                    // now, the new ones in the loop above, so it can be turned into a global
                    // index, which is narrowed to a byte when stored.
                    int sheetIndex = dis.readByte();

                    // Translate the level-specific sheet index to the global one
                    sheetIndex = Game.spriteSheets.indexOf((names[sheetIndex]));

                    final short se = dis.readShort();
                    Game.animationData[this.dataIndex].parts[i][(i2 * 3) + 0] = (byte)sheetIndex;
                    Game.animationData[this.dataIndex].partOffsets[i][(i2 * 2) + 0] = dis.readShort();
                    Game.animationData[this.dataIndex].partOffsets[i][(i2 * 2) + 1] = dis.readShort();
                    Game.animationData[this.dataIndex].parts[i][(i2 * 3) + 1] = dis.readByte();
                    // The value is stored minus 128 so that values from 0 to 255 fit in a byte;
                    // draw adds 128 back, so 200 is stored as 72 and drawn as 200.
                    Game.animationData[this.dataIndex].parts[i][(i2 * 3) + 2] = (byte)(se - 128);
                }
            }


            // Each sequence holds a frame count, an action byte, then for each frame a short part
            // index and a byte duration.
            final byte s = dis.readByte();
            Game.animationData[this.dataIndex].sequences = (new byte[s][]);
            Game.animationData[this.dataIndex].actions = (new byte[s]);
            for(int i = 0; i < s; i++) {
                final byte sz = dis.readByte();
                Game.animationData[this.dataIndex].actions[i] = dis.readByte();
                Game.animationData[this.dataIndex].sequences[i] = (new byte[(sz * 2)]);
                for(int i2 = 0; i2 < sz; i2++) {
                    // The part index is stored minus frameOffset, so part 0 becomes -127 and part
                    // 254 becomes 127.
                    Game.animationData[this.dataIndex].sequences[i][(i2 * 2) + 0] = (byte)(dis.readShort() - frameOffset);
                    Game.animationData[this.dataIndex].sequences[i][(i2 * 2) + 1] = dis.readByte();
                }
            }

            dis.close();

        } catch(final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
