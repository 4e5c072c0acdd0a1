/*
 * Covers the main menu and the ways into and out of a campaign. The tests move between the three
 * rows, start a new game, and continue both with and without a save. They also use the system
 * menu's save and quit rows, check both ways a campaign ends, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void upAndDownMoveBetweenTheThreeRows() {
        Phone phone = Phone.atMenu();
        ImageBank menu = phone.view.mainScreen;
        // From row 0, -2 reaches row 1 and 56 moves down to row 2; -2 there wraps to 0, -1 wraps
        // back to 2, and 50 moves up to 1.
        phone.press(-2, 56);
        assertEquals(2, menu.state);
        phone.press(-2);
        assertEquals(0, menu.state);
        phone.press(-1);
        assertEquals(2, menu.state);
        phone.press(50);
        assertEquals(1, menu.state);
        phone.frames(1);
    }

    @Test
    public void newGameOpensTheIntro() {
        Phone phone = Phone.atMenu();
        CityGameScreen before = phone.city();
        // 53 on row 0 builds a fresh campaign screen with 14 cities and opens its intro at state
        // 8.
        phone.press(53);
        assertNotSame(before, phone.city());
        assertSame(phone.city(), phone.view.currentScreen);
        assertEquals(8, phone.city().state);
        assertEquals(14, phone.city().cities.length);
        phone.frames(15);
    }

    @Test
    public void continueWithoutASaveShowsTheBannerAndStays() {
        Phone phone = Phone.atMenu();
        CityGameScreen before = phone.city();
        // Down to row 1 and -5 on it: with nothing saved the menu stays, and its frame counter
        // runs the banner for twelve frames.
        phone.press(-2, -5);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
        assertSame(before, phone.city());
        assertTrue(phone.view.mainScreen.frame > 0);
        phone.frames(12);
        assertEquals(0, phone.view.mainScreen.frame);
    }

    /** Everything a save holds, as text. */
    private static String snapshot(Phone phone) throws Exception {
        // Two snapshots are equal only if every listed field matches, so a field the load restores
        // differently shows up in the failure text.
        CityGameScreen c = phone.city();
        StringBuffer s = new StringBuffer().append(c.year).append(' ').append(c.phase).append(' ')
                .append(c.cityIndex).append(' ').append(c.turns).append(' ').append(c.playerPower);
        for (byte b : phone.loyalty()) {
            s.append(' ').append(b);
        }
        for (City city : c.cities) {
            s.append(" | ").append(city.owner).append(' ').append(city.soldiers).append(' ')
                    .append(city.horses).append(' ').append(city.gold).append(' ').append(city.grain);
        }
        for (General g : c.generals) {
            s.append(" | ").append(g.ownerId).append(' ').append(g.cityId).append(' ')
                    .append(g.morale.value);
        }
        return s.toString();
    }

    @Test
    public void aSavedGameContinuesWhereItWasSaved() throws Exception {
        Phone phone = Phone.playing(1);
        // Change what a fresh campaign would have: a city taken, soldiers bought, a turn passed.
        phone.city().cities[12].owner = 0;
        // Ends city 5's turn, so the save is taken at city 6 after one action, not at a fresh
        // start.
        phone.advanceTo(0, 6);
        phone.press(49);
        phone.frames(8);
        phone.press(53);
        phone.loyalty()[0] = 90;
        phone.general(20).morale.value = 300;
        phone.frames(12);

        // System menu, second row: saving runs at state 36 for 21 frames, then returns to the
        // commands.
        phone.press(56, -2, 53);
        assertEquals(36, phone.city().state);
        phone.frames(21);
        assertEquals(0, phone.city().state);
        String saved = snapshot(phone);

        // The third row quits to the main menu; after two frames, row 1 continues from the save
        // back onto the city screen, with every snapshot field as saved.
        phone.press(56, -2, -2, 53);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
        phone.frames(2);
        phone.press(-2, 53);
        assertSame(phone.city(), phone.view.currentScreen);
        assertEquals(saved, snapshot(phone));
        assertEquals(0, phone.city().state);
        phone.frames(2);
    }

    @Test
    public void quitToTheMenuAndStartAgain() {
        Phone phone = Phone.playing(1);
        CityGameScreen first = phone.city();
        first.cities[12].owner = 0;
        // 56 opens the system menu, 50 from the first row reaches the same quit row as two downs,
        // and 53 leaves.
        phone.press(56, 50, 53);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
        phone.frames(2);
        phone.press(53);
        assertNotSame(first, phone.city());
        assertEquals(8, phone.city().state);
        // The new campaign does not carry the edit: city 13 has owner -1 again.
        assertEquals(-1, phone.city().cities[12].owner);
        phone.frames(15);
        // 53 confirms the intro's default row, which lands on city 5 as playing(1) does.
        phone.press(53);
        phone.advanceTo(0, -1);
        assertEquals(5, phone.city().cityIndex);
    }

    @Test
    public void holdingAllFourteenCitiesEndsTheCampaignAndAKeyReturnsToTheMenu() {
        Phone phone = Phone.playing(1);
        for (City city : phone.city().cities) {
            city.owner = 0;
        }
        // One frame is enough for the screen to open the ending, state 38.
        phone.frames(1);
        assertEquals(38, phone.city().state);
        // The first keys are ignored so that a held key does not skip the ending.
        phone.press(53);
        assertEquals(38, phone.city().state);
        phone.frames(6);
        // Six frames later a key is taken and leads back to the main menu.
        phone.press(53);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
    }

    @Test
    public void losingTheLastCityEndsTheCampaign() {
        Phone phone = Phone.playing(1);
        // Every city of power 0 passes to power 1, so the player holds none.
        for (City city : phone.city().cities) {
            if (city.owner == 0) {
                city.owner = 1;
            }
        }
        phone.frames(1);
        assertEquals(38, phone.city().state);
        // The ending has no timeout: thirty frames without a key leave it at 38.
        phone.frames(30);
        assertEquals(38, phone.city().state);
    }

    @Test
    public void exitClosesTheMidlet() {
        Phone phone = Phone.atMenu();
        // -1 from row 0 wraps to the last row, exit; confirming it destroys the MIDlet, so
        // MicroEmulator no longer holds a context for it.
        phone.press(-1, 53);
        assertNull(MIDletBridge.getMIDletContext(phone.app));
    }
}
