package com.action;

// Whether the game's sound may play: off while a stage is paused, on again when it resumes
// or when the game goes back to the main menu.
public final class AudioController {
    static boolean active = true;

    public static final void setActive(boolean isActive) {
        active = isActive;
    }

    public static final boolean isActive() {
        return active;
    }
}
