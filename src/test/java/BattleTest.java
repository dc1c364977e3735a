/*
 * JUnit checks of the battle rules through BattleScreen's static state. Each test calls
 * Game.battle() first, then drives turns with the Game helpers or calls the turn methods directly,
 * and compares health, labels, status tables, turn order and scene with values worked out from the
 * Towers' own stats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleTest {
    static Tower[] heroes() {
        return BattleScreen.heroes;
    }

    static Tower[] enemies() {
        return BattleScreen.enemies;
    }

    @Test
    public void attackStrikesTheMarkedEnemy() throws Exception {
        Game.battle();
        // Attack marks the first living enemy, 0, and RIGHT moves the mark to 1; the expected
        // damage is attack minus defence, and after the action hero slot 1 has the turn.
        Game.command(0);
        assertTrue(enemies()[0].selected);
        Game.press(Game.RIGHT, 1);
        assertTrue(enemies()[1].selected);
        assertFalse(enemies()[0].selected);
        int hp = enemies()[1].health;
        Game.press(Game.FIRE, 1);
        int damage = heroes()[0].damage - enemies()[1].defense;
        assertEquals(hp - damage, enemies()[1].health);
        assertEquals("-" + damage, BattleScreen.labels[1]);
        assertTrue(heroes()[0].attacking);
        Game.settle();
        assertFalse(heroes()[0].attacking);
        assertEquals(1, BattleScreen.actingHero[0]);
    }

    @Test
    public void aMissLeavesHpAloneAndACriticalHitDoubles() throws Exception {
        Game.battle();
        // Hit 0 for kind 0 makes the first strike miss; a crit chance of 10000 for hero 1 then
        // doubles attack minus defence, taken from the HP the miss left untouched.
        BattleScreen.heroHit[0] = 0;
        int hp = enemies()[0].health;
        Game.command(0);
        Game.press(Game.FIRE, 1);
        assertEquals(hp, enemies()[0].health);
        assertEquals("未命中", BattleScreen.labels[0]);
        Game.settle();
        BattleScreen.heroCrit[1] = 10000;
        Game.command(0);
        Game.press(Game.FIRE, 1);
        assertTrue(BattleScreen.criticalHit);
        assertEquals(hp - 2 * (heroes()[1].damage - enemies()[0].defense), enemies()[0].health);
    }

    @Test
    public void theHerosProcsAct() throws Exception {
        Game.battle();
        // The array is the Tower's own, so setting every proc to 10000 reaches BattleLogic.
        int[] procs = BattleScreen.heroProcChance[0];
        for (int i = 0; i < procs.length; i++) {
            procs[i] = 10000;
        }
        heroes()[0].health = 100;
        BattleScreen.heroMp[0] = 0;
        int enemyMp = enemies()[1].power;
        Game.command(0);
        Game.press(Game.RIGHT, 1);
        Game.press(Game.FIRE, 1);
        // defence broken, attack doubled, then split over all enemies
        int damage = heroes()[0].damage * 2 / 4;
        for (int i = 0; i < 3; i++) {
            assertEquals(enemies()[i].maxHealth - damage, enemies()[i].health);
        }
        assertEquals(5, BattleScreen.enemyStatusTurns[1][BattleScreen.statPoison]);
        // With damage 60, each enemy loses 30, and hero 0 heals 30 / 6 = 5 from its 100 HP; the MP
        // drain moves 5 from enemy 1 to the hero.
        assertEquals(100 + damage / 6, heroes()[0].health);
        assertEquals(5, BattleScreen.heroMp[0]);
        assertEquals(enemyMp - 5, enemies()[1].power);
    }

    @Test
    public void defendHalvesTheEnemysHit() throws Exception {
        Game.battle();
        for (int i = 0; i < 3; i++) {
            Game.command(2);
            assertTrue(BattleScreen.heroDefending[i]);
            // After the first two heroes the turn passes to the next hero, heroActing stays true
            // and all 100 ticks run; after the third, enemy 0 acts and ends the loop, so the
            // checked hit is enemy 0's on its random target.
            for (int t = 0; t < 100 && BattleScreen.heroActing; t++) {
                Game.screen.update();
            }
        }
        Tower hero = heroes()[BattleScreen.hoverIndex];
        int expected = (enemies()[0].damage - BattleScreen.heroDefense[hero.kind]) / 2;
        assertEquals(expected, BattleScreen.allyDamage[hero.slot]);
        assertEquals(hero.maxHealth - expected, hero.health);
    }

    @Test
    public void theEnemiesStrikeLivingHeroes() throws Exception {
        Game.battle();
        // Kind 0 falls before the enemies act, so the target must be slot 1 or 2, and the next
        // round opens on slot 1.
        BattleScreen.actorDead[0] = true;
        heroes()[0].health = 0;
        BattleScreen.checkDeaths();
        BattleScreen.nextEnemy(-1);
        assertTrue(BattleScreen.enemyActing);
        assertEquals(0, BattleScreen.actingEnemy[0]);
        Tower hero = heroes()[BattleScreen.hoverIndex];
        assertTrue(BattleScreen.hoverIndex > 0);
        assertEquals(hero.maxHealth - BattleScreen.allyDamage[hero.slot], hero.health);
        Game.settle();
        assertEquals(1, BattleScreen.actingHero[0]);
        assertTrue(BattleScreen.heroActing);
    }

    @Test
    public void anEnemyCastsTheSkillItsRowNames() throws Exception {
        Game.battle();
        Game.luck();
        enemies()[1].castSkill = 6;
        int mp = enemies()[1].power;
        // The scan starts at enemy 1, which casts skill 6; the expected damage on hero 0 is the
        // sum of the skill's columns 5 and 6.
        BattleScreen.nextEnemy(0);
        assertEquals(6, BattleScreen.skillId);
        assertTrue(enemies()[1].casting);
        assertEquals(mp - GameScreen.valueOfKey(6, 3), enemies()[1].power);
        Tower hero = heroes()[0];
        int damage = GameScreen.valueOfKey(6, 5) + GameScreen.valueOfKey(6, 6);
        assertEquals(hero.maxHealth - damage, hero.health);
        assertEquals("-" + damage, BattleScreen.labels[0]);
    }

    @Test
    public void poisonTicksAndEnds() throws Exception {
        Game.battle();
        // Two poison turns of 10 and a one-turn attack raise: the first round takes 10 and ends
        // the raise, the second takes 10 more and clears the poison, the third takes nothing.
        BattleScreen.heroStatusTurns[0][BattleScreen.statPoison] = 2;
        BattleScreen.heroStatusValue[0][BattleScreen.statPoison] = 10;
        BattleScreen.heroStatusTurns[0][BattleScreen.statAttack] = 1;
        BattleScreen.heroStatusValue[0][BattleScreen.statAttack] = 50;
        Tower hero = heroes()[0];
        BattleScreen.newRound();
        assertEquals(hero.maxHealth - 10, hero.health);
        assertEquals(0, BattleScreen.heroStatusValue[0][BattleScreen.statAttack]);
        BattleScreen.newRound();
        assertEquals(hero.maxHealth - 20, hero.health);
        assertEquals(0, BattleScreen.heroStatusValue[0][BattleScreen.statPoison]);
        BattleScreen.newRound();
        assertEquals(hero.maxHealth - 20, hero.health);
    }

    @Test
    public void raisedStatsAddIntoTheStrike() throws Exception {
        Game.battle();
        // A value with zero turns is never cleared by startTurn, so the 50 stays and adds to the
        // strike.
        BattleScreen.heroStatusValue[0][BattleScreen.statAttack] = 50;
        Game.command(0);
        Game.press(Game.FIRE, 1);
        assertEquals(enemies()[0].maxHealth - (heroes()[0].damage + 50 - enemies()[0].defense), enemies()[0].health);
    }

    @Test
    public void aStunnedHeroIsSkipped() throws Exception {
        Game.battle();
        // The stun is read before it counts down, so hero 1 loses this turn even though the stun
        // ends with it, and slot 2 acts next.
        BattleScreen.heroStatusTurns[1][BattleScreen.statStun] = 1;
        Game.command(2);
        Game.settle();
        assertEquals(2, BattleScreen.actingHero[0]);
        assertEquals(0, BattleScreen.heroStatusTurns[1][BattleScreen.statStun]);
    }

    @Test
    public void aDeadEnemyFadesAndCantBePicked() throws Exception {
        Game.battle();
        enemies()[0].health = 0;
        BattleScreen.checkDeaths();
        assertTrue(enemies()[0].dead);
        Game.command(0);
        // Dead enemy 0 is skipped: the pick opens on 1, and two RIGHTs go from 1 to 2, then past 0
        // back to 1.
        assertEquals(1, BattleScreen.selectedIndex2);
        Game.press(Game.RIGHT, 1);
        Game.press(Game.RIGHT, 1);
        assertEquals(1, BattleScreen.selectedIndex2);
        Image canvas = Image.createImage(240, 320);
        for (int i = 0; i < 6; i++) {
            enemies()[0].draw(canvas.getGraphics());
        }
        assertTrue(enemies()[0].fadedOut);
    }

    @Test
    public void fleeingReturnsToTheMap() throws Exception {
        Game.battle();
        int x = BattleScreen.sprites[0].posX;
        // After a flight: back on the map, music stopped, the leader where it stood and the
        // monster, sprite 2, still shown.
        Game.command(4);
        assertEquals(0, GameScreen.sceneIndex);
        assertEquals(0, GameScreen.soundPlayer.playing);
        assertEquals(x, BattleScreen.sprites[0].posX);
        assertTrue(BattleScreen.sprites[2].visible);
    }

    @Test
    public void winningRemovesTheMonster() throws Exception {
        Game.battle();
        enemies()[1].health = 0;
        enemies()[2].health = 0;
        BattleScreen.checkDeaths();
        // With enemies 1 and 2 already dead, one strike on enemy 0 at 1 HP should win the battle
        // and hide the monster sprite.
        enemies()[0].health = 1;
        Game.command(0);
        Game.press(Game.FIRE, 1);
        Game.settle();
        assertEquals(0, GameScreen.sceneIndex);
        assertFalse(BattleScreen.sprites[2].visible);
    }

    @Test
    public void losingEveryHeroEndsTheGame() throws Exception {
        Game.battle();
        for (int i = 0; i < 3; i++) {
            // At 1 HP any enemy hit kills; the defends and settles are expected to end with no
            // hero alive and the game over.
            heroes()[i].health = 1;
        }
        Game.command(2);
        Game.settle();
        Game.command(2);
        Game.settle();
        Game.command(2);
        Game.settle();
        assertEquals(0, BattleScreen.aliveHeroes[0]);
        assertTrue(BattleScreen.actorDead[2]);
        assertTrue(GameScreen.gameOver);
    }
}
