package async;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

/** Stands for kotlinx.coroutines.BuildersKt.launch, returning the launched job. */
public final class Coroutines {
    private Coroutines() {
    }

    public static I1.S_2 launch(CoroutineScope scope, CoroutineContext context, Object block, int mask) {
        return new I1.S_2(I1.s_2.i(scope, context, block, mask));
    }
}
