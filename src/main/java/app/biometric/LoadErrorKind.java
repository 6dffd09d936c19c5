/*
 * Distinguishes the two kinds of load failure: offline and server-side.
 */
package app.biometric;

public enum LoadErrorKind {
   OFFLINE,
   SERVER;
}
