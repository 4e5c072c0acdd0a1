/**
 * The battle for CityGameScreen.targetCity: the player's team (cityScreen.selectedIds) against
 * the other side's (cityScreen.getSelectedIds()), one pair of generals at a time.
 */
public final class BattleScreen extends GameScreen {

    /**
     * enemyWhole: the other side's team is its city's whole garrison. playerWhole: the player's
     * team is. playerAttacks: the player is the attacker, else the other side attacks a player
     * city.
     */
    public BattleScreen(GameView view, boolean enemyWhole, boolean playerWhole,
            boolean playerAttacks) {
        this.view = view;
        this.playerAttacks = playerAttacks;
        // Only a defender that fielded everyone it has can lose the city.
        this.wholeGarrison = playerAttacks ? enemyWhole : playerWhole;
    }

    private GameView view;
    private boolean playerAttacks;
    private boolean wholeGarrison;
    private byte[] playerTeam;
    private byte[] otherTeam;
    private String message;

    /**
     * state 0 is the fight, a round every second frame; state 1 shows the outcome, then hands back.
     */
    public final void drawFrame() {
        CityGameScreen city = view.cityScreen;
        ++frame;
        view.graphics.setColor(0);
        view.graphics.fillRect(0, 0, screenWidth, screenHeight);
        view.drawRoundButton(view.tables.battleTexts[0], 1, 0, 130, 20, 16, 20);
        drawTeam(playerTeam, playerAttacks ? 1 : 2, 0);
        drawTeam(otherTeam, playerAttacks ? 2 : 1, screenWidth / 2);

        if (state == 0) {
            if (frame % 2 == 0) {
                fight(city);
            }
        } else if (frame < 15) {
            view.drawPolygonLabel(message, 35, screenHeight - 60, screenWidth, 30);
        } else {
            view.screenManager.setScreen(this, city, true);
        }
    }

    /** Draws a team's label, then each general's face, name and value; the one fighting is marked. */
    private void drawTeam(byte[] team, int label, int x) {
        General[] generals = view.cityScreen.generals;
        view.graphics.setColor(0xffffff);
        view.graphics.drawString(view.tables.battleTexts[label], x + 4, 30, 0);
        int fighter = firstStanding(team);
        for (int i = 0; i < team.length; ++i) {
            General g = generals[team[i]];
            if (i == fighter) {
                view.drawPolygonButton(null, x + 2, 48 + i * 30, screenWidth / 2 - 4, 28, 0xbb883020);
            }
            view.drawImageClipped(x + 4, 50 + i * 30, 24, 24, g.morale.faceIndex * 24, 0,
                    view.mainScreen.faceSheet);
            view.graphics.setColor(0xffffff);
            view.graphics.drawString(g.name, x + 32, 50 + i * 30, 0);
            view.graphics.drawString(String.valueOf(g.morale.value), x + 80, 50 + i * 30, 0);
        }
    }

    /** Index of the first general of the team whose value is above 0, or -1 when none stands. */
    private int firstStanding(byte[] team) {
        for (int i = 0; i < team.length; ++i) {
            if (view.cityScreen.generals[team[i]].morale.value > 0) {
                return i;
            }
        }
        return -1;
    }

    /** The two generals in front hit each other at once; a side with nobody standing has lost. */
    private void fight(CityGameScreen city) {
        int p = firstStanding(playerTeam);
        int o = firstStanding(otherTeam);
        if (p >= 0 && o >= 0) {
            General player = city.generals[playerTeam[p]];
            General other = city.generals[otherTeam[o]];
            int toOther = hit(player, other);
            int toPlayer = hit(other, player);
            other.morale.value = Math.max(0, other.morale.value - toOther);
            player.morale.value = Math.max(0, player.morale.value - toPlayer);
            p = firstStanding(playerTeam);
            o = firstStanding(otherTeam);
        }
        if (p < 0 || o < 0) {
            // The attacker wins only with someone still standing: when both sides fall in the
            // same round the defender keeps the city.
            finish(city, playerAttacks ? p >= 0 : o >= 0);
        }
    }

    /** At least 80 a round, so two full teams are done in about 65 rounds at the most. */
    private int hit(General hitter, General target) {
        return hitter.attack * 400 / (target.defense + 100) + view.randomInt(0, 100);
    }

    /** Settles the city and tells cityScreen what to show when it gets the screen back. */
    private void finish(CityGameScreen city, boolean attackerWon) {
        byte[] attackers = playerAttacks ? playerTeam : otherTeam;
        byte[] defenders = playerAttacks ? otherTeam : playerTeam;
        boolean taken = attackerWon && wholeGarrison;
        String name = city.cities[city.targetCity - 1].name;
        if (taken) {
            city.cities[city.targetCity - 1].owner = playerAttacks ? city.playerPower
                    : city.cities[city.cityIndex - 1].owner;
            for (int i = 0; i < attackers.length; ++i) {
                city.generals[attackers[i]].cityId = city.targetCity;
            }
            for (int i = 0; i < defenders.length; ++i) {
                city.generals[defenders[i]].ownerId = -1;
            }
        }
        if (playerAttacks) {
            if (taken) {
                message = new StringBuffer().append(view.tables.texts[40]).append(name)
                        .toString();
            } else {
                message = view.tables.battleTexts[attackerWon ? 3 : 4];
            }
            city.message = message;
            city.flashFlag = true;
            city.state = 15;
        } else if (taken) {
            message = new StringBuffer().append(name).append(" ")
                    .append(view.tables.battleTexts[17]).toString();
            city.confirmPending = true;
            city.state = 37;
        } else {
            message = view.tables.battleTexts[5];
            city.state = 14;
        }
        frame = 0;
        state = 1;
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased() {
    }

    /** The teams are taken on entry: state 7 may build this screen and then go back. */
    public final void loadImages() {
        playerTeam = view.cityScreen.selectedIds;
        otherTeam = view.cityScreen.getSelectedIds();
        state = 0;
        frame = 0;
    }

    public final void releaseImages() {
    }
}
