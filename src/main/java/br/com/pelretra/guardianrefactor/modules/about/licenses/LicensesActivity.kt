/*
 * Shows a fixed list, defined in code, of library names paired with licence names in a
 * RecyclerView. onCreate sets the layout, toolbar, title and back button, then attaches
 * LicensesAdapter over the LICENSES list. Each row starts collapsed with a down arrow. Tapping the
 * header, the title or the arrow flips the licence text's visibility and swaps the arrow to match.
 */
package br.com.pelretra.guardianrefactor.modules.about.licenses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemLicenseBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import com.google.android.material.appbar.MaterialToolbar

/**
 * Lists the open-source libraries the app is built with and their licences; tapping a row shows
 * or hides its licence.
 */
class LicensesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_licenses)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        title = getString(R.string.open_source_licenses)
        setBackButton()
        findViewById<RecyclerView>(R.id.licensesRecyclerView).adapter = LicensesAdapter(LICENSES)
    }

    private class LicensesAdapter(private val items: List<Pair<String, String>>) :
        RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder>() {

        class LicenseViewHolder(val binding: ItemLicenseBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LicenseViewHolder(
            ItemLicenseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

        override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
            /**
             * Each item is a library-to-licence Pair, destructured by its position in the list.
             */
            val (library, license) = items[position]
            with(holder.binding) {
                titleText.text = library
                licenseContent.text = license
                // Visibility and the arrow are reset on every bind because ViewHolders are
                // recycled; without this, a row reused from an expanded one would appear already
                // open.
                licenseContent.isVisible = false
                arrowIcon.setImageResource(R.drawable.ic_arrow_down)
                // toggle reads the current visibility each time, so the arrow always follows the
                // text: going from hidden to shown sets ic_arrow_up, and going from shown to
                // hidden sets ic_arrow_down.
                val toggle = {
                    licenseContent.isVisible = !licenseContent.isVisible
                    arrowIcon.setImageResource(if (licenseContent.isVisible) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
                }
                // Listeners are set again on every bind and capture this holder's views. All three
                // targets share one toggle, so a tap on any of them expands or collapses the same
                // row.
                licenseHeader.setOnClickListener { toggle() }
                titleText.setOnClickListener { toggle() }
                arrowIcon.setOnClickListener { toggle() }
            }
        }

        /**
         * The list is fixed, so the count never changes while the screen is shown.
         */
        override fun getItemCount() = items.size
    }

    companion object {
        /**
         * Shared licence text for every entry except the one that names a different licence.
         */
        private const val APACHE_2 = "Apache License, Version 2.0"

        /**
         * List order is display order. Adding a library means appending one name-to-licence pair.
         */
        private val LICENSES = listOf(
            "AndroidX (AppCompat, Core, Fragment, Lifecycle, RecyclerView, ViewPager2, Security)" to APACHE_2,
            "Material Components for Android" to APACHE_2,
            "AppAuth for Android" to APACHE_2,
            "Retrofit" to APACHE_2,
            "OkHttp" to APACHE_2,
            "Moshi" to APACHE_2,
            "Gson" to APACHE_2,
            "RxJava" to APACHE_2,
            "RxAndroid" to APACHE_2,
            "RxRelay" to APACHE_2,
            "Lottie for Android" to APACHE_2,
            "Timber" to APACHE_2,
            "ZXing Android Embedded" to APACHE_2,
            "Balloon" to APACHE_2,
            "Calendar (Kizitonwose)" to "MIT License",
            "Firebase Android SDK" to APACHE_2
        )
    }
}
