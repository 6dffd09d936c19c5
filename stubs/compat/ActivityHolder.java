package compat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import reflect.ClassReference;
import viewmodel.CreationExtras;

/** Stands for androidx.lifecycle.viewmodel.internal.ViewModelProviderImpl. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class ActivityHolder {
    public final ViewModelProvider provider;
    public final CreationExtras extras;

    public ActivityHolder(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        this.provider = new ViewModelProvider(store, factory);
        this.extras = extras;
    }

    @SuppressWarnings("unchecked")
    public ViewModel getViewModel(ClassReference modelClass, String key) {
        return provider.get(key, (Class<ViewModel>) modelClass.jClass);
    }
}
