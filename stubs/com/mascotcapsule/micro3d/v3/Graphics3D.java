/*
 * Stand-in for MascotCapsule Micro3D v3: a renderer that draws nothing. bind and release must
 * pair, as on a phone.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics bound;

    public final void bind(Graphics graphics) {
        if (bound != null) {
            throw new IllegalStateException("already bound");
        }
        bound = graphics;
    }

    public final void release(Graphics graphics) {
        bound = null;
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        if (bound == null) {
            throw new IllegalStateException("not bound");
        }
    }

    public final void flush() {
    }
}
