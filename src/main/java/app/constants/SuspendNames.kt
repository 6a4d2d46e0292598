package app.constants

object SuspendNames{

    /**
     * Built once, on first access to this object, and shared by all callers.
     */
    val suspendPackage: A4.c_2 = A4.c_2("kotlin.suspend")
    val suspendClassId: A4.a_2 = A4.a_2(Y3.j_2.v, A4.f_2.g("suspend"))
}
