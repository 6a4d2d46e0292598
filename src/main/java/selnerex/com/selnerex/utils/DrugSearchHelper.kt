/*
 * Shows drug-name suggestions from the RxNav approximateTerm service under an optional
 * AutoCompleteTextView. Each non-blank text change cancels the previous search job, calls
 * onSearchStarted, then launches a coroutine in the lifecycle owner's scope that runs
 * fetchDrugNames and then onSearchFinished. fetchDrugNames reuses a cached cursor for the same
 * query, or requests JSON on IO and parses it with Moshi. createCursor then filters, dedupes and
 * sorts the names into rows. The resulting cursor is swapped into one shared SimpleCursorAdapter
 * on Main, and tapping a row writes its drugName back into the field.
 */
package selnerex.com.selnerex.utils

import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.AutoCompleteTextView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * When searchByMedicine is null, no adapter or listeners are attached, so no search ever starts.
 */
class DrugSearchHelper(private val context: Context, private val lifecycleOwner: LifecycleOwner, private val searchByMedicine: AutoCompleteTextView? = null) {

    /**
     * Assigned in init, which runs after the moshi initializer above because initializers and init
     * blocks run in declaration order.
     */
    private val rxNormResponseAdapter: JsonAdapter<RxNormResponse>
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * Keyed by the query exactly as typed, so "Asp" and "asp" get separate entries; nothing in
     * this class removes entries.
     */
    private val cache = mutableMapOf<String, MatrixCursor>()
    private var searchJob: Job? = null // To keep track of the current search job
    var onSearchStarted: (() -> Unit)? = null
    var onSearchFinished: (() -> Unit)? = null

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Maps the cursor's drugName column onto the R.id.drugName view; it starts with no cursor
     * until the first swap.
     */
    private val suggestionsAdapter by lazy {
        SimpleCursorAdapter(
            context,
            R.layout.item_drug_suggestion,
            null,
            arrayOf("drugName"),
            intArrayOf(R.id.drugName),
            0
        )
    }

