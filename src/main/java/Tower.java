/*
 * Battle unit that reads base stats, per-level growth and sprite geometry from a packed table,
 * scales the stats by level, and draws itself at one of three battle positions. Kinds up to 5 load
 * separate idle, cast and attack images and, once loaded, are placed further right as heroes.
 * Higher kinds use one sprite sheet and stand on the left. Each draw advances animation counters
 * and decays a side-to-side shake started by shake(). Knockback is stored by setKnockback, turned
 * into offsets by applyKnockback, and used by drawBody and the hero cast pose. A non-hero whose
 * health is gone is clipped away over six draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower {
    int slot;
    String title;
    int kind;
    private int dataOffset;

    int maxHealth;
    int health;

    private int healthBonus;
    int maxPower;
    int power;
    private int powerBonus;
    int speed;
    private int speedBonus;
    int interval = 1000;
    int damage;
    private int damageBonus;
    int defense;
    private int defenseBonus;
    int hit;
    private int hitBonus;
    int castSkill;
    int upkeep;

    int sightRange;
    int attackRadius;

    int fireDelay;

    int accuracy;

    /**
     * One chance per flag bit, filled from the stored flag word in the constructor.
     */
    int[] procChances;
    int splashRadius;
    private int splashBonus;

    int slowAmount;

    private int slowBonus;

    int dodge;
    private int dodgeBonus;
    int crit;

    private int critBonus;
    int spriteWidth;

    int spriteHeight;
    int projectileSpeed;

    int level;
    String imagePath;
    private Image icon;
    Image[] images;

    int offsetX;
    int offsetY;
    private int shadowWidth;
    private int shadowHeight;

    private int frameColumns;
    String iconName;
    public boolean selected;
    private int animTick;
    private int animFrame;
    private int shakeOffset;
    private boolean isHero;
    int screenX;
    int screenY;
    private int labelOffset;
    /**
     * Offsets for the three battle positions, indexed by setSlot.
     */
    private int[] xOffsets;
    private int[] yOffsets;
    boolean casting;
    private int labelTick;
    public boolean dead;
    public int targetId;
    public Image deathImage;
    boolean attacking;
    int attackPhase;
    /**
     * Shared by every tower and loaded once by the first activate().
     */
    static Image castIcon;

    private boolean removed;
    boolean fadedOut;
    /**
     * Death fade progress from 0 to 5. Each step removes a fifth of spriteHeight from the clip.
     */
    private int fadeStep;
    private int knockX;
    private int knockY;
    private int lastDx;
    private int lastDy;

    public Tower(int kind, int lane, int level) {
        this.procChances = new int[7];
        this.level = 10;
        this.isHero = false;
        this.screenX = 0;
        this.screenY = 0;
        this.labelOffset = 20;
        this.xOffsets = new int[]{10, -25, -25};
        this.yOffsets = new int[]{0, -30, 30};
        this.targetId = 0;
        this.attacking = false;
        this.attackPhase = 0;
        this.fadedOut = false;
        this.fadeStep = 0;
        this.knockX = 0;
        this.knockY = 0;
        this.lastDx = 0;
        this.lastDy = 0;
        this.selected = false;
        this.kind = kind;
        this.slot = lane;
        this.title = GameScreen.levelNames[this.kind];
        this.level = level;
        // Row for this kind. The first value is skipped and each readShort moves on, so the order
        // of the reads below fixes the field layout.
        this.dataOffset = 2 + (this.kind * GameScreen.actorRowSize);
        readShort();
        this.health = readShort();
        this.maxHealth = this.health;
        this.healthBonus = readShort();
        this.power = readShort();
        this.maxPower = this.power;
        this.powerBonus = readShort();
        this.speed = readShort();
        this.speedBonus = readShort();
        this.damage = readShort();
        this.damageBonus = readShort();
        this.defense = readShort();
        this.defenseBonus = readShort();
        this.hit = readShort();
        this.hitBonus = readShort();
        this.dodge = readShort();
        this.dodgeBonus = readShort();
        this.crit = readShort();
        this.critBonus = readShort();
        this.castSkill = readShort();
        this.upkeep = readShort();
        this.sightRange = readShort();
        this.attackRadius = readShort();
        this.fireDelay = readShort();
        this.accuracy = readShort();
        // Bits 0–6 each enable one proc. A set bit gives ((level / 10) + 10) * 1000, so level 25
        // gives 12000, and a clear bit gives 0. A flag word of 0 leaves every chance at 0.
        int procFlags = readShort();
        if (procFlags > 0) {
            for (int ii = 0; ii < this.procChances.length; ii++) {
                this.procChances[ii] = (procFlags & 255 & (1 << ii)) == (1 << ii) ? ((this.level / 10) + 10) * 1000 : 0;
            }
        }
        this.splashRadius = readShort();
        this.splashBonus = readShort();
        this.slowAmount = readShort();
        this.slowBonus = readShort();
        this.spriteWidth = readShort();
        this.spriteHeight = readShort();
        this.offsetX = readShort();
        this.offsetY = readShort();
        this.shadowWidth = readShort();
        this.shadowHeight = readShort();
        this.projectileSpeed = readShort();
        this.imagePath = new StringBuffer().append("/").append(GameScreen.hintTexts[this.kind]).toString();
        // Each stat becomes base plus growth per level, e.g. health 100 with bonus 5 at level 10
        // gives 150. Current health and power start full.
        this.maxHealth += this.healthBonus * this.level;
        this.health = this.maxHealth;
        this.maxPower += this.powerBonus * this.level;
        this.power = this.maxPower;
        this.speed += this.speedBonus * this.level;
        this.damage += this.damageBonus * this.level;
        this.defense += this.defenseBonus * this.level;
        this.hit += this.hitBonus * this.level;
        this.dodge += this.dodgeBonus * this.level;
        this.crit += this.critBonus * this.level;
        this.splashRadius += this.splashBonus * this.level;
        this.slowAmount += this.slowBonus * this.level;
        // Kinds above 5 use one sheet, whose width divided by spriteWidth gives the frame columns.
        if (this.kind > 5) {
            this.icon = GameScreen.loadImage(this.imagePath);
            this.frameColumns = this.icon.getWidth() / this.spriteWidth;
            return;
        }
        // Idle, cast and attack images go in slots 0, 2 and 3; slot 1 stays null.
        this.images = new Image[4];
        try {
            switch (this.kind) {
                case 0:
                    this.images[0] = GameScreen.loadImage("/zd1.png");
                    this.images[2] = GameScreen.loadImage("/zd3.png");
                    this.images[3] = GameScreen.loadImage("/zd4.png");
                    break;
                case 1:
                    this.images[0] = GameScreen.loadImage("/zd5.png");
                    this.images[2] = GameScreen.loadImage("/zd7.png");
                    this.images[3] = GameScreen.loadImage("/zd8.png");
                    break;
                case 2:
                    this.images[0] = GameScreen.loadImage("/zd9.png");
                    this.images[2] = GameScreen.loadImage("/zd11.png");
                    this.images[3] = GameScreen.loadImage("/zd12.png");
                    break;
                case 3:
                    this.images[0] = GameScreen.loadImage("/zd13.png");
                    this.images[2] = GameScreen.loadImage("/zd15.png");
                    this.images[3] = GameScreen.loadImage("/zd16.png");
                    break;
                case 4:
                    this.images[0] = GameScreen.loadImage("/zd17.png");
                    this.images[2] = GameScreen.loadImage("/zd19.png");
                    this.images[3] = GameScreen.loadImage("/zd20.png");
                    break;
                case 5:
                    this.images[0] = GameScreen.loadImage("/zd21.png");
                    this.images[2] = GameScreen.loadImage("/zd23.png");
                    this.images[3] = GameScreen.loadImage("/zd24.png");
                    break;
            }
            // A failed load skips this line, so isHero stays false.
            this.isHero = true;
        } catch (Exception e) {
        }
    }

    public final void setSlot(int position) {
        this.removed = false;
        if (this.isHero) {
            // Heroes subtract the offsets from x 180, and others add them to x 45. For example,
            // position 1 puts a hero at (205, 125) and a non-hero at (20, 125). position must be
            // 0–2.
            this.screenX = 180 - this.xOffsets[position];
            this.screenY = 155 + this.yOffsets[position];
        } else {
            this.screenX = 45 + this.xOffsets[position];
            this.screenY = 155 + this.yOffsets[position];
        }
    }

    public final void draw(Graphics g) {
        // Both counters are bounded; animFrame advances once every three draws.
        if (this.animTick > 10000) {
            this.animTick = 0;
        }
        this.animTick++;
        if (this.animFrame > 1000) {
            this.animFrame = 0;
        }
        if (this.animTick % 3 == 0) {
            this.animFrame++;
        }
        g.setColor(0);
        // Odd values are negated here, and the end of draw takes the magnitude and subtracts one.
        // So shake(3) draws at -3, +2, -1 and then 0.
        if (this.shakeOffset % 2 == 1) {
            this.shakeOffset = -this.shakeOffset;
        }
        if (this.isHero) {
            drawShadow(g);
            if (this.casting) {
                drawCast(g);
            } else if (this.attacking) {
                // The attack pose is drawn only while the battle overlay mode is 0.
                if (BattleScreen.overlayMode == 0) {
                    GameScreen.drawImage2(g, this.images[3], (this.screenX - this.offsetX) + this.shakeOffset, (this.screenY - this.images[3].getHeight()) + this.offsetY);
                }
            } else {
                drawIdle(g);
            }
            drawLabel(g);
        } else {
            drawShadow(g);
            // shrink the visible area step by step once health is gone
            if (!this.fadedOut && this.health <= 0) {
                // Clip height drops by a fifth of spriteHeight per draw, e.g. 40, 32, 24, 16, 8,
                // 0. The draw at fadeStep 5 has zero height and sets fadedOut.
                g.setClip(this.screenX + this.shakeOffset + this.offsetX, (this.screenY - this.spriteHeight) + this.offsetY, this.spriteWidth, this.spriteHeight - (this.fadeStep * (this.spriteHeight / 5)));
                if (this.fadeStep < 5) {
                    this.fadeStep++;
                } else {
                    this.fadedOut = true;
                }
            }
            if (this.casting) {
                drawCast(g);
            } else {
                drawIdle(g);
            }
            // Resets the clip narrowed above for the fade.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if (Math.abs(this.shakeOffset) > 0) {
            this.shakeOffset = Math.abs(this.shakeOffset);
            this.shakeOffset--;
        }
    }

    public final void setKnockback(int dx, int dy) {
        this.lastDx = dx;
        this.lastDy = dy;
    }

    public final void applyKnockback(int phase) {
        if (this.isHero) {
            // The offset grows linearly with phase and is 0 at phase 2. For example, phase 4 with
            // dx 12 gives 6 for a hero and 8 for a non-hero, whose vertical offset is always 0.
            this.knockX = ((phase - 2) * this.lastDx) / 4;
            this.knockY = ((phase - 2) * this.lastDy) / 4;
        } else {
            this.knockX = ((phase - 2) * this.lastDx) / 3;
            this.knockY = 0;
        }
    }

    public final void drawBody(Graphics g) {
        if (this.isHero) {
            if (this.casting) {
                drawCast(g);
            } else {
                // Heroes subtract the knockback while non-heroes add it, so the same stored dx
                // moves them in opposite x directions.
                GameScreen.drawImage2(g, this.images[0], ((this.screenX - this.offsetX) - this.knockX) + this.shakeOffset, ((this.screenY - this.images[0].getHeight()) + this.offsetY) - this.knockY);
            }
        } else {
            // The non-hero shadow and cell 0 shift by knockX only.
            g.fillArc(this.screenX + this.shakeOffset + this.knockX, this.screenY, this.shadowWidth, this.shadowHeight, 0, 360);
            GameScreen.drawFrame(g, this.icon, (this.screenX + this.offsetX + this.knockX) + this.shakeOffset, (this.screenY - this.spriteHeight) + this.offsetY, this.spriteWidth, this.spriteHeight, 0, this.frameColumns, 0);
        }
    }

    private void drawCast(Graphics g) {
        if (this.isHero) {
            GameScreen.drawImage2(g, this.images[2], ((this.screenX - this.offsetX) - this.knockX) + this.shakeOffset, ((this.screenY - this.images[2].getHeight()) + this.offsetY) - this.knockY);
            // The cast icon sits left of the hero, its right edge 10 pixels into the sprite and 5
            // pixels above its top.
            GameScreen.drawImage2(g, castIcon, ((((this.screenX - this.offsetX) - this.knockX) + this.shakeOffset) - castIcon.getWidth()) + 10, (((this.screenY - this.images[2].getHeight()) + this.offsetY) - this.knockY) - 5);
            return;
        }
        drawIdle(g);
        // A hoverIndex outside 0–2 falls back to hero 0. The icon is placed over that hero using
        // this unit's offsets, and castIcon must already be loaded by activate().
        int index = BattleScreen.hoverIndex;
        int index2 = (index < 0 || index >= 3) ? 0 : index;
        int hx = BattleScreen.heroes[index2].screenX;
        GameScreen.drawImage2(g, castIcon, hx - this.offsetX, ((BattleScreen.heroes[index2].screenY - BattleScreen.heroes[index2].images[0].getHeight()) + this.offsetY) + 10);
    }

    private void drawIdle(Graphics g) {
        if (this.isHero) {
            try {
                if (this.images[0] != null) {
                    GameScreen.drawImage2(g, this.images[0], (this.screenX - this.offsetX) + this.shakeOffset, (this.screenY - this.images[0].getHeight()) + this.offsetY);
                }
            } catch (Exception e) {
            }
            // While an ally is being picked, the tower whose kind matches the hovered hero draws
            // the cast icon over that hero.
            if (BattleScreen.pickingAlly) {
                int index = BattleScreen.hoverIndex;
                int index2 = (index < 0 || index >= 3) ? 0 : index;
                if (this.kind == BattleScreen.heroes[index2].kind) {
                    GameScreen.drawImage2(g, castIcon, BattleScreen.heroes[index2].screenX - this.offsetX, ((BattleScreen.heroes[index2].screenY - BattleScreen.heroes[index2].images[0].getHeight()) + this.offsetY) + 10);
                    return;
                }
                return;
            }
            return;
        }
        // Non-heroes always show cell 0 of their sheet.
        GameScreen.drawFrame(g, this.icon, (this.screenX + this.shakeOffset) + this.offsetX, (this.screenY - this.spriteHeight) + this.offsetY, this.spriteWidth, this.spriteHeight, 0, this.frameColumns, 0);
    }

    public final void drawShadow(Graphics g) {
        // Shadow ellipse at the feet, following the shake but not knockback.
        g.fillArc(this.screenX + this.shakeOffset, this.screenY, this.shadowWidth, this.shadowHeight, 0, 360);
    }

    public final void drawLabel(Graphics g) {
        if (!this.selected) {
            return;
        }
        this.labelTick++;
        if (this.labelTick > 1000) {
            this.labelTick = 0;
        }
        // The marker bobs by 2*(labelTick % 3) - 2, i.e. -2, 0 or +2 pixels, labelOffset pixels
        // above the sprite.
        GameScreen.drawImage2(g, BattleScreen.frameImage, (this.screenX - this.offsetX) + (this.spriteWidth / 2), ((this.screenY - this.spriteHeight) - this.labelOffset) - 2 + (2 * (this.labelTick % 3)));
    }

    public final void shake(int amount) {
        // A shake already in progress is not restarted or enlarged.
        if (this.shakeOffset <= 0) {
            this.shakeOffset = amount;
        }
    }

    public final void activate() {
        // castIcon is shared, so the first tower to activate loads it from its own iconName and
        // the rest reuse that image.
        if (castIcon == null) {
            castIcon = GameScreen.loadImage(this.iconName);
        }
        // Restarts the animation counter; draw shows the cast pose while casting is true.
        this.animTick = 0;
        this.casting = true;
    }

    private int readShort() {
        // Big-endian unsigned 16-bit read from the actor table, giving 0–65535.
        byte high = GameScreen.layer1Data[this.dataOffset];
        this.dataOffset++;
        byte low = GameScreen.layer1Data[this.dataOffset];
        this.dataOffset++;
        return ((high & 255) << 8) | (low & 255);
    }
}
