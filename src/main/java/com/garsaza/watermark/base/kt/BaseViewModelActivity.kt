package com.garsaza.watermark.base.kt

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Inflates the binding named by the first type argument, shows it, then calls initView and
 * bindViewAndData. The view model of the second type argument is scoped to this activity.
 */
abstract class BaseViewModelActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    private var mBinding: VB? = null

    val binding: VB
        @JvmName("requireBinding") get() = mBinding!!

    val viewModel: VM by lazy { ViewModelProvider(this)[typeArgument<VM>(BaseViewModel::class.java)] }

    /** The same binding as [binding], for callers written as getBinding(). */
    fun getBinding(): VB = binding

    abstract fun initView()

    abstract fun bindViewAndData(savedInstanceState: Bundle?)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = typeArgument<VB>(ViewBinding::class.java)
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(binding.root)
        initView()
        bindViewAndData(savedInstanceState)
    }
}

/**
 * The first class extending [bound] among the type arguments of this object's generic
 * superclasses, searched from the concrete class upwards.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.typeArgument(bound: Class<*>): Class<T> {
    var cls: Class<*>? = javaClass
    while (cls != null) {
        (cls.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach {
            if (it is Class<*> && bound.isAssignableFrom(it)) return it as Class<T>
        }
        cls = cls.superclass
    }
    throw IllegalStateException("${javaClass.name} names no type argument of ${bound.name}")
}
