/*
 * Immutable value that holds a device id with an encrypted secret and its initialization vector,
 * and is compared and hashed by all three strings.
 */
package app.biometric;

import java.util.Objects;

public final class DeviceLoginKey {
    public final String deviceId;
    public final String ciphertext;
    public final String iv;

    public DeviceLoginKey(String deviceId, String ciphertext, String iv) {
        this.deviceId = deviceId;
        this.ciphertext = ciphertext;
        this.iv = iv;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceLoginKey)) {
            return false;
        }
        DeviceLoginKey other = (DeviceLoginKey) obj;
        // Objects.equals lets two keys whose matching fields are both null still compare equal.
        return Objects.equals(this.deviceId, other.deviceId) && Objects.equals(this.ciphertext, other.ciphertext) && Objects.equals(this.iv, other.iv);
    }

    @Override
    public final int hashCode() {
        // The same 31-multiplier chain a generated value class uses; it dereferences every field,
        // so hashing needs all three non-null even though equals accepts null.
        int idHash = this.deviceId.hashCode() * 31;
        int ciphertextHash = (this.ciphertext.hashCode() + idHash) * 31;
        return this.iv.hashCode() + ciphertextHash;
    }

    @Override
    public final String toString() {
        return "DeviceLoginKey(id=" + this.deviceId + ", ciphertext=" + this.ciphertext + ", iv=" + this.iv + ")";
    }
}
