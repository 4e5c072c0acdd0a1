/*
 * Drives each phase command through Phone from the first player turn of a quiet campaign, pressing
 * the keys the screen reads and painting frames for its timed steps. Each test checks the city and
 * general fields a command writes, the actions left in turns, and the state numbers the screen
 * passes through. When a command ends, the state returns to the phase's own number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The commands of phases 0, 1 and 2 at the capital of power 0 (city 5, four actions). */
public class CommandTest {

    @Test
    public void recruitingSoldiersAndBuyingHorsesCostGoldAndAnAction() {
        Phone phone = Phone.playing(1);
        City city = phone.current();
        // Key 49 recruits for 100 gold, so 1600 becomes 1500 and 44 soldiers are added; confirming
        // with 53 spends one of the four actions.
        phone.press(49);
        phone.frames(8);
        phone.press(53);
        assertEquals(1500, city.gold);
        assertEquals(550 + 44, city.soldiers);
        assertEquals(3, phone.city().turns);
        // Twelve frames show the result and bring back the phase 0 commands.
        phone.frames(12);
        assertEquals(0, phone.city().state);

        // Set just under the cap so that the purchase overshoots it.
        city.horses = 990;
        // Key 50 buys horses for 200 gold, 1500 to 1300; right after confirming the count is 1034,
        // above 999, until the frames run.
        phone.press(50);
        phone.frames(8);
        phone.press(53);
        assertEquals(1300, city.gold);
        assertEquals(990 + 44, city.horses);
        phone.frames(12);
        // Only the city whose turn it is is held to 999.
        assertEquals(999, city.horses);
        assertEquals(2, phone.city().turns);
    }

    @Test
    public void tradeWritesOnConfirmAndCancelLeavesTheCity() {
        Phone phone = Phone.playing(1);
        City city = phone.current();
        // Held down: ten gold for a hundred grain each frame.
        phone.press(51);
        phone.view.keyPressed(-2);
        phone.frames(3);
        phone.view.keyReleased(-2);
        phone.frames(2);
        // Nothing is written while the amount is being set: the city keeps its 1600 gold until 53.
        assertEquals(1600, city.gold);
        // Confirming writes three held frames' worth, 30 gold, so 1600 becomes 1570 and grain
        // 2900, for one action.
        phone.press(53);
        assertEquals(1570, city.gold);
        assertEquals(2900, city.grain);
        assertEquals(3, phone.city().turns);

        phone.press(51);
        // A second trade changes the amount, then -4 and 53 cancel it: gold, grain and actions
        // stay as they were and the commands return.
        phone.view.keyPressed(-1);
        phone.frames(4);
        phone.view.keyReleased(-1);
        phone.press(-4, 53);
        assertEquals(1570, city.gold);
        assertEquals(2900, city.grain);
        assertEquals(3, phone.city().turns);
        assertEquals(0, phone.city().state);
    }

    @Test
    public void transportMovesMarkedGeneralsThenGold() {
        Phone phone = Phone.playing(1);
        CityGameScreen c = phone.city();
        // Key 52 opens the target choice at state 32; 53 takes city 6 and moves on to the generals
        // at state 33.
        phone.press(52);
        assertEquals(32, c.state);
        phone.frames(1);
        // City 6 is the only neighbour of the side's own.
        phone.press(53);
        assertEquals(6, c.targetCity);
        assertEquals(33, c.state);
        // Marks general 18, moves down and marks 19, moves down and presses 53 twice on 20, who
        // stays behind as the asserts show; -4 and 53 then go on to the gold at state 34.
        phone.press(53, -2, 53, -2, 53, 53, -4, 53);
        assertEquals(34, c.state);
        assertEquals(6, phone.general(18).cityId);
        assertEquals(6, phone.general(19).cityId);
        assertEquals(5, phone.general(20).cityId);
        // Five held frames of -2 and two of -1 net three steps of ten, so 30 gold moves: the
        // capital, cities[4], falls from 1600 to 1570 and city 6, cities[5], ends at 1030.
        phone.view.keyPressed(-2);
        phone.frames(5);
        phone.view.keyReleased(-2);
        phone.view.keyPressed(-1);
        phone.frames(2);
        phone.view.keyReleased(-1);
        phone.frames(2);
        assertEquals(30, c.goldMoved);
        assertEquals(1570, c.cities[4].gold);
        assertEquals(1030, c.cities[5].gold);
        // Confirming closes the transport, generals and gold together, for one action.
        phone.press(53);
        assertEquals(0, c.state);
        assertEquals(3, c.turns);
    }

    @Test
    public void endingTheTurnBringsTheNextCity() {
        Phone phone = Phone.playing(1);
        // 53 on the command menu ends the turn; one frame later city 6 starts its own turn with
        // three actions.
        phone.press(53);
        phone.frames(1);
        assertEquals(6, phone.city().cityIndex);
        assertEquals(3, phone.city().turns);
        assertEquals(0, phone.city().state);
    }

    @Test
    public void browsingCitiesSpendsNothing() {
        Phone phone = Phone.playing(1);
        CityGameScreen c = phone.city();
        // Key 54 opens browsing; 53 steps from state 24 to 25 to 26, and two -7 presses lead back
        // to state 0 with all four actions kept.
        phone.press(54);
        assertEquals(24, c.state);
        phone.frames(1);
        // Any city can be browsed, not only neighbours: city 2 here.
        phone.press(-2, 53);
        assertEquals(2, c.targetCity);
        assertEquals(25, c.state);
        phone.frames(1);
        phone.press(53);
        assertEquals(26, c.state);
        phone.frames(1);
        phone.press(-7, -7);
        assertEquals(0, c.state);
        assertEquals(4, c.turns);
    }

