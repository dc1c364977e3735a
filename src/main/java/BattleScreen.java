/*
 * The game canvas and its frame loop: run calls update and then repaint each frame, and update and
 * keyPressed are synchronized on the screen, so key handling never runs in the middle of a tick.
 * On the map (sceneIndex 0) keys walk the leader sprite, and touching another sprite whose group
 * is above 0 starts a battle (sceneIndex 1). A battle is a state machine on battleStep: each round
 * the living, unstunned heroes get the command menu in slot order, then the enemies act on their
 * own. Every action fills shared static arrays through BattleLogic, is landed by applyResults and
 * plays for ACTION_TICKS ticks before finishAction passes the turn on.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game canvas: the map, the battle, and the running game's state that BattleLogic reads.
 */
public class BattleScreen extends GameScreen implements Runnable {
    // what the battle is doing now
    static final int STEP_COMMAND = 0;
    static final int STEP_PICK_ENEMY = 1;
    static final int STEP_PICK_HERO = 2;
    static final int STEP_LIST = 3;
    static final int STEP_ACTING = 4;
    /**
     * Ticks an action's animation lasts; update takes one per tick and calls finishAction when it
     * reaches zero.
     */
    static final int ACTION_TICKS = 12;

    static Tower[] heroes;
    static Tower[] enemies;
    static boolean heroActing;
    static boolean enemyActing;
    /**
     * One-element arrays whose element 0 holds the slot whose turn it is; finishAction resumes the
     * scan right after that slot.
     */
    static int[] actingHero = new int[1];
    static int[] actingEnemy = new int[1];
    static int selectedIndex2;            // the chosen target
    static int hoverIndex;                // the hero an enemy strikes, or the ally under the cursor
    static boolean pickingAlly;
    static int battleMode;                // 0 one ally, 1 all allies, 2 one enemy, 3 all enemies, 9/10 damaging items
    static int effectKind;
    static int channelD;                  // item row
    static int skillId;
    static int attackValue;
    static int enemyLevel;
    static String effectDescription = "";

    /**
     * Per-slot results of the current action, filled by BattleLogic: damageHp and damageMp for a
     * hero's action, allyDamage and healMp for an enemy's; applyResults chooses the pair by
     * heroActing.
     */
    static int[] damageHp = new int[3];
    static int[] damageMp = new int[3];
    static int[] allyDamage = new int[3];
    static int[] healMp = new int[3];
    /**
     * A slot flagged here counts as a miss: resultLabels shows the miss text there and
     * applyResults leaves that target alone.
     */
    static boolean[] defenseIgnored = new boolean[3];
    static String[] labels = {"", "", ""};
    static String[] bottomLabels = {"", "", ""};
    static boolean criticalHit;
    static boolean splashHit;
    static boolean heroSplash;
    static boolean enemySplash;
    static boolean heroDrainHp;
    static boolean heroDrainMp;
    static boolean enemyDrainHp;
    static boolean enemyDrainMp;
    static int heroDrainHpAmount;
    static int heroDrainMpAmount;
    static int enemyDrainHpAmount;
    static int enemyDrainMpAmount;
    static int heroAttackPower;
    static int enemyAttackPower;
    static int[] enemyDefense = new int[3];
    static int[] heroDefensePower = new int[3];
    /**
     * Each row is the hero Tower's own procChances array, not a copy, so a write through either
     * one reaches the other.
     */
    static int[][] heroProcChance = new int[3][];
    static int[] enemyProcChance = new int[7];
    static boolean[] heroDefending = new boolean[3];
    static int[] heroAnimState = new int[3];

    // status columns; 0 is speed
    static final byte statAttack = 1;
    static final byte statDefense = 2;
    static final byte statDodge = 3;
    static final byte statHit = 4;
    static final byte statCrit = 5;
    static final byte statPoison = 6;
    static final byte statStun = 7;
    /**
     * Indexed [slot][status column] and built afresh by startBattle. startTurn counts the turns
     * down and clears limit and value when they run out; a value set with zero turns is never
     * touched.
     */
    static int[][] heroStatusTurns;
    static int[][] heroStatusLimit;
    static int[][] heroStatusValue;
    static int[][] enemyStatusTurns;
    static int[][] enemyStatusLimit;
    static int[][] enemyStatusValue;

