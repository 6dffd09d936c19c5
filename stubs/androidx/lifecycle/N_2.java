package androidx.lifecycle;

import kotlinx.coroutines.CoroutineScope;

/** Stands for androidx.lifecycle.LifecycleOwnerKt: e is getLifecycleScope. */
public final class N_2 {
    private N_2() {
    }

    public static CoroutineScope e(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }
}
