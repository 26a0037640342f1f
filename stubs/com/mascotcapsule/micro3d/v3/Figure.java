/*
 * Stand-in for MascotCapsule Micro3D v3 (a phone renderer no registry serves): a figure keeps the
 * bytes of its model and its textures; nothing is drawn.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    private byte[] data;
    private Texture[] textures;

    public Figure(byte[] data) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
    }

    public final void setTexture(Texture texture) {
        setTexture(new Texture[] {texture});
    }

    public final void setTexture(Texture[] textures) {
        if (textures == null) {
            throw new NullPointerException();
        }
        this.textures = textures;
    }

    public final Texture[] getTextures() {
        return textures;
    }

    public final byte[] getData() {
        return data;
    }

    public final void dispose() {
        data = null;
        textures = null;
    }
}
