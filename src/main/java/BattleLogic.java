/**
 * Battle effect calculation and the menu and shop text tables.
 */
public final class BattleLogic {
    // Help text for game controls
    static String helpText=
    "帮助\n人物行动：\n方向键/2键，4键，6键，8键为控制角色移动\n确定键/5键为确认进入\n右软键为打开游戏菜单和退出键\n左软键为打开系统菜单\n战斗中：\n方向键/2键，4键，6键，8键为控制选择菜单选项和选择敌人\n确定键/5键为确认行动\n";
    static String aboutText=null;
    static String[] characterNames = {"段天麟", "唐佳忆", "琴魂", "文丑","琴魂","刘备"};

    static String[] battleMenu = {"攻击", "法术", "防御", "物品", "逃跑", "商店"};

    // Main menu options and settings
    static final String[] mainMenu = {"返回游戏", "保存游戏", "继续上次", "游戏设置", "游戏帮助", "返回主菜单"};
    static final String[] settingLabels = {"红：", "绿：", "蓝：", "音：", "恢复默认值"};
    static final String[] saveSlots = {"存档一", "存档二", "存档三", "存档四"};
    static final String[] yesNoOptions = {"是", "否"};
    static final String[] itemActions = {"使用", "丢弃", "返回"};
    static final String[] gemActions = {"镶嵌", "丢弃", "返回"};
    static final String[] discardActions = {"丢弃", "返回"};
    static final String[] useActions = {"使用", "返回"};
    static final String[] itemCategories = {"道具", "装备", "材料", "宝石"};
    static String pendingPrompt=null;
    static String[] recentActions =new String[20];
    static String[] recentTargets =new String[20];
    static String statusText=null;
    static final String[] menuItemsSub = { "仙灵店铺", "购买宝石", "银两多多多", "等级升升升", "购买双倍经验", "怪物秒秒秒" };
    static final String[] menuItemsMain = { "人物状态", "人物背包", "人物技能", "人物装备", "物品合成", "场景道具", "游戏任务", "操作系统" };
    static final String[] itemDescriptions = { "随时随地的购买各种物品，让您的旅程更加轻松！", "合成所需材料，无限惊喜在其中！",
            "随时让你腰包鼓起来，赶快行动！", "让战斗立刻轻松起来，还是有捷径的！", "得经验太少，升级太慢，已不再是大问题！", "居家旅行，杀人放火，必备良器！", };

 
    static final String[] shopItemPrices = {
        "长寿面--300",
        "四叶丹--400",
        "胆蛇酒--300",
        "熊胆--2000",
        "还魂丹--2000",
        "蛇蝎美人--300",
        "金香玉--100",
        "飞蝗石--200",
        "无影针--500",
        "回魂镖--800",
        "人参果--1500",
        "蟠桃--1500"
    };
     static final int[] shopItemIds = {
        4, 9, 14, 18, 20, 21, 23, 35, 36, 37, 55, 56
    };
     static final String[] shopItemPricesExtended = {
        "长寿面--300",
        "四叶丹--400",
        "胆蛇酒--300",
        "熊胆--2000",
        "还魂丹--2000",
        "蛇蝎美人--300",
        "金香玉--100",
        "飞蝗石--200",
        "无影针--500",
        "回魂镖--800",
        "人参果--1500",
        "蟠桃--1500",
        "暴雨梨花--2000"
    };

    static final int[] shopItemIdsExtended = {
        4, 9, 14, 18, 20, 21, 23, 35, 36, 37, 55, 56, 38
    };

    static final String[] gemPrices = {
        "红宝石--500",
        "少阳珠--2000",
        "蓝宝石--500",
        "少阴珠--2000",
        "黄宝石--800",
        "神武珠--3000",
        "橙宝石--800",
        "七星珠--3000",
        "绿宝石--500",
        "紫宝石--500",
        "青宝石--500",
        "黑宝石--500",
        "天怒珠--2000"
    };

     static final int[] gemIds = {
        73, 74, 75, 76, 77, 78, 79, 80, 81, 83, 85, 87, 88
    };


