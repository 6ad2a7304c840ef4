package tw.rallafen.project.hichannelandroid.interfaces;

/**
 * Base class for the radio program
 */
public interface RadioProgram {
    String getIdentifier();
    String getProgramName();
    /**
     * Start and end are plain Strings; hasBegun reports whether the program has started.
     */
    String getDurationStart();
    String getDurationEnd();

    boolean hasBegun();
}
