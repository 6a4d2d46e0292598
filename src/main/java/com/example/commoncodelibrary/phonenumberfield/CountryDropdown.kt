/*
 * A compound view that lets the user pick a country from a spinner whose items carry a flag, a
 * name and a dial code, next to a text input that opens its drop-down on click. On construction it
 * builds or reuses a name-sorted country list in a coroutine and publishes it through a LiveData.
 * The observer then installs the adapter, preselects the country found from the network or the
 * locale, and only after that wires the selection and touch listeners. The list, the current ISO
 * code and the user-click flag live in the companion object, so every instance reads and writes
 * the same values. Registered listeners hear of each spinner selection together with that shared
 * user-click flag.
 */
package com.example.commoncodelibrary.phonenumberfield

import android.content.Context
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import country.CountryAdapter
import country.CountryItem
import databinding.CountryDropdownBinding
import app.common.CoroutineDispatchers
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import selnerex.com.selnerex.R.drawable as Flags
import selnerex.com.selnerex.R.layout as Layouts

class CountryDropdown @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Passing true attaches the inflated layout to this LinearLayout. The binding is declared
     * above the init block so that it exists when init reads binding.input and
     * binding.countrySpinner.
     */
    private val binding: CountryDropdownBinding = CountryDropdownBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Its value is set only in loadCountries, and it holds the same companion list object that the
     * rest of the class reads directly.
     */
    private val countriesLiveData = MutableLiveData<CopyOnWriteArrayList<CountryItem>>()
    /**
     * Stays null until setOnCountryChange is called, so any selection made before then notifies
     * nobody.
     */
    private var countryChangeListener: CountryChangeListener? = null
    private var dropDownClickListener: DropDownClickListener? = null


    init {
        val inputView = binding.input
        // onInputKey always returns false, so the input still runs its own key handling, including
        // the deletion itself.
        inputView.setOnKeyListener { _, keyCode, _ -> onInputKey(keyCode) }
        inputView.setOnClickListener { onInputClick() }

        //Observes this view's countries LiveData. Whenever a list is set as its value,
        //this callback will be invoked.
        countriesLiveData.observeForever { countries -> onCountriesChanged(countries) }

        // The drop-down width is read once here, in pixels, so the popup spans the full screen
        // width as measured at construction.
        binding.countrySpinner.dropDownWidth = context.resources.displayMetrics.widthPixels

        //Populate the countries in a coroutine. When done, they are set as the value
        //of countriesLiveData, which invokes onCountriesChanged
        CoroutineScope(CoroutineDispatchers.Main).launch{ loadCountries() }
    }

    /**
     * The argument is not read; every step uses the companion list, which is the same object that
     * was published. The order matters: the preselection is made before this method attaches its
     * selection listener. Each emission rebuilds the adapter and replaces both listeners.
     */
    private fun onCountriesChanged(countries: CopyOnWriteArrayList<CountryItem>) {
        setupAdapter()
        setFlagAndCountryCode(getISOCode())
        setupSpinnerListeners()
    }

    private fun getInput(): String = binding.input.text.toString()

    /**
     * Only the delete key has an effect. The input is matched before the key is processed, so the
     * text being tested still includes the character about to be removed.
     */
    private fun onInputKey(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // On an exact match the current country is taken from the map and the field is
            // emptied. Otherwise currentIso becomes blank and the text is left alone. For example,
            // if the map held "France" to "FR" and the field read "France", pressing delete would
            // set "FR" and clear the field.
            if (updateCurrentFromInput()) {
                binding.input.setText("")
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal key handling follows.
        return false
    }

    private fun onInputClick() {
        // Opens the input's drop-down on every click, even when nothing has been typed.
        binding.input.showDropDown()
    }

    /**
     * The lock is the shared companion list, so several instances created together populate it
     * once. A later instance finds it non-empty and only republishes it. LiveData's value setter
     * must run on the main thread, so the dispatcher used in init has to run there.
     */
    private fun loadCountries() {
        //Populate countries in a locked, synchronized block. Then update live data.
        synchronized(countries) {
            if (countries.isEmpty()) {
                populateCountries()
            }
            countriesLiveData.value = countries
        }
    }

    private fun setupAdapter() {
        // The adapter receives the shared companion list, using the item_country row layout.
        val adapter = CountryAdapter(context, Layouts.item_country, countries)
        binding.countrySpinner.adapter = adapter
    }

    private fun setupSpinnerListeners() {
        binding.countrySpinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the same list that was given to the adapter, so it maps to the
                // row shown. The result is written to the companion currentIso, which every
                // instance shares.
                currentIso = countries[position].isoCode
                // isUserClicked becomes true on the first touch of the spinner and stays true
                // until setUserClickedEvent resets it. Any selection after that point is therefore
                // reported as user-made.
                countryChangeListener?.onCountryChanged(currentIso, isUserClicked)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        // The listener returns false, so the spinner still handles the touch and opens its list.
        // ACTION_DOWN sets the flag before the resulting selection reaches onItemSelected.
        binding.countrySpinner.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isUserClicked = true
                    dropDownClickListener?.onDropDownClick()
                }
                MotionEvent.ACTION_UP -> v.performClick()
            }
            false
        })
    }

    /**
     * If there is an exact match for the text in the input, then this set the current country
     * to the country associated with that input and return true. Otherwise it sets the current
     * country to blank and returns false.
     */
    private fun updateCurrentFromInput(): Boolean {
        // This is an exact key lookup: case and surrounding spaces must match, and nothing is
        // trimmed.
        val countryIso = countryByInput[getInput()]

        if (countryIso == null) {
            currentIso = ""
            return false
        }

        currentIso = countryIso
        return true
    }

    /**
     * Prefers the network country from TelephonyManager, upper-cased, so "fr" becomes "FR". If
     * that value is empty it falls back to the default locale's country. Each call overwrites the
     * shared currentIso and pushes the code to PhoneNumberWatcher as both its default and its
     * selected country. This happens on every countries emission, not only when called from
     * outside.
     */
    fun getISOCode(): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        currentIso = if (manager.networkCountryIso.isNotEmpty() && manager.networkCountryIso != null) {
            manager.networkCountryIso.uppercase()
        } else {
            Locale.getDefault().country.uppercase()
        }
        PhoneNumberWatcher.setDefaultCountry(currentIso)
        PhoneNumberWatcher.setSelectedCountry(currentIso)
        Log.d("TAG", "setPhoneNumberField: getIsoCode method nameCode = $$currentIso")
        return currentIso
    }

    fun setDropDownClickListener(listener: DropDownClickListener) {
        this.dropDownClickListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        // Enabled state changes are ignored.
    }

    /**
     * Does a linear, case-sensitive search. A lower-case code such as "us" finds nothing, in which
     * case neither the spinner nor currentIso changes. The list is sorted by name, so the index
     * found is a position in name order, not ISO order. Passing false to setSelection moves the
     * spinner without animation.
     */
    fun setFlagAndCountryCode(countryCode: String) {
        var index = -1
        var i = 0

        for (item in countries) {
            if (item.isoCode == countryCode) {
                index = i
                break
            }
            i++
        }

        if (index != -1) {
            binding.countrySpinner.setSelection(index, false)
            currentIso = countries[index].isoCode
        }
    }

    /**
     * Passing null removes the listener, so later selections notify nobody.
     */
    fun setOnCountryChange(listener: CountryChangeListener?) {
        countryChangeListener = listener
    }

    /**
     * This is the only way to reset the user-click flag. The flag is shared, so resetting it
     * affects every instance.
     */
    fun setUserClickedEvent(isAgainSet: Boolean) {
        isUserClicked = isAgainSet
    }

    /** Interface for changing country. */
    fun interface CountryChangeListener {
        /**
         * isFromUser carries the shared isUserClicked flag at the moment of selection.
         */
        fun onCountryChanged(countryCode: String, isFromUser: Boolean)
    }

    fun interface DropDownClickListener {
        fun onDropDownClick()
    }

    /**
     * Both items must be non-null, or !! throws. compareValues uses String's natural order, which
     * is case-sensitive and not locale-aware, so a name starting with "Å" sorts after one starting
     * with "Z".
     */
    private class CountryNameComparator : Comparator<CountryItem> {
        override fun compare(country1: CountryItem?, country2: CountryItem?): Int =
            compareValues(country1!!.name, country2!!.name)
    }

    companion object {
        /** Country currently selected by the user (may be blank). */
        private var currentIso = Locale.getDefault().country
        /**
         * Shared by all instances. Set by spinner touches and setUserClickedEvent, read by
         * onItemSelected and isUserClicked().
         */
        private var isUserClicked: Boolean = false
        /**
         * Maps exact input text to an ISO code for updateCurrentFromInput; the lookup fails for
         * any text that is not a key.
         */
        private val countryByInput = hashMapOf<String, String>()
        private val countryList: ArrayList<CountryItem> = ArrayList()
        /** List of all supported countries. Synchronize on it to ensure its fully populated. */
        @Volatile
        private var countries = CopyOnWriteArrayList<CountryItem>()
        /**
         * The flag table is built on first access and then reused. Kotlin's default lazy mode runs
         * the builder once even under concurrent access.
         */
        private val countryFlags: Lazy<HashMap<String, Int>> = lazy { buildFlagMap() }

        /** Returns a list of country items for the set of country codes. */
        private fun toCountryItems(countryCodes: Set<String>) =
            countryCodes.mapNotNullTo(ArrayList<CountryItem>()) { code ->
                val (name, dialCode) = countryNameAndCode(code)
                // A region with no flag entry yields null and is dropped by mapNotNullTo, so only
                // regions with a flag appear in the list.
                findFlag(code)?.let { flag ->
                    CountryItem(code, name, dialCode, flag)
                }
            }

        /**
         * Returns null for any code that is not a key of the flag map.
         */
        private fun findFlag(countryCode: String) : Int? = flagMap()[countryCode]
        private fun flagMap() = countryFlags.value

        /** Returns the country name and dialing code for a country code. */
        private fun countryNameAndCode(countryCode: String) : Pair<String, String> {
            // displayCountry names the region in the device's default display language, not in
            // English, so both the names and their sort order follow the device setting.
            val name = Locale("en", countryCode).displayCountry
            // The library returns 0 for a region it does not recognise. For "FR" it returns 33,
            // which is stored as "33" without a plus sign.
            val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode.uppercase())
            return Pair(name, code.toString())
        }

        /**
         * Returns the live shared list itself, so callers see later rebuilds.
         */
        fun getCountries(): CopyOnWriteArrayList<CountryItem> {
            return countries
        }

        fun isUserClicked(): Boolean {
            return isUserClicked
        }

        /**
         * The local val shadows the companion field, which is why the field is written as
         * CountryDropdown.countries. This method does not lock by itself; loadCountries calls it
         * while holding the list's monitor.
         */
        fun populateCountries() {
            val countries = PhoneNumberUtil.getInstance().supportedRegions
            // The list is rebuilt when it is empty or when its size differs from the number of
            // regions the phone-number library supports.
            if (CountryDropdown.countries.isEmpty() || CountryDropdown.countries.size != countries.size) {
                CountryDropdown.countries.clear()
                // Items are sorted by name before being added, so readers always see the list in
                // name order.
                val names = toCountryItems(countries).sortedWith(CountryNameComparator())
                CountryDropdown.countries.addAll(names)
            }
        }

        // Maps ISO country codes to their flag drawables.
        private fun buildFlagMap(): HashMap<String, Int> {
            // Keys are upper-case two-letter region codes, the same form supportedRegions uses.
            // Any supported region missing from this table is left out of the dropdown.
            val map: HashMap<String, Int> = HashMap()
            map["AF"] = Flags.flag_af
            map["AL"] = Flags.flag_al
            map["DZ"] = Flags.flag_dz
            map["AS"] = Flags.flag_as
            map["AD"] = Flags.flag_ad
            map["AO"] = Flags.flag_ao
            map["AI"] = Flags.flag_ai
            map["AG"] = Flags.flag_ag
            map["AR"] = Flags.flag_ar
            map["AM"] = Flags.flag_am
            map["AW"] = Flags.flag_aw
            map["AC"] = Flags.flag_ac
            map["AU"] = Flags.flag_au
            map["AT"] = Flags.flag_at
            map["AZ"] = Flags.flag_az
            map["BS"] = Flags.flag_bs
            map["BH"] = Flags.flag_bh
            map["BD"] = Flags.flag_bd
            map["BB"] = Flags.flag_bb
            map["BY"] = Flags.flag_by
            map["BE"] = Flags.flag_be
            map["BZ"] = Flags.flag_bz
            map["BJ"] = Flags.flag_bj
            map["BM"] = Flags.flag_bm
            map["BT"] = Flags.flag_bt
            map["BO"] = Flags.flag_bo
            map["BA"] = Flags.flag_ba
            map["BW"] = Flags.flag_bw
            map["BR"] = Flags.flag_br
            map["IO"] = Flags.flag_io
            map["VG"] = Flags.flag_vg
            map["BN"] = Flags.flag_bn
            map["BG"] = Flags.flag_bg
            map["BF"] = Flags.flag_bf
            map["BI"] = Flags.flag_bi
            map["KH"] = Flags.flag_kh
            map["CM"] = Flags.flag_cm
            map["CA"] = Flags.flag_ca
            map["CV"] = Flags.flag_cv
            map["BQ"] = Flags.flag_bq
            map["KY"] = Flags.flag_ky
            map["CF"] = Flags.flag_cf
            map["TD"] = Flags.flag_td
            map["CL"] = Flags.flag_cl
            map["CN"] = Flags.flag_cn
            map["CX"] = Flags.flag_cx
            map["CC"] = Flags.flag_cc
            map["CO"] = Flags.flag_co
            map["KM"] = Flags.flag_km
            map["CG"] = Flags.flag_cg
            map["CD"] = Flags.flag_cd
            map["CK"] = Flags.flag_ck
            map["CR"] = Flags.flag_cr
            map["HR"] = Flags.flag_hr
            map["CU"] = Flags.flag_cu
            map["CW"] = Flags.flag_cw
            map["CY"] = Flags.flag_cy
            map["CZ"] = Flags.flag_cz
            map["CI"] = Flags.flag_ci
            map["DK"] = Flags.flag_dk
            map["DJ"] = Flags.flag_dj
            map["DM"] = Flags.flag_dm
            map["DO"] = Flags.flag_do
            map["EC"] = Flags.flag_ec
            map["EG"] = Flags.flag_eg
            map["SV"] = Flags.flag_sv
            map["GQ"] = Flags.flag_gq
            map["ER"] = Flags.flag_er
            map["EE"] = Flags.flag_ee
            map["SZ"] = Flags.flag_sz
            map["ET"] = Flags.flag_et
            map["FK"] = Flags.flag_fk
            map["FO"] = Flags.flag_fo
            map["FJ"] = Flags.flag_fj
            map["FI"] = Flags.flag_fi
            map["FR"] = Flags.flag_fr
            map["GF"] = Flags.flag_gf
            map["PF"] = Flags.flag_pf
            map["GA"] = Flags.flag_ga
            map["GM"] = Flags.flag_gm
            map["GE"] = Flags.flag_ge
            map["DE"] = Flags.flag_de
            map["GH"] = Flags.flag_gh
            map["GI"] = Flags.flag_gi
            map["GR"] = Flags.flag_gr
            map["GL"] = Flags.flag_gl
            map["GD"] = Flags.flag_gd
            map["GP"] = Flags.flag_gp
            map["GU"] = Flags.flag_gu
            map["GT"] = Flags.flag_gt
            map["GG"] = Flags.flag_gg
            map["GN"] = Flags.flag_gn
            map["GW"] = Flags.flag_gw
            map["GY"] = Flags.flag_gy
            map["HT"] = Flags.flag_ht
            map["HN"] = Flags.flag_hn
            map["HK"] = Flags.flag_hk
            map["HU"] = Flags.flag_hu
            map["IS"] = Flags.flag_is
            map["IN"] = Flags.flag_in
            map["ID"] = Flags.flag_id
            map["IR"] = Flags.flag_ir
            map["IQ"] = Flags.flag_iq
            map["IE"] = Flags.flag_ie
            map["IM"] = Flags.flag_im
            map["IL"] = Flags.flag_il
            map["IT"] = Flags.flag_it
            map["JM"] = Flags.flag_jm
            map["JP"] = Flags.flag_jp
            map["JE"] = Flags.flag_je
            map["JO"] = Flags.flag_jo
            map["KZ"] = Flags.flag_kz
            map["KE"] = Flags.flag_ke
            map["KI"] = Flags.flag_ki
            map["XK"] = Flags.flag_xk
            map["KW"] = Flags.flag_kw
            map["KG"] = Flags.flag_kg
            map["LA"] = Flags.flag_la
            map["LV"] = Flags.flag_lv
            map["LB"] = Flags.flag_lb
            map["LS"] = Flags.flag_ls
            map["LR"] = Flags.flag_lr
            map["LY"] = Flags.flag_ly
            map["LI"] = Flags.flag_li
            map["LT"] = Flags.flag_lt
            map["LU"] = Flags.flag_lu
            map["MO"] = Flags.flag_mo
            map["MG"] = Flags.flag_mg
            map["MW"] = Flags.flag_mw
            map["MY"] = Flags.flag_my
            map["MV"] = Flags.flag_mv
            map["ML"] = Flags.flag_ml
            map["MT"] = Flags.flag_mt
            map["MH"] = Flags.flag_mh
            map["MQ"] = Flags.flag_mq
            map["MR"] = Flags.flag_mr
            map["MU"] = Flags.flag_mu
            map["YT"] = Flags.flag_yt
            map["MX"] = Flags.flag_mx
            map["FM"] = Flags.flag_fm
            map["MD"] = Flags.flag_md
            map["MC"] = Flags.flag_mc
            map["MN"] = Flags.flag_mn
            map["ME"] = Flags.flag_me
            map["MS"] = Flags.flag_ms
            map["MA"] = Flags.flag_ma
            map["MZ"] = Flags.flag_mz
            map["MM"] = Flags.flag_mm
            map["NA"] = Flags.flag_na
            map["NR"] = Flags.flag_nr
            map["NP"] = Flags.flag_np
            map["NL"] = Flags.flag_nl
            map["NC"] = Flags.flag_nc
            map["NZ"] = Flags.flag_nz
            map["NI"] = Flags.flag_ni
            map["NE"] = Flags.flag_ne
            map["NG"] = Flags.flag_ng
            map["NU"] = Flags.flag_nu
            map["NF"] = Flags.flag_nf
            map["KP"] = Flags.flag_kp
            map["MK"] = Flags.flag_mk
            map["MP"] = Flags.flag_mp
            map["NO"] = Flags.flag_no
            map["OM"] = Flags.flag_om
            map["PK"] = Flags.flag_pk
            map["PW"] = Flags.flag_pw
            map["PS"] = Flags.flag_ps
            map["PA"] = Flags.flag_pa
            map["PG"] = Flags.flag_pg
            map["PY"] = Flags.flag_py
            map["PE"] = Flags.flag_pe
            map["PH"] = Flags.flag_ph
            map["PL"] = Flags.flag_pl
            map["PT"] = Flags.flag_pt
            map["PR"] = Flags.flag_pr
            map["QA"] = Flags.flag_qa
            map["RO"] = Flags.flag_ro
            map["RU"] = Flags.flag_ru
            map["RW"] = Flags.flag_rw
            map["RE"] = Flags.flag_re
            map["WS"] = Flags.flag_ws
            map["SM"] = Flags.flag_sm
            map["SA"] = Flags.flag_sa
            map["SN"] = Flags.flag_sn
            map["RS"] = Flags.flag_rs
            map["SC"] = Flags.flag_sc
            map["SL"] = Flags.flag_sl
            map["SG"] = Flags.flag_sg
            map["SX"] = Flags.flag_sx
            map["SK"] = Flags.flag_sk
            map["SI"] = Flags.flag_si
            map["SB"] = Flags.flag_sb
            map["SO"] = Flags.flag_so
            map["ZA"] = Flags.flag_za
            map["KR"] = Flags.flag_kr
            map["SS"] = Flags.flag_ss
            map["ES"] = Flags.flag_es
            map["LK"] = Flags.flag_lk
            map["BL"] = Flags.flag_bl
            map["SH"] = Flags.flag_sh
            map["KN"] = Flags.flag_kn
            map["LC"] = Flags.flag_lc
            map["MF"] = Flags.flag_mf
            map["PM"] = Flags.flag_pm
            map["VC"] = Flags.flag_vc
            map["SD"] = Flags.flag_sd
            map["SR"] = Flags.flag_sr
            map["SJ"] = Flags.flag_sj
            map["SE"] = Flags.flag_se
            map["CH"] = Flags.flag_ch
            map["SY"] = Flags.flag_sy
            map["ST"] = Flags.flag_st
            map["TW"] = Flags.flag_tw
            map["TJ"] = Flags.flag_tj
            map["TZ"] = Flags.flag_tz
            map["TH"] = Flags.flag_th
            map["TL"] = Flags.flag_tl
            map["TG"] = Flags.flag_tg
            map["TK"] = Flags.flag_tk
            map["TO"] = Flags.flag_to
            map["TT"] = Flags.flag_tt
            map["TA"] = Flags.flag_ta
            map["TN"] = Flags.flag_tn
            map["TM"] = Flags.flag_tm
            map["TC"] = Flags.flag_tc
            map["TV"] = Flags.flag_tv
            map["TR"] = Flags.flag_tr
            map["VI"] = Flags.flag_vi
            map["UG"] = Flags.flag_ug
            map["UA"] = Flags.flag_ua
            map["AE"] = Flags.flag_ae
            map["GB"] = Flags.flag_gb
            map["US"] = Flags.flag_us
            map["UY"] = Flags.flag_uy
            map["UZ"] = Flags.flag_uz
            map["VU"] = Flags.flag_vu
            map["VA"] = Flags.flag_va
            map["VE"] = Flags.flag_ve
            map["VN"] = Flags.flag_vn
            map["WF"] = Flags.flag_wf
            map["EH"] = Flags.flag_eh
            map["YE"] = Flags.flag_ye
            map["ZM"] = Flags.flag_zm
            map["ZW"] = Flags.flag_zw
            map["AX"] = Flags.flag_ax
            // countryFlags caches this map, so the table is built at most once per process.
            return map
        }
    }
}
