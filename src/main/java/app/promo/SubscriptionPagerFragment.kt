/*
 * Shows premium subscription pages in a horizontal ViewPager2 with previous and next buttons and a
 * horizontal RecyclerView of indicators. newInstance packs the two lists and a starting page into
 * the arguments. onCreateView reads them back, builds the pager, the indicators and the page
 * callback, then jumps to that page. Each page selection sets button and indicator visibility,
 * stores the position in the shared currentPage and attaches the indicator adapter again.
 */
package app.promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import app.adapters.IndicatorAdapter
import app.adapters.PremiumFeaturePagerAdapter
import app.binding.SubscriptionBinding
import app.common.DeviceUtils.SdkVersion
import app.listeners.PageOpenListener
import com.example.commoncodelibrary.model.PremiumFeatureIntroPojo
import com.example.commoncodelibrary.model.SubscriptionPojo

class SubscriptionPagerFragment : Fragment(),PageOpenListener {

    private lateinit var binding: SubscriptionBinding
    private var subscriptionImages = ArrayList<SubscriptionPojo>()
    private var premiumFeatures = ArrayList<PremiumFeatureIntroPojo>()
    private var initialPage =0
    private var pagerAdapter:PremiumFeaturePagerAdapter?= null
    private var indicatorAdapter: IndicatorAdapter? = null
    companion object {
        /**
         * All instances share this through the companion, and each page selection writes it, so it
         * holds the last page selected in any instance.
         */
        var currentPage = 0

        /**
         * The keys written here must match the ones read in readArguments, and both lists travel
         * as Parcelable array lists.
         */
        fun newInstance(subscriptionImages: ArrayList<SubscriptionPojo>,
                        premiumFeatureList: ArrayList<PremiumFeatureIntroPojo>,
                        pageToOpen:Int
        ): SubscriptionPagerFragment {
            val fragment = SubscriptionPagerFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("arrayList", subscriptionImages)
            bundle.putParcelableArrayList("upgradefeatureArray",premiumFeatureList)
            bundle.putInt("pagetoOpen", pageToOpen)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            // The indicator count comes from the image list, so this must run after readArguments
            // has filled it.
            indicatorAdapter = IndicatorAdapter(requireContext(),subscriptionImages.size,this@SubscriptionPagerFragment)
            adapter = indicatorAdapter
            visibility =View.GONE
        }

    }

    private fun setupViewPager() {
        pagerAdapter= PremiumFeaturePagerAdapter(requireActivity(),subscriptionImages,premiumFeatures,this)
        binding.viewPager.apply {
            setPageTransformer(null)
            adapter = pagerAdapter
            // This reads the adapter set just above, so these lines must stay in this order; for
            // example, five items give a limit of five, which keeps every page built.
            offscreenPageLimit = binding.viewPager.adapter!!.itemCount
        }
    }

    /**
     * A missing list becomes an empty list, and a missing page index reads as 0.
     */
    private fun readArguments() {
        // the typed overload exists only from API 33 on
        subscriptionImages = if (SdkVersion.isAndroid13OrLater()) {
            requireArguments().getParcelableArrayList("arrayList",SubscriptionPojo::class.java) ?: ArrayList()
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelableArrayList<SubscriptionPojo>("arrayList") ?: ArrayList()
        }
        premiumFeatures = if (SdkVersion.isAndroid13OrLater()) {
            requireArguments().getParcelableArrayList("upgradefeatureArray",PremiumFeatureIntroPojo::class.java) ?: ArrayList()
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelableArrayList<PremiumFeatureIntroPojo>("upgradefeatureArray") ?: ArrayList()
        }
        initialPage = requireArguments().getInt("pagetoOpen")
    }

    private fun setupPageListener() {
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.previousButton.visibility = if (position == 0) View.GONE else View.VISIBLE
                if (position==0){
                    binding.recyclerView.visibility =View.GONE
                }
                else{
                    binding.recyclerView.visibility =View.VISIBLE
                }
                // Next hides at the last image index, for example position 3 with four images;
                // INVISIBLE keeps its layout space, unlike GONE.
                binding.nextButton.visibility = if (position == subscriptionImages.size - 1) View.INVISIBLE else View.VISIBLE
                currentPage = position // Update current page
                updateRecyclerAdapter()
            }
        })
    }

    private fun setupClickListeners() {
        binding.nextButton.setOnClickListener {
            // ViewPager2 clamps the target into the adapter range, so pressing past either end
            // stays on the edge page.
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, false)
        }
        binding.previousButton.setOnClickListener {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, false)
        }

    }
    /**
     * Setting the same adapter again makes the RecyclerView drop and rebind its item views, so the
     * indicators are drawn again after currentPage changes.
     */
    fun updateRecyclerAdapter() {
        binding.recyclerView.adapter = indicatorAdapter
    }
    override fun openPage(pageToOpen: Int) {
        if (binding.viewPager.adapter != null) {
            // A request at or past the item count is ignored, as is any request made before an
            // adapter is set.
            if (pageToOpen < binding.viewPager.adapter!!.itemCount) {
                binding.viewPager.setCurrentItem(pageToOpen, false)
            }
        }
    }

    // Creates the fragment's layout when the first time fragment is opened
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = SubscriptionBinding.inflate(layoutInflater, container, false)

        readArguments() // fetch the arguments passed during creating the fragment instance
        setupViewPager() // setup viewPager with its adapter
        setupRecyclerView() // this handles recyclerView for indicator
        setupPageListener() // this handles viewPager's page Listener

        // This runs after the page callback is registered, so a jump here also updates the buttons
        // and the indicators.
        openPage(initialPage) //  open page fragment has been started with

        setupClickListeners() // next and previous buttons listeners setup
        return binding.root
    }

    /**
     * onCreateView must run first, because binding is lateinit and throws until it is set.
     */
    fun getCurrentItem(): Int {
        return binding.viewPager.currentItem
    }
    fun showFirstPage() {
        binding.viewPager.setCurrentItem(0)
    }
}
