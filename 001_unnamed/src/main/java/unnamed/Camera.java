/*
 * Keeps a viewport over a bounded area following a Creature target, clamped so the position stays
 * inside the area. In mode 0 update centres on the target every call; in mode 1 the view stays put
 * until the target, moving toward an edge, enters a margin of width / easeDivisor, then scrolls in
 * fixed steps over a set number of updates. setTarget in mode 1 starts a stepped glide toward the
 * new target. A shake adds small random offsets that only getDrawPosition reports.
 */
package unnamed;

public final class Camera {
    public int width;
    public int height;
    public int boundW;
    public int boundH;
    public int[] position;
    public int mode;
    public Creature target;
    public int easeCountX = 0;
    public int easeCountY = 0;
    public int easeStepX = 0;
    public int easeStepY = 0;
    public boolean easingX = false;
    public boolean easingY = false;
    public int easeFramesX = 8;
    public int easeFramesY = 8;
    public boolean shaking = false;
    public int[] shakeOffset = new int[2];
    public int shakeCount = 0;
    public int shakeDuration = 4;
    public int easeDivisor = 8;

    /**
     * Shrinks the viewport to the bounds when the screen is larger, so boundW - width and boundH -
     * height used by the clamp are not negative.
     */
    public Camera(final int screenW, final int screenH, final int boundW, final int boundH) {
        position = new int[2];
        width = screenW;
        height = screenH;
        this.boundW = boundW;
        this.boundH = boundH;

        if (height > boundH) {
            height = boundH;
        }
        if (width > boundW) {
            width = boundW;
        }

        shakeOffset[0] = 0;
        shakeOffset[1] = 0;
    }

    /**
     * mode = 0: centered.
     *
     * mode = 1: close to boundaries.
     */
    public void setTarget(final Creature t) {
        target = t;

        if (mode == 1) {
            int offset;

            // Compares getAttr(25) with the viewport's horizontal centre; the step takes the
            // opposite sign of the gap because update subtracts it from position. update keeps
            // stepping while the count is at most easeFramesX, so 12 gives 13 moves.
            if ((offset = target.getAttr((byte) 25) - (position[0] + width / 2)) != 0) {
                easingX = true;
                easeCountX = 0;
                // Steps by cellSize toward the target on both axes; the count of steps is how
                // many moves cover the gap, e.g. gap 50 with step 4 gives 12.
                easeStepX = -Tiles.cellSize * offset / GameUtils.abs(offset);
                easeFramesX = GameUtils.abs(offset) / GameUtils.abs(easeStepX);
            }

            if ((offset = target.getAttr((byte) 26) - (position[1] + height / 2)) != 0) {
                easingY = true;
                easeCountY = 0;
                easeStepY = -Tiles.cellSize * offset / GameUtils.abs(offset);
                easeFramesY = GameUtils.abs(offset) / GameUtils.abs(easeStepY);
            }
        }
    }

    /**
     * Returns false and moves nothing when there is no target; otherwise it moves, shakes and
     * clamps once per call.
     */
    public boolean update() {
        if (null == target) {
            return false;
        }

        switch (mode) {
        case 0:
            position[0] = target.getAttr((byte) 25) - (width >> 1);
            position[1] = target.getAttr((byte) 26) - (height >> 1);
            break;

        case 1:
            if (easingX) {
                position[0] -= easeStepX;
                easeCountX++;

                if (easeCountX > easeFramesX) {
                    easingX = false;
                }
            } else if (target.getDirX() == 1) {
                // Moving right, a scroll starts once getAttr(25) passes the right margin. Example:
                // width 240 with easeDivisor 8 gives a 30-pixel margin, so the trigger is position
                // + 210, and the scroll covers 240 - 60 = 180 pixels in cellSize steps, plus one
                // step.
                if (target.getAttr((byte) 25) > position[0] + width - width / easeDivisor) {
                    easingX = true;
                    easeCountX = 0;
                    easeStepX = -Tiles.cellSize;
                    easeFramesX = (width - width * 2 / easeDivisor) / -easeStepX + 1;
                }
            } else if (target.getDirX() == -1) {
                if (target.getAttr((byte) 25) < position[0] + width / easeDivisor) {
                    easingX = true;
                    easeCountX = 0;
                    easeStepX = Tiles.cellSize;
                    easeFramesX = (width - width * 2 / easeDivisor) / easeStepX + 1;
                }
            }

            if (easingY) {
                position[1] -= easeStepY;
                easeCountY++;

                if (easeCountY > easeFramesY) {
                    easingY = false;
                }
            } else if (target.getDirY() == 1) {
                if (target.getAttr((byte) 26) > position[1] + height - height / easeDivisor) {
                    easingY = true;
                    easeCountY = 0;
                    // Vertical scrolling steps by cellSideSize rather than cellSize.
                    easeStepY = -Tiles.cellSideSize;
                    easeFramesY = (height - height * 2 / easeDivisor) / -easeStepY + 1;
                }
            } else if (target.getDirY() == -1) {
                if (target.getAttr((byte) 26) < position[1] + height / easeDivisor) {
                    easingY = true;
                    easeCountY = 0;
                    easeStepY = Tiles.cellSideSize;
                    easeFramesY = (height - height * 2 / easeDivisor) / easeStepY + 1;
                }
            }
            break;

        default:
            break;
        }

        if (shaking) {
            // Shake lasts shakeDuration updates after startShake: with 4, the count reaches 5 on
            // the fifth update, which ends it and zeroes the offsets.
            shakeOffset[0] = 2 - GameUtils.randomInt(4);
            shakeOffset[1] = 2 - GameUtils.randomInt(4);
            shakeCount++;

            if (shakeCount > shakeDuration) {
                shaking = false;
                shakeOffset[0] = 0;
                shakeOffset[1] = 0;
            }
        }

        // The clamp applies to position only, so the drawn position can sit a shake offset outside
        // the bounds.
        if (position[0] < 0) {
            position[0] = 0;
        } else if (position[0] > boundW - width) {
            position[0] = boundW - width;
        }

        if (position[1] < 0) {
            position[1] = 0;
        } else if (position[1] > boundH - height) {
            position[1] = boundH - height;
        }

        return true;
    }

    public void startShake() {
        shaking = true;
        shakeCount = 0;
    }

    public int[] getDrawPosition() {
        return new int[] { position[0] + shakeOffset[0], position[1] + shakeOffset[1] };
    }
}
