/*
 * Checked exception carrying a message together with the start and end positions of the text range
 * it refers to.
 */
package unnamed;

public final class ErrorRangeException extends Exception {
    public int start;
    public int end;
    public String message;

    public ErrorRangeException(int start, int end, String message) {
        super(message);
        this.start = start;
        this.end = end;
        this.message = message;
    }

    @Override
    public final String toString() {
        // Start 3, end 7 and message "m" format as the class name, then ": (3-7)  m".
        return getClass().getName() + ": " + '(' + start + '-' + end + ')' + "  " + message;
    }
}
