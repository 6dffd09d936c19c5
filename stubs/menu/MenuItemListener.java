package menu;

import android.view.MenuItem;

/** Stands for androidx.appcompat.view.menu.MenuBuilder.Callback. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public interface MenuItemListener {
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
}
