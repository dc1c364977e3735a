/*
 * Checks the map scene of a fresh game. It covers resource loading and UTF-8 decoding, leader
 * movement and facing from arrow and keypad codes, stopping at the map's edge, and the switch into
 * battle on walking into the monster. It also covers the script condition and property parsers,
 * read against GameScreen.resourceValues. Every test starts with Game.newGame, which launches the
 * headless host only once and then rebuilds the static game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class MapTest {

    @Test
    public void startShowsTheMapWithItsSprites() throws Exception {
        Game.newGame();
        assertTrue(AppHost.screen.isShown());
        assertEquals(0, GameScreen.sceneIndex);
        assertEquals(9, GameScreen.borderTiles.length);
        assertEquals("主角", BattleScreen.sprites[0].name);
        assertEquals(-1, BattleScreen.sprites[2].alertTimer);
        assertNotNull(BattleScreen.bannerImage);
        // A leading byte order mark is dropped when decoding, and a zero length gives an empty
        // string.
        byte[] text = "\uFEFF主角".getBytes("UTF-8");
        assertEquals("主角", GameScreen.decodeUtf8(text, 0, text.length));
        assertEquals("", GameScreen.decodeUtf8(text, 0, 0));
        // Reading a missing resource must throw a RuntimeException; fail() is reached only if it
        // returns.
        try {
            AppHost.readData("/missing");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void theLeaderWalksAndFacesItsWay() throws Exception {
        Game.newGame();
        AnimatedSprite leader = BattleScreen.sprites[0];
        int x = leader.posX;
        int y = leader.posY;
        Game.press(Game.RIGHT, 2);
        assertEquals(x + 2 * leader.speed, leader.posX);
        assertEquals(4, leader.state);
        // 50 is the MIDP code for keypad 2. It moves the leader up by one speed step and sets
        // state 3, while RIGHT sets state 4.
        Game.press(50, 1);
        assertEquals(y - leader.speed, leader.posY);
        assertEquals(3, leader.state);
    }

    @Test
    public void walkingStopsAtTheMapsEdge() throws Exception {
        Game.newGame();
        AnimatedSprite leader = BattleScreen.sprites[0];
        // 100 presses are enough to reach the left edge. Keypad 4 (code 52) must then leave posX
        // unchanged, which may stop up to one step short of 0.
        Game.press(Game.LEFT, 100);
        int x = leader.posX;
        Game.press(52, 1);
        assertEquals(x, leader.posX);
        assertTrue(x > -leader.speed);
        Game.press(Game.DOWN, 100);
        // The bottom bound allows up to one speed step past the last full frame.
        assertTrue(leader.scrollY <= GameScreen.screenHeight - leader.frameHeight + leader.speed);
    }

    @Test
    public void walkingIntoTheMonsterOpensTheBattle() throws Exception {
        Game.newGame();
        AnimatedSprite leader = BattleScreen.sprites[0];
        // After 18 steps right, the leader walks up until the scene changes. y keeps the position
        // from before the last press, so the press that meets the monster must not move the
        // leader. The posY > 0 guard ends the loop if no meeting happens.
        Game.press(Game.RIGHT, 18);
        int y = leader.posY;
        while (GameScreen.sceneIndex == 0 && leader.posY > 0) {
            y = leader.posY;
            Game.press(Game.UP, 1);
        }
        assertEquals(1, GameScreen.sceneIndex);
        assertEquals(y, leader.posY);
        assertEquals(3, BattleScreen.enemies.length);
        assertEquals("野狼", BattleScreen.enemies[0].title);
        assertEquals(55, BattleScreen.enemies[0].screenX);
        assertEquals(170, BattleScreen.heroes[0].screenX);
        assertTrue(BattleScreen.menu.isFocused());
        // assertEquals on arrays compares identity, so the menu must hold the very array
        // BattleLogic.battleMenu.
        assertEquals(BattleLogic.battleMenu, BattleScreen.menu.items);
        assertEquals(0, BattleScreen.actingHero[0]);
    }

    @Test
    public void conditionsReadScriptVariables() throws Exception {
        BattleScreen screen = Game.newGame();
        GameScreen.resourceValues[screen.indexOfKey("ark1")] = 5;
        GameScreen.resourceValues[screen.indexOfKey("ark2")] = 7;
        assertTrue(screen.evaluateCondition("ark1<ark2"));
        // ARK1 matches ark1, so names ignore case; && and || join clauses.
        assertTrue(screen.evaluateCondition("ARK1=5"));
        assertFalse(screen.evaluateCondition("ark2[6"));
        assertTrue(screen.evaluateCondition("ark1]5 && ark2!5"));
        assertFalse(screen.evaluateCondition("ark1>5 && ark2=7"));
        assertTrue(screen.evaluateCondition("ark1>5 || ark2=7"));
        // The number picks a comma-separated field after '('. Field 1 names a variable and yields
        // its value 7, field 2 is the literal 3, and a space after the comma is allowed.
        assertEquals(7, screen.getIntProperty("(ark2,3", 1));
        assertEquals(3, screen.getIntProperty("(ark2,3", 2));
        assertEquals(3, screen.getIntProperty("(ark2, 3", 2));
        // A bare name with no operator is false even though ark1 holds 5.
        assertFalse(screen.evaluateCondition("ark1"));
        assertTrue(screen.getBoolProperty("(false,TRUE", 2));
        assertEquals(-1, screen.indexOfKey("nothing"));
        assertEquals(7, screen.valueOfKey("ark2"));
    }

    @Test
    public void selectIndexByNameFindsTheLabel() throws Exception {
        Game.newGame();
        Vector keys = GameScreen.keyList;
        // Labels carry a trailing colon, and the lookup by "village" must still land on index 1
        // despite the case difference.
        keys.addElement("start:");
        keys.addElement("Village:");
        GameScreen.selectIndexByName("village");
        assertEquals(1, GameScreen.currentIndex);
    }
}
