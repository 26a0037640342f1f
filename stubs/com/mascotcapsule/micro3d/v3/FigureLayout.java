/*
 * Stand-in for MascotCapsule Micro3D v3: the view settings of one render call, kept as given.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affineTrans = new AffineTrans();
    private int centerX;
    private int centerY;
    private int near;
    private int far;
    private int angle;

    public final void setAffineTrans(AffineTrans trans) {
        affineTrans = trans;
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public final void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
