package fingerprint;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Stands for androidx.biometric.FingerprintDialogFragment. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class FingerprintFragment extends Fragment {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable resetRunnable;
    public ImageView iconView;
    public TextView helpTextView;
    public int errorTextColor;
    public int normalTextColor;
    public final Model model = new Model();

    /** Stands for the dialog's view model, holding the fingerprint state. */
    public static final class Model {
        public int state;
    }
}
