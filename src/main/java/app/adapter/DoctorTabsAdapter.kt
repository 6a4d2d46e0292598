/*
 * Gives ViewPager2 a fixed two pages for one doctor. Position 0 builds the appointments fragment
 * and any other position builds the medications fragment, both from the Doctor passed at
 * construction.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.doctor.edit.DoctorAppointmentsFragment
import app.doctor.edit.MedicationsFragment
import app.medical.Doctor

/**
 * The two tabs of a doctor's details: appointments, then prescriptions.
 */
class DoctorTabsAdapter(fragment: Fragment, private val doctor: Doctor) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) DoctorAppointmentsFragment.newInstance(doctor) else MedicationsFragment.newInstance(doctor)
}
