/*
 * Holds everything the dashboard screen shows as one immutable value, with a default for every
 * field, so a no-argument constructor gives a usable state. The hasLoaded flags tell "not fetched
 * yet" apart from "fetched but empty", such as an empty activeLoans list. The nullable application
 * and overdue fields stay null until they are set.
 */
package com.ixdaria.alpharupee.dashboard

import com.ixdaria.alpharupee.core.AppStage

/**
 * Changes come through the generated copy(), which keeps every field it is not given, and the
 * credit fields start at fixed defaults such as 750 and "Excellent".
 */
data class DashboardUiState(
    val userName: String = "User",
    val creditScore: Int = 750,
    val creditRating: String = "Excellent",
    val availableCredit: String = "₹5,00,000",
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasLoadedApplicationState: Boolean = false,
    val applicationLoadFailed: Boolean = false,
    val errorMessage: String? = null,
    val selectedTab: DashboardTab = DashboardTab.HOME,
    val hasOverdue: Boolean = false,
    val overdueAmountDue: String? = null,
    val overdueDaysPastDue: Int = 0,
    val overdueAccountId: String? = null,
    val activeLoans: List<ActiveLoanCardData> = emptyList(),
    val closedLoans: List<ClosedLoanCardData> = emptyList(),
    val hasLoadedLoans: Boolean = false,
    val applicationStatus: ApplicationDisplayStatus = ApplicationDisplayStatus.NONE,
    val applicationAmount: String? = null,
    val applicationDate: String? = null,
    val applicationId: String? = null,
    val applicationServerStatus: String? = null,
    val resumeStage: AppStage? = null,
    val resumeLabel: String? = null,
    // Member Details: blank until the application is loaded, so no made-up values show
    val customerId: String = "",
    val userPhone: String = "",
    val userAddress: String = "",
    val isKycVerified: Boolean = false,
    val panMasked: String = "",
    val aadhaarMasked: String = "",
    val userProfileImage: String? = null
)
