/*
 * Drives a splash screen. It optionally shows the agreement dialog, then fetches the advert list,
 * stores it with LitePal and shows the stored "open" advert, and finally calls the subclass's
 * skip() to leave. Subclasses supply the layout, which must set rl_content and bt_confirm, plus
 * the agreement hooks and skip(). A 3-second timer bounds the fetch, a 5-second timer bounds a
 * drawn advert, and the Pangle splash has its own CountdownView. Every route meets in skipOver,
 * whose flags let only one posted skip() start while the page is in the foreground.
 */
package com.thl.thl_advertlibrary.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.config.TTAdConfigManager;
import com.thl.thl_advertlibrary.dialog.AgreementDialog;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.network.bean.Fhad_BaseCallBack;
import com.thl.thl_advertlibrary.network.bean.Fhad_BaseModel;
import com.thl.thl_advertlibrary.permissions.PermissionTimer;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.Fhad_TimeCount;

import java.util.List;

import org.litepal.LitePal;

/**
 * 闪屏Activity基类
 */
public abstract class Fhad_BaseSplashActivity extends AppCompatActivity {


    //广告父布局
    protected RelativeLayout rl_content;

    //跳过按钮
    protected Button bt_confirm;

    //计时器
    Fhad_TimeCount mTimeCount;

    //广告展示中
    boolean advertShowing = false;

    //广告加载中
    boolean advertLoading = false;

    //页面是否处于前台
    boolean isActivityState = false;

    //跳过中
    boolean isSkipIng = false;

    //跳过延迟时间(毫秒)
    int skipTime = 0;

    //穿山甲广告实例
    private TTAdNative mTTAdNative;


    /**
     * 布局文件
     */
    public abstract void initView();

    /**
     * 是否显示用户协议框
     *
     * @return 是否显示协议框
     */
    public abstract boolean showAgreement();

    /**
     * 协议框布局
     *
     * @return id
     */
    public int initAgreement() {
        // Subclasses may return their own layout, which must still contain tv_content, bt_agree
        // and bt_disagree because AgreementDialog looks those ids up.
        return R.layout.fhad_dialog_agreement;
    }

    /**
     * 用户同意协议
     */
    public abstract void userAgreePrivate();

    /**
     * 处理协议日期文字内容点击颜色变化，以及跳转对应协议详情页
     *
     * @param tv       对应点击的日期文本
     * @param content 服务协议内容
     */
    public abstract void initSpannableString(TextView tv, String content);

    /**
     * 跳过
     */
    public abstract void skip();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(this);

        //加载样式
        initView();

        // Set here because onResume has not run yet. Without it, skipOver would refuse to navigate
        // during the first flow. It also stops the first onResume from counting as a return from
        // background.
        isActivityState = true;

