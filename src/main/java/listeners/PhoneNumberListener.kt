package listeners

import android.widget.EditText
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown

/**
 * Implemented by a screen holding a phone-number field with its country dropdown. The phone
 * number helpers read both views through it and report typing, country changes and validity.
 */
interface PhoneNumberListener {
    fun getCountryDropdown(): CountryDropdown

    fun getPhoneNumberField(): EditText

    /** A country was picked in the dropdown or detected from a typed "+" prefix. */
    fun setCountryNameCode(countryCode: String)

    /** Called on every edit of the phone field with the number of characters it inserted. */
    fun onInputCountChanged(count: Int)

    /** The typed number is valid: any phone error is cleared. */
    fun onPhoneFieldCleared()

    /** The typed number is longer than four characters and not valid: the phone error shows. */
    fun onInvalidNumber()
}
