/*
 * Adapts DashboardViewModel.selectTab to the function type (DashboardTab) -> Unit and passes each
 * tab through unchanged.
 */
package com.ixdaria.alpharupee.dashboard

private class SelectTabFunction(
    private val viewModel: DashboardViewModel
) : (DashboardTab) -> Unit {

    override fun invoke(tab: DashboardTab) {
        viewModel.selectTab(tab)
    }

}