    /**
     * Reads one effect entry, identified by index, into the shared BattleScreen fields and builds
     * its one-line text in effectDescription. Both apply methods read channelD, battleMode and
     * effectKind as this method last left them. A value only appears in the text when the switch
     * branch for its kind prints it.
     */
    static void describeEffect(int index) {
        // The index is kept in channelD so that every later getLayer3Tile read here, and in
        // applyItemEffects, uses the same row as the mode and kind read below.
        BattleScreen.channelD = index;
        // Field 1 of the entry picks the targeting mode. Both apply methods branch on this value:
        // 0, 2 and 4 act on one target, 1 and 3 on a whole side, and 9 and 10 are used only by
        // effect kind 10.
        BattleScreen.battleMode = GameScreen.getLayer3Tile(index, 1);
        // Field 2 picks the effect kind that drives the switch below and the switches in
        // applyAttackResults and applyItemEffects.
        BattleScreen.effectKind = GameScreen.getLayer3Tile(index, 2);
        // The amount is reused for each field read. The assignment inside each if both stores the
        // value and tests it, so it is only printed when above zero.
        int amount = 0;
        // The text is cleared on every call, so it never carries text from the entry shown before.
        BattleScreen.effectDescription = "";
        switch (BattleScreen.effectKind) {
            case 0:
                // Kind 0 prints flat amounts: field 4 as HP ("回血") and field 5 as MP ("回魔"). For
                // example, 120 and 50 give "回血 120 回魔 50". An amount of zero or less is left out,
                // so 0 and 50 give " 回魔 50" with a leading space.
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("回血 ").append(amount).toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 5)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append(" 回魔 ").append(amount).toString();
                break;
            case 1:
                // Kind 1 always starts with "复活 " (revive) and then adds the same HP and MP parts
                // as kind 0. For example, 200 and 0 give "复活 回血 200".
                BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("复活 ").toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("回血 ").append(amount).toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 5)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append(" 回魔 ").append(amount).toString();
                break;
            case 2:
                // Kind 2 shows fields 4 and 5 through BattleScreen.formatFixed with a "%" sign.
                // applyItemEffects uses the same two fields as parts of 10000 of the target's
                // maximum. For example, 2500 against a maximum HP of 800 heals 800 * 2500 / 10000
                // = 200.
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("回血 ").append(BattleScreen.formatFixed(amount, 1)).append("%").toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 5)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append(" 回魔 ").append(BattleScreen.formatFixed(amount, 1)).append("%").toString();
                break;
            // Kinds 3, 4 and 5 are the stat raise and lower effects in applyItemEffects. No text
            // is built for them, so effectDescription stays empty.
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                // Kind 6 (cure poison, "解毒") uses the same HP and MP parts as kind 0, after its
                // own prefix.
                BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("解毒 ").toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("回血 ").append(amount).toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 5)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append(" 回魔 ").append(amount).toString();
                // The trim removes the trailing space of the prefix when neither amount is
                // positive, so "解毒 " becomes "解毒".
                BattleScreen.effectDescription = BattleScreen.effectDescription.trim();
                break;
            case 7:
                // Kind 7 ("清醒", wake from stun) follows the same pattern as kind 6, with the same
                // trim.
                BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("清醒 ").toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("回血 ").append(amount).toString();
                if ((amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 5)) > 0)
                    BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append(" 回魔 ").append(amount).toString();
                BattleScreen.effectDescription = BattleScreen.effectDescription.trim();
                break;
            case 10:
                // Kind 10 prints field 4 with no check for zero. A value of 0 still gives "命(敌)
                // -0", and a negative value gives two minus signs.
                amount = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                BattleScreen.effectDescription = new StringBuffer().append(BattleScreen.effectDescription).append("命(敌) -").append(amount).toString();
                BattleScreen.effectDescription = BattleScreen.effectDescription.trim();
                break;
            // Kinds 8 and 9, and any other kind without a case, leave effectDescription as the
            // empty string set above.
            default:
                break;
        }
    }

    /**
     * Limits a skill level to the range 0 to 20 inclusive. For example, 25 becomes 20, -3 becomes
     * 0 and 7 is returned unchanged. applyAttackResults uses it on the hero side only, so an
     * enemy's level is used as it stands.
     */
    static int clampLevel(int level) {
        if (level < 0)
            return 0;
        if (level > 20) {
            return 20;
        }
        return level;
    }

 
    /**
     * Works out the HP and MP change and the miss flag for each target of a skill, then builds the
     * floating text for each target. source 0 takes the level from the acting hero's skill table;
     * any other value uses BattleScreen.enemyLevel. Only effect kinds 0 and 1 fill in amounts, so
     * for other kinds every amount stays zero and every label stays empty.
     */
    static void applyAttackResults(int source) {
        // All four result arrays and the miss flags are cleared at indexes 0 to 2, matching the
        // three label slots created below. A target this call does not write to therefore shows
        // nothing, rather than the previous action's numbers.
        BattleScreen.damageHp[2] = 0;
        BattleScreen.damageHp[1] = 0;
        BattleScreen.damageHp[0] = 0;
        BattleScreen.allyDamage[2] = 0;
        BattleScreen.allyDamage[1] = 0;
        BattleScreen.allyDamage[0] = 0;
        BattleScreen.damageMp[2] = 0;
        BattleScreen.damageMp[1] = 0;
        BattleScreen.damageMp[0] = 0;
        BattleScreen.healMp[2] = 0;
        BattleScreen.healMp[1] = 0;
        BattleScreen.healMp[0] = 0;
        BattleScreen.defenseIgnored[2] = false;
        BattleScreen.defenseIgnored[1] = false;
        BattleScreen.defenseIgnored[0] = false;
        int i, effectLevel;
        // New label arrays are created on each call instead of being cleared in place. Any code
        // still holding the old arrays keeps the previous text, while BattleScreen.labels now
        // points at three empty strings.
        BattleScreen.labels = new String[3];
        BattleScreen.bottomLabels = new String[3];
        for (i = 0; i < BattleScreen.labels.length; i++) {
            BattleScreen.labels[i] = "";
            BattleScreen.bottomLabels[i] = "";
        }
        // For a hero, the level comes from the position of skillId in that hero kind's skill list.
        // heroes[actingHero[0]].kind selects the row in both skillIds and skillLevels.
        if (source == 0) {
            int idx = 0;
            // A linear search for the skill. If the same id appears twice the last match wins. If
            // it is not found, idx stays 0 and the level of the first skill in the list is used.
            for (i = 0; i < BattleScreen.skillIds[BattleScreen.heroes[BattleScreen.actingHero[0]].kind].length; i++) {
                if (BattleScreen.skillId == BattleScreen.skillIds[BattleScreen.heroes[BattleScreen.actingHero[0]].kind][i]) {
                    idx = i;
                }
            }
            // The stored skill value is divided by 30 using integer division, so 95 gives level 3
            // and any value below 30 gives level 0.
            effectLevel = BattleScreen.skillLevels[BattleScreen.heroes[BattleScreen.actingHero[0]].kind][idx] / 30;
            // A non-zero attackValue replaces the computed level. It is reset to 0 straight after,
            // so the override applies to one call only.
            if (BattleScreen.attackValue != 0) {
                effectLevel = BattleScreen.attackValue;
            }
            BattleScreen.attackValue = 0;
            // Clamping comes after the override, so an attackValue of 50 still ends up as level
            // 20.
            effectLevel = clampLevel(effectLevel);
        } else {
            // The enemy branch neither clamps nor resets anything. enemyLevel is used exactly as
            // it is.
            effectLevel = BattleScreen.enemyLevel;
        }
        // Only kinds 0 and 1 have a case. Their amounts come from skill fields 5 to 10 as base
        // plus effectLevel times a per-level step.
        switch (BattleScreen.effectKind) {
            case 0:
            case 1:
                // Modes 0, 2 and 4 hit one target. A hero's target is selectedIndex2 in the
                // hero-side arrays. An enemy's target is the slot of heroes[hoverIndex] in the
                // enemy-side arrays.
                if (BattleScreen.battleMode == 0 || BattleScreen.battleMode == 2 || BattleScreen.battleMode == 4) {
                    if (BattleScreen.heroActing) {
                        // The hit chance is field 9 plus effectLevel times field 10, and the flag
                        // stores the inverse of the roll, so true means the target was missed. For
                        // example, 6000 + 3 * 500 = 7500 is passed to rollChance.
                        BattleScreen.defenseIgnored[BattleScreen.selectedIndex2] = !GameScreen.rollChance(
                                GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                        * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        // HP amount: field 5 plus effectLevel times field 6. With a base of 40, a
                        // step of 12 and level 3 this gives 40 + 3 * 12 = 76. Field 7 plus level
                        // times field 8 gives the MP amount in the same way.
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.valueOfKey(BattleScreen.skillId, 5) + effectLevel
                                * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                    } else if (BattleScreen.enemyActing) {
                        // For an enemy acting, hoverIndex picks a hero, and the values are stored
                        // at that hero's slot rather than at hoverIndex itself.
                        BattleScreen.defenseIgnored[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = !GameScreen.rollChance(
                                GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                        * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 5)
                                + effectLevel * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                        System.out.println("2-0-em");
                    }
                }
                // Mode 1 gives every hero position the same amounts. Each position still gets its
                // own hit roll, so some can be missed while others are not.
                if (BattleScreen.battleMode == 1) {
                    if (BattleScreen.heroActing) {
                        // The loop index is the hero's position in heroes, and it is also used as
                        // the index into damageHp, damageMp and defenseIgnored.
                        for (i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.damageHp[i] = GameScreen.valueOfKey(BattleScreen.skillId, 5) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                            BattleScreen.damageMp[i] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                            BattleScreen.defenseIgnored[i] = !GameScreen.rollChance(GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        }
                    } else if (BattleScreen.enemyActing) {
                        // The bound is enemies.length while the body indexes heroes[i]. The two
                        // arrays must be at least the same length here, or heroes[i] throws
                        // ArrayIndexOutOfBoundsException.
                        for (i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 5)
                                    + effectLevel * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                            BattleScreen.defenseIgnored[BattleScreen.heroes[i].slot] = !GameScreen.rollChance(
                                    GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                            * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        }
                    }
                }
                // Mode 3 spreads the effect over a whole side: every enemy when a hero acts, or
                // every hero slot when an enemy acts. Each target gets its own hit roll.
                if (BattleScreen.battleMode == 3) {
                    if (BattleScreen.heroActing) {
                        for (i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.damageHp[i] = GameScreen.valueOfKey(BattleScreen.skillId, 5) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                            BattleScreen.damageMp[i] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                            BattleScreen.defenseIgnored[i] = !GameScreen.rollChance(GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        }

                    } else if (BattleScreen.enemyActing) {
                        for (i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 5)
                                    + effectLevel * GameScreen.valueOfKey(BattleScreen.skillId, 6);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.valueOfKey(BattleScreen.skillId, 7) + effectLevel
                                    * GameScreen.valueOfKey(BattleScreen.skillId, 8);
                            BattleScreen.defenseIgnored[BattleScreen.heroes[i].slot] = !GameScreen.rollChance(
                                    GameScreen.valueOfKey(BattleScreen.skillId, 9) + effectLevel
                                            * GameScreen.valueOfKey(BattleScreen.skillId, 10));
                        }
                    }
                }
                break;
            // For any other effect kind the cleared zeros and false flags stay as they are, so the
            // label pass below adds no text.
            default:
                break;
        }
        // Build the floating text shown above each target
        if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 1 && BattleScreen.battleMode != 4) {
            if (BattleScreen.battleMode == 2 || BattleScreen.battleMode == 3) {
                if (BattleScreen.heroActing) {
                    if (BattleScreen.battleMode == 2) {
                        // Mode 2 with a hero acting labels the one chosen target. A miss replaces
                        // the whole label with "未命中" and the amounts are not shown.
                        int target = BattleScreen.selectedIndex2;
                        if (BattleScreen.defenseIgnored[target]) {
                            BattleScreen.labels[target] = "未命中";
                        } else {
                            // In modes 2 and 3 a positive amount is a loss and is shown with a
                            // minus sign. A negative amount is negated and shown with a plus sign.
                            // For example, 76 shows "-76", -30 shows "+30" and 0 adds nothing.
                            if (BattleScreen.damageHp[target] > 0) {
                                BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("-")
                                        .append(BattleScreen.damageHp[target]).toString();
                            } else if (BattleScreen.damageHp[target] < 0) {
                                BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("+")
                                        .append(-BattleScreen.damageHp[target]).toString();
                            }
                            // The MP amount goes in bottomLabels, the second line under the
                            // target, with the same sign rule as HP.
                            if (BattleScreen.damageMp[target] > 0) {
                                BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("-")
                                        .append(BattleScreen.damageMp[target]).toString();
                            } else if (BattleScreen.damageMp[target] < 0) {
                                BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("+")
                                        .append(-BattleScreen.damageMp[target]).toString();
                            }
                        }
                    }
                    // Mode 3 labels every enemy still alive. A dead enemy keeps an empty label
                    // even if a value was stored for it above.
                    if (BattleScreen.battleMode == 3) {
                        for (i = 0; i < BattleScreen.enemies.length; i++) {
                            if (!BattleScreen.enemies[i].dead) {
                                if (BattleScreen.defenseIgnored[i]) {
                                    BattleScreen.labels[i] = "未命中";
                                } else {
                                    if (BattleScreen.damageHp[i] > 0) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("-")
                                                .append(BattleScreen.damageHp[i]).toString();
                                    } else if (BattleScreen.damageHp[i] < 0) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("+")
                                                .append(-BattleScreen.damageHp[i]).toString();
                                    }
                                    if (BattleScreen.damageMp[i] > 0) {
                                        BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("-")
                                                .append(BattleScreen.damageMp[i]).toString();
                                    } else if (BattleScreen.damageMp[i] < 0) {
                                        BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("+")
                                                .append(-BattleScreen.damageMp[i]).toString();
                                    }
                                }
                            }
                        }
                        // Returns here so that mode 3 does not go on into the enemy-acting branch.
                        return;
                    }
                } else if (BattleScreen.enemyActing) {
                    // An enemy acting in mode 2 labels the slot of heroes[hoverIndex], the same
                    // slot that was written above.
                    if (BattleScreen.battleMode == 2) {
                        int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                        if (BattleScreen.defenseIgnored[slot]) {
                            BattleScreen.labels[slot] = "未命中";
                        } else {
                            if (BattleScreen.allyDamage[slot] > 0) {
                                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("-")
                                        .append(BattleScreen.allyDamage[slot]).toString();
                            } else if (BattleScreen.allyDamage[slot] < 0) {
                                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+")
                                        .append(-BattleScreen.allyDamage[slot]).toString();
                            }
                            if (BattleScreen.healMp[slot] > 0) {
                                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("-")
                                        .append(BattleScreen.healMp[slot]).toString();
                            } else if (BattleScreen.healMp[slot] < 0) {
                                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+")
                                        .append(-BattleScreen.healMp[slot]).toString();
                            }
                        }
                    }
                    // Mode 3 for an enemy acting: heroes whose kind is marked in actorDead are
                    // skipped. The others are labelled at their slot.
                    if (BattleScreen.battleMode == 3) {
                        for (i = 0; i < BattleScreen.heroes.length; i++) {
                            // Dead heroes are looked up by kind, while their labels and amounts
                            // are stored by slot.
                            if (!BattleScreen.actorDead[BattleScreen.heroes[i].kind]) {
                                int slot = BattleScreen.heroes[i].slot;
                                if (BattleScreen.defenseIgnored[slot]) {
                                    BattleScreen.labels[slot] = "未命中";
                                } else {
                                    if (BattleScreen.allyDamage[slot] > 0) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("-")
                                                .append(BattleScreen.allyDamage[slot]).toString();
                                    } else if (BattleScreen.allyDamage[slot] < 0) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+")
                                                .append(-BattleScreen.allyDamage[slot]).toString();
                                    }
                                    if (BattleScreen.healMp[slot] > 0) {
                                        BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("-")
                                                .append(BattleScreen.healMp[slot]).toString();
                                    } else if (BattleScreen.healMp[slot] < 0) {
                                        BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+")
                                                .append(-BattleScreen.healMp[slot]).toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (BattleScreen.heroActing) {
            // Reached for modes 0, 1 and 4 with a hero acting. Mode 1 labels every living hero.
            // Modes 0 and 4 fall through to the single-target code below.
            if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 4) {
                for (i = 0; i < BattleScreen.heroes.length; i++) {
                    if (!BattleScreen.actorDead[BattleScreen.heroes[i].kind]) {
                        if (BattleScreen.defenseIgnored[i]) {
                            BattleScreen.labels[i] = "未命中";
                        } else {
                            if (BattleScreen.damageHp[i] > 0) {
                                // On this side of the pass a positive amount shows as a gain with
                                // "+". A negative amount is appended with its own minus sign,
                                // since append("") adds nothing. For example, 76 shows "+76" and
                                // -30 shows "-30".
                                BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("+")
                                        .append(BattleScreen.damageHp[i]).toString();
                            } else if (BattleScreen.damageHp[i] < 0) {
                                BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("")
                                        .append(BattleScreen.damageHp[i]).toString();
                            }
                            if (BattleScreen.damageMp[i] > 0) {
                                BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("+")
                                        .append(BattleScreen.damageMp[i]).toString();
                            } else if (BattleScreen.damageMp[i] < 0) {
                                BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("")
                                        .append(BattleScreen.damageMp[i]).toString();
                            }
                        }
                    }
                }
                // Ends the mode 1 pass so that the single-target code below does not also write to
                // selectedIndex2.
                return;
            }
            // A miss here sets "未命中" and returns at once, so the MP line for that target stays
            // empty.
            if (BattleScreen.defenseIgnored[BattleScreen.selectedIndex2]) {
                BattleScreen.labels[BattleScreen.selectedIndex2] = "未命中";
                return;
            }
            // Single-target labels for modes 0 and 4 use selectedIndex2 directly as both the label
            // index and the amount index.
            if (BattleScreen.damageHp[BattleScreen.selectedIndex2] > 0) {
                BattleScreen.labels[BattleScreen.selectedIndex2] = new StringBuffer().append(BattleScreen.labels[BattleScreen.selectedIndex2])
                        .append("+").append(BattleScreen.damageHp[BattleScreen.selectedIndex2]).toString();
            } else if (BattleScreen.damageHp[BattleScreen.selectedIndex2] < 0) {
                BattleScreen.labels[BattleScreen.selectedIndex2] = new StringBuffer().append(BattleScreen.labels[BattleScreen.selectedIndex2])
                        .append("").append(BattleScreen.damageHp[BattleScreen.selectedIndex2]).toString();
            }
            if (BattleScreen.damageMp[BattleScreen.selectedIndex2] > 0) {
                BattleScreen.bottomLabels[BattleScreen.selectedIndex2] = new StringBuffer()
                        .append(BattleScreen.bottomLabels[BattleScreen.selectedIndex2]).append("+")
                        .append(BattleScreen.damageMp[BattleScreen.selectedIndex2]).toString();
            } else if (BattleScreen.damageMp[BattleScreen.selectedIndex2] < 0) {
                BattleScreen.bottomLabels[BattleScreen.selectedIndex2] = new StringBuffer()
                        .append(BattleScreen.bottomLabels[BattleScreen.selectedIndex2]).append("")
                        .append(BattleScreen.damageMp[BattleScreen.selectedIndex2]).toString();
            }
        } else if (BattleScreen.enemyActing) {
            if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 4) {
                for (i = 0; i < BattleScreen.enemies.length; i++) {
                    if (!BattleScreen.enemies[i].dead) {
                        if (BattleScreen.defenseIgnored[i]) {
                            BattleScreen.labels[i] = "未命中";
                        } else {
                            if (BattleScreen.allyDamage[i] > 0) {
                                BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("+")
                                        .append(BattleScreen.allyDamage[i]).toString();
                            } else if (BattleScreen.allyDamage[i] < 0) {
                                BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("")
                                        .append(BattleScreen.allyDamage[i]).toString();
                            }
                            if (BattleScreen.healMp[i] > 0) {
                                BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("+")
                                        .append(BattleScreen.healMp[i]).toString();
                            } else if (BattleScreen.healMp[i] < 0) {
                                BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("")
                                        .append(BattleScreen.healMp[i]).toString();
                            }
                        }
                    }
                }
                return;
            }
            // The slot is taken from the hero at hoverIndex, the same slot the amounts were stored
            // under when an enemy acted in modes 0, 2 and 4.
            int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
            if (BattleScreen.defenseIgnored[slot]) {
                BattleScreen.labels[slot] = "未命中";
                return;
            }
            if (BattleScreen.allyDamage[slot] > 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+")
                        .append(BattleScreen.allyDamage[slot]).toString();
            } else if (BattleScreen.allyDamage[slot] < 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("")
                        .append(BattleScreen.allyDamage[slot]).toString();
            }
            if (BattleScreen.healMp[slot] > 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+")
                        .append(BattleScreen.healMp[slot]).toString();
            } else if (BattleScreen.healMp[slot] < 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("")
                        .append(BattleScreen.healMp[slot]).toString();
            }
        }
    }

    /**
     * Applies the effect entry chosen by describeEffect (channelD, battleMode and effectKind),
     * reading flat amounts from fields 4 and 5 instead of scaling them by a level. Besides HP and
     * MP it can revive heroes, set timed stat changes, poison and stun, and clear them, then build
     * the floating labels. The mode argument is not read inside this method.
     */
    static void applyItemEffects(int mode) {
        // Only the miss flags and the label arrays are reset here. Any entry of damageHp,
        // damageMp, allyDamage or healMp that this call does not write keeps what the previous
        // action left in it, and the label pass below can print those values.
        BattleScreen.defenseIgnored[2] = false;
        BattleScreen.defenseIgnored[1] = false;
        BattleScreen.defenseIgnored[0] = false;
        BattleScreen.labels = new String[3];
        BattleScreen.bottomLabels = new String[3];
        for (int i = 0; i < BattleScreen.labels.length; i++) {
            BattleScreen.labels[i] = "";
            BattleScreen.bottomLabels[i] = "";
        }
        // Each case writes amounts and status timers for the targets picked by battleMode. The
        // shared label pass after the switch then appends the HP and MP numbers to any text the
        // case has already put in place.
        switch (BattleScreen.effectKind) {
            // Kind 0 copies fields 4 and 5 unchanged as HP and MP. For example, an entry of 150
            // and 0 gives the target damageHp 150, which a hero-acting mode 0 label shows as
            // "+150".
            case 0:
                if (BattleScreen.battleMode == 0 || BattleScreen.battleMode == 2) {
                    if (BattleScreen.heroActing) {
                        // The hero-acting target of modes 0 and 2 is selectedIndex2, used directly
                        // as the index into damageHp.
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    } else if (BattleScreen.enemyActing) {
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    }
                }
                // Mode 1 gives the same flat amounts to every hero position.
                if (BattleScreen.battleMode == 1) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }
                    } else if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }
                    }
                }
                // Mode 3 gives the amounts to every enemy index when a hero acts, or to every hero
                // slot when an enemy acts.
                if (BattleScreen.battleMode == 3) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }

                    } else if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }
                    }
                }
                break;
            // Kind 1 revives heroes. Mode 0 revives the hero at selectedIndex2, and mode 1 revives
            // every dead hero. Other modes do nothing for this kind.
            case 1:
                if (BattleScreen.battleMode == 0) {
                    // Revival only runs for a hero whose kind is marked dead. A living target
                    // still gets the HP and MP amounts set just after this block.
                    if (BattleScreen.actorDead[BattleScreen.heroes[BattleScreen.selectedIndex2].kind]) {
                        // The "复活" text is set first, so the label pass later appends the amount
                        // after it. For example, 200 HP gives "复活+200".
                        BattleScreen.labels[BattleScreen.heroes[BattleScreen.selectedIndex2].slot] = "复活";
                        // The death image is dropped and the VM is asked to collect it before the
                        // standing image for this hero is loaded.
                        BattleScreen.heroes[BattleScreen.selectedIndex2].deathImage = null;
                        System.gc();
                        // Each kind from 0 to 5 loads its own image into images[3], with file
                        // numbers 4 * (kind + 1). For example, kind 2 loads "/zd12.png". Any other
                        // kind keeps the image it already had.
                        if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 0) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd4.png");
                        } else if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 1) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd8.png");
                        } else if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 2) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd12.png");
                        } else if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 3) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd16.png");
                        } else if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 4) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd20.png");
                        } else if (BattleScreen.heroes[BattleScreen.selectedIndex2].kind == 5) {
                            BattleScreen.heroes[BattleScreen.selectedIndex2].images[3] = GameScreen.loadImage("/zd24.png");
                        }
                        // The animation state goes back to 0 for the revived hero's position.
                        BattleScreen.heroAnimState[BattleScreen.selectedIndex2] = 0;
                        // The dead flag is cleared before the list is rebuilt, so the revived hero
                        // is counted.
                        BattleScreen.actorDead[BattleScreen.heroes[BattleScreen.selectedIndex2].kind] = false;
                        // Rebuild the list of living heroes: count first, then their indexes
                        int aliveCount = 0;
                        for (int k = 0; k < BattleScreen.heroes.length; k++) {
                            // Every list entry after the count is set to -1 first, so entries from
                            // an earlier, longer list do not stay behind. aliveHeroes needs at
                            // least heroes.length + 1 entries.
                            BattleScreen.aliveHeroes[k + 1] = -1;
                            if (!BattleScreen.actorDead[BattleScreen.heroes[k].kind]) {
                                aliveCount++;
                            }
                        }
                        // Index 0 holds the number of living heroes, and the following entries
                        // hold their positions. For example, with three heroes where only position
                        // 1 is still dead, the list becomes [2, 0, 2, -1].
                        BattleScreen.aliveHeroes[0] = aliveCount;
                        int next = 1;
                        for (int k = 0; k < BattleScreen.heroes.length; k++) {
                            if (!BattleScreen.actorDead[BattleScreen.heroes[k].kind]) {
                                BattleScreen.aliveHeroes[next++] = k;
                            }
                        }
                    }
                    // The HP and MP amounts are set whether or not the hero was dead, so the same
                    // entry heals a living target.
                    BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                    BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                }
                // Mode 1 checks each hero. Each dead one is revived and the alive list is rebuilt
                // each time. Every hero position then gets the field 4 and 5 amounts.
                if (BattleScreen.battleMode == 1) {
                    for (int i = 0; i < BattleScreen.heroes.length; i++) {
                        if (BattleScreen.actorDead[BattleScreen.heroes[i].kind]) {
                            BattleScreen.labels[BattleScreen.heroes[i].slot] = "复活";
                            BattleScreen.heroAnimState[i] = 0;
                            BattleScreen.heroes[i].deathImage = null;
                            System.gc();
                            if (BattleScreen.heroes[i].kind == 0) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd4.png");
                            } else if (BattleScreen.heroes[i].kind == 1) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd8.png");
                            } else if (BattleScreen.heroes[i].kind == 2) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd12.png");
                            } else if (BattleScreen.heroes[i].kind == 3) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd16.png");
                            } else if (BattleScreen.heroes[i].kind == 4) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd20.png");
                            } else if (BattleScreen.heroes[i].kind == 5) {
                                BattleScreen.heroes[i].images[3] = GameScreen.loadImage("/zd24.png");
                            }
                            BattleScreen.actorDead[BattleScreen.heroes[i].kind] = false;
                            int aliveCount = 0;
                            for (int k = 0; k < BattleScreen.heroes.length; k++) {
                                BattleScreen.aliveHeroes[k + 1] = -1;
                                if (!BattleScreen.actorDead[BattleScreen.heroes[k].kind]) {
                                    aliveCount++;
                                }
                            }
                            BattleScreen.aliveHeroes[0] = aliveCount;
                            int next = 1;
                            for (int k = 0; k < BattleScreen.heroes.length; k++) {
                                if (!BattleScreen.actorDead[BattleScreen.heroes[k].kind]) {
                                    BattleScreen.aliveHeroes[next++] = k;
                                }
                            }
                        }
                        // These run for living and revived heroes alike, inside the loop but
                        // outside the dead check.
                        BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    }
                }
                break;
            // Kind 2 turns fields 4 and 5 into parts of 10000 of the target's maximum HP and MP.
            // For example, max MP 300 with field 5 of 1000 gives 300 * 1000 / 10000 = 30. The
            // product is an int and must stay below 2147483647.
            case 2:
                if (BattleScreen.battleMode == 0 || BattleScreen.battleMode == 2) {
                    System.out.println(new StringBuffer().append("Game.is_role_use_magic_next=").append(BattleScreen.heroActing).toString());
                    if (BattleScreen.heroActing) {
                        // Multiplying before dividing keeps the fraction. Dividing 2500 / 10000
                        // first would give 0 in integer arithmetic.
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = BattleScreen.heroMaxHp[BattleScreen.heroes[BattleScreen.selectedIndex2].kind]
                                * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = BattleScreen.heroMaxMp[BattleScreen.heroes[BattleScreen.selectedIndex2].kind]
                                * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                    } else if (BattleScreen.enemyActing) {
                        // An enemy acting in modes 0 and 2 uses enemies[hoverIndex] for the
                        // maximum and stores the result at the slot of heroes[hoverIndex].
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = BattleScreen.enemies[BattleScreen.hoverIndex].maxHealth
                                * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = BattleScreen.enemies[BattleScreen.hoverIndex].maxPower
                                * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                    }
                }
                // Mode 1 works out a separate amount for each hero from that hero kind's own
                // maximum.
                if (BattleScreen.battleMode == 1) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.damageHp[i] = BattleScreen.heroMaxHp[BattleScreen.heroes[i].kind]
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                            BattleScreen.damageMp[i] = BattleScreen.heroMaxMp[BattleScreen.heroes[i].kind]
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                        }
                    } else if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = BattleScreen.enemies[i].maxHealth
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = BattleScreen.enemies[i].maxPower
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                        }
                    }
                }
                // Mode 3 with a hero acting uses each enemy's own maximum. With an enemy acting it
                // uses each hero kind's maximum.
                if (BattleScreen.battleMode == 3) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.damageHp[i] = BattleScreen.enemies[i].maxHealth * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                            BattleScreen.damageMp[i] = BattleScreen.enemies[i].maxPower * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                        }
                        // The break leaves the switch but not the method, so the label pass below
                        // still runs for these enemy amounts.
                        break;
                    }
                    if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = BattleScreen.heroMaxHp[BattleScreen.heroes[i].kind]
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 4) / 10000;
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = BattleScreen.heroMaxMp[BattleScreen.heroes[i].kind]
                                    * GameScreen.getLayer3Tile(BattleScreen.channelD, 5) / 10000;
                        }
                    }
                }
                break;
            // Kinds 3, 4 and 5 set timed stat changes. Field 4 drives the first stat and field 5
            // the second. Modes 0 and 1 raise the stats ("提升") and modes 2 and 3 lower them ("降低")
            // by storing negative values.
            case 3:
            case 4:
            case 5:
                {
                    // Kind 3 raises/lowers attack and defense, 4 speed and dodge, 5 hit and crit
                    byte primaryStat = 0;
                    // Both stat indexes start at 0. Kind 4 keeps the first index at 0, which the
                    // label tests below read as the speed stat.
                    byte secondaryStat = 0;
                    if (BattleScreen.effectKind == 3) {
                        primaryStat = BattleScreen.statAttack;
                        secondaryStat = BattleScreen.statDefense;
                    }
                    // Kind 4 pairs speed (index 0) with dodge.
                    if (BattleScreen.effectKind == 4) {
                        primaryStat = 0;
                        secondaryStat = BattleScreen.statDodge;
                    }
                    if (BattleScreen.effectKind == 5) {
                        primaryStat = BattleScreen.statHit;
                        secondaryStat = BattleScreen.statCrit;
                    }
                    // Mode 0 acts on one target: the slot of heroes[selectedIndex2] when a hero
                    // acts, or enemy index hoverIndex when an enemy acts.
                    if (BattleScreen.battleMode == 0) {
                        if (BattleScreen.heroActing) {
                            // A stat is only changed when its field is positive, so an entry with
                            // field 4 at 0 changes only the second stat.
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                int slot = BattleScreen.heroes[BattleScreen.selectedIndex2].slot;
                                if (primaryStat == BattleScreen.statAttack) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("攻击提升").toString();
                                }
                                if (primaryStat == 0) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("速度提升").toString();
                                }
                                if (primaryStat == BattleScreen.statHit) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("命中提升").toString();
                                }
                                // Each change gets turn count 3 and limit 3, with the amount in
                                // the value table. The attack code adds these value entries to the
                                // base stats.
                                BattleScreen.heroStatusTurns[slot][primaryStat] = 3;
                                BattleScreen.heroStatusLimit[slot][primaryStat] = 3;
                                // Field 4 is stored as a positive bonus. For example, 50 adds 50
                                // to attack for as long as the timer keeps the entry.
                                BattleScreen.heroStatusValue[slot][primaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            }
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                int slot = BattleScreen.heroes[BattleScreen.selectedIndex2].slot;
                                if (secondaryStat == BattleScreen.statDefense) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("防御提升").toString();
                                }
                                if (secondaryStat == BattleScreen.statDodge) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("闪避提升").toString();
                                }
                                if (secondaryStat == BattleScreen.statCrit) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("暴击提升").toString();
                                }
                                BattleScreen.heroStatusTurns[slot][secondaryStat] = 3;
                                BattleScreen.heroStatusLimit[slot][secondaryStat] = 3;
                                BattleScreen.heroStatusValue[slot][secondaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            }
                        } else if (BattleScreen.enemyActing) {
                            // When an enemy acts, hoverIndex is used directly as both the label
                            // index and the enemy status index, without looking up a slot.
                            int target = BattleScreen.hoverIndex;
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                if (primaryStat == BattleScreen.statAttack) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("攻击提升").toString();
                                }
                                if (primaryStat == 0) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("速度提升").toString();
                                }
                                if (primaryStat == BattleScreen.statHit) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("命中提升").toString();
                                }
                                BattleScreen.enemyStatusTurns[target][primaryStat] = 3;
                                BattleScreen.enemyStatusLimit[target][primaryStat] = 3;
                                BattleScreen.enemyStatusValue[target][primaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            }
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                if (secondaryStat == BattleScreen.statDefense) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("防御提升").toString();
                                }
                                if (secondaryStat == BattleScreen.statDodge) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("闪避提升").toString();
                                }
                                if (secondaryStat == BattleScreen.statCrit) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("暴击提升").toString();
                                }
                                BattleScreen.enemyStatusTurns[target][secondaryStat] = 3;
                                BattleScreen.enemyStatusLimit[target][secondaryStat] = 3;
                                BattleScreen.enemyStatusValue[target][secondaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            }
                        }
                    }
                    // Mode 2 lowers one target's stats. A hero acting writes to enemy
                    // selectedIndex2, and an enemy acting writes to the slot of
                    // heroes[hoverIndex].
                    if (BattleScreen.battleMode == 2) {
                        if (BattleScreen.heroActing) {
                            int target = BattleScreen.selectedIndex2;
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                if (primaryStat == BattleScreen.statAttack) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("攻击降低").toString();
                                }
                                if (primaryStat == 0) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("速度降低").toString();
                                }
                                if (primaryStat == BattleScreen.statHit) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("命中降低").toString();
                                }
                                BattleScreen.enemyStatusTurns[target][primaryStat] = 3;
                                BattleScreen.enemyStatusLimit[target][primaryStat] = 3;
                                // The stored value is negated, so a field 4 of 50 becomes -50 and
                                // takes 50 off attack while it lasts.
                                BattleScreen.enemyStatusValue[target][primaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            }
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                if (secondaryStat == BattleScreen.statDefense) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("防御降低").toString();
                                }
                                if (secondaryStat == BattleScreen.statDodge) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("闪避降低").toString();
                                }
                                if (secondaryStat == BattleScreen.statCrit) {
                                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("暴击降低").toString();
                                }
                                BattleScreen.enemyStatusTurns[target][secondaryStat] = 3;
                                BattleScreen.enemyStatusLimit[target][secondaryStat] = 3;
                                BattleScreen.enemyStatusValue[target][secondaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            }
                        } else if (BattleScreen.enemyActing) {
                            // An enemy acting in mode 2 lowers the hero at hoverIndex, looked up
                            // by slot, with negated values.
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                                if (primaryStat == BattleScreen.statAttack) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("攻击降低").toString();
                                }
                                if (primaryStat == 0) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("速度降低").toString();
                                }
                                if (primaryStat == BattleScreen.statHit) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("命中降低").toString();
                                }
                                BattleScreen.heroStatusTurns[slot][primaryStat] = 3;
                                BattleScreen.heroStatusLimit[slot][primaryStat] = 3;
                                BattleScreen.heroStatusValue[slot][primaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            }
                            if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                                if (secondaryStat == BattleScreen.statDefense) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("防御降低").toString();
                                }
                                if (secondaryStat == BattleScreen.statDodge) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("闪避降低").toString();
                                }
                                if (secondaryStat == BattleScreen.statCrit) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("暴击降低").toString();
                                }
                                BattleScreen.heroStatusTurns[slot][secondaryStat] = 3;
                                BattleScreen.heroStatusLimit[slot][secondaryStat] = 3;
                                BattleScreen.heroStatusValue[slot][secondaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            }
                        }
                    }
                    // Mode 1 raises every hero slot when a hero acts, or every enemy index when an
                    // enemy acts. Each target gets the same text and timers.
                    if (BattleScreen.battleMode == 1) {
                        if (BattleScreen.heroActing) {
                            for (int i = 0; i < BattleScreen.heroes.length; i++) {
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                    int slot = BattleScreen.heroes[i].slot;
                                    if (primaryStat == BattleScreen.statAttack) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("攻击提升").toString();
                                    }
                                    if (primaryStat == 0) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("速度提升").toString();
                                    }
                                    if (primaryStat == BattleScreen.statHit) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("命中提升").toString();
                                    }
                                    BattleScreen.heroStatusTurns[slot][primaryStat] = 3;
                                    BattleScreen.heroStatusLimit[slot][primaryStat] = 3;
                                    BattleScreen.heroStatusValue[slot][primaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                                }
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                    int slot = BattleScreen.heroes[i].slot;
                                    if (secondaryStat == BattleScreen.statDefense) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("防御提升").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statDodge) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("闪避提升").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statCrit) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("暴击提升").toString();
                                    }
                                    BattleScreen.heroStatusTurns[slot][secondaryStat] = 3;
                                    BattleScreen.heroStatusLimit[slot][secondaryStat] = 3;
                                    BattleScreen.heroStatusValue[slot][secondaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                                }
                            }
                        } else if (BattleScreen.enemyActing) {
                            // Here the loop index is used directly as both the enemy status index
                            // and the label index.
                            for (int i = 0; i < BattleScreen.enemies.length; i++) {
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                    if (primaryStat == BattleScreen.statAttack) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("攻击提升").toString();
                                    }
                                    if (primaryStat == 0) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("速度提升").toString();
                                    }
                                    if (primaryStat == BattleScreen.statHit) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("命中提升").toString();
                                    }
                                    BattleScreen.enemyStatusTurns[i][primaryStat] = 3;
                                    BattleScreen.enemyStatusLimit[i][primaryStat] = 3;
                                    BattleScreen.enemyStatusValue[i][primaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                                }
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                    if (secondaryStat == BattleScreen.statDefense) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("防御提升").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statDodge) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("闪避提升").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statCrit) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("暴击提升").toString();
                                    }
                                    BattleScreen.enemyStatusTurns[i][secondaryStat] = 3;
                                    BattleScreen.enemyStatusLimit[i][secondaryStat] = 3;
                                    BattleScreen.enemyStatusValue[i][secondaryStat] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                                }
                            }
                        }
                    }
                    // Mode 3 lowers the stats of every enemy when a hero acts, or of every hero
                    // slot when an enemy acts.
                    if (BattleScreen.battleMode == 3) {
                        if (BattleScreen.heroActing) {
                            for (int i = 0; i < BattleScreen.enemies.length; i++) {
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                    if (primaryStat == BattleScreen.statAttack) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("攻击降低").toString();
                                    }
                                    if (primaryStat == 0) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("速度降低").toString();
                                    }
                                    if (primaryStat == BattleScreen.statHit) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("命中降低").toString();
                                    }
                                    BattleScreen.enemyStatusTurns[i][primaryStat] = 3;
                                    BattleScreen.enemyStatusLimit[i][primaryStat] = 3;
                                    BattleScreen.enemyStatusValue[i][primaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                                }
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                    if (secondaryStat == BattleScreen.statDefense) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("防御降低").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statDodge) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("闪避降低").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statCrit) {
                                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("暴击降低").toString();
                                    }
                                    BattleScreen.enemyStatusTurns[i][secondaryStat] = 3;
                                    BattleScreen.enemyStatusLimit[i][secondaryStat] = 3;
                                    BattleScreen.enemyStatusValue[i][secondaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                                }
                            }
                            // The break leaves the switch early, skipping the enemy-acting loop,
                            // and the label pass below still runs.
                            break;
                        }
                        if (BattleScreen.enemyActing) {
                            for (int i = 0; i < BattleScreen.heroes.length; i++) {
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 4) > 0) {
                                    int slot = BattleScreen.heroes[i].slot;
                                    if (primaryStat == BattleScreen.statAttack) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("攻击降低").toString();
                                    }
                                    if (primaryStat == 0) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("速度降低").toString();
                                    }
                                    if (primaryStat == BattleScreen.statHit) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("命中降低").toString();
                                    }
                                    BattleScreen.heroStatusTurns[slot][primaryStat] = 3;
                                    BattleScreen.heroStatusLimit[slot][primaryStat] = 3;
                                    BattleScreen.heroStatusValue[slot][primaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                                }
                                if (GameScreen.getLayer3Tile(BattleScreen.channelD, 5) > 0) {
                                    int slot = BattleScreen.heroes[i].slot;
                                    if (secondaryStat == BattleScreen.statDefense) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("防御降低").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statDodge) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("闪避降低").toString();
                                    }
                                    if (secondaryStat == BattleScreen.statCrit) {
                                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("暴击降低").toString();
                                    }
                                    BattleScreen.heroStatusTurns[slot][secondaryStat] = 3;
                                    BattleScreen.heroStatusLimit[slot][secondaryStat] = 3;
                                    BattleScreen.heroStatusValue[slot][secondaryStat] = -GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                                }
                            }
                        }
                    }
                    break;
                }
            // Kind 6 cures poison in modes 0 and 1 and inflicts it in modes 2 and 3. Field 4 is an
            // immediate HP amount. When poison is inflicted, field 5 becomes the poison's stored
            // value.
            case 6:
                // Curing sets the poison turn count, limit and value all to 0, and also applies
                // the field 4 and 5 amounts.
                if (BattleScreen.battleMode == 0) {
                    if (BattleScreen.heroActing) {
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        int slot = BattleScreen.heroes[BattleScreen.selectedIndex2].slot;
                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("解毒").toString();
                        BattleScreen.heroStatusTurns[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statPoison] = 0;
                        BattleScreen.heroStatusLimit[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statPoison] = 0;
                        BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statPoison] = 0;
                    } else if (BattleScreen.enemyActing) {
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("解毒").toString();
                        BattleScreen.enemyStatusTurns[BattleScreen.hoverIndex][BattleScreen.statPoison] = 0;
                        BattleScreen.enemyStatusLimit[BattleScreen.hoverIndex][BattleScreen.statPoison] = 0;
                        BattleScreen.enemyStatusValue[BattleScreen.hoverIndex][BattleScreen.statPoison] = 0;
                    }
                }
                // Mode 1 cures every hero slot when a hero acts, or every enemy index when an
                // enemy acts. The hero loop labels by position i and clears the timers by slot.
                if (BattleScreen.battleMode == 1) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("解毒").toString();
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.heroStatusTurns[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = 0;
                            BattleScreen.heroStatusLimit[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = 0;
                            BattleScreen.heroStatusValue[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = 0;
                        }
                    } else if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            int slot = BattleScreen.heroes[i].slot;
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("解毒").toString();
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.enemyStatusTurns[i][BattleScreen.statPoison] = 0;
                            BattleScreen.enemyStatusLimit[i][BattleScreen.statPoison] = 0;
                            BattleScreen.enemyStatusValue[i][BattleScreen.statPoison] = 0;
                        }
                    }
                }
                // Mode 2 poisons one target with turn count 3, limit 10 and value from field 5.
                // For example, fields of 40 and 15 give an immediate 40, and the label reads
                // "中毒-40" once the pass below appends the number.
                if (BattleScreen.battleMode == 2) {
                    if (BattleScreen.heroActing) {
                        int target = BattleScreen.selectedIndex2;
                        BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("中毒").toString();
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        // The limit of 10 differs from the turn count of 3. The code that counts
                        // these timers down decides how the two are used.
                        BattleScreen.enemyStatusTurns[BattleScreen.selectedIndex2][BattleScreen.statPoison] = 3;
                        BattleScreen.enemyStatusLimit[BattleScreen.selectedIndex2][BattleScreen.statPoison] = 10;
                        BattleScreen.enemyStatusValue[BattleScreen.selectedIndex2][BattleScreen.statPoison] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    } else if (BattleScreen.enemyActing) {
                        int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("中毒").toString();
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.heroStatusTurns[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = 3;
                        BattleScreen.heroStatusLimit[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = 10;
                        BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    }
                }
                // Mode 3 poisons every enemy or every hero slot with the same timers as mode 2.
                if (BattleScreen.battleMode == 3) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("中毒").toString();
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.enemyStatusTurns[i][BattleScreen.statPoison] = 3;
                            BattleScreen.enemyStatusLimit[i][BattleScreen.statPoison] = 10;
                            BattleScreen.enemyStatusValue[i][BattleScreen.statPoison] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }
                        // The break ends the switch for the hero-acting case, so the enemy-acting
                        // loop below is skipped and the label pass still runs.
                        break;
                    }
                    if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            int slot = BattleScreen.heroes[i].slot;
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("中毒").toString();
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.heroStatusTurns[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = 3;
                            BattleScreen.heroStatusLimit[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = 10;
                            BattleScreen.heroStatusValue[BattleScreen.heroes[i].slot][BattleScreen.statPoison] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        }
                    }
                }
                break;
            // Kind 7 clears stun in modes 0 and 1 and inflicts it in modes 2 and 3. Inflicting
            // sets turn count 1, limit 10 and value 0, while the amounts from fields 4 and 5 still
            // apply.
            case 7:
                if (BattleScreen.battleMode == 0) {
                    if (BattleScreen.heroActing) {
                        int target = BattleScreen.selectedIndex2;
                        BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("清醒").toString();
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        // Clearing sets all three stun entries to 0 at the target hero's slot.
                        BattleScreen.heroStatusTurns[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statStun] = 0;
                        BattleScreen.heroStatusLimit[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statStun] = 0;
                        BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.selectedIndex2].slot][BattleScreen.statStun] = 0;
                    } else if (BattleScreen.enemyActing) {
                        int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                        BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("清醒").toString();
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        BattleScreen.enemyStatusTurns[BattleScreen.hoverIndex][BattleScreen.statStun] = 0;
                        BattleScreen.enemyStatusLimit[BattleScreen.hoverIndex][BattleScreen.statStun] = 0;
                        BattleScreen.enemyStatusValue[BattleScreen.hoverIndex][BattleScreen.statStun] = 0;
                    }
                }
                if (BattleScreen.battleMode == 1) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            int slot = BattleScreen.heroes[i].slot;
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("清醒").toString();
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.heroStatusTurns[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 0;
                            BattleScreen.heroStatusLimit[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 0;
                            BattleScreen.heroStatusValue[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 0;
                        }
                    } else if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("清醒").toString();
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.enemyStatusTurns[i][BattleScreen.statStun] = 0;
                            BattleScreen.enemyStatusLimit[i][BattleScreen.statStun] = 0;
                            BattleScreen.enemyStatusValue[i][BattleScreen.statStun] = 0;
                        }
                    }
                }
                // Mode 2 stuns one target. A hero acting writes to enemy selectedIndex2, and an
                // enemy acting writes to the slot of heroes[hoverIndex]. In that second case the
                // "眩晕" text goes to label index hoverIndex, not to the slot.
                if (BattleScreen.battleMode == 2) {
                    if (BattleScreen.heroActing) {
                        int target = BattleScreen.selectedIndex2;
                        BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("眩晕").toString();
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        // A stun gets a turn count of 1 and a stored value of 0.
                        BattleScreen.enemyStatusTurns[BattleScreen.selectedIndex2][BattleScreen.statStun] = 1;
                        BattleScreen.enemyStatusLimit[BattleScreen.selectedIndex2][BattleScreen.statStun] = 10;
                        BattleScreen.enemyStatusValue[BattleScreen.selectedIndex2][BattleScreen.statStun] = 0;
                    } else if (BattleScreen.enemyActing) {
                        int target = BattleScreen.hoverIndex;
                        BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("眩晕").toString();
                        BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.healMp[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                        BattleScreen.heroStatusTurns[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statStun] = 1;
                        BattleScreen.heroStatusLimit[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statStun] = 10;
                        BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statStun] = 0;
                    }
                }
                // Mode 3 stuns every enemy or every hero slot with the same timers as mode 2.
                if (BattleScreen.battleMode == 3) {
                    if (BattleScreen.heroActing) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("眩晕").toString();
                            BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.enemyStatusTurns[i][BattleScreen.statStun] = 1;
                            BattleScreen.enemyStatusLimit[i][BattleScreen.statStun] = 10;
                            BattleScreen.enemyStatusValue[i][BattleScreen.statStun] = 0;
                        }
                        break;
                    }
                    if (BattleScreen.enemyActing) {
                        for (int i = 0; i < BattleScreen.heroes.length; i++) {
                            int slot = BattleScreen.heroes[i].slot;
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("眩晕").toString();
                            BattleScreen.allyDamage[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                            BattleScreen.healMp[BattleScreen.heroes[i].slot] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                            BattleScreen.heroStatusTurns[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 1;
                            BattleScreen.heroStatusLimit[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 10;
                            BattleScreen.heroStatusValue[BattleScreen.heroes[i].slot][BattleScreen.statStun] = 0;
                        }
                    }
                }
                break;
            // Kind 10 only sets amounts in modes 9 and 10, and only when a hero acts. Mode 9 hits
            // selectedIndex2 and mode 10 hits every enemy index. Any other mode leaves the amounts
            // as they were.
            case 10:
                // The inner break skips the mode 10 test, since the mode cannot be both.
                if (BattleScreen.battleMode == 9) {
                    if (BattleScreen.heroActing) {
                        BattleScreen.damageHp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[BattleScreen.selectedIndex2] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    }
                    break;
                }
                if (BattleScreen.battleMode == 10 && BattleScreen.heroActing) {
                    for (int i = 0; i < BattleScreen.enemies.length; i++) {
                        BattleScreen.damageHp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 4);
                        BattleScreen.damageMp[i] = GameScreen.getLayer3Tile(BattleScreen.channelD, 5);
                    }
                }
                break;
            default:
                break;
        }
        // Kind 10 labels with a minus for loss. For example, field 4 of 60 shows "-60". Modes 9
        // and 10 also fail the 2-or-3 test in the pass below, so this block is the only one that
        // labels them.
        if (BattleScreen.effectKind == 10) {
            if (BattleScreen.battleMode == 9) {
                int target = BattleScreen.selectedIndex2;
                if (BattleScreen.damageHp[target] > 0) {
                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("-").append(BattleScreen.damageHp[target]).toString();
                } else if (BattleScreen.damageHp[target] < 0) {
                    // A negative amount is appended with its own minus sign, so -60 also shows
                    // "-60", the same as a loss of 60.
                    BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("").append(BattleScreen.damageHp[target]).toString();
                }
                if (BattleScreen.damageMp[target] > 0) {
                    BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("-").append(BattleScreen.damageMp[target]).toString();
                } else if (BattleScreen.damageMp[target] < 0) {
                    BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("").append(BattleScreen.damageMp[target]).toString();
                }
            } else if (BattleScreen.battleMode == 10) {
                // Mode 10 labels each enemy index in turn, with no check for whether the enemy is
                // dead.
                for (int i = 0; i < BattleScreen.enemies.length; i++) {
                    if (BattleScreen.damageHp[i] > 0) {
                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("-").append(BattleScreen.damageHp[i]).toString();
                    } else if (BattleScreen.damageHp[i] < 0) {
                        BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("").append(BattleScreen.damageHp[i]).toString();
                    }
                    if (BattleScreen.damageMp[i] > 0) {
                        BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("-").append(BattleScreen.damageMp[i]).toString();
                    } else if (BattleScreen.damageMp[i] < 0) {
                        BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("").append(BattleScreen.damageMp[i]).toString();
                    }
                }
            }
        }
        // This shared pass follows the same layout as the one in applyAttackResults. The numbers
        // are appended after any status text the switch wrote. A set miss flag replaces the label
        // with "未命中", but the switch above never sets those flags, so they stay false from the
        // reset at the top.
        if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 1 && BattleScreen.battleMode != 4) {
            if (BattleScreen.battleMode == 2 || BattleScreen.battleMode == 3) {
                if (BattleScreen.heroActing) {
                    if (BattleScreen.battleMode == 2) {
                        int target = BattleScreen.selectedIndex2;
                        // Modes 2 and 3 with a hero acting use the loss sign rule: a positive
                        // amount shows "-N" and a negative one shows "+N".
                        if (BattleScreen.defenseIgnored[target]) {
                            BattleScreen.labels[target] = "未命中";
                        } else {
                            if (BattleScreen.damageHp[target] > 0) {
                                BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("-").append(BattleScreen.damageHp[target]).toString();
                            } else if (BattleScreen.damageHp[target] < 0) {
                                BattleScreen.labels[target] = new StringBuffer().append(BattleScreen.labels[target]).append("+").append(-BattleScreen.damageHp[target]).toString();
                            }
                            if (BattleScreen.damageMp[target] > 0) {
                                BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("-").append(BattleScreen.damageMp[target]).toString();
                            } else if (BattleScreen.damageMp[target] < 0) {
                                BattleScreen.bottomLabels[target] = new StringBuffer().append(BattleScreen.bottomLabels[target]).append("+").append(-BattleScreen.damageMp[target]).toString();
                            }
                        }
                    }
                    // Mode 3 labels every enemy index, dead or alive, then returns so the
                    // enemy-acting branch is not reached.
                    if (BattleScreen.battleMode == 3) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            if (BattleScreen.defenseIgnored[i]) {
                                BattleScreen.labels[i] = "未命中";
                            } else {
                                if (BattleScreen.damageHp[i] > 0) {
                                    BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("-").append(BattleScreen.damageHp[i]).toString();
                                } else if (BattleScreen.damageHp[i] < 0) {
                                    BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("+").append(-BattleScreen.damageHp[i]).toString();
                                }
                                if (BattleScreen.damageMp[i] > 0) {
                                    BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("-").append(BattleScreen.damageMp[i]).toString();
                                } else if (BattleScreen.damageMp[i] < 0) {
                                    BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("+").append(-BattleScreen.damageMp[i]).toString();
                                }
                            }
                        }
                        return;
                    }
                } else if (BattleScreen.enemyActing) {
                    // The outer test already excludes modes 0 and 4 here, so this loop always runs
                    // for modes 2 and 3, labelling by hero slot with the gain sign rule.
                    if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 4) {
                        for (int i = 0; i < BattleScreen.enemies.length; i++) {
                            if (BattleScreen.defenseIgnored[i]) {
                                BattleScreen.labels[i] = "未命中";
                            } else {
                                // The miss flag is read at index i, while the amounts and the
                                // label use heroes[i].slot.
                                int slot = BattleScreen.heroes[i].slot;
                                if (BattleScreen.allyDamage[slot] > 0) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+").append(BattleScreen.allyDamage[slot]).toString();
                                } else if (BattleScreen.allyDamage[slot] < 0) {
                                    BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("").append(BattleScreen.allyDamage[slot]).toString();
                                }
                                if (BattleScreen.healMp[slot] > 0) {
                                    BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+").append(BattleScreen.healMp[slot]).toString();
                                } else if (BattleScreen.healMp[slot] < 0) {
                                    BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("").append(BattleScreen.healMp[slot]).toString();
                                }
                            }
                        }
                    } else {
                        // This else branch cannot be reached with the modes that enter this block,
                        // since modes 0 and 4 are ruled out above.
                        if (BattleScreen.defenseIgnored[BattleScreen.hoverIndex]) {
                            BattleScreen.labels[BattleScreen.hoverIndex] = "未命中";
                            return;
                        }
                        int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
                        if (BattleScreen.allyDamage[slot] > 0) {
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+").append(BattleScreen.allyDamage[slot]).toString();
                        } else if (BattleScreen.allyDamage[slot] < 0) {
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("").append(BattleScreen.allyDamage[slot]).toString();
                        }
                        if (BattleScreen.healMp[slot] > 0) {
                            BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+").append(BattleScreen.healMp[slot]).toString();
                        } else if (BattleScreen.healMp[slot] < 0) {
                            BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("").append(BattleScreen.healMp[slot]).toString();
                        }
                    }
                }
            }
        } else if (BattleScreen.heroActing) {
            // Modes 0, 1 and 4 with a hero acting use the gain sign rule: positive shows "+N",
            // negative keeps its own minus sign. Mode 1 labels every hero position and then
            // returns.
            if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 4) {
                for (int i = 0; i < BattleScreen.heroes.length; i++) {
                    if (BattleScreen.defenseIgnored[BattleScreen.heroes[i].slot]) {
                        BattleScreen.labels[BattleScreen.heroes[i].slot] = "未命中";
                    } else {
                        if (BattleScreen.damageHp[i] > 0) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("+").append(BattleScreen.damageHp[i]).toString();
                        } else if (BattleScreen.damageHp[i] < 0) {
                            BattleScreen.labels[i] = new StringBuffer().append(BattleScreen.labels[i]).append("").append(BattleScreen.damageHp[i]).toString();
                        }
                        if (BattleScreen.damageMp[i] > 0) {
                            BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("+").append(BattleScreen.damageMp[i]).toString();
                        } else if (BattleScreen.damageMp[i] < 0) {
                            BattleScreen.bottomLabels[i] = new StringBuffer().append(BattleScreen.bottomLabels[i]).append("").append(BattleScreen.damageMp[i]).toString();
                        }
                    }
                }
                return;
            }
            // In single-target modes 0 and 4 the label is placed at the target hero's slot, while
            // the amount is read at selectedIndex2.
            if (BattleScreen.defenseIgnored[BattleScreen.heroes[BattleScreen.selectedIndex2].slot]) {
                BattleScreen.labels[BattleScreen.heroes[BattleScreen.selectedIndex2].slot] = "未命中";
                return;
            }
            // The slot decides where the text goes. For example, a revive that set "复活" at this
            // slot becomes "复活+200" here.
            int slot = BattleScreen.heroes[BattleScreen.selectedIndex2].slot;
            if (BattleScreen.damageHp[BattleScreen.selectedIndex2] > 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+").append(BattleScreen.damageHp[BattleScreen.selectedIndex2]).toString();
            } else if (BattleScreen.damageHp[BattleScreen.selectedIndex2] < 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("").append(BattleScreen.damageHp[BattleScreen.selectedIndex2]).toString();
            }
            if (BattleScreen.damageMp[BattleScreen.selectedIndex2] > 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+").append(BattleScreen.damageMp[BattleScreen.selectedIndex2]).toString();
            } else if (BattleScreen.damageMp[BattleScreen.selectedIndex2] < 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("").append(BattleScreen.damageMp[BattleScreen.selectedIndex2]).toString();
            }
        } else if (BattleScreen.enemyActing) {
            // With an enemy acting in mode 1, each index up to enemies.length is mapped through
            // heroes[i].slot for both the flag and the amounts.
            if (BattleScreen.battleMode != 0 && BattleScreen.battleMode != 4) {
                for (int i = 0; i < BattleScreen.enemies.length; i++) {
                    if (BattleScreen.defenseIgnored[BattleScreen.heroes[i].slot]) {
                        BattleScreen.labels[BattleScreen.heroes[i].slot] = "未命中";
                    } else {
                        int slot = BattleScreen.heroes[i].slot;
                        if (BattleScreen.allyDamage[slot] > 0) {
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+").append(BattleScreen.allyDamage[slot]).toString();
                        } else if (BattleScreen.allyDamage[slot] < 0) {
                            BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("").append(BattleScreen.allyDamage[slot]).toString();
                        }
                        if (BattleScreen.healMp[slot] > 0) {
                            BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+").append(BattleScreen.healMp[slot]).toString();
                        } else if (BattleScreen.healMp[slot] < 0) {
                            BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("").append(BattleScreen.healMp[slot]).toString();
                        }
                    }
                }
                return;
            }
            // Modes 0 and 4 with an enemy acting label only the slot of heroes[hoverIndex]. A miss
            // there returns before any number is added.
            if (BattleScreen.defenseIgnored[BattleScreen.heroes[BattleScreen.hoverIndex].slot]) {
                BattleScreen.labels[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = "未命中";
                return;
            }
            int slot = BattleScreen.heroes[BattleScreen.hoverIndex].slot;
            if (BattleScreen.allyDamage[slot] > 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("+").append(BattleScreen.allyDamage[slot]).toString();
            } else if (BattleScreen.allyDamage[slot] < 0) {
                BattleScreen.labels[slot] = new StringBuffer().append(BattleScreen.labels[slot]).append("").append(BattleScreen.allyDamage[slot]).toString();
            }
            if (BattleScreen.healMp[slot] > 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("+").append(BattleScreen.healMp[slot]).toString();
            } else if (BattleScreen.healMp[slot] < 0) {
                BattleScreen.bottomLabels[slot] = new StringBuffer().append(BattleScreen.bottomLabels[slot]).append("").append(BattleScreen.healMp[slot]).toString();
            }
        }
    }

    // phase 0: the acting hero strikes the selected enemy; phase 1: the acting enemy strikes a hero
    static void performAction(int phase) {
        // The critical flag and all result arrays are cleared first, so the caller only sees this
        // attack's outcome. The splash flags are only set to true further down, never cleared
        // here.
        BattleScreen.criticalHit = false;
        BattleScreen.defenseIgnored[2] = false;
        BattleScreen.defenseIgnored[1] = false;
        BattleScreen.defenseIgnored[0] = false;
        BattleScreen.damageHp[2] = 0;
        BattleScreen.damageHp[1] = 0;
        BattleScreen.damageHp[0] = 0;
        BattleScreen.allyDamage[2] = 0;
        BattleScreen.allyDamage[1] = 0;
        BattleScreen.allyDamage[0] = 0;
        BattleScreen.healMp[2] = 0;
        BattleScreen.healMp[1] = 0;
        BattleScreen.healMp[0] = 0;
        BattleScreen.damageMp[2] = 0;
        BattleScreen.damageMp[1] = 0;
        BattleScreen.damageMp[0] = 0;
        // In phase 0 the acting hero is heroes[actingHero[0]]. Per-kind tables (heroHit,
        // heroAttack, heroCrit) are indexed by its kind, and the status and proc tables by its
        // slot.
        if (phase == 0) {
            // Each enemy's effective defense is its base defense plus its timed defense change,
            // worked out again on every call. A zeroing proc below therefore only affects this one
            // attack.
            for (int i = 0; i < BattleScreen.enemies.length; i++) {
                BattleScreen.enemyDefense[i] = BattleScreen.enemies[i].defense + BattleScreen.enemyStatusValue[i][BattleScreen.statDefense];
            }
            // Hit chance scaled by the target's dodge, in hundredths of a percent
            if (GameScreen.rollChance((BattleScreen.heroHit[BattleScreen.heroes[BattleScreen.actingHero[0]].kind]
                    + BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][BattleScreen.statHit])
                    * (10000 - (BattleScreen.enemies[BattleScreen.selectedIndex2].dodge
                            + BattleScreen.enemyStatusValue[BattleScreen.selectedIndex2][BattleScreen.statDodge]))
                    / 10000)) {
                // Reached when the hit roll passes. Attack power is the kind's base attack plus
                // the timed attack bonus. For example, 80 base with a +20 bonus gives 100.
                BattleScreen.heroAttackPower = BattleScreen.heroAttack[BattleScreen.heroes[BattleScreen.actingHero[0]].kind]
                        + BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][BattleScreen.statAttack];
                // Proc slot 4 sets the target's defense to 0 for this strike.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][4])) {
                    BattleScreen.enemyDefense[BattleScreen.selectedIndex2] = 0;
                }
                // Proc slot 5 multiplies attack power by heroSkillParam for this hero kind and
                // index 5. This happens before poison and damage are worked out, so both use the
                // larger value.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][5])) {
                    BattleScreen.heroAttackPower *= GameScreen.heroSkillParam(BattleScreen.heroes[BattleScreen.actingHero[0]].kind, 5, -1);
                }
                GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][1]);
                // Proc slot 0 poisons the target for 5 turns, limit 5, with a strength of a
                // quarter of attack power from the right shift. For example, 90 >> 2 gives 22.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][0])) {
                    BattleScreen.enemyStatusTurns[BattleScreen.selectedIndex2][BattleScreen.statPoison] = 5;
                    BattleScreen.enemyStatusLimit[BattleScreen.selectedIndex2][BattleScreen.statPoison] = 5;
                    BattleScreen.enemyStatusValue[BattleScreen.selectedIndex2][BattleScreen.statPoison] = BattleScreen.heroAttackPower >> 2;
                }
                // Raw damage is attack power minus the target's effective defense. For example,
                // 100 - 30 gives 70.
                BattleScreen.damageHp[BattleScreen.selectedIndex2] = BattleScreen.heroAttackPower - BattleScreen.enemyDefense[BattleScreen.selectedIndex2];
                // Damage that is zero or less becomes 1 or 2. Java's % keeps the sign of
                // nextInt(), so the remainder is -1, 0 or 1, abs gives 0 or 1, and +1 gives 1 or
                // 2. This comes before the critical doubling, so a crit can turn it into 2 or 4.
                if (BattleScreen.damageHp[BattleScreen.selectedIndex2] <= 0) {
                    BattleScreen.damageHp[BattleScreen.selectedIndex2] = Math.abs(GameScreen.random.nextInt() % 2) + 1;
                }
                // A critical hit doubles damage with a left shift. For example, 70 becomes 140.
                // The chance is the kind's crit rate plus the timed crit bonus.
                if (GameScreen.rollChance(BattleScreen.heroCrit[BattleScreen.heroes[BattleScreen.actingHero[0]].kind]
                        + BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][BattleScreen.statCrit])) {
                    BattleScreen.criticalHit = true;
                    BattleScreen.damageHp[BattleScreen.selectedIndex2] <<= 1;
                }
                // Proc slot 4... proc slot 3 divides damage by heroSkillParam(kind, 3, -1) and
                // copies the result into all three damageHp entries, so every enemy position takes
                // it. For example, 140 / 2 gives 70 each. If the parameter were 0, the integer
                // division would throw ArithmeticException.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][3])) {
                    BattleScreen.damageHp[BattleScreen.selectedIndex2] /= GameScreen.heroSkillParam(BattleScreen.heroes[BattleScreen.actingHero[0]].kind, 3, -1);
                    BattleScreen.damageHp[0] = BattleScreen.damageHp[BattleScreen.selectedIndex2];
                    BattleScreen.damageHp[1] = BattleScreen.damageHp[BattleScreen.selectedIndex2];
                    BattleScreen.damageHp[2] = BattleScreen.damageHp[BattleScreen.selectedIndex2];
                    BattleScreen.splashHit = true;
                    BattleScreen.heroSplash = true;
                } else {
                    BattleScreen.heroSplash = false;
                }
                // Proc slot 2 takes a share of the final damage as HP drain. This runs after the
                // crit and splash steps, so it uses the damage actually dealt. For example, 140 /
                // 4 gives 35.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][2])) {
                    BattleScreen.heroDrainHpAmount = BattleScreen.damageHp[BattleScreen.selectedIndex2]
                            / GameScreen.heroSkillParam(BattleScreen.heroes[BattleScreen.actingHero[0]].kind, 2, -1);
                    BattleScreen.heroDrainHp = true;
                } else {
                    BattleScreen.heroDrainHp = false;
                }
                // Proc slot 6 drains MP. The amount is capped at the target's current power, so 50
                // against an enemy with 30 drains 30 and leaves the enemy at 0 rather than below
                // it.
                if (GameScreen.rollChance(BattleScreen.heroProcChance[BattleScreen.heroes[BattleScreen.actingHero[0]].slot][6])) {
                    if ((BattleScreen.heroDrainMpAmount = GameScreen.heroSkillParam(BattleScreen.heroes[BattleScreen.actingHero[0]].kind, 6, -1))
                            > BattleScreen.enemies[BattleScreen.selectedIndex2].power) {
                        BattleScreen.heroDrainMpAmount = BattleScreen.enemies[BattleScreen.selectedIndex2].power;
                    }
                    BattleScreen.enemies[BattleScreen.selectedIndex2].power -= BattleScreen.heroDrainMpAmount;
                    BattleScreen.heroDrainMp = true;
                    // Both MP branches return, so a hit never reaches the miss flag below.
                    return;
                }
                BattleScreen.heroDrainMp = false;
                return;
            }
            // A failed hit roll marks the target as missed. Its damage stays 0 from the reset at
            // the top.
            BattleScreen.defenseIgnored[BattleScreen.selectedIndex2] = true;
            return;
        }
        // In phase 1 the acting enemy is enemies[actingEnemy[0]] and the target hero is
        // heroes[hoverIndex]. Defense values and damage are stored by that hero's slot.
        if (phase == 1) {
            for (int i = 0; i < BattleScreen.heroes.length; i++) {
                // Each hero's defense starts from its kind's base. The timed defense bonus is only
                // added while its turn count is above 0, so a leftover value with 0 turns is
                // ignored.
                BattleScreen.heroDefensePower[BattleScreen.heroes[i].slot] = BattleScreen.heroDefense[BattleScreen.heroes[i].kind];
                if (BattleScreen.heroStatusTurns[BattleScreen.heroes[i].slot][BattleScreen.statDefense] > 0) {
                    BattleScreen.heroDefensePower[BattleScreen.heroes[i].slot] += BattleScreen.heroStatusValue[BattleScreen.heroes[i].slot][BattleScreen.statDefense];
                }
            }
            // The enemy hit roll uses the same form as the hero side: (hit + hit bonus) * (10000 -
            // hero dodge - dodge bonus) / 10000. For example, hit 8000 against dodge 2500 passes
            // 8000 * 7500 / 10000 = 6000.
            if (GameScreen.rollChance((BattleScreen.enemies[BattleScreen.actingEnemy[0]].hit
                    + BattleScreen.enemyStatusValue[BattleScreen.actingEnemy[0]][BattleScreen.statHit])
                    * (10000 - (BattleScreen.heroDodge[BattleScreen.heroes[BattleScreen.hoverIndex].kind]
                            + BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statDodge]))
                    / 10000)) {
                // Enemy attack power is the enemy's damage stat plus its timed attack change.
                BattleScreen.enemyAttackPower = BattleScreen.enemies[BattleScreen.actingEnemy[0]].damage
                        + BattleScreen.enemyStatusValue[BattleScreen.actingEnemy[0]][BattleScreen.statAttack];
                // The enemy proc table is a flat array indexed by proc number, not by enemy. Slot
                // 4 sets the target hero's defense to 0 for this strike.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[4])) {
                    BattleScreen.heroDefensePower[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = 0;
                }
                // Enemy proc slot 5 always doubles attack power, unlike the hero side, which uses
                // a per-kind multiplier.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[5])) {
                    BattleScreen.enemyAttackPower <<= 1;
                }
                GameScreen.rollChance(BattleScreen.enemyProcChance[1]);
                // Raw damage is attack power minus the hero's effective defense, stored at the
                // hero's slot.
                BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = BattleScreen.enemyAttackPower
                        - BattleScreen.heroDefensePower[BattleScreen.heroes[BattleScreen.hoverIndex].slot];
                // A defending hero takes half, using integer division. For example, 45 becomes 22.
                // This happens before the critical doubling, so a crit on a defending hero gives
                // back about the undefended amount.
                if (BattleScreen.heroDefending[BattleScreen.heroes[BattleScreen.hoverIndex].slot]) {
                    BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] / 2;
                }
                // A critical hit doubles the damage after the halving, using the enemy's crit rate
                // plus its timed crit change.
                if (GameScreen.rollChance(BattleScreen.enemies[BattleScreen.actingEnemy[0]].crit
                        + BattleScreen.enemyStatusValue[BattleScreen.actingEnemy[0]][BattleScreen.statCrit])) {
                    BattleScreen.criticalHit = true;
                    BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] <<= 1;
                }
                // The floor comes after halving and the crit, unlike the hero side. Damage of zero
                // or less becomes a value from 1 to 10, as abs(nextInt() % 10) is 0 to 9.
                if (BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] <= 0) {
                    BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = Math.abs(GameScreen.random.nextInt() % 10) + 1;
                }
                // Proc slot 0 poisons the hero for 5 turns, limit 5, with a strength of a quarter
                // of the enemy's attack power. This uses the doubled value if slot 5 fired.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[0])) {
                    BattleScreen.heroStatusTurns[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = 5;
                    BattleScreen.heroStatusLimit[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = 5;
                    BattleScreen.heroStatusValue[BattleScreen.heroes[BattleScreen.hoverIndex].slot][BattleScreen.statPoison] = BattleScreen.enemyAttackPower >> 2;
                }
                // Proc slot 3 divides the damage by enemySkillParam(3, enemyLevel) and copies it
                // to all three allyDamage entries, so every hero slot takes the same amount.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[3])) {
                    BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot] /= GameScreen.enemySkillParam(3, BattleScreen.enemyLevel);
                    BattleScreen.allyDamage[0] = BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot];
                    BattleScreen.allyDamage[1] = BattleScreen.allyDamage[0];
                    BattleScreen.allyDamage[2] = BattleScreen.allyDamage[1];
                    BattleScreen.splashHit = true;
                    BattleScreen.enemySplash = true;
                } else {
                    BattleScreen.enemySplash = false;
                }
                // Proc slot 2 drains HP equal to the final damage divided by enemySkillParam(2,
                // enemyLevel). For example, 60 / 3 gives 20.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[2])) {
                    BattleScreen.enemyDrainHpAmount = BattleScreen.allyDamage[BattleScreen.heroes[BattleScreen.hoverIndex].slot]
                            / GameScreen.enemySkillParam(2, BattleScreen.enemyLevel);
                    BattleScreen.enemyDrainHp = true;
                } else {
                    BattleScreen.enemyDrainHp = false;
                }
                // Proc slot 6 drains MP from the hero's kind, capped at that hero's current MP, so
                // it never takes it below what is there.
                if (GameScreen.rollChance(BattleScreen.enemyProcChance[6])) {
                    if ((BattleScreen.enemyDrainMpAmount = GameScreen.enemySkillParam(6, BattleScreen.enemyLevel))
                            > BattleScreen.heroMp[BattleScreen.heroes[BattleScreen.hoverIndex].kind]) {
                        BattleScreen.enemyDrainMpAmount = BattleScreen.heroMp[BattleScreen.heroes[BattleScreen.hoverIndex].kind];
                    }
                    BattleScreen.heroMp[BattleScreen.heroes[BattleScreen.hoverIndex].kind] -= BattleScreen.enemyDrainMpAmount;
                    BattleScreen.enemyDrainMp = true;
                    return;
                }
                BattleScreen.enemyDrainMp = false;
                return;
            }
            // A failed hit roll marks the target hero's slot as missed. allyDamage stays 0 from
            // the reset at the top.
            BattleScreen.defenseIgnored[BattleScreen.heroes[BattleScreen.hoverIndex].slot] = true;
        }
    }

}