        // The dialog cannot be cancelled, so nothing moves on until one of its two buttons is
        // pressed.
        if (showAgreement()) {
            //弹用户协议框
            new AgreementDialog(this,
                    initAgreement(),
                    new AgreementDialog.OnAgreementDialogListener() {
                        @Override
                        public void onConfirm() {
                            Fhad_BaseSplashActivity.this.confirm();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling clears stored adverts and still moves on through the
                            // delayed skip.
                            Fhad_BaseSplashActivity.this.negative();
                        }

                        @Override
                        public void initSpannableString(TextView tv, String content) {
                            Fhad_BaseSplashActivity.this.initSpannableString(tv, content);
                        }

                    }).show();

        } else {
            //同意协议
            confirm();

        }
    }

    /**
     * userAgreePrivate runs before any network work. The 3-second timer starts before the request,
     * and the request's own connect and read timeouts are 5 s each, so a slow server is cut off by
     * this timer, which leads to skipOverImmediately.
     */
    public void confirm() {
        userAgreePrivate();
        //启动计时器，3秒后取消计时
        startTick(3);
        updateAdvert();
    }

    /**
     * No timer is started on this path. showAdvert(null) wires the skip button and calls
     * skipOverByTime directly.
     */
    public void negative() {
        Fhad_HttpMethodUtils.clearAdvert();
        showAdvert(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Fhad_BaseSplashActivity", "===== onResume:isActivityState = " + isActivityState);
        // Only true after onPause/onStop, for example after leaving to open an advert. Coming back
        // then moves on with the delayed skip.
        if (!isActivityState) {
            //从后台转到前台
            isActivityState = true;
            // This path passes true to skipOver, which lets it through even while advertShowing is
            // still set, so coming back from an opened advert leaves the splash.
            skipOverByTime();
        }
    }

    /**
     * 更新广告数据
     */
    public void updateAdvert() {
        // On success the stored adverts are always deleted first, even when the new list is null
        // or empty, so the table holds only the latest answer. On failure the stored rows are kept
        // and no advert is shown.
        Fhad_HttpMethodUtils.updateAdvert(this, new Fhad_BaseCallBack<Fhad_BaseModel<List<AdvertModel>>>() {
            @Override
            public void success(Fhad_BaseModel<List<AdvertModel>> result) {
                //本地数据清空
                LitePal.deleteAll(AdvertModel.class);
                //广告获取成功，存储数据并优先展示广告
                if (result.getData() != null && !result.getData().isEmpty()) {
                    //本地存储
                    LitePal.saveAll(result.getData());
                    // The data is still stored, but no advert is shown once a skip is under way.
                    if (isSkipIng) {
                        return;
                    }
                    //查询广告数据方法，返回对应开启广告
                    AdvertModel advert = AdvertUtils.searchFirstAdvertByLocation("open");
                    //展示广告
                    showAdvert(advert);
                } else {
                    //广告数据为空
                    if (isSkipIng) {
                        return;
                    }
                    showAdvert(null);
                }
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                showAdvert(null);
            }
        });
        // Called right after the request is issued, without waiting for its result.
        Fhad_HttpMethodUtils.setAdvertFreeTime(this);
    }

    /**
     * 在线查询广告信息
     */
    private void searchAdvert() {
        // Asks for "open" adverts only and shows the first with is_open == 1, or none. Unlike
        // updateAdvert it stores nothing locally.
        Fhad_HttpMethodUtils.searchAdvert(this, "open", new Fhad_BaseCallBack<Fhad_BaseModel<List<AdvertModel>>>() {
            @Override
            public void success(Fhad_BaseModel<List<AdvertModel>> result) {
                AdvertModel advert = null;
                if (result.getData() != null && !result.getData().isEmpty()) {
                    for (AdvertModel advertModel : result.getData()) {
                        //直接查找唯一开启数据
                        if (advertModel.getIs_open() == 1) {
                            advert = advertModel;
                            break;
                        }
                    }
                }
                showAdvert(advert);
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                showAdvert(null);
            }
        });
    }

    /**
     * 展示广告
     *
     * @param advert 广告对象
     */
    public void showAdvert(AdvertModel advert) {
        Log.d("Fhad_BaseSplashActivity", "===== showAdvert");
        //结束计时器
        stopTick();
        // Cleared on every call because skipOver refuses to navigate while advertLoading is true.
        advertLoading = false;
        //跳过按钮点击事件
        bt_confirm.setOnClickListener(v -> skipOverByTime());
        //判断广告是否有效
        if (advert != null) {
            // Type 6 goes to showAdGDT, which skips at once. Type 9 uses the SDK splash. Any other
            // type is drawn by AdvertUtils with a 5-second timer that moves on when it ends.
            if (advert.getAdvert_type() == 6) {
                advertShowing = true;
                //GDT广告处理
                showAdGDT(advert);
            } else if (advert.getAdvert_type() == 9) {
                //隐藏跳过按钮
                bt_confirm.setVisibility(View.GONE);
                // Order matters: mTTAdNative is built from advert_param_0 as the SDK app id before
                // showAdChuanshanjia loads advert_param_1 as the slot code id, and the load reads
                // mTTAdNative.
                advertShowing = true;
                //穿山甲广告
                mTTAdNative = TTAdConfigManager.init(this, advert.getAdvert_param_0()).createAdNative(this);
                //检查访问权限
                PermissionTimer.checkPermission(this, advert);
                //广告部分
                showAdChuanshanjia(advert);
            } else {
                // stopTick above has already cancelled the 3-second timer, and startTick(5)
                // replaces it. bt_confirm stays visible here, so its onFinish clears advertShowing
                // and leaves.
                advertShowing = true;
                //展示广告
                AdvertUtils.showAdvert(this, advert, rl_content);
                //启动计时器，5秒后取消计时
                startTick(5);
                // The whole content area counts as a click on the advert.
                rl_content.setOnClickListener(v -> AdvertUtils.clickAdvert(this, advert));
            }
        } else {
            advertShowing = false;
            // With no advert, leave after the 800 ms delay.
            skipOverByTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Fhad_BaseSplashActivity", "===== onPause");
        // Cleared on both pause and stop so skipOver does nothing while the page is hidden. A
        // skip() already posted still runs when its delay ends.
        isActivityState = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Fhad_BaseSplashActivity", "===== onStop");
        isActivityState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Fhad_BaseSplashActivity", "===== onDestroy");
        // Stopping the timer keeps its onFinish from calling skipOverImmediately after
        // destruction. A skip() already posted to rl_content is not removed.
        isActivityState = false;
        //结束计时器
        stopTick();
    }

    /**
     * 结束计时任务
     */
    private void stopTick() {
        // Null until the first startTick.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * 启动计时任务
     */
    private void startTick(int second) {
        // second * 1000 gives the total; for example, startTick(5) runs 5000 ms with a tick every
        // 1000 ms. This replaces any earlier timer reference.
        mTimeCount = new Fhad_TimeCount(second * 1000, 1000, new Fhad_TimeCount.TimeOutCallback() {
            @Override
            public void onFinish() {
                // While the SDK splash shows with its own countdown (bt_confirm hidden), this
                // countdown ends silently; a picture advert's countdown moves on when it ends.
                if (advertShowing && bt_confirm.getVisibility() != View.VISIBLE) {
                    //广告播放中，跳过倒计时无效，静默结束倒计时
                    return;
                }
                //倒计时结束，跳转页面
                advertShowing = false;
                // The flag is cleared first because skipOverImmediately passes false, and skipOver
                // ignores that path while advertShowing is true; without it a drawn advert's timer
                // would end without leaving.
                skipOverImmediately();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4999 ms shows as "4s".
                long counttime = millisUntilFinished / 1000;
                //显示倒计时文字
                bt_confirm.setText(counttime + "s");
            }
        });
        mTimeCount.start();
    }

    /**
     * 跳过,立即
     */
    public void skipOverImmediately() {
        Log.d("Fhad_BaseSplashActivity", "skipOverImmediately");
        // skipTime is a field that skipOver reads for postDelayed, so it must be set before the
        // call.
        skipTime = 0;
        skipOver(false);
    }

    /**
     * 跳过,延迟
     */
    public void skipOverByTime() {
        Log.d("Fhad_BaseSplashActivity", "skipOverByTime");
        // Passing true lets skipOver proceed while an advert is showing, which is how the skip
        // button and the return from background leave during an advert.
        skipTime = 800;
        skipOver(true);
    }

    /**
     * 跳过，决定跳过逻辑
     */
    public void skipOver(boolean needShowAdvert) {
        Log.d("Fhad_BaseSplashActivity", "skipOver isActivityState = " + isActivityState);
        Log.d("Fhad_BaseSplashActivity", "skipOver advertLoading = " + advertLoading);
        Log.d("Fhad_BaseSplashActivity", "skipOver isSkipIng = " + isSkipIng);
        // Navigation needs three things: the page is in the foreground, nothing is loading, and no
        // skip is pending. On top of that, either no advert is showing or the caller is
        // skipOverByTime (needShowAdvert true). So the immediate path does nothing while an advert
        // is on screen.
        boolean toNext = isActivityState && !advertLoading && !isSkipIng;
        // Example: while a drawn advert shows, advertShowing is true, so the immediate path is
        // ignored, but a skip-button tap posts skip() to run after 800 ms.
        if (toNext && (!advertShowing || needShowAdvert)) {
            // Set before posting so that repeat calls during the delay are ignored. updateAdvert
            // also reads it so it will not show an advert once leaving has begun.
            isSkipIng = true;
            // Runs skip() on the main thread after skipTime ms: 0 from skipOverImmediately, 800
            // from skipOverByTime. The flag clears only after skip() returns.
            rl_content.postDelayed(() -> {
                // isActivityState is not checked again when this runs, so a page sent to the
                // background during the delay still calls skip().
                skip();
                isSkipIng = false;
            }, skipTime);

        }
    }

    /**
     * 穿山甲SDK展示广告
     *
     * @param advert 广告数据对象
     */
    private void showAdChuanshanjia(AdvertModel advert) {
        Log.d("Fhad_BaseSplashActivity", "=====showAdChuanshanjia");
        // Sizes are in pixels of the content container and are passed to the slot as the accepted
        // image size.
        int height = rl_content.getHeight();
        int width = rl_content.getWidth();
        // Before layout the sizes can be 0, so fall back to the measured values.
        if (height == 0 || width == 0) {
            height = rl_content.getMeasuredHeight();
            width = rl_content.getMeasuredWidth();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advert.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();

        // The loadSplashAd call waits up to 5000 ms (its last argument). After that, onTimeout
        // skips immediately.
        Log.d("Fhad_BaseSplashActivity", "===== AdSlot.Builder()");

        //加载广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("Fhad_BaseSplashActivity", "===== onError");
                // All three failure paths clear advertShowing before skipOverImmediately; the
                // immediate path is ignored while it is set.
                advertShowing = false;
                skipOverImmediately();
            }

            @Override
            public void onTimeout() {
                Log.d("Fhad_BaseSplashActivity", "====== onTimeout");
                advertShowing = false;
                skipOverImmediately();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad is treated like a load error.
                if (ttSplashAd == null) {
                    Log.d("Fhad_BaseSplashActivity", "====== onSplashAdLoad");
                    advertShowing = false;
                    skipOverImmediately();
                    return;
                }
                View splashView = ttSplashAd.getSplashView();
                // Clears the container so only the splash view and the countdown button occupy it.
                rl_content.removeAllViews();
                //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                rl_content.addView(splashView);
                // Always passes true here, so the early return in useCustomCountdownButton does
                // not trigger from this call.
                useCustomCountdownButton(rl_content, true, ttSplashAd);
            }
        }, 5000);
    }

    /**
     * GDT广告展示
     */
    private void showAdGDT(AdvertModel advert) {
        // Nothing is rendered for this type. The advertShowing flag that showAdvert set is undone
        // so the immediate skip goes through.
        advertShowing = false;
        skipOverImmediately();
    }

    /**
     * 使用自定义的跳过按钮
     */
    private void useCustomCountdownButton(ViewGroup viewGroup, boolean isSupportSkip, final TTSplashAd ad) {
        // When skipping is supported, the SDK countdown is turned off and this CountdownView's
        // 5-second end, or a tap on it, is what leaves the splash.
        if (!isSupportSkip) {
            return;
        }
        //禁用SDK自带的倒计时
        ad.setNotAllowSdkCountdown();
        //自定义倒计时按钮
        CountdownView mCountdownView = new CountdownView(this);
        // These layout rules only work inside a RelativeLayout, which rl_content is.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Margins are in pixels, not dp.
        layoutParams.rightMargin = 20;
        layoutParams.topMargin = 20;

        mCountdownView.setLayoutParams(layoutParams);
        //倒计时开始
        mCountdownView.startCountDown();
        //点击跳过逻辑
        mCountdownView.setOnClickListener(v -> {
            // Both the tap and the countdown's end call skip() directly, not through skipOver, so
            // neither the foreground nor the pending-skip checks apply, and isSkipIng stays false.
            ad.startClickEye();
            skip();
        });
        // The listener is set after startCountDown, so onStart was never delivered. onEnd still
        // arrives because CountdownView reads the listener when time runs out.
        mCountdownView.setCountdownListener(new CountdownView.CountdownListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onEnd() {
                //自定义的按钮回调
                ad.startClickEye();
                skip();
            }
        });
        if (viewGroup != null) {
            // Attaching the view here is what lets its timer be cancelled on detach. If the
            // container is removed, onEnd never fires.
            viewGroup.addView(mCountdownView);
        }
    }

    /**
     * 设置透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, so it is
            // cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN draws the content under the status bar, and LAYOUT_STABLE keeps
            // the insets from changing when system bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // This flag is required for setStatusBarColor to apply.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat a colour cannot be set, so a translucent bar is used instead.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