    init {

        rxNormResponseAdapter = moshi.adapter(RxNormResponse::class.java)

        searchByMedicine?.setAdapter(suggestionsAdapter)

        searchByMedicine?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("TAG", "onTextChanged: searching ")
                val text = s?.toString()
                Log.d("MedicationDetailScreen", "onTextChanged: $text")
                // Blank or null text returns before the cancel below, so clearing the field leaves
                // a running search going.
                val query = text?.takeIf { it.isNotBlank() } ?: return

                // A cancelled job that is still inside withContext ends with cancellation there,
                // so its onSearchFinished is skipped and only the newest job reports finished.
                searchJob?.cancel() // Cancel previous search job

                onSearchStarted?.invoke()

                // Start a new search job
                searchJob = lifecycleOwner.lifecycleScope.launch {
                    fetchDrugNames(query)
                    onSearchFinished?.invoke()
                }
            }
        })

        searchByMedicine?.setOnItemClickListener { _, _, position, _ ->
            val cursor = suggestionsAdapter.cursor
            // The click position indexes the adapter's current cursor, whose rows are shown in
            // order.
            if (cursor.moveToPosition(position)) {
                val selectedDrug =
                    cursor.getString(cursor.getColumnIndexOrThrow("drugName"))
                // setText fires onTextChanged, so choosing a suggestion starts a fresh search for
                // the full chosen name.
                searchByMedicine.setText(selectedDrug)
                searchByMedicine.setSelection(selectedDrug.length)
            }
        }
    }

    private fun createCursor(response: RxNormResponse?, query: String): MatrixCursor {
        val cursor = MatrixCursor(arrayOf(BaseColumns._ID, "drugName"))

        val seenNames = HashSet<String>()
        // Rejects names with a strength, e.g. "Aspirin 81 mg".
        val mgPattern = Regex("\\d+\\s*(mg|ml|mL|mcg|µg)", RegexOption.IGNORE_CASE)
        // Any slash, bracket, parenthesis or # rejects the name, e.g. "aspirin / caffeine".
        val dosagePattern = Regex("[/\\[\\]()\\]#]")
        // Rejects hyphenated words such as "Extra-Strength".
        val hyphenPattern = Regex("\\b(?:[A-Za-z]+(?:-\\w+)+\\d*|\\d+[A-Za-z]+(?:-\\w+)+(?:-\\d+)*)\\b")
        val excludedWords = listOf("ointment", "cream", "skin", "goat", "petite", "topical")

        var result: Pair<List<Candidate>, List<Candidate>> =
            Pair(emptyList(), emptyList())

        // Candidates whose name contains the query come first
        if (response?.approximateGroup?.candidate != null)
            // The caller passes a lowercased query, so this is a case-insensitive contains; order
            // inside each half is kept.
            result = response.approximateGroup.candidate.partition {
                it.name?.lowercase()?.contains(query) == true
            }
        val (exactMatches, similarMatches) = result
        // Query words must appear in order, anything may lie between them
        val pattern = query.lowercase().split(" ").joinToString(".*") { Regex.escape(it) }
        val rows = (exactMatches + similarMatches).mapNotNull { candidate ->
            candidate.name?.takeIf { name ->
                val isDuplicate = !seenNames.add(name.lowercase())

                name.length <= 60 &&
                        !isDuplicate &&
                        !dosagePattern.containsMatchIn(name) &&
                        !mgPattern.containsMatchIn(name) &&
                        Regex(".*$pattern.*").matches(name.lowercase()) &&
                        !name.lowercase().contains("%") &&
                        !excludedWords.any { name.lowercase().contains(it) } &&
                        !hyphenPattern.containsMatchIn(name)
            }
        }.toMutableList()

        // The stable sort puts the shortest names first, so partition order survives only among
        // names of equal length.
        if (rows.size > 1) rows.sortWith(compareBy { it.length })

        // The row index fills _ID, which CursorAdapter requires.
        rows.forEachIndexed { index, name ->
            cursor.addRow(arrayOf(index, name))
        }

        return cursor
    }

    /**
     * A cache hit swaps the cursor in without a request. Otherwise fetching and filtering run on
     * IO, and only caching and swapCursor run on Main.
     */
    private suspend fun fetchDrugNames(query: String) {
        // Runs on the launching dispatcher, which is Main for lifecycleScope, the same thread as
        // the cache write.
        val cachedCursor = cache[query]
        if (cachedCursor != null) {
            // swapCursor returns the old cursor without closing it, so cached cursors stay
            // readable.
            suggestionsAdapter.swapCursor(cachedCursor)
            return
        }

        withContext(Dispatchers.IO) {
            try {
                // The service host can be pointed elsewhere (a local stand-in) with the system
                // property "rxnav.base.url".
                val baseUrl = System.getProperty("rxnav.base.url") ?: "https://rxnav.nlm.nih.gov"
                val url = "$baseUrl/REST/approximateTerm.json?term=${Uri.encode(query)}&maxEntries=50"
                val request = Request.Builder().url(url).addHeader("Accept", "application/json").build()

                // use closes the response on every path.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        response.body?.string()?.let { responseBody ->
                            val rxNormResponse = rxNormResponseAdapter.fromJson(responseBody)
                            val cursor = createCursor(rxNormResponse, query.lowercase())
                            withContext(Dispatchers.Main) {
                                // Only a successful parse is cached, so errors and empty bodies
                                // are retried the next time the same query is typed.
                                cache[query] = cursor
                                suggestionsAdapter.swapCursor(cursor)
                            }
                        } ?: Log.d("TAG", "Response body is null")
                    } else {
                        Log.d("TAG", "API request was not successful: ${response.code}")
                    }
                }
            } catch (e: IOException) {
                // The current suggestions stay as they were, and onSearchFinished still runs after
                // this returns.
                Log.d("TAG", "API request failed: $e")
            }
        }
    }


}