    // the party, by hero kind
    static boolean[] actorDead = new boolean[6];
    static int[] aliveHeroes = new int[4];   // count, then the indexes of the living heroes
    /**
     * Kind-indexed copies of hero stats for BattleLogic; a hero's MP is spent and restored in
     * heroMp, not in its Tower's power.
     */
    static int[] heroMaxHp = new int[6];
    static int[] heroMaxMp = new int[6];
    static int[] heroMp = new int[6];
    static int[] heroAttack = new int[6];
    static int[] heroDefense = new int[6];
    static int[] heroHit = new int[6];
    static int[] heroDodge = new int[6];
    static int[] heroCrit = new int[6];
    /**
     * Skill ids per hero kind; each id indexes skillNames and is the key passed to valueOfKey.
     */
    static int[][] skillIds = {{1, 2}, {3, 4}, {1, 3}, {1}, {1}, {1}};
    static int[][] skillLevels = {{30, 30}, {30, 30}, {30, 30}, {30}, {30}, {30}};
    static String[] skillNames;
    static int money = 1000;
    static int[] itemCounts = new int[64];
    /**
     * The item ids behind the rows of the open item list, in rising id order, so row i of subMenu
     * stands for bagIds[i].
     */
    static int[] bagIds;

    static int overlayMode;
    static Image frameImage;
    static Image bannerImage;

    static AnimatedSprite[] sprites;   // the party leader first
    static AnimatedSprite monster;
    static ScrollMenu menu;
    static ScrollMenu subMenu;
    static int battleStep;
    static int command;                // index in BattleLogic.battleMenu
    static int animTimer;
    static boolean labelsOnHeroes;
    static String message = "";
    static int messageTimer;

