/*
 * Checks, normalizes and formats phone numbers with libphonenumber, and works out an ISO region
 * code for numbers typed with a leading plus. Region detection first asks PhoneNumberWatcher for a
 * known country code prefix and its map of prefixes to ISO codes. For codes shared by several
 * regions, a per-code lookup picks the region from a longer prefix. setUpPhoneNumberField wires a
 * PhoneNumberListener's text field and country dropdown together, so that
 * PhoneNumberWatcher.defaultCountry and the attached text watcher follow the selected country.
 */
package com.example.commoncodelibrary.phonenumberfield

import listeners.PhoneNumberListener
import app.common.AndroidUtils
import android.app.Activity
import android.util.Log
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber

object PhoneNumberValidation {

    private const val TAG = "PhoneNumberValidation"

    /**
     * One PhoneNumberUtil instance is shared by every parse and format call in this object.
     */
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * The first value of the result is whether libphonenumber accepts the parsed number as valid;
     * the second is true only when parsing failed with TOO_LONG. A number that parses but is
     * invalid yields (false, false), and a number that is too long yields (false, true).
     */
    fun validatePhoneNumber(
        phoneNumber: String,
        nameCodeToUse: String
    ): Pair<Boolean, Boolean> {
        Log.d(
            TAG,
            "isPhoneNumberValid: validationIssue phoneNumber = $phoneNumber and nameCodeToUse = $nameCodeToUse"
        )
        return try {
            val parsedNumber = phoneNumberUtil.parse(phoneNumber, nameCodeToUse)
            Pair(phoneNumberUtil.isValidNumber(parsedNumber), false)
        } catch (e: NumberParseException) {
            val validationIssue = e.errorType.toString() == "TOO_LONG"
            Pair(false, validationIssue)
        }
    }

    fun normalizeInternationalNumber(phoneNumber: String): String {
        var result = ""
        try {
            // With a null default region, parsing succeeds only for numbers that carry their own
            // country code, such as a leading plus; any other input throws and leaves the result
            // empty. For example, "+1 (416) 555-0100" becomes "+1 4165550100".
            val parsedNumber = phoneNumberUtil.parse(phoneNumber, null)
            result = "+${parsedNumber.countryCode} ${parsedNumber.nationalNumber}"
        } catch (e: NumberParseException) {
            Log.d(TAG, "getParsedNumWhenStartWithPlus: ${e.message}")
        }
        return result
    }

    /**
     * The number is parsed against nameCodeToUse and rendered in NATIONAL format without its
     * country code; on a parse failure the empty string is returned.
     */
    fun formatNationalNumber(nameCodeToUse: String, phoneNumber: String): String {
        var formattedNumberWithoutCountryCode = ""
        try {
            val parsedNumber = phoneNumberUtil.parse(phoneNumber, nameCodeToUse)
            formattedNumberWithoutCountryCode =
                phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
        } catch (e: NumberParseException) {
            Log.d(TAG, "formattedNumberWithoutCountryCode: ${e.message}")
        }
        return formattedNumberWithoutCountryCode
    }

    fun detectRegionCode(number: String): String? {
        if (!number.startsWith("+")) return number

        val cleanedNumber = number.replace(" ", "")

        // Find the known country code prefix of the number
        val (found, countryCode) = PhoneNumberWatcher.findCountryCode(cleanedNumber)

        if (found) {
            // This map is keyed by the prefix strings that the lookup helpers query and holds ISO
            // codes as values.
            val phoneNumberMap: HashMap<String, String>? =
                PhoneNumberWatcher.buildCountryMap()[countryCode]

            val properIsoCode = when (countryCode) {
                "+1" -> lookupUsOrCanada(cleanedNumber, phoneNumberMap)
                "+44" -> lookupUnitedKingdom(cleanedNumber, phoneNumberMap)
                "+47" -> lookupNorway(cleanedNumber, phoneNumberMap)
                "+212" -> lookupMorocco(cleanedNumber, phoneNumberMap)
                "+290" -> lookupSaintHelena(cleanedNumber, phoneNumberMap)
                "+358" -> lookupFinland(cleanedNumber, phoneNumberMap)
                "+599" -> lookupCaribbean(cleanedNumber, phoneNumberMap)
                else -> null
            }

            Log.d(TAG, "setPhoneNumberField: properIsoCode = $properIsoCode")

            return if (properIsoCode != null) {
                properIsoCode
            } else {
                // If no special prefix matched, the current default country is returned only when
                // it appears among the ISO codes for this country code; otherwise the result is
                // null.
                phoneNumberMap?.takeIf {
                    it.containsValue(
                        PhoneNumberWatcher.defaultCountry
                    )
                }?.let { PhoneNumberWatcher.defaultCountry }
            }
        } else {
            // Fallback to libphonenumber parse
            val phoneNumber: PhoneNumber? = try {
                phoneNumberUtil.parse(number, null)
            } catch (e: NumberParseException) {
                null
            }
            return phoneNumber?.let {
                phoneNumberUtil.getRegionCodeForCountryCode(it.countryCode).toString()
            }
        }
    }

