import java.util.Random;

import org.microemu.app.Headless;

/**
 * Starts the game headless once (the MIDlet the emulator loads), stops its loop so a test steps it,
 * and lays a new game for each test.
 */
class Game {
    /**
     * Emulator key codes for the arrows and FIRE; MapTest also sends the digit codes 50 and 52.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    static BattleScreen screen;

    static BattleScreen newGame() throws Exception {
        // The emulator starts only once per run; later tests reuse the screen it set.
        if (AppHost.screen == null) {
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "AppHost"});
            // Waits up to 200 times 50 ms, ten seconds, for the screen to appear.
            for (int i = 0; i < 200 && AppHost.screen == null; i++) {
                Thread.sleep(50);
            }
            // Stops the game loop so tests drive update themselves; the pause lets the loop see
            // the flag.
            GameScreen.running = false;
            Thread.sleep(300);
        }
        // A fixed seed makes every roll repeat between runs.
        GameScreen.random = new Random(7);
        GameScreen.gameOver = false;
        GameScreen.sceneIndex = 0;
        BattleScreen.actorDead = new boolean[6];
        BattleScreen.itemCounts = new int[64];
        BattleScreen.money = 1000;
        screen = new BattleScreen();
        return screen;
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(key);
        }
    }

    // the party meets the monster, and every blow lands without a critical hit
    static void battle() throws Exception {
        newGame();
        BattleScreen.startBattle(BattleScreen.sprites[2]);
        for (int k = 0; k < 3; k++) {
            // Hit 10000 with zero dodge and crit makes every blow land for plain damage.
            BattleScreen.heroHit[k] = 10000;
            BattleScreen.heroCrit[k] = 0;
            BattleScreen.heroDodge[k] = 0;
            BattleScreen.enemies[k].dodge = 0;
            BattleScreen.enemies[k].crit = 0;
            BattleScreen.enemies[k].hit = 10000;
            BattleScreen.enemies[k].castSkill = 0;
        }
    }

    // rolls that always pass
    static void luck() {
        // Only the no-argument nextInt is overridden; nextInt(int) still draws from the generator.
        GameScreen.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
    }

    // runs the loop until the battle waits for the player again
    static void settle() {
        // The 500-update cap ends the loop even if the battle never returns to the player.
        for (int i = 0; i < 500 && GameScreen.sceneIndex == 1 && !GameScreen.gameOver
                && BattleScreen.battleStep == BattleScreen.STEP_ACTING; i++) {
            screen.update();
        }
    }

    // picks command index of the battle menu for the acting hero, from the top
    static void command(int index) {
        // The command cursor starts at the top, so index DOWN presses reach that command.
        press(DOWN, index);
        press(FIRE, 1);
    }
}
