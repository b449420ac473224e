/*
 * Holds sound and music switches, a hidden flag and a text string; sound and music start on.
 */
package unnamed;

public final class Settings {
    public boolean sound_enabled;
    public boolean music_enabled;
    public boolean hidden;
    public String text = "";

    public Settings() {
        this.sound_enabled = true;
        this.music_enabled = true;
        this.hidden = false;
    }
}
