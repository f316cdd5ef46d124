package unnamed;

/**
 * Marks a playable level; nothing calls through it.
 */
public interface GameLevel {
}
