package unnamed;

/**
 * Marks a class that holds a list of rows; nothing calls through it.
 */
public interface Listable {
}
