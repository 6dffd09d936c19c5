package fragment;

/** Stands for androidx.core.view.MenuProvider as Toolbar's menu host keeps it. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public abstract class ToolbarItem {
    public ToolbarItem owner;

    public abstract boolean onMenuItemSelected();
}
