/*
 * Loads a map sprite's frame layout, speed and hit box from a packed table, then draws one cell of
 * a sprite sheet per call. The cell is chosen from the facing state and from whether the sprite
 * moved. Movement goes through tryMove, which checks scroll bounds and then calls shift. draw
 * compares the position with the one it saved at the end of the previous draw to decide whether to
 * advance the walk cycle. A queued bounce can lift the drawn image over several draws, and an
 * alert banner can sit above the sprite for a counted number of draws or indefinitely.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    int kind;
    private int dataOffset;
    int group;
    String name;
    boolean active;
    boolean visible;
    int posX;
    int posY;
    int frameMode;
    int frameWidth;
    int frameHeight;
    int frameSpan;
    private int frameTotal;
    int speed;
    public boolean mirrored;
    int tick;
    boolean looping;
    private String imagePath;
    String label;
    int scrollX;
    int scrollY;
    byte state;
    private Image image;
    int hitX;
    int hitY;
    int hitWidth;
    int hitHeight;
    private int animTick;
    private int frame;
    private int lastX;
    private int lastY;
    private int drawX;
    private int drawY;
    private int columns;
    private int frameIndex;
    private int holdCount;
    /**
     * Bounce phase: 0 waits to take a queued step, 1 rises, 3 falls. holdCount counts ticks within
     * the phase, and holdStart keeps the height reached when rising ends.
     */
    private byte holdState = 0;
    private int holdStart = 0;
    private int pendingSteps = 0;
    private static byte riseStep = 5;   // lift in pixels per tick while rising
    private static byte fallStep = 5;   // drop in pixels per tick while falling
    private static byte riseTicks = 2;   // ticks spent rising
    private static byte fallTicks = 2;   // ticks spent falling
    /**
     * Maps a walk-cycle step to a column within the facing row, so four steps over a three-frame
     * strip show columns 0, 1, 0, 2.
     */
    private int[] frameOrder = {0, 1, 0, 2};

    public boolean locked = false;
    public int alertTimer;
    int spare;
    /**
     * -1 means no override. Otherwise a looping sprite that is standing still shows this frame.
     */
    int animOverride = -1;

    public AnimatedSprite(String name, int kind, int group) {
        this.kind = kind;
        this.group = group;
        if (name == null) {
            this.name = GameScreen.dialogTexts[this.kind];
        } else {
            this.name = name;
        }
        // Each kind has a fixed-size row in the shared table, after a 2-byte lead. readShort
        // advances dataOffset, so the reads below must stay in this order.
        this.dataOffset = 2 + (this.kind * GameScreen.spriteRowSize);
        readShort(); // first value is skipped
        this.frameMode = readShort();
        this.frameWidth = readShort();
        this.frameHeight = readShort();
        this.frameSpan = readShort();
        this.frameTotal = readShort();
        this.speed = readShort();
        this.hitX = readShort();
        this.hitY = readShort();
        this.hitWidth = readShort();
        this.hitHeight = readShort();
        this.imagePath = new StringBuffer().append("/").append(GameScreen.menuLabels[this.kind]).toString();
        if (this.frameMode == 4) {
            this.mirrored = true;
        }
        if (this.kind == 13 || this.kind == 30 || this.kind == 54) {
            this.frameTotal++;
        }
        this.image = GameScreen.loadImage(imagePath);
        // Number of cells per sheet row, used by drawFrame to turn frameIndex into a cell
        // position. A frameWidth of zero would throw here.
        this.columns = this.image.getWidth() / this.frameWidth;
        // Starts at the origin, facing state 1, visible, active and not looping.
        reset();
    }

    public final void releaseImage() {
        if (image != null) {
            image = null;
        }
    }

    public final void setPendingSteps(int steps) {
        // Queues that many bounces and restarts the bounce from its waiting phase.
        pendingSteps = steps;
        holdState = 0;
        holdCount = 0;
    }

    public final void resetTick() {
        tick = 0;
    }

    public final void draw(Graphics g, int viewX, int viewY) {
        // tick counts every call, hidden or not, until resetTick clears it.
        tick++;
        if (!visible) {
            return;
        }
        // Keeps the counter bounded; the frame choices below only take it modulo the frame count.
        if (animTick > 9999) {
            animTick = 0;
        }
        // If the sprite moved since the previous draw, the cycle also advances by the global
        // frameDelay on top of the single step below.
        if (lastX != posX || lastY != posY) {
            animTick += GameScreen.frameDelay;
        }
        if (looping) {
            animTick++;
            frame = animTick % frameTotal;
        }
        this.drawX = posX + viewX;
        this.drawY = posY + viewY;
        // Standing still: a non-looping sprite rests on frame 0, and a looping one keeps cycling
        // unless animOverride pins a frame.
        if (lastX == posX && lastY == posY) {
            if (!looping) {
                frame = 0;
            } else if (animOverride != -1) {
                frame = animOverride;
            }
        } else if (!looping) {
            animTick++;
            // A three-frame strip is stepped through four positions so frameOrder replays the
            // first pose. For example, animTick 7 gives frame 3, which is column 2.
            if (frameTotal == 3) {
                frame = animTick % 4;
            } else {
                frame = animTick % frameTotal;
            }
        }
        if (!looping) {
            // Each facing state selects a row of frameTotal cells. For example, state 3 with
            // frameTotal 3 and frame 3 gives 2*3 + 2 = 8. A state outside 1–4 keeps the previous
            // frameIndex.
            switch (state) {
                case 1:
                    frameIndex =  0 + frameOrder[frame];
                    break;
                case 2:
                    frameIndex = (1 * frameTotal) + frameOrder[frame];
                    break;
                case 3:
                    frameIndex = (2 * frameTotal) + frameOrder[frame];
                    break;
                case 4:
                    frameIndex = (3 * frameTotal) + frameOrder[frame];
                    break;
            }
        } else {
            frameIndex = 0 + frame;
        }
        g.setColor(0);
        int holdOffset = 0;

        // bounce up and down once per pending step
        if (pendingSteps > 0) {
            // A step is taken from the queue when its bounce starts, and this block runs only
            // while pendingSteps is still positive.
            holdCount++;
            if (holdState == 0) {
                pendingSteps -= 1;
                holdState = 1;
                holdCount = 0;
            }

            if (holdState == 1) {
                // With riseTicks 2 and riseStep 5, the lift goes 0, then 5, then switches to
                // falling with holdStart = 2*5 = 10.
                if (holdCount == riseTicks) {
                    holdState = 3;
                    holdStart = holdCount * riseStep;
                    holdCount = 0;
                }
                holdOffset = 0 + (holdCount * riseStep);
            }
            // This runs in the same call as the switch, so that draw uses holdStart. Falling then
            // lowers the lift by fallStep per tick.
            if (holdState == 3) {
                if (holdCount == fallTicks) {
                    holdState=0;
                    holdCount = 0;
                }
                holdOffset += holdStart - (holdCount * fallStep);
            }
        }
        if (this.image != null) {
            GameScreen.drawFrame(g, this.image, this.drawX, this.drawY - holdOffset, this.frameWidth, this.frameHeight, frameIndex, this.columns, 0);
        }
        // -1 keeps the banner up indefinitely, and a positive value counts down one per draw. The
        // banner is centred as if 16 pixels wide and placed 16 pixels above the frame.
        if (this.alertTimer > 0 || this.alertTimer == -1) {
            int x = this.drawX + ((this.frameWidth - 16) / 2);
            int y = this.drawY - 16;
            g.drawImage(BattleScreen.bannerImage, x, y, 0);
            if (this.alertTimer > 0) {
                this.alertTimer--;
                if (this.alertTimer < 0) {
                    this.alertTimer = 0;
                }
            }
        }
        // Saved after drawing so the next call can tell whether the sprite moved. Hidden sprites
        // return early and keep the old values.
        this.lastX = this.posX;
        this.lastY = this.posY;
    }

    /**
     * Directions are 1 up, 2 right, 3 down and 4 left, matching shift. The bound is tested before
     * the step, so a scroll value can pass 0, mapW or mapH by up to speed minus one.
     */
    public final void tryMove(int dir, int localW, int localH, int mapW, int mapH) {
        switch (dir) {
            case 1:
                if (this.scrollY > 0) {
                    this.scrollY -= this.speed;
                    shift(dir);
                }
                break;
            case 2:
                if (this.scrollX < mapW) {
                    this.scrollX += this.speed;
                    shift(dir);
                    break;
                }
                break;
            case 3:
                if (this.scrollY < mapH) {
                    this.scrollY += this.speed;
                    shift(dir);
                }
                break;
            case 4:
                if (this.scrollX > 0) {
                    this.scrollX -= this.speed;
                    shift(dir);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void shift(int dir) {
        switch (dir) {
            case 1:
                this.posY -= this.speed;
                break;
            case 2:
                this.posX += this.speed;
                break;
            case 3:
                this.posY += this.speed;
                break;
            case 4:
                this.posX -= this.speed;
                break;
        }
    }

    /**
     * The hit box is offset from the position and inclusive on all four edges. Hidden sprites
     * never report a hit.
     */
    public final boolean contains(int x, int y) {
        if (this.visible) {
            if (x < this.posX + this.hitX || y < this.posY + this.hitY || x > this.posX + this.hitX + this.hitWidth || y > this.posY + this.hitY + this.hitHeight) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final void setFacing(int dir) {
        switch (dir) {
            case 1:
                this.state = 1;
                break;
            case 2:
                this.state = 2;
                break;
            case 3:
                this.state = 3;
                break;
            case 4:
                this.state = 4;
                break;
        }
    }

    /**
     * Swaps opposite codes, 1 with 3 and 2 with 4; other values leave the state unchanged.
     */
    public final void setDirection(int dir) {
        switch (dir) {
            case 1:
                setFacing(3);
                break;
            case 2:
                setFacing(4);
                break;
            case 3:
                setFacing(1);
                break;
            case 4:
                setFacing(2);
                break;
        }
    }

    public final void reset() {
        this.scrollY = 0;
        this.scrollX = 0;
        this.posY = 0;
        this.posX = 0;
        this.state = 1;
        this.visible = true;
        this.active = true;
        this.looping = false;
    }

    /**
     * Big-endian unsigned 16-bit read, so every field read this way lies in 0–65535.
     */
    private int readShort() {
        byte hi = GameScreen.tileData[this.dataOffset];
        this.dataOffset++;
        byte lo = GameScreen.tileData[this.dataOffset];
        this.dataOffset++;
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }
}
