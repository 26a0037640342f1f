/*
 * Stand-in for MascotCapsule Micro3D v3: the light type that Effect3D takes; the game passes none.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
}
