/*
 * Checks PlayerInteractionLimits on its own. The limit text, a count followed by daily, weekly or
 * monthly, together with the first interaction time and the count, decides how many interactions
 * remain, and recordInteraction either adds one or starts a new window.
 */
package me.aida.gpttalk.database.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The interaction limit rules a talk rests on: how many interactions remain in the window, and
 * when a window starts again.
 */
class PlayerInteractionLimitsTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * firstInteractionAgo is subtracted from now, so the window starts that far in the past.
     */
    private static PlayerInteractionLimits limits(String limit, long firstInteractionAgo, int count) {
        PlayerInteractionLimits limits = new PlayerInteractionLimits();
        limits.setInteractionLimit(limit);
        limits.setFirstInteraction(System.currentTimeMillis() - firstInteractionAgo);
        limits.setInteractionCount(count);
        return limits;
    }

    @Test
    void remainingCountsDownInsideTheWindowAndResetsAfterIt() {
        // 10 daily, started half a day ago with 3 used, leaves 10 − 3 = 7.
        assertEquals(7, limits("10 daily", DAY / 2, 3).getRemainingInteractions());
        // Six days is still inside a weekly window, so 3 of 3 used leaves 0.
        assertEquals(0, limits("3 weekly", 6 * DAY, 3).getRemainingInteractions());
        PlayerInteractionLimits expired = limits("10 daily", 2 * DAY, 10);
        // Two days is past a daily window, so asking for the remaining count resets the count to 0
        // and gives back all 10.
        assertEquals(10, expired.getRemainingInteractions());
        assertEquals(0, expired.getInteractionCount());
    }

    @Test
    void theMonthlyWindowLastsThirtyDays() {
        // 30 days in milliseconds does not fit in an int.
        assertEquals(3, limits("5 monthly", 29 * DAY, 2).getRemainingInteractions());
        assertEquals(5, limits("5 monthly", 31 * DAY, 2).getRemainingInteractions());
    }

    @Test
    void aNewWindowStartsAtACountOfOne() {
        PlayerInteractionLimits fresh = new PlayerInteractionLimits();
        fresh.setInteractionLimit("10 daily");
        fresh.setInteractionCount(0);
        // A count of 0 starts a window: the count becomes 1, and the first and last interaction
        // share one timestamp.
        fresh.recordInteraction();
        assertEquals(1, fresh.getInteractionCount());
        assertEquals(fresh.getFirstInteraction(), fresh.getLastInteraction());

        PlayerInteractionLimits expired = limits("10 daily", 2 * DAY, 10);
        // The expired window starts again at this interaction instead of counting on from 10.
        expired.recordInteraction();
        assertEquals(1, expired.getInteractionCount());
        assertTrue(System.currentTimeMillis() - expired.getFirstInteraction() < 1000);

        PlayerInteractionLimits current = limits("10 daily", DAY / 2, 4);
        // Inside the window the count simply goes from 4 to 5.
        current.recordInteraction();
        assertEquals(5, current.getInteractionCount());
    }
}
