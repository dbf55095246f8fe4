/*
 * Keeps a rectangular view positioned over a bounded space so that it follows a bound Unit, and
 * can shake it. setTarget binds the Unit and starts a timed glide toward it on each axis where
 * there is a gap. update is called once per tick. It advances any glide; otherwise it recenters on
 * the host (mode 0) or starts a tile-sized scroll when the host faces into an edge zone (mode 1).
 * It then applies shake and clamps the position. getDrawPosition adds the shake offset, so drawing
 * code reads it rather than position.
 */
package unnamed;

public final class Actor {
    /**
     * Top-left corner of the view: index 0 is paired with width and index 1 with height. After
     * each update it lies between 0 and maxX - width, and between 0 and maxY - height.
     */
    public int[]    position  = new int[2];
    public int      durationX            = 8;            // Ticks the current X movement lasts
    public int      durationY = 8;                       // Ticks the current Y movement lasts
    /**
     * In mode 1 the edge zone on each side is width / edgeDivisor pixels; with width 176 and the
     * default 8 that is 22 pixels.
     */
    public int      edgeDivisor         = 8;
    /**
     * Pixels per tick for a glide that setTarget starts outside mode 1.
     */
    public int      speed         = 8;
    public boolean  movingX  = false;        // True if X movement in progress
    public int      tickX = 0;      // Current tick since movement start
    public int      stepX = 0;  // Measure of pixels to move X each tick
    public boolean  movingY  = false;        // True if Y movement in progress
    public int      tickY = 0;      // Current tick since movement start
    public int      stepY = 0;  // Measure of pixels to move Y each tick
    public boolean  shaking        = false;        // True if the view is shaking
    /**
     * Jitter is added only in getDrawPosition and never to position, so clamping and the mode 1
     * edge tests ignore it.
     */
    public int[]             shakeOffset = new int[2];
    public int               shakeTicks = 0;            // Timer until shake is stopped
    public int               shakeDuration = 4;            // Max update duration where shake should be in effect
    public int  width, height, maxX, maxY;
    public int               mode; // 0: follow the host, 1: scroll when the host nears an edge
    public Unit              host;          // The entity to which the self is bound

    /**
     * width and height are cut to maxX and maxY so the clamp range in update, 0 to maxX - width,
     * can never be empty.
     */
    public Actor(final int width, final int height, final int maxX, final int maxY) {
        this.width = width;
        this.height = height;
        this.maxX = maxX;
        this.maxY = maxY;

        // Sanity check: Bounds must not exceed space
        if(this.height > this.maxY)
            this.height = this.maxY;
        if(this.width > this.maxX)
            this.width = this.maxX;

        this.shakeOffset[0] = 0;
        this.shakeOffset[1] = 0;
    }

    /**
     * Centers the view on host stats 25 and 26 by subtracting half the size, and cancels any
     * glide. host must already be set. Nothing is clamped here; the next update pulls the view
     * back into range.
     */
    public final void resetPosition() {
        this.position[0] = (((host.getStat((byte) 25)) -
                           (this.width >> 1)));
        this.position[1] = (((host.getStat((byte) 26)) -
                           (this.height >> 1)));
        this.movingX = false;
        this.movingY = false;
    }

    /**
     * For each axis where the view's center differs from the host value, starts a glide. val /
     * abs(val) is the sign of the gap, so the step is negative when the host lies ahead, and
     * update subtracts the step, which moves the view toward the host. For example, in the default
     * branch a gap of 40 with speed 8 gives stepX -8 and durationX 5. A zero gap leaves that axis
     * untouched.
     */
    public final void setTarget(final Unit u) {
        host = u;

        int val;

        switch(mode) {
        case 1:
            // Move towards the host by one tile per tick
            if((val = host.getStat((byte) 25) -
                          (this.position[0] + this.width / 2)) != 0) {
                this.movingX = true;
                this.tickX = 0;
                // Mode 1 glides in whole tiles: a gap of 40 with 16-pixel tiles gives stepX -16
                // and durationX 2.
                this.stepX = -TileMap.tileWidth * val / GameUtil.abs(val);
                this.durationX = GameUtil.abs(val) / GameUtil.abs(stepX);
            }
            if((val = (host.getStat((byte) 26) -
                          (this.position[1] + this.height / 2))) != 0) {
                this.movingY = true;
                this.tickY = 0;
                this.stepY = -TileMap.tileHeight * val / GameUtil.abs(val);
                this.durationY = GameUtil.abs(val) / GameUtil.abs(stepY);
            }
            break;
        default:

            // Move towards the host by the configured speed per tick
            if((val = host.getStat((byte) 25) -
                          (this.position[0] + this.width / 2)) != 0) {
                this.movingX = true;
                this.tickX = 0;
                stepX = -(val / GameUtil.abs(val)) * this.speed;
                this.durationX = GameUtil.abs(val) / GameUtil.abs(stepX);
            }
            if((val = (host.getStat((byte) 26) -
                          (this.position[1] + this.height / 2))) != 0) {
                this.movingY = true;
                this.tickY = 0;
                this.stepY = -(val / GameUtil.abs(val)) * this.speed;
                this.durationY = GameUtil.abs(val) / GameUtil.abs(stepY);
            }
            break;

        }
    }

