/*
 * Chooses which child drawable to show by matching the current state array against a state set
 * stored for each child in StateListState, and falls back to the wildcard entry when nothing
 * matches. setConstantState installs the container state and, when that state is a StateListState,
 * also keeps it in state. Both constructors that take a state build a fresh StateListState tied to
 * the new drawable and then pick a child at once. Copies of a StateListState share their stateSets
 * until mutate gives one drawable its own arrays.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

@SuppressLint("RestrictedAPI")
public class StatefulStateListDrawable
        extends DrawableContainer {
    /**
     * Set only by setConstantState when the state is a StateListState; onStateChange and mutate
     * dereference it, so a drawable made with the no-arg constructor needs setConstantState first.
     */
    public StateListState state;

    /**
     * Ensures mutate copies the state sets at most once per drawable.
     */
    public boolean mutated;

    @Override
    public void setConstantState(DrawableContainer.DrawableContainerState drawableContainerState) {
        this.containerState = drawableContainerState;
        // A negative currentIndex means nothing is selected, so no child from the new state is
        // prepared.
        if (this.currentIndex >= 0) {
            Drawable drawable = drawableContainerState.getChild(this.currentIndex);
            this.currentDrawable = drawable;
            if (drawable != null) {
                this.prepareDrawable(drawable);
            }
        }
        this.lastDrawable = null;
        if (drawableContainerState instanceof StateListState) {
            this.state = (StateListState) drawableContainerState;
        }
    }

    public StatefulStateListDrawable() {
    }

    public StatefulStateListDrawable(StateListState stateListState, Resources resources) {
        // The new StateListState binds its children to this drawable, and onStateChange then
        // selects the child that matches the current state.
        this.setConstantState(new StateListState(stateListState, this, resources));
        this.onStateChange(this.getState());
    }

    @Override
    public final void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);
        // Runs selection again for the current state once the theme has been applied.
        this.onStateChange(this.getState());
    }

    @Override
    public DrawableContainer.DrawableContainerState cloneConstantState() {
        return this.cloneStateListState();
    }

    public StateListState cloneStateListState() {
        // The copy shares the same stateSets arrays until mutate runs on it.
        return new StateListState(this.state, this, null);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public Drawable mutate() {
        if (!this.mutated) {
            super.mutate();
            this.state.mutate();
            this.mutated = true;
        }
        return this;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        // First match wins, so specific state sets must come before broader ones; with no match
        // the wildcard entry is used, and index stays -1 if there is none.
        int index = this.state.indexOfStateSet(stateSet);
        if (index < 0) {
            index = this.state.indexOfStateSet(StateSet.WILD_CARD);
        }
        // selectDrawable always runs before the superclass result is consulted, so the selection
        // is updated even when super already reported a change.
        if (this.selectDrawable(index)) return true;
        if (changed) return true;
        return false;
    }

    public static class StateListState
            extends DrawableContainer.DrawableContainerState {
        
        public int[][] stateSets;

        public final int indexOfStateSet(int[] stateSet) {
            int index = 0;
            // Bounded by numChildren rather than stateSets.length, so unused trailing rows are
            // never tested.
            while (index < this.numChildren) {
                // Example: a spec of {state_pressed} matches a current state of {state_enabled,
                // state_pressed}, while {-state_pressed} rejects it; the empty wildcard matches
                // any state.
                if (StateSet.stateSetMatches(this.stateSets[index], stateSet)) return index;
                ++index;
            }
            return -1;
        }

        public StateListState(StateListState stateListState, StatefulStateListDrawable statefulStateListDrawable, Resources resources) {
            super(stateListState, statefulStateListDrawable, resources);
            if (stateListState != null) {
                this.stateSets = stateListState.stateSets;
            } else {
                this.stateSets = new int[this.drawables.length][];
            }
        }

        @Override
        public void mutate() {
            // Deep copy: a 3-row table gets 3 new rows, each cloned, and null rows stay null.
            int[][] copies = new int[this.stateSets.length][];
            int index = copies.length - 1;
            while (index >= 0) {
                copies[index] = this.stateSets[index] != null ? this.stateSets[index].clone() : null;
                --index;
            }
            this.stateSets = copies;
        }

        @Override
        public Drawable newDrawable() {
            // The constructor wraps this state in a new StateListState, so the new drawable shares
            // its stateSets until it is mutated.
            return new StatefulStateListDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources resources) {
            return new StatefulStateListDrawable(this, resources);
        }
    }

}
