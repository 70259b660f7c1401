/*
 * Hosts the game's web page in a WebView and links it to native features through a JavaScript
 * bridge. The page calls registered handlers for platform, network type, sharing, payment and
 * sound, and gets JSON replies through each handler's callback. A draggable floating button snaps
 * to a screen edge when released and opens a pop-up menu for back, reload, share and settings. A
 * "pay" call flows into purchase(), which builds a request from User state and launches the unipay
 * plugin. The plugin's callbacks store results in static fields and post to handler, which replies
 * to the saved ProductItem. A first-run intro overlay or a cookie-backed page load follows
 * creation.
 */
package com.tencent.tmgp.birdq;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tmgp.birdq.capricorn.MenuPopWindow;
import com.tencent.tmgp.birdq.utils.MyUtils;
import com.tencent.tmgp.birdq.utils.SoundManager;
import com.tencent.tmgp.birdq.utils.SoundObject;
import com.tencent.tmgp.birdq.utils.WVersionManager;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also registered for WX SDK callbacks through IWXAPIEventHandler; onReq and
 * onResp take no action for any request type or error code.
 */
@SuppressLint({ "NewApi", "JavascriptInterface", "ClickableViewAccessibility" })
public class Main extends MyActivity implements IWXAPIEventHandler {
    private static final String TAG = "Main Activity";

    // Created in initWebView, so onCreate must call initWebView before registerHandle, which
    // registers every page-facing handler on it.
    private WebViewJavascriptBridge bridge;

    // True from the moment showIntroView's runnable runs until the end of userDidIntroduced.
    public static boolean isIntroducing = false;

    private WebView mWebView;

    private RelativeLayout loadError;
    private ProgressBar spinner;

    private PopupWindow mpopupWindow;

    // Set in onCreate and read by weixinShare and the "pay" handler; it is assigned after
    // initWebView and initMenu have already run.
    public static Main activity;

    // Holds the intent that launched the activity, as read in onCreate.
    public static Intent it;

    private ImageView logo;

    private ShareObject shareObject;


    private View loadingBGView;
    private ImageView introImageView;

    // URL that load() opens. onCreate takes it from the "hashURL" extra only when that URL has the
    // same origin as Constants.BASE_URL, and otherwise uses BASE_URL.
    String hashURL;

    // Latest pay request from the page. Each "pay" call replaces it, so handler only ever replies
    // to the most recent request.
    ProductItem currentProductItem;

    Button arcMenu;

    // Display size in pixels, with 50 pixels taken off the height; passed to MenuPopWindow and to
    // checkLayout when the button is released.
    private int screenWidth;
    private int screenHeight;

    // Button position captured at ACTION_DOWN, compared during ACTION_MOVE to tell a drag from a
    // tap.
    private int viewX;
    private int viewY;

    // Intro overlay; looked up again by showIntroView and userDidIntroduced, and checked by
    // myOnTouchListener.
    private View blackBgView;

    // Becomes true once a drag moves the button more than 5 pixels from where it was pressed. The
    // snap animation's end listener reads it: if true it clears it and shows no menu, if false it
    // opens the menu, so only a tap opens the menu.
    private Boolean isActionMove = false;

    private MenuPopWindow menuPop = null;

    // Record which edge checkLayout snapped to; they are passed on to MenuPopWindow.showXMenu and
    // showYMenu.
    Boolean isActionX = false;
    Boolean isActionY = false;


    RelativeLayout rl;
    // Size of the root layout, captured in onWindowFocusChanged. Both are 0 until the window first
    // gains focus, and the drag code clamps against them.
    private int containerHeight;
    private int containerWidth;

