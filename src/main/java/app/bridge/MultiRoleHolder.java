/*
 * One class that plays many unrelated roles, where the int kind picks the role and the Object
 * target holds whatever that role wraps. Its largest role is a WebView message listener: it
 * accepts JSON string messages from the main frame and dispatches on their "type" field. Those
 * handlers start biometric coroutines, run device checks, write topic and brand preferences, start
 * a sign-in handoff in a Custom Tab, or ask for notification permission. The other roles each cast
 * target to one type, as shown in each method. Examples are a ContentInfo builder, a view-model
 * lookup, a Provider, LiveData observers for fragments, menu callbacks, splash-theme switching and
 * focus helpers. The handlers share several pieces of state: the static DeviceLogin.busy flag, the
 * app-private SharedPreferences file, and the AndroidIdReader.pendingSignal slot.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.internal.JavaScriptReplyProxyImpl;
import androidx.webkit.internal.WebViewFeatureInternal;

import javax.inject.Provider;

import app.biometric.AndroidIdReader;
import app.biometric.AppStateBridge;
import app.biometric.BiometricConfirmJob;
import app.biometric.BiometricDisableJob;
import app.biometric.BiometricEnrollCoroutine;
import app.biometric.BiometricLoginCoroutine;
import app.biometric.DeviceLogin;
import app.biometric.DeviceSignalChecker;
import app.biometric.DeviceSignalSender;
import app.biometric.JsonMessageFunction;
import app.biometric.PushRegistrations;
import app.biometric.SocialProviders;
import app.biometric.TopicSubscriptions;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import async.PostReference;

import compat.ActivityHolder;
import compat.ContentBuilder;
import compat.ContentPayload;
import compat.FocusRunnable;

import content.ContentInfoWrapper;

import fingerprint.DrawableTint;
import fingerprint.FingerprintFragment;

import fragment.FragmentBase;
import fragment.ToolbarItem;

import functions.Callback;

import future.FailureResult;
import future.ResultUpdater;

import io.zenbeno.app.MainActivity;
import io.zenbeno.app.R;

import lambdas.IndexedLambda;

import lifecycle.ViewModelOwner;

import messaging.MessageListenerAdapter;

import reflect.ClassReference;
import reflect.Reflection;

import tasks.ResultFuture;

import textview.TextViewHelper;

import viewmodel.CreationExtras;
import viewmodel.EmptyExtras;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONObject;

public class MultiRoleHolder implements WebMessageListenerBoundaryInterface, ContentBuilder, Observer, MenuBuilder.Callback, Provider {

    // Selects which role this instance plays.
    public int kind;
    /**
     * Holds the object this role works on, and its runtime type depends on the role. Examples are
     * a ContentInfo.Builder for kind 2, an ActivityHolder for kind 11, a port interface for kind
     * 12 and SharedPreferences for kind 16. A method cast against the wrong type throws
     * ClassCastException.
     */
    public Object target;

    /**
     * Leaves target null. The caller must set target before any method that casts it runs.
     */
    public MultiRoleHolder(int k) { kind = k; }

    public MultiRoleHolder(int k, Object t) { kind = k; target = t; }

    @Override
    public void onPostMessage(WebView webView, InvocationHandler messageHandler, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxyHandler) {
        try {
            WebMessageBoundaryInterface message = (WebMessageBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface.class, messageHandler);
            InvocationHandler[] portHandlers = message.getPorts();
            MultiRoleHolder[] ports = new MultiRoleHolder[portHandlers.length];
            for (int i = 0; i < portHandlers.length; i++) {
                InvocationHandler portHandler = portHandlers[i];

                // Wraps each transferred port handler in a kind-12 holder whose target is the
                // port's boundary interface.
                MultiRoleHolder port = new MultiRoleHolder(12);
                port.target = (WebMessagePortBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePortBoundaryInterface.class, portHandler);
                ports[i] = port;
            }
            WebMessageCompat messageData;
            // When ArrayBuffer payloads are supported, the payload carries its own type code. Code
            // 0 is read as a string and code 1 as bytes, and any other code leaves messageData
            // null, so the message is dropped on the next check.
            if (WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupportedByWebView()) {
                WebMessagePayloadBoundaryInterface payloadBoundaryInterface = (WebMessagePayloadBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePayloadBoundaryInterface.class, message.getMessagePayload());
                switch (payloadBoundaryInterface.getType()) {
                    case 0:
                        messageData = new WebMessageCompat(payloadBoundaryInterface.getAsString());
                        break;
                    case 1:
                        messageData = new WebMessageCompat(payloadBoundaryInterface.getAsArrayBuffer());
                        break;
                    default:
                        messageData = null;
                }
            } else {
                // Older WebView versions only carry string data, which is read straight from the
                // message.
                messageData = new WebMessageCompat(message.getData());
            }
            if (messageData == null) return;

            // The reply proxy is built before the frame check, but it is stored only for
            // main-frame messages.
            JavaScriptReplyProxyImpl replyProxy = JavaScriptReplyProxyImpl.forInvocationHandler(replyProxyHandler);
            AppStateBridge appState = ((MessageListenerAdapter) this.target).delegate;
            // Messages from subframes return here, before appState.replyProxy is replaced. Replies
            // therefore keep going to the last main-frame sender.
            if (!isMainFrame) return;
            appState.replyProxy = replyProxy;
            int dataType = messageData.getType();
            // Only string messages go on. An ArrayBuffer message (type 1) reaches this throw, and
            // the outer catch passes the IllegalStateException back to the caller.
            if (dataType != 0) {
                throw new IllegalStateException("Wrong data accessor type detected. " + (dataType != 0 ? dataType != 1 ? "Unknown" : "ArrayBuffer" : "String") + " expected, but got " + "String");
            }
            String raw = messageData.getData();
            if (raw == null) return;
            final JSONObject json;
            // Malformed JSON is ignored silently, with no reply.
            try { json = new JSONObject(raw); } catch (Exception e) { return; }
            // optString returns an empty string when "type" is missing, and an empty string
            // matches no case, so such a message does nothing.
            String type = json.optString("type");
            if (type != null)
                switch (type) {
                    case "biometricEnroll": {
                        MainActivity activity = appState.activity;
                        // The final int argument of PostReference and Callback differs for each
                        // action. All four biometric cases build the same pair of references to
                        // appState.post and appState.sendState.
                        PostReference postReference = new PostReference(1, appState, AppStateBridge.class, "post", "post(Lorg/json/JSONObject;)V", 1);
                        Callback sendState = new Callback(0, appState, AppStateBridge.class, "sendState", "sendState()V", 2);
                        // DeviceLogin.busy is the busy flag shared by all four biometric
                        // actions. It is set before the job launches, so a second request that
                        // arrives while one is pending is ignored.
                        if (DeviceLogin.busy) break;
                        DeviceLogin.busy = true;
                        // The coroutine is launched in the activity's lifecycle scope, so it is
                        // cancelled when that lifecycle is destroyed.
                        Job job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BiometricEnrollCoroutine(postReference, sendState, activity));
                        Function1 onCompletion = new IndexedLambda(4);
                        // The completion handler runs both when the job finishes and when it is
                        // cancelled.
                        job.invokeOnCompletion(onCompletion);
                        break;
                    }
                    case "biometricLogin": {
                        MainActivity activity = appState.activity;
                        PostReference postReference = new PostReference(1, appState, AppStateBridge.class, "post", "post(Lorg/json/JSONObject;)V", 2);
                        Callback sendState = new Callback(0, appState, AppStateBridge.class, "sendState", "sendState()V", 3);
                        // Same guard as the enroll case, checked against the same shared flag.
                        if (DeviceLogin.busy) break;
                        DeviceLogin.busy = true;
                        Job job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BiometricLoginCoroutine(postReference, sendState, activity));
                        Function1 onCompletion = new IndexedLambda(5);
                        job.invokeOnCompletion(onCompletion);
                        break;
                    }
                    case "biometricDisable": {
                        MainActivity activity = appState.activity;
                        PostReference postReference = new PostReference(1, appState, AppStateBridge.class, "post", "post(Lorg/json/JSONObject;)V", 3);
                        Callback sendState = new Callback(0, appState, AppStateBridge.class, "sendState", "sendState()V", 4);
                        if (DeviceLogin.busy) break;
                        DeviceLogin.busy = true;
                        Job job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BiometricDisableJob(postReference, sendState, activity));
                        Function1 onCompletion = new IndexedLambda(2);
                        job.invokeOnCompletion(onCompletion);
                        break;
                    }
                    case "biometricConfirm": {
                        MainActivity activity = appState.activity;
                        PostReference postReference = new PostReference(1, appState, AppStateBridge.class, "post", "post(Lorg/json/JSONObject;)V", 4);
                        Callback sendState = new Callback(0, appState, AppStateBridge.class, "sendState", "sendState()V", 5);
                        if (DeviceLogin.busy) break;
                        DeviceLogin.busy = true;
                        Job job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BiometricConfirmJob(postReference, sendState, activity));
                        Function1 onCompletion = new IndexedLambda(3);
                        job.invokeOnCompletion(onCompletion);
                        break;
                    }
                    case "deviceCheck": {
                        Context context = appState.activity;
                        JsonMessageFunction jsonMessageFunction = new JsonMessageFunction(0, appState);
                        Context applicationContext = context.getApplicationContext();
                        // With no Android ID, the function is told false at once and no coroutine
                        // is launched.
                        String androidId = AndroidIdReader.readAndroidId(applicationContext);
                        if (androidId == null) {
                            jsonMessageFunction.invoke(Boolean.FALSE);
                            break;
                        }
                        // The check runs in AndroidIdReader.scope, not the activity scope, so it
                        // is not tied to the activity lifecycle.
                        BuildersKt.launch(AndroidIdReader.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceSignalChecker(androidId, applicationContext, jsonMessageFunction, null));
                        break;
                    }
                    case "topics": {
                        // Reads only the keys "results" and "promotions". Any value that is not a
                        // Boolean is skipped, and that key's stored preference is left as it was.
                        for (String key : (List<String>) CollectionsKt.listOf(new String[]{"results", "promotions"})) {
                            Object value = json.opt(key);
                            if (value instanceof Boolean) {
                                Context ctx = appState.activity;
                                boolean subscribed = (Boolean) value;
                                // Each key is stored under a "topic_" prefix. For example,
                                // {"type":"topics","results":true} writes topic_results=true and
                                // leaves topic_promotions unchanged.
                                ctx.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putBoolean("topic_".concat(key), subscribed).apply();
                            }
                        }
                        // Topics are synced after both keys have been written, so a single sync
                        // sees both changes.
                        TopicSubscriptions.syncTopics(appState.activity, false);
                        appState.pushAppState();
                        break;
                    }
                    case "hello": {
                        // The slug is trimmed before the length test. A slug of only spaces counts
                        // as empty, so it neither overwrites the stored slug nor triggers a sync.
                        String brandSlug = StringsKt.trim(json.optString("brandSlug")).toString();
                        if (brandSlug.length() > 0) {
                            Context ctx = appState.activity;
                            ctx.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putString("brand_slug", brandSlug).apply();
                            TopicSubscriptions.syncTopics(appState.activity, false);
                        }
                        // The whole signed-in branch is skipped when "signedIn" is absent or
                        // false.
                        if (json.optBoolean("signedIn", false)) {
                            MainActivity activity = appState.activity;
                            PushRegistrations.registerPushDevice(activity);
                            Context applicationContext = activity.getApplicationContext();
                            String token = PushRegistrations.readPlayerSession();
                            if (token != null) {
                                String androidId = AndroidIdReader.readAndroidId(applicationContext);
                                if (androidId != null) {
                                    // Signal changes once per day for the same device and token.
                                    long day = System.currentTimeMillis() / 86400000L;
                                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                    // The hashed input is the Android ID, the token and the day
                                    // number, joined with "|". The same device and token within
                                    // one day give the same input.
                                    byte[] bytes = (androidId + "|" + token + "|" + day).getBytes(Charsets.UTF_8);
                                    byte[] hash = digest.digest(bytes);
                                    // Each hash byte is formatted by IndexedLambda(8) and the
                                    // pieces are joined with no separator. The limit of -1 means
                                    // nothing is truncated.
                                    String signal = ArraysKt.joinToString(hash, "", "", "", -1, "...", new IndexedLambda(8));
                                    // If the computed signal already equals the stored
                                    // "device_signal", no send is started.
                                    if (!signal.equals(applicationContext.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getString("device_signal", null))) {
                                        AtomicReference pendingSignal = AndroidIdReader.pendingSignal;
                                        // The slot is claimed only when it is null. If another
                                        // signal is already pending, compareAndSet fails, get() is
                                        // non-null, and the loop exits without launching. So at
                                        // most one sender is started through this slot until it is
                                        // cleared.
                                        do {
                                            if (pendingSignal.compareAndSet(null, signal)) {
                                                BuildersKt.launch(AndroidIdReader.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceSignalSender(androidId, applicationContext, token, signal, null));
                                                break;
                                            }
                                        } while (pendingSignal.get() == null);
                                    }
                                }
                            }
                            // The permission request is made only on API 33 and above, and only
                            // while the "asked_notifications" preference is false.
                            if (Build.VERSION.SDK_INT >= 33 && !activity.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getBoolean("asked_notifications", false)) {
                                activity.requestNotificationPermission(false);
                            }
                        }
                        // Runs whether or not the user is signed in, so the page always gets a
                        // state push after "hello".
                        appState.pushAppState();
                        break;
                    }
                    case "state":
                        appState.pushAppState();
                        break;
                    case "socialSignIn": {
                        Context ctx = appState.activity;
                        String provider = json.optString("provider");
                        String next = json.optString("next");
                        // An empty "next" is treated as absent.
                        if (next.length() == 0) next = null;
                        Uri uri;
                        // A provider not in SocialProviders.socialProviders leaves uri null, and
                        // the case ends with nothing opened.
                        if (!SocialProviders.socialProviders.contains(provider)) {
                            uri = null;
                        } else {
                            // PKCE-style handoff: keep the verifier, send its hash as the challenge.
                            byte[] verifierBytes = new byte[32];
                            new SecureRandom().nextBytes(verifierBytes);
                            // The verifier is the Base64 form of 32 random bytes. It is stored in
                            // preferences so a later step can present it, and only its SHA-256
                            // hash leaves the device as the challenge.
                            String verifier = Base64.encodeToString(verifierBytes, 11);
                            SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE);
                            prefs.edit().putString("handoff_verifier", verifier).apply();
                            // The hash is taken over the verifier's ASCII text, not over the raw
                            // random bytes.
                            byte[] challengeBytes = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(Charsets.US_ASCII));
                            String challenge = Base64.encodeToString(challengeBytes, 11);
                            Uri.Builder builder = Uri.parse("https://app.example/auth/app/start").buildUpon().appendQueryParameter("provider", provider).appendQueryParameter("challenge", challenge).appendQueryParameter("pkg", ctx.getPackageName());
                            if (next != null && next.startsWith("/") && !next.startsWith("//")) builder.appendQueryParameter("next", next);
                            uri = builder.build();
                        }
                        if (uri == null) break;
                        PackageManager packageManager = ctx.getPackageManager();
                        ArrayList packages = new ArrayList();
                        Uri probeUri = Uri.parse("http://");
                        ResolveInfo resolveInfo = packageManager.resolveActivity(new Intent(Intent.ACTION_VIEW, probeUri), 0);
                        if (resolveInfo != null) {
                            String defaultPackage = resolveInfo.activityInfo.packageName;
                            ArrayList withDefault = new ArrayList(packages.size() + 1);
                            withDefault.add(defaultPackage);
                            packages = withDefault;
                        }
                        // A candidate is accepted only if it also exposes the Custom Tabs service.
                        // Without one, customTabsPackage stays null.
                        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
                        String customTabsPackage = null;
                        Iterator iterator = packages.iterator();
                        while (iterator.hasNext()) {
                            String candidate = (String) iterator.next();
                            intent.setPackage(candidate);
                            if (packageManager.resolveService(intent, 0) != null) {
                                customTabsPackage = candidate;
                                break;
                            }
                        }
                        // With no Custom Tabs browser, a toast is shown and no link is opened.
                        if (customTabsPackage == null) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
                            }
                            Toast.makeText(ctx, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        // Pinning the package makes the tab open in the browser checked above, not
                        // through a chooser.
                        customTabsIntent.intent.setPackage(customTabsPackage);
                        try {
                            Intent tabIntent = customTabsIntent.intent;
                            tabIntent.setData(uri);
                            ctx.startActivity(tabIntent, customTabsIntent.startAnimationBundle);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ctx, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case "requestPermission":
                        // Same call as in the "hello" branch, but with true instead of false and
                        // without the "asked_notifications" check.
                        appState.activity.requestNotificationPermission(true);
                        break;
                }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String[] getSupportedFeatures() {
        // Lists the features this listener tells WebView it can handle. These include the
        // ArrayBuffer payloads that onPostMessage checks for.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};

    }

    /**
     * Kind 22 holds an empty LinkedHashMap in access order. Each get moves an entry to the end, so
     * iteration starts with the least recently used entry.
     */
    public MultiRoleHolder() { kind = 22; target = new LinkedHashMap(0, 0.75f, true); }

    /**
     * Kind 16 wraps the "com.google.android.gms.appid" preferences file. If the marker file is
     * missing from the no-backup directory, the constructor creates it. When the create succeeds
     * and the preferences are not empty, it clears them.
     */
    public MultiRoleHolder(Context ctx) {
        kind = 16;
        SharedPreferences prefs = ctx.getSharedPreferences("com.google.android.gms.appid", 0);
        target = prefs;
        File markerFile = new File(ctx.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup");
        // Once the marker exists, the preferences are never cleared by this constructor again.
        if (markerFile.exists()) return;
        try {
            if (markerFile.createNewFile()) {
                boolean empty;
                // The read and the clear each lock this instance. commit() writes synchronously,
                // so the clear is on disk before the constructor returns.
                synchronized (this) {
                    empty = prefs.getAll().isEmpty();
                }

                if (!empty) {
                    synchronized (this) {
                        prefs.edit().clear().commit();
                    }

                }
            }
            return;
        } catch (IOException e) {
            // A failed marker creation is swallowed. Level 3 only gates reading the message, and
            // nothing is logged here.
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                e.getMessage();
            }
            return;
        }
    }

    /**
     * Uses empty creation extras.
     */
    public MultiRoleHolder(ViewModelStore store, ViewModelProvider.Factory factory) {
        this(store, factory, EmptyExtras.INSTANCE);
    }

    /**
     * Kind 11 keeps the store, factory and extras together in an ActivityHolder, which
     * getViewModel uses for its lookups.
     */
    public MultiRoleHolder(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        kind = 11;
        target = new ActivityHolder(store, factory, extras);
    }

    /**
     * Copies the owner's store, factory and extras, so every lookup uses the owner's settings.
     */
    public MultiRoleHolder(ViewModelOwner ownerViewModelStore) {
        this(ownerViewModelStore.getStore(), ownerViewModelStore.getFactory(), ownerViewModelStore.getExtras());
    }

    @Override
    public Object get() {
        switch (kind) {
            case 19:
                return target;
            default:
                String packageName = ((Context) ((MultiRoleHolder) target).target).getPackageName();
                if (packageName == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return packageName;
        }
    }

    @Override
    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) target).setExtras(bundle);
    }

    public void hideKeyboard() {
        // A null target makes this a no-op.
        View view = (View) target;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the default key from the class's qualified name and asks the ActivityHolder for the
     * model. For example, a class com.foo.MyModel that is not in classFqNames gets the key
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:com.foo.MyModel". Anonymous and local
     * classes have no such name and are rejected.
     */
    public ViewModel getViewModel(Class modelClass) {
        ClassReference classReference = Reflection.getOrCreateKotlinClass(modelClass);
        Class jClass = classReference.jClass;
        String qualifiedName = null;
        if (!jClass.isAnonymousClass() && !jClass.isLocalClass()) {
            HashMap fqNames = ClassReference.classFqNames;
            // For a primitive array, the mapped name of the component type gets "Array" appended:
            // if "int" maps to X, the result is "XArray". Any array that gets no mapped name is
            // named "kotlin.Array".
            if (jClass.isArray()) {
                Class componentType = jClass.getComponentType();
                if (componentType.isPrimitive()) {
                    String simpleName = (String) fqNames.get(componentType.getName());
                    if (simpleName != null) {
                        qualifiedName = simpleName.concat("Array");
                    }
                }
                if (qualifiedName == null) {
                    qualifiedName = "kotlin.Array";
                }
            } else {
                // The mapped name takes priority over the Java canonical name.
                qualifiedName = (String) fqNames.get(jClass.getName());
                if (qualifiedName == null) {
                    qualifiedName = jClass.getCanonicalName();
                }
            }
        }
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName);
        return ((ActivityHolder) this.target).getViewModel(classReference, key);
    }

    /**
     * Kind 2 wraps a ContentInfo.Builder. The setters and build() on this class forward to it.
     */
    public MultiRoleHolder(ClipData clipData, int source) {
        kind = 2;
        this.target = new ContentInfo.Builder(clipData, source);
    }

    @Override
    public ContentPayload build() {
        // Wraps the built ContentInfo twice, first in ContentInfoWrapper and then in
        // ContentPayload, to return the ContentPayload type.
        return new ContentPayload(new ContentInfoWrapper(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) this.target).setLinkUri(linkUri);
    }

    @Override
    public void setSource(int source) {
        ((ContentInfo.Builder) this.target).setSource(source);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Forwards to the wrapped callback. A null target ignores the event.
        MenuBuilder.Callback menuBuilderCallback = (MenuBuilder.Callback) target;
        if (menuBuilderCallback != null) {
            menuBuilderCallback.onMenuModeChange(menu);
        }
    }

    /**
     * Kind 7 wraps a TextViewHelper around the given TextView.
     */
    public MultiRoleHolder(TextView textEvent) {
        kind = 7;
        target = new TextViewHelper(textEvent);
    }

    @Override
    public void onChanged(Object obj) {
        switch (kind) {
            // Kind 8 ignores null owners and fragments that do not need a view. The throw happens
            // only when a non-null owner arrives for a fragment whose needsView is set.
            case 8: {
                LifecycleOwner owner = (LifecycleOwner) obj;
                if (owner == null) return;
                FragmentBase fragment = (FragmentBase) target;
                if (!fragment.needsView) return;
                throw new IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().");
            }
            // Every other kind treats the value as a fingerprint dialog state and target as the
            // FingerprintFragment. Any pending reset is cancelled first, so only the reset posted
            // at the end of this call stays scheduled.
            default: {
                Integer state = (Integer) obj;
                FingerprintFragment fragment = (FingerprintFragment) target;
                Handler handler = fragment.handler;
                Runnable resetRunnable = fragment.resetRunnable;
                handler.removeCallbacks(resetRunnable);
                int newState = state;
                if (fragment.iconView != null) {
                    int oldState = fragment.model.state;
                    Context context = fragment.getContext();
                    Drawable drawable = null;
                    if (context == null) {
                        Log.w("FingerprintFragment", "Unable to get asset. Context is null.");
                    } else {
                        int iconRes = R.drawable.fingerprint_dialog_fp_icon;
                        // Icons depend on the transition from the old state to the new one. 0→1
                        // shows the fingerprint icon, 1→2 the error icon, and 2→1 or 1→3 the
                        // fingerprint icon. Any other pair leaves drawable null.
                        if (oldState != 0 || newState != 1) {
                            if (oldState == 1 && newState == 2) {
                                iconRes = R.drawable.fingerprint_dialog_error;
                                drawable = context.getDrawable(iconRes);
                            } else if (oldState == 2 && newState == 1 || oldState == 1 && newState == 3) {
                                drawable = context.getDrawable(iconRes);
                            }
                        } else {
                            drawable = context.getDrawable(iconRes);
                        }
                    }
                    if (drawable != null) {
                        fragment.iconView.setImageDrawable(drawable);
                        // Only the error transitions are animated.
                        if ((oldState != 0 || newState != 1) && (oldState == 1 && newState == 2 || oldState == 2 && newState == 1)) {
                            DrawableTint.start(drawable);
                        }
                        // The model's state is updated only when an icon was set. After an
                        // unlisted transition, the old state stays as the base for the next
                        // comparison.
                        fragment.model.state = newState;
                    }
                }
                int i = state;
                TextView textView = fragment.helpTextView;
                if (textView != null) {
                    // State 2 uses the error colour, and every other state uses the normal colour.
                    textView.setTextColor(i == 2 ? fragment.errorTextColor : fragment.normalTextColor);
                }
                // Schedules the reset runnable 2000 ms after each update.
                fragment.handler.postDelayed(resetRunnable, 2000L);
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 6:
                // Kind 6 expects a String target and shows it in angle brackets, so "abc" prints
                // as "<abc>".
                return "<" + ((String) target) + ">";
            default:
                return super.toString();
        }
    }

    /**
     * The same TypedValue is reused for every resolve, and each resolve overwrites it.
     * applyThemeOverride does its own resolve, so it does not depend on the earlier ones.
     */
    public void applyThemeAttributes() {
        TypedValue typedValueResolveOrThrow = new TypedValue();
        Resources.Theme theme = ((MainActivity) target).getTheme();
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValueResolveOrThrow, true);
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValueResolveOrThrow, true)) {
            theme.getDrawable(typedValueResolveOrThrow.resourceId);
        }
        theme.resolveAttribute(R.attr.splashScreenIconSize, typedValueResolveOrThrow, true);
        applyThemeOverride(theme, typedValueResolveOrThrow);
    }

    public void setFailure(Exception exc) {
        ResultFuture future = (ResultFuture) this.target;
        FailureResult failure = new FailureResult(exc);
        // Only the first result wins. The compareAndSet succeeds only while the stored value is
        // still null, so a later failure or a second call leaves the future unchanged.
        if (ResultUpdater.valueUpdater.compareAndSet(future, null, failure)) {
            ResultUpdater.complete(future);
        }
    }

    public void applyThemeOverride(Resources.Theme theme, TypedValue typedValueResolveOrThrow) {
        // The theme is switched only when the attribute resolves to a non-zero resource ID.
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValueResolveOrThrow, true) && typedValueResolveOrThrow.resourceId != 0) {
            ((MainActivity) target).setTheme(typedValueResolveOrThrow.resourceId);
        }
    }

    /**
     * Picks a view to focus: the anchor itself if it is a text editor or in edit mode, otherwise
     * the view that already has focus in the window, otherwise the root's content view.
     * FocusRunnable is posted to that view only while its window has focus.
     */
    public void requestInputFocus() {
        View view;
        View anchor = (View) target;
        if (anchor == null) {
            return;
        }
        if (anchor.isInEditMode() || anchor.onCheckIsTextEditor()) {
            // Only this branch requests focus itself. The other branches use a view that already
            // has focus or the content view.
            anchor.requestFocus();
            view = anchor;
        } else {
            view = anchor.getRootView().findFocus();
        }
        if (view == null) {
            view = anchor.getRootView().findViewById(android.R.id.content);
        }
        if (view != null && view.hasWindowFocus()) {
            view.post(new FocusRunnable(0, view));
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // The listener must be a MultiRoleHolder whose target is a CopyOnWriteArrayList of
        // ToolbarItem. The iterator works on a snapshot, so items added or removed during dispatch
        // do not disturb the loop.
        ActionMenuView.OnMenuItemClickListener actionMenuPresenter = (ActionMenuView.OnMenuItemClickListener) target;
        if (actionMenuPresenter == null) {
            return false;
        }
        Iterator<ToolbarItem> it = ((CopyOnWriteArrayList) ((MultiRoleHolder) actionMenuPresenter).target).iterator();
        while (it.hasNext()) {
            // Stops at the first owner that handles the item. Owners later in the list are not
            // called.
            if (it.next().owner.onMenuItemSelected()) {
                return true;
            }
        }
        return false;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java's checked-exception rules see T as unchecked at the call site. The cast is
        // unchecked at run time, so the original throwable is thrown as it is, and the method
        // never returns.
        throw (T) thrown;
    }
}
