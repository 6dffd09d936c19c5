package I1;

import kotlin.jvm.functions.Function1;

/** Stands for kotlinx.coroutines.InvokeOnCompletion (kind 1): a completion handler. */
public final class g_2 {
    public final int kind;
    public final Function1<Throwable, kotlin.Unit> handler;

    @SuppressWarnings("unchecked")
    public g_2(int kind, Function1<?, ?> handler) {
        this.kind = kind;
        this.handler = (Function1<Throwable, kotlin.Unit>) handler;
    }
}
