/*
 * Dialog click listener that forwards a release and its biometric requirement to the holder's
 * handleChoice.
 */
package app.biometric;

import android.content.DialogInterface;

import app.ui.ActivityHolder;

public final class UpdateChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ActivityHolder target;
    public final ReleaseInfo release;
    public final BiometricRequirement requirement;

    public UpdateChoiceListener(ActivityHolder target, ReleaseInfo release, BiometricRequirement requirement, int mode) {
        this.mode = mode;
        this.target = target;
        this.release = release;
        this.requirement = requirement;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 and every other mode make the same call with the same arguments; which button was
        // pressed is not read.
        switch (mode) {
            case 0:
                target.handleChoice(release, requirement);
                break;
            default:
                target.handleChoice(release, requirement);
        }
    }
}
