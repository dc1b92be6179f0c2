/*
 * Shows a three-page swipeable eKYC guide whose last page reveals a start button. onCreate wires a
 * SectionsPagerAdapter to the ViewPager and TabLayout, and a page listener swaps the tabs for the
 * button on the third page. Pressing the button adds a ProofOfIdentityFragment into the guide
 * container, and back presses do nothing on this screen. Each PlaceholderFragment reads its
 * one-based section number from its arguments to set its title and subtitle.
 */
package com.soldatra.absolutetoken.views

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
import com.google.android.material.tabs.TabLayout

class GuidelinesEKYCActivity : AppCompatActivity() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidelines_ekyc)

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val pager  = findViewById<ViewPager>(R.id.viewPagerContainerEKYC)
        pager.adapter = mSectionsPagerAdapter;

        val tab = findViewById<TabLayout>(R.id.tabLayoutGuidelineEKYC);
        // One tab is created per adapter page, and the tabs get no titles because getPageTitle
        // isn't overridden.
        tab.setupWithViewPager(findViewById(R.id.viewPagerContainerEKYC));

        
        findViewById<ViewPager>(R.id.viewPagerContainerEKYC).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 2 is the third and last page, where the tabs are hidden and the start
            // button is shown; swiping back to position 0 or 1 reverses both.
            override fun onPageSelected(position: Int) {
                if (position == 2){
                    findViewById<TabLayout>(R.id.tabLayoutGuidelineEKYC).visibility = View.GONE
                    findViewById<Button>(R.id.btnGuidelineEKYCLetsStart).visibility = View.VISIBLE
                }
                else{
                    findViewById<TabLayout>(R.id.tabLayoutGuidelineEKYC).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btnGuidelineEKYCLetsStart).visibility = View.GONE
                }
            }

        })

        findViewById<Button>(R.id.btnGuidelineEKYCLetsStart).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val proofOfIdentityFragment = ProofOfIdentityFragment()
                // add places the fragment over whatever the container already holds rather than
                // replacing it; without addToBackStack the transaction isn't recorded for back
                // navigation, and commit runs it asynchronously.
                supportFragmentManager.beginTransaction().add(R.id.containerGuideEKYC, proofOfIdentityFragment).commit()


            }
        })

    }

    /**
     * Because super isn't called, the back key neither finishes the activity nor removes the
     * fragment added by the start button.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * FragmentPagerAdapter reuses the fragments it has already created, so getItem runs only
         * for pages without one; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible
         * page's fragment is resumed.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a nested class below).
            return PlaceholderFragment.newInstance(position + 1)
        }

        /**
         * Must agree with the three sections in PlaceholderFragment and with position 2 as the
         * last page in onPageSelected.
         */
        override fun getCount(): Int = 3//Total page count
    }

        /**
         * A placeholder fragment containing a simple view.
         */
        class PlaceholderFragment : Fragment() {

            /**
             * All sections use the same image and differ only in title, subtitle and whether
             * constraintLayoutEKYC is shown, which only section 1 does; numbers outside 1 to 3
             * match no branch and keep the inflated defaults.
             */
            override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                val rootView = inflater.inflate(R.layout.fragment_guideline_ekyc_viewpager, container, false)
                // requireArguments throws when no arguments were set; fragments built by
                // newInstance always have them.
                when (requireArguments().getInt(ARG_SECTION_NUMBER)) {
                    1 -> {
                        rootView.findViewById<ImageView>(R.id.imgGuidelineEKYC).setImageResource(R.drawable.img_guideline_ekyc)
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitleEKYC).text = getString(R.string.guideline_ekyc_title_one)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitleEKYC).text = getString(R.string.guideline_ekyc_sub_title_one)
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutEKYC).visibility = View.VISIBLE
                    }
                    2 -> {
                        rootView.findViewById<ImageView>(R.id.imgGuidelineEKYC).setImageResource(R.drawable.img_guideline_ekyc)
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitleEKYC).text = getString(R.string.guideline_ekyc_title_two)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitleEKYC).text = getString(R.string.guideline_ekyc_sub_title_two)
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutEKYC).visibility = View.GONE
                    }
                    3 -> {
                        rootView.findViewById<ImageView>(R.id.imgGuidelineEKYC).setImageResource(R.drawable.img_guideline_ekyc)
                        rootView.findViewById<TextView>(R.id.txtGuidelineTitleEKYC).text = getString(R.string.guideline_ekyc_title_three)
                        rootView.findViewById<TextView>(R.id.txtGuidelineSubTitleEKYC).text = getString(R.string.guideline_ekyc_sub_title_three)
                        rootView.findViewById<ConstraintLayout>(R.id.constraintLayoutEKYC).visibility = View.GONE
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
                    // Arguments survive the framework re-creating the fragment through its
                    // no-argument constructor, which this nested, not inner, class provides; a
                    // constructor parameter would be lost.
                    val fragment = PlaceholderFragment()
                    val args = Bundle()
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                    fragment.arguments = args
                    return fragment
                }
            }
        }

    }