    // Drag listener attached to the intro overlay in showIntroView; it moves the touched view by
    // changing its layout margins instead of its x and y.
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        // Raw screen coordinates of the previous event, used to compute each move delta.
        int prevX, prevY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RelativeLayout.LayoutParams par=(RelativeLayout.LayoutParams)
                    v.getLayoutParams();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    prevX=(int) event.getRawX();
                    prevY=(int) event.getRawY();
                    // Sets negative bottom and right margins of twice the view's size so that
                    // increasing the top and left margins moves the view instead of shrinking it
                    // against the parent's edge.
                    par.bottomMargin= -2*v.getHeight();
                    par.rightMargin= -2*v.getWidth();
                    v.setLayoutParams(par);
                    // Any touch on the overlay while it is showing ends the intro and triggers the
                    // page load.
                    if (blackBgView.isShown()) {
                        userDidIntroduced();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Applies the finger's movement since the last event. Example: prevY 100 and
                    // raw Y 130 add 30 to topMargin, and prevY becomes 130.
                    par.topMargin+=(int) event.getRawY() - prevY;
                    prevY=(int) event.getRawY();
                    par.leftMargin+=(int) event.getRawX() - prevX;
                    prevX=(int) event.getRawX();
                    v.setLayoutParams(par);
                    break;
                // On release the last delta is applied but prevX and prevY are left alone, because
                // the next ACTION_DOWN resets them.
                case MotionEvent.ACTION_UP:
                    par.topMargin+=(int) event.getRawY() - prevY;
                    par.leftMargin+=(int) event.getRawX() - prevX;
                    v.setLayoutParams(par);
                    break;
                // Other actions are not consumed, so the view's own handling still sees them.
                default:
                    return false;
            }
            return true;
        }
    };

    private ShareObject tempShareObject;

    // Passed to shareToQQ and shareToQzone. All three callbacks are empty, so share results never
    // reach the page from here; the page's reply is sent earlier, in the share menu's click
    // handlers.
    IUiListener qqShareListener = new IUiListener(){
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
        }
        @Override
        public void onError(UiError e) {
        }
    };

    // Pay request fields. setParams fills them from User and WGPlatform, and purchase() copies
    // them into the UnipayGameRequest.
    private String userId = "";
    private String userKey = "";
    private String sessionId = ""; // "hy_gameid","openid"
    private String sessionType = ""; // "kp_actoken","wc_actoken"
    private String zoneId = ""; // 游戏服的区ID
    // setParams sets this to "60"; purchase() then replaces it with totalPrice from the page's
    // data, and the success reply sends it back as totalPrice.
    private String saveValue = ""; // 购买数量(个数)
    private String pf = ""; // 平台信息
    private String pfKey = ""; // pf校验信息
    private String acctType = ""; // 账户类型
    private String tokenUrl = ""; // 获取access_token的url

    // Drawable id and its PNG bytes, sent with each pay request as the item's image.
    private int resId = 0;
    private byte[] appResData = null; // 道具的图片，支持png,jpg
    private UnipayPlugAPI unipayAPI = null;

    // Latest pay result, starting at -100. The plugin callback stubs write these and post a
    // message; handler reads them on the thread that created it, the activity's own thread.
    private static int retCode = -100;
    private static int payState = -100;
    private static int provideState = -100;
    private static int saveNum = -100;
    private static String retMessage = "";

    /**
     * Handles the pay result and reports it to the web page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply goes through the saved pay request's callback; if the page has never
            // called "pay", nothing is sent.
            ProductItem productItem = Main.this.currentProductItem;
            try {
                if (productItem != null) {
                    JSONObject ob = new JSONObject();
                    // Filled by WGGetLoginRecord and used only for its open_id in the reply.
                    LoginRet lr = new LoginRet();
                    WGPlatform.WGGetLoginRecord(lr);

                    // retCode 0 takes the success path, and -2, -1, 2 or 3 take the failure path
                    // with code 1. Any other value, including the initial -100, sends no reply and
                    // only logs.
                    switch (retCode) {
                        case 0:
                            // Success is reported only when payState is also 0; otherwise this
                            // case sends nothing.
                            if (payState == 0 && payState == 0) {
                                ob.put("code", 0);
                                ob.put("msg", retMessage != null ? retMessage : "pay success");
                                // totalPrice here is the requested amount string that purchase()
                                // set, not a count reported by the plugin.
                                ob.put("totalPrice", saveValue);

                                // WX logins report loginType 1 with the pay token, and QQ logins
                                // report loginType 2 with the access token. Any other login type
                                // omits loginType, appid and accessToken.
                                if (User.getInstance().userLoginType == UserLoginType.WX) {
                                    ob.put("loginType", 1);
                                    ob.put("appid", "YOUR_QQ_APP_ID");
                                    ob.put("accessToken",User.getInstance().payToken != null ? User.getInstance().payToken : "" );
                                } else if (User.getInstance().userLoginType == UserLoginType.QQ){
                                    ob.put("loginType", 2);
                                    ob.put("appid", "YOUR_QQ_APP_ID");
                                    ob.put("accessToken",User.getInstance().accessToken != null ? User.getInstance().accessToken : "" );
                                }
                                ob.put("pf", WGPlatform.WGGetPf(""));
                                ob.put("pfKey", WGPlatform.WGGetPfKey());
                                ob.put("openid", lr.open_id);

                                productItem.jsCallback.callback(ob.toString());
                            }
                            break;
                        case -2:
                        case -1:
                        case 2:
                        case 3:
                            // Binds the pay service again before building the failure reply.
                            unipayAPI.bindUnipayService();
                            ob.put("code", 1);
                            ob.put("msg", retMessage != null ? retMessage : "unknow error");
                            // On failure totalPrice is saveNum, the count the plugin reported, not
                            // the amount that was requested.
                            ob.put("totalPrice", saveNum);

                            if (User.getInstance().userLoginType == UserLoginType.WX) {
                                ob.put("loginType", 1);
                                ob.put("appid", "YOUR_QQ_APP_ID");
                                ob.put("accessToken",User.getInstance().payToken != null ? User.getInstance().payToken : "" );
                            } else if (User.getInstance().userLoginType == UserLoginType.QQ){
                                ob.put("loginType", 2);
                                ob.put("appid", "YOUR_QQ_APP_ID");
                                ob.put("accessToken",User.getInstance().accessToken != null ? User.getInstance().accessToken : "" );
                            }
                            // The failure reply also carries payToken, whatever the login type.
                            ob.put("payToken",User.getInstance().payToken != null ? User.getInstance().payToken : "" );
                            ob.put("pf", WGPlatform.WGGetPf(""));
                            ob.put("pfKey", WGPlatform.WGGetPfKey());
                            ob.put("openid", lr.open_id);

                            productItem.jsCallback.callback(ob.toString());
                            break;
                        default:
                            break;
                    }

                    // Logs the reply code, or -1 when the default branch left ob without a code.
                    Log.d(TAG, "支付返回:" + ob.optInt("code", -1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // Registered through setCallBack in onStart. It stores the result fields and posts message 0;
    // handler does not look at the message and reads the statics instead.
    IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {
        @Override
        public void UnipayNeedLogin() throws RemoteException {
            Log.i("UnipayPlugAPI", "UnipayNeedLogin");
        }

        @Override
        public void UnipayCallBack(int resultCode, int payChannel, int resultState, int providerState,
                                   int saveNumber, String resultMsg, String extendInfo) throws RemoteException {
            Log.i("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = " + resultCode + "\npayChannel = "
                    + payChannel + "\npayState = " + payState + "\nproviderState = "
                    + providerState + "\nsavetype = " + extendInfo);
            // retCode is not written here, so handler switches on whatever retCode was stored
            // before.
            retMessage = resultMsg;
            payState = resultState;
            provideState = providerState;
            saveNum = saveNumber;
            handler.sendEmptyMessage(0);
        }
    };

    // Passed to LaunchPay in purchase(), so it receives the result of each pay request launched
    // from the page.
    IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {
        // 将要拉起登陆
        @Override
        public void UnipayNeedLogin() throws RemoteException {
            Log.i("UnipayPlugAPI", "UnipayNeedLogin");
        }

        @Override
        public void UnipayCallBack(UnipayResponse response) throws RemoteException {
            Log.i("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = " + response.resultCode + "\npayChannel = "
                    + response.payChannel + "\npayState = " + response.payState + "\nproviderState = "
                    + response.provideState + "\nsavetype = " + response.extendInfo);
            // realSaveNum is what the failure reply later sends back as totalPrice.
            saveNum = response.realSaveNum;
            retCode = response.resultCode;
            retMessage = response.resultMsg;
            payState = response.payState;
            provideState = response.provideState;
            // Hands off to handler so that the JSON reply and the page callback run on the
            // activity's thread rather than the thread that delivered this result.
            handler.sendEmptyMessage(0);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout must be set before the lookups, the bridge must exist
        // before registerHandle, and arcMenu must be found before initMenu attaches its listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rl = (RelativeLayout) findViewById(R.id.main);
        arcMenu = (Button) findViewById(R.id.arc_menu);
        initWebView();

        initMenu();

        activity = this;

        // The sound manager must be set up here, because the sound handlers registered below call
        // into sm.
        sm = SoundManager.getInstance();
        sm.setup(this);

        it = getIntent();

        // WX API instance kept in the api field; weixinShare creates and registers its own
        // instance instead.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        registerHandle();

        // Fills the pay fields from User at startup; purchase() calls setParams again, so each
        // request uses current values.
        setParams();

        new WVersionManager(this).checkVersion();

        // Runs before onPostCreate, which calls load(), so hashURL is always set by the time a
        // page loads. Example: an extra with the same scheme, host and port as BASE_URL is kept,
        // while one with a different host falls back to BASE_URL.
        hashURL = this.getIntent().getStringExtra("hashURL");
        if (hashURL == null || !isSameOrigin(hashURL, Constants.BASE_URL)) {
            hashURL = Constants.BASE_URL;
        }
    }

    private static boolean isSameOrigin(String url, String base) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        return target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(origin.getScheme())
                && target.getHost() != null
                && target.getHost().equalsIgnoreCase(origin.getHost())
                && target.getPort() == origin.getPort();
    }
    // Measures the screen, builds the pop-up menu and its click actions, and makes the floating
    // button draggable with snapping to an edge.
    private void initMenu() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;

        menuPop = new MenuPopWindow(this, screenWidth, screenHeight);
        initMenuOnClick();
        // Raises the button above the WebView in the shared layout so that it stays visible and
        // touchable.
        arcMenu.bringToFront();
        arcMenu.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY; // 记录移动的最后的位置

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: //按下事件，记录按下时手指在屏幕的位置的坐标
                            // Pressing the button while the intro image is visible ends the intro
                            // first.
                            if (introImageView != null &&
                                    introImageView.getVisibility() == View.VISIBLE) {
                                userDidIntroduced();
                            }

                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();

                            // Records where the button started so that ACTION_MOVE can measure the
                            // total drag distance.
                            viewX = (int)v.getX();
                            viewY = (int)v.getY();
                            break;

                    case MotionEvent.ACTION_MOVE:
                            // dx and dy are the previous position minus the current one, so they
                            // are positive when the finger moves left or up; subtracting them from
                            // the view position moves it with the finger.
                            float dx = lastX - event.getRawX();//计算偏移量
                            float dy = lastY - event.getRawY();

                            float nDyV = v.getY() - dy;// 移动后的位置
                            float nDxV = v.getX() - dx;
                            // Keeps the button inside the container. Example: container height
                            // 1000 and button height 100 clamp a target y of 950 to 870, and any
                            // negative y becomes 30.
                            if (nDyV < 0)              // 现保证不移出边框
                            {
                                nDyV = 30;
                            } else if (nDyV > containerHeight - v.getHeight()) {
                                nDyV = containerHeight - v.getHeight() - 30;
                            }

                            if (nDxV < 0) {
                                nDxV = 30;
                            } else if (nDxV > containerWidth - v.getWidth()) {
                                nDxV = containerWidth - v.getWidth() - 30;
                            }


                            // A zero-length AnimatorSet on "x" and "y" places the button at the
                            // clamped position right away.
                            ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "y", v.getY(), nDyV);
                            ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "x", v.getX(), nDxV);

                            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                            animatorSet.playTogether(animatorX, animatorY); //设置动画

                            animatorSet.setDuration(0);  //设置动画时间
                            animatorSet.start(); //启动

                            // The reference point is reset each move, so each delta covers only
                            // the latest step.
                            lastX = (int) event.getRawX();//从新记录移动的位置
                            lastY = (int) event.getRawY();

                            // Total offset from the pressed position. Once either axis goes past 5
                            // pixels, this gesture counts as a drag.
                            int vX = (int) (viewX - v.getX());
                            int vY = (int) (viewY - v.getY());

                            if (Math.abs(vX) > 5 || Math.abs(vY) > 5) {
                                isActionMove = true;
                            }
                            break;
                    // On release the button is snapped to the nearest edge, and the menu opens
                    // only if this was not a drag.
                    case MotionEvent.ACTION_UP: //放开时，检测剩余最短距离，自动移动到边缘
                            checkLayout(v, screenWidth, screenHeight);
                            break;
                }
                // Returning false lets the Button's own touch handling run too; because a Button
                // is clickable, it keeps receiving the move and up events.
                return false;
            }
        });
    }

    // Chooses an edge in a fixed order using the button's window position. Within 250 pixels of
    // the bottom it snaps down; within 250 of the top it snaps up; otherwise it goes to the right
    // edge if right of centre, else the left. Example: height 1870 and y 1700 leave 170, so it
    // snaps to the bottom at height minus button height minus 60.
    public void checkLayout(View arc, int width, int height) {
        //getLocationInWindow()  获取在整个窗口内的绝对坐标。
        //getLocationOnScreen()  获取在整个屏幕内的绝对坐标，这点和上面是有区别的

        int[] temp = new int[2];
        arc.getLocationInWindow(temp);
        //Y轴正方向为下
        if ((height - temp[1]) <= 250) {
            setLayoutY(arc, height - arc.getHeight()-60);
            isActionY = true;
        } else if ((height - (height - temp[1])) <= 250) {
            setLayoutY(arc, 30);
            isActionY = false;
        } else if (temp[0] > width / 2) {
            isActionX = false;
            setLayoutX(arc, width - arc.getWidth() - 30);
        } else {
            isActionX = true;
            setLayoutX(arc, 30);
        }
    }
    // Slides the button to x over 200 ms with y unchanged. When the slide ends it opens the menu
    // for that side, or, after a drag, it only clears isActionMove.
    public void setLayoutX(final View view, int x) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "y", view.getY(), view
                .getY());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "x", view.getX(), x);
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        animatorSet.playTogether(animatorX, animatorY);//设置动画
        animatorSet.setDuration(200);//设置动画时间
        animatorSet.start();//启动
        // The listener is added after start(), but the end callback still arrives because the
        // animation finishes on a later frame. Only the empty start callback can be missed.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                System.out.println("isActionMove=" + String.valueOf(isActionMove));
                if (isActionMove == false) {
                    menuPop.showXMenu(view, isActionX);
                } else {
                    isActionMove = false;
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
    // Same as setLayoutX but for the y axis; at the end it opens the menu with showYMenu.
    public void setLayoutY(final View view, int y) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "y", view.getY(), y);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "x", view.getX(), view.getX());
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        animatorSet.playTogether(animatorX, animatorY);//设置动画
        animatorSet.setDuration(200);//设置动画时间
        animatorSet.start();//启动
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                System.out.println("isActionMove=" + String.valueOf(isActionMove));
                if (isActionMove == false) {
                    menuPop.showYMenu(view, isActionY);
                } else {
                    isActionMove = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }
    // Each of the four menu items first plays a 400 ms shrink and fade. When that ends, it
    // dismisses the pop-up, resets the item and then runs its own action.
    private void initMenuOnClick() {
        menuPop.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Animation animation = bindItemAnimation(v, true, 400);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Deferring with a zero delay runs the action after the animation's end
                        // callback returns, so the animation is cleared outside that callback.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAllAnimationsEnd(v);
                                new Handler(MyApplication.mContext.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Navigates the WebView back one step in its own
                                            // history.
                                            mWebView.goBack();
                                        }
                                    });
                            }
                        }, 0);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }
        });

        menuPop.getBtnRefresh().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Animation animation = bindItemAnimation(v, true, 400);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAllAnimationsEnd(v);
                                // Refresh stops both sound channels and then calls load(), which
                                // sets the cookie again and reopens hashURL rather than the
                                // current page.
                                SoundManager.getInstance().stopBackSound();
                                SoundManager.getInstance().stopSound(null);
                                load();
                            }
                        }, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }
        });

        menuPop.getBtnShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Animation animation = bindItemAnimation(v, true, 400);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAllAnimationsEnd(v);

                                new Handler(MyApplication.mContext.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        // Builds five default share entries and a fresh
                                        // ShareObject with no page callback. The share targets'
                                        // click handlers then use randomShareObjects entries 1 to
                                        // 4.
                                        randomShareObjects = random(5);
                                        tempShareObject = new ShareObject();
                                        showSharePopMenu();
                                    }
                                });
                            }
                        }, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }
        });

        menuPop.getBtnSetting().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Animation animation = bindItemAnimation(v, true, 400);
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAllAnimationsEnd(v);
                                new Handler(MyApplication.mContext.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        // Opens the settings screen on top of this activity.
                                        Intent intent = new Intent(Main.this,
                                                SettingsActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }
        });
    }

    // Closes the menu and clears the fill-after fade so the item is visible again the next time
    // the menu opens.
    private void onAllAnimationsEnd(View view){
        menuPop.dismiss();
        view.clearAnimation();
        view.requestLayout();
    }

    // Builds the item animation and attaches it to the view; the caller still starts it and adds
    // the end listener.
    private Animation bindItemAnimation(View child, final boolean isClicked, long duration){
        final Animation animation = createItemDisapperAnimation(duration, isClicked);
        child.setAnimation(animation);
        return animation;
    }

    // Shrinks the view to 90 percent around its centre while fading it to fully transparent, with
    // deceleration. Fill-after keeps it hidden until clearAnimation is called.
    private static Animation createItemDisapperAnimation(final long duration, final boolean isClicked){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f,0.9f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation;
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);

        return animationSet;
    }

    // Sets up the WebView for the game page and creates the bridge that the page's handler calls
    // go through.
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.setBackgroundColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Software layer rendering on API level 11 and above.
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // The page sees the platform's default user agent followed by Constants.CUSTOM_USER_AGENT.
        webSettings.setUserAgentString(userAgent + Constants.CUSTOM_USER_AGENT);
        webSettings.setDomStorageEnabled(true);

        // UserServerHandler is passed to the bridge's constructor alongside this activity and the
        // WebView.
        bridge = new WebViewJavascriptBridge(this, mWebView, new UserServerHandler());
    }

    /**
     * when loaded page error, show reload view.
     */
    private void loadError() {
        // The Runnable is wrapped in a Thread but only handed to runOnUiThread, so its run()
        // executes on the UI thread and no new thread starts.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                loadError = (RelativeLayout) findViewById(R.id.loadError);
                loadError.setVisibility(View.VISIBLE);
                loadError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error view retries the load and hides the view.
                        load();
                        if (loadError != null) {
                            loadError.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        runOnUiThread(thread);
    }

    /**
     * when loading web page. show progress bar.
     */
    private void showNativeLoadingHUD(){
        // Must run on the UI thread; load() calls it before checking the session. It shows the
        // spinner, background and logo and hides any error view.
        spinner = (ProgressBar) findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);

        loadingBGView = findViewById(R.id.loadingBGView2);
        loadingBGView.setVisibility(View.VISIBLE);

        logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.VISIBLE);

        loadError = (RelativeLayout) findViewById(R.id.loadError);
        loadError.setVisibility(View.GONE);
    }

    private void hideNativeLoadingHUD(){
        // Posts to the main looper, so it can be called from any thread; each view is looked up
        // again and checked for null.
        new Handler(MyApplication.mContext.getMainLooper()).post(new Runnable() {
            public void run() {
                spinner = (ProgressBar) findViewById(R.id.progressBar);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }

                logo = (ImageView) findViewById(R.id.logo);
                if (logo != null) {
                    logo.setVisibility(View.GONE);
                }

                loadingBGView = findViewById(R.id.loadingBGView2);
                if (loadingBGView != null) {
                    loadingBGView.setVisibility(View.GONE);
                }
            }
        });
    }

    // Shows the dark overlay and intro image. Touching the overlay, clicking it or clicking the
    // image all end the intro through userDidIntroduced.
    private void showIntroView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isIntroducing = true;
                blackBgView = findViewById(R.id.blackBgView2);
                blackBgView.setVisibility(View.VISIBLE);
                blackBgView.setOnTouchListener(myOnTouchListener);
                blackBgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userDidIntroduced();
                    }
                });

                introImageView = (ImageView) findViewById(R.id.introImageView);
                introImageView.setVisibility(View.VISIBLE);
                introImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userDidIntroduced();
                    }
                });
            }
        });
    }

    // Ends the intro. It hides both views, stores KEY_IS_USER_INTRODUCED with a blocking commit so
    // later launches skip the intro, and then loads the page.
    public void userDidIntroduced() {
        blackBgView = findViewById(R.id.blackBgView2);
        blackBgView.setVisibility(View.GONE);

        introImageView = (ImageView) findViewById(R.id.introImageView);
        introImageView.setVisibility(View.GONE);

        MyAppPreference.getInstance().getmPreferences().edit()
                .putBoolean(Constants.KEY_IS_USER_INTRODUCED, true).commit();
        load();
        isIntroducing = false;
    }

    // Hides the loading views once the page has finished.
    public void onPageFinished(){
        hideNativeLoadingHUD();
    }

    // Hides the loading views and then shows the tappable error view, whose click retries load().
    public void onPageError(){
        hideNativeLoadingHUD();
        loadError();
    }

    // Loads the page only when User has a session id. It clears session cookies, sets S_ID for
    // BASE_URL and then loads hashURL. With no session id it just removes the loading views and
    // loads nothing.
    private void load() {
        showNativeLoadingHUD();

        String sid = User.getInstance().getSessionId();
        if (sid != null && !sid.isEmpty()) {
            Log.d(TAG, "si is set");

            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(mWebView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            // Example: a session id of "abc" gives "S_ID=abc ; Domain=" followed by
            // Constants.DOMAIN.
            String cookie = "S_ID=" + sid + " ; Domain=" + Constants.DOMAIN;
            cookieManager.setCookie(Constants.BASE_URL, cookie);
            cookieSyncManager.sync();

            cookie = cookieManager.getCookie(Constants.BASE_URL);
            // Logs only whether a cookie came back for BASE_URL, never its value.
            Log.d(TAG, "cookie set: " + (cookie != null));

            mWebView.loadUrl(hashURL);
        } else {
            Log.e(TAG, "SID 为空");
            hideNativeLoadingHUD();
        }
    }

    // Reads the raw exampleapp HTML resource into a string and shows it in the WebView as inline
    // data.
    private void loadUserClient() {
        InputStream is = getResources().openRawResource(
                R.raw.exampleapp);
        String exampleAppHTML = WebViewJavascriptBridge
                .convertStreamToString(is);
        mWebView.loadData(exampleAppHTML, "text/html", "UTF-8");
    }

    // Registers every handler the page can call by name. Each one gets the page's data string and
    // replies through jsCallback, which some handlers skip on certain paths.
    private void registerHandle() {
        bridge.registerHandler("getPlatform", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "getPlatform called:" + data);

                if (jsCallback != null) {
                    // The platform is always reported as "1".
                    jsCallback.callback("1");
                }
            }
        });

        bridge.registerHandler("getConn", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "getNetworkType called:" + data);

                if (jsCallback != null) {
                    // Reply looks like {"networkType": ...}, with the value MyUtils.getNetWorkType
                    // returns.
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("networkType", MyUtils.getNetWorkType(MyApplication.mContext));
                        jsCallback.callback(ob.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("gameBar", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "gameBar called:" + data);

                try {
                    // The share pop-up is shown before the data is parsed, so bad JSON still shows
                    // it but sends no reply.
                    if (data != null && !data.isEmpty()) {
                        showSharePopMenu();

                        JSONObject ob = new JSONObject(data);

                        // For a "share" request the four arrays are kept in static fields. The
                        // click handlers read indices 1 to 4, so each array needs at least five
                        // entries; a shorter one makes get throw JSONException, which is caught
                        // and leaves shareObject unchanged.
                        if ("share".equals(ob.getString("type"))) {
                            shareImages = ob.getJSONArray("image");
                            shareTitles = ob.getJSONArray("title");
                            shareSummarys = ob.getJSONArray("summary");
                            shareURLs = ob.getJSONArray("shareURL");

                            tempShareObject = new ShareObject();
                            // Keeping the callback makes the click handlers use the page's content
                            // instead of the random default entries.
                            tempShareObject.jsCallback = jsCallback;
                        }
                    } else {
                        JSONObject ob = new JSONObject();
                        ob.put("code", 1);
                        ob.put("msg", "data is null");
                        jsCallback.callback(ob.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridge.registerHandler("pay", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "gameBar called:" + data);

                if (data != null && !data.isEmpty()) {
                    ProductItem item = new ProductItem();
                    item.data = data;
                    item.jsCallback = jsCallback;

                    // Saved so that handler and didGotWXPayToken can reach the same request later.
                    currentProductItem = item;

                    if (User.getInstance().userLoginType == UserLoginType.WX) {
                        LoginRet lr = new LoginRet();
                        WGPlatform.WGGetLoginRecord(lr);

                        // A WX user whose login record is a WX login with flag 0 pays at once.
                        // Otherwise a pay token is requested, and didGotWXPayToken later calls
                        // purchase with currentProductItem.
                        if (lr.platform == WeGame.WXPLATID
                                && lr.flag == 0) {
                            purchase(currentProductItem);
                        } else {
                            AuthContext.getInstance().getWXPaytoken(activity);
                        }
                    } else {
                        // Any login type other than WX goes straight to purchase.
                        purchase(item);
                    }
                } else {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("code", 1);
                        ob.put("msg", "data is null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Empty data always gets a code 1 reply, even if building the JSON failed.
                        jsCallback.callback(ob.toString());
                    }
                }
            }
        });

    /*
    Webview(H5) Bridge - Android;
    Called from the web page to preload a sound.
    @params -
        bid : music id
        url : music url
        refresh
        loop
    */

        bridge.registerHandler("preloadSound", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "preloadSound called:" + data);
                //        reply: {"code":,msg:''}
                if (data != null && !data.isEmpty()) {
                    try {

                        // Each field is read in its own try, so a missing bid, url, refresh or
                        // loop is only logged and the SoundObject keeps its default for that
                        // field.
                        JSONObject ob = new JSONObject(data);
                        boolean ret = false;
                        SoundObject so = new SoundObject();
                        so.jsCallback = jsCallback;
                        try {
                            so.bid = ob.getInt("bid");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.url = ob.getString("url");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setRefresh(ob.getInt("refresh"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setLoop(ob.getInt("loop"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }

                        // Code 0 is sent only when preload returns true. On false no reply is sent
                        // from here, and the callback stays in the SoundObject handed to sm.
                        ret = sm.preload(so);
                        if (ret) {
                            JSONObject ob2 = new JSONObject();
                            try {
                                ob2.put("code", 0);
                                ob2.put("msg", "");
                            } catch (JSONException exxx) {
                                exxx.printStackTrace();
                            } finally {
                                jsCallback.callback(ob2.toString());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Data that is not valid JSON is answered with code 1 and the exception's
                        // text.
                        JSONObject ob = new JSONObject();
                        try {
                            ob.put("code", 1);
                            ob.put("msg", e.toString());
                        } catch (JSONException exx) {
                            exx.printStackTrace();
                        } finally {
                            jsCallback.callback(ob.toString());
                        }
                    }

                } else {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("code", 1);
                        ob.put("msg", "data is null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        jsCallback.callback(ob.toString());
                    }
                }
            }
        });

    /*
        Webview(H5) Bridge - Android;
        Called from the web page to play a local sound.
        @params -
            bid : music id
            url : music url
            refresh
            loop
        */

        bridge.registerHandler("playLocalSound", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "preloadSound called:" + data);
                //        reply: {"code":,msg:''}
                if (data != null && !data.isEmpty()) {
                    try {
                        // Fields are parsed the same way as in preloadSound; missing fields keep
                        // their defaults.
                        JSONObject ob = new JSONObject(data);
                        boolean ret = true;
                        SoundObject so = new SoundObject();
                        try {
                            so.bid = ob.getInt("bid");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.url = ob.getString("url");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setRefresh(ob.getInt("refresh"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setLoop(ob.getInt("loop"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }

                        so.jsCallback = jsCallback;
                        // Replies only on failure, with code 1 and "not preloaded yet ."; on
                        // success no reply is sent from here.
                        ret = sm.playLocalSound(so);
                        if (!ret) {
                            JSONObject ob2 = new JSONObject();
                            try {
                                ob2.put("code", 1);
                                ob2.put("msg", "not preloaded yet .");
                            } catch (JSONException exxx) {
                                exxx.printStackTrace();
                            } finally {
                                jsCallback.callback(ob2.toString());
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        JSONObject ob = new JSONObject();
                        try {
                            ob.put("code", 1);
                            // Malformed JSON is answered with the message "params is null".
                            ob.put("msg", "params is null");
                        } catch (JSONException exx) {
                            exx.printStackTrace();
                        } finally {
                            jsCallback.callback(ob.toString());
                        }
                    }
                } else {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("code", 1);
                        ob.put("msg", "data is null");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        jsCallback.callback(ob.toString());
                    }

                }
            }
        });

    /*
    Webview(H5) Bridge - Android;
    Called from the web page to play a local background sound.
    @params -
        bid : music id
        url : music url
        refresh
        loop
    */

        bridge.registerHandler("playLocalBackSound", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "preloadSound called:" + data);

                //        reply: {"code":,msg:''}
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject ob = new JSONObject(data);
                        SoundObject so = new SoundObject();
                        try {
                            so.bid = ob.getInt("bid");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.url = ob.getString("url");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setRefresh(ob.getInt("refresh"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }
                        try {
                            so.setLoop(ob.getInt("loop"));
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        }

                        so.jsCallback = jsCallback;
                        // Always replies once the data parses, with code 0 on success and 1 with
                        // "not preloaded yet ." otherwise. Empty or malformed data gets no reply.
                        boolean ret = sm.playLocalBackSound(so);

                        JSONObject ob2 = new JSONObject();
                        try {
                            ob2.put("code", ret ? 0 : 1);
                            ob2.put("msg", ret ? "" : "not preloaded yet .");
                        } catch (JSONException exxx) {
                            exxx.printStackTrace();
                        } finally {
                            jsCallback.callback(ob2.toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    /*
        Webview(H5) Bridge - Android;
        Called from the web page to stop the current sound.
        */

        bridge.registerHandler("stopSound", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "stopSound called:" + data);
                // The data is ignored, nothing is sent back, and the current effect sound is
                // stopped.
                sm.stopSound(null);
            }
        });

    /*
    Webview(H5) Bridge - Android;
    Called from the web page to stop the background sound.
    */

        bridge.registerHandler("stopBackSound", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Log.d(TAG, "stopBackSound called:" + data);
                // Stops the background track and sends no reply.
                sm.stopBackSound();
            }
        });
    }

    // The root layout has its final size once the window gains focus, so the drag limits are
    // captured here; they are refreshed each time focus returns.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.containerHeight = rl.getHeight();
            this.containerWidth = rl.getWidth();
        }
    }

    // Runs after onCreate, so hashURL is ready. A first launch shows the intro, whose dismissal
    // loads the page; later launches load at once.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        int[] location = new int[2];
        arcMenu.getLocationInWindow(location);

        if(!MyAppPreference.getInstance().getmPreferences()
                .getBoolean(Constants.KEY_IS_USER_INTRODUCED, false)) {
            showIntroView();
        } else {
            load();
        }
    }

    // Both branches pass the intent to WGPlatform.handleCallback, so every new intent is
    // forwarded, whether or not it comes from the hall.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forward the intent to MSDK, whether or not it comes from the hall
        if (WGPlatform.wakeUpFromHall(intent)) {
            WGPlatform.handleCallback(intent);
        } else {
            WGPlatform.handleCallback(intent);
        }

    }

    // Returns true without adding items, so the options menu has no entries.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Inflates a fresh share panel each time and shows it in one PopupWindow that is reused. The
    // four targets read content index 1 for qzoneRL, 2 for qqRL, 3 for wechatRL and 4 for
    // momentRL, then start the matching share call.
    private void showSharePopMenu() {
        View view = View.inflate(this, R.layout.share_popup_menu, null);

        RelativeLayout qqRL = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        RelativeLayout qzoneRL = (RelativeLayout) view.findViewById(R.id.share_to_wx_rl);
        RelativeLayout wechatRL = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        RelativeLayout momentRL = (RelativeLayout) view.findViewById(R.id.relativeLayout3);

        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });

        qzoneRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHARE TO QZone
                try {
                    // The page is told the share succeeded before any share is attempted.
                    JSONObject obj = new JSONObject();
                    obj.put("code", 0);
                    obj.put("msg", "分享成功");
                    if (tempShareObject != null) {
                        if (tempShareObject.jsCallback != null) {
                            tempShareObject.jsCallback.callback(obj.toString());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mpopupWindow.dismiss();
                }

                // Content supplied through "gameBar" is used when tempShareObject carries a page
                // callback; otherwise the random default entry at the same index is used.
                if (tempShareObject != null && tempShareObject.jsCallback != null) {
                    try {
                        final String title = shareTitles.get(1).toString();
                        final String url = shareURLs.get(1).toString();
                        final String image = shareImages.get(1).toString();
                        final String desc = shareSummarys.get(1).toString();
                        tempShareObject.shareImage = image;
                        tempShareObject.shareSummary = desc;
                        tempShareObject.shareTitle = title;
                        tempShareObject.shareURL = url;

                        shareObject = tempShareObject;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    shareObject = randomShareObjects[1];
                }

                // Scene 1 makes qqShare call shareToQzone.
                qqShare(1);
            }
        });

        qqRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHARE TO QQ
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 0);
                    obj.put("msg", "分享成功");
                    if (tempShareObject.jsCallback != null) {
                        tempShareObject.jsCallback.callback(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mpopupWindow.dismiss();
                }

                if (tempShareObject != null && tempShareObject.jsCallback != null) {
                    try {
                        final String title = shareTitles.get(2).toString();
                        final String url = shareURLs.get(2).toString();
                        final String image = shareImages.get(2).toString();
                        final String desc = shareSummarys.get(2).toString();
                        tempShareObject.shareImage = image;
                        tempShareObject.shareSummary = desc;
                        tempShareObject.shareTitle = title;
                        tempShareObject.shareURL = url;

                        shareObject = tempShareObject;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    shareObject = randomShareObjects[2];
                }

                // Scene 0 makes qqShare call shareToQQ with a single image URL.
                qqShare(0);
            }
        });
        wechatRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHARE TO WECHAT
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 0);
                    obj.put("msg", "分享成功");
                    if (tempShareObject.jsCallback != null) {
                        tempShareObject.jsCallback.callback(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mpopupWindow.dismiss();
                }

                if (tempShareObject != null && tempShareObject.jsCallback != null) {
                    try {
                        final String title = shareTitles.get(3).toString();
                        final String url = shareURLs.get(3).toString();
                        final String image = shareImages.get(3).toString();
                        final String desc = shareSummarys.get(3).toString();
                        tempShareObject.shareImage = image;
                        tempShareObject.shareSummary = desc;
                        tempShareObject.shareTitle = title;
                        tempShareObject.shareURL = url;

                        shareObject = tempShareObject;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    shareObject = randomShareObjects[3];
                }

                // Scene 0 is passed to weixinShare as the request scene.
                weixinShare(0);
            }
        });

        momentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 0);
                    obj.put("msg", "分享成功");
                    if (tempShareObject.jsCallback != null) {
                        tempShareObject.jsCallback.callback(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mpopupWindow.dismiss();
                }

                if (tempShareObject != null && tempShareObject.jsCallback != null) {
                    try {
                        final String title = shareTitles.get(4).toString();
                        final String url = shareURLs.get(4).toString();
                        final String image = shareImages.get(4).toString();
                        final String desc = shareSummarys.get(4).toString();
                        tempShareObject.shareImage = image;
                        tempShareObject.shareSummary = desc;
                        tempShareObject.shareTitle = title;
                        tempShareObject.shareURL = url;

                        shareObject = tempShareObject;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    shareObject = randomShareObjects[4];
                }

                // Scene 1 is passed to weixinShare as the request scene.
                weixinShare(1);
            }
        });

        // add animation to view
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));

        // init popup menu
        RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        // The sheet slides in from the bottom while the whole panel fades in.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_bottom_in));

        // The window is created once: full-screen, focusable and closed by an outside touch. The
        // background drawable is needed for outside touches to dismiss it on older platform
        // versions.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            // Bind view to window
            mpopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        // The content view is replaced on every call, so listeners from the previous panel are
        // dropped.
        mpopupWindow.setContentView(view);
        mpopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }
    // Share content sent by the page through "gameBar". These are static, so they outlive the
    // activity instance and are overwritten by each share request.
    static JSONArray shareImages;
    static JSONArray shareTitles;
    static JSONArray shareSummarys;
    static JSONArray shareURLs;

    // Cache of the default share content resource; random() reads it only on its first successful
    // call.
    static String json;
    private ShareObject[] randomShareObjects;

    // Sends shareObject through the QQ SDK: scene 0 calls shareToQQ with one image URL and scene 1
    // calls shareToQzone with a list of image URLs. Both set MyApplication.isShareing; any other
    // scene sends nothing. The pop-up is closed in every case.
    private void qqShare(int scene) {
        final Bundle params = new Bundle();
        params.putString("title", shareObject.shareTitle);
        params.putString("targetUrl", shareObject.shareURL);
        params.putString("summary", shareObject.shareSummary);
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        params.putString("appName", "鸟萌");
        if (scene == 0) {
            params.putString("imageUrl", shareObject.shareImage);
            AuthContext.getInstance().getTencent().shareToQQ(this, params, qqShareListener);
            MyApplication.isShareing = true;
        }

        if (scene == 1) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(shareObject.shareImage);
            params.putStringArrayList("imageUrl", list);
            AuthContext.getInstance().getTencent().shareToQzone(this, params, qqShareListener);
            MyApplication.isShareing = true;
        }

        mpopupWindow.dismiss();
        Log.d(TAG, "SHARE TO QQ:" + params.toString());
    }

    // Downloads and decodes the share image on a background thread, then builds and sends the WX
    // web page message on the UI thread. If the download fails the message is not sent. The
    // finally block closes the pop-up on every path.
    private void weixinShare(final int scene) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The image is fetched over the network here, off the UI thread, and the
                    // bitmap is turned into bytes for the thumbnail.
                    final byte[] imgData = MyUtils.bmpToByteArray(
                            BitmapFactory.decodeStream((InputStream) new URL(shareObject.shareImage).getContent()), true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IWXAPI api = WXAPIFactory.createWXAPI(Main.activity,
                                    "YOUR_WX_APP_ID", true);
                            api.registerApp("YOUR_WX_APP_ID");
                            // Without the WX app installed the user sees a toast and nothing is
                            // sent.
                            if (!api.isWXAppInstalled()) {
                                MyUtils.toastMessage(Main.activity, "请安装微信客户端");
                            } else {
                                // 初始化一个WXWebpageObject对象，填写分享的网页地址
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareObject.shareURL;
                                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = webpage;

                                msg.title = shareObject.shareTitle;
                                msg.description = shareObject.shareSummary;

                                msg.thumbData = imgData;

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // Example: at 1234 ms the transaction becomes "text1234".
                                req.transaction = buildTransaction("text");
                                req.message = msg;

                                req.scene = scene;
                                api.sendReq(req);

                                mpopupWindow.dismiss();
                                MyApplication.isShareing = true;
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("code", 0);
                                    obj.put("msg", "分享成功");
                                    // The page's callback, if there is one, gets a success reply
                                    // right after sendReq.
                                    if (shareObject.jsCallback != null) {
                                        shareObject.jsCallback.callback(obj.toString());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    mpopupWindow.dismiss();
                                }
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mpopupWindow.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    // Makes an id from the current time in milliseconds, prefixed with type unless type is null.
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private IWXAPI api;

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            default:
                break;
        }
    }

    // A new plugin instance is created and bound on each start, and onStop unbinds it. Since
    // purchase() uses unipayAPI, payments must happen between these two calls.
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("AndroidPaySample", "onStart");

        unipayAPI = new UnipayPlugAPI(this);
        unipayAPI.setCallBack(unipayStubCallBack);
        unipayAPI.bindUnipayService();
    }

    @Override
    protected void onPause() {
        // The page is told about the pause before the activity itself pauses.
        bridge.callHandler("applicationDidPaused");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The page is told about the resume before the superclass's onResume runs.
        bridge.callHandler("applicationDidResumed");
        super.onResume();
    }

    @Override
    protected void onStop() {
        unipayAPI.unbindUnipayService();
        super.onStop();
        Log.i("AndroidPaySample", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("AndroidPaySample", "onDestroy");
    }

    // Set in onCreate from the SoundManager singleton and used by all of the sound handlers.
    SoundManager sm;

    // Second half of the WX pay flow started by the "pay" handler. A null token is ignored;
    // otherwise the token is stored and persisted, then the saved request is purchased.
    public void didGotWXPayToken(String paytoken){
        if (paytoken != null) {
            User.getInstance().payToken = paytoken;
            User.getInstance().persist();
            purchase(currentProductItem);
        }
    }

    // Fills the pay fields from current User state. WX users get session "hy_gameid" with type
    // "wc_actoken", and QQ users get "openid" with "kp_actoken". Any other type keeps the previous
    // values, which start empty. zoneId, acctType and saveValue get fixed defaults.
    private void setParams() {
        userId = User.getInstance().openid;
        if (User.getInstance().userLoginType == UserLoginType.WX) {
            sessionId = "hy_gameid";
            sessionType = "wc_actoken";
        }
        if (User.getInstance().userLoginType == UserLoginType.QQ){
            sessionId = "openid";
            sessionType = "kp_actoken";
        }
        zoneId = "1";
        userKey = User.getInstance().payToken;
        pf = WGPlatform.WGGetPf("");
        pfKey = WGPlatform.WGGetPfKey();
        acctType = "common";
        saveValue = "60";

    }

    // Builds and launches one pay request: it refreshes the parameters, configures the plugin,
    // encodes the item image, copies the fields and sets saveValue from the page's totalPrice. The
    // result arrives later through unipayStubCallBackPro.
    void purchase(ProductItem productItem) {
        // default values,
        setParams();
        resId = R.drawable.sample_yuanbao;
        String discounttype = "InGame"; // 设置折扣类型，渲染
        unipayAPI.setEnv("release"); // 设置环境
        unipayAPI.setOfferId("YOUR_QQ_APP_ID");
        unipayAPI.setLogEnable(true); // 设置日志开关

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        appResData = baos.toByteArray();

        UnipayGameRequest request = new UnipayGameRequest();
        request.offerId = "YOUR_QQ_APP_ID";
        request.openId = userId;
        request.openKey = userKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        // 获取最新的pfKey
        String pfKey = WGPlatform.WGGetPfKey();
        String pf = WGPlatform.WGGetPf("");

        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.resId = R.drawable.sample_yuanbao;

        request.resData = appResData;
        request.isCanChange = false;

        try {
            // Example: data {"totalPrice":120} gives "120". If totalPrice is missing or not a
            // number, saveValue stays "60" from setParams.
            saveValue = String.valueOf(new JSONObject(productItem.data).getInt("totalPrice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.saveValue = saveValue;
        request.mpInfo.discountType = discounttype;
        request.extendInfo.unit = "码";

        // The open key is written as "***" so it never reaches the log.
        Log.i("TencentPay", "userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType====" + userId + ","
                + "***" + "," + sessionId + "," + sessionType + "," + zoneId + "," + pf + "," + pfKey + ","
                + acctType);

        unipayAPI.LaunchPay(request, unipayStubCallBackPro);
    }

    // Copies a JSON array into strings with optString, so non-string values are converted and null
    // entries become empty strings. Example: ["a",1] gives {"a","1"}.
    public static String[] getStringArray(JSONArray array){
        /*
         定义字符数组
        */
        String [] result = null;

        /*
         jsonArr的大小
        */
        int length = array.length();

        if(array !=null ){
            result =new String[length];
            for(int i=0;i<length;i++){
                result[i] = array.optString(i);
            }
        }
        return result;
    }

    // Builds size default share entries from the raw resource. Titles and images are shuffled
    // independently, URLs keep their order, and every entry shares the first description. An
    // IOException on the first read or a JSONException returns null.
    private static ShareObject[] random(int size) {

        if (json == null) {
            InputStream is;
            try {
                is = MyApplication.mContext.getCurrentActivity().getResources()
                        .openRawResource(R.raw.default_share_content);
                // The whole resource is read with a single read() into a buffer sized by
                // available().
                int size2 = is.available();
                byte[] buffer = new byte[size2];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        ShareObject[] result = null;
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                result = new ShareObject[size];

                String[] titles = getStringArray(jo.getJSONArray("title"));

                List<String> list = Arrays.asList(titles);
                // Arrays.asList writes through to the array, so shuffling the list reorders titles
                // itself; the copy back keeps that order.
                Collections.shuffle(list);
                list.toArray(titles);

                String[] images = getStringArray(jo.getJSONArray("img"));
                list = Arrays.asList(images);
                Collections.shuffle(list);
                list.toArray(images);

                String desc = getStringArray(jo.getJSONArray("desc"))[0];

                String[] urls = getStringArray(jo.getJSONArray("shareURL"));

                // titles, img and shareURL each need at least size entries; fewer makes this loop
                // throw ArrayIndexOutOfBoundsException, which the JSONException catch does not
                // handle.
                for (int i = 0; i < size; i++) {
                    ShareObject so = new ShareObject();
                    so.shareImage = images[i];
                    so.shareTitle = titles[i];
                    so.shareSummary = desc;
                    so.shareURL = urls[i];
                    result[i] = so;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    // Handler passed to the bridge's constructor. It logs the message and, when a callback is
    // given, replies with a fixed string.
    class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
            Log.d("test", "Received message from javascript: " + data);

            if (jsCallback != null) {
                jsCallback.callback("Java said : init success!!!");
            }
        }
    }
}
