/*
 * Stand-in for MascotCapsule Micro3D v3: a texture keeps the bytes of its BMP image; nothing is
 * drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    private byte[] data;

    public Texture(byte[] data, boolean forModel) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final void dispose() {
        data = null;
    }
}
