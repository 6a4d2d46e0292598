/*
 * Inflates the doctor editor's layout in the app theme to get a CountryDropdown built as the forms
 * build it. It checks the spinner's rows for name and dial code. It then checks that
 * PhoneNumberValidation accepts or rejects numbers for the country chosen through
 * setFlagAndCountryCode. The main looper is idled after inflation so anything the dropdown posts
 * to the main thread runs before the spinner is read.
 */
package com.example.commoncodelibrary.phonenumberfield

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.Spinner
import android.widget.TextView
import country.CountryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.R

@RunWith(RobolectricTestRunner::class)
class CountryDropdownTest {

    @Test
    fun listsCountriesWithDialCodesAndValidatesForChosenCountry() {
        // As the forms use it: the doctor editor's layout holds the field.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MedicalReminder)
        val dropdown = LayoutInflater.from(context).inflate(R.layout.fragment_doctor_edit, null)
            .findViewById<CountryDropdown>(R.id.countryDropdown)
        shadowOf(Looper.getMainLooper()).idle()

        val spinner = dropdown.findViewById<Spinner>(R.id.countrySpinner)!!
        // Looks up the adapter position by ISO code rather than by index, so the order of
        // countries does not matter. It then renders that position to read the shown name and dial
        // code.
        fun row(iso: String): Pair<String, String> {
            val position = (0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as CountryItem).isoCode == iso }
            val view = spinner.adapter.getView(position, null, spinner)
            return view.findViewById<TextView>(R.id.countryName)!!.text.toString() to
                view.findViewById<TextView>(R.id.countryDialCode)!!.text.toString()
        }
        // More than 200 entries guards against a list cut down to a handful of countries.
        assertTrue(spinner.adapter.count > 200)
        assertEquals("United Kingdom" to "+44", row("GB"))
        assertEquals("United States" to "+1", row("US"))

        dropdown.setFlagAndCountryCode("GB")
        // The selected item is read back from the spinner, so the check covers both the call and
        // the selection it makes.
        val gb = (spinner.selectedItem as CountryItem).isoCode
        assertEquals("GB", gb)
        // The first element of the returned pair is the verdict. A UK number with area code 0121
        // and seven more digits passes, the same number cut to "0121 234" fails, and an empty
        // string fails.
        assertTrue(PhoneNumberValidation.validatePhoneNumber("0121 234 5678", gb).first)
        assertFalse(PhoneNumberValidation.validatePhoneNumber("0121 234", gb).first)
        assertFalse(PhoneNumberValidation.validatePhoneNumber("", gb).first)

        dropdown.setFlagAndCountryCode("US")
        val us = (spinner.selectedItem as CountryItem).isoCode
        assertTrue(PhoneNumberValidation.validatePhoneNumber("201 555 0123", us).first)
        // Under US the UK number fails, which shows that the check follows the country code passed
        // in.
        assertFalse(PhoneNumberValidation.validatePhoneNumber("0121 234 5678", us).first)
    }
}
