/*
 * Holds two helpers for the support telephone screen. One narrows a list of support phones by a
 * search text. The other reads the device's line number and splits off its first two pairs of
 * digits. Neither helper keeps any state, so each call stands alone.
 */
package br.com.pelretra.guardianrefactor.modules.help.telephones

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.utils.enums.SupportTelephone
import br.com.pelretra.guardianrefactor.utils.extensions.filterOnlyNumbers
import br.com.pelretra.guardianrefactor.utils.extensions.removeAccents

class TelephoneListViewModel: ViewModel() {
    /**
     * An item matches when city, phone, state or state acronym contains the query, ignoring case
     * and accents. An empty query matches every item.
     */
    fun searchSupportContact(query: CharSequence, telephoneList: List<SupportTelephone>) = telephoneList.filter { telephone ->
        (telephone.city.removeAccents().contains(query.toString().removeAccents(), true) ||
                telephone.phone.removeAccents().contains(query.toString().removeAccents(), true) ||
                telephone.state.removeAccents().contains(query.toString().removeAccents(), true) ||
                telephone.stateAcronym.removeAccents().contains(query.toString().removeAccents(), true))
    }

    fun getSimNumber(context: Context): Pair<String?, String?> {
        val permissionCheck = ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_PHONE_STATE)

        // Without READ_PHONE_STATE, no telephony call is made and both parts are null.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return Pair(null, null)
        }

        val subscriptionManager = context.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val telephonyManager = context.getSystemService(
            Context.TELEPHONY_SERVICE) as TelephonyManager
        var telNumber: String? = null
        // telNumber is set when any active subscription has a valid id; a null list leaves it
        // null.
        subscriptionManager.activeSubscriptionInfoList?.forEach {
            if (it.subscriptionId != INVALID_SUBSCRIPTION_ID) {
                telNumber = telephonyManager.line1Number
                return@forEach
            }
        }

        telNumber?.let { if (it.isNotEmpty()) {
            telNumber = it.filterOnlyNumbers()
            // Returns characters 0–1 and 2–3 of the filtered number. For example, "5511987654321"
            // gives ("55", "11"). Shorter strings fall through to the null pair.
            if (telNumber!!.length >= 4) return Pair(telNumber!!.substring(0, 2), telNumber!!.substring(2, 4))
        } }
        return Pair(null, null)
    }
}
