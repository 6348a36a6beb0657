package com.ixdaria.alpharupee.navigation.decompose

import com.ixdaria.alpharupee.core.AppStage

interface DashboardComponent {
    fun onStartNewApplication()
    /**
     * Carries the AppStage the user resumes KYC from.
     */
    fun onResumeKyc(stage: AppStage)
    fun onSupport()
    /** Called when the user selects an already repaid loan. */
    fun onRepaidLoanClick(accountId: String)
    /** Called when the user chooses to pay an active loan. */
    fun onPayNow(accountId: String)
    /** Called when the user taps the Profile icon to view their info. */
    fun onProfileClick()
}
