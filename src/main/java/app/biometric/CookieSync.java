/*
 * Copies every Set-Cookie header value from an HttpReply into the WebView CookieManager, then
 * flushes the store so the cookies persist. It runs as a suspend lambda whose body does no
 * suspending.
 */
package app.biometric;

import android.webkit.CookieManager;

import java.util.List;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CookieSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HttpReply response;

    public CookieSync(HttpReply response, Continuation continuation) {
        super(2, continuation);
        this.response = response;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CookieSync cookieSync = (CookieSync) create(scope, (Continuation) completion);
        // The body's result is discarded and Unit is returned.
        cookieSync.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new CookieSync(this.response, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CookieManager cookieManager = CookieManager.getInstance();
        HttpReply reply = this.response;
        String headerName = "Set-Cookie";
        // The lookup uses the lower-cased name, so it finds cookies only if the headers map is
        // keyed in lower case.
        String headerKey = headerName.toLowerCase(Locale.ROOT);
        List cookies = (List) reply.headers.get(headerKey);
        if (cookies == null) {
            // A missing header means an empty list; flush still runs.
            cookies = CollectionsKt.emptyList();
        }
        for (Object cookie : cookies) {
            // Each value is set against one fixed origin.
            cookieManager.setCookie("https://app.example", (String) cookie);
        }

        cookieManager.flush();
        return Unit.INSTANCE;
    }
}
