/*
 * Checks the two-way mapping between Priority and its int value. DEFAULT, VERY_LOW and HIGHEST map
 * to 0, 1 and 2. A null Priority throws IllegalStateException, and an unmapped value throws
 * IllegalArgumentException whose message names it.
 */
package app.priority;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import transport.Priority;

@RunWith(RobolectricTestRunner.class)
public class PriorityMappingTest {
    @Test
    public void mapsPrioritiesBothWaysAndRefusesUnknownOnes() {
        int value = 0;
        for (Priority priority : new Priority[] {Priority.DEFAULT, Priority.VERY_LOW, Priority.HIGHEST}) {
            assertEquals(value, PriorityMapping.getPriorityValue(priority));
            // value++ checks the current value first, then moves on to the next priority's value.
            assertEquals(priority, PriorityMapping.getPriority(value++));
        }
        assertThrows(IllegalStateException.class, () -> PriorityMapping.getPriorityValue(null));
        assertEquals("Unknown Priority for value 3",
                assertThrows(IllegalArgumentException.class, () -> PriorityMapping.getPriority(3)).getMessage());
    }
}
