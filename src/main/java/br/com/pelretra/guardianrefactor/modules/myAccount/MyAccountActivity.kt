/*
 * Shows the signed-in user's name and e-mail, read once in onCreate from SessionHelper's user
 * info.
 */
package br.com.pelretra.guardianrefactor.modules.myAccount

import android.os.Bundle
import android.widget.TextView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import com.google.android.material.appbar.MaterialToolbar

/**
 * The signed-in account, opened from the menu's account card: its name and e-mail.
 */
class MyAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        title = getString(R.string.my_account)
        setBackButton()

        // Without user info both texts keep what the layout sets.
        SessionHelper.wso2UserInfo?.let { userInfo ->
            findViewById<TextView>(R.id.accountNameText).text =
                listOfNotNull(userInfo.firstName, userInfo.lastName).joinToString(" ")
            // A missing e-mail shows as empty text.
            findViewById<TextView>(R.id.accountMailText).text = userInfo.email.orEmpty()
        }
    }
}