    @Test
    public void inspectingShowsAnEventAndSpendsAnAction() {
        Phone phone = Phone.playing(1);
        // Key 55 goes straight to state 23 with a message; twelve frames later one action is gone.
        phone.press(55);
        assertEquals(23, phone.city().state);
        assertNotNull(phone.city().message);
        phone.frames(12);
        assertEquals(0, phone.city().state);
        assertEquals(3, phone.city().turns);
    }

    @Test
    public void theSystemMenuFirstRowReturns() {
        Phone phone = Phone.playing(1);
        // Key 56 opens the system menu at state 35; confirming the row that three ups reach
        // returns with no action spent.
        phone.press(56);
        assertEquals(35, phone.city().state);
        phone.frames(1);
        phone.press(-1, -1, -1, 53);
        assertEquals(0, phone.city().state);
        assertEquals(4, phone.city().turns);
    }

    @Test
    public void trainingRaisesMoraleToAtMostAThousand() {
        Phone phone = Phone.playing(1);
        // advanceTo ends the phase 0 turns until city 5 starts its phase 1 turn.
        phone.advanceTo(1, 5);
        // Set near the cap so that the rise runs into the 1000 limit.
        phone.general(18).morale.value = 950;
        // Key 49 is training in phase 1: state 31, 53 picks general 18, the eight frames run, and
        // 53 confirms.
        phone.press(49);
        assertEquals(31, phone.city().state);
        phone.frames(1);
        phone.press(53);
        phone.frames(8);
        phone.press(53);
        assertEquals(1000, phone.general(18).morale.value);
        assertEquals(3, phone.city().turns);
        phone.frames(12);
        assertEquals(1, phone.city().state);
    }

    @Test
    public void attackingAnEmptyNeighbourTakesItAtOnce() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 5);
        // Key 50 in phase 1 opens the attack targets at state 15; because city 13 holds nobody,
        // choosing it hands it to power 0 at once for one action.
        phone.press(50);
        assertEquals(15, phone.city().state);
        phone.frames(1);
        // The targets are 4 and 13; 13 holds nobody.
        phone.press(-2, 53);
        assertEquals(0, phone.city().cities[12].owner);
        assertEquals(3, phone.city().turns);
        phone.frames(8);
        assertEquals(1, phone.city().state);
    }

    @Test
    public void phasesOneAndTwoReachTransportTradeAndTraining() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(1, 5);
        // In phase 1 key 51 opens transport at 32, -7 backs out, and 52 opens state 13, which -4
        // and 53 leave as in the trade cancel; in phase 2 key 52 reaches 31, the training state
        // above.
        phone.press(51);
        assertEquals(32, phone.city().state);
        phone.press(-7, 52);
        assertEquals(13, phone.city().state);
        phone.press(-4, 53);
        phone.advanceTo(2, 5);
        phone.press(51);
        assertEquals(32, phone.city().state);
        phone.press(-7, 52);
        assertEquals(31, phone.city().state);
    }

    @Test
    public void rewardRaisesLoyaltyUpToNinetyFive() throws Exception {
        Phone phone = Phone.playing(1);
        phone.advanceTo(2, 5);
        City city = phone.current();
        int gold = city.gold;
        // Key 49 in phase 2 rewards: 150 gold, and loyalty entry 0 rises from 70 to 72.
        phone.press(49);
        phone.frames(8);
        phone.press(53);
        assertEquals(gold - 150, city.gold);
        assertEquals(70 + 2, phone.loyalty()[0]);
        phone.frames(12);

        // At 95 the reward still costs its 150, 300 in all, while the loyalty stays put.
        phone.loyalty()[0] = 95;
        phone.press(49);
        phone.frames(8);
        phone.press(53);
        assertEquals(95, phone.loyalty()[0]);
        assertEquals(gold - 300, city.gold);
    }

    /** Picks general 15 of city 4 and confirms the persuasion. */
    private static void persuade(Phone phone) {
        // Key 50 opens state 27, 53 picks the city for state 28, and 53 picks the general; after
        // eight frames 53 confirms and shows the answer at state 30.
        phone.press(50);
        assertEquals(27, phone.city().state);
        phone.frames(1);
        phone.press(53);
        assertEquals(28, phone.city().state);
        phone.frames(1);
        phone.press(53);
        phone.frames(8);
        phone.press(53);
        assertEquals(30, phone.city().state);
    }

    @Test
    public void persuadingCostsFiveHundredAndTheGeneralJoinsOrRefuses() {
        Phone phone = Phone.playing(1);
        phone.advanceTo(2, 5);
        City city = phone.current();
        int gold = city.gold;
        persuade(phone);
        // With quiet rolls of 1 the 500 is spent and he refuses, staying with power 1 in city 4.
        assertEquals(gold - 500, city.gold);
        assertEquals(1, phone.general(15).ownerId);
        assertEquals(4, phone.general(15).cityId);
        // Twelve frames clear the answer so that the commands take key 50 again.
        phone.frames(12);

        // A roll of 0 wins him over: he comes to the persuading city.
        phone.rolls(0);
        persuade(phone);
        // A second 500, 1000 in all; the message opens with his name.
        assertEquals(gold - 1000, city.gold);
        assertEquals(0, phone.general(15).ownerId);
        assertEquals(5, phone.general(15).cityId);
        assertTrue(phone.city().message.startsWith(phone.general(15).name));
    }
}
