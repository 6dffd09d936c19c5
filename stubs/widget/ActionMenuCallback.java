package widget;

import menu.MenuBuilder;

/** Stands for androidx.appcompat.widget.ActionMenuView's menu presenter callback. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public interface ActionMenuCallback {
    void bindMenu(MenuBuilder menu);
}
