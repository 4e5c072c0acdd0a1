/*
 * Runs the city-mode screen of a turn-based strategy game. drawFrame paints one frame per call by
 * switching on the inherited state field, and onKeyPressed changes that state, the cursors and the
 * city and general data in response to keys. Cities take turns in order through selectCity. A
 * player-owned city gets turnLimit actions, counted down in turns, while any other city goes to
 * state 14, where a general may join it or it may launch an attack. Passing the last city advances
 * phase and, after phase 2, the year. Fields such as cursor, column, frame, targetCity,
 * targetCities, candidateIds, generalsInCity and selectedMask carry selections from the key
 * handler to the drawing code, so most states rely on the state before them having filled these
 * fields.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 策略游戏主界面。
 * <p>
 * 管理整个城市模式的 UI 渲染和状态机，
 * 协调回合推进、武将招募、战斗触发和存读档等系统。
 * </p>
 *
 * <b>核心数据：</b>
 * <ul>
 * <li>{@link #cities}：城市状态数组</li>
 * <li>{@link #generals}：武将列表</li>
 * <li>{@link #loyalty}：各势力忠诚度</li>
 * <li>{@link #phase}：当前指令阶段（0/1/2）</li>
 * <li>{@link #year}：游戏年份</li>
 * <li>{@link #turns}：当前城的行动次数</li>
 * </ul>
 */
public final class CityGameScreen extends GameScreen {

    /** 游戏主面板背景图（对应 "kkk.png"）。 */
    public Image panelImage;
    /**
     * Row index shared by many states: the system menu row, the vertical list row, the power row
     * on the intro (0 to 2) and the confirm/cancel choice (0 or 1) on action screens. Handlers
     * usually reset it to 0 on a state change because each state checks it against its own list
     * length.
     */
    private byte cursor;
    /**
     * One-based number of the city whose turn it is; every lookup uses cities[cityIndex - 1]. It
     * starts at 0, so the intro's selectCity(++cityIndex, ...) begins with city 1.
     */
    public byte cityIndex;
    /**
     * Horizontal choice among the command tags at the bottom of list screens, wrapped at
     * maxCursor. State 28 also stores the chosen candidate's list position here for state 29, and
     * in state 24 selectCity counts key presses in it.
     */
    private byte column;
    /**
     * One mark per entry of generalsInCity, reallocated all-false by loadOwnedGenerals. States 4
     * and 33 toggle marks here, at most 5 at a time.
     */
    private boolean[] selectedMask;
    /**
     * General ids of the team being prepared, built from the marks in state 4 or by startBattle.
     * drawStatusBar lists them, and the morale keys in state 6 index this array by cursor.
     */
    public byte[] selectedIds;
    /**
     * General ids found in targetCity by collectCandidates. State 24 sets it to null when the city
     * has none, which makes drawGeneralList show the empty-city text.
     */
    private byte[] candidateIds;
    private int candidateCount;
    /**
     * Number of marked generals when the team was built in state 4; state 5 wraps cursor within
     * this count.
     */
    private int selectedMaskCount;
    /**
     * Sum of morale.value over the owned generals of the current city, set by loadOwnedGenerals
     * and shown on the command screen.
     */
    private int totalMorale;
    /**
     * Amount produced by the last confirmed action, shown in the result text of states 10, 12, 17
     * and 22.
     */
    private int resultAmount;
    /**
     * Actions left for the current city. The command screen draws one check icon per action and
     * moves to the next city once this reaches zero or below.
     */
    public int turns;
    /**
     * Latched to true the first time buildCampaignText returns text, and never cleared in this
     * class.
     */
    private boolean campaignOver;
    /** 为真时 resume 不重新加载资源。 */
    public boolean skipReload;

    // 交易相关
    private byte exchangeMode;
    /**
     * Direction of the state-34 gold transfer: 1 moves gold from this city to targetCity, 0 moves
     * it back, and 2, set on key release, does nothing.
     */
    private byte goldExchangeMode;
    /**
     * Working copies of the current city's gold and grain for the market in state 13. The city is
     * updated from them only when the trade is confirmed with cursor 0, so cancelling discards
     * every step.
     */
    public int goldStock;
    public int grainStock;
    /**
     * Gold moved to targetCity so far on this visit to state 34. It limits how much transferGold
     * can take back, and both entries to state 34 reset it to 0.
     */
    public int goldMoved;

    // ── 报警/提示标记 ────────────────────────────────────────────
    public boolean showWarning;
    /**
     * In states 15, 24, 27 and 32, shows message for 6 frames, then returns to the phase's command
     * state.
     */
    public boolean flashFlag;
    /**
     * Same as showWarning but with flashTexts[1]. Both flags count on the shared frame field.
     */
    public boolean showMessage;
    /**
     * In state 37, false while the attack prompt waits for a key. It becomes true after a city is
     * taken without battle, so a banner shows for 6 frames before state 14 resumes.
     */
    public boolean confirmPending;
    /**
     * Runs the two-stage event banner in state 23. When that ends, one action is spent and the
     * command state returns.
     */
    public boolean confirmDialog;
    /**
     * Draws helpLines over the map-selection screens. Only selectCity's key path sets or clears
     * it.
     */
    public boolean showList;

    /**
     * Shown before phaseLabel in the header, and incremented when selectCity wraps phase from 2
     * back to 0.
     */
    public short year;
    /** 当前指令阶段（0/1/2）。 */
    public byte phase;
    /**
     * Text for phase from getPhaseLabel, refreshed when phase changes and in loadImages.
     * releaseImages sets it to null.
     */
    public String phaseLabel;

    // ── 通用消息缓冲 ────────────────────────────────────────────
    public String message;
    /**
     * Morale label for targetCity from getMoraleLabel, set on entering state 25 and drawn by
     * drawCityInfo.
     */
    public String detail;

    // ── 引用主游戏视图 ──────────────────────────────────────────
    private GameView game;

    /**
     * Lists such as generalsInCity and candidateIds hold General.id values and are later used as
     * indexes into this array. Those lookups reach the intended general only while each id equals
     * its position.
     */
    public General[] generals;
    /** 城市状态数组。 */
    public City[] cities;

    /**
     * One-based number of the city chosen as the target of an attack, move, gold transfer,
     * information view or persuasion.
     */
    public byte targetCity;
    /** 势力信息表。 */
    public String[][] powerInfo;
    /**
     * Power id of the player, used as an index into powerInfo, loyalty and rulerTitles and
     * compared with City.owner. The intro sets it from powerInfo[pindex][3].
     */
    public byte playerPower;

    /**
     * General id picked in state 31, whose morale is trained in state 16 and named in state 17.
     */
    private byte candidateIndex;
    /**
     * Highest column on the current list screen, taken from the length of that screen's menu on
     * entry.
     */
    private byte maxCursor;
    /** 各势力的忠诚度。 */
    private byte[] loyalty;
    /**
     * Ids of the owned generals in the city last passed to loadOwnedGenerals, in the order of the
     * generals array.
     */
    private byte[] generalsInCity;
    /**
     * Count of entries in generalsInCity, also used to decide whether the command screen allows
     * general-based actions.
     */
    private int generalCount;
    /**
     * One-based city numbers offered on the map-selection screens. drawActionTitle and the state
     * 15/24/27/32 handlers index it by cursor.
     */
    private byte[] targetCities;

    // ── 构造器 ──────────────────────────────────────────────────
    /**
     * 构造城市游戏界面，加载面板图和默认忠诚度。
     * @param owner GameView 主控制器引用
     */
    public CityGameScreen(GameView owner) {
        // Every drawing call goes through this reference, which also supplies the text tables and
        // the shared images.
        game = owner;
        // If the panel image cannot be read, the exception is ignored and panelImage stays null.
        try {
            panelImage = Image.createImage("/kkk.png");
        } catch (IOException e) {
        }

        // Starting on row 1 makes the intro show power row 0 first, through the cursor-to-row
        // mapping in drawIntro.
        cursor = 1;
        phase = 0;
        year = 209;

        // State 8 is the intro. drawFrame skips the city HUD and clampCityStats there, because
        // cityIndex is still 0.
        state = 8;
        cityIndex = 0;

        powerInfo = owner.tables.powerInfo;

        // Copies the default loyalty values one by one, so later changes to this array leave
        // GameTables.defaultLoyalty unchanged.
        loyalty = new byte[GameTables.defaultLoyalty.length];
        for (int i = 0; i < loyalty.length; ++i) {
            loyalty[i] = GameTables.defaultLoyalty[i];
        }

    }

    // ── 主渲染循环 ──────────────────────────────────────────────

    /**
     * 主渲染：清屏后绘制 HUD 和背景，再按状态机分发到对应绘制方法。
     */
    public final void drawFrame() {

        // The lower band starting at y 208 is cleared and covered with the panel image at the
        // start of every frame, before any state draws on top.
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 208, 240, 112);
        game.graphics.drawImage(panelImage, 0, 208, 0);

        // clampCityStats reads cities[cityIndex - 1], so it runs only outside the intro. The map
        // backdrop is drawn here for every non-intro state.
        if (state != 8) {
            this.clampCityStats();
            game.drawImageClipped(0, 0, game.mainScreen.introImage.getWidth(), game.mainScreen.introImage.getHeight(), 0, 0, game.mainScreen.introImage);
        }

        // The ending check runs every frame. Once it fires, campaignOver pins state to 38 for good,
        // overriding whatever state the key handlers set.
        if (!campaignOver) {
            if (buildCampaignText() != null) {
                campaignOver = true;
                state = 38;
            }
        } else {
            state = 38;
        }

