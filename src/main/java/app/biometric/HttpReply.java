/*
 * Immutable HTTP response holder with a status code, body text and header map, compared and hashed
 * by all three fields.
 */
package app.biometric;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class HttpReply {
   public final int status;
   public final String body;
   public final Map headers;

   public HttpReply(int status, String body, Map headers) {
      // A null header map throws here, but the body may be null.
      Intrinsics.checkNotNullParameter(headers, "headers");
      this.status = status;
      this.body = body;
      this.headers = headers;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HttpReply)) {
         return false;
      } else {
         HttpReply reply = (HttpReply) other;
         if (this.status != reply.status) {
            return false;
         } else if (!Intrinsics.areEqual(this.body, reply.body)) {
            return false;
         } else if (!Intrinsics.areEqual(this.headers, reply.headers)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      int statusHash = Integer.hashCode(this.status);
      int bodyHash = this.body.hashCode();
      // Combines the three hashes with the usual 31 multiplier: status first, then body, then
      // headers.
      return (statusHash * 31 + bodyHash) * 31 + this.headers.hashCode();
   }

   @Override
   public String toString() {
      // Example output: Reply(status=200, body=ok, headers={}).
      StringBuilder builder = new StringBuilder("Reply(status=");
      builder.append(this.status).append(", body=").append(this.body).append(", headers=").append(this.headers).append(")");
      return builder.toString();
   }
}
