package com.example.commoncodelibrary.phonenumberfield

import android.text.Editable
import android.text.InputFilter
import android.util.Log
import android.widget.EditText
import app.common.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.PhoneNumberListener
import android.telephony.PhoneNumberFormattingTextWatcher as PhoneNumberWatcherBase
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

internal class PhoneNumberWatcher(
    customPhoneNumberListener: PhoneNumberListener,
    countryCode: String
) : PhoneNumberWatcherBase(countryCode) {

    private var listener = customPhoneNumberListener
    private var scope = CoroutineScope(CoroutineDispatchers.main + SupervisorJob())
    private val editText = listener.getPhoneNumberField()
    private val dropdown = listener.getCountryDropdown()

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)
        val number = s.toString()

        // Number is read before launch, so the coroutine works with the text as it was
        // when this edit happened.
        scope.launch {
            // drop the last typed character when the text is no longer a phone number
            try {
                // Only an optional leading plus, digits, parentheses, hyphens and whitespace pass.
                // On a mismatch just the last character is removed, so "+44a" becomes "+44".
                if (s.isNotEmpty() && !Pattern.matches("^\\+?[0-9()\\-\\s]*$", s.toString())) {
                    withContext(CoroutineDispatchers.main) {
                        // Deleting changes the Editable, so this watcher runs again for each
                        // removed character.
                        s.delete(s.length - 1, s.length)
                    }
                }
            } catch (e: Exception) {
                Log.d("PhoneNumberWatcher", "onCreate: ${e.message}")
                return@launch
            }

            // An empty field skips the flag and format updates.
            if (editText.text.toString().isEmpty()) return@launch

            // Update default country and flag
            updateFlag(number, editText, dropdown)

            // apply default ui format
            applyNumberFormat(number, editText, s)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // count is the number of characters inserted by this change, not the total length.
        listener.onInputCountChanged(count)
    }

    private suspend fun applyNumberFormat(number: String, editText: EditText, editable: Editable) {
        try {
            val (valid, possible) = PhoneNumberValidation.validatePhoneNumber(number, defaultCountry)

            withContext(CoroutineDispatchers.main) {
                if (valid) {
                    listener.onPhoneFieldCleared()
                    // A valid number caps the length at its current length, so no more characters
                    // can be typed.
                    editText.filters = arrayOf(InputFilter.LengthFilter(editable.length))
                } else {
                    if (possible) {
                        // A possible but not yet valid number may grow to 16 characters.
                        editText.filters = arrayOf(InputFilter.LengthFilter(16))
                    } else {
                        // An empty array removes any earlier length cap.
                        editText.filters = arrayOf()
                    }

                    // if number is longer than 4 digits
                    // we prompt the user
                    notifyIfLong(editable)
                }
            }
        } catch (e: Exception) {
            Log.d("PhoneNumberWatcher", "onCreate: ${e.message}")
        }
    }

    private suspend fun updateFlag(number: String, editText: EditText, dropdown: CountryDropdown) {
        try {
            val countryCode = PhoneNumberValidation.detectRegionCode(number)
            if (countryCode != null
                && number.isNotEmpty()
                && editText.text.toString().isNotEmpty()
                && editText.text.toString()[0] == '+' && number.indexOf(" ") > 0){
                // Keeps what follows the first space, so "+44 7700" becomes "7700" and the flag
                // shows the detected region.
                val newNumber = number.substring(number.indexOf(" ") + 1)
                withContext(CoroutineDispatchers.main) {
                    dropdown.setFlagAndCountryCode(countryCode)
                    defaultCountry = countryCode
                    // Replacing the text calls afterTextChanged again with the shortened number.
                    editText.setText(newNumber)
                    editText.setSelection(editText.text.length)
                }
            }
        } catch (e: Exception) { Log.d("PhoneNumberWatcher", "e: ${e.message}") }
    }

    private fun notifyIfLong(editable: Editable) {
        // Invalid input of up to 4 characters is not reported.
        if (editable.length > 4)
            listener.onInvalidNumber()
    }

    /*
    * Country code and number
    * */
    companion object {
        /**
         * Shared by every watcher instance. updateFlag overwrites it, and it starts from the
         * device locale's country.
         */
        @Volatile
        internal var defaultCountry: String = Locale.getDefault().country
        @Volatile
        internal var selectedCountry: String = Locale.getDefault().country

        fun getDefaultCountry(): String = defaultCountry
        fun setDefaultCountry(value: String) { defaultCountry = value }

        fun getSelectedCountry(): String = selectedCountry
        fun setSelectedCountry(value: String) { selectedCountry = value }

        private var plusCodes: List<String> = listOf("+1", "+61", "+599", "+44", "+7", "+262", "+590", "+47", "+290", "+39", "+212", "+358")
        fun findCountryCode(number: String): Pair<Boolean, String> {
            // select from a list of plus codes
            for (code in plusCodes) {
                // The first match in list order wins, so a code that is a prefix of another must
                // come after it.
                if (number.startsWith(code)) {
                    return Pair(true, code)
                }
            }

            // Without a match the result is false with an empty code.
            return Pair(false, "")
        }

        fun buildCountryMap(): HashMap<String, HashMap<String, String>> {
            // A later pair with the same key replaces an earlier one in hashMapOf, so regions that
            // share a calling code are keyed by their own longer prefix. "1" still maps to "CA":
            // lookupUsOrCanada picks US or CA from the selected country.
            return HashMap<String, HashMap<String, String>>().apply {
                set("+1", hashMapOf(
                    "1684" to "AS", // AS = American Samoa
                    "1264" to "AI", // AI = Anguilla
                    "1268" to "AG", // AG = Antigua and Barbuda
                    "1242" to "BS", // BS = Bahamas
                    "1246" to "BB", // BB = Barbados
                    "1441" to "BM", // BM = Bermuda
                    "1284" to "VG", // VG = British Virgin Islands
                    "1345" to "KY", // KY = Cayman Islands
                    "1767" to "DM", // DM = Dominica
                    "1809" to "DO", // DO = Dominican Republic
                    "1829" to "DO", // DO = Dominican Republic
                    "1849" to "DO", // DO = Dominican Republic
                    "1473" to "GD", // GD = Grenada
                    "1671" to "GU", // GU = Guam
                    "1876" to "JM", // JM = Jamaica
                    "1664" to "MS", // MS = Montserrat
                    "1670" to "MP", // MP = Northern Mariana Islands
                    "1721" to "SX", // SX = Sint Maarten (Dutch part)
                    "1869" to "KN", // KN = Saint Kitts and Nevis
                    "1758" to "LC", // LC = Saint Lucia
                    "1784" to "VC", // VC = Saint Vincent and the Grenadines
                    "1868" to "TT", // TT = Trinidad and Tobago
                    "1649" to "TC", // TC = Turks and Caicos Islands
                    "1340" to "VI", // VI = U.S. Virgin Islands
                    "1787" to "PR", // PR = Puerto Rico
                    "1" to "US", // US = United States of America
                    "1" to "CA" // CA = Canada
                ))

                set("+61", hashMapOf(
                    "61" to "AU", // AU = Australia
                    "6189164" to "CX", // CX = Christmas Island
                    "6189162" to "CC" // CC = Cocos(Keeling) Islands
                ))

                set("+599", hashMapOf(
                    "5997" to "BQ", // BQ = Bonaire, Sint Eustatius and Saba
                    "5999" to "CW" // CW = Curacao
                ))

                set("+44", hashMapOf(
                    "441481" to "GG", // GG = Guernsey
                    "441624" to "IM", // IM = Isle of Man
                    "441534" to "JE", // JE = Jersey
                    "44" to "GB" // GB = United Kingdom
                ))

                set("+7", hashMapOf(
                    "77" to "KZ", // KZ = Kazakhstan
                    "7" to "RU" // RU = Russian Federation
                ))

                set("+262", hashMapOf(
                    "262269" to "YT", // YT = Mayotte
                    "262" to "RE" // RE = Reunion
                ))

                set("+590", hashMapOf(
                    "590" to "GP", // GP = Guadeloupe
                    "59027" to "BL", // BL = Saint Barthélemy
                    "59087" to "MF" //MF = Saint Martin (French part)
                ))

                set("+47", hashMapOf(
                    "4779" to "SJ", // SJ = Svalbard
                    "47" to "NO" // NO = Norway
                ))

                set("+290", hashMapOf(
                    "2908" to "TA", // TA = Tristan da Cunha
                    "290" to "SH" // SH = Saint Helena
                ))

                set("+39", hashMapOf(
                    "39" to "IT", // IT = Italy
                    "3906698" to "VA" // VA = Holy See (Vatican City State)
                ))

                set("+212", hashMapOf(
                    "2125288" to "EH", // EH = Western Sahara
                    "212" to "MA" // MA = Morocco
                ))

                set("+358", hashMapOf(
                    "35818" to "AX", // AX = Åland Islands
                    "358" to "FI" // FI = Finland
                ))
            }}
    }
}
