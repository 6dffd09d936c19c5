package app.biometric;

import android.webkit.CookieManager;

import java.util.List;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;

public final class CookieSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HttpReply response;

    public CookieSync(HttpReply httpReply, Continuation continuation) {
        super(2, continuation);
        this.response = httpReply;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CookieSync cookieSync = (CookieSync) create(scope, (Continuation) completion);
        cookieSync.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CookieSync(this.response, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CookieManager cookieManager = CookieManager.getInstance();
        HttpReply reply = this.response;
        String m = "Set-Cookie";
        // The lookup uses the lowercase name, so the reply's header map must hold lowercase keys.
        String lowerCase = m.toLowerCase(Locale.ROOT);
        List l = (List) reply.headers.get(lowerCase);
        if (l == null) {
            // Without Set-Cookie headers the loop is skipped, but flush still runs.
            l = CollectionsKt.emptyList();
        }
        for (Object element : (Iterable) l) {
            // Every cookie is stored against this one origin, whatever the request was.
            cookieManager.setCookie("https://app.example", (String) element);
        }

        cookieManager.flush();
        return Unit.INSTANCE;
    }
}
