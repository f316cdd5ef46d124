package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contract for entries that can be written to and read from a record store
 * (used by {@link RecordList}).
 */
public interface StateSerializable {
    /** Create a new instance. */
    StateSerializable copy();

    /** Write this object's state to the output stream. */
    void writeTo(DataOutputStream out);

    /** Restore this object's state from the input stream. */
    void readFrom(DataInputStream in) throws IOException;

    /** Return a display label of this object. */
    String getLabel();

    /** Compare this entry with another one. */
    boolean isRankedAbove(StateSerializable other);
}
