/*
 * Shows the help screen: a toolbar and a vertical list of help options, and sends the user to a
 * web page, a mail, or the support telephone list when an option is tapped. The activity builds a
 * HelpListAdapter with itself as the HelpListener, so each tap in a row comes back to
 * onItemClicked. Binding must be inflated and set as content before setupView and
 * setupRecyclerView run, because both read views from it. Web options go through startCustomTab,
 * which hands a URL to any app that accepts ACTION_VIEW.
 */
package br.com.pelretra.guardianrefactor.modules.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityHelpBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.help.telephones.TelephonesListActivity
import br.com.pelretra.guardianrefactor.utils.enums.HelpItem
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import java.net.URLEncoder

class HelpActivity : BaseActivity(), HelpListener {
    private lateinit var binding: ActivityHelpBinding
    private lateinit var helpAdapter: HelpListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupView()
        setupRecyclerView()
    }

    private fun setupView() {
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.help)
        setBackButton()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        helpAdapter = HelpListAdapter(this)

        binding.rvHelpList.apply {
            // The list shows a fixed set of rows, so its own size never depends on them.
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = helpAdapter
        }
    }

    /**
     * Appends the URL-encoded message, if any, to the end of url. For example, "Hi there" becomes
     * "Hi+there", so url must already end where the text value begins.
     */
    private fun startCustomTab(url: String, message: String? = null) {
        // Stays null for a null or blank message, so only url is opened.
        var messageUrl: String? = null
        message?.let {
            if (it.isNotBlank()) {
                messageUrl = URLEncoder.encode(it, "UTF-8")
            }
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url + (messageUrl ?: ""))))
    }

    private fun startSupportPhoneList() {
        startActivity(Intent(this, TelephonesListActivity::class.java))
    }

    /**
     * The analytics event is sent for every item before dispatch, including items that fall to the
     * else branch and open nothing.
     */
    override fun onItemClicked(item: HelpItem) {
        FirebaseAnalyticsHelper.sendHelpOptionEvent(item)
        when (item) {
            HelpItem.FAQ -> {
                startCustomTab("https://help.vendor.example/faq/faq-guardian.html")
            }
            HelpItem.PELRETRA_CLASSES -> {
                startCustomTab("https://courses.vendor.example/")
            }
            HelpItem.PRODUCT_MANUAL -> {
                startCustomTab("https://help.vendor.example/manual/guardian/")
            }
            HelpItem.CHAT_ONLINE -> {
                startCustomTab("https://chat.vendor.example/")
            }
            HelpItem.WHATSAPP -> {
                // The message is appended after the trailing text= parameter, so it fills that
                // query value.
                startCustomTab("https://api.whatsapp.com/send?phone=550000000000&text=",
                    getString(R.string.whatsapp_message))
            }
            HelpItem.EMAIL -> {
                sendEmail(arrayOf("support@vendor.example"), getString(R.string.email_subject))
            }
            HelpItem.PHONE -> {
                startSupportPhoneList()
            }
            else -> Unit
        }
    }
}
