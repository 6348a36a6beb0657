/*
 * Defines the fixed set of data-free events for the account-creation OTP flow.
 */
package com.ixdaria.alpharupee.createaccount

sealed class CreateAccountEvent {


    /**
     * Each event is a singleton object, so it carries no payload.
     */
    object GetOtpClicked: CreateAccountEvent()
    object MobileNumberChanged: CreateAccountEvent()
    object OtpSent: CreateAccountEvent()
    object ValidationFailed: CreateAccountEvent()
}
