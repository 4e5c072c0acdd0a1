/*
 * These tests play battles through Phone, which drives the game by key presses and frames. They
 * check the outcomes BattleScreen.finish settles: beating a whole garrison takes a city; beating
 * only part of one takes nothing; a lost attack changes no owners; and another side that beats the
 * player's whole garrison takes the player's city. Morale values are set to 1000 against 100
 * before each fight, so one side clearly outmatches the other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

    private static void setValues(Phone phone, int from, int to, int value) {
        for (int id = from; id <= to; ++id) {
            phone.general(id).morale.value = value;
        }
    }

    /** Confirms the battle and plays it out: it must hand back within 30 seconds of play. */
    private static void fightOut(Phone phone) {
        phone.press(53);
        BattleScreen battle = phone.view.battleScreen;
        assertSame(battle, phone.view.currentScreen);
        // The loop ends as soon as the battle hands back. 300 frames allow roughly 140 rounds, at
        // one every second frame, plus the 15 frames of the outcome.
        for (int i = 0; i < 300 && phone.view.currentScreen == battle; ++i) {
            phone.frames(1);
        }
        assertSame(phone.city(), phone.view.currentScreen);
    }

    /**
     * Phase 1 at the player's city: attack the target-th enemy neighbour with the first `team`
     * generals of the city, then plays the battle out and returns at the phase's commands.
     */
    private static void attack(Phone phone, int target, int team) {
        // In phase 1, key 50 picks command 2, the attack.
        phone.press(50);
        for (int i = 0; i < target; ++i) {
            phone.press(-2);
        }
        phone.press(53);
        assertEquals(4, phone.city().state);
        for (int i = 0; i < team; ++i) {
            // Each 5 adds the highlighted general and the down key moves to the next one, so the
            // first team generals of the list are picked.
            phone.press(53, -2);
        }
        phone.press(-4, 53);
        assertEquals(5, phone.city().state);
        phone.press(-4, 53);
        assertEquals(7, phone.city().state);
        fightOut(phone);
        // For a player attack, finish sets state 15 and flashFlag. Eight frames later the city
        // screen is back at state 1.
        assertEquals(15, phone.city().state);
        assertTrue(phone.city().flashFlag);
        phone.frames(8);
        assertEquals(1, phone.city().state);
    }

    @Test
    public void beatingAWholeGarrisonTakesTheCity() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 5);
        setValues(phone, 18, 22, 1000);
        setValues(phone, 15, 17, 100);
        // City 4 holds only generals 15 to 17 and fields all three, so its whole garrison falls
        // and the city is taken.
        attack(phone, 0, 5);
        CityGameScreen c = phone.city();
        // cities[3] is city id 4, since the array index is targetCity - 1. Its owner becomes the
        // player's power, 0.
        assertEquals(0, c.cities[3].owner);
        for (int id = 18; id <= 22; ++id) {
            assertEquals(4, phone.general(id).cityId);
        }
        for (int id = 15; id <= 17; ++id) {
            // The beaten defenders serve nobody but stay in city 4 with their value at 0.
            assertEquals(-1, phone.general(id).ownerId);
            assertEquals(4, phone.general(id).cityId);
            assertEquals(0, phone.general(id).morale.value);
        }
        // General 23 was not on the team, so it stays home in city 5.
        assertEquals(5, phone.general(23).cityId);
        assertEquals(3, c.turns);
    }

    @Test
    public void beatingPartOfALargerGarrisonTakesNothing() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 7);
        // City 8, the capital of power 2, holds seven: only the first five fight.
        setValues(phone, 29, 32, 1000);
        setValues(phone, 34, 40, 100);
        // Target 1 is city 8. Four strong attackers beat the five weak defenders, but because two
        // more stay behind, the defenders were not the whole garrison. So finish takes nothing and
        // shows battleTexts[3].
        attack(phone, 1, 4);
        CityGameScreen c = phone.city();
        assertEquals(2, c.cities[7].owner);
        assertEquals(c.message, phone.view.tables.battleTexts[3]);
        for (int id = 34; id <= 38; ++id) {
            assertEquals(2, phone.general(id).ownerId);
            assertEquals(0, phone.general(id).morale.value);
        }
        for (int id = 29; id <= 32; ++id) {
            assertEquals(7, phone.general(id).cityId);
        }
        // General 39 did not fight, so its value is untouched.
        assertEquals(100, phone.general(39).morale.value);
    }

    @Test
    public void aLostAttackLeavesTheMapAsItWas() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 5);
        setValues(phone, 18, 18, 100);
        setValues(phone, 15, 17, 1000);
        // A single weak attacker loses. attackerWon is false, so no owner changes and the message
        // is battleTexts[4].
        attack(phone, 0, 1);
        CityGameScreen c = phone.city();
        assertEquals(c.message, phone.view.tables.battleTexts[4]);
        assertEquals(1, c.cities[3].owner);
        assertEquals(0, c.cities[4].owner);
        assertEquals(5, phone.general(18).cityId);
        assertEquals(0, phone.general(18).morale.value);
        for (int id = 15; id <= 17; ++id) {
            assertEquals(1, phone.general(id).ownerId);
            assertEquals(4, phone.general(id).cityId);
        }
    }

    @Test
    public void anAttackThatBeatsThePlayersWholeGarrisonTakesTheCity() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 4);
        // Two of city 5's seven leave, so the five left are its whole garrison.
        phone.general(23).cityId = 6;
        phone.general(24).cityId = 6;
        setValues(phone, 18, 22, 100);
        setValues(phone, 15, 17, 1000);
        // City 4, of power 1, takes its automatic step and marches on the player's city 5. Its
        // announcement waits in state 37 until a key starts the fight.
        phone.rolls(0);
        phone.frames(6);
        CityGameScreen c = phone.city();
        assertEquals(37, c.state);
        fightOut(phone);
        // When another side takes a player city, finish sets state 37 and confirmPending. Eight
        // frames later the city screen moves on to state 14.
        assertEquals(37, c.state);
        assertTrue(c.confirmPending);
        assertEquals(1, c.cities[4].owner);
        for (int id = 15; id <= 17; ++id) {
            assertEquals(5, phone.general(id).cityId);
        }
        for (int id = 18; id <= 22; ++id) {
            assertEquals(-1, phone.general(id).ownerId);
        }
        phone.frames(8);
        assertEquals(14, c.state);
    }
}
