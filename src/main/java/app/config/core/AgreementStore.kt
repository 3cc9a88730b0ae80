/*
 * Stores the user's agreement choice as a boolean under "agreement_status" in the "app_config"
 * preferences; isAgreed reads false until a value is saved, and the enable and agree aliases share
 * that key.
 */
package app.config.core

import app.util.core.SpUtils

object AgreementStore {

    fun saveAgreement(status: Boolean) {
        SpUtils.sp("app_config")
            .putBoolean("agreement_status", status)
    }

    fun isAgreed(): Boolean {
        return SpUtils.sp("app_config")
            .getBoolean("agreement_status", false)
    }

    // Intentionally does nothing.
    fun onAgreementChanged(status: Boolean) {}
    fun getInstance(): AgreementStore = this
    fun isEnabled(): Boolean = isAgreed()
    fun setEnabled(enabled: Boolean) = saveAgreement(enabled)
    fun setAgreed(agreed: Boolean) = saveAgreement(agreed)
}
