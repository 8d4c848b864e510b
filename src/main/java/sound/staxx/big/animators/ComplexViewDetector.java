/*
 * Defines a yes-or-no test that marks a non-null view as complex.
 */
package sound.staxx.big.animators;

import android.support.annotation.NonNull;
import android.view.View;

/**
* Detects complex views.
*/

public interface ComplexViewDetector {
    boolean isComplexView(@NonNull View view);
}
