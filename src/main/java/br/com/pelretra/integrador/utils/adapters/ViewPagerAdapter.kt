/*
 * Supplies ViewPager pages from a list of pairs. Each fragment becomes a page, and the string
 * resource id paired with it is resolved through the context as that page's title.
 */
package br.com.pelretra.integrador.utils.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import kotlin.Pair

class ViewPagerAdapter (fragmentManager: FragmentManager, val context: Context) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * This is a plain field, so reassigning it does not notify the pager.
     */
    var fragments = listOf<Pair<Int, Fragment>>()

    override fun getItem(position: Int): Fragment = fragments[position].second

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence {
        return context.getString(fragments[position].first)
    }

}
