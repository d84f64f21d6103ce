package buttons;

/**
 * Button layout of the common message dialog: 0 only OK, 1 only Cancel, 2 only Close, 3 OK and
 * Cancel (Close hidden), 4 OK and Close (Cancel hidden). Other values show all three.
 */
public final class ButtonModes {
    private ButtonModes() {
    }

    public static int resolve(int mode) {
        return mode;
    }
}
