/*
 * Base activity pairing a data binding with a view model; binding must be set through initBinding
 * before it is read.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel

abstract class BaseActivity<B : ViewDataBinding, VM : ViewModel> : AppCompatActivity() {
    abstract val viewModel: VM

    lateinit var binding: B
        private set

    abstract fun getLayoutId(): Int

    fun initBinding(binding: B) {
        this.binding = binding
    }
}
