package com.talratro.landlordgo.base

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * A module's mapper from its layouts to their bindings. As with the generated mappers, a layout's
 * root is tagged "layout/<name>_0", and a known layout with another tag is refused.
 */
open class LayoutBindingMapper(
    private val bindings: Map<Int, (View) -> ViewDataBinding>,
    private val dependencies: () -> List<DataBinderMapper> = { emptyList() }
) : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val create = bindings[layoutId] ?: return null
        val name = view.resources.getResourceEntryName(layoutId)
        val tag = view.tag ?: throw RuntimeException("view must have a tag")
        require(tag == "layout/${name}_0") { "The tag for $name is invalid. Received: $tag" }
        return create(view)
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun collectDependencies(): List<DataBinderMapper> = dependencies()
}
