package fragment;

import androidx.fragment.app.DialogFragment;

/** Stands for androidx.fragment.app.DialogFragment: needsView is mShowsDialog. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class FragmentBase extends DialogFragment {
    public boolean needsView;
}