        // Each case paints one screen. Most cases advance frame themselves and use it both as an
        // animation clock and as a timer that ends their state.
        switch (state) {

        // States 0, 1 and 2 are the command screens for phases 0, 1 and 2 (state = phase), and 23
        // is the event screen opened by key 55.
        case 0:
        case 1:
        case 2:
        case 23:

            // When the city has no actions left, the next city is selected and drawing stops for
            // this frame. ++cityIndex plus selectCity's wrap handles passing the last city.
            if (turns <= 0) {
                frame = 0;
                selectCity(++cityIndex, false, 0);
                return;
            }
            game.drawRoundButton(new StringBuffer().append(year).append(phaseLabel).toString(),
                    1, 0, 130, 20, 16, 20);

            // The event screen replaces the statistics window with tiled background and the event
            // picture.
            if (state != 23) {
                drawWindow(0, 22, 130, 180);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[10])
                        .append(cities[cityIndex - 1].name)
                        .append(game.tables.texts[11]).toString(), 16, 24,
                        0);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[4])
                        .append(cities[cityIndex - 1].population).toString(), 5, 44,
                        0);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[5])
                        .append(cities[cityIndex - 1].soldiers).toString(), 5, 63,
                        0);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[6])
                        .append(cities[cityIndex - 1].horses).toString(), 5, 82, 0);
                game.graphics.drawString(
                        new StringBuffer().append(game.tables.texts[41]).append(totalMorale).toString(),
                        5, 101, 0);
                game.graphics.drawString(
                        new StringBuffer().append(game.tables.texts[7]).append(generalCount)
                                .toString(), 5, 120, 0);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[8])
                        .append(cities[cityIndex - 1].gold).toString(), 5, 139, 0);
                game.graphics.drawString(new StringBuffer()
                        .append(game.tables.texts[9])
                        .append(cities[cityIndex - 1].grain).toString(), 5, 158, 0);
                // One check icon per remaining action, 7 px apart. For example, turns = 3 draws
                // icons at x 5, 12 and 19.
                for (int i = 0; i < turns; ++i) {
                    game.drawImageClipped(5 + i * 7, 177, game.mainScreen.checkIcon.getWidth(), game.mainScreen.checkIcon
                            .getHeight(), 0, 0, game.mainScreen.checkIcon);
                }
            } else {
                drawTiledBackground(0, 0, screenWidth, screenHeight);
                game.drawImageClipped(screenWidth / 2 - game.mainScreen.eventImage.getWidth() / 2,
                        screenHeight / 2 - game.mainScreen.eventImage.getHeight() - 15,
                        game.mainScreen.eventImage.getWidth(), game.mainScreen.eventImage.getHeight(), 0, 0,
                        game.mainScreen.eventImage);
            }
            // The command grid is chosen by state, not phase, so state 23 draws no grid.
            if (state == 0) {
                drawColoredNames(game.tables.affairsCommands);
            } else if (state == 1) {
                drawColoredNames(game.tables.militaryCommands);
            } else if (state == 2) {
                drawColoredNames(game.tables.personnelCommands);
            }

            // Both banners count on the shared frame and reset it after frame reaches 7, so each
            // stays up for 6 frames.
            if (showWarning) {
                ++frame;
                if (frame < 7) {
                    drawBanner(game.tables.flashTexts[0], false);
                } else {
                    showWarning = false;
                    frame = 0;
                }
            }

            if (showMessage) {
                ++frame;
                if (frame < 7) {
                    drawBanner(game.tables.flashTexts[1], false);
                } else {
                    showMessage = false;
                    frame = 0;
                }
            }

            // frame starts at 0 from the key handler. Frames 1 to 6 flash texts[12], frames 7 to
            // 11 show the event result in message, and at frame 12 one action is spent and the
            // command state returns.
            if (state == 23 && confirmDialog) {
                ++frame;

                if (frame < 7) {
                    drawBanner(game.tables.texts[12], true);
                } else if (frame < 12) {
                    drawBanner(message, false);
                } else {
                    confirmDialog = false;
                    --turns;
                    frame = 0;
                    state = phase;
                }
            }
            break;

        // Team selection before an attack; the prompt banner flashes over the list during the
        // first 6 frames.
        case 4:
            if (frame < 7) {
                drawBanner(game.tables.texts[19], true);
            }
            drawGeneralList(generalsInCity, game.tables.ownedMenu, true);
            ++frame;
            break;

        // Team editing (5), morale adjustment (6) and the march confirmation (7) share one layout;
        // drawStatusBar advances frame itself.
        case 5:
        case 6:
        case 7:
            drawStatusBar();
            break;

        case 8:
            drawIntro();
            break;

        // Soldier recruitment: 9 asks for confirmation and 10 shows the result. drawCityList
        // returns to the command state once state 10 has passed frame 17.
        case 9:
        case 10:
            ++frame;
            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityList(game.tables.recruitTitle,
                    new StringBuffer()
                            .append(cities[cityIndex - 1].name)
                            .append(game.tables.recruitSuffix)
                            .append(resultAmount)
                            .toString(), 10, game.mainScreen.actionPortraitA);
            break;

        // Horse purchase, laid out the same way as recruitment, with 12 as the result state.
        case 11:
        case 12:
            ++frame;
            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityList(game.tables.horsesTitle,
                    new StringBuffer()
                            .append(cities[cityIndex - 1].name)
                            .append(game.tables.horsesSuffix)
                            .append(resultAmount)
                            .toString(), 12, game.mainScreen.actionPortraitB);
            break;

        // exchangeGrainGold runs before drawing, so each frame a direction key is held performs
        // one trade step.
        case 13: // 物资交换
            ++frame;
            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            exchangeGrainGold();
            drawMarketScreen();
            break;

        // State 14 is the turn of a city the player does not own, and 39 shows what happened
        // there. Frames 1 to 4 show a label; at frame 5 the city acts or the next city is
        // selected.
        case 14:
        case 39:
            ++frame;
            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityMarkers();

            if (frame < 5) {
                if (state == 39) {
                    game.drawPolygonLabel(message, 35, screenHeight - 60,
                            screenWidth, 30);
                } else {
                    game.drawPolygonLabel(new StringBuffer()
                            .append(cities[cityIndex - 1].name)
                            .append(game.tables.texts[13]).toString(), 35,
                            screenHeight - 60, screenWidth, 30);
                }
            } else {
                // Only state 14 acts here. A general joining shows its text in state 39, and in
                // phase 1 a successful canAssignTargets opens the attack prompt in state 37.
                // Otherwise, and after state 39, play moves to the next city.
                if (state == 14) {
                    message = recruitGeneral();
                    if (message != null) {
                        frame = 0;
                        state = 39;
                        break;
                    }

                    if (phase == 1) {
                        if (canAssignTargets()) {
                            frame = 0;
                            state = 37;
                            break;
                        }
                    }
                }

                // Selecting cities.length + 1 makes selectCity wrap to city 1 and advance the
                // phase.
                selectCity((byte) (cityIndex + 1), false, 0);
            }

            break;

        // Map target screens for attack (15), city information (24), persuasion (27) and moving
        // generals (32). They differ only in the subtitle built into the header.
        case 15:
        case 24:
        case 27:
        case 32: {
            String subTitle = "";

            if (state == 15) {
                subTitle = game.tables.texts[14];
            } else if (state == 24) {
                subTitle = game.tables.texts[16];
            } else if (state == 27) {
                subTitle = game.tables.texts[17];
            } else if (state == 32) {
                subTitle = game.tables.texts[18];
            }

            drawActionTitle(subTitle);

            // Runs the message set by a failed or finished selection for 6 frames, then returns to
            // the command state.
            if (flashFlag) {
                if (frame < 7) {
                    drawBanner(message, false);
                } else {
                    flashFlag = false;
                    frame = 0;
                    state = phase;
                }
            }
            if (showList) {
                for (int i = 0; i < game.tables.helpLines.length; ++i) {
                    game.graphics.drawString(game.tables.helpLines[i], 10, 10 + i * 14, 0);
                }
            }

            // frame also drives the bobbing pointer in drawActionTitle, so it advances even when
            // no banner is shown.
            ++frame;
            break;
        }

        // Training: 16 confirms and 17 shows the morale gained by the general picked in state 31.
        case 16:
        case 17:

            ++frame;

            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityList(game.tables.trainTitle,
                    new StringBuffer()
                            .append(generals[candidateIndex].name)
                            .append(game.tables.trainSuffix)
                            .append(resultAmount)
                            .toString(), 17, game.mainScreen.actionPortraitC);
            break;

        // Reward: 21 confirms the gold spend and 22 shows the loyalty gained.
        case 21:
        case 22:

            ++frame;

            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);

            drawCityList(game.tables.rewardTitle,
                    new StringBuffer()
                            .append(game.tables.rewardPrefix)
                            .append(resultAmount).toString(), 22,
                    game.mainScreen.actionPortraitD);
            break;

        // Generals found in the target city for the information view. candidateIds may be null
        // here, which draws the empty-city text instead of rows.
        case 25:
            drawGeneralList(candidateIds, game.tables.candidateMenu, false);
            ++frame;
            break;
        case 26:
            drawCityInfo();
            break;

        // Persuasion target list; the chosen row becomes column before state 29.
        case 28:
            drawGeneralList(candidateIds, game.tables.targetMenu, false);
            ++frame;
            break;

        // Persuasion: 29 confirms the 500 gold spend and 30 shows the success or failure text left
        // in message by the key handler.
        case 29:
        case 30:

            ++frame;

            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityList(game.tables.persuadeTitle, message, 30,
                    game.mainScreen.actionPortraitE);
            break;

        // Picks one of the city's own generals to train; the banner flashes over the list during
        // the first 6 frames.
        case 31:
            drawGeneralList(generalsInCity, game.tables.targetMenu,
                    false);
            if (frame < 7) {
                drawBanner(game.tables.pickGeneralLabel, true);
            }
            ++frame;
            break;

        // Marks generals of the current city to move to targetCity.
        case 33:
            drawGeneralList(generalsInCity, game.tables.ownedMenu, true);
            ++frame;
            break;

        // transferGold runs before drawing, so a held direction key moves 10 gold per frame.
        case 34:
            transferGold();
            drawTradeScreen();
            ++frame;
            break;

        case 35: // 系统菜单
            ++frame;
            // The menu box height follows the number of systemMenu entries, 20 px per row plus 14.
            game.drawRoundButton(null, screenWidth - 58 - 30, -10, 98,
                    game.tables.systemMenu.length * 20 + 14, 16, 4);
            game.drawImageClipped(screenWidth - 56 - 30, 4 + cursor * 20,
                    game.mainScreen.cursorIcon.getWidth(),
                    game.mainScreen.cursorIcon.getHeight(), 0, 0,
                    game.mainScreen.cursorIcon);
            for (int i = 0; i < game.tables.systemMenu.length; ++i) {
                game.graphics.drawString(game.tables.systemMenu[i],
                        screenWidth - 50 - 30, 2 + i * 20, 0);
            }
            break;

        // The save itself already ran in the key handler. This state only draws a 20-step progress
        // bar, then returns to the command state at frame 21.
        case 36: // 保存
            ++frame;
            if (frame < 21) {
                drawProgressBar(frame, 20);
            } else {
                frame = 0;
                state = phase;
            }
            break;

        // The prompt names targetCities[0], the same city canAssignTargets copied into targetCity.
        // After a capture without battle, the banner runs for 6 frames and state 14 resumes with
        // frame 0.
        case 37:
            ++frame;
            game.drawRoundButton(
                    new StringBuffer().append(year).append(phaseLabel).toString(), 1, 0,
                    130, 20, 16, 4);
            drawCityMarkers();
            if (!confirmPending) {
                drawBanner(new StringBuffer().append(game.tables.texts[42])
                        .append(cities[targetCities[0] - 1].name)
                        .append(game.tables.texts[43]).toString(), true);
                game.drawPolygonLabel(game.tables.texts[44], 35,
                        screenHeight - 60, screenWidth, 30);
            } else {
                if (frame < 7) {
                    drawBanner(new StringBuffer().append(
                            cities[targetCity - 1].name).append(" ").append(
                            game.tables.battleTexts[17]).toString(), true);
                } else {
                    confirmPending = false;
                    frame = 0;
                    state = 14;
                }
            }

            break;
        // The ending screen redraws the text from buildCampaignText each frame; keys work again
        // once frame passes 5.
        case 38: // 战役结束
            ++frame;
            drawDialog(buildCampaignText());
            break;

        default:
            break;
        }

    }

    /**
     * Draws the first 11 characters as the title line and the rest in lines of 8, so title must
     * hold at least 11 characters. For a 20-character body, 20 / 8 + 1 = 3 lines cover characters
     * 0 to 7, 8 to 15 and 16 to 19.
     */
    private void drawDialog(String title) {
        game.drawPolygonLabel(null, 0, 0, screenWidth, screenHeight);
        game.graphics.setColor(16777215);
        game.graphics.drawString(title.substring(0, 11), 60, 20, 0);

        String mainText = title.substring(11);

        // 正文每行 8 个字
        for (int i = 0; i < mainText.length() / 8 + 1; ++i) {
            int j;
            // The last line is cut to the end of the text. When the length is a multiple of 8, the
            // extra line is an empty substring.
            if ((j = i * 8 + 8) > mainText.length()) {
                j = mainText.length();
            }
            game.graphics.drawString(mainText.substring(i * 8, j), 48, 44 + i
                    * 20, 0);
        }

        // The continue prompt is hidden while frame / 3 % 10 is 0, that is for frames 0 to 2 of
        // every 30, which makes it blink.
        if (frame / 3 % 10 != 0) {
            game.drawPolygonLabel(game.tables.texts[45], 35,
                    screenHeight - 60, screenWidth, 30);
        }
    }

    /** 玩家失去全部城市或占领 14 座城市时返回结束文本，否则返回 null。 */
    private String buildCampaignText() {
        // Counts the player's cities. Zero gives the defeat text ending in texts[52], and exactly
        // 14 gives the text ending in texts[51]; any other count gives null. drawFrame calls this
        // every frame, which is how the campaign ends.
        int i = 0;
        String statusText = null;
        for (int j = 0; j < cities.length; ++j) {
            if (cities[j].owner == playerPower) {
                ++i;
            }
        }
        if (i == 0) {
            statusText = new StringBuffer()
                    .append(game.tables.texts[48])
                    .append(year)
                    .append(game.tables.texts[3])
                    .append(game.tables.texts[49])
                    .append(powerInfo[playerPower][0])
                    .append(game.tables.texts[50])
                    .append(game.tables.rulerTitles[playerPower])
                    .append(game.tables.texts[52])
                    .toString();
        } else if (i == 14) {
            statusText = new StringBuffer()
                    .append(game.tables.texts[48])
                    .append(year)
                    .append(game.tables.texts[3])
                    .append(game.tables.texts[49])
                    .append(powerInfo[playerPower][0])
                    .append(game.tables.texts[50])
                    .append(game.tables.rulerTitles[playerPower])
                    .append(game.tables.texts[51])
                    .toString();
        }
        return statusText;
    }

    // ── 城市资源约束 ────────────────────────────────────────────

    /**
     * 将当前城市的粮食、金钱、兵员和马匹限制在合法范围内：
     * grain 0‑9999、gold 0‑9999、soldiers 0‑999、horses 0‑999。
     */
    private void clampCityStats() {
        // Only the current city is clamped, and only while drawFrame is outside the intro. Other
        // cities can hold values outside these ranges until they become current.
        if (cities[cityIndex - 1].grain < 0) {
            cities[cityIndex - 1].grain = 0;
        } else if (cities[cityIndex - 1].grain > 9999) {
            cities[cityIndex - 1].grain = 9999;
        }

        if (cities[cityIndex - 1].gold < 0) {
            cities[cityIndex - 1].gold = 0;
        } else if (cities[cityIndex - 1].gold > 9999) {
            cities[cityIndex - 1].gold = 9999;
        }

        if (cities[cityIndex - 1].soldiers < 0) {
            cities[cityIndex - 1].soldiers = 0;
        } else if (cities[cityIndex - 1].soldiers > 999) {
            cities[cityIndex - 1].soldiers = 999;
        }

        if (cities[cityIndex - 1].horses < 0) {
            cities[cityIndex - 1].horses = 0;
        } else if (cities[cityIndex - 1].horses > 999) {
            cities[cityIndex - 1].horses = 999;
        }
    }

    /**
     * Counts cities not owned by the player, unowned ones (owner -1) included. recruitGeneral and
     * canAssignTargets use the count as the upper bound of their random rolls.
     */
    private int countForeignCities() {
        int i = 0;
        for (int j = 0; j < cities.length; ++j) {
            if (cities[j].owner != playerPower) {
                ++i;
            }
        }
        return i;
    }

    // ── 各种功能方法 ────────────────────────────────────────────

    /**
     * 尝试自动招募当前城中的在野武将。
     * 条件：随机数命中 + 当前城有在野武将
     * @return 招募结果描述或 null
     */
    private String recruitGeneral() {
        String resultText = null;
        // A roll equal to 1 is needed before any general is looked for, and randomInt decides the
        // odds. A missed roll returns null with nothing changed.
        if (game.randomInt(1, countForeignCities()) == 1) {
            for (int i = 0; i < generals.length; ++i) {
                // Only the first unowned general found in this city joins, and takes the city's
                // owner. A city that nobody owns takes in nobody.
                if (generals[i].cityId == cityIndex && generals[i].ownerId == -1
                        && cities[cityIndex - 1].owner != -1) {
                    // The joining general takes the owner of the city and gets a morale boost of
                    // randomInt(0, 8) * 100 through applyGrowth, if below 800. The returned text
                    // names the general and the new power.
                    generals[i].ownerId = cities[cityIndex - 1].owner;
                    byte one[] = new byte[1];
                    one[0] = (byte) i;
                    applyGrowth(one, 0, 8);
                    resultText = new StringBuffer().append(
                            generals[i].name).append(
                            game.tables.texts[46]).append(powerInfo[generals[i].ownerId][0]).append(
                            game.tables.texts[47]).toString();
                    return resultText;
                }
            }
        }

        return resultText;
    }

    /**
     * 检查邻城中是否有己方城市且本城有武将，再随机决定是否出阵。
     * @return true 表示触发出阵
     */
    private boolean canAssignTargets() {
        // targetCity must equal cityIndex while collectCandidates runs, so that up to 5 owned
        // generals of this city fill candidateIds as the attacking force. hasTargetCities(false)
        // has already filled targetCities with neighbouring player cities.
        boolean result = false;
        boolean b0 = hasTargetCities(false);
        targetCity = cityIndex;
        boolean b1 = collectCandidates((byte) 0);
        // Both checks run before the result is used, so targetCities and candidateIds are
        // refreshed even when no attack follows. targetCity is changed to the first player
        // neighbour only when the roll also hits.
        if (b0 && b1) {
            if (game.randomInt(0, countForeignCities()) == 0) {
                targetCity = targetCities[0];
                result = true;
            }
        }
        return result;
    }

    /** 用该城至多 5 名武将编成出战队伍并切换到战斗画面。 */
    private void startBattle(byte cityId) {
        boolean playerWhole = false;
        // loadOwnedGenerals replaces generalsInCity and selectedMask for the defended city before
        // the team is taken from them.
        loadOwnedGenerals(cityId);
        // With 6 or more generals, the first five form the team. With 5 or fewer, the else branch
        // uses the whole list and sets playerWhole; there, selectedIds refers to the same array as
        // generalsInCity.
        if (generalsInCity.length >= 6) {
            int i = 0;
            selectedIds = new byte[5];
            for (int i2 = 0; i2 < generalsInCity.length; ++i2) {
                selectedIds[i2] = generalsInCity[i2];
                ++i;
                if (i > 4) {
                    break;
                }
            }
        } else {
            selectedIds = generalsInCity;
            playerWhole = true;
        }
        // The chosen generals get a morale boost of randomInt(0, 3) * 100 each, if below 800 and
        // capped at 1000, before the battle screen is created from this state.
        applyGrowth(selectedIds, 0, 3);
        game.battleScreen = new BattleScreen(game, false, playerWhole, false);
        game.screenManager.setScreen(null, game.battleScreen, true);
    }

    /**
     * The fill width is 136 * done / total, so total must be non-zero. For example, done = 10 of
     * 20 fills 68 px of the 136 px track.
     */
    private void drawProgressBar(int done, int total) {
        // The 140-px track is centred horizontally at y 160 on a full-screen fill, and the inner
        // bar starts 2 px inside it.
        int left = (screenWidth - 140) / 2;

        game.graphics.setColor(4, 31, 48);
        game.graphics.fillRect(0, 0, screenWidth, screenHeight);

        game.graphics.setColor(255, 255, 255);
        game.graphics.fillRect(left, 160, 140, 6);
        game.graphics.setColor(4, 31, 48);
        game.graphics.fillRect(left + 1, 161, 138, 4);
        game.graphics.setColor(12017972);
        game.graphics.fillRect(left + 2, 162, 136 * done / total, 2);
    }

    /** 首次进入时从资源文件加载武将和城市数据。 */
    private void loadResources() {
        // Loads data only while generals is null, so returning to this screen keeps the game data
        // in memory. The two files are read together, so cities is loaded alongside generals.
        if (generals == null) {
            generals = loadGenerals("/0.gen");
            cities = loadCities("/0.city");
        }
    }

    /**
     * The text is centred with its bottom edge at mid-screen.
     * With shouldFlash, the text switches colour on every third frame.
     */
    public final void drawBanner(String text, boolean shouldFlash) {

        // The 30-px strip runs from 20 px above mid-screen, and the text sits with its bottom edge
        // at mid-screen inside it.
        game.drawRoundButtonArgb(null, 0, screenHeight / 2 - 20, screenWidth, 30, 0, 0, -1);

        if (shouldFlash) {
            // With flashing on, one frame in three uses the alternate colour: frames 2, 5, 8 and
            // so on.
            if (frame % 3 == 2) {
                game.graphics.setColor(4689863);
            } else {
                game.graphics.setColor(1585734);
            }
        } else {
            game.graphics.setColor(1585734);
        }

        game.graphics.drawString(text, screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** 按转移方向在本城与目标城之间每次移动 10 金。 */
    private void transferGold() {
        if (goldExchangeMode == 1) {
            // Moving out needs at least 10 gold in the current city, so for example 9 gold stays
            // put.
            if (cities[cityIndex - 1].gold > 9) {
                cities[cityIndex - 1].gold -= 10;
                cities[targetCity - 1].gold += 10;
                goldMoved += 10;
            }
        } else if (goldExchangeMode == 0) {
            // Moving back is limited to what this visit moved. After moving 30, three steps can
            // return it, while gold the target city already had cannot be drawn.
            if (goldMoved > 9) {
                goldMoved -= 10;
                cities[targetCity - 1].gold -= 10;
                cities[cityIndex - 1].gold += 10;
            }
        }
    }

    /** 根据交易模式（买入/卖出）执行粮食计算。 */
    private void exchangeGrainGold() {
        // Runs every frame in state 13 while a direction key is held. Each step trades 10 of
        // goldStock against 100 of grainStock at a fixed 1:10 rate. Mode 2 (on entry and after key
        // release) does nothing.
        if (exchangeMode == 0) {
            // For example, goldStock 25 allows one buy, leaving 15 and adding 100 grain; a second
            // step leaves 5, after which buying stops.
            if (goldStock > 9) {
                goldStock -= 10;
                grainStock += 100;
            }
        } else if (exchangeMode == 1) {
            // Selling needs at least 100 grain; each step turns 100 grain into 10 gold.
            if (grainStock > 99) {
                goldStock += 10;
                grainStock -= 100;
            }
        }
    }

    /** 绘制金钱转移界面。 */
    private void drawTradeScreen() {
        drawWindow(29, 18, 185, 140);

        game.drawImageClipped(34, 22, game.mainScreen.tradePanel.getWidth(), game.mainScreen.tradePanel.getHeight(), 0, 0,
                game.mainScreen.tradePanel);
        // Two highlight bars, 32 px apart, frame the two amount rows.
        for (int i = 0; i < 2; ++i) {
            game.drawPolygonButton(null, 32, 73 + i * 32 + 20, screenWidth - 64,
                    19, 1157627903);
        }

        game.graphics.drawString(new StringBuffer().append(cities[cityIndex - 1].name).append(game.tables.texts[8]).toString(), 34, 96, 0);
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[20]).append(cities[targetCity - 1].name).append(game.tables.texts[0]).toString(), 34, 129, 0);

        game.graphics.setFont(game.font);
        // The two arrow labels move in opposite directions by 1 px every 5 frames.
        game.graphics.drawString(game.tables.texts[21], 82, 91 + frame / 5 % 2 + 20, 0);
        game.graphics.drawString(game.tables.texts[22], 102, 91 - frame / 5 % 2 + 20, 0);

        // The amounts blink off one frame in four, on frames where frame % 4 is 3.
        if (frame % 4 != 3) {
            game.graphics.drawString(new StringBuffer().append("   ").append(cities[cityIndex - 1].gold).toString(), 80, 94, 0);
            game.graphics.drawString(new StringBuffer().append("   ").append(goldMoved).toString(), 80, 127, 0);
        }

        game.graphics.setFont(game.font);

        // Only one choice is offered here, so the cursor stays at x 65 and cursor is not used.
        game.drawImageClipped(65, 151, game.mainScreen.cursorIcon.getWidth(), game.mainScreen.cursorIcon.getHeight(), 0,
                0, game.mainScreen.cursorIcon);

        drawTag(game.tables.texts[24], 65 + 5, 145 + 5);

        game.drawPolygonLabel(game.tables.texts[26], 35, screenHeight - 60,
                screenWidth, 30);

    }

    /** 绘制粮食交易界面（买入/卖出的交互）。 */
    private void drawMarketScreen() {
        drawWindow(29, 18, 185, 140);

        game.drawImageClipped(34, 22, game.mainScreen.marketPanel.getWidth(), game.mainScreen.marketPanel.getHeight(), 0,
                0, game.mainScreen.marketPanel);

        for (int i = 0; i < 2; ++i) {
            game.drawPolygonButton(null, 32, 73 + i * 32 + 20, screenWidth - 64,
                    19, 1157627903);
        }

        game.graphics.drawString(game.tables.texts[8], 34, 96, 0);
        game.graphics.drawString(game.tables.texts[9], 34, 129, 0);

        game.graphics.setFont(game.font);
        game.graphics.drawString(game.tables.texts[21], 72, 91 + frame / 5 % 2 + 20, 0);
        game.graphics.drawString(game.tables.texts[22], 92, 91 - frame / 5 % 2 + 20, 0);

        if (frame % 4 != 3) {
            game.graphics.drawString(new StringBuffer().append(goldStock).toString(), 74, 94, 0);
            game.graphics.drawString(new StringBuffer().append(grainStock).toString(), 74, 127, 0);
        }

        game.graphics.setFont(game.font);

        // The cursor sits over confirm at cursor 0 (x 45) or cancel at cursor 1 (x 97).
        game.drawImageClipped(45 + cursor * 52, 151, game.mainScreen.cursorIcon.getWidth(), game.mainScreen.cursorIcon
                .getHeight(), 0, 0, game.mainScreen.cursorIcon);

        drawTag(game.tables.texts[24], 50, 151);

        drawTag(game.tables.texts[27], 102, 151);

        game.drawPolygonLabel(game.tables.texts[28], 35, screenHeight - 60,
                screenWidth, 30);

    }

    /**
     * list holds the lines of the action description, gold the result text, cursorMax the result
     * state and portrait the picture to show. The window height grows with the number of lines: 2
     * lines give 5 * 26 - 18 + 26 = 138 px.
     */
    private void drawCityList(String[] list, String gold, int cursorMax,
            Image portrait) {
        // From frame 7 the full window with confirm and cancel tags is shown. The key handler sets
        // frame to 7 on confirm, so the result appears at once without the opening animation.
        if (frame > 6) {
            drawWindow(29, 18, 185, 5 * (20 + list.length * 3) - 18 + 26);

            game.drawImageClipped(34, 23, portrait.getWidth(), portrait.getHeight(), 0, 0, portrait);

            for (int i = 0; i < list.length; ++i) {

                game.graphics.drawString(list[i], 34, 66 + i * 20 + 26, 0);
            }

            game.drawImageClipped(45 + cursor * 54, 5
                    * (20 + list.length * 3) - 6 + 26, game.mainScreen.cursorIcon.getWidth(),
                    game.mainScreen.cursorIcon.getHeight(), 0, 0,
                    game.mainScreen.cursorIcon);

            drawTag(game.tables.texts[24], 50, 5 * (20 + list.length * 3)
                    - 7 + 26);
            drawTag(game.tables.texts[27], 104, 5 * (20 + list.length * 3)
                    - 7 + 26);

            // In the result state the result text is shown until frame passes 17, and then the
            // command state returns.
            if (state == cursorMax) {
                game.drawPolygonLabel(gold, 35, screenHeight - 60, screenWidth, 30);
                if (frame > 17) {
                    frame = 0;
                    state = phase;
                    return;
                }
            }
        }

        // 窗口展开动画
        if (frame < 7 && frame > 4) {
            drawWindow((frame - 4) * 10, (frame - 4) * 6, 148 - (frame - 4)
                    * 10, 4 * (20 + list.length * 3) - (frame - 4) * 6);

            game.drawImageClipped(34, 23, portrait.getWidth(), portrait.getHeight(), 0, 0, portrait);
            for (int i = 0; i < list.length; ++i) {

                game.graphics.drawString(list[i], 34, 66 + i * 13 + 26, 0);
            }
        }

        // Frames 0 to 4 grow a window from the top-left corner, 37 px wider per frame.
        if (frame < 5) {
            drawWindow(0, 0, frame * 37, frame * (20 + list.length * 3) + 26);
        }

    }

    private General[] loadGenerals(String path) {
        General generals[] = null;
        byte totalGenerals = 0;
        try {
            // Layout: one signed byte with the count, then for each general an id byte, a UTF
            // name, four bytes and two bytes for Morale. Morale gets 20 plus the first of these
            // and 100 times the second.
            InputStream is = super.getClass().getResourceAsStream(path);

            DataInputStream udi = new DataInputStream(is);

            // The count is a signed byte, so at most 127 generals can be stored.
            totalGenerals = udi.readByte();
            generals = new General[totalGenerals];
            for (int i = 0; i < totalGenerals; ++i) {
                generals[i] = new General(udi.readByte(), udi.readUTF(), udi
                        .readByte(), udi.readByte(), udi.readByte(), udi
                        .readByte(), new Morale((byte) (20 + udi.readByte()),
                        udi.readByte() * 100));
            }
            udi.close();
            return generals;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(
                    "[NewEmperor.java]getAllGeneral error:").append(e)
                    .toString());
        }
        return generals;
    }

    /**
     * Layout: one count byte, then per city its id, UTF name, owner, five shorts for population,
     * soldiers, horses, gold and grain, a turn-limit byte, map x and y shorts, and a neighbour
     * count followed by that many neighbour ids.
     */
    private City[] loadCities(String path) {
        City cities[] = null;
        byte totalCities = 0;
        try {
            InputStream is = super.getClass().getResourceAsStream(path);

            DataInputStream dis = new DataInputStream(is);
            totalCities = dis.readByte();
            cities = new City[totalCities];
            for (int i = 0; i < totalCities; ++i) {
                byte cityID = dis.readByte();
                String cityName = dis.readUTF();
                byte owner = dis.readByte();
                short pop = dis.readShort();
                short soldiers = dis.readShort();
                short horses = dis.readShort();
                short gold = dis.readShort();
                short grain = dis.readShort();
                byte turns = dis.readByte();
                short mapX = dis.readShort();
                short mapY = dis.readShort();
                byte totalNeighbors = dis.readByte();
                byte neighbors[] = new byte[totalNeighbors];
                for (int j = 0; j < totalNeighbors; ++j) {
                    neighbors[j] = dis.readByte();
                }
                cities[i] = new City(cityID, cityName, owner, pop, soldiers, horses,
                        gold, grain, turns, mapX, mapY, neighbors);

            }
            dis.close();
            return cities;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(
                    "[NewEmperor.java]getAllCity error:").append(e).toString());
        }
        return cities;
    }

    /**
     * Record layout: year (short), then phase, cityIndex, turns and playerPower (bytes), then one
     * byte per loyalty entry. Then for each city: owner (byte), soldiers and horses (short), gold
     * and grain (int). Then for each general: ownerId and cityId (byte), morale.value (int). No
     * counts are written, so loadGame reads it back correctly only while the resource files give
     * the same table lengths.
     */
    private void saveGame() {
        try {

            byte[] generalsaves = null;
            ByteArrayOutputStream baosa = new ByteArrayOutputStream();
            DataOutputStream udoa = new DataOutputStream(baosa);

            udoa.writeShort(year);
            udoa.writeByte(phase);
            udoa.writeByte(cityIndex);
            udoa.writeByte(turns);
            udoa.writeByte(playerPower);
            for (int i = 0; i < loyalty.length; ++i) {
                udoa.writeByte(loyalty[i]);
            }
            for (int i = 0; i < cities.length; ++i) {
                udoa.writeByte(cities[i].owner);
                udoa.writeShort(cities[i].soldiers);
                udoa.writeShort(cities[i].horses);
                udoa.writeInt(cities[i].gold);
                udoa.writeInt(cities[i].grain);
            }

            for (int i = 0; i < generals.length; ++i) {
                udoa.writeByte(generals[i].ownerId);
                udoa.writeByte(generals[i].cityId);
                udoa.writeInt(generals[i].morale.value);
            }

            // The whole record is built in memory first and handed to SaveStore in one write.
            generalsaves = baosa.toByteArray();
            SaveStore.write(generalsaves);
            baosa.close();
            udoa.close();

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(
                    "NewEmperor.java]setSave error:").append(e).toString());
        }
    }

    public final boolean loadGame() {

        byte[] generalsaves = null;
        // A null result from SaveStore means there is no save, and false is returned without
        // changing anything.
        if ((generalsaves = SaveStore.read()) != null) {
            try {
                ByteArrayInputStream baisa = new ByteArrayInputStream(
                        generalsaves);
                DataInputStream udia = new DataInputStream(baisa);
                year = udia.readShort();
                phase = udia.readByte();
                cityIndex = udia.readByte();
                byte turnCached = udia.readByte();
                playerPower = udia.readByte();

                // The data tables must exist before the loops, because their lengths decide how
                // many records are read.
                if (generals == null) {
                    generals = loadGenerals("/0.gen");
                    cities = loadCities("/0.city");
                }
                for (int i = 0; i < loyalty.length; ++i) {
                    loyalty[i] = udia.readByte();
                }

                for (int i = 0; i < cities.length; ++i) {
                    cities[i].owner = udia.readByte();
                    cities[i].soldiers = udia.readShort();
                    cities[i].horses = udia.readShort();
                    cities[i].gold = udia.readInt();
                    cities[i].grain = udia.readInt();
                }
                for (int i = 0; i < generals.length; ++i) {
                    generals[i].ownerId = udia.readByte();
                    generals[i].cityId = udia.readByte();
                    generals[i].morale.value = udia.readInt();
                }
                // selectCity sets state, loads the city's generals and sets turns from turnLimit.
                // The saved action count is written after it, so the count from the save wins. If
                // the saved city is not the player's, state 14 is chosen instead.
                selectCity(cityIndex, false, 0);
                turns = turnCached;
                baisa.close();
                udia.close();

            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows targetCity. An owner of -1 means unowned, and loyalty is indexed by owner id. detail
     * carries the getMoraleLabel text.
     */
    private void drawCityInfo() {
        drawTiledBackground(0, 121, screenWidth, screenHeight - 121);
        drawWindow(0, 0, screenWidth, 121);
        game.graphics.drawString(
                new StringBuffer().append(game.tables.texts[10])
                        .append(cities[targetCity - 1].name).append(game.tables.texts[11])
                        .toString(), 40, 0, 0);

        // Loyalty is shown only for owned cities, because loyalty and powerInfo are indexed by
        // owner.
        if (cities[targetCity - 1].owner != -1) { // 有所属势力
            game.graphics.drawString(new StringBuffer().append(game.tables.texts[29]).append(powerInfo[cities[targetCity - 1].owner][0]).toString(), 4, 18, 0);
            game.graphics.drawString(new StringBuffer().append(game.tables.texts[30]).append(loyalty[cities[targetCity - 1].owner]).toString(), 4, 40, 0);
        } else {
            game.graphics.drawString(game.tables.texts[31], 4, 18, 0);
        }
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[5]).append(cities[targetCity - 1].soldiers).toString(), 4, 60, 0);
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[6]).append(cities[targetCity - 1].horses).toString(), 4, 80, 0);
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[8]).append(cities[targetCity - 1].gold).toString(), 100, 60, 0);
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[9]).append(cities[targetCity - 1].grain).toString(), 100, 80, 0);
        game.graphics.drawString(new StringBuffer().append(game.tables.texts[41]).append(detail).toString(), 4, 100, 0);

        game.graphics.setColor(16777215);

        // The city-info commands are spaced 120 px apart, and the cursor below uses the same
        // spacing.
        for (int i = 0; i < game.tables.candidateMenu.length; ++i) {
            drawTag(game.tables.candidateMenu[i], 13 + 120 * i, 150);
        }

        game.drawImageClipped(6 + column * 120, 153,
                game.mainScreen.cursorIcon.getWidth(), game.mainScreen.cursorIcon.getHeight(), 0,
                0, game.mainScreen.cursorIcon);
    }

    /**
     * listOfGenerals null draws the empty-city text. nation true shows the team-marking view,
     * where selectedMask is indexed by list position, so that list must be generalsInCity.
     */
    private void drawGeneralList(byte listOfGenerals[], String commands[],
            boolean nation) {
        drawTiledBackground(0, 121, screenWidth, screenHeight - 121);
        drawWindow(0, 0, screenWidth, 121);
        // The highlight row is cursor limited to the fourth visible row (index 3), because the
        // list scrolls once the cursor goes past it.
        byte k = cursor;
        if (k > 2) {
            k = 3;
        }

        if (listOfGenerals != null) {
            game.graphics.drawString(game.tables.texts[32], 3, 3, 0);
            game.drawPolygonButton(null, 3, 18 + k * 25, screenWidth - 6, 25,
                    -1157614695);
        } else {
            game.graphics.drawString(
                    new StringBuffer().append(cities[targetCity - 1].name)
                            .append(game.tables.texts[33]).toString(), 19, 44, 0);
        }

        int start = 0, end = 0, starting = 0;

        if (listOfGenerals != null) {
            end = listOfGenerals.length;
            // 超过 4 人时随光标滚动
            if (end > 4) {
                // With more than 4 entries, four rows are shown, ending at the cursor once it
                // passes row 3. For example, with 6 entries and cursor 5, entries 2 to 5 are drawn
                // on screen rows 0 to 3.
                if (cursor > 3) {
                    start = cursor - 3;
                    end = cursor + 1;
                    starting = cursor - 3;
                } else {
                    start = 0;
                    end = 4;
                }

            }
            for (int i = start; i < end; ++i) {

                String name = generals[listOfGenerals[i]].name;
                // Two-character names get spaces inserted between the characters so they line up
                // with longer names in the columns.
                if (name.length() == 2) {
                    name = new StringBuffer().append(
                            generals[listOfGenerals[i]].name.substring(0, 1)).append(
                            "   ").append(generals[listOfGenerals[i]].name.substring(1))
                            .toString();
                }

                // Unowned generals are drawn in a different colour, and the colour is reset right
                // after the row text.
                if (generals[listOfGenerals[i]].ownerId == -1) {

                    game.graphics.setColor(10066329);

                }

                game.graphics.drawString(new StringBuffer().append(name)
                        .append("     ").append(generals[listOfGenerals[i]].attack)
                        .append("       ").append(generals[listOfGenerals[i]].defense)
                        .toString(), 3, 25 + (i - starting) * 25, 0);

                game.graphics.setColor(16777215);

                if (nation) {

                    // Marked generals show a still face, a highlight bar and a check icon.
                    // Unmarked ones alternate between face columns faceIndex and faceIndex + 1
                    // every 2 frames.
                    if (selectedMask[i]) {

                        game.drawImageClipped(screenWidth - 34, 17
                                + (i - starting) * 25, 24, 24,
                                generals[listOfGenerals[i]].morale.faceIndex * 24, 0,
                                game.mainScreen.faceSheet);

                        game.drawPolygonButton(null, 3, 18 + (i - starting)
                                * 25, screenWidth - 6, 25, 1157627903);

                        game.drawImageClipped(screenWidth - 38,
                                20 + (i - starting) * 25, game.mainScreen.checkIcon
                                        .getWidth(), game.mainScreen.checkIcon.getHeight(), 0,
                                0, game.mainScreen.checkIcon);

                    } else {
                        if (frame / 2 % 2 == 0) {
                            game.drawImageClipped(screenWidth - 34, 17
                                    + (i - starting) * 25, 24, 24,
                                    generals[listOfGenerals[i]].morale.faceIndex * 24, 0,
                                    game.mainScreen.faceSheet);
                        } else {
                            game.drawImageClipped(screenWidth - 34, 17
                                    + (i - starting) * 25, 24, 24,
                                    (generals[listOfGenerals[i]].morale.faceIndex + 1) * 24, 0,
                                    game.mainScreen.faceSheet);
                        }
                    }

                } else {

                    game.drawImageClipped(screenWidth - 34, 17 + (i - starting)
                            * 25, 24, 24,
                            generals[listOfGenerals[i]].morale.faceIndex * 24, 0,
                            game.mainScreen.faceSheet);

                    // Outside the marking view, an unowned general's face is partly covered with a
                    // background tile.
                    if (generals[listOfGenerals[i]].ownerId == -1) {

                        drawTiledBackground(screenWidth - 35, 18
                                + (i - starting) * 25, 15, 15);
                    }
                }
            }
        }

        game.graphics.setColor(16777215);

        int mul = 60;

        // Command tags are spaced 60 px apart, or 120 px when there are only two, and the cursor
        // below uses the same spacing.
        if (commands.length == 2) {
            mul = 120;
        }

        for (int i = 0; i < commands.length; ++i) {
            drawTag(commands[i], 13 + mul * i, 150);
        }

        game.drawImageClipped(6 + column * mul, 153, game.mainScreen.cursorIcon
                .getWidth(), game.mainScreen.cursorIcon.getHeight(), 0, 0,
                game.mainScreen.cursorIcon);

    }

    /**
     * Shared by states 5, 6 and 7. State 6 blinks gold, grain and the selected morale to show they
     * change with the keys, while states 5 and 7 highlight a row or show the march popup.
     */
    private void drawStatusBar() {
        ++frame;
        game.drawRoundButton(null, -10, -10, screenWidth / 2 + 75, 25, 16, 16);

        game.graphics.drawString(game.tables.texts[8], 3, 1, 0);
        game.graphics.drawString(game.tables.texts[9], 80, 1, 0);

        if (state == 6) {
            if (frame % 4 != 3) {
                game.graphics.drawString(new StringBuffer().append(
                        cities[cityIndex - 1].gold).toString(), 45, 2, 0);
                game.graphics.drawString(new StringBuffer().append(
                        cities[cityIndex - 1].grain).toString(), 120, 2, 0);
            }
        } else {
            game.graphics.drawString(
                    new StringBuffer().append(cities[cityIndex - 1].gold).toString(), 45, 2, 0);
            game.graphics.drawString(
                    new StringBuffer().append(cities[cityIndex - 1].grain).toString(), 120, 2, 0);
        }

        drawWindow(0, 18, screenWidth / 2 + 65, 80);
        game.drawRoundButton(null, screenWidth / 2 + 69, -10, screenWidth / 2
                - 39, 109, 16, 16);
        game.graphics.setColor(255, 255, 255);

        // 竖排标题
        if (state == 6) {
            game.graphics.drawString(game.tables.texts[34].substring(0, 1), 199, 1, 0);
            game.graphics.drawString(game.tables.texts[34].substring(1, 2), 199, 20, 0);
            game.graphics.drawString(game.tables.texts[34].substring(2, 3), 199, 40, 0);
            game.graphics.drawString(game.tables.texts[34].substring(3, 4), 219, 1, 0);
            game.graphics.drawString(game.tables.texts[34].substring(4, 5), 219, 20, 0);
            game.graphics.drawString(game.tables.texts[34].substring(5, 6), 219, 40, 0);
            game.graphics.drawString(game.tables.texts[34].substring(6, 7), 219, 60, 0);
        } else {
            game.graphics.drawString(game.tables.texts[35].substring(0, 1), 199, 20, 0);
            game.graphics.drawString(game.tables.texts[35].substring(1, 2), 199, 40, 0);
            game.graphics.drawString(game.tables.texts[35].substring(2, 3), 199, 60, 0);
            game.graphics.drawString(game.tables.texts[35].substring(3, 4), 199, 80, 0);
        }
        if (state != 6) {
            game.drawPolygonButton(null, 3, 20 + cursor * 19, screenWidth / 2
                    + 65, 19, 1157627903);
        }

        // Morale is drawn right-aligned to x 80 at 6 px per digit. For example, "500" starts at 80
        // - 18 = 62.
        for (int i = 0; i < selectedIds.length; ++i) {

            String name;

            if ((name = generals[selectedIds[i]].name).length() == 2) {

                name = new StringBuffer().append(generals[selectedIds[i]].name.substring(0, 1))
                        .append("    ").append(generals[selectedIds[i]].name.substring(1)).toString();
            }

            game.graphics.drawString(name, 3, 21 + i * 19, 0);

            game.graphics.drawString(getLevelName(generals[selectedIds[i]].morale.faceIndex), 103,
                    21 + i * 19, 0);

            if (cursor == i && state == 6) {
                if (frame % 4 != 3) {
                    game.graphics.drawString(
                            new StringBuffer().append(generals[selectedIds[i]].morale.value)
                                    .toString(),
                            80
                                    - new StringBuffer().append(
                                            generals[selectedIds[i]].morale.value).toString()
                                            .length() * 6, 22 + i * 19, 0);
                }
            } else {
                game.graphics.drawString(
                        new StringBuffer().append(generals[selectedIds[i]].morale.value)
                                .toString(),
                        80
                                - new StringBuffer().append(
                                        generals[selectedIds[i]].morale.value).toString().length()
                                        * 6, 22 + i * 19, 0);
            }

        }
        game.graphics.setColor(16777215);

        drawTag(game.tables.texts[23], 13, 150);
        drawTag(game.tables.texts[36], 73, 150);
        drawTag(game.tables.texts[25], 133, 150);
        // State 7 overlays a two-row confirm/cancel popup that uses column 0 or 1; the other
        // states place the cursor under the three tags at 60-px spacing.
        if (state == 7) {
            game.drawRoundButton(null, 73, 139, 33, 29, 2, 2);
            game.graphics.setColor(0);
            game.graphics.fillRect(73, 139, 40, 50);
            game.graphics.setColor(16777215);
            game.graphics.drawString(game.tables.texts[24], 80, 141, 0);
            game.graphics.drawString(game.tables.texts[27], 80, 160, 0);
            game.drawImageClipped(74, 143 + column * 13,
                    game.mainScreen.cursorIcon.getWidth(), game.mainScreen.cursorIcon.getHeight(), 0,
                    0, game.mainScreen.cursorIcon);
        } else {
            game.drawImageClipped(6 + column * 60, 153, game.mainScreen.cursorIcon
                    .getWidth(), game.mainScreen.cursorIcon.getHeight(), 0, 0,
                    game.mainScreen.cursorIcon);
        }

    }

    /**
     * Only faceIndex values 20, 22 and 24 have a level name; any other value gives an empty
     * string.
     */
    private String getLevelName(byte faceIndex) {
        String name = "";
        switch (faceIndex) {
        case 20:
            name = game.tables.levelNames[0];
            break;
        case 22:
            name = game.tables.levelNames[1];
            break;
        case 24:
            name = game.tables.levelNames[2];
            break;
        default:
            break;
        }
        return name;
    }

    /** 对指定城市触发随机事件，返回结果描述。 */
    private String applyRewardEvent(byte cityId, byte choice) {
        // choice is the lower bound of the amount roll, so the key handler's -3 gives amounts from
        // randomInt(-3, 7). A zero amount becomes 1, so every stat event changes something.
        String result = "";
        byte statKind = (byte) game.randomInt(0, 4);
        byte eventRoll = (byte) game.randomInt(0, 3);
        short amount = (short) game.randomInt(choice, choice + 10);
        byte recruited = (byte) game.randomInt(0, 1);
        String label = "";

        if (amount == 0) {
            amount = 1;
        }

        // Event kind 0 tries to recruit, but only when the current city has owned generals and a
        // second roll is 0. Otherwise the same no-result text as a failed search is returned.
        if (eventRoll == 0) {
            if (generalCount > 0 && recruited == 0) {
                for (int i = 0; i < generals.length; ++i) {
                    // The first unowned general in the city joins the player, and
                    // loadOwnedGenerals refreshes the current city's lists. recruited is reused as
                    // the found flag.
                    if (generals[i].cityId == cityId && generals[i].ownerId == -1) {
                        generals[i].ownerId = playerPower;
                        loadOwnedGenerals(cityIndex);
                        result = new StringBuffer().append(generals[i].name).append(
                                game.tables.eventTexts[10]).toString();
                        ++recruited;
                        break;
                    }
                }
                if (recruited == 0) {
                    result = game.tables.eventTexts[11];
                }
                return result;
            }
            result = game.tables.eventTexts[11];
        } else {

            switch (statKind) {
            // Gold changes by 10 per unit and grain by 100, so the range is -30 to 70 gold, or
            // -300 to 700 grain. The label is chosen by sign and the text shows the absolute
            // amount.
            case 0:
                amount *= 10;
                cities[cityId - 1].gold += amount;

                if (amount > 0) {
                    label = game.tables.eventTexts[6];
                } else {
                    label = game.tables.eventTexts[7];
                }
                break;
            case 1:
                amount *= 100;
                cities[cityId - 1].grain += amount;

                if (amount > 0) {
                    label = game.tables.eventTexts[4];
                } else {
                    label = game.tables.eventTexts[5];
                }
                break;
            case 2:
                // For soldiers and horses, amounts above 3 become 1, so the change stays between
                // -30 and 30. For example, 5 becomes 1 and adds 10.
                if (amount > 3) {
                    amount = 1;
                }
                amount *= 10;
                cities[cityId - 1].soldiers += amount;

                if (amount > 0) {
                    label = game.tables.eventTexts[0];
                } else {
                    label = game.tables.eventTexts[1];
                }
                break;
            case 3:
                if (amount > 3) {
                    amount = 1;
                }
                amount *= 10;
                cities[cityId - 1].horses += amount;

                if (amount > 0) {
                    label = game.tables.eventTexts[2];
                } else {
                    label = game.tables.eventTexts[3];
                }
                break;
            case 4: {
                // The city must be owned, because its owner indexes loyalty. Loyalty above 90, or
                // a rolled amount above 3, turns the change into -1, so gains are at most 3 and
                // stop above 90.
                byte cityLoyalty = loyalty[cities[cityId - 1].owner];
                if (cityLoyalty > 90 || amount > 3) {
                    amount = -1;
                }
                loyalty[cities[cityId - 1].owner] += amount;
                if (amount > 0) {
                    label = game.tables.eventTexts[8];
                } else {
                    label = game.tables.eventTexts[9];
                }
                break;
            }
            default:
                break;
            }
            result = new StringBuffer().append(label).append(Math.abs(amount)).toString();
        }
        return result;
    }

    /**
     * Draws a 40 by 20 box and the text offset by 1 px inside it.
     */
    private void drawTag(String s, int x, int y) {
        game.graphics.setColor(0);
        game.graphics.fillRect(x, y, 40, 20);
        game.graphics.setColor(255, 255, 255);
        game.graphics.drawString(s, x + 1, y + 1, 0);
    }

    /**
     * Draws a 2 by 4 grid of command names 56 px apart, so names needs at least 2 rows of 4
     * strings, each with at least one character. The first character gets shadow copies offset by
     * 1 px and is then redrawn in the second colour; the rest of the name is drawn once.
     */
    private void drawColoredNames(String names[][]) {

        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 4; ++j) {

                game.graphics.setFont(game.font);
                game.drawImageClipped(7 + j * 56, 162 + i * 21 + 70, game.mainScreen.nameTile.getWidth(),
                        game.mainScreen.nameTile.getHeight(), 0, 0, game.mainScreen.nameTile);
                game.graphics.setColor(1118481);
                game.graphics.drawString(names[i][j].substring(0, 1), 7 + j * 56 + 3,
                        162 + i * 21 + 1 + 70, 0);
                game.graphics.drawString(names[i][j].substring(0, 1), 7 + j * 56 + 2,
                        162 + i * 21 + 2 + 70, 0);
                game.graphics.drawString(names[i][j].substring(1), 7 + j * 56 + 1
                        + 9, 162 + i * 21 + 1 + 70, 0);
                game.graphics.setColor(16711422);
                game.graphics.drawString(names[i][j].substring(0, 1), 7 + j * 56 + 2,
                        162 + i * 21 + 1 + 70, 0);
            }
        }

    }

    /** 收集当前城的邻城：allowEnemies 为真时取非己方城，否则取己方城。 */
    private boolean hasTargetCities(boolean allowEnemies) {
        // The first pass counts matching neighbours so the array can be sized. The second pass
        // fills it in neighbour order, stopping at the first city matched for each neighbour.
        // Nothing is changed when no neighbour matches.
        int total = 0, firsts = 0;
        for (int i = 0; i < cities[cityIndex - 1].neighbors.length; ++i) {
            for (int m = 0; m < cities.length; ++m) {
                if (cities[m].id == cities[cityIndex - 1].neighbors[i]) {
                    if (allowEnemies) {
                        if (cities[m].owner != playerPower) {
                            ++total;
                        }
                    } else {
                        if (cities[m].owner == playerPower) {
                            ++total;
                        }
                    }
                }
            }
        }

        if (total > 0) {
            targetCities = new byte[total];

            for (int i = 0; i < cities[cityIndex - 1].neighbors.length; ++i) {
                for (int m = 0; m < cities.length; ++m) {
                    if (cities[m].id == cities[cityIndex - 1].neighbors[i]) {

                        if (allowEnemies) {
                            if (cities[m].owner != playerPower) {
                                // Non-player neighbours are stored by their id, and player
                                // neighbours by position + 1. Both are later used as one-based
                                // indexes into cities.
                                targetCities[firsts] = cities[m].id;
                                ++firsts;
                                break;
                            }
                        } else {
                            if (cities[m].owner == playerPower) {
                                targetCities[firsts] = (byte) (m + 1);
                                ++firsts;
                                break;
                            }
                        }
                    }
                }

            }

            return true;
        }
        return false;
    }

    private void drawActionTitle(String subTitle) {

        // texts[37] must hold at least 5 characters. The subtitle is inserted after its first 3.
        game.drawRoundButton(new StringBuffer().append(
                game.tables.texts[37].substring(0, 3)).append(subTitle).append(game.tables.texts[37].substring(3, 5)).toString(),
                35, screenHeight - 60, screenWidth - 30, 30, 16, 30);
        drawCityMarkers();

        // The selected city's name is drawn four times, offset by 1 px in each direction, and then
        // once more in the front colour on top.
        game.graphics.setColor(1118481);
        game.graphics.drawString(cities[targetCities[cursor] - 1].name,
                cities[targetCities[cursor] - 1].mapX - 8, cities[targetCities[cursor] - 1].mapY - 15, 0);
        game.graphics.drawString(cities[targetCities[cursor] - 1].name,
                cities[targetCities[cursor] - 1].mapX - 10, cities[targetCities[cursor] - 1].mapY - 15, 0);
        game.graphics.drawString(cities[targetCities[cursor] - 1].name,
                cities[targetCities[cursor] - 1].mapX - 9, cities[targetCities[cursor] - 1].mapY - 14, 0);
        game.graphics.drawString(cities[targetCities[cursor] - 1].name,
                cities[targetCities[cursor] - 1].mapX - 9, cities[targetCities[cursor] - 1].mapY - 16, 0);
        game.graphics.setColor(15658734);
        game.graphics.drawString(cities[targetCities[cursor] - 1].name,
                cities[targetCities[cursor] - 1].mapX - 9, cities[targetCities[cursor] - 1].mapY - 15, 0);
        // The pointer shifts 1 px right and down every 5 frames.
        game.drawImageClipped(cities[targetCities[cursor] - 1].mapX + 7 + frame / 5 % 2,
                cities[targetCities[cursor] - 1].mapY + 7 + frame / 5 % 2, game.mainScreen.cityPointer
                        .getWidth(), game.mainScreen.cityPointer.getHeight(), 0, 0,
                game.mainScreen.cityPointer);

    }

    private void drawCityMarkers() {

        for (int i = 0; i < cities.length; ++i) {

            // Owned cities are filled with the power's colour, parsed as hexadecimal from column 5
            // of powerInfo; every city gets an outline.
            if (cities[i].owner != -1) {
                game.graphics.setColor(Integer.parseInt(powerInfo[cities[i].owner][5],
                        16));
                game.graphics.fillRect(cities[i].mapX, cities[i].mapY, 6, 6);
            }
            game.graphics.setColor(4473924);
            game.graphics.drawRect(cities[i].mapX, cities[i].mapY, 6, 6);
        }
        // 当前城闪烁
        if (frame / 2 % 3 == 0) {
            game.graphics.setColor(16777215);
            game.graphics.fillRect(cities[cityIndex - 1].mapX + 1, cities[cityIndex - 1].mapY + 1, 5, 5);
        }

    }

    /**
     * Draws one more tile than fits in each direction, so the area is fully covered and tiles may
     * spill past its right and bottom edges.
     */
    private void drawTiledBackground(int x, int y, int width, int height) {
        // 绘制背景
        for (int i = 0; i < height / game.mainScreen.tileImage.getHeight() + 1; ++i) {
            for (int j = 0; j < width / game.mainScreen.tileImage.getWidth() + 1; ++j) {
                game.drawImageClipped(x + game.mainScreen.tileImage.getWidth() * j, y
                        + game.mainScreen.tileImage.getHeight() * i, game.mainScreen.tileImage.getWidth(), game.mainScreen.tileImage
                        .getHeight(), 0, 0, game.mainScreen.tileImage);
            }
        }
    }

    /**
     * frame rises by 2 per call here. The intro image is revealed from the centre outward, 16 px
     * wider per frame unit, and the power choice appears once frame passes 28. The state-8 key
     * handler also waits for that point.
     */
    private void drawIntro() {
        int w2 = screenWidth / 2;

        if (frame == 0) {
            game.graphics.setColor(0);
            game.graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        game.drawImageClipped(w2 - frame * 8, 0, frame * 16, game.mainScreen.introImage
                .getHeight(), w2 - frame * 8, 0, game.mainScreen.introImage);

        // From frame 6 on, the banner flashes; drawBanner then sets its own text colour.
        if (++frame > 5) {
            if (frame % 3 == 2) {
                game.graphics.setColor(16777215);
            } else {
                game.graphics.setColor(14606046);
            }
            game.graphics.setFont(game.font);
            drawBanner(game.tables.texts[38], true);
        }
        ++frame;
        if (frame > 28) {

            game.drawImageClipped(0, 0, game.mainScreen.introImage.getWidth(),
                    game.mainScreen.introImage.getHeight(), 0, 0, game.mainScreen.introImage);

            game.drawImageClipped(0, 0, game.mainScreen.introOverlay.getWidth(),
                    game.mainScreen.introOverlay.getHeight(), 0, 0, game.mainScreen.introOverlay);

            game.drawPolygonLabel(null, 0, cursor * 69, screenWidth, 70);
            int pindex = 2;
            // Mapping: cursor 0 shows power row 1, cursor 1 shows row 0 and cursor 2 shows row 2.
            // handleKey state 8 uses the same mapping to set playerPower.
            if (cursor == 0) {
                pindex = 1;
            } else if (cursor == 1) {
                pindex = 0;
            }

            for (int i = 0; i < cities.length; ++i) {

                // powerInfo[pindex][3] holds the power's owner id as text; that power's cities are
                // filled and flash while frame / 5 % 3 is 0.
                if (cities[i].owner == Byte.parseByte(powerInfo[pindex][3])) {

                    game.graphics.setColor(Integer.parseInt(powerInfo[pindex][5], 16));
                    game.graphics.fillRect(0 + cities[i].mapX, cities[i].mapY, 6, 6);
                    game.graphics.setColor(4473924);
                    game.graphics.drawRect(0 + cities[i].mapX, cities[i].mapY, 6, 6);
                    if (frame / 5 % 3 == 0) {
                        game.graphics.setColor(16777215);
                        game.graphics.fillRect(0 + cities[i].mapX + 1, cities[i].mapY + 1,
                                5, 5);
                    }
                }

            }

            game.graphics.setColor(16711680);

            game.graphics.drawString(new StringBuffer().append(
                    game.tables.texts[29]).append(powerInfo[pindex][0]).toString(), 40 + 20, 200 + 32, 0);

            game.drawImageClipped(40 + 16, 200 + 50, game.mainScreen.goldIcon
                    .getWidth(), game.mainScreen.goldIcon.getHeight(), 0, 0,
                    game.mainScreen.goldIcon);
            // Columns 1 and 2 of the power's row are shown beside the gold and grain icons.
            game.graphics.drawString(new StringBuffer().append(
                    game.tables.texts[39]).append(powerInfo[pindex][1]).toString(),
                    40 + 14 + game.mainScreen.goldIcon.getWidth() + 6, 200 + 52, 0);
            game.drawImageClipped(40 + 14 + game.mainScreen.goldIcon.getWidth() + 32
                    + 50, 200 + 50, game.mainScreen.grainIcon.getWidth(), game.mainScreen.grainIcon
                    .getHeight(), 0, 0, game.mainScreen.grainIcon);
            game.graphics.drawString(new StringBuffer().append(
                    game.tables.texts[39]).append(powerInfo[pindex][2]).toString(),
                    40 + 14 + game.mainScreen.goldIcon.getWidth() + 50 + 50, 200 + 52, 0);
        }

    }

    /**
     * fromKey 为假时切换到 nextCity（越过最后一城时推进阶段与年份）；
     * 为真时处理按键附带的计数。
     */
    private void selectCity(byte nextCity, boolean fromKey, int keyCode) {
        if (!fromKey) {
            frame = 0;
            // Passing the last city wraps to city 1 and advances the phase. For example, with 20
            // cities, nextCity 21 becomes 1.
            if (nextCity == cities.length + 1) {
                nextCity = 1;

                switch (phase) {
                case 0:
                    ++phase;
                    break;
                // Leaving phase 1 adds each city's soldiers to its grain. Leaving phase 2 starts a
                // new year and adds each city's horses to its gold.
                case 1:
                    for (int i = 0; i < cities.length; ++i) {
                        cities[i].grain += cities[i].soldiers;
                    }
                    ++phase;
                    break;
                case 2:
                    phase = 0;
                    ++year;
                    for (int i = 0; i < cities.length; ++i) {
                        cities[i].gold += cities[i].horses;
                    }
                    break;
                default:
                    break;
                }

                phaseLabel = getPhaseLabel(phase);
            }

            cityIndex = nextCity;

            // A player city restores its action count and loads its generals, and shows the
            // command screen for the phase. Any other city goes to state 14 for its automatic
            // turn.
            if (cities[nextCity - 1].owner == playerPower) {
                turns = cities[nextCity - 1].turnLimit;
                loadOwnedGenerals(nextCity);
                state = phase;
            } else {
                state = 14;
            }
        } else {

            // The key path does something only in state 24: key 52 counts presses in column. The
            // press that reaches 44 resets the count and shows the help list, and any other press
            // hides it.
            if (state == 24) {
                if (keyCode == 52) {
                    ++column;
                    if (column == 44) {
                        column = 0;
                        showList = true;
                    } else {
                        showList = false;
                    }
                }
            }

        }
    }

    private void drawWindow(int x, int y, int width, int height) {

        // Fills the area first, then draws the four 12-px corners under a clip of the window area.
        // The clip is then reset to the full screen, so any clip the caller had set is lost.
        game.graphics.setColor(1585734);
        game.graphics.fillRect(x, y, width, height);
        game.graphics.setColor(16777215);
        game.graphics.setFont(game.font);
        game.graphics.setClip(x, y, width, height);
        game.drawImageTransformed(x - 1, y - 1, game.mainScreen.windowCorner.getWidth(), game.mainScreen.windowCorner
                .getHeight(), 0, 0, game.mainScreen.windowCorner,
                DirectGraphics.FLIP_HORIZONTAL);
        game.graphics.drawImage(game.mainScreen.windowCorner, x + width - 12, y - 1, 0);
        DirectUtils.getDirectGraphics(game.graphics).drawImage(
                game.mainScreen.windowCorner, x - 1, y + height - 12, 0,
                DirectGraphics.ROTATE_180);
        DirectUtils.getDirectGraphics(game.graphics).drawImage(
                game.mainScreen.windowCorner, x + width - 12, y + height - 12, 0,
                DirectGraphics.FLIP_VERTICAL);
        game.graphics.setClip(0, 0, screenWidth, screenHeight);

        // Edges are drawn only when a side is longer than 23 px. Pieces are laid between the
        // corners, and the last one is cut to the remaining length, width - 23 - i times the edge
        // width.
        if (width > 23) {
            for (int i = 0; i <= (width - 23 - 1) / 20; ++i) {
                if (i == (width - 23 - 1) / 20) {
                    game.drawImageClipped(x + 12 + i * game.mainScreen.windowEdgeH.getWidth(),
                            y, width - 23 - i * game.mainScreen.windowEdgeH.getWidth(),
                            game.mainScreen.windowEdgeH.getHeight(), 0, 0, game.mainScreen.windowEdgeH);

                    game.drawImageClipped(x + 12 + i * game.mainScreen.windowEdgeH.getWidth(),
                            y + height - 3, width - 23 - i
                                    * game.mainScreen.windowEdgeH.getWidth(), game.mainScreen.windowEdgeH
                                    .getHeight(), 0, 0, game.mainScreen.windowEdgeH);

                } else {
                    game.drawImageClipped(x + 12 + i * game.mainScreen.windowEdgeH.getWidth(),
                            y, game.mainScreen.windowEdgeH.getWidth(), game.mainScreen.windowEdgeH
                                    .getHeight(), 0, 0, game.mainScreen.windowEdgeH);

                    game.drawImageClipped(x + 12 + i * game.mainScreen.windowEdgeH.getWidth(),
                            y + height - 3, game.mainScreen.windowEdgeH.getWidth(),
                            game.mainScreen.windowEdgeH.getHeight(), 0, 0, game.mainScreen.windowEdgeH);
                }
            }
        }
        if (height > 23) {

            for (int i = 0; i <= (height - 23 - 1) / 20; ++i) {
                if (i == (height - 23 - 1) / 20) {
                    game.drawImageClipped(x, y + 12 + i * game.mainScreen.windowEdgeV.getHeight(),
                            game.mainScreen.windowEdgeV.getWidth(), height - 23 - i
                                    * game.mainScreen.windowEdgeV.getHeight(), 0, 0,
                            game.mainScreen.windowEdgeV);

                    game.drawImageClipped(x + width - 3, y + 12 + i
                            * game.mainScreen.windowEdgeV.getHeight(), game.mainScreen.windowEdgeV
                            .getWidth(), height - 23 - i
                            * game.mainScreen.windowEdgeV.getHeight(), 0, 0, game.mainScreen.windowEdgeV);

                } else {
                    game.drawImageClipped(x, y + 12 + i * game.mainScreen.windowEdgeV.getHeight(),
                            game.mainScreen.windowEdgeV.getWidth(), game.mainScreen.windowEdgeV
                                    .getHeight(), 0, 0, game.mainScreen.windowEdgeV);

                    game.drawImageClipped(x + width - 3, y + 12 + i
                            * game.mainScreen.windowEdgeV.getHeight(), game.mainScreen.windowEdgeV
                            .getWidth(), game.mainScreen.windowEdgeV.getHeight(), 0, 0,
                            game.mainScreen.windowEdgeV);
                }
            }
        }
    }

    /**
     * 收集目标城中的武将：purpose 为 2 时包括在野武将，
     * 否则只取有所属的武将；purpose 为 0 时至多 5 人。
     */
    private boolean collectCandidates(byte purpose) {
        // Counts by targetCity, so callers must set targetCity first. If nothing matches, false is
        // returned and candidateIds keeps its previous array.
        candidateCount = 0;
        for (int i = 0; i < generals.length; ++i) {
            if (generals[i].cityId == targetCity) {
                if (purpose != 2 && generals[i].ownerId != -1) {
                    ++candidateCount;
                } else if (purpose == 2) {
                    ++candidateCount;
                }
            }

        }
        if (purpose == 0 && candidateCount > 5) {
            candidateCount = 5;
        }
        if (candidateCount > 0) {
            candidateIds = new byte[candidateCount];
            int j = 0;
            for (int i = 0; i < generals.length; ++i) {
                if (generals[i].cityId == targetCity) {
                    if (purpose != 2 && generals[i].ownerId != -1) {
                        candidateIds[j] = generals[i].id;

                        ++j;
                        // For purpose 0 the fill pass stops at 5, matching the capped count, so
                        // the array is exactly full.
                        if (purpose == 0 && j == 5) {
                            break;
                        }

                    } else if (purpose == 2) {
                        candidateIds[j] = generals[i].id;
                        ++j;
                    }
                }

            }

            return true;
        }
        return false;

    }

    public final byte[] getSelectedIds() {
        // Gives each candidate a morale boost of randomInt(0, 3) * 100 if below 800, then returns
        // the same array it changed.
        applyGrowth(candidateIds, 0, 3);

        return candidateIds;
    }

    private void applyGrowth(byte ids[], int min, int max) {
        // 士气低于 800 的武将随机提升，上限 1000
        for (int i = 0; i < ids.length; ++i) {
            // Only generals below 800 grow, and the result is capped at 1000. For example, 750
            // with a roll of 3 becomes 1050 and is cut to 1000; 800 stays unchanged.
            if (generals[ids[i]].morale.value < 800) {
                generals[ids[i]].morale.value += game.randomInt(min, max) * 100;
                if (generals[ids[i]].morale.value > 1000) {
                    generals[ids[i]].morale.value = 1000;
                }
            }
        }
    }

    /**
     * Sums morale.value over the owned generals in the city and maps the total to one of four
     * moraleNames entries for the city info screen.
     */
    private String getMoraleLabel(byte cityId) {
        int total = 0;
        String str = "";
        for (int i = 0; i < generals.length; ++i) {
            if (generals[i].cityId == cityId && generals[i].ownerId != -1) {
                total += generals[i].morale.value;
            }
        }
        // The ranges overlap, so the else-if order decides: 1 to 2099 gives entry 1, 2100 to 5099
        // gives entry 2 and 5100 and up gives entry 3. For example, 2050 gives entry 1 and 5050
        // gives entry 2; a negative total gives an empty string.
        if (total == 0) {
            str = game.tables.moraleNames[0];
        } else if (total > 0 && total < 2100) {
            str = game.tables.moraleNames[1];
        } else if (total > 2000 && total < 5100) {
            str = game.tables.moraleNames[2];
        } else if (total > 5000) {
            str = game.tables.moraleNames[3];
        }
        return str;
    }

    /**
     * Rebuilds generalsInCity, generalCount and totalMorale (the sum of morale.value) for the city.
     * selectedMask is replaced with an all-false array of the same length, which clears any
     * selection.
     */
    public final void loadOwnedGenerals(byte cityId) {
        // Two passes: the first sizes the arrays and sums morale, the second fills the ids in the
        // order of the generals array.
        generalCount = 0;
        totalMorale = 0;
        for (int i = 0; i < generals.length; ++i) {
            if (generals[i].cityId == cityId && generals[i].ownerId != -1) {
                ++generalCount;
                totalMorale += generals[i].morale.value;
            }
        }
        generalsInCity = new byte[generalCount];
        selectedMask = new boolean[generalsInCity.length];
        int j = 0;
        for (int i = 0; i < generals.length; ++i) {
            if (generals[i].cityId == cityId && generals[i].ownerId != -1) {
                generalsInCity[j] = generals[i].id;
                ++j;
            }
        }
    }

    /** 城中有所属武将不超过 5 人时返回 true。 */
    private boolean hasFreeSlots(byte townId) {

        int totalCityGenerals = 0;

        for (int i = 0; i < generals.length; ++i) {
            if (generals[i].cityId == townId && generals[i].ownerId != -1) {
                ++totalCityGenerals;
            }
        }

        // Six or more owned generals in the city give false. The result is passed to BattleScreen
        // when the march is prepared in state 5 or 6.
        if (totalCityGenerals > 5) {
            return false;
        }
        return true;
    }

    /**
     * Phases 0 to 2 map to phaseNames; any other value gives an empty string.
     */
    private String getPhaseLabel(int value) {
        String text = "";
        switch (value) {
        case 0:
            text = game.tables.phaseNames[0];
            break;
        case 1:
            text = game.tables.phaseNames[1];
            break;
        case 2:
            text = game.tables.phaseNames[2];
            break;
        default:
            break;
        }
        return text;
    }

    /**
     * Called on every key in the command states, so a warning banner disappears at the next key
     * press.
     */
    private void resetFlags() {
        showWarning = false;
        showMessage = false;
    }

    public final void loadImages() {
        // Clears any finished battle screen when this screen returns.
        if (game.battleScreen != null) {
            game.battleScreen = null;
        }
        // skipReload skips loadResources once and is then cleared, so the next resume loads as
        // usual.
        if (!skipReload) {
            loadResources();
        } else {
            skipReload = false;
        }
        frame = 0;
        phaseLabel = getPhaseLabel(phase);
    }

    public final void releaseImages() {
        if (game != null) {
            game.clearImages();
        }
        phaseLabel = null;
    }

    /**
     * Every path except leaving from state 38 ends with selectCity(cityIndex, true, key) below,
     * which handles the state-24 help counter.
     */
    public final void onKeyPressed(int key) {
        switch (state) {

        case 0:
        case 1:
        case 2: // 指令选择界面

            resetFlags();

            switch (key) {
            // Opens the system menu from any command state.
            case -6:
            case 56:
                cursor = 0;
                frame = 0;
                state = 35;
                break;
            // Key 49: phase 0 recruits soldiers (needs over 99 gold, costs 100), phase 1 trains a
            // general (needs an owned general) and phase 2 raises loyalty (needs over 149 gold,
            // costs 150).
            case 49:
                switch (state) {
                case 0:
                    if (cities[cityIndex - 1].gold > 99) {
                        cursor = 0;
                        frame = 0;
                        state = 9;
                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                case 1:

                    if (generalCount > 0) {
                        maxCursor = (byte) (game.tables.targetMenu.length - 1);
                        cursor = 0;
                        column = 0;
                        frame = 0;
                        state = 31;
                    } else {
                        showMessage = true;
                        state = phase;
                    }
                    break;
                case 2:
                    if (cities[cityIndex - 1].gold > 149) {
                        cursor = 0;
                        frame = 0;
                        state = 21;
                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                default:
                    break;
                }
                break;
            // Key 50: phase 0 buys horses (needs over 199 gold, costs 200), phase 1 attacks (needs
            // generals and a non-player neighbour) and phase 2 persuades (needs over 499 gold and
            // a non-player neighbour).
            case 50:

                switch (state) {
                case 0:
                    if (cities[cityIndex - 1].gold > 199) {
                        cursor = 0;
                        frame = 0;
                        state = 11;
                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                case 1:
                    if (generalCount > 0) {
                        if (hasTargetCities(true)) {
                            cursor = 0;
                            frame = 0;
                            state = 15;
                        } else {
                            showMessage = true;
                            state = phase;
                        }
                    } else {
                        showMessage = true;
                        state = phase;
                    }
                    break;
                case 2:
                    if (cities[cityIndex - 1].gold > 499) {
                        if (hasTargetCities(true)) {
                            cursor = 0;
                            frame = 0;
                            state = 27;
                        } else {
                            showWarning = true;
                            state = phase;
                        }
                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                default:
                    break;
                }
                break;
            case 51:

                switch (state) {
                case 0:
                    cursor = 0;
                    // Mode 2 makes the market idle until a direction key is pressed, and the
                    // working copies start from the city's current gold and grain.
                    exchangeMode = 2;
                    goldStock = cities[cityIndex - 1].gold;
                    grainStock = cities[cityIndex - 1].grain;
                    state = 13;
                    break;
                case 1:
                case 2: {
                    cursor = 0;
                    // Moving generals needs a neighbouring player city; hasTargetCities(false)
                    // fills targetCities with those cities.
                    if (hasTargetCities(false)) {
                        state = 32;
                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                }
                default:
                    break;
                }

                break;
            case 52:
                switch (state) {
                case 0: {
                    cursor = 0;
                    if (hasTargetCities(false)) {
                        state = 32;

                    } else {
                        showWarning = true;
                        state = phase;
                    }
                    break;
                }
                case 1:
                    cursor = 0;
                    exchangeMode = 2;
                    goldStock = cities[cityIndex - 1].gold;
                    grainStock = cities[cityIndex - 1].grain;
                    state = 13;
                    break;
                case 2:
                    if (generalCount > 0) {
                        maxCursor = (byte) (game.tables.targetMenu.length - 1);
                        cursor = 0;
                        column = 0;
                        frame = 0;
                        state = 31;
                    } else {
                        showMessage = true;
                        state = phase;
                    }
                    break;
                default:
                    break;
                }
                break;
            // Ends the city's turn; the command screen moves on next frame because turns is 0.
            case 53: // 结束本城行动
                turns = 0;
                state = phase;
                break;
            case 54:

                // City information may target any city and costs no action; the state-24 screens
                // read targetCities.
                frame = 0;
                targetCities = new byte[cities.length];
                for (int i = 0; i < targetCities.length; ++i) {
                    targetCities[i] = cities[i].id;
                }
                state = 24;

                break;
            case 55:

                frame = 0;
                // The event costs nothing up front. One action is spent when its banner finishes
                // in drawFrame.
                message = applyRewardEvent(cityIndex, (byte) -3);

                confirmDialog = true;
                state = 23;

                break;
            default:
                break;
            }
            break;

        case 4:
        case 25:
        case 26:
        case 28:
        case 31:
        case 33:
            switch (key) {
                // Cancel returns to the screen that opened the list.
                case -7:

                    cursor = 0;
                    column = 0;
                    if (state == 4) {
                        state = 15;
                    } else if (state == 33) {
                        state = 32;

                    } else if (state == 25 || state == 26) {
                        state = 24;

                    } else if (state == 28 || state == 31) {
                        state = phase;

                    }
                    break;

                case -6:
                case -5:
                case 53:

                    switch (column) {
                        case 0:

                            // In the marking lists, confirm toggles the cursor's mark. A new mark
                            // is allowed only while fewer than 5 are set, and the count is
                            // recomputed from the mask each time.
                            if (state == 4 || state == 33) {

                                if (selectedMask[cursor]) {
                                    selectedMask[cursor] = false;

                                } else {

                                    int count = 0;

                                    for (int j = 0; j < selectedMask.length; ++j) {
                                        if (selectedMask[j]) {
                                            ++count;
                                        }
                                    }
                                    if (count < 5) {
                                        selectedMask[cursor] = true;
                                    }
                                }

                            } else if (state == 25) {
                                column = 0;
                                state = 26;
                            } else if (state == 26) {
                                cursor = 0;
                                column = 0;
                                state = 25;
                            } else if (state == 28) {
                                column = cursor;
                                cursor = 0;
                                frame = 0;
                                state = 29;
                            } else if (state == 31) {
                                // Stores the id, not the list position, so training in state 16
                                // indexes generals directly.
                                candidateIndex = generalsInCity[cursor];
                                cursor = 0;
                                frame = 0;
                                state = 16;
                            }

                            break;
                        case 1:
                            frame = 0;
                            cursor = 0;
                            column = 0;

                            // Builds selectedIds from the marks in list order and opens team
                            // editing. With no marks, the list stays open with the cursor reset.
                            if (state == 4) {

                                boolean anyMarked = false;

                                selectedMaskCount = 0;

                                for (int j = 0; j < generalsInCity.length; ++j) {
                                    if (selectedMask[j]) {
                                        anyMarked = true;
                                        ++selectedMaskCount;
                                    }
                                }

                                if (anyMarked) {
                                    selectedIds = new byte[selectedMaskCount];
                                    int j = 0;
                                    for (int i = 0; i < generalsInCity.length; ++i) {
                                        if (selectedMask[i]) {
                                            selectedIds[j] = generalsInCity[i];
                                            ++j;
                                        }
                                    }
                                    state = 5;

                                }

                            } else if (state == 25 || state == 26) {
                                state = 24;
                            } else if (state == 28 || state == 31) {
                                state = phase;
                            } else if (state == 33) {

                                // The move action was already spent when state 33 opened, so
                                // moving the marked generals here costs nothing more.
                                for (int i = 0; i < generalsInCity.length; ++i) {
                                    if (selectedMask[i]) {
                                        // Marked generals move to targetCity before the gold
                                        // transfer screen opens with goldMoved at 0.
                                        generals[generalsInCity[i]].cityId = targetCity;
                                    }
                                }

                                goldMoved = 0;
                                state = 34;

                            }

                            break;
                        case 2:
                            cursor = 0;
                            column = 0;
                            if (state == 4) {
                                state = 15;
                            } else if (state == 33) {
                                state = 32;
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 54:

                    // Column moves left and right between the command tags, wrapping at maxCursor.
                    if (column == maxCursor) {
                        column = 0;
                    } else {
                        ++column;
                    }
                    break;

                case -3:
                case 52:

                    if (column == 0) {
                        column = maxCursor;
                    } else {
                        --column;
                    }
                    break;

                case -2:
                case 56:
                    // The marking and training lists move over generalsInCity, and the others over
                    // candidateIds. Nothing moves when candidateIds is null.
                    if (state == 4 || state == 31
                            || state == 33) {
                        if (cursor == generalsInCity.length - 1) {
                            cursor = 0;
                        } else {
                            ++cursor;
                        }
                    } else {
                        if (candidateIds != null) {
                            if (cursor == candidateIds.length - 1) {
                                cursor = 0;
                            } else {
                                ++cursor;
                            }

                        }
                    }
                    break;
                case -1:
                case 50:
                    if (cursor == 0) {
                        if (state == 4 || state == 31
                                || state == 33) {
                            cursor = (byte) (generalsInCity.length - 1);
                        } else {
                            if (candidateIds != null) {
                                cursor = (byte) (candidateIds.length - 1);
                            }
                        }
                    } else {
                        --cursor;
                    }
                    break;
                default:
                    break;

            }
            break;
        case 5:
        case 6: // 战斗前队编成
            switch (key) {
                // Going back keeps selectedMask, so the marks made before are still shown.
                case -7:
                    cursor = 0;
                    column = 0;
                    state = 4;
                    break;
                case -6:
                case -5:
                case 53:

                    switch (column) {
                        // Column 0 switches between picking a row (5) and adjusting its morale
                        // (6).
                        case 0:
                            frame = 0;
                            if (state == 5) {
                                state = 6;
                            } else {
                                state = 5;
                            }

                            break;
                        // Creates the battle screen now, with whether the target city has at most
                        // 5 owned generals, and asks for confirmation in state 7.
                        case 1:
                            column = 0;
                            game.battleScreen = new BattleScreen(game,
                                    hasFreeSlots(targetCity), false, true);

                            state = 7;
                            break;
                        case 2:
                            cursor = 0;
                            column = 0;
                            state = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 54:
                    if (column == 2) {
                        column = 0;
                    } else {
                        ++column;
                    }
                    break;
                case -3:
                case 52:

                    if (column == 0) {
                        column = 2;
                    } else {
                        --column;
                    }
                    break;

                case -2:
                case 56:
                    // In state 5, down moves the cursor within the team, wrapping at
                    // selectedMaskCount.
                    if (state == 5) {
                        if (cursor == selectedMaskCount - 1) {
                            cursor = 0;
                        } else {
                            ++cursor;
                        }
                    } else {
                        // Lowering morale by 100 refunds the general's goldCost and grainCost to
                        // the city. The > 100 check keeps at least one step; for example, 200 can
                        // drop to 100 but no further.
                        int value = generals[selectedIds[cursor]].morale.value;
                        byte mw = generals[selectedIds[cursor]].morale.goldCost;
                        byte dw = generals[selectedIds[cursor]].morale.grainCost;

                        if (value > 100) {
                            value -= 100;
                            generals[selectedIds[cursor]].morale.value = value;
                            cities[cityIndex - 1].gold += mw;
                            cities[cityIndex - 1].grain += dw;
                        }

                    }
                    break;
                case -1:
                case 50:

                    // In state 5, up moves the cursor, wrapping to the last team member.
                    if (state == 5) {
                        if (cursor == 0) {
                            cursor = (byte) (selectedMaskCount - 1);
                        } else {
                            --cursor;
                        }
                    } else {
                        int value = generals[selectedIds[cursor]].morale.value;
                        byte mw = generals[selectedIds[cursor]].morale.goldCost;
                        byte dw = generals[selectedIds[cursor]].morale.grainCost;
                        // Raising morale by 100 costs the same amounts, requires both to be
                        // affordable, and applies only below 1000.
                        if (value < 1000) {
                            if (cities[cityIndex - 1].gold >= mw
                                    && cities[cityIndex - 1].grain >= dw) {

                                value += 100;
                                generals[selectedIds[cursor]].morale.value = value;
                                cities[cityIndex - 1].gold -= mw;
                                cities[cityIndex - 1].grain -= dw;
                            }
                        }
                    }
                    break;
                default:
                    break;

            }
            break;

        case 7:
            switch (key) {
                case -6:
                case -5:
                case 53:

                    switch (column) {
                        case 0:
                            frame = 0;
                            cursor = 0;
                            column = 0;
                            // The battle spends one action before switching to battleScreen.
                            --turns;
                            game.screenManager.setScreen(null, game.battleScreen, true);
                            break;
                        case 1:
                            cursor = 0;
                            column = 0;
                            state = 5;
                            break;
                        default:
                            break;
                    }
                    break;

                // Both vertical keys toggle the popup row between 0 and 1.
                case -2:
                case 56:

                    if (column == 1) {
                        column = 0;
                    } else {
                        ++column;
                    }
                    break;

                case -1:
                case 50:

                    if (column == 0) {
                        column = 1;
                    } else {
                        --column;
                    }

                    break;
                default:
                    break;
            }
            break;

        case 8:

            // Keys are ignored until the intro animation has passed frame 28.
            if (frame > 28) {
                switch (key) {
                case -6:
                case -5:
                case 53: {

                    int pindex = 2;
                    if (cursor == 0) {
                        pindex = 1;
                    } else if (cursor == 1) {
                        pindex = 0;
                    }
                    // The chosen row's column 3 holds the player's power id as text.
                    playerPower = Byte.parseByte(powerInfo[pindex][3]);
                    frame = 0;
                    cursor = 0;
                    // cityIndex is 0 here, so the game starts with city 1.
                    selectCity(++cityIndex, false, 0);
                    break;
                }
                case -2:
                case 56:
                    // The power cursor cycles through 0 to 2: down from 2 goes to 0, and up from 0
                    // goes to 2.
                    if (cursor > 1) {
                        cursor = 0;
                    } else {
                        ++cursor;
                    }
                    break;
                case -1:
                case 50:
                    if (cursor < 1) {
                        cursor = 2;
                    } else {
                        --cursor;
                    }

                    break;
                default:
                    break;
                }
            }
            break;

        case 9:
        case 11:
        case 13:
        case 16:
        case 21:
        case 29:
            switch (key) {
            case -6:
            case -5:
            case 53:
                // Cursor 0 confirms and cursor 1 cancels without spending anything.
                switch (cursor) {
                case 0:
                    cursor = 0;
                    // frame 7 makes drawCityList show the full result window at once, and every
                    // confirmation here spends one action, the market included.
                    frame = 7;
                    --turns;
                    if (state == 9) {

                        // The roll adds 10 and multiplies by 4. For example, a roll of 5 gives (10
                        // + 5) * 4 = 60 soldiers for 100 gold.
                        resultAmount = (10 + game.randomInt(0, 10)) * 4;
                        cities[cityIndex - 1].gold -= 100;
                        cities[cityIndex - 1].soldiers += resultAmount;
                        state = 10;

                    } else if (state == 11) {

                        resultAmount = (10 + game.randomInt(0, 10)) * 4;
                        cities[cityIndex - 1].gold -= 200;
                        cities[cityIndex - 1].horses += resultAmount;
                        state = 12;

                    } else if (state == 13) {
                        // The market result replaces the city's gold and grain with the working
                        // copies.
                        cities[cityIndex - 1].gold = goldStock;
                        cities[cityIndex - 1].grain = grainStock;
                        state = phase;
                    } else if (state == 16) {
                        // Morale rises in steps of 100 and is trimmed so the total stops at 1000.
                        // For example, 800 with a roll of 4 gains 200, not 400. resultAmount
                        // holds the amount actually added, for display.
                        resultAmount = game.randomInt(0, 9) * 100;
                        if (generals[candidateIndex].morale.value + resultAmount > 1000) {
                            resultAmount = 1000 - generals[candidateIndex].morale.value;
                        }
                        generals[candidateIndex].morale.value += resultAmount;
                        state = 17;
                    } else if (state == 21) {
                        // The gold is spent whatever the result. Loyalty rises by 1 to 5 only
                        // while below 95; for example, 93 plus a roll of 5 gives 98, while 95 or
                        // more gains nothing.
                        cities[cityIndex - 1].gold -= 150;

                        resultAmount = game.randomInt(1, 5);
                        byte playerLoyalty = loyalty[playerPower];
                        if (playerLoyalty < 95) {
                            loyalty[playerPower] += resultAmount;
                        } else {
                            resultAmount = 0;
                        }
                        state = 22;

                    } else if (state == 29) {

                        // The 500 gold is spent whatever the outcome. column holds the list
                        // position chosen in state 28, so candidateIds[column] is the target
                        // general.
                        cities[cityIndex - 1].gold -= 500;

                        boolean hit = false;

                        if (generals[candidateIds[column]].ownerId == -1) {
                            // 在野武将
                            if (game.randomInt(0, 1) == 0) {
                                hit = true;
                            }

                        } else if (game.randomInt(0,
                                loyalty[generals[candidateIds[column]].ownerId]) == 0) {
                            // 忠诚度越高越难成功
                            hit = true;
                        }

                        if (hit) {
                            // A persuaded general joins the player, moves to the current city and
                            // is counted by loadOwnedGenerals.
                            generals[candidateIds[column]].ownerId = playerPower;
                            generals[candidateIds[column]].cityId = cities[cityIndex - 1].id;
                            loadOwnedGenerals(cityIndex);

                            message = new StringBuffer().append(
                                    generals[candidateIds[column]].name).append(
                                    game.tables.persuadeTexts[0]).toString();
                        } else {
                            message = new StringBuffer().append(
                                    generals[candidateIds[column]].name).append(
                                    game.tables.persuadeTexts[1]).toString();
                        }

                        state = 30;

                    }
                    break;
                case 1:
                    cursor = 0;
                    frame = 0;

                    state = phase;
                    break;
                default:
                    break;
                }

                break;
            // Left and right switch between confirm and cancel.
            case -4:
            case 54:
                if (cursor == 1) {
                    cursor = 0;
                } else {
                    ++cursor;
                }
                break;
            case -3:
            case 52:
                if (cursor == 0) {
                    cursor = 1;
                } else {
                    --cursor;
                }
                break;
            case -2:
            case 56:
                // In the market, a held direction sets exchangeMode for exchangeGrainGold;
                // onKeyReleased sets it back to 2.
                if (state == 13) {
                    exchangeMode = 0;
                }
                break;
            case -1:
            case 50:
                if (state == 13) {
                    exchangeMode = 1;
                }
                break;
            default:
                break;
            }
            break;

        case 15:
        case 24:
        case 27:
        case 32:
            switch (key) {
                case -7:

                    frame = 0;
                    state = phase;

                    break;
                case -6:
                case -5:
                case 53:
                    // The chosen city becomes targetCity before each branch reads it.
                    targetCity = targetCities[cursor];
                    cursor = 0;
                    column = 0;
                    frame = 0;
                    if (state == 15) {
                        // A target with owned generals opens team selection. A target without them
                        // is taken at once: the player gains it, one action is spent and the
                        // message flashes.
                        if (collectCandidates((byte) 0)) {

                            loadOwnedGenerals(cityIndex);
                            maxCursor = (byte) (game.tables.ownedMenu.length - 1);
                            state = 4;
                        } else {
                            --turns;
                            message = new StringBuffer().append(
                                    game.tables.texts[40]).append(cities[targetCity - 1].name).toString();
                            cities[targetCity - 1].owner = playerPower;
                            flashFlag = true;
                            state = 15;
                        }
                    } else if (state == 24) {
                        // Both the morale label and the generals list (unowned included) are
                        // gathered for the information screens.
                        detail = getMoraleLabel(targetCity);

                        if (!collectCandidates((byte) 2)) {
                            candidateIds = null;
                        }

                        maxCursor = (byte) (game.tables.candidateMenu.length - 1);
                        state = 25;
                    } else if (state == 27) {
                        // Persuasion needs at least one general in the target city, owned or not;
                        // otherwise the message names the city and flashes.
                        if (collectCandidates((byte) 2)) {
                            maxCursor = (byte) (game.tables.targetMenu.length - 1);
                            state = 28;
                        } else {
                            message = new StringBuffer().append(
                                    cities[targetCity - 1].name).append(
                                    game.tables.persuadeTexts[2]).toString();
                            flashFlag = true;
                            state = 27;
                        }
                    } else if (state == 32) {
                        // The move action is spent as soon as the destination is chosen. With no
                        // generals to move, gold transfer opens directly.
                        loadOwnedGenerals(cityIndex);
                        --turns;
                        if (generalCount > 0) {
                            maxCursor = (byte) (game.tables.ownedMenu.length - 1);
                            state = 33;
                        } else {
                            goldMoved = 0;
                            state = 34;
                        }
                    }
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    // All four directions step through targetCities, wrapping at both ends.
                    if (cursor == (byte) (targetCities.length - 1)) {
                        cursor = 0;
                    } else {
                        ++cursor;
                    }
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    if (cursor == 0) {
                        cursor = (byte) (targetCities.length - 1);
                    } else {
                        --cursor;
                    }
                    break;
                default:
                    break;

            }
            break;

        case 34: // 金钱转移

            switch (key) {
            case -6:
            case -5:
            case 53:
                // Confirming ends the transfer; gold already moved stays where it is.
                frame = 0;
                state = phase;
                break;
            case -2:
            case 56:
                goldExchangeMode = 1;
                break;
            case -1:
            case 50:
                goldExchangeMode = 0;
                break;
            default:
                break;

            }

            break;

        case 35: // 系统菜单

            switch (key) {
            case -6:
            case -5:
            case 53:
                // Row 0 resumes, row 1 saves and shows the progress bar, and row 2 creates a new
                // ImageBank and switches to it.
                switch (cursor) {
                case 0:
                    frame = 0;
                    cursor = 0;
                    state = phase;

                    break;
                case 1:
                    frame = 0;
                    cursor = 0;

                    saveGame();

                    state = 36;

                    break;
                case 2:

                    game.mainScreen = new ImageBank(game);
                    game.screenManager.setScreen(this, game.mainScreen, true);

                    break;
                default:
                    break;
                }
                break;
            case -2:
            case 56:

                if (cursor == (byte) (game.tables.systemMenu.length - 1)) {
                    cursor = 0;
                } else {
                    ++cursor;
                }

                break;
            case -1:
            case 50:

                if (cursor == 0) {
                    cursor = (byte) (game.tables.systemMenu.length - 1);
                } else {
                    --cursor;
                }

                break;
            default:
                break;
            }
            break;

        case 37: {
            // Any key answers the attack prompt. If the player has no general in targetCity, the
            // attacking candidates move in and the city takes the attacker's owner; otherwise
            // startBattle fights with the city's defenders.
            int any = 0;
            for (int i = 0; i < generals.length; ++i) {
                if (generals[i].cityId == targetCity && generals[i].ownerId == playerPower) {
                    ++any;
                    break;
                }
            }
            if (any == 0) {
                // 目标城无己方武将：直接占领
                for (int i = 0; i < candidateIds.length; ++i) {
                    generals[candidateIds[i]].cityId = targetCity;
                }
                cities[targetCity - 1].owner = cities[cityIndex - 1].owner;
                frame = 0;
                confirmPending = true;
                state = 37;
            } else {
                startBattle(targetCity);
            }
            break;
        }

        case 38:
            // Returns before the final selectCity call, so the ending ignores keys until frame
            // passes 5 and then leaves to mainScreen.
            if (frame > 5) {
                game.screenManager.setScreen(this, game.mainScreen, true);
                return;
            }
            break;

        default:
            break;
        }

        // Passes the key to selectCity's key path, which acts only in state 24.
        selectCity(cityIndex, true, key);
    }

    /**
     * Releasing a key stops the repeated trade or transfer steps that drawFrame runs each frame in
     * states 13 and 34.
     */
    public final void onKeyReleased() {
        if (state == 13) {
            exchangeMode = 2;
        }
        if (state == 34) {
            goldExchangeMode = 2;
        }

    }

}
