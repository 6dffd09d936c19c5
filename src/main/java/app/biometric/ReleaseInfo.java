/*
 * Immutable value holding one release's version numbers, download address, notes, optional
 * checksum, size and minimum version, with field-by-field equality. UpdateDialogListener reads
 * versionCode and apkUrl from it.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

/** One app release as described by the server. */
public final class ReleaseInfo {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String notes;
    /**
     * May be null; equals and hashCode both allow it.
     */
    public final String sha256;
    /**
     * Held as a long, so sizes beyond 2 GiB fit.
     */
    public final long sizeBytes;
    public final int minVersionCode;

    public ReleaseInfo(int versionCode, String versionName, String apkUrl, String notes, String sha256, long sizeBytes, int minVersionCode) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.notes = notes;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.minVersionCode = minVersionCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReleaseInfo)) {
            return false;
        }
        ReleaseInfo other = (ReleaseInfo) obj;
        // Every field must match; strings are compared with null-safe equality.
        if (this.versionCode != other.versionCode || !Intrinsics.areEqual(this.versionName, other.versionName) || !Intrinsics.areEqual(this.apkUrl, other.apkUrl) || !Intrinsics.areEqual(this.notes, other.notes) || !Intrinsics.areEqual(this.sha256, other.sha256) || this.sizeBytes != other.sizeBytes || this.minVersionCode != other.minVersionCode) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A standard 31-multiplier fold over all seven fields in declaration order; versionName,
        // apkUrl and notes are dereferenced directly, so a null in any of them throws
        // NullPointerException here.
        int hashCode = ((((((((((Integer.hashCode(this.versionCode) * 31) + this.versionName.hashCode()) * 31) + this.apkUrl.hashCode()) * 31) + this.notes.hashCode()) * 31) + (this.sha256 == null ? 0 : this.sha256.hashCode())) * 31) + Long.hashCode(this.sizeBytes)) * 31;
        return hashCode + Integer.hashCode(this.minVersionCode);
    }

    @Override
    public final String toString() {
        // The text begins with Release( rather than the class name.
        return "Release(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", apkUrl=" + this.apkUrl + ", notes=" + this.notes + ", sha256=" + this.sha256 + ", sizeBytes=" + this.sizeBytes + ", minVersionCode=" + this.minVersionCode + ")";
    }
}