    /**
     * True while either axis is still gliding.
     */
    public final boolean isMoving() {
        return (this.movingX || this.movingY) ? true : false;
    }

//  Update the world render points according to entity position
    public final boolean update() {
        // If there's no entity to bind to, don't do anything
        if(null == host)
            return false;

        // Returns false only when no host is bound. Modes other than 0 and 1 skip all movement but
        // still shake and clamp.
        switch(mode) {
        case 0:
            // A glide takes priority over following. tickX counts the ticks, and the glide ends on
            // the tick where tickX passes durationX; from the next update the view snaps to the
            // host again.
            if(this.movingX) {
                this.position[0] -= this.stepX;
                this.tickX++;

                if(this.tickX > this.durationX)
                    this.movingX = false;

            } else
                this.position[0] = (((host.getStat((byte) 25)) -
                                   (this.width >> 1)));
            if(this.movingY) {
                this.position[1] -= this.stepY;
                this.tickY++;

                if(this.tickY > this.durationY)
                    this.movingY = false;

            } else
                this.position[1] = (((host.getStat((byte) 26)) -
                                   (this.height >> 1)));
            break;
        case 1:
            if(this.movingX) {
                this.position[0] -= this.stepX;
                this.tickX++;

                if(this.tickX > this.durationX)
                    this.movingX = false;

            } else if(host.getFacingX() == 1) {
                // Mode 1 starts a scroll only when no glide runs, the host faces right and it is
                // past the right edge zone. A stepX of minus one tile moves the view right by a
                // tile per tick. For example, width 176 with edgeDivisor 8 and 16-pixel tiles
                // gives a duration of (176 - 44) / 16 + 1 = 9.
                if((host.getStat((byte) 25) > (this.position[0]) +
                        this.width - (this.width /
                        edgeDivisor)))
                    {
                    this.movingX = true;
                    this.tickX = 0;
                    stepX = -TileMap.tileWidth;
                    this.durationX = (this.width
                                      - ((this.width * 2) /
                                              edgeDivisor)) / -this.stepX + 1;
                }
            } else if(host.getFacingX() == -1)
                if((host.getStat((byte) 25) < (this.position[0]) +
                        (this.width / edgeDivisor))) {
                // This is the mirror case for a host facing left inside the left zone: the
                // positive step moves the view back by a tile per tick.
                this.movingX = true;
                this.tickX = 0;
                stepX = TileMap.tileWidth;
                this.durationX = (this.width
                                      - ((this.width * 2) /
                                              edgeDivisor)) / this.stepX + 1;
            }
            if(this.movingY) {
                this.position[1] -= this.stepY;
                this.tickY++;

                if(this.tickY > this.durationY)
                    this.movingY = false;

            } else if(host.getFacingY() == 1) {
                // The vertical axis follows the same rules as the horizontal one, using
                // getFacingY, height and tileHeight.
                if(host.getStat((byte) 26) > (this.position[1])
                        + this.height - (this.height /
                        edgeDivisor)) {
                    this.movingY = true;
                    this.tickY = 0;
                    stepY = -TileMap.tileHeight;
                    this.durationY = (this.height
                                      - ((this.height * 2) /
                                              edgeDivisor)) / -this.stepY + 1;
                }
            } else if(host.getFacingY() == -1)
                if((host.getStat((byte) 26) < (this.position[1]) +
                        (this.height / edgeDivisor))) {
                this.movingY = true;
                this.tickY = 0;
                stepY = TileMap.tileHeight;
                this.durationY = (this.height
                                      - ((this.height * 2) /
                                              edgeDivisor)) / this.stepY + 1;
            }

            break;
        }

        // Each tick picks fresh offsets of 2 minus randomBelow(4) on both axes. With the default
        // shakeDuration of 4, the fifth update after startShake ends the shake and zeroes the
        // offsets.
        if(this.shaking) {
            this.shakeOffset[0] = 2 - GameUtil.randomBelow(4);
            this.shakeOffset[1] = 2 - GameUtil.randomBelow(4);
            this.shakeTicks++;
            if(this.shakeTicks > this.shakeDuration) {
                this.shaking = false;
                this.shakeOffset[0] = 0;
                this.shakeOffset[1] = 0;
            }
        }


        // Check bounds to constrain self
        if(this.position[0] < 0)
            this.position[0] = 0;
        else
            if(this.position[0] > this.maxX -
                    this.width)
                this.position[0] = (this.maxX -
                        this.width);

        // Both axes are clamped only after movement and shake, so a glide that would pass the edge
        // of the space stops at it.
        if(this.position[1] < 0)
            this.position[1] = 0;
        else
            if(this.position[1] > this.maxY -
                    this.height)
                this.position[1] = (this.maxY -
                        this.height);

        return true;
    }

    /**
     * Restarts the timer, so calling this during a shake extends it. Offsets change only on later
     * updates.
     */
    public final void startShake() {
        this.shaking = true;
        this.shakeTicks = 0;
    }

//  Retrieve position to use for draw operations
    public final int[] getDrawPosition() {
        // Builds a new array on each call. The shake offset is added after clamping, so the result
        // can sit a few pixels outside the space.
        return new int[]{
                       this.position[0] +
                       (this.shakeOffset[0]),
                       this.position[1] +
                       (this.shakeOffset[1])};
    }
}
