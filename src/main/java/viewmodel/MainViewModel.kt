/*
 * A view model with no state, usable wherever BaseFragment needs a ViewModel type.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
