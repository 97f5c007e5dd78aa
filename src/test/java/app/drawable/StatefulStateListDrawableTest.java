/*
 * Builds a three-child state by hand and checks that the drawable shows the first child whose
 * state set matches, falling back to the wildcard, and that mutate gives a copy state sets of its
 * own.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.StateSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatefulStateListDrawableTest {

    @Test
    public void showsFirstMatchingChildThenWildcardAndMutateKeepsSharedStateSets() {
        // Slots are written straight into the public arrays and numChildren is raised by hand, as
        // no adding method is used.
        StatefulStateListDrawable.StateListState state = new StatefulStateListDrawable.StateListState(null, null, null);
        int[] colors = {Color.RED, Color.GREEN, Color.GRAY};
        int[][] sets = {{android.R.attr.state_pressed}, {android.R.attr.state_checked}, StateSet.WILD_CARD};
        for (int i = 0; i < 3; i++) {
            state.drawables[i] = new ColorDrawable(colors[i]);
            state.stateSets[i] = sets[i];
        }
        state.numChildren = 3;
        StatefulStateListDrawable drawable = new StatefulStateListDrawable(state, null);

        // Both pressed and checked match, and the earlier pressed entry wins, so position in
        // stateSets sets priority.
        drawable.setState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed});
        assertEquals(Color.RED, ((ColorDrawable) drawable.currentDrawable).getColor());
        drawable.setState(new int[] {android.R.attr.state_checked});
        assertEquals(Color.GREEN, ((ColorDrawable) drawable.currentDrawable).getColor());
        // Enabled matches neither specific set, so the wildcard third child shows.
        drawable.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(Color.GRAY, ((ColorDrawable) drawable.currentDrawable).getColor());

        StatefulStateListDrawable clone = (StatefulStateListDrawable) drawable.getConstantState().newDrawable();
        clone.mutate();
        // Changing the clone's first state set must leave the original's array untouched, which
        // holds only if mutate copied the inner arrays and not just the outer one.
        clone.state.stateSets[0][0] = android.R.attr.state_focused;
        assertEquals(android.R.attr.state_pressed, drawable.state.stateSets[0][0]);
    }
}
