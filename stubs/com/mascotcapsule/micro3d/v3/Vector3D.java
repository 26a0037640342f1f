/*
 * Stand-in for MascotCapsule Micro3D v3: an integer vector; its math computes for real.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public Vector3D(Vector3D v) {
        set(v.x, v.y, v.z);
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3D v) {
        set(v.x, v.y, v.z);
    }

    /** Scales the vector to length 4096 (1.0); a zero vector stays zero. */
    public final void unit() {
        long len = (long) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len != 0) {
            x = (int) (x * 4096L / len);
            y = (int) (y * 4096L / len);
            z = (int) (z * 4096L / len);
        }
    }

    public final void outerProduct(Vector3D a, Vector3D b) {
        set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
}
