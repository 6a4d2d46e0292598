/*
 * Holds two fixed names for suspend, built from the internal name types in kotlin-reflect.
 */
package app.constants

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

object SuspendNames{

    val suspendPackage: FqName = FqName("kotlin.suspend")
    /**
     * Pairs the standard built-ins package with the short name suspend.
     */
    val suspendClassId: ClassId = ClassId(StandardNames.BUILT_INS_PACKAGE_FQ_NAME, Name.identifier("suspend"))
}
