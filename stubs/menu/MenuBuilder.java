package menu;

/** Stands for androidx.appcompat.view.menu.MenuBuilder. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class MenuBuilder {
}
