/*
 * Runs a screen that signs the user in with a Google account, backs up the app's Room database
 * file to a Drive folder, and restores a chosen backup over it. Credential Manager returns a
 * credential that handleSignInCredential stores in EncryptedPrefs, and setupDriveService then
 * builds the Drive client that every later Drive call goes through. A backup passes from
 * showBackupStatus through startBackup and searchDriveBackupFile, which finds or creates the
 * folder named after the app, to uploadDatabaseBackup; failed Drive calls come back through
 * handleDriveError. State is shared through the prefs keys "driveId", "user_email",
 * "last_backup_date" and "is_signin_to_drive", through isBackupFound, and through the global
 * AppSettings.adsDisabled flag, which is set true while work runs and false when it ends or fails.
 * Work runs on a scope the fragment owns and cancels in onDestroy, and a network callback switches
 * between the account view and an offline dialog.
 */
package app.backup

import android.Manifest
import android.accounts.Account
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.DateListAdapter
import app.alarm.AppSettings
import app.alarm.DialogHelper
import app.alarm.DriveFileStore
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.BackupBinding
import app.common.AppSettingsNavigator
import app.common.CoroutineDispatchers
import app.common.DeviceUtils
import app.common.EncryptedPrefs
import app.common.NetworkUtils
import app.common.PermissionHelper
import app.history2.FileMetadata

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.FileList

