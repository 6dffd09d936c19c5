package lifecycle;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import viewmodel.CreationExtras;

/** Stands for androidx.lifecycle.ViewModelStoreOwner with its default factory and extras. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public interface ViewModelOwner {
    ViewModelStore getStore();

    ViewModelProvider.Factory getFactory();

    CreationExtras getExtras();
}
