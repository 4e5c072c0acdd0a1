/**
 * The game's strings and fixed tables. Widths assume the small font at about 12 px per Chinese
 * character on the 240 px screen; each group notes the box or slicing its caller gives it.
 */
public final class GameTables {

    /**
     * Starting loyalty per power id. CityGameScreen copies it, so this array stays as written.
     */
    public static byte[] defaultLoyalty = { 70, 65, 80 };

    /** Indexed by position; the comments name the place each entry is shown. */
    public String[] texts = {
        // 0: after the target city in the transfer screen, 20 goes before it. Row and number
        // share the line, so "至" + name + "城" stays within four characters.
        "城",
        "",
        "",
        // 3: year suffix of the ending heading.
        "年",
        // 4-9: labels followed directly by a number. A space instead of a colon keeps
        // name + 8 short enough for the transfer screen's first row.
        "人口 ",
        "士兵 ",
        "战马 ",
        "武将 ",
        "金钱 ",
        "粮草 ",
        // 10, 11: around a city name in titles.
        "【",
        "】",
        // 12: flashing banner before an inspection result.
        "四处巡视",
        // 13: after the name of a city taking its automatic step.
        "正在行动",
        // 14, 16, 17, 18: subtitles inserted into 37 (attack, info, persuade, transport).
        "出征",
        "",
        "查看",
        "招揽",
        "运输",
        // 19: banner over the team pick list.
        "请选择出战武将",
        // 20: before the target city in the transfer screen.
        "至",
        // 21, 22: arrows between the two rows of the transfer and market screens.
        "↑",
        "↓",
        // 23: team screen tag (adjust morale); 24 OK; 25 team screen tag (back).
        "士气",
        "确定",
        "返回",
        // 26: transfer screen hint: down moves gold out, up takes it back.
        "下键运金 上键取回 5键完成",
        // 27: cancel.
        "取消",
        // 28: market hint: down buys grain with gold, up sells it.
        "下键买粮 上键卖粮",
        // 29, 30: power and loyalty labels; 31 replaces the power line of an unowned city.
        "势力 ",
        "忠诚 ",
        "无主城池",
        // 32: general list header, spaced to sit over the name, attack and defense columns.
        "武将        攻击     防御",
        // 33: after a city name when it has no generals.
        "城内无武将",
        // 34: vertical title of morale adjustment: 3 characters, then a column of 4.
        "调士气耗金耗粮",
        // 35: vertical title of the team screen, one column of 4.
        "出战队伍",
        // 36: team screen tag (to battle).
        "出战",
        // 37: the action title: its first 3 characters, the subtitle, then characters 3-4.
        "请选择目标",
        // 38: intro banner.
        "建安十四年 群雄逐鹿",
        // 39: before the side's gold and grain in the intro.
        "：",
        // 40: before a captured city's name, with or without a battle.
        "攻占",
        // 41: morale label.
        "士气 ",
        // 42, 43: around the player's city when an AI city attacks it; 44 press a key.
        "敌军进犯",
        "！",
        "按任意键继续",
        // 45: ending prompt.
        "按任意键返回主菜单",
        // 46, 47: around the power name when a general joins an AI city.
        "投奔",
        "麾下",
        // 48 + 3-digit year + 3 must make exactly 11 characters (the heading), so 48 has 7.
        "战役结束于公元",
        // 49 + side + 50 + title + 51 (victory) or 52 (defeat): the ending body.
        "群雄逐鹿多年，",
        "进位",
        "之志终得实现，天下归于一统！",
        "之梦化为泡影，城池尽数失守。"
    };

    /** Event results: a label followed by the amount (0-9), or a whole line (10, 11). */
    public String[] eventTexts = {
        "士兵增加",
        "士兵减少",
        "战马增加",
        "战马减少",
        "粮草增加",
        "粮草减少",
        "金钱增加",
        "金钱减少",
        "忠诚提升",
        "忠诚下降",
        // 10: after the name of a general who joins.
        "前来投奔",
        // 11: nothing found.
        "一切如常"
    };

