/*
 * Splash and consent screen: it supplies layouts to its base splash activity and shows the
 * agreement until a stored preference flag says the user agreed. On consent it stores that flag
 * and starts Umeng analytics, and skip records a first-run marker and hands over to UniActivity.
 */
package com.example.unimpdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.example.unimpdemo.R;
import com.example.unimpdemo.constants.URLConfig;
import com.example.unimpdemo.utils.DASPUtils;
import com.thl.thl_advertlibrary.ComplexClickText;
import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends Fhad_BaseSplashActivity {
    private Activity mContext;
    private boolean isEvent_quit = false;


    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        rl_content = findViewById(R.id.rl_content);
        bt_confirm = findViewById(R.id.bt_confirm);
        // mContext is assigned only here, so the preference reads and writes in showAgreement,
        // userAgreePrivate and skip rely on initView having run first.
        mContext = this;
    }

    @Override
    public int initAgreement() {
        return URLConfig.layout_agreement;
    }

    @Override
    public boolean showAgreement() {
        // The flag defaults to false, so on a first launch this returns true and the agreement is
        // shown; once userAgreePrivate stores true it returns false.
        return !(boolean) DASPUtils.get(mContext, "is_yes_privte", false);

    }

    /**
     *  同意协议
     */
    @Override
    public void userAgreePrivate() {
        DASPUtils.put(mContext, "is_yes_privte", true);
        // Analytics is initialised only after consent is stored; UniActivity reads the same
        // "is_yes_privte" flag before it asks for permissions.
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);


    }

    @Override
    public void skip() {
        Log.d("UniActivity", "skip() called");
        DASPUtils.put(mContext, "is_first", 1);
        Intent intent = new Intent(this, UniActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void initSpannableString(TextView consult_tv, String consult) {
        // Each marker is six characters including the book-title brackets, hence the +6 end
        // offset; consult must contain both markers, since indexOf returns -1 otherwise and
        // setSpan rejects a negative start.
        SpannableString spannableString = new SpannableString(consult);
        //设置用户协议点击事件
        spannableString.setSpan(new ComplexClickText(this, URLConfig.USER_AGREEMENT, "用户协议"), consult.indexOf("《用户协议》"), consult.indexOf("《用户协议》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置隐私政策点击事件
        spannableString.setSpan(new ComplexClickText(this, URLConfig.PRIVACY_POLICY, "隐私政策"), consult.indexOf("《隐私政策》"), consult.indexOf("《隐私政策》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consult_tv.setText(spannableString);
        // LinkMovementMethod is what routes taps on the TextView to the clickable spans.
        consult_tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
