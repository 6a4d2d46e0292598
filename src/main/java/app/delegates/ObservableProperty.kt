/*
 * Stores one value behind a delegated property and lets subclasses veto each write in beforeChange
 * and react to it in afterChange.
 */
package app.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<T>(initialValue: T) : ReadWriteProperty<Any?, T> {

    private var value = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
        val oldValue = value
        // When this returns false, the old value stays and afterChange is skipped; otherwise
        // afterChange gets the value from before the write as oldValue.
        if (!beforeChange(property, oldValue, newValue)){
            return
        }
        value = newValue
        afterChange(property, oldValue, newValue)
    }

    protected abstract fun beforeChange(
        property: KProperty<*>,
        oldValue: T,
        newValue: T
    ): Boolean

    protected open fun afterChange(property: KProperty<*>, oldValue: T, newValue: T){

    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
