package game;

import com.mascotcapsule.micro3d.v3.Util3D;

import engine.Entity;

/**
 * The player's car: gas, brake (and reverse once stopped), steering, a boost where a flame
 * entity exists, and a five-gear box shifted by speed (automatic) or by shift (manual).
 * getGear() is 1 to 5, or 0 in reverse.
 */
public class PlayerCar extends Body {
    /** Top speed per gear in world units per second; index 0 is reverse. */
    private static final int[] TOP = {1500, 1400, 2400, 3400, 4400, 5400};
    /** Acceleration per gear in units per second per second. */
    private static final int[] ACCEL = {1500, 2600, 2200, 1800, 1400, 1000};
    private static final int BRAKE = 5000;
    private static final int DRAG = 800;
    private static final int BOOST = 1500;
    /** Turn rate in 4096ths of a turn per second, reached from TURN_SPEED on. */
    private static final int TURN = 1600;
    private static final int TURN_SPEED = 600;

    private final Entity flame;
    private int startX, startY, startZ, startHeading;
    /** The route of the stage, for the camera and the HUD. */
    public int[] route;
    private int cameraMode;
    private boolean gas, brake, boost, manual;
    private int steer;
    private int gear = 1;

    public PlayerCar(float w, float h, float l, float ox, float oy, float oz, Entity entity, Entity flame) {
        super(w, l, entity);
        this.flame = flame;
    }

    public void setStart(int x, int y, int z, int heading) {
        startX = x;
        startY = y;
        startZ = z;
        startHeading = heading;
        reset();
        place();
    }

    void reset() {
        pos.set(startX, startY, startZ);
        heading = startHeading;
        speed = 0;
        gear = 1;
    }

    public void setRoute(int[] route) {
        this.route = route;
    }

    public void setCameraMode(int mode) {
        cameraMode = mode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    /** steer: -1 left, 0, 1 right (1 turns the heading up). */
    public void setInput(boolean gas, boolean brake, int steer, boolean boost) {
        this.gas = gas;
        this.brake = brake;
        this.steer = steer;
        this.boost = boost;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /** Manual gearbox: one gear up (+1) or down (-1), within 1 to 5. */
    public void shift(int delta) {
        if (manual && gear > 0) {
            gear = Math.max(1, Math.min(5, gear + delta));
        }
    }

    public int getGear() {
        return gear;
    }

    public int getSpeedKmh() {
        return Math.abs(speed) * 36 / 1000;
    }

    public boolean isBoosting() {
        return boost && gas && gear > 0 && flame != null;
    }

    public Entity getFlame() {
        return flame;
    }

    void drive(long ms) {
        int t = (int) ms;
        if (gear == 0) {
            if (brake) {
                approach(-TOP[0], ACCEL[0] * t / 1000);
            } else if (gas) {
                approach(0, BRAKE * t / 1000);
                if (speed == 0) {
                    gear = 1;
                }
            } else {
                approach(0, DRAG * t / 1000);
            }
        } else if (brake) {
            if (speed <= 0) {
                speed = 0;
                gear = 0;
            } else {
                approach(0, BRAKE * t / 1000);
            }
        } else {
            int top = TOP[gear];
            int accel = ACCEL[gear];
            if (isBoosting()) {
                top += BOOST;
                accel += BOOST;
            }
            if (gas && speed < top) {
                // a gear too high for the speed pulls weakly
                if (gear > 1 && speed < TOP[gear - 1] / 2) {
                    accel /= 2;
                }
                approach(top, accel * t / 1000);
            } else if (speed > top) {
                approach(top, 2 * DRAG * t / 1000);
            } else if (!gas) {
                approach(0, DRAG * t / 1000);
            }
            if (!manual) {
                while (gear < 5 && speed > TOP[gear] * 9 / 10) {
                    gear++;
                }
                while (gear > 1 && speed < TOP[gear - 1] * 7 / 10) {
                    gear--;
                }
            }
        }
        int grip = Math.min(Math.abs(speed), TURN_SPEED);
        int turn = steer * TURN * grip / TURN_SPEED * t / 1000;
        heading = (heading + (speed < 0 ? -turn : turn)) & 4095;
    }

    void place() {
        super.place();
        if (flame != null) {
            flame.setTransform(pos.x - Util3D.sin(heading) * radius / 4096, pos.y, pos.z - Util3D.cos(heading) * radius / 4096, heading);
        }
    }
}
