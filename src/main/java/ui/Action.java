package ui;

/**
 * What a menu element does when it is chosen.
 */
public interface Action {
    void run();

    boolean isEnabled();
}
