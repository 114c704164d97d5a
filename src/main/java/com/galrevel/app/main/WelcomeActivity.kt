/*
 * Picks the first screen: with no saved token it opens login and finishes itself, and otherwise it
 * passes this activity to requestArea.
 */
package com.galrevel.app.main

import com.galrevel.R
import com.galrevel.app.main.login.LoginActivity
import com.galrevel.app.utils.isTest
import com.galrevel.app.utils.requestArea
import com.galrevel.app.utils.pref.UserPrefManager
import com.leo.baseui.ui.BaseActivity
import com.leo.utils.CheckUtils

class WelcomeActivity : BaseActivity() {


    override fun init() {
        println(isTest().toString() + "asdasda")
        if (CheckUtils.isEmpty(UserPrefManager.getToken(this))) {
            LoginActivity.start(this)
            // Finishing removes this screen, so going back from login does not return here.
            finish()
        } else {
            requestArea(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

}
