/*
 * Keeps at most one child drawable current and forwards drawing, alpha, color filter, state and
 * bounds calls to it, answering transparent and -1 sizes when none is chosen. selectDrawable hides
 * the old child, looks the new one up in the shared DrawableContainerState and brings it in step
 * through prepareDrawable. Subclasses supply the concrete state through setConstantState and
 * cloneConstantState, and mutate uses that pair to give a mutated drawable a state of its own.
 * Built from a source, the nested state copies each child from the child's own constant state, so
 * a child instance is shared between containers only when it has no constant state.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable that holds a list of child drawables in a shared constant state and draws the one
 * that is selected.
 */
public abstract class DrawableContainer extends Drawable {

    /**
     * Handed out by getConstantState to every copy made from it; while it is null, selectDrawable
     * can only clear the selection.
     */
    public DrawableContainerState containerState;

    /**
     * -1 means no child is shown; selectDrawable keeps it equal to the index whose child is in
     * currentDrawable.
     */
    public int currentIndex = -1;

    /**
     * Target of every forwarded call; null when nothing is selected or the selected slot is empty,
     * which each forwarding method checks.
     */
    public Drawable currentDrawable;

    public Drawable lastDrawable;

    public abstract void setConstantState(DrawableContainerState drawableContainerState);

    public abstract DrawableContainerState cloneConstantState();

    /**
     * Brings a child in line with this container before it is shown.
     */
    public void prepareDrawable(Drawable drawable) {
        // Passing true for restart makes the child act as if it had just become visible, so a
        // newly shown child starts its animation over.
        drawable.setVisible(isVisible(), true);
        drawable.setState(getState());
        drawable.setLevel(getLevel());
        drawable.setBounds(getBounds());
    }

    /**
     * Shows the child at index, or none when index is out of range; true when the choice changed.
     */
    public boolean selectDrawable(int index) {
        // Reselecting the current index changes nothing and returns false, so no redraw is
        // requested.
        if (index == currentIndex) {
            return false;
        }
        if (currentDrawable != null) {
            // The leaving child is told it is hidden, without restart, before the index moves.
            currentDrawable.setVisible(false, false);
        }
        lastDrawable = null;
        // Example: with numChildren 3, index 2 shows the third child, while 3 or -2 takes the else
        // branch and clears the selection.
        if (containerState != null && index >= 0 && index < containerState.numChildren) {
            currentIndex = index;
            // getChild can give null for an empty slot; the index is still recorded, so
            // currentIndex and currentDrawable stay paired.
            currentDrawable = containerState.getChild(index);
            if (currentDrawable != null) {
                prepareDrawable(currentDrawable);
            }
        } else {
            currentIndex = -1;
            currentDrawable = null;
        }
        // Requested in both branches so the old child's pixels are replaced even when nothing is
        // shown now.
        invalidateSelf();
        return true;
    }

    @Override
    public Drawable mutate() {
        // The clone no longer shares its state with the drawables made from the old one.
        if (super.mutate() == this) {
            setConstantState(cloneConstantState());
        }
        return this;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Only the current child gets the new state; another child receives it through
        // prepareDrawable when selected. True when the child's appearance changed.
        return currentDrawable != null && currentDrawable.setState(state);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (currentDrawable != null) {
            currentDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentDrawable != null) {
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (currentDrawable != null) {
            currentDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (currentDrawable != null) {
            currentDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // No child means nothing is drawn, hence fully transparent.
        return currentDrawable == null ? PixelFormat.TRANSPARENT : currentDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for no intrinsic size.
        return currentDrawable == null ? -1 : currentDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return currentDrawable == null ? -1 : currentDrawable.getIntrinsicHeight();
    }

    @Override
    public ConstantState getConstantState() {
        return containerState;
    }

    /**
     * The children shared by every drawable made from this state.
     */
    public abstract static class DrawableContainerState extends ConstantState {

        /**
         * Capacity can exceed numChildren; getChild ignores slots from numChildren on.
         */
        public Drawable[] drawables;

        /**
         * Number of filled slots, from 0 up to drawables.length; callers raise it after filling a
         * slot.
         */
        public int numChildren;

        public DrawableContainerState(DrawableContainerState source, DrawableContainer owner, Resources resources) {
            if (source != null) {
                // Each child is copied from its own constant state, so the new owner shows its
                // own instances.
                numChildren = source.numChildren;
                // The copy keeps source's capacity while only the first numChildren entries are
                // copied.
                drawables = new Drawable[source.drawables.length];
                for (int i = 0; i < numChildren; i++) {
                    Drawable child = source.drawables[i];
                    ConstantState childState = child == null ? null : child.getConstantState();
                    // A child without a constant state is placed as the same instance source
                    // holds.
                    drawables[i] = childState == null ? child : childState.newDrawable(resources);
                }
            } else {
                // With no source the state starts empty with room for ten children.
                drawables = new Drawable[10];
                numChildren = 0;
            }
        }

        public Drawable getChild(int index) {
            // Out of range gives null rather than an exception; example: numChildren 2 and index 2
            // give null although the array has ten slots.
            return index >= 0 && index < numChildren ? drawables[index] : null;
        }

        /**
         * Makes this state's own data private to it; subclasses copy what they share.
         */
        public abstract void mutate();

        @Override
        public int getChangingConfigurations() {
            // 0 reports no configuration change as affecting these children.
            return 0;
        }
    }
}
