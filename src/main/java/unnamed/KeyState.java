/*
 * Tracks seven logical keys: setKey maps raw codes to slots, keeping a held flag and latching each
 * press until wasPressed reads it.
 */
package unnamed;

public final class KeyState {
    private static boolean[] held = new boolean[7];
    private static boolean[] pressed = new boolean[7];

    public static void reset() {
        for (int i = 0; i < 7; i++)
            pressed[i] = held[i] = false;
    }
    /**
     * True while held, or when flag is set and a press was latched; the latch clears either way,
     * and a negative index gives false.
     */
    public static boolean wasPressed(int index, boolean flag) {
        if (index <= -1)
            return false;
        if (!held[index] && (!pressed[index] || !flag)) {
            pressed[index] = false;
            return false;
        }
        pressed[index] = false;
        return true;
    }
    /**
     * Codes 1, 5, 6, 2, 8, 21 and 22 map to slots 0–6; other codes are ignored, and a release
     * keeps the latch.
     */
    public static void setKey(boolean pressedState, int keyCode) {
        int idx = -1;
        switch (keyCode) {
            case 1:
                idx = 0;
                break;
            case 5:
                idx = 1;
                break;
            case 6:
                idx = 2;
                break;
            case 2:
                idx = 3;
                break;
            case 8:
                idx = 4;
                break;
            case 21:
                idx = 5;
                break;
            case 22:
                idx = 6;
                break;
        }
        if (idx >= 0) {
            held[idx] = pressedState;
            if (pressedState) {
                pressed[idx] = true;
            }
        }
    }
}