import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.RoundingMode
import java.net.UnknownHostException
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MainActivity
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class BackupFragment : Fragment() {

    /**
     * Set only by setupDriveService. Any method that lists, creates or uploads on Drive must run
     * after that call, or reading this lateinit throws UninitializedPropertyAccessException.
     */
    internal lateinit var driveServiceHelper: DriveFileStore
    private val defaultValue = ""
    /**
     * Becomes true once the app-named Drive folder is known, whether found by name or taken from
     * the saved "driveId". createBackupFolder only creates a folder while this is false. Every
     * Drive error path that clears "driveId" also resets it.
     */
    private var isBackupFound = false
    /**
     * Read once from the "is_signin_to_drive" pref in onCreateView. It is not updated when sign-in
     * or sign-out changes that pref later, so onAvailable uses the value from view creation.
     */
    private var isSignedInToDrive = false
    /**
     * Cached host activity. It may be null, which Intent construction, LinearLayoutManager and
     * TimeFormatter receive as is.
     */
    private var activity: Activity? = null
    internal lateinit var binding: BackupBinding
    /**
     * Holds whichever dialog showSignInDialog last built. dismissProgressDialog and onAvailable
     * close it through this reference.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * The callback is created with the fragment, registered in onCreateView and unregistered in
     * onDestroyView. It must be the same instance each time or the unregister has no effect.
     */
    private val networkCallback = createNetworkCallback()
    private lateinit var networkRequest: NetworkRequest
    private lateinit var databaseFile: File
    /**
     * Starts as the shared Room instance. It is replaced after a restore copies a new database
     * file and when the instance is found closed.
     */
    private var database: SelneRexRoomDB? = null
    internal var prefs: EncryptedPrefs? = null
    /**
     * The SupervisorJob lets one failed child coroutine fail without cancelling the others.
     * Launches that name no dispatcher run on the io dispatcher given here.
     */
    private val scope = CoroutineScope(CoroutineDispatchers.io() + SupervisorJob())
    /**
     * Bound to the main looper so delayed button re-enabling touches views on the UI thread. Its
     * queue is cleared in onDestroy.
     */
    private lateinit var handler: Handler

    private val decimalFormat: DecimalFormat by lazy {
        val format = DecimalFormat("#.##", DecimalFormatSymbols().apply {
            decimalSeparator = '.'
            groupingSeparator = ','
            zeroDigit = '0'
        })
        // DOWN truncates instead of rounding. For example, 2.999 formats as "2.99", and 4.0
        // formats as "4" because "#" digits drop trailing zeros.
        format.roundingMode = RoundingMode.DOWN
        format
    }

    /**
     * These sit on the companion, so all instances share them and they outlive any single
     * fragment.
     */
    companion object {
        var userEmail: String = ""
        var userName: String = ""
    }

    /**
     * Order matters here. binding, prefs and handler are assigned before the launch and the click
     * listeners below read them, and the network callback is registered before the first online
     * check.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BackupBinding.inflate(inflater, container, false)
        activity = getActivity()
        database = SelneRexRoomDB.getInstance(requireContext())
        networkRequest =
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()


        // Android delivers onAvailable right after registration when a matching network is already
        // up. With a connection, loadSignedInAccount can therefore run both from the callback and
        // from the coroutine below.
        getConnectivityManager().registerNetworkCallback(networkRequest, networkCallback)
        // Points at the live database file, which uploadDatabaseBackup reads directly. The same
        // name, "medical_reminder", is the copy target in moveDatabaseFile.
        databaseFile = File(requireActivity().getDatabasePath("medical_reminder").toString())
        // The host must be created by an Application that is MyApplication. Otherwise this cast
        // throws.
        prefs = (activity?.application as MyApplication).prefs_
        handler = Handler(Looper.getMainLooper())
        isSignedInToDrive = prefs?.getBoolean("is_signin_to_drive", false) ?: false
        binding.progressLayout.visibility = View.GONE



        // Chooses the first layout. If online and signed in, it loads the stored account. If
        // online and not signed in, it shows the sign-in layout. If offline, it shows the sign-in
        // layout plus the offline dialog.
        scope.launch(CoroutineDispatchers.main()) {
            if (NetworkUtils.isOnline(requireContext())) {
                if (isSignedInToDrive) {
                    loadSignedInAccount()
                } else {
                    binding.accountLayout.visibility = View.GONE
                    binding.signInLayout.visibility = View.VISIBLE
                }
            } else {
                showSignInDialog(requireActivity())
                binding.accountLayout.visibility = View.GONE
                binding.signInLayout.visibility = View.VISIBLE
            }
        }




        setupClickListeners()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Scope cancellation comes first so pending coroutines stop before views and dialogs go
        // away. The try covers the lateinit handler, which throws if onCreateView never ran.
        try {
            scope.cancel()
            dismissProgressDialog()
            handler.removeCallbacksAndMessages(null)
            // Clears the shared ads flag so a backup or restore that was still running when the
            // fragment went away does not leave it set.
            AppSettings.adsDisabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onCreateView. Each new view registers again, so
        // unregistering per view keeps exactly one registration alive.
        getConnectivityManager().unregisterNetworkCallback(networkCallback)
    }

    override fun onResume() {
        super.onResume()
        // Without a purchase, any stored Drive sign-in is wiped each time the screen resumes, so
        // the account view is not shown to unpaid users.
        if (!ReminderUtils.hasAnyPurchase(activity)) {
            resetDriveState()
        }
    }

    /**
     * Builds an authenticated Drive client for the given email, then starts the quota fetch and
     * the RefreshCoroutine block. The isAdded check stops the build when the fragment is detached,
     * because requireActivity below would throw.
     */
    private fun setupDriveService(email1: String) {
        if (!isAdded) return
        try {
            // The credential asks for the full Drive scope, which lets the app create its own
            // folder and upload files into it.
            val credential = GoogleAccountCredential.usingOAuth2(
                activity, listOf("https://www.googleapis.com/auth/drive")
            )
            // The account type comes from the "type" pref written at sign-in and falls back to
            // "com.google". If prefs is null, the !! throws a NullPointerException.
            credential.setSelectedAccount(Account(email1, prefs?.getString("type", "com.google")!!))
            val drive = Drive.Builder(
                NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                credential
            ).setApplicationName(requireActivity().getString(R.string.app_name))
                // Where the Drive API is reached: the setting "drive.root.url" (README: stand-ins), else Google's.
                .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build()
            // Every later Drive operation in this fragment goes through this wrapper, so it must
            // be replaced whenever the account changes.
            driveServiceHelper = DriveFileStore(drive)
            scope.launch(CoroutineDispatchers.io()) {
                // The listeners fire when the request completes, so this coroutine does not wait
                // for the quota. The RefreshCoroutine block below can run before updateStorage.
                driveServiceHelper.getStorageQuota().addOnSuccessListener { about ->
                    updateStorage(about as About)
                }.addOnFailureListener { e -> showStorageError(e) }
                withContext(CoroutineDispatchers.main(), RefreshCoroutine(this@BackupFragment))
            }
        } catch (userRecoverableException: UserRecoverableAuthIOException) {
            Log.d(
                "BackupAndRestoreActivity",
                "setGoogleDriveService: UserRecoverableAuthIOException " + userRecoverableException.localizedMessage
            )
        }
    }

    /**
     * Turns a Drive storage quota into gigabytes for the storage widgets. For example, a limit of
     * 16 GiB with 4 GiB used gives total 16.0, free 12 GiB, used 4.0 and a progress of 25.
     */
    private fun updateStorage(about: About) {
        // Free space stays in bytes here and is only divided by 1024^3 on the next lines, where
        // used is taken as total minus free.
        val freeSpace =
            about.storageQuota.limit.toFloat() - about.storageQuota.usage
        val totalStorage = about.storageQuota.limit.toFloat()
        val total = totalStorage / (1024 * 1024 * 1024)
        val used = roundToTwoDecimals((total - freeSpace / (1024 * 1024 * 1024)).toDouble())
        // The used figure is cached so showAccountDetails can show it before the next quota call
        // returns.
        if (isAdded) {
            prefs?.putString("available_space", used.toString())
        }
        try {
            // Progress is used as a percentage of total. The try keeps a failure here, for example
            // a binding already torn down, from crashing the listener.
            val percentage = 100 * used / total
            binding.availableSpaceText.text = used.toString()
            binding.totalSpaceText.text = total.toString()
            binding.storageProgress.progress = percentage.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the quota request fails, the storage widgets are zeroed. The exception is ignored.
     */
    private fun showStorageError(e: Exception) {
        if (isAdded) {
            binding.availableSpaceText.text = "0"
            binding.totalSpaceText.text = "0"
            binding.storageProgress.progress = 0
        }
    }

    private fun showLastBackupDate(lastBackupDate: String) {
        if (isAdded) {
            binding.lastBackupText.visibility = View.VISIBLE
            val Name =
                ContextCompat.getString(requireContext(), R.string.last_backup) + ": " + lastBackupDate
            binding.lastBackupText.text = Name
        }
    }

    /**
     * Treats whatever listFiles returns first as the latest backup. Its name is the timestamp made
     * by buildBackupFileName, so it is both cached and shown. An empty folder hides the label
     * instead.
     */
    private fun updateLastBackupDate(it: FileList) {
        if (isAdded) {
            if (!it.files.isEmpty()) {
                prefs?.putString("last_backup_date", it.files.first().name)
                showLastBackupDate(it.files.first().name)
            } else {
                binding.lastBackupText.visibility = View.GONE

            }
        }

    }

    /**
     * Shows the cached used-space value, default "0", before any quota result arrives, then
     * switches from the sign-in layout to the account layout.
     */
    private fun showAccountDetails(email: String) {
        binding.emailText.text = email
        binding.availableSpaceText.text = prefs?.getString("available_space", "0")
        binding.accountLayout.visibility = View.VISIBLE
        binding.signInLayout.visibility = View.GONE

    }

    /**
     * Rebuilds the Drive client from the stored email. A missing or empty email falls back to the
     * sign-in layout without touching Drive.
     */
    private fun loadSignedInAccount() {
        val email = prefs?.getString("user_email", "")
        if (!email.isNullOrEmpty()) {
            setupDriveService(email)
            showAccountDetails(email)
        } else {
            binding.accountLayout.visibility = View.GONE
            binding.signInLayout.visibility = View.VISIBLE
        }
    }

    private fun getConnectivityManager(): ConnectivityManager {
        return requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Network changes arrive on a ConnectivityManager thread, so both handlers move to the UI
     * thread before touching views. getActivity() returning null skips the work when the fragment
     * is detached.
     */
    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // When a network comes back, the stored account is reloaded if the user was signed
                // in at view creation, and the offline dialog is closed.
                getActivity()?.runOnUiThread {
                    if (isSignedInToDrive) {
                        try {
                            loadSignedInAccount()
                        } catch (unknownHostException: UnknownHostException) {
                            Log.d(
                                "BackupAndRestoreActivity",
                                "onAvailable: " + unknownHostException.localizedMessage
                            )
                        }
                    }

                    progressDialog?.let { dialog ->
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                }


            }

            /**
             * Losing any network that has the internet capability brings up the offline dialog,
             * even if another network is still connected.
             */
            override fun onLost(network: Network) {
                super.onLost(network)
                getActivity()?.runOnUiThread {
                    showSignInDialog(requireActivity())
                }
            }
        }
    }

    /**
     * Creates the app-named folder only while no folder is known, saves its id as "driveId", and
     * uploads the first backup into it. On failure it only clears the ads flag, so the progress
     * layout stays visible.
     */
    private fun createBackupFolder() {

        scope.launch(CoroutineDispatchers.io()) {
            if (!isBackupFound) {
                val folder =
                    driveServiceHelper.createFolder(requireActivity().getString(R.string.app_name))
                        .addOnSuccessListener { driveId ->
                            Log.d(
                                "BackupAndRestoreActivity",
                                "createFolderIfNotExists: driveId"
                            )

                            // Saving the id lets later backups go straight to uploadDatabaseBackup
                            // through searchDriveBackupFile without listing folders again.
                            prefs?.putString("driveId", driveId.toString())


                            uploadDatabaseBackup(driveId.toString())
                        }

                        .addOnFailureListener { AppSettings.adsDisabled = false }
                Log.d("BackupAndRestoreActivity", "createFolder: ${folder.toString()}")
            }
        }
    }

    /**
     * Decides whether there is anything worth backing up. It returns false for a null database,
     * for an empty database and for any exception, so showBackupStatus falls back to the status
     * message in each of those cases.
     */
    private suspend fun isDataAvailable(): Boolean {


        return withContext(CoroutineDispatchers.io()) {
            return@withContext try {
                val db = database
                if (db == null) return@withContext false

                // Check if the database is open
                if (!db.isOpen && isAdded) {
                    // A closed instance is replaced only while the fragment is attached, because
                    // requireContext would throw otherwise. When it is detached, the closed db is
                    // used as is and an error lands in the catch.
                    database = SelneRexRoomDB.getInstance(requireContext())
                }
                val dao = (database ?: db).combinedDataSource
                dao.hasAnyData()
            } catch (e: Exception) {
                Log.d(
                    "BackupAndRestoreActivity",
                    "isDataAvailable: e = ${e.localizedMessage}"
                )
                false // Default to false if an exception occurs
            }
        }
    }


    /**
     * Uploads the live database file into the Drive folder with the given id, under a timestamp
     * name. If the file is missing or unreadable, nothing is uploaded, and the buttons simply come
     * back after the four-second delay.
     */
    private fun uploadDatabaseBackup(driveId: String) {
        // Blocking both buttons for a few seconds keeps a double tap from starting a second upload
        // or a restore during the upload.
        disableButtonsTemporarily()
        val fileName = buildBackupFileName()

        if (databaseFile.exists() && databaseFile.canRead()) {

            scope.launch(CoroutineDispatchers.io()) {
                driveServiceHelper.uploadFile(
                    fileName,
                    driveId,
                    databaseFile
                ).addOnSuccessListener {
                    // The dialog and label need an attached fragment. The pref is written even
                    // when detached, so the new date still shows on the next visit.
                    if (isAdded) {
                        showLastBackupDate(fileName)
                        showRestoreDialog(
                            ContextCompat.getString(requireContext(), R.string.file_uploaded_success_msg),
                            fileName, requireActivity()
                        )
                    }
                    prefs?.putString("last_backup_date", fileName)
                }.addOnFailureListener { e ->
                    Log.d(
                        "BackupAndRestoreActivity",
                        "createBackupFile: $e ::::::: ${e.message}"
                    )
                    // Drive failures are sorted by handleDriveError. For a missing folder, that
                    // may search or create the folder and call this method again.
                    handleDriveError(e)
                }
            }


        }
    }

    /**
     * The ads flag is set before the restore starts and is cleared by the dialog paths that end
     * it.
     */
    private fun restoreBackupFiles(c: ArrayList<Any>) {
        AppSettings.adsDisabled = true
        scope.launch(CoroutineDispatchers.io(), block = BackupRestoreCoroutine(c, this@BackupFragment))


    }

    private fun downloadBackupFiles(c: ArrayList<Any>) {

        scope.launch(CoroutineDispatchers.io(), block = DeleteExtraFilesCoroutine(c, this@BackupFragment))
    }

    /**
     * Converts a Drive listing into FileMetadata entries of id, name and RFC 3339 creation time.
     * The list is ordered by DriveFileComparator; with zero or one file, no sort runs.
     */
    internal fun mapDriveFilesToBackups(it: FileList): List<FileMetadata> {
        val backups = mutableListOf<FileMetadata>()
        for (file in it.files) {
            backups.add(
                FileMetadata(
                    file.id.toString(),
                    file.name.toString(),
                    file.createdTime.toStringRfc3339()
                )
            )
            Log.d("BackupAndRestoreActivity", "onClick: x $file x name ${file.name}")
            // The sort runs inside the loop after each add once there are two or more entries, so
            // the list is fully sorted when the last file is added.
            if (backups.size > 1) {
                backups.sortWith(DriveFileComparator())
            }
        }
        return backups
    }

    /**
     * Looks for a folder whose name equals the app name. The first match is remembered as
     * "driveId" and a backup is uploaded into it, and the loop stops there. With no match,
     * isBackupFound keeps its value.
     */
    private fun findBackupFile(it: FileList) {

        for (file in it.files) {
            if (file.name == requireActivity().getString(R.string.app_name)) {
                isBackupFound = true
                prefs?.putString("driveId", file.id)
                if (isBackupFound) {
                    uploadDatabaseBackup(file.id)
                }
                break
            }
        }
    }

    /**
     * Only the "restored" title restarts the app. The host activity is finished and MainActivity
     * is started fresh so it reads the restored database. Any other title does nothing.
     */
    private fun openMainActivityIfTitle(title: String) {
        if (isAdded && title == requireContext().getString(R.string.restored)) {
            getActivity()?.finish()
            val intent = Intent(requireContext(), MainActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Truncates to at most two decimals by formatting and parsing back. For example, 3.14159
     * becomes 3.14. A parse failure yields 0.0.
     */
    private fun roundToTwoDecimals(number: Double): Double {
        return try {
            getDecimalFormat().format(number).toDouble()
        } catch (e: NumberFormatException) {
            Log.d("BackupAndRestoreActivity", "roundOffDecimal: e = ${e.localizedMessage}")
            0.0
        }
    }

    /**
     * The JVM name differs from the Kotlin getter name so this method and the lazy property's
     * generated getter do not collide in bytecode.
     */
    @JvmName("decimalFormatter")
    private fun getDecimalFormat(): DecimalFormat = decimalFormat

    /** Returns false when the copy failed, so the restore is reported as failed. */
    internal fun moveDatabaseFile(): Boolean {
        // The restore copies from this cache file over the live database. The file name matches
        // the database name used in onCreateView.
        val dbFile = File(requireActivity().cacheDir, "downloaded_files/medical_reminder")
        val dbDestinationPath = requireActivity().getDatabasePath("medical_reminder")
        val dbDestination = dbDestinationPath.parentFile
        // The databases directory may not exist yet on a fresh install, and FileOutputStream
        // cannot create missing parent directories.
        if (dbDestination != null && !dbDestination.exists()) {
            dbDestination.mkdirs()
        }

        var inputStream: FileInputStream? = null
        var oos: OutputStream? = null
        try {
            // The Sentry factories wrap the plain streams so Sentry can record the file reads and
            // writes. Data passes through unchanged.
            inputStream = SentryFileInputStream.Factory.create(FileInputStream(dbFile), dbFile)
            oos = SentryFileOutputStream.Factory.create(
                FileOutputStream(dbDestinationPath),
                dbDestinationPath
            )
            // The file is copied in 1 KB chunks. read returns -1 at end of file, which ends the
            // loop.
            val buffer = ByteArray(1024)
            var length: Int
            while (inputStream.read(buffer).also { length = it } > 0) {
                oos.write(buffer, 0, length)
            }

            // The cached download is removed only after a full copy. If deletion fails, the file
            // stays and the restore still counts as done.
            if (dbFile.delete()) {
                Log.d("BackupAndRestoreActivity", "moveFileToDatabase: File deleted successfully")
            }

            // Fetches the Room instance again so later DAO calls in this fragment use the database
            // built over the copied file.
            database = SelneRexRoomDB.getInstance(requireContext())
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                inputStream?.close()
                oos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return true
    }

    private fun handleDriveError(e: Exception) {


        // Branches are tested in order on the exception type and then on substrings of the
        // message, and the first match wins. A message containing both "403" and "404" is handled
        // as 403.
        when {
            e is UserRecoverableAuthIOException -> {

                AppSettings.adsDisabled = false
                binding.progressLayout.visibility = View.GONE
                isBackupFound = false
                prefs?.putString("driveId", "")
                checkSignInState()
            }


            // Both the 403 and quota-exceeded cases end the backup with the storage-full message.
            e.localizedMessage?.contains("403") == true -> {
                showErrorText()
            }

            e.localizedMessage?.contains("storageQuotaExceeded") == true -> {
                showErrorText()
            }

            // For a 404 or notFound, the saved folder id is discarded and the folder is searched
            // for again. That finds it by name or creates a new one, then retries the upload.
            e.localizedMessage?.contains("404") == true -> {
                isBackupFound = false
                prefs?.putString("driveId", "")
                searchDriveBackupFile()
            }

            e.localizedMessage?.contains("notFound") == true -> {
                isBackupFound = false
                prefs?.putString("driveId", "") // Reset folder ID
                searchDriveBackupFile()
            }

            else -> {
                // Any other failure only ends the progress state and forgets the folder, so the
                // next backup searches for it again.
                AppSettings.adsDisabled = false
                binding.progressLayout.visibility = View.GONE
                isBackupFound = false
                prefs?.putString("driveId", "") // Reset folder ID
            }
        }
    }

    /**
     * Shows the storage-full message in red, and also ends the busy state by clearing the ads flag
     * and hiding the progress layout.
     */
    private fun showErrorText() {
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.setTextColor(
            ContextCompat.getColor(requireActivity(), R.color.red)
        )
        binding.statusText.text = ContextCompat.getString(
            requireActivity(),
            R.string.google_drive_backup_status_storage_full
        )
        AppSettings.adsDisabled = false
        binding.progressLayout.visibility = View.GONE
    }

    private fun requestGoogleSignIn() {
        // Turning off the filter lets the user pick any Google account on the device, not only
        // ones that already authorized this app. A fresh nonce is built for every request.
        val googleIdOption: GetGoogleIdOption =
            GetGoogleIdOption
                .Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setNonce(generateNonce())
                .build()

        // Build the Get Credential Request
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        val credentialManager = CredentialManager.create(requireContext())
        // No dispatcher is given, so the GoogleSignInCoroutine block runs on the scope's io
        // dispatcher.
        scope.launch(
            block = GoogleSignInCoroutine(
                credentialManager,
                this@BackupFragment,
                request
            )
        )
    }

    /**
     * Generates a random nonce for the Google ID token request.
     * A nonce is a randomly generated string used to prevent replay attacks in authentication.
     *
     * @return 16 secure random bytes as a URL-safe Base64 string without line wraps.
     */
    private fun generateNonce(): String {
        // Create an array of 16 bytes to hold the random data
        val bytes = ByteArray(16)

        // Fill the byte array with secure random data
        SecureRandom().nextBytes(bytes)

        // Encode the byte array as URL-safe Base64 and return it
        return Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.URL_SAFE)
    }

    /**
     * Receives the Credential Manager result. For a Google ID token, it stores the sign-in state,
     * shows the account and builds the Drive client. Any other credential type is only logged.
     */
    internal fun handleSignInCredential(c: GetCredentialResponse) {

        if (!isAdded) return
        // The work moves to the main dispatcher because it updates views. When offline, the result
        // is dropped without any message.
        scope.launch(CoroutineDispatchers.main()) {
            if (!NetworkUtils.isOnline(requireContext())) {
                return@launch
            }


            val credential = c.credential

            when {
                // A Google sign-in arrives as a custom credential
                credential is CustomCredential -> {
                    // The type is compared to the Google ID token credential type string before
                    // createFrom parses the bundle.
                    if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                        try {
                            // Convert Bundle to GoogleIdTokenCredential
                            val googleIdTokenCredential =
                                GoogleIdTokenCredential.createFrom(credential.data)

                            // Retrieve user profile data from GoogleIdTokenCredential object
                            val email = googleIdTokenCredential.id
                            // This type is saved as "type" and becomes the Account type in
                            // setupDriveService.
                            val type = googleIdTokenCredential.type

                            // These prefs are what loadSignedInAccount and loadLastBackupDate read
                            // on later visits. Writing them here lets a new view restore this
                            // sign-in.
                            prefs?.putBoolean("is_signin_to_drive", true)

                            prefs?.putString("user_email", email)
                            prefs?.putString("type", type)
                            binding.accountLayout.visibility = View.VISIBLE
                            binding.signInLayout.visibility = View.GONE
                            binding.emailText.setText(email)

                            // Building the Drive client also starts the storage quota fetch and
                            // the RefreshCoroutine block for the new account.
                            setupDriveService(email)

                        } catch (e: GoogleIdTokenParsingException) {
                            // Handle invalid Google ID token response
                            SentryLogcatAdapter.d(
                                "TAG",
                                "handleSignIn: " + e.localizedMessage
                            )
                        }
                    } else {
                        // The credential is a custom credential, but not a Google ID Token
                        SentryLogcatAdapter.d("TAG", "Unexpected type of credential ${credential.type}")
                    }
                }

                else -> {
                    // The returned credential is not a custom credential
                    SentryLogcatAdapter.d("TAG", "Unexpected type of credential ${credential.type}")
                }
            }
        }
    }

    /**
     * Shows the offline dialog. It clears the ads flag first, because callers reach it only when
     * the current work cannot go on.
     */
    private fun showSignInDialog(context: Activity) {
        AppSettings.adsDisabled = false
        // This dismisses and replaces any earlier dialog. The button closes the dialog and opens
        // the app settings screen.
        dismissProgressDialog()
        // Saving the dialog in progressDialog is what lets onAvailable dismiss it when a
        // connection comes back.
        progressDialog =
            AlertDialog.Builder(context, R.style.CustomDatePickerDialogTheme).create()
        val view = context.layoutInflater.inflate(
            R.layout.upgrade_pro_layout, null
        )
        progressDialog?.setView(view)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvBuy: Button =
            view.findViewById(R.id.btn_upgradePro)
        tvBuy.setOnClickListener {
            progressDialog?.dismiss()
            AppSettingsNavigator.open(context)
        }
        // The dialog uses the activity passed in, not this fragment, so callers pass
        // requireActivity while the fragment is attached.
        progressDialog?.show()

    }

    /**
     * With a saved folder id, only the last backup date is loaded. Without one, the progress
     * layout is shown while Drive folders are listed and handed to FindDriveFileCoroutine.
     */
    internal fun refreshDriveBackupStatus() {
        val savedFolderId = prefs?.getString("driveId", defaultValue)
        if (!savedFolderId.isNullOrEmpty()) {
            binding.progressLayout.visibility = View.GONE
            loadLastBackupDate()
        } else {
            binding.progressLayout.visibility = View.VISIBLE

            scope.launch(CoroutineDispatchers.io()) {
                driveServiceHelper.listFolders()
                    .addOnSuccessListener { files ->
                        scope.launch(
                            CoroutineDispatchers.io(),
                            block = FindDriveFileCoroutine(files, this@BackupFragment)
                        )
                    }
                    .addOnFailureListener { e ->
                        binding.progressLayout.visibility = View.GONE
                        // On a listing failure, the cached date is cleared. With "driveId" still
                        // empty, loadLastBackupDate then takes its else branch and hides the
                        // label.
                        prefs?.putString("last_backup_date", "")
                        loadLastBackupDate()
                    }
            }
        }

    }

    /**
     * The buttons come back after 4000 ms whatever the upload's outcome. The callback is removed
     * in onDestroy if the fragment goes first.
     */
    private fun disableButtonsTemporarily() {
        disableButtons()
        handler.postDelayed({ enableButtons()}, 4000)
    }

    private fun disableButtons() {
        binding.backupButton.isClickable = false
        binding.backupButton.isEnabled = false
        binding.restoreButton.isClickable = false
        binding.restoreButton.isEnabled = false
    }

    private fun enableButtons() {
        binding.backupButton.isClickable = true
        binding.backupButton.isEnabled = true
        binding.restoreButton.isClickable = true
        binding.restoreButton.isEnabled = true
    }

    /**
     * Uses the saved folder id when there is one. Otherwise it lists folders and, when none is
     * named after the app, hides the date label and creates the folder, which uploads on success.
     */
    private fun searchDriveBackupFile() {
        val savedFolderId = prefs?.getString("driveId", "")
        // A saved id is trusted without checking Drive. If the folder has since been deleted, the
        // upload fails with a not-found error and handleDriveError clears the id and comes back
        // here.
        if (!savedFolderId.isNullOrEmpty()) {
            isBackupFound = true
            uploadDatabaseBackup(savedFolderId.toString())
        } else {
            scope.launch(CoroutineDispatchers.io()) {
                // The listing result is cast to FileList, so DriveFileStore.listFolders must
                // produce one.
                driveServiceHelper.listFolders().addOnSuccessListener { files ->

                    findBackupFile(files as FileList)
                    if (!isBackupFound) {
                        binding.lastBackupText.visibility = View.GONE
                        createBackupFolder()
                    }
                }
                    .addOnFailureListener {
                        AppSettings.adsDisabled = false
                        binding.progressLayout.visibility = View.GONE
                    }
            }
        }

    }

    /**
     * Starts a backup on the main dispatcher. Offline, it shows the offline dialog instead and
     * hides any old status text.
     */
    private suspend fun startBackup() {
        withContext(CoroutineDispatchers.main()) {
            if (NetworkUtils.isOnline(requireContext())) {
                // This sets the busy state that the success dialog, showErrorText and the failure
                // branches later undo.
                AppSettings.adsDisabled = true
                binding.progressLayout.visibility = View.VISIBLE
                binding.statusText.visibility = View.GONE
                try {
                    searchDriveBackupFile()
                } catch (e: FileNotFoundException) {
                    AppSettings.adsDisabled = false
                    Log.d(
                        "BackupAndRestoreActivity",
                        "onCreateView: ${e.localizedMessage}"
                    )
                }
            } else {
                showSignInDialog(requireActivity())
                binding.statusText.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the cached date when there is one. When the date is missing or blank and a folder is
     * known, it reads it from the folder's file list. With no folder, it hides the label and
     * clears the cache.
     */
    internal fun loadLastBackupDate() {
        val savedFolderId = prefs?.getString("driveId", defaultValue)
        val savedLastBackupDate = prefs?.getString("last_backup_date", "")
        if (!savedFolderId.isNullOrEmpty()) {
            // A blank cached value, such as spaces, is treated as missing, so Drive is asked
            // again.
            if (!savedLastBackupDate.isNullOrEmpty() && !savedLastBackupDate.isBlank()) {
                showLastBackupDate(savedLastBackupDate)
            } else {
                // This branch reads driveServiceHelper, so it needs setupDriveService to have run
                // for the current account.
                scope.launch(CoroutineDispatchers.io()) {
                    driveServiceHelper.listFiles(savedFolderId)
                        .addOnSuccessListener { files ->
                            updateLastBackupDate(files as FileList)
                        }
                        .addOnFailureListener { e1 ->
                            if (isAdded) {
                                binding.lastBackupText.visibility = View.GONE
                            }
                            prefs?.putString("last_backup_date", "")
                        }
                }
            }
        } else {
            if (isAdded) {
                binding.lastBackupText.visibility = View.GONE
            }
            prefs?.putString("last_backup_date", "")
        }
    }

    /**
     * Connects the screen's four buttons to their flows.
     */
    private fun setupClickListeners() {
        val b = binding
        // The sign-out button runs checkSignInState, which wipes the stored Drive state when
        // online.
        b.signOutButton.setOnClickListener { checkSignInState() }
        // The sign-in button goes through startRestoreFlow, which checks for a purchase before any
        // Google sign-in.
        b.signInButton.setOnClickListener { startRestoreFlow() }
        b.backupButton.setOnClickListener { showBackupStatus() }
        b.restoreButton.setOnClickListener { checkNotificationPermission() }
        // An empty listener makes the progress overlay clickable, so it consumes taps and they do
        // not reach the buttons beneath it.
        b.progressLayout.setOnClickListener { }
    }

    /**
     * Sign-in needs a purchase first. Without one, the upgrade screen opens. With one, the Google
     * sign-in starts if online, and the offline dialog appears if not.
     */
    private fun startRestoreFlow() {
        if (ReminderUtils.hasAnyPurchase(activity)) {
            scope.launch(CoroutineDispatchers.main()) {
                if (NetworkUtils.isOnline(requireContext())) {
                    requestGoogleSignIn()
                } else {
                    showSignInDialog(requireActivity())
                }
            }
        } else {
            openUpgradeScreen()
        }
    }

    /**
     * Opens the restore picker. With a saved folder, it fills the list asynchronously. Otherwise
     * it shows the empty state at once.
     */
    private fun showBackupPicker() {
        // Any offline dialog is closed first so it does not sit under the picker.
        dismissProgressDialog()
        DialogHelper.showCustomDialog(requireActivity(), R.layout.layout_date_list, { dialogView, dialog ->
            val backupList = dialogView.findViewById<RecyclerView>(R.id.backupList)
            val layoutManager = LinearLayoutManager(activity)
            val restore = dialogView.findViewById<Button>(R.id.btn_restore)
            val cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
            val noBackup = dialogView.findViewById<TextView>(R.id.noBackupState)
            backupList.layoutManager = layoutManager
            // This same list is passed to LoadBackupListCoroutine and read by the restore click,
            // so the click sees whatever the coroutine has added by then.
            val backupData: ArrayList<Any> = ArrayList()
            val progress = dialogView.findViewById<ProgressBar>(R.id.backupStateProgress)
            progress.visibility = View.VISIBLE
            val savedFolderId = prefs?.getString("driveId", defaultValue)
            if (!savedFolderId.isNullOrEmpty()) {

                scope.launch(
                    CoroutineDispatchers.io(),
                    block = LoadBackupListCoroutine(
                        this@BackupFragment,
                        savedFolderId,
                        backupData,
                        backupList,
                        progress,
                        noBackup,
                        restore,
                        cancel
                    )
                )
            } else {
                showNoBackupState(backupList, progress, noBackup, restore, cancel)
            }

            // The listener stays in place even after showNoBackupState relabels the button to OK.
            // It passes the current list contents and then closes the dialog.
            restore.setOnClickListener {
                restoreSelectedBackup(backupData)
                dialog.dismiss()
            }
            cancel.setOnClickListener { dialog.dismiss() }
        }, false)
    }

    /**
     * Fills the picker from the loaded list, or shows the empty state when nothing arrived.
     * Nothing happens if the fragment has been detached in the meantime.
     */
    internal fun showBackupList(
        backupData: ArrayList<Any>, backupList: RecyclerView,
        progress: ProgressBar,
        noBackup: TextView,
        restore: Button,
        cancel: Button,
    ) {
        if (isAdded) {
            if (backupData.isEmpty()) {
                showNoBackupState(backupList, progress, noBackup, restore, cancel)
            } else {
                // Only FileMetadata entries reach the adapter, so other objects in the untyped
                // list are left out.
                val customAdapter = DateListAdapter(backupData.filterIsInstance<FileMetadata>())
                backupList.adapter = customAdapter
                backupList.visibility = View.VISIBLE
                progress.visibility = View.GONE
                noBackup.visibility = View.GONE
            }
        }

    }

    /**
     * The empty state relabels the restore button to OK and hides cancel. The ads flag is cleared
     * because no restore will follow.
     */
    internal fun showNoBackupState(
        backupList: RecyclerView,
        progress: ProgressBar,
        noBackup: TextView,
        restore: Button,
        cancel: Button,
    ) {
        AppSettings.adsDisabled = false
        if (isAdded) {
            backupList.visibility = View.GONE
            progress.visibility = View.GONE
            noBackup.visibility = View.VISIBLE
            restore.text = resources.getString(R.string.ok)
            cancel.visibility = View.GONE

        }
    }

    /**
     * Shows the result dialog for both uploads and restores. It also tidies the alarm state when
     * the title is the "restored" string, and dismissing that dialog then restarts the app through
     * openMainActivityIfTitle.
     */
    internal fun showRestoreDialog(title: String, fileName: String, context: Activity) {
        // Resets the dosage flag on every result, upload or restore.
        prefs?.putBoolean("isDosageUpdated", false)

        // The restore path is picked by comparing the title with the localized "restored" string.
        // The upload path passes a different message and so skips this block.
        if (title == context.getString(R.string.restored)) {
            // The work runs on the view's lifecycle scope, so viewLifecycleOwner needs a live view
            // here, and the database work stops if the view goes away.
            viewLifecycleOwner.lifecycleScope.launch(CoroutineDispatchers.io()) {
                // The result is discarded and only the call is made, before the receiver queue is
                // emptied and the broadcast is sent.
                database?.todaysMedicineDao?.getFirstReminder()
                database?.medicineReceiverQueueDao?.deleteAll()
                // The restore workers build today's list again and set the restored reminders' alarms.
                context.sendBroadcast(
                    Intent("com.medical_reminder.BACKUP_AND_RESTORE").setPackage(context.packageName),
                    "com.medical_reminder.LOCAL_BROADCAST"
                )
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            // The notifications are cancelled above and the alarm sound is stopped here, so
            // nothing tied to the replaced data keeps ringing.
            ReminderUtils.stopAlarmSound(context)
        }
        // Any offline dialog is closed so the result dialog is the only one showing.
        dismissProgressDialog()
        AppSettings.adsDisabled = false
        binding.contentLayout.visibility = View.VISIBLE
        DialogHelper.showCustomDialog(context, R.layout.progress_layout, { view, dialogInterface ->
            view.findViewById<TextView>(R.id.file_uploaded_title).text = title
            view.findViewById<TextView>(R.id.date_text).text = fileName
            val okButton = view.findViewById<Button>(R.id.file_uploaded_ok)
            // Every way the dialog closes passes through here, including the OK button, so the
            // restart after a restore happens exactly once.
            dialogInterface.setOnDismissListener {
                openMainActivityIfTitle(title)
                binding.contentLayout.visibility = View.VISIBLE
                binding.progressLayout.visibility = View.GONE
                AppSettings.adsDisabled = false

            }

            // OK resets the same views and flag, then dismisses, which also triggers the dismiss
            // listener above.
            okButton.setOnClickListener {
                binding.contentLayout.visibility = View.VISIBLE
                binding.progressLayout.visibility = View.GONE
                AppSettings.adsDisabled = false
                dialogInterface.dismiss()

            }
        }, false)
    }

    /**
     * The name is the date and time of the backup joined by two spaces. It is used as the Drive
     * file name, the cached "last_backup_date" and the label text.
     */
    private fun buildBackupFileName(): String {
        val time = System.currentTimeMillis()
        return TimeFormatter.formatDate(time, activity) + "  " + TimeFormatter.formatTime(
            time,
            activity
        )
    }

    /**
     * Sign-out when online. Offline, it shows the dialog instead and leaves the stored Drive state
     * as it is.
     */
    private fun checkSignInState() {
        scope.launch(CoroutineDispatchers.main()) {
            if (NetworkUtils.isOnline(requireContext())) {
                resetDriveState()

            } else {
                showSignInDialog(requireActivity())
                binding.statusText.visibility = View.GONE
            }
        }

    }

    /**
     * Wipes the stored sign-in, folder id, email and cached date, and shows the sign-in layout.
     * The "type" pref is left unchanged.
     */
    private fun resetDriveState() {
        AppSettings.adsDisabled = false
        binding.accountLayout.visibility = View.GONE
        binding.signInLayout.visibility = View.VISIBLE
        binding.statusText.visibility = View.GONE
        prefs?.putBoolean("is_signin_to_drive", false)
        prefs?.putString("last_backup_date", "")
        prefs?.putString("driveId", "")
        prefs?.putString("user_email", "")


    }

    /**
     * Clears every Room table on the io dispatcher, because Room refuses clearAllTables on the
     * main thread. It is skipped when the fragment is detached, and SQLite errors are only logged.
     */
    internal suspend fun removeAllData() {
        withContext(CoroutineDispatchers.io()) {
            try {
                if (isAdded) {
                    database?.clearAllTables()
                } else {
                    Log.d(
                        "BackupAndRestoreActivity",
                        "removeAllDataFromDatabase: not able to clear All Tables"
                    )
                }
            } catch (e: SQLiteException) {
                Log.d(
                    "BackupAndRestoreActivity",
                    "removeAllDataFromDatabase: ${e.localizedMessage}"
                )
            }
        }
    }

    /**
     * A backup starts only when isDataAvailable finds data. Otherwise the status text shows the
     * "you_are_not_signed_in" string in red.
     */
    private fun showBackupStatus() {

        scope.launch(CoroutineDispatchers.main()) {

            if (!isAdded) return@launch  // Exit if fragment is not attached



            // isDataAvailable switches to io itself, so this main-dispatcher coroutine suspends
            // here instead of blocking the UI.
            if (isDataAvailable()) {
                startBackup()
            } else {
                binding.statusText.apply {
                    visibility = View.VISIBLE
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.red
                        )
                    )
                    text = ContextCompat.getString(
                        requireActivity(),
                        R.string.you_are_not_signed_in
                    )
                }
            }

        }
    }

    /**
     * Checks the connection before a restore. Offline, it shows the offline dialog and starts
     * nothing.
     */
    private fun restoreSelectedBackup(c: ArrayList<Any>) {

        scope.launch(CoroutineDispatchers.main()) {

            if (NetworkUtils.isOnline(requireContext())) {
                restoreBackupFiles(c)
            } else {
                showSignInDialog(requireActivity())
            }

        }

    }

    private fun openUpgradeScreen() {
        val intent = Intent(activity, UpgradeScreen::class.java)
        startActivity(intent)
    }

    /**
     * Setting the field to null makes later calls, and the check in onAvailable, no-ops until a
     * new dialog is built.
     */
    private fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    /**
     * On Android 13 and later, the picker does not open until notification permission is granted.
     * That click only asks for it through MainActivity, so the host must be MainActivity or the
     * cast throws.
     */
    private fun checkNotificationPermission() {
        if (!isAdded) return

        if (DeviceUtils.SdkVersion.isAndroid13OrLater() && !PermissionHelper.hasPermission(
                requireContext(),
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            (requireActivity() as MainActivity).requestNotificationPermission()
        } else {


            // When permission is already present, or not needed, it checks the connection and
            // opens the picker. Offline, it shows the dialog instead.
            scope.launch(CoroutineDispatchers.main()) {

                if (NetworkUtils.isOnline(requireContext())) {
                    binding.statusText.visibility = View.GONE

                    try {
                        showBackupPicker()
                    } catch (e: FileNotFoundException) {
                        Log.d(
                            "BackupAndRestoreActivity",
                            "onCreateView: ${e.localizedMessage}"
                        )
                    }
                } else {
                    showSignInDialog(requireActivity())
                    binding.statusText.visibility = View.GONE
                }

            }
        }

    }


}
