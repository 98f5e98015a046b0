/*
 * Subclasses bind an instrument, report validity and save state; updateSelection does nothing
 * unless overridden.
 */
package daltetia.payment

import android.os.Bundle

abstract class ExtendedBasePaymentView {
    open fun updateSelection(isSelected: Boolean, requestFocus: Boolean) {}

    abstract fun bindInstrument(uiModel: InstrumentUiModel)

    abstract fun isValid(): Boolean

    abstract fun saveState(bundle: Bundle): Bundle
}
