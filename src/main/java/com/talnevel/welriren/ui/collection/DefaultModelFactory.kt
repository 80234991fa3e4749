/*
 * Acts as a no-argument function that builds a new PosPaymentModel on every call; invoking the
 * object and calling createModel give the same result.
 */
package com.talnevel.welriren.ui.collection

import com.talnevel.welriren.data.api.PosPaymentModel

internal object DefaultModelFactory : () -> PosPaymentModel {
    override operator fun invoke(): PosPaymentModel = createModel()

    fun createModel(): PosPaymentModel {
        return PosPaymentModel()
    }
}
