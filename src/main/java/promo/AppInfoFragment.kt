/*
 * About-screen fragment: newInstance puts the name, version text and icon resource into the
 * fragment's arguments, and onCreateView reads them back under the same keys into the
 * fragment_app_info views.
 */
package promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import selnerex.com.selnerex.R

/**
 * The About screen: the app's icon, name and version text as the host passes them.
 */
class AppInfoFragment : Fragment() {

    companion object {
        fun newInstance(appName: String, versionText: String, iconRes: Int): AppInfoFragment {
            val fragment = AppInfoFragment()
            // Arguments are kept when the system recreates the fragment, while constructor
            // parameters would be lost.
            fragment.arguments = Bundle().apply {
                putString("appname", appName)
                putString("version", versionText)
                putInt("icon", iconRes)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_app_info, container, false)
        // requireArguments throws if the fragment was created without newInstance and so has no
        // arguments.
        val args = requireArguments()
        view.findViewById<TextView>(R.id.appInfoName).text = args.getString("appname")
        view.findViewById<TextView>(R.id.appInfoVersion).text = args.getString("version")
        view.findViewById<ImageView>(R.id.appInfoIcon).setImageResource(args.getInt("icon"))
        return view
    }
}
