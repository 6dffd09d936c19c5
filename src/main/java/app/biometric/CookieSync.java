package app.biometric;

import android.webkit.CookieManager;

import java.util.List;
import java.util.Locale;

public final class CookieSync extends t1.f_2 implements z1.p_2 {
    public final HttpReply response;

    public CookieSync(HttpReply httpReply, r1.c_2 continuation) {
        super(continuation);
        this.response = httpReply;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        CookieSync cookieSync = (CookieSync) g(scope, (r1.c_2) completion);
        cookieSync.i(p1.h.c);
        return p1.h.c;
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        return new CookieSync(this.response, continuation);
    }

    @Override
    public final Object i(Object result) {
        Q1.b_2.J(result);
        CookieManager cookieManager = CookieManager.getInstance();
        HttpReply reply = this.response;
        String m = "Set-Cookie";
        // The lookup uses the lowercase name, so the reply's header map must hold lowercase keys.
        String lowerCase = m.toLowerCase(Locale.ROOT);
        List l = (List) reply.headers.get(lowerCase);
        if (l == null) {
            // Without Set-Cookie headers the loop is skipped, but flush still runs.
            l = q1.l_2.a;
        }
        for (Object element : (Iterable) l) {
            // Every cookie is stored against this one origin, whatever the request was.
            cookieManager.setCookie("https://app.example", (String) element);
        }

        cookieManager.flush();
        return p1.h.c;
    }
}