    private fun lookupUsOrCanada(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        // Four characters after the plus form the key, so "+14165550100" looks up "1416". If that
        // key has no entry, the result is "CA" when the selected country is Canada and "US"
        // otherwise. Inputs of four characters or fewer give null.
        return if (number.length > 4) {
            val prefix = number.substring(1, 5)
            map?.get(prefix) ?: if (PhoneNumberWatcher.selectedCountry == "CA") "CA" else "US"
        } else null
    }

    private fun lookupUnitedKingdom(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        // The three longer prefixes are checked before falling back to the plain "44" key.
        return when {
            number.startsWith("+441481") -> map?.get("441481")
            number.startsWith("+441624") -> map?.get("441624")
            number.startsWith("+441534") -> map?.get("441534")
            else -> map?.get("44")
        }
    }

    private fun lookupNorway(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        return when {
            number.startsWith("+4779") -> map?.get("4779")
            else -> map?.get("47")
        }
    }

    private fun lookupMorocco(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        return when {
            number.startsWith("+2125288") -> map?.get("2125288")
            else -> map?.get("212")
        }
    }

    private fun lookupSaintHelena(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        return when {
            number.startsWith("+2908") -> map?.get("2908")
            else -> map?.get("290")
        }
    }

    private fun lookupFinland(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        return when {
            number.startsWith("+35818") -> map?.get("35818")
            else -> map?.get("358")
        }
    }

    private fun lookupCaribbean(
        number: String,
        map: HashMap<String, String>?
    ): String? {
        // Any number not starting with +5997 is looked up under "5999", not under "599".
        return when {
            number.startsWith("+5997") -> map?.get("5997")
            else -> map?.get("5999")
        }
    }

    fun setUpPhoneNumberField(
        customPhoneNumberListener: PhoneNumberListener,
        context: Activity
    ) {
        customPhoneNumberListener.getCountryDropdown().getISOCode()

        // Monitor input changes of the phone number field
        var customPhoneNumberTextWatcher =
            PhoneNumberWatcher(customPhoneNumberListener, PhoneNumberWatcher.defaultCountry)
        customPhoneNumberListener.getPhoneNumberField().addTextChangedListener(customPhoneNumberTextWatcher)

        val countryChangeListener =
            CountryDropdown.CountryChangeListener { nameCode: String, userSelected: Boolean ->
                PhoneNumberWatcher.defaultCountry = nameCode
                customPhoneNumberListener.setCountryNameCode(PhoneNumberWatcher.defaultCountry)

                // The field is cleared only for a user selection, and this happens while the old
                // watcher is still attached. The click flag is then reset so that later
                // programmatic changes are not treated as user choices.
                if (userSelected) {
                    // Reset the text
                    customPhoneNumberListener.getPhoneNumberField().setText("")
                    // Reset the user interaction flag
                    customPhoneNumberListener.getCountryDropdown()
                        .setUserClickedEvent(false)
                }
                // The old watcher is removed before the new one is added, so only one
                // PhoneNumberWatcher listens to the field at a time.
                customPhoneNumberListener.getPhoneNumberField()
                    .removeTextChangedListener(customPhoneNumberTextWatcher)
                customPhoneNumberTextWatcher =
                    PhoneNumberWatcher(
                        customPhoneNumberListener,
                        PhoneNumberWatcher.defaultCountry
                    )
                customPhoneNumberListener.getPhoneNumberField()
                    .addTextChangedListener(customPhoneNumberTextWatcher)
            }

        // Setting up the country change listener in the country code view
        customPhoneNumberListener.getCountryDropdown().setOnCountryChange(countryChangeListener)


        // Define the drop-down click listener
        val dropDownClickListener = CountryDropdown.DropDownClickListener {
            showCountryPicker(context)
        }

        // Assign the drop-down click listener to the country code view
        customPhoneNumberListener.getCountryDropdown().setDropDownClickListener(dropDownClickListener)
    }

    private fun showCountryPicker(context: Activity) {
        // The only action a dropdown click triggers here is hiding the keyboard for the given
        // activity.
        AndroidUtils.hideKeyboard(context)
    }
}
