/*
 * Drives battle commands through key presses on a headless BattleScreen and checks the static
 * state they leave behind. It covers skill casting and its MP cost, single-target, ally-picking
 * and all-target items, the shop, an empty bag and an empty list, plus two painting checks. Every
 * test starts from Game.battle or Game.newGame, which rebuild the static fields, so no test relies
 * on another having run first. Game.command moves the menu cursor down from the top and confirms,
 * and Game.settle runs update until the battle waits for input again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CommandsTest {
    static Tower[] heroes() {
        return BattleScreen.heroes;
    }

    static Tower[] enemies() {
        return BattleScreen.enemies;
    }

    // a battle in which every roll passes
    static void luckyBattle() throws Exception {
        Game.battle();
        Game.luck();
    }

    @Test
    public void magicCastsTheChosenSkill() throws Exception {
        luckyBattle();
        // Index 1 of the battle menu opens the skill list, and its first entry shows a cost of 10.
        Game.command(1);
        assertEquals("剑气 10", BattleScreen.subMenu.items[0]);
        // The first FIRE picks the skill and moves to enemy picking; the second FIRE confirms
        // enemy 0 as the target.
        Game.press(Game.FIRE, 1);
        assertEquals(BattleScreen.STEP_PICK_ENEMY, BattleScreen.battleStep);
        Game.press(Game.FIRE, 1);
        // The expected damage is the sum of the values at keys (1,5) and (1,6), taken exactly
        // because crit is 0 and every roll returns 0.
        int damage = GameScreen.valueOfKey(1, 5) + GameScreen.valueOfKey(1, 6);
        assertEquals(enemies()[0].maxHealth - damage, enemies()[0].health);
        assertEquals("-" + damage, BattleScreen.labels[0]);
        // MP drops by exactly the 10 shown in the list entry.
        assertEquals(BattleScreen.heroMaxMp[0] - 10, BattleScreen.heroMp[0]);
        assertTrue(heroes()[0].casting);
        assertNotNull(Tower.castIcon);
    }

    @Test
    public void magicNeedsEnoughMp() throws Exception {
        luckyBattle();
        // 9 is one below the cost of 10, so the cast is refused: the step stays STEP_LIST and
        // neither MP nor enemy health changes.
        BattleScreen.heroMp[0] = 9;
        Game.command(1);
        Game.press(Game.FIRE, 1);
        assertEquals("法力不足", BattleScreen.message);
        assertEquals(BattleScreen.STEP_LIST, BattleScreen.battleStep);
        assertEquals(9, BattleScreen.heroMp[0]);
        assertEquals(enemies()[0].maxHealth, enemies()[0].health);
    }

    @Test
    public void anAllTargetsEffectReachesEveryLivingTarget() throws Exception {
        luckyBattle();
        enemies()[0].health = 0;
        // checkDeaths must run after health is set to 0 so that enemy 0 counts as dead before the
        // skill; it then keeps 0 health and an empty label.
        BattleScreen.checkDeaths();
        Game.command(1);
        // The second skill reaches all living enemies with a single FIRE, with no enemy-picking
        // step.
        Game.press(Game.DOWN, 1);
        Game.press(Game.FIRE, 1);
        int damage = GameScreen.valueOfKey(2, 5) + GameScreen.valueOfKey(2, 6);
        assertEquals(0, enemies()[0].health);
        assertEquals("", BattleScreen.labels[0]);
        assertEquals(enemies()[1].maxHealth - damage, enemies()[1].health);
        assertEquals(enemies()[2].maxHealth - damage, enemies()[2].health);
    }

    @Test
    public void theItemUnderTheCursorShowsItsEffect() throws Exception {
        Game.battle();
        // A count at index 18 adds a second bag entry; the first entry holds 3, as the label
        // shows.
        BattleScreen.itemCounts[18] = 1;
        Game.command(3);
        assertEquals("长寿面 x3", BattleScreen.subMenu.items[0]);
        assertEquals("回血 100", BattleScreen.effectDescription);
        // Moving the cursor changes effectDescription to the entry now under it, here a percentage
        // heal.
        Game.press(Game.DOWN, 1);
        assertEquals("回血 50.0%", BattleScreen.effectDescription);
    }

    @Test
    public void anItemHealsThePickedHeroAndIsUsedUp() throws Exception {
        Game.battle();
        // Starting hero 1 at 50, a heal of 100 gives 150, and the first item's count falls from 3
        // to 2.
        heroes()[1].health = 50;
        Game.command(3);
        Game.press(Game.FIRE, 1);
        assertTrue(BattleScreen.pickingAlly);
        // Ally picking starts at hero 0, so one RIGHT is needed to reach hero 1.
        assertEquals(0, BattleScreen.hoverIndex);
        Game.press(Game.RIGHT, 1);
        assertEquals(1, BattleScreen.hoverIndex);
        Game.press(Game.FIRE, 1);
        assertFalse(BattleScreen.pickingAlly);
        assertEquals(150, heroes()[1].health);
        assertEquals("+100", BattleScreen.labels[1]);
        assertEquals(2, BattleScreen.itemCounts[4]);
    }

    @Test
    public void reviveRebuildsTheLivingHeroes() throws Exception {
        Game.battle();
        // After checkDeaths, entry 0 of aliveHeroes is 2; reviving hero 1 brings it back to 3 and
        // puts 1 in entry 2.
        heroes()[1].health = 0;
        BattleScreen.checkDeaths();
        assertEquals(2, BattleScreen.aliveHeroes[0]);
        Game.command(3);
        Game.press(Game.DOWN, 1);
        Game.press(Game.FIRE, 1);
        Game.press(Game.RIGHT, 1);
        Game.press(Game.FIRE, 1);
        assertFalse(BattleScreen.actorDead[1]);
        assertEquals(3, BattleScreen.aliveHeroes[0]);
        assertEquals(1, BattleScreen.aliveHeroes[2]);
        assertEquals(100, heroes()[1].health);
        assertNull(heroes()[1].deathImage);
        assertEquals(0, BattleScreen.itemCounts[20]);
    }

    @Test
    public void itemsReachAllAlliesAndHurtEnemies() throws Exception {
        Game.battle();
        BattleScreen.itemCounts[18] = 1;
        BattleScreen.itemCounts[36] = 1;
        heroes()[0].health = 10;
        heroes()[2].health = 10;
        Game.command(3);
        // The item at index 18 heals every living ally by half their max health with one FIRE: 10
        // + maxHealth / 2 each.
        Game.press(Game.DOWN, 1);
        Game.press(Game.FIRE, 1);
        assertEquals(10 + heroes()[0].maxHealth / 2, heroes()[0].health);
        assertEquals(10 + heroes()[2].maxHealth / 2, heroes()[2].health);
        // settle is needed between items so the turn ends and the next command is taken from the
        // menu again.
        Game.settle();
        Game.command(3);
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE, 1);
        Game.press(Game.FIRE, 1);
        assertEquals(enemies()[0].maxHealth - 60, enemies()[0].health);
        Game.settle();
        Game.command(3);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE, 1);
        Game.press(Game.FIRE, 1);
        // The fourth entry stuns enemy 0 for 1 turn, and its label joins the status text with -20.
        assertEquals(1, BattleScreen.enemyStatusTurns[0][BattleScreen.statStun]);
        assertEquals("眩晕-20", BattleScreen.labels[0]);
    }

    @Test
    public void anEmptyBagGivesAMessage() throws Exception {
        Game.battle();
        // A fresh zero array empties the bag, so the item command only sets a message and leaves
        // the step at STEP_COMMAND.
        BattleScreen.itemCounts = new int[64];
        Game.command(3);
        assertEquals("没有物品", BattleScreen.message);
        assertEquals(BattleScreen.STEP_COMMAND, BattleScreen.battleStep);
    }

    @Test
    public void theShopSellsForMoney() throws Exception {
        Game.battle();
        // Command 5 opens the shop. One purchase takes money from 1000 to 700, a price of 300, and
        // raises the count at index 4 from 3 to 4.
        Game.command(5);
        Game.press(Game.FIRE, 1);
        assertEquals(700, BattleScreen.money);
        assertEquals(4, BattleScreen.itemCounts[4]);
        // 299 is one below the price, so the second purchase is refused and nothing changes.
        BattleScreen.money = 299;
        Game.press(Game.FIRE, 1);
        assertEquals("银两不足", BattleScreen.message);
        assertEquals(299, BattleScreen.money);
        assertEquals(4, BattleScreen.itemCounts[4]);
    }

    @Test
    public void fireOnAnEmptyListPicksNothing() throws Exception {
        Game.battle();
        Game.command(1);
        // The skill list is replaced with an empty one, so FIRE must pick nothing and leave MP
        // untouched.
        BattleScreen.showList(null, new String[0]);
        Game.press(Game.FIRE, 1);
        assertEquals(BattleScreen.STEP_LIST, BattleScreen.battleStep);
        assertEquals(BattleScreen.heroMaxMp[0], BattleScreen.heroMp[0]);
    }

    @Test
    public void aCentredListShorterThanItsRowsPaintsToTheEnd() throws Exception {
        Game.newGame();
        ScrollMenu list = new ScrollMenu(null, new String[]{"剑气"}, 84, 186, 4, 1, 110);
        list.alignment = 1;
        list.framed = false;
        Graphics g = Image.createImage(240, 320).getGraphics();
        // The 1x1 clip must read 240 wide after paint, so painting a centred, unframed list with
        // one item and 4 rows has to run through to its last clip change.
        g.setClip(0, 0, 1, 1);
        list.paint(g);
        assertEquals(240, g.getClipWidth());
    }

    @Test
    public void wrappedTextStartsAtItsX() throws Exception {
        Game.newGame();
        Image canvas = Image.createImage(240, 40);
        GameScreen.drawWrappedText(canvas.getGraphics(), "攻击", 100, 0, 100);
        int[] pixels = new int[240 * 40];
        canvas.getRGB(pixels, 0, 240, 0, 0, 240, 40);
        // A mutable MIDP image starts white. The scan finds the leftmost column holding any
        // non-white pixel, and that column must fall within 10 pixels of x = 100.
        int firstInk = 240;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                firstInk = Math.min(firstInk, i % 240);
            }
        }
        assertTrue(firstInk >= 100 && firstInk < 110);
    }
}
