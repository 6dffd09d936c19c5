package support;

/** Stands for androidx.webkit.WebMessageCompat's payload: type 0 is a String, 1 an ArrayBuffer. */
public final class MessageData {
    public final int type;
    public final Object data;

    public MessageData(String data) {
        this.type = 0;
        this.data = data;
    }

    public MessageData(byte[] data) {
        this.type = 1;
        this.data = data;
    }
}
