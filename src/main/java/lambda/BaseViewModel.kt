/*
 * An empty ViewModel subclass that screen view models can extend.
 */
package lambda

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
