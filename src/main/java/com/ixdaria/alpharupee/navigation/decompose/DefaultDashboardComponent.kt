/*
 * Forwards each dashboard action to a parent-supplied lambda and holds no state of its own, so the
 * parent owns every navigation decision.
 */
package com.ixdaria.alpharupee.navigation.decompose

import com.arkivanov.decompose.ComponentContext
import com.ixdaria.alpharupee.core.AppStage

class DefaultDashboardComponent(
    componentContext: ComponentContext,
    private val onResumeKycLambda: (AppStage) -> Unit,
    private val onStartNewApplicationLambda: () -> Unit,
    private val onProfileClickLambda: () -> Unit,
    private val onPayNowLambda: (String) -> Unit,
    private val onRepaidLoanClickLambda: (String) -> Unit,
    private val onSupportLambda: () -> Unit,
) : DashboardComponent, ComponentContext by componentContext {
    /**
     * The AppStage is passed through unchanged, so the parent chooses where KYC resumes.
     */
    override fun onResumeKyc(stage: AppStage) = onResumeKycLambda(stage)
    override fun onStartNewApplication() = onStartNewApplicationLambda()
    override fun onProfileClick() = onProfileClickLambda()
    /**
     * The account id string is forwarded untouched, here and for repaid loans, with no validation
     * at this layer.
     */
    override fun onPayNow(accountId: String) = onPayNowLambda(accountId)
    override fun onRepaidLoanClick(accountId: String) = onRepaidLoanClickLambda(accountId)
    override fun onSupport() = onSupportLambda()
}