    /**
     * One row per power id: name, gold and grain totals of its starting cities in /0.city,
     * owner id, free, colour. Rows 1, 0, 2 are the top, middle and bottom bands of the intro,
     * where those sides' cities lie on the map.
     */
    public String[][] powerInfo = {
        { "孙权", "3400", "6200", "0", "", "e03030" },
        { "曹操", "4000", "7500", "1", "", "3060e0" },
        { "刘备", "2800", "5400", "2", "", "30b040" }
    };

    /** Per power: the title its ruler aims for, named in the ending. */
    public String[] rulerTitles = { "吴王", "魏王", "汉中王" };

    /**
     * Command tiles for keys 1-4 and 5-8 in phases 0, 1 and 2. The first character is drawn
     * highlighted and the rest 10 px to its right, which only a digit leaves room for.
     */
    public String[][] affairsCommands = {
        { "1征兵", "2买马", "3交易", "4运输" },
        { "5结束", "6情报", "7巡视", "8系统" }
    };
    public String[][] militaryCommands = {
        { "1操练", "2出征", "3运输", "4交易" },
        { "5结束", "6情报", "7巡视", "8系统" }
    };
    public String[][] personnelCommands = {
        { "1犒赏", "2招揽", "3运输", "4操练" },
        { "5结束", "6情报", "7巡视", "8系统" }
    };

    /** Follow the year in the top button, so each starts with the year character. */
    public String[] phaseNames = { "年春·内政", "年夏·军事", "年秋·人事" };

    /** For faceIndex 20, 22 and 24. */
    public String[] levelNames = { "偏将", "大将", "上将" };

    /** Bands of a city's total morale: none, low, middle, high. */
    public String[] moraleNames = { "无", "低落", "平稳", "高昂" };

    /** Drawn 14 px apart over the city browse; at most 16 characters a line. */
    public String[] helpLines = {
        "【操作说明】",
        "数字键1至8选择指令",
        "方向键移动光标",
        "5键或左软键确认",
        "右软键返回",
        "夺得全部十四城即胜",
        "失去所有城池即败"
    };

    /** Tags in 40 px boxes: two characters each. */
    public String[] ownedMenu = { "选择", "确定", "返回" };
    public String[] candidateMenu = { "切换", "返回" };
    public String[] targetMenu = { "选定", "返回" };
    public String[] systemMenu = { "继续游戏", "保存进度", "主菜单" };

    /** Confirm windows: recruit soldiers, buy horses, train, reward, persuade. */
    public String[] recruitTitle = { "招募新兵入伍", "需金钱100" };
    public String[] horsesTitle = { "购买战马", "需金钱200" };
    public String[] trainTitle = { "操练武将提升士气", "无需花费" };
    public String[] rewardTitle = { "犒赏将士提升忠诚", "需金钱150" };
    public String[] persuadeTitle = { "劝说武将前来归顺", "需金钱500" };

    /** Result lines: city or general name, label, amount. */
    public String recruitSuffix = "募得新兵";
    public String horsesSuffix = "购得战马";
    public String trainSuffix = "士气提升";
    public String rewardPrefix = "将士忠诚提升";

    /** Banner over the list of generals to train. */
    public String pickGeneralLabel = "请选择武将";

    /** After a general's name: joined, refused; after a city's name: it has no generals. */
    public String[] persuadeTexts = { "欣然归顺", "拒绝归顺", "城中没有武将" };

    /** [0] a command lacks gold or a target city, [1] it lacks generals or a target. */
    public String[] flashTexts = { "金钱不足或无目标", "无武将或无目标" };

    /**
     * BattleScreen's texts: title, attacker and defender tags, outcomes; [17] follows a city's
     * name when an AI attack takes it. Free entries are kept so the indexes hold.
     */
    public String[] battleTexts = {
        "两军交战",
        "攻方",
        "守方",
        "击退守军，城池未下",
        "我军出征失利",
        "成功守住城池",
        "", "", "", "", "", "", "", "", "", "", "",
        "失守"
    };

    /** Main menu rows: new game, continue, exit; and the banner when there is no save. */
    public String[] mainMenu = { "开始游戏", "读取进度", "退出游戏" };
    public String noSaveText = "没有存档";

    public GameTables(GameView view) {
        // Everything is fixed at declaration; the view is not needed.
    }
}
