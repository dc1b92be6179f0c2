/*
 * Shows a four-page swipeable guide that ends in a way to start QR code scanning. onCreate
 * attaches a SectionsPagerAdapter to the ViewPager, links the TabLayout to it and listens for page
 * changes so the tabs are hidden on the last page. The adapter turns each zero-based pager
 * position into a one-based section number, and PlaceholderFragment reads that number from its
 * arguments to pick the title, image and text. The fourth section replaces the guide content with
 * an animated GIF and a button that opens ScanQRCodeActivity.
 */
package com.soldatra.absolutetoken.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.soldatra.absolutetoken.R
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

class GuidelinesActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidelines)

        // Create the adapter that will return a fragment for each of the four
        // pages of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val pager  = findViewById<ViewPager>(R.id.viewPagerContainer)
        pager.adapter = mSectionsPagerAdapter;

        val tab = findViewById<TabLayout>(R.id.tabLayoutGuideline);
        // setupWithViewPager builds one tab per adapter page and keeps the selected tab and the
        // pager position in step; getPageTitle isn't overridden, so the tabs get no titles.
        tab.setupWithViewPager(findViewById(R.id.viewPagerContainer));

        findViewById<ViewPager>(R.id.viewPagerContainer).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position is zero-based, so 3 is the fourth and last page (section 4); the tabs are
            // hidden there and shown again when the user swipes back to any earlier page.
            override fun onPageSelected(position: Int) {
                if (position == 3){
                    findViewById<TabLayout>(R.id.tabLayoutGuideline).visibility = View.GONE
                }
                else{
                    findViewById<TabLayout>(R.id.tabLayoutGuideline).visibility = View.VISIBLE
                }
            }

        })

    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * FragmentPagerAdapter keeps the fragments it has created and calls getItem only for a
         * page that has none yet; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible
         * page's fragment is resumed.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a nested class below).
            return PlaceholderFragment.newInstance(position + 1)
        }

        /**
         * Must agree with the sections handled in PlaceholderFragment and with the last-page check
         * in onPageSelected: with 4 pages, positions run from 0 to 3.
         */
        override fun getCount(): Int = 4//Total page count
    }

        /**
         * A placeholder fragment containing a simple view.
         */
        class PlaceholderFragment : Fragment() {

            /**
             * Inflates one shared layout and configures it per section number; a number outside 1
             * to 4 matches no branch and leaves the layout as inflated.
             */
            override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                val rootView = inflater.inflate(R.layout.fragment_guideline_viewpager, container, false)
                // requireArguments throws when no arguments were set; fragments built by
                // newInstance always have them.
                when (requireArguments().getInt(ARG_SECTION_NUMBER)) {
                    1 -> {
                        rootView.findViewById<ConstraintLayout>(R.id.containerGuideScreens).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitle).text = getString(R.string.guideline_title_one)
                        rootView.findViewById<ImageView>(R.id.imgGuideline).setImageResource(R.drawable.img_guide_1)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitle).text = getString(R.string.guideline_sub_title_one)
                        // Only section 1 shows the three-advantages block; sections 2 and 3 hide
                        // it explicitly.
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutThreeAdavantages).visibility = View.VISIBLE
                    }
                    2 -> {
                        rootView.findViewById<ConstraintLayout>(R.id.containerGuideScreens).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitle).text = getString(R.string.guideline_title_two)
                        rootView.findViewById<ImageView>(R.id.imgGuideline).setImageResource(R.drawable.img_guide_2)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitle).text = getString(R.string.guideline_sub_title_two)
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutThreeAdavantages).visibility = View.GONE
                    }
                    3 -> {
                        rootView.findViewById<ConstraintLayout>(R.id.containerGuideScreens).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitle).text = getString(R.string.guideline_title_three)
                        rootView.findViewById<ImageView>(R.id.imgGuideline).setImageResource(R.drawable.img_guide_3)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitle).text = getString(R.string.guideline_sub_title_three)
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutThreeAdavantages).visibility = View.GONE
                    }
                    4 -> {
                        // The last page swaps the guide container for the lets-start container
                        // instead of filling in a title, image and subtitle.
                        rootView.findViewById<ConstraintLayout>(R.id.containerGuideScreens).visibility = View.GONE
                        rootView.findViewById<ConstraintLayout>(R.id.containerLetsStart).visibility = View.VISIBLE
                        //GIF Loading
                        Glide.with(requireActivity()).asGif().load(R.raw.gif_intro).into(rootView.findViewById<ImageView>(R.id.imgGifHolder))

                        // Tapping the button starts ScanQRCodeActivity with the fixed value
                        // "flagToken", stored under the key read from the view_type string
                        // resource.
                        rootView.findViewById<Button>(R.id.btnLetsStart).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val intent = Intent(activity, ScanQRCodeActivity::class.java)
                                intent.putExtra(getString(R.string.view_type), "flagToken")
                                startActivity(intent)
                            }
                        })
                    }
                }

                return rootView
            }

            companion object {
                /**
                 * The fragment argument representing the section number for a
                 * fragment.
                 */
                private val ARG_SECTION_NUMBER = "section_number"

                /**
                 * Returns a new instance of this fragment for the given section
                 * number.
                 */
                fun newInstance(sectionNumber: Int): PlaceholderFragment {
                    // Passing the section through the arguments Bundle, not a constructor
                    // parameter, keeps it when the framework re-creates the fragment through its
                    // no-argument constructor, which this nested (not inner) class can offer.
                    val fragment = PlaceholderFragment()
                    val args = Bundle()
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                    fragment.arguments = args
                    return fragment
                }
            }
        }

    }
