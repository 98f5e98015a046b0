// Stand-in for DortarixCallback of the Hyper payments SDK: how its fragment hands a finished
// payment's result to the screen that hosts it.
package in.dortarix.hypersdk.core;

import android.content.Intent;

public interface DortarixCallback {

    void onResult(int requestCode, int resultCode, Intent data);
}
