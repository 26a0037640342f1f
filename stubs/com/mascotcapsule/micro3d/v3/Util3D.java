/*
 * Stand-in for MascotCapsule Micro3D v3: fixed-point helpers. Angles run 0 to 4095 for a full
 * turn, and sin and cos return values scaled by 4096.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    public static final int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048.0) * 4096.0);
    }

    public static final int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048.0) * 4096.0);
    }
}
