/*
 * Gives CompleteRegisterViewModel a second name; both refer to one class.
 */
package lambda

typealias CompleteRegisterSetProfilePictureViewModel =
    com.daltaza.presentation.ui.access.completeregister.viewmodel.CompleteRegisterViewModel
