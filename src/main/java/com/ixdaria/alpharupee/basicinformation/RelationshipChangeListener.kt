/*
 * Wraps the view model as a (String) -> Unit callback, passing each value unchanged to
 * onRelationshipChange.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * Listener for relationship changes.
 */
internal class RelationshipChangeListener(
    private val viewModel: BasicInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.onRelationshipChange(newValue)
    }
}
