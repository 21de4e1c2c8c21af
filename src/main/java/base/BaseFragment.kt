/*
 * Base of the app's fragments. Fragment inflates the layout given to the constructor.
 * onViewCreated then finds the binding class by reflection on the subclass's declared type
 * arguments and calls its static bind on the new view, and initViews runs only after that. The
 * binding exists only between onViewCreated and onDestroyView, so subclasses read it as nullable.
 * The view model is created lazily on first use from this fragment's ViewModelProvider.
 */
package base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * Fragment that inflates its layout, binds it with the binding class named as its second type
 * argument (through that class's static bind(View)) and hands over to initViews.
 */
abstract class BaseFragment<VM : ViewModel, B : Any>(
    @LayoutRes layoutId: Int,
    private val viewModelClass: KClass<VM>
) : Fragment(layoutId) {

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    var binding: B? = null
        private set

    protected val viewModel: VM by lazy { ViewModelProvider(this).get(viewModelClass.java) }

    private var onBackPressedListener: OnBackPressedListener? = null

    abstract fun initViews(savedInstanceState: Bundle?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // genericSuperclass is a ParameterizedType only when the concrete fragment extends
        // BaseFragment directly with real type arguments. Index 1 is B, the binding class, e.g.
        // FragmentMainBinding.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        initViews(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held while the fragment itself lives on.
        binding = null
    }

    fun setupToolbar(toolbar: Toolbar?) {
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }

    fun setTranslucentNavigation() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    fun setOnBackPressedListener(listener: OnBackPressedListener) {
        onBackPressedListener = listener
    }
}