    public BattleScreen() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        keyList = new Vector();
        detectTransparentColor();
        borderTiles = splitImage(loadImage("/border.png"), 8, 8);
        frameImage = loadImage("/mark.png");
        bannerImage = loadImage("/alert.png");
        // The stats of hero i are copied into row i of the kind-indexed arrays.
        heroes = new Tower[3];
        for (int i = 0; i < heroes.length; i++) {
            Tower hero = new Tower(i, i, 1);
            heroes[i] = hero;
            heroMaxHp[i] = hero.maxHealth;
            heroMaxMp[i] = hero.maxPower;
            heroMp[i] = hero.power;
            heroAttack[i] = hero.damage;
            heroDefense[i] = hero.defense;
            heroHit[i] = hero.hit;
            heroDodge[i] = hero.dodge;
            heroCrit[i] = hero.crit;
            heroProcChance[i] = hero.procChances;
        }
        sprites = new AnimatedSprite[3];
        // x,y pairs: the leader starts at (30,250), sprite 1 at (190,40) and sprite 2 at
        // (110,130).
        int[] places = {30, 250, 190, 40, 110, 130};
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new AnimatedSprite(null, i, i == 2 ? 6 : 0);
            sprites[i].posX = sprites[i].scrollX = places[2 * i];
            sprites[i].posY = sprites[i].scrollY = places[2 * i + 1];
        }
        sprites[2].alertTimer = -1;
        // Starting bag: three of item 4, one of item 20 and two of item 35.
        itemCounts[4] = 3;
        itemCounts[20] = 1;
        itemCounts[35] = 2;
    }

    /**
     * The loop of the thread AppHost starts. It ends once running is false; an interrupted sleep
     * just begins the next frame early.
     */
    public void run() {
        while (running) {
            update();
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Per tick, counts the message down and, while an action plays in a battle, advances its
     * animation. With ACTION_TICKS 12 the first two ticks (timer 11 and 10) pass 4 to
     * applyKnockback, the remaining ten pass 3, and the tick that reaches 0 ends the action.
     */
    synchronized void update() {
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (sceneIndex == 1 && battleStep == STEP_ACTING) {
            animTimer--;
            for (int i = 0; i < 3; i++) {
                heroes[i].applyKnockback(animTimer > 9 ? 4 : 3);
                enemies[i].applyKnockback(animTimer > 9 ? 4 : 3);
            }
            if (animTimer <= 0) {
                finishAction();
            }
        }
    }

    /**
     * A held key repeats its action as one press per repeat.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    // arrows and fire become 1-5, the codes ScrollMenu and the walk take beside the digits
    protected synchronized void keyPressed(int keyCode) {
        // Codes -1 to -5 become 1 to 5; every other code, the digits and -7 included, keeps its
        // value.
        int key = keyCode < 0 && keyCode > -6 ? -keyCode : keyCode;
        if (gameOver) {
            return;
        }
        if (sceneIndex == 0) {
            walk(walkDir(key));
        } else if (keyCode == -7 && battleStep != STEP_ACTING && battleStep != STEP_COMMAND) {
            showCommands();
        } else if (battleStep == STEP_COMMAND) {
            menu.handleKey(key);
        } else if (battleStep == STEP_LIST) {
            subMenu.handleKey(key);
            // Rechecked because handling the key may have left the list; while the item list stays
            // open, the description follows the cursor.
            if (battleStep == STEP_LIST && command == 3) {
                BattleLogic.describeEffect(bagIds[subMenu.getSelected()]);
            }
        } else if (battleStep == STEP_PICK_ENEMY || battleStep == STEP_PICK_HERO) {
            pick(key);
        }
    }

    // 1 up, 2 right, 3 down, 4 left, as AnimatedSprite.tryMove takes them
    static int walkDir(int key) {
        // 1 and KEY_NUM2 give up (1), 4 and KEY_NUM6 right (2), 2 and KEY_NUM8 down (3), 3 and
        // KEY_NUM4 left (4); any other key gives 0, which walk and pick ignore.
        switch (key) {
            case 1:
            case KEY_NUM2:
                return 1;
            case 4:
            case KEY_NUM6:
                return 2;
            case 2:
            case KEY_NUM8:
                return 3;
            case 3:
            case KEY_NUM4:
                return 4;
            default:
                return 0;
        }
    }

    static void walk(int dir) {
        if (dir == 0) {
            return;
        }
        AnimatedSprite leader = sprites[0];
        int mapW = screenWidth - leader.frameWidth;
        int mapH = screenHeight - leader.frameHeight;
        leader.setDirection(dir);
        leader.tryMove(dir, screenWidth, screenHeight, mapW, mapH);
        // The collision point is the centre of the leader's hit box after the move.
        int x = leader.posX + leader.hitX + leader.hitWidth / 2;
        int y = leader.posY + leader.hitY + leader.hitHeight / 2;
        // Sprite 0 is the leader, so the scan starts at 1; only a sprite with a group above 0
        // starts a fight, and only the first one touched.
        for (int i = 1; i < sprites.length; i++) {
            if (sprites[i].group > 0 && sprites[i].contains(x, y)) {
                // step back, so that a flight leaves the party where it stood
                leader.tryMove((dir + 1) % 4 + 1, screenWidth, screenHeight, mapW, mapH);
                startBattle(sprites[i]);
                return;
            }
        }
    }

    // the monster's group is the actor row of the first of its three enemies
    static void startBattle(AnimatedSprite foe) {
        monster = foe;
        enemies = new Tower[3];
        for (int i = 0; i < 3; i++) {
            // Enemy i is built from actor row group + i; slots 0 to 2 are set on both sides so
            // each Tower knows its place.
            enemies[i] = new Tower(foe.group + i, i, 1);
            enemies[i].setSlot(i);
            heroes[i].setSlot(i);
        }
        // Fresh status tables, so no status carries from one battle to the next.
        heroStatusTurns = new int[3][8];
        heroStatusLimit = new int[3][8];
        heroStatusValue = new int[3][8];
        enemyStatusTurns = new int[3][8];
        enemyStatusLimit = new int[3][8];
        enemyStatusValue = new int[3][8];
        sceneIndex = 1;
        playBackgroundMusic();
        // Builds aliveHeroes before the first turn; heroes who fell in earlier battles stay out of
        // it.
        checkDeaths();
        newRound();
    }

    /**
     * Leaves the battle for the map. Only a win hides the monster sprite; after a flight it stays
     * where it is and can be touched again, while the leader keeps the position walk stepped back
     * to.
     */
    static void endBattle(boolean won) {
        stopMusic();
        if (won) {
            monster.visible = false;
            say("胜利");
        }
        pickingAlly = false;
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].selected = false;
        }
        sceneIndex = 0;
    }

    /**
     * Defending lasts one round: the flags are cleared here, and the hero scan then starts before
     * slot 0.
     */
    static void newRound() {
        for (int i = 0; i < heroDefending.length; i++) {
            heroDefending[i] = false;
        }
        nextHero(-1);
    }

    // The start of an actor's turn: poison takes its HP, each status counts down; false while stunned or dead
    static boolean startTurn(Tower actor, int[] turns, int[] limit, int[] value) {
        // Read before the countdown, so a stun with one turn left still costs this turn and then
        // ends.
        boolean stunned = turns[statStun] > 0;
        // Poison bites before its count drops: with 2 turns and value 10 it takes 10 now and 10 on
        // the next turn, then is cleared.
        if (turns[statPoison] > 0) {
            actor.health -= value[statPoison];
        }
        // Covers all 8 columns, speed included; columns already at zero are left as they are.
        for (int s = 0; s < turns.length; s++) {
            if (turns[s] > 0 && --turns[s] == 0) {
                limit[s] = 0;
                value[s] = 0;
            }
        }
        // Health can go below zero here; checkDeaths sets it back to 0.
        return !stunned && actor.health > 0;
    }

    /**
     * Gives the turn to the first hero after slot from that is alive and passes startTurn, so a
     * hero's statuses tick only when the scan reaches it. checkDeaths runs after each startTurn
     * because poison can kill. When no hero is left to act, the enemies take their turns unless
     * the battle is already over.
     */
    static void nextHero(int from) {
        heroActing = true;
        enemyActing = false;
        for (int i = from + 1; i < heroes.length; i++) {
            if (!actorDead[heroes[i].kind]) {
                boolean ready = startTurn(heroes[i], heroStatusTurns[i], heroStatusLimit[i], heroStatusValue[i]);
                checkDeaths();
                if (ready) {
                    actingHero[0] = i;
                    showCommands();
                    return;
                }
            }
        }
        if (!finishIfOver()) {
            nextEnemy(-1);
        }
    }

    /**
     * The same scan for enemies. An enemy acts only while some hero lives, since enemyAct draws
     * its target from aliveHeroes. After the last enemy a new round begins unless the battle is
     * over.
     */
    static void nextEnemy(int from) {
        heroActing = false;
        enemyActing = true;
        for (int i = from + 1; i < enemies.length; i++) {
            if (!enemies[i].dead) {
                boolean ready = startTurn(enemies[i], enemyStatusTurns[i], enemyStatusLimit[i], enemyStatusValue[i]);
                checkDeaths();
                if (ready && aliveHeroes[0] > 0) {
                    actingEnemy[0] = i;
                    enemyAct(enemies[i]);
                    return;
                }
            }
        }
        if (!finishIfOver()) {
            newRound();
        }
    }

    // strikes a living hero at random, or at times casts the skill its actor row names (column 17)
    static void enemyAct(Tower enemy) {
        // The struck slot is drawn with randomRange from the living slots listed after the count
        // in aliveHeroes, and kept in hoverIndex.
        hoverIndex = aliveHeroes[1 + randomRange(0, aliveHeroes[0])];
        enemyLevel = enemy.level;
        enemyProcChance = enemy.procChances;
        int skill = enemy.castSkill;
        // Casting needs a positive skill id, power for the skill's column 3 cost and a passing
        // rollChance(3000); otherwise the enemy makes a plain strike.
        if (skill > 0 && enemy.power >= valueOfKey(skill, 3) && rollChance(3000)) {
            enemy.power -= valueOfKey(skill, 3);
            useSkill(enemy, skill);
            BattleLogic.applyAttackResults(1);
        } else {
            BattleLogic.performAction(1);
            resultLabels(allyDamage);
            // Drain returns HP or MP to the enemy, capped at its maxima.
            if (enemyDrainHp) {
                enemy.health = Math.min(enemy.maxHealth, enemy.health + enemyDrainHpAmount);
            }
            if (enemyDrainMp) {
                enemy.power = Math.min(enemy.maxPower, enemy.power + enemyDrainMpAmount);
            }
        }
        // The labels of an enemy's action sit over the heroes.
        labelsOnHeroes = true;
        applyResults(true);
    }

    /**
     * Loads a skill's row into the shared state: column 1 the target mode, column 2 the effect
     * kind, column 4 the number in the icon name. Column 3, the MP cost, is paid by each caller
     * before this.
     */
    static void useSkill(Tower caster, int skill) {
        skillId = skill;
        battleMode = valueOfKey(skill, 1);
        effectKind = valueOfKey(skill, 2);
        caster.iconName = new StringBuffer().append("/jn").append(valueOfKey(skill, 4)).append(".png").toString();
        caster.activate();
    }

    /**
     * Also the way back from a pick or a list: clears every selection mark and opens a fresh
     * command menu.
     */
    static void showCommands() {
        pickingAlly = false;
        for (int i = 0; i < 3; i++) {
            heroes[i].selected = false;
            enemies[i].selected = false;
        }
        menu = new ScrollMenu(null, BattleLogic.battleMenu, 8, 186, 4, 1, 50);
        battleStep = STEP_COMMAND;
    }

    static void showList(String title, String[] items) {
        subMenu = new ScrollMenu(title, items, 84, 186, 4, 1, 110);
        battleStep = STEP_LIST;
    }

    /**
     * Takes the selected row of either menu. From the command menu the index is a command; from a
     * list it is read by the command that opened it: 1 skills, 3 items, 5 shop.
     */
    static void onMenuSelect(ScrollMenu source, int index) {
        Tower hero = heroes[actingHero[0]];
        if (source == menu) {
            command = index;
            switch (index) {
                case 0:
                    // A plain attack targets one enemy.
                    battleMode = 2;
                    pickTarget();
                    break;
                case 1: {
                    int[] skills = skillIds[hero.kind];
                    String[] names = new String[skills.length];
                    for (int i = 0; i < skills.length; i++) {
                        // Each row shows the skill's name and its MP cost from column 3.
                        names[i] = new StringBuffer().append(skillNames[skills[i]]).append(" ").append(valueOfKey(skills[i], 3)).toString();
                    }
                    showList(null, names);
                    break;
                }
                case 2:
                    // Defending needs no BattleLogic call: the flag marks the slot for this round
                    // and the action simply plays out.
                    heroDefending[hero.slot] = true;
                    clearLabels();
                    labels[hero.slot] = "防御";
                    labelsOnHeroes = true;
                    startAction();
                    break;
                case 3: {
                    Vector held = new Vector();
                    // Held items are listed by rising id; with none, the message shows and the
                    // command menu stays.
                    for (int id = 0; id < itemCounts.length; id++) {
                        if (itemCounts[id] > 0) {
                            held.addElement(new Integer(id));
                        }
                    }
                    if (held.size() == 0) {
                        say("没有物品");
                        break;
                    }
                    bagIds = new int[held.size()];
                    String[] names = new String[bagIds.length];
                    for (int i = 0; i < bagIds.length; i++) {
                        bagIds[i] = ((Integer) held.elementAt(i)).intValue();
                        names[i] = new StringBuffer().append(itemName(bagIds[i])).append(" x").append(itemCounts[bagIds[i]]).toString();
                    }
                    showList(null, names);
                    // Row 0 is described at once, as the cursor opens there.
                    BattleLogic.describeEffect(bagIds[0]);
                    break;
                }
                case 4:
                    // Flight ends the battle without a win.
                    endBattle(false);
                    break;
                case 5:
                    showList(null, BattleLogic.shopItemPrices);
                    break;
            }
        } else if (command == 1) {
            int skill = skillIds[hero.kind][index];
            // MP is only checked here; act pays it, so backing out of the pick with -7 costs
            // nothing.
            if (heroMp[hero.kind] < valueOfKey(skill, 3)) {
                say("法力不足");
                return;
            }
            skillId = skill;
            battleMode = valueOfKey(skill, 1);
            effectKind = valueOfKey(skill, 2);
            pickTarget();
        } else if (command == 3) {
            // act later takes one from itemCounts[channelD], so by then channelD must hold the
            // chosen item's id.
            BattleLogic.describeEffect(bagIds[index]);
            pickTarget();
        } else if (command == 5) {
            String item = BattleLogic.shopItemPrices[index];
            // Shop rows read name--price: field 1 is the name and field 2 the price, so a row
            // ending in --50 costs 50.
            int price = parseIntSafe(getNthField(item, 2, "--"));
            if (money < price) {
                say("银两不足");
                return;
            }
            // This branch leaves battleStep alone, so a purchase takes no turn and more can
            // follow.
            money -= price;
            // shopItemIds runs parallel to shopItemPrices, giving the item id of each row.
            itemCounts[BattleLogic.shopItemIds[index]]++;
            say(new StringBuffer().append(getNthField(item, 1, "--")).append(" +1").toString());
        }
    }

    // an item's name as the shop lists it
    static String itemName(int id) {
        // Linear search of the parallel extended shop arrays of ids and name--price rows; an id
        // not found there shows as its number.
        for (int i = 0; i < BattleLogic.shopItemIdsExtended.length; i++) {
            if (BattleLogic.shopItemIdsExtended[i] == id) {
                return getNthField(BattleLogic.shopItemPricesExtended[i], 1, "--");
            }
        }
        return String.valueOf(id);
    }

    /**
     * Mode 0 opens a pick over the heroes and modes 2 and 9 a pick over the enemies, each starting
     * at the first eligible slot; every other mode hits a whole side and acts at once.
     */
    static void pickTarget() {
        if (battleMode == 0) {
            pickingAlly = true;
            hoverIndex = nextTarget(-1, 1, true);
            heroes[hoverIndex].selected = true;
            battleStep = STEP_PICK_HERO;
        } else if (battleMode == 2 || battleMode == 9) {
            selectedIndex2 = nextTarget(-1, 1, false);
            enemies[selectedIndex2].selected = true;
            battleStep = STEP_PICK_ENEMY;
        } else {
            act();
        }
    }

    // living targets only, but a revive item picks among the dead heroes too
    static int nextTarget(int from, int step, boolean onHeroes) {
        // Circular scan of up to list.length slots after from, in the given step: from -1 with
        // step 1 the first slot tried is 0, from 0 with step -1 it is 2. With no eligible slot,
        // from comes back unchanged.
        Tower[] list = onHeroes ? heroes : enemies;
        int i = from;
        for (int n = 0; n < list.length; n++) {
            i = (i + step + list.length) % list.length;
            if (onHeroes ? !actorDead[list[i].kind] || (command == 3 && effectKind == 1) : !list[i].dead) {
                return i;
            }
        }
        return from;
    }

    static void pick(int key) {
        boolean onHeroes = battleStep == STEP_PICK_HERO;
        if (isFireKey(key)) {
            if (onHeroes) {
                // The hero choice is copied into selectedIndex2, so either kind of pick leaves its
                // target there.
                selectedIndex2 = hoverIndex;
            }
            pickingAlly = false;
            heroes[hoverIndex].selected = false;
            enemies[selectedIndex2].selected = false;
            act();
            return;
        }
        int dir = walkDir(key);
        if (dir == 0) {
            return;
        }
        // Up and left step back through the slots, right and down step forward.
        int step = (dir == 1 || dir == 4) ? -1 : 1;
        if (onHeroes) {
            heroes[hoverIndex].selected = false;
            hoverIndex = nextTarget(hoverIndex, step, true);
            heroes[hoverIndex].selected = true;
        } else {
            enemies[selectedIndex2].selected = false;
            selectedIndex2 = nextTarget(selectedIndex2, step, false);
            enemies[selectedIndex2].selected = true;
        }
    }

    // the acting hero carries out the command on the chosen target(s)
    static void act() {
        Tower hero = heroes[actingHero[0]];
        // The ally modes 0 and 1 put labels and results on the heroes; every other mode puts them
        // on the enemies.
        labelsOnHeroes = battleMode == 0 || battleMode == 1;
        if (command == 0) {
            // A plain strike: performAction leaves labels and drain to this caller. Drained MP
            // goes to the hero's kind row, capped at its maximum.
            BattleLogic.performAction(0);
            resultLabels(damageHp);
            if (heroDrainHp) {
                hero.health = Math.min(hero.maxHealth, hero.health + heroDrainHpAmount);
            }
            if (heroDrainMp) {
                heroMp[hero.kind] = Math.min(heroMaxMp[hero.kind], heroMp[hero.kind] + heroDrainMpAmount);
            }
            // Marks the striker so drawActor draws it in full during the action; finishAction
            // clears the flag.
            hero.attacking = true;
        } else if (command == 1) {
            // The skill's cost is paid only now, on confirmation.
            heroMp[hero.kind] -= valueOfKey(skillId, 3);
            useSkill(hero, skillId);
            BattleLogic.applyAttackResults(0);
        } else {
            // applyItemEffects leaves the amounts of the last action in place
            for (int i = 0; i < 3; i++) {
                damageHp[i] = 0;
                damageMp[i] = 0;
            }
            BattleLogic.applyItemEffects(0);
            // One of the used item is spent.
            itemCounts[channelD]--;
        }
        applyResults(labelsOnHeroes);
    }

    static void clearLabels() {
        labels = new String[]{"", "", ""};
        bottomLabels = new String[]{"", "", ""};
    }

    // the labels of a strike, which performAction leaves to its caller
    static void resultLabels(int[] amounts) {
        clearLabels();
        for (int i = 0; i < 3; i++) {
            if (defenseIgnored[i]) {
                labels[i] = "未命中";
            } else if (amounts[i] > 0) {
                // A positive amount shows as, say, -25; zero leaves the label empty.
                labels[i] = new StringBuffer().append("-").append(amounts[i]).toString();
            }
        }
    }

    // Lands what BattleLogic computed: a hero's results are in damageHp/damageMp, an enemy's in allyDamage/healMp;
    // they heal the actor's own side and hurt the other
    static void applyResults(boolean onHeroes) {
        Tower[] targets = onHeroes ? heroes : enemies;
        for (int i = 0; i < targets.length; i++) {
            Tower t = targets[i];
            int hp = heroActing ? damageHp[i] : allyDamage[i];
            int mp = heroActing ? damageMp[i] : healMp[i];
            // Misses, dead targets and slots with nothing to apply are skipped.
            if (defenseIgnored[i] || (onHeroes ? actorDead[t.kind] : t.dead) || (hp == 0 && mp == 0)) {
                continue;
            }
            // On the actor's own side the amounts turn into healing: a hero healing an ally for 30
            // gives hp -30, and health minus -30 adds 30, capped at maxHealth. An enemy's strike
            // of 12 on a hero stays 12 and takes 12.
            if (onHeroes == heroActing) {
                hp = -hp;
                mp = -mp;
            }
            // HP is capped at the maximum but not floored; checkDeaths sets any negative value to
            // 0.
            t.health = Math.min(t.maxHealth, t.health - hp);
            if (onHeroes) {
                // MP stays between 0 and the maximum; heroes keep theirs in heroMp by kind,
                // enemies in their Tower.
                heroMp[t.kind] = Math.max(0, Math.min(heroMaxMp[t.kind], heroMp[t.kind] - mp));
            } else {
                t.power = Math.max(0, Math.min(t.maxPower, t.power - mp));
            }
            // Only real damage shakes the target and knocks it back.
            if (hp > 0) {
                t.shake(6);
                t.setKnockback(-24, 0);
            }
        }
        startAction();
    }

    static void startAction() {
        animTimer = ACTION_TICKS;
        battleStep = STEP_ACTING;
    }

    /**
     * Runs when update's timer hits zero: clears the action flags and knockback, settles deaths,
     * then either ends the battle or passes the turn to the next slot on the side that just acted.
     */
    static void finishAction() {
        for (int i = 0; i < 3; i++) {
            heroes[i].attacking = false;
            heroes[i].casting = false;
            heroes[i].setKnockback(0, 0);
            enemies[i].casting = false;
            enemies[i].setKnockback(0, 0);
        }
        checkDeaths();
        if (finishIfOver()) {
            return;
        }
        if (heroActing) {
            nextHero(actingHero[0]);
        } else {
            nextEnemy(actingEnemy[0]);
        }
    }

    /**
     * Rebuilds aliveHeroes from scratch: with slots 0 and 2 alive it reads count 2, then 0 and 2.
     * A hero who falls is marked by kind and keeps images[0] as its body; enemies at or below 0 HP
     * are clamped to 0 and marked dead.
     */
    static void checkDeaths() {
        aliveHeroes[0] = 0;
        for (int i = 0; i < heroes.length; i++) {
            Tower hero = heroes[i];
            if (!actorDead[hero.kind] && hero.health <= 0) {
                hero.health = 0;
                hero.deathImage = hero.images[0];
                actorDead[hero.kind] = true;
            }
            if (!actorDead[hero.kind]) {
                aliveHeroes[++aliveHeroes[0]] = i;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].health <= 0) {
                enemies[i].health = 0;
                enemies[i].dead = true;
            }
        }
    }

    /**
     * Loss is checked first, so a turn that kills every hero ends the game even if the enemies
     * fell too; otherwise, with every enemy dead, the battle is won and the map returns.
     */
    static boolean finishIfOver() {
        if (aliveHeroes[0] == 0) {
            gameOver = true;
            stopMusic();
            return true;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].dead) {
                return false;
            }
        }
        endBattle(true);
        return true;
    }

    /**
     * Shows the text for 30 ticks; update counts it down and paint draws it while it is above 0.
     */
    static void say(String text) {
        message = text;
        messageTimer = 30;
    }

    // a value in hundredths of a percent, with up to two decimals
    static String formatFixed(int value, int decimals) {
        // The integer part is value / 100; the fraction is padded by adding 100 and dropping the
        // leading 1: formatFixed(1205, 2) gives 12 and "105".substring(1, 3) = "05", so "12.05",
        // and formatFixed(1234, 1) gives "12.3".
        StringBuffer text = new StringBuffer().append(value / 100);
        if (decimals > 0) {
            text.append(".").append(String.valueOf(100 + value % 100).substring(1, 1 + decimals));
        }
        return text.toString();
    }

    static void drawCursor(Graphics g, int x, int y, int width) {
        g.setColor(colorBeige);
        g.fillRect(x, y, width, 20);
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Game over replaces the whole frame with its notice.
        if (gameOver) {
            g.setColor(colorBlack);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(colorRed);
            g.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (sceneIndex == 0) {
            g.setColor(0x4a8c3a);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Drawn from the last sprite to the first, so the leader ends on top.
            for (int i = sprites.length - 1; i >= 0; i--) {
                sprites[i].draw(g, 0, 0);
            }
        } else {
            paintBattle(g);
        }
        // The message overlay sits at the top left in both scenes.
        if (messageTimer > 0) {
            drawOutlinedText(g, message, 4, 4, colorBlack, colorYellow, true);
        }
    }

    private void paintBattle(Graphics g) {
        g.setColor(0x303858);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 3; i++) {
            Tower hero = heroes[i];
            if (actorDead[hero.kind]) {
                Image body = hero.deathImage;
                // A fallen hero shows its saved body turned a quarter turn by TRANS_ROT90; on
                // screen its height is the image's width, so that width is taken off screenY.
                drawFrame(g, body, hero.screenX - hero.offsetX, hero.screenY - body.getWidth(), body.getWidth(), body.getHeight(), 0, 1, Sprite.TRANS_ROT90);
            } else {
                drawActor(g, hero);
            }
            if (!enemies[i].fadedOut) {
                drawActor(g, enemies[i]);
                enemies[i].drawLabel(g);
                // Each visible enemy's HP is printed above it.
                drawOutlinedText(g, String.valueOf(enemies[i].health), enemies[i].screenX + enemies[i].offsetX + 4, enemies[i].screenY - 20, colorBlack, colorWhite, true);
            }
            // The status row of the hero whose turn it is turns yellow during the heroes' phase;
            // anchor 20 is TOP | LEFT (16 + 4).
            g.setColor(i == actingHero[0] && heroActing ? colorYellow : colorWhite);
            g.drawString(new StringBuffer().append(hero.title).append(" ").append(hero.health).append("/").append(heroMp[hero.kind]).toString(), 110, 4 + 16 * i, 20);
        }
        if (battleStep == STEP_ACTING) {
            // Labels go above the heads of the side labelsOnHeroes names, bottomLabels below their
            // feet.
            Tower[] targets = labelsOnHeroes ? heroes : enemies;
            for (int i = 0; i < 3; i++) {
                if (labels[i] != null) {
                    drawOutlinedText(g, labels[i], targets[i].screenX, targets[i].screenY - targets[i].spriteHeight - 18, colorBlack, colorRed, true);
                }
                if (bottomLabels[i] != null) {
                    drawOutlinedText(g, bottomLabels[i], targets[i].screenX, targets[i].screenY + 20, colorBlack, colorCyan, true);
                }
            }
        }
        // The command menu is drawn under any list and during actions too.
        menu.paint(g);
        if (battleStep == STEP_LIST) {
            subMenu.paint(g);
            // Beside the item list goes the selected item's description; beside the shop list, the
            // money.
            if (command == 3) {
                drawOutlinedText(g, effectDescription, 110, 52, colorBlack, colorWhite, true);
            } else if (command == 5) {
                drawOutlinedText(g, new StringBuffer().append("银两 ").append(money).toString(), 110, 52, colorBlack, colorWhite, true);
            }
        }
    }

    // the struck stay knocked back for the first ticks of an action, then shake
    private static void drawActor(Graphics g, Tower t) {
        g.setColor(colorBlack);
        // With ACTION_TICKS 12, timer values 12 down to 7 use drawBody; from 6 on, and for
        // striking or casting actors throughout, draw is used.
        if (battleStep == STEP_ACTING && animTimer > 6 && !t.attacking && !t.casting) {
            t.drawBody(g);
        } else {
            t.draw(g);
        }
    }
}
