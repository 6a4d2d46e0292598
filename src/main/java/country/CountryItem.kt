package country

/** One country of the dropdown: ISO code, English name, dialing code (digits only) and flag drawable. */
data class CountryItem(
    val isoCode: String,
    val name: String,
    val dialCode: String,
    val flag: Int
)
