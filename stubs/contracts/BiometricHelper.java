package contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Stands for androidx.activity.result.contract.ActivityResultContracts: kind 3 is
 * StartActivityForResult, kind 2 is RequestPermission.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class BiometricHelper extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract contract;

    public BiometricHelper(int kind) {
        this.contract = kind == 3 ? new ActivityResultContracts.StartActivityForResult()
                : new ActivityResultContracts.RequestPermission();
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return contract.getSynchronousResult(context, input);
    }
}
