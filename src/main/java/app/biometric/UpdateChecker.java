/*
 * Coroutine body that asks the server for the latest release manifest and decides whether to offer
 * an update. It stamps the check time, fetches the version JSON through ApiClient, parses it into
 * a ReleaseInfo and keeps it only if its APK URL is on the app origin. It returns a Pair of that
 * release with BiometricRequirement REQUIRED or OPTIONAL, or null when nothing should be shown.
 */
package app.biometric;

import android.content.Context;
import android.net.Uri;

import io.zenbeno.app.MainActivity;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class UpdateChecker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity context;

    public UpdateChecker(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.context = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Suspend-lambda plumbing: each call builds a fresh instance bound to the given
        // continuation and runs its body with Unit.
        return ((UpdateChecker) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new UpdateChecker(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(result);
        Context context = this.context;
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is stored before the request, so a failed or non-200 fetch still counts as
        // a check.
        context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putLong("last_update_check", currentTimeMillis).apply();
        Pair update = null;
        HttpReply reply = ApiClient.request(context, "/app/version.json", "GET", null, null);
        // Any status other than 200 yields null.
        if (reply.status == 200) {
            String body = reply.body;
            ReleaseInfo releaseInfo = null;
            try {
                JSONObject manifest = new JSONObject(body);
                // versionCode and apkUrl are required: getInt and getString throw when they are
                // missing or can't be converted, and the catch below turns that into no update.
                int versionCode = manifest.getInt("versionCode");
                String versionName = manifest.optString("versionName", "");
                String apkUrl = manifest.getString("apkUrl");
                String notes = manifest.optString("notes", "");
                String sha256 = manifest.optString("sha256", "");
                String checksum;
                if (sha256 != null) {
                    // The checksum is trimmed and lowercased, then kept only when it is exactly 64
                    // hex digits; an empty or malformed value becomes null.
                    checksum = StringsKt.trim(sha256).toString().toLowerCase(Locale.ROOT);
                    Pattern pattern = Pattern.compile("^[0-9a-f]{64}$");
                    if (!pattern.matcher(checksum).matches()) {
                        checksum = null;
                    }
                } else {
                    checksum = null;
                }
                // A missing size reads as 0, and a missing minVersionCode as 0, which never forces
                // an update.
                long sizeBytes = manifest.optLong("sizeBytes", 0L);
                int minVersionCode = manifest.optInt("minVersionCode", 0);
                releaseInfo = new ReleaseInfo(versionCode, versionName, apkUrl, notes, checksum, sizeBytes, minVersionCode);
            } catch (Exception e) {
                // a malformed manifest is treated as no update
            }
            if (releaseInfo != null) {
                Uri apkUri = Uri.parse(releaseInfo.apkUrl);
                // An APK URL on any other scheme, host or port drops the release.
                if (AppUrls.isAppUri(apkUri)) {
                    int dismissedVersion = context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getInt("dismissed_update", 0);
                    long dismissedAt = context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getLong("dismissed_update_at", 0L);
                    long now = System.currentTimeMillis();
                    BiometricRequirement none = BiometricRequirement.NONE;
                    int latestVersion = releaseInfo.versionCode;
                    BiometricRequirement biometricRequirement;
                    // 6 is the versionCode of this build; a dismissed optional update is offered again after three days
                    if (latestVersion > 6) {
                        // Example: latest 8 with minVersionCode 7 is REQUIRED; latest 8,
                        // minVersionCode 0, dismissed 8 one day ago gives NONE and so null;
                        // dismissed 7, or 8 more than three days ago, gives OPTIONAL.
                        if (6 < releaseInfo.minVersionCode) {
                            biometricRequirement = BiometricRequirement.REQUIRED;
                        } else if (dismissedVersion < latestVersion || now - dismissedAt >= 259200000L) {
                            biometricRequirement = BiometricRequirement.OPTIONAL;
                        } else {
                            biometricRequirement = none;
                        }
                    } else {
                        biometricRequirement = none;
                    }
                    if (biometricRequirement != none) {
                        update = new Pair(releaseInfo, biometricRequirement);
                    }
                }
            }
        }
        return update;
    }
}
