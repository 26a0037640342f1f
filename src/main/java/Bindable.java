/**
 * A screen that runs either offline (story) or online (lobby races).
 */
public interface Bindable {
    void setOnline(boolean online);
}
