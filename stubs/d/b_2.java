package d;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Stands for androidx.activity.result.ActivityResultCallback: a is onActivityResult. */
public interface b_2 extends ActivityResultCallback<Object> {
    void a(Object value);

    @Override
    default void onActivityResult(Object value) {
        a(value instanceof ActivityResult ? new a_2((ActivityResult) value) : value);
    }
}
