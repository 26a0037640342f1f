/*
 * Stand-in for MascotCapsule Micro3D v3: a 3 x 4 fixed-point transform (4096 = 1.0); its math
 * computes for real.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        setIdentity();
    }

    public final void setIdentity() {
        m00 = m11 = m22 = 4096;
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
    }

    /** Rotation about the y axis; the angle runs 0 to 4095 for a full turn. */
    public final void setRotationY(int angle) {
        setIdentity();
        int s = Util3D.sin(angle);
        int c = Util3D.cos(angle);
        m00 = c;
        m02 = s;
        m20 = -s;
        m22 = c;
    }

    /** Sets this to a view transform from the eye position, the look direction and up. */
    public final void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        Vector3D z = new Vector3D(-look.x, -look.y, -look.z);
        z.unit();
        Vector3D x = new Vector3D();
        x.outerProduct(up, z);
        x.unit();
        Vector3D y = new Vector3D();
        y.outerProduct(z, x);
        y.unit();
        m00 = x.x; m01 = x.y; m02 = x.z;
        m10 = y.x; m11 = y.y; m12 = y.z;
        m20 = z.x; m21 = z.y; m22 = z.z;
        m03 = -(int) (((long) m00 * position.x + (long) m01 * position.y + (long) m02 * position.z) >> 12);
        m13 = -(int) (((long) m10 * position.x + (long) m11 * position.y + (long) m12 * position.z) >> 12);
        m23 = -(int) (((long) m20 * position.x + (long) m21 * position.y + (long) m22 * position.z) >> 12);
    }

    /** this = a * b. */
    public final void mul(AffineTrans a, AffineTrans b) {
        int n00 = (int) (((long) a.m00 * b.m00 + (long) a.m01 * b.m10 + (long) a.m02 * b.m20) >> 12);
        int n01 = (int) (((long) a.m00 * b.m01 + (long) a.m01 * b.m11 + (long) a.m02 * b.m21) >> 12);
        int n02 = (int) (((long) a.m00 * b.m02 + (long) a.m01 * b.m12 + (long) a.m02 * b.m22) >> 12);
        int n03 = (int) (((long) a.m00 * b.m03 + (long) a.m01 * b.m13 + (long) a.m02 * b.m23) >> 12) + a.m03;
        int n10 = (int) (((long) a.m10 * b.m00 + (long) a.m11 * b.m10 + (long) a.m12 * b.m20) >> 12);
        int n11 = (int) (((long) a.m10 * b.m01 + (long) a.m11 * b.m11 + (long) a.m12 * b.m21) >> 12);
        int n12 = (int) (((long) a.m10 * b.m02 + (long) a.m11 * b.m12 + (long) a.m12 * b.m22) >> 12);
        int n13 = (int) (((long) a.m10 * b.m03 + (long) a.m11 * b.m13 + (long) a.m12 * b.m23) >> 12) + a.m13;
        int n20 = (int) (((long) a.m20 * b.m00 + (long) a.m21 * b.m10 + (long) a.m22 * b.m20) >> 12);
        int n21 = (int) (((long) a.m20 * b.m01 + (long) a.m21 * b.m11 + (long) a.m22 * b.m21) >> 12);
        int n22 = (int) (((long) a.m20 * b.m02 + (long) a.m21 * b.m12 + (long) a.m22 * b.m22) >> 12);
        int n23 = (int) (((long) a.m20 * b.m03 + (long) a.m21 * b.m13 + (long) a.m22 * b.m23) >> 12) + a.m23;
        m00 = n00; m01 = n01; m02 = n02; m03 = n03;
        m10 = n10; m11 = n11; m12 = n12; m13 = n13;
        m20 = n20; m21 = n21; m22 = n22; m23 = n23;
    }
}
