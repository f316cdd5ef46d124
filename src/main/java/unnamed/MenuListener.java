package unnamed;

/**
 * Receives the choices made in a {@link Menu}: the menu's name and the chosen row's text.
 */
public interface MenuListener {
    void handleMenuAction(String menuName, String choice);
}
