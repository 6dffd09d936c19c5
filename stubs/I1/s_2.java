package I1;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/**
 * Stands for kotlinx.coroutines' CoroutineScope(context) (a), SupervisorJob() (b) and launch (i).
 * A block is either one of the app's coroutine bodies (z1.p_2, which never suspends) or a
 * suspend function of CoroutineScope.
 */
public final class s_2 {
    private s_2() {
    }

    public static M1.a_2 a(CoroutineContext context) {
        return new M1.a_2(CoroutineScopeKt.CoroutineScope(context));
    }

    public static CompletableJob b() {
        return SupervisorKt.SupervisorJob(null);
    }

    /** launch(scope, context = default, start = default, block); mask is the default-argument mask. */
    @SuppressWarnings("unchecked")
    public static Job i(CoroutineScope scope, CoroutineContext context, Object block, int mask) {
        Function2<CoroutineScope, Object, Object> body = block instanceof z1.p_2
                ? (receiver, completion) -> ((z1.p_2) block).d((p_2) receiver::getCoroutineContext, null)
                : (Function2<CoroutineScope, Object, Object>) block;
        return BuildersKt.launch(scope, context == null ? EmptyCoroutineContext.INSTANCE : context,
                CoroutineStart.DEFAULT, (Function2) body);
    }
}
