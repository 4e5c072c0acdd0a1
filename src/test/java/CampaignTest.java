/*
 * These tests drive the campaign through Phone with key presses, frames and fixed rolls. They
 * cover: the choice of side in the intro; the turn passing from city to city; a command refused
 * for lack of gold or generals; the automatic steps of other sides' cities, which take in free
 * generals and march on an empty player city; and the end-of-phase gains that add soldiers to
 * grain, horses to gold and a year to the calendar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest {

    @Test
    public void theIntroOffersThreeSidesAndTheTurnStartsAtCityOne() {
        Phone phone = Phone.atMenu();
        phone.rolls(1);
        // Key 53 on menu row 0 starts a new game. The 15 frames let the intro settle before the
        // side is chosen.
        phone.press(53);
        phone.frames(15);
        // From the middle row, up twice wraps round to the bottom row: power 2.
        phone.press(-1, -1, 53);
        CityGameScreen c = phone.city();
        assertEquals(2, c.playerPower);
        assertEquals(1, c.cityIndex);
        assertEquals(14, c.state);
        phone.advanceTo(0, -1);
        // Cities 1 to 7 belong to others and take their automatic steps first.
        assertEquals(8, c.cityIndex);
        assertEquals(4, c.turns);
        // The campaign starts in year 209, at phase 0.
        assertEquals(209, c.year);
        assertEquals(0, c.state);
    }

    @Test
    public void aCommandWithoutItsGoldOrGeneralsWarnsAndSpendsNothing() {
        Phone phone = Phone.playing(1);
        City city = phone.current();
        // This is one gold short of the 100 the recruit window names.
        city.gold = 99;
        // In phase 0, key 49 is command 1, recruiting.
        phone.press(49);
        assertTrue(phone.city().showWarning);
        assertEquals(0, phone.city().state);
        phone.frames(7);
        // A refused command leaves gold, soldiers and actions exactly as they were.
        assertEquals(99, city.gold);
        assertEquals(550, city.soldiers);
        assertEquals(4, phone.city().turns);

        phone.advanceTo(1, 6);
        for (int id = 25; id <= 27; ++id) {
            phone.general(id).cityId = 5;
        }
        // Generals 25 to 27 move to city 5 and the list is rebuilt, so city 6 has nobody for
        // command 1 of phase 1. This refusal comes through showMessage, and the expected state is
        // 1 with turns at 3.
        phone.city().loadOwnedGenerals((byte) 6);
        phone.press(49);
        assertTrue(phone.city().showMessage);
        assertEquals(1, phone.city().state);
        assertEquals(3, phone.city().turns);
    }

    @Test
    public void whenTheActionsRunOutTheNextCityComes() {
        Phone phone = Phone.playing(1);
        for (int i = 0; i < 4; ++i) {
            // Key 55 is command 7. The 12 frames let each result pass before the next press, so
            // four presses use up the city's four actions.
            phone.press(55);
            phone.frames(12);
        }
        assertEquals(5, phone.city().cityIndex);
        phone.frames(1);
        // One more frame hands the turn from city 5 on to city 6, which starts with 3 actions.
        assertEquals(6, phone.city().cityIndex);
        assertEquals(3, phone.city().turns);
    }

    @Test
    public void anotherSideTakesInAGeneralWhoServesNobody() {
        Phone phone = Phone.atMenu();
        phone.rolls(0);
        phone.press(53);
        phone.frames(15);
        // Key 53 at once picks the middle row of the intro, power 0.
        phone.press(53);
        // City 1 of power 1 holds general 8, who serves nobody.
        phone.frames(6);
        // State 39 shows the general who joined; 5 frames later the turn is at city 2.
        assertEquals(39, phone.city().state);
        assertEquals(1, phone.general(8).ownerId);
        phone.frames(5);
        assertEquals(2, phone.city().cityIndex);
    }

    @Test
    public void aCityOfNobodyTakesInNobody() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(0, 11);
        // General 8 serves nobody and is put in city 11, which nobody owns; a roll of 0 hits.
        phone.general(8).cityId = 11;
        phone.rolls(0);
        phone.frames(6);
        // An unowned city has no power to give, so general 8 still serves nobody, and the turn
        // moves on to city 12.
        assertEquals(-1, phone.general(8).ownerId);
        assertEquals(12, phone.city().cityIndex);
    }

    @Test
    public void anotherSideMarchesOnAnUndefendedPlayerCity() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 4);
        // City 5's generals leave for city 6, then city 4 marches on it.
        for (int id = 18; id <= 24; ++id) {
            phone.general(id).cityId = 6;
        }
        phone.rolls(0);
        phone.frames(6);
        CityGameScreen c = phone.city();
        assertEquals(37, c.state);
        // With none of its generals left, city 5 falls to city 4 once a key is pressed. There is
        // no battle, and power 1 becomes the owner.
        assertEquals(5, c.targetCity);
        phone.frames(3);
        phone.press(53);
        assertEquals(1, c.cities[4].owner);
        for (int id = 15; id <= 17; ++id) {
            assertEquals(5, phone.general(id).cityId);
        }
        assertTrue(c.confirmPending);
        phone.frames(8);
        assertEquals(14, c.state);
    }

    @Test
    public void theEndOfAPhaseTurnsSoldiersIntoGrainAndHorsesIntoGoldAndAYear() {
        Phone phone = Phone.playing(1);
        CityGameScreen c = phone.city();
        phone.advanceTo(1, 14);
        int[] grain = new int[14];
        for (int i = 0; i < 14; ++i) {
            // At the end of phase 1, every city's soldiers are added to its grain, so the expected
            // grain is the current grain plus the soldiers.
            grain[i] = c.cities[i].grain + c.cities[i].soldiers;
        }
        while (c.phase == 1) {
            phone.frames(1);
        }
        for (int i = 0; i < 14; ++i) {
            assertEquals(grain[i], c.cities[i].grain);
        }

        phone.advanceTo(2, 14);
        int[] gold = new int[14];
        for (int i = 0; i < 14; ++i) {
            // At the end of phase 2, every city's horses are added to its gold. The year then goes
            // from 209 to 210 and the turn returns to city 1.
            gold[i] = c.cities[i].gold + c.cities[i].horses;
        }
        while (c.phase == 2) {
            phone.frames(1);
        }
        for (int i = 0; i < 14; ++i) {
            assertEquals(gold[i], c.cities[i].gold);
        }
        assertEquals(210, c.year);
        assertEquals(1, c.cityIndex);
    }
}
