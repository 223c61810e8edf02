package com.seltevia.ui.widget;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Tracks a single carried payload from press to drop. The carry stays a plain press until
 * movedAsDrag reports it has travelled past the threshold.
 */
public final class DragController {

    /* A grab only counts as a real drag once it has moved past this many px. */
    public static final int DRAG_THRESHOLD = 4;

    /* The payload currently being carried, plus the icon + label to draw under the cursor. */
    public record Carried(String iconKey, String displayName, Object payload, String sourceTag) {}

    private Carried carried;
    private double pressX;
    private double pressY;
    /* True once the current carry's drop has been resolved, so it can't fire twice. */
    private boolean dropResolved;

    public boolean isCarrying() { return carried != null; }

    public Carried carried() { return carried; }

    /* Begin carrying a payload from a press at (mouseX, mouseY). */
    public void grab(Carried c, double mouseX, double mouseY) {
        this.carried = c;
        this.pressX = mouseX;
        this.pressY = mouseY;
        this.dropResolved = false;
    }

    public void cancel() {
        carried = null;
        dropResolved = false;
    }

    /* Resolve the drop at a drop target. */
    public boolean resolveDrop(Consumer<Carried> onDrop) {
        if (carried == null || dropResolved) return false;
        dropResolved = true;
        Carried c = carried;
        // Carried is cleared before onDrop runs, so the callback sees isCarrying() false and a
        // nested resolveDrop returns false.
        carried = null;
        onDrop.accept(c);
        return true;
    }

    /* Has the carry crossed the drag threshold from its press point? */
    public boolean movedAsDrag(double mouseX, double mouseY) {
        if (carried == null) return false;
        double dx = mouseX - pressX, dy = mouseY - pressY;
        // Squared distance avoids a sqrt. The test is strict, so exactly 4 px is not a drag. For
        // example, dx=3 and dy=3 gives 18 > 16, which is a drag.
        return dx * dx + dy * dy > DRAG_THRESHOLD * DRAG_THRESHOLD;
    }

    /* Render the carried icon centered under the cursor. */
    public void renderCarried(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        if (carried == null) return;
        int size = 18;
        // Half of the 18 px size is subtracted so the cursor sits at the icon's center. The
        // backdrop fill below adds 1 px on every side, giving 20 px.
        int x = mouseX - size / 2;
        int y = mouseY - size / 2;
        ctx.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0x80000000);
        SekaiIcon.draw(ctx, font, carried.iconKey(), x, y, size);
    }
}
