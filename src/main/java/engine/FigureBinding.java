/*
 * Draws an entity as one figure: each draw builds a model matrix from heading plus turn and the
 * position, puts it after the camera's view, and renders through the camera's shared layout.
 */
package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * An entity drawn as one figure.
 */
public class FigureBinding extends Entity {
    public Figure figure;
    private final AffineTrans model = new AffineTrans();
    private final AffineTrans world = new AffineTrans();

    public FigureBinding(Figure figure, int radius) {
        super(radius);
        this.figure = figure;
    }

    protected void draw(Actor actor, Graphics3D g3d, Effect3D effect) {
        // & 4095 wraps the sum into one turn of 4096 units.
        model.setRotationY((heading + turn) & 4095);
        model.m03 = x;
        model.m13 = y;
        model.m23 = z;
        world.mul(actor.getView(), model);
        FigureLayout layout = actor.getLayout();
        layout.setAffineTrans(world);
        g3d.renderFigure(figure, 0, 0, layout, effect);
    }
}
