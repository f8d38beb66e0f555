/*
 * Drives the payment and login entry points the native game calls, on a GameActivity started by
 * Robolectric, and checks what each one sends back to the native side. Native callbacks are seen
 * through a Cocos2dxGLSurfaceView subclass that records every Runnable handed to queueEvent.
 * nextEvent pumps the main looper until a new one appears, and arg pulls out the values that
 * Runnable captured. setUp resets static state (the CYLogin instance, the pending verification,
 * the last SMS) and points Constants.IP_ADDRESS at a fresh StandInServer, so no test sees another
 * test's results.
 */
package com.cybelix.game.client.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.internal.telephony.ISms;
import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.zhajinhua.GameActivity;
import com.cybelix.game.client.payment.login.CYLogin;
import com.cybelix.game.client.payment.provider.CYPaySDK;
import com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.component.CYBetChangeAccountActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetRegisterActivity;
import com.zenlanor.gamecenter.sdk.component.CYBetUpdateAccountActivity;
import com.zenlanor.gamecenter.sdk.constant.Constants;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The payment and login exports as the native game calls them, on the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJavaExportsTest {
    /**
     * Provider id used for both the login and the payment lookups in these tests.
     */
    private static final int CYPAY = 1; // payment.json: "1" is PayOrder_CYPay
    /**
     * Appended by queueEvent, which can run off the test thread, while nextEvent polls it; a
     * CopyOnWriteArrayList lets the polling loop read it while it grows.
     */
    private final List<Runnable> events = new CopyOnWriteArrayList<>();
    /**
     * Index of the next unread entry in events; nextEvent advances it, so every native call is
     * read once and in queue order.
     */
    private int consumed;
    private GameActivity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so requests received earlier do not carry over.
        server = new StandInServer(0);
        // Nulling the static instance keeps login state from an earlier test from being reused.
        Field login = CYLogin.class.getDeclaredField("instance");
        login.setAccessible(true);
        login.set(null, null);
        PayOrderManager.pendingVerify = null;
        // Clearing the last recorded multipart message lets the failed-pay test assert that
        // nothing was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // setup() runs the activity through create, start and resume, which is where the providers
        // and the SDK get set up.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Set after the activity is built, so only calls made from here on go to this test's
        // server.
        Constants.IP_ADDRESS = server.url();
        // The GL view records each event it hands to the native stand-in, then runs it.
        new Cocos2dxGLSurfaceView(activity) {
            @Override
            public void queueEvent(Runnable r) {
                events.add(r);
                // The event is recorded before super runs it, so nextEvent still sees it if
                // running it throws.
                super.queueEvent(r);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The value a queued native call captured, e.g. arg(event, "resultCode"); nested events reach it through this$0. */
    private static Object arg(Object event, String name) throws Exception {
        // An anonymous class holds each captured local in a field named val$ followed by the
        // local's name.
        try {
            Field field = event.getClass().getDeclaredField("val$" + name);
            field.setAccessible(true);
            return field.get(event);
        } catch (NoSuchFieldException e) {
            // A value captured by an enclosing anonymous class is reached through this$0, and the
            // lookup recurses outward. A class with neither field makes getDeclaredField throw
            // NoSuchFieldException out of the test.
            Field outer = event.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            return arg(outer.get(event), name);
        }
    }

    private Runnable nextEvent() throws InterruptedException {
        // Waits for one event beyond those consumed. It makes up to 500 rounds, each advancing the
        // looper clock by 100 ms and sleeping 20 ms of real time so background work such as server
        // requests can progress. That is at most 50 s of looper time and about 10 s of real time.
        for (int i = 0; i < 500 && events.size() <= consumed; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop so a timeout fails with a message rather than an
        // IndexOutOfBoundsException from get.
        if (events.size() <= consumed) {
            fail("no native call");
        }
        // The cursor moves on, so a second call waits for a further native call.
        return events.get(consumed++);
    }

    @Test
    public void setupRegistersProvidersAndInitialisesTheSdk() {
        // Both maps are keyed by provider id and hold the implementing classes, not instances.
        assertEquals(CYLogin.class, PaymentJavaExports.mPaymentLoginListener.get(CYPAY));
        assertEquals(CYPaySDK.class, PaymentJavaExports.mPaymentImpleListener.get(CYPAY));
        assertEquals(1, PaymentJavaExports.mPaymentImpleListener.size()); // the SMS sentinel "0" is skipped
        // Setup also initialised the SDK with the client id, the app key and a push sender id, the
        // last of which is kept in preferences.
        assertEquals("teenpatti", CYBetController.sClientId);
        assertSame(activity, CYBetController.sActivity);
        assertEquals("teenpatti-key", CYLogin.appKey);
        assertEquals("teenpatti-push", CYBetGCMPushManager.restoreFromPreference(CYBetGCMPushManager.KEY_SENDER_ID, activity));
        // The last child of the content view must be the RelativeLayout added during setup, left
        // GONE.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View like = content.getChildAt(content.getChildCount() - 1);
        assertTrue(like instanceof RelativeLayout);
        assertEquals(View.GONE, like.getVisibility());
    }

    @Test
    public void supportedProvidersByCarrierAndSelectionDialogAnswerNative() throws Exception {
        // With default settings only CYPAY is reported, and Dpay reports no providers.
        assertArrayEquals(new int[] {CYPAY}, PaymentJavaExports.getDeviceSupportedProviders());
        assertArrayEquals(new int[0], PaymentJavaExports.getDpaySupportedProviders());
        // SMS ids count only where the SIM's carrier lists them: 6 on China Mobile, 7 on none
        Field settings = CommonSettings.class.getDeclaredField("mProperties");
        settings.setAccessible(true);
        ((Properties) settings.get(CommonSettings.getSharedInstance())).setProperty("payment_sms_provider", "6|7");
        // Only 6 is on the China Mobile list, so once the SIM operator below is set, 6 is reported
        // and 7 is dropped; SMS ids come before CYPAY in the result.
        PayOrderManager.mChinaMobelProviders = new ArrayList<>(Arrays.asList(6));
        shadowOf((TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        assertArrayEquals(new int[] {6, CYPAY}, PaymentJavaExports.getDeviceSupportedProviders());
        // Resetting the static list keeps later tests free of China Mobile providers.
        PayOrderManager.mChinaMobelProviders = null;

        // The dialog is built through the main looper, and idle() runs that work so the dialog
        // exists before it is read.
        PaymentJavaExports.selectProvider(new int[] {CYPAY}, new BuyInfo("A1", 42, "chips", "Chips", 0.99, "7"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PayOrder_CYPay", shadowOf(dialog).getItems()[0].toString());
        // Clicking item 0 sends that item's provider id to native through a queued event.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(CYPAY, arg(nextEvent(), "providerId"));

        // A null BuyInfo still opens the dialog; cancelling it sends 0 instead of a provider id.
        PaymentJavaExports.selectProvider(new int[] {CYPAY}, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(0, arg(nextEvent(), "providerId")); // Provider_Not_Selected
    }

    @Test
    public void loginFromNativeGoesThroughTheSdkToNative() throws Exception {
        PaymentJavaExports.onPlatformLogin(CYPAY); // first start: a guest login on the account service
        Runnable event = nextEvent();
        // The guest login goes through the SDK and the server; the access token handed to native
        // equals the client id.
        assertEquals(true, arg(event, "isLogined"));
        assertEquals(0, arg(event, "loginType")); // guest
        assertFalse(((String) arg(event, "uid")).isEmpty());
        assertEquals("teenpatti", arg(event, "accessToken"));
    }

    @Test
    public void accountCallsStartTheSdkScreensAndCancelReachesNative() throws Exception {
        // Switching opens the SDK's change-account screen, and idling lets its start be recorded.
        PaymentJavaExports.onPlatformSwitch(CYPAY);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CYBetChangeAccountActivity.class.getName(), started.getComponent().getClassName());
        // what the SDK screen answers when the player backs out
        CYBetChangeAccountActivity.sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity,
                new AuthorizationErrorCode("cancelled", AuthorizationErrorType.USER_CANCELED));
        Runnable event = nextEvent();
        assertEquals(false, arg(event, "isLogined"));
        assertEquals(CYPAY, arg(event, "loginType"));
        assertNull(arg(event, "uid"));

        // Register and update each start a screen, and logout starts none, so exactly two starts
        // are recorded.
        PaymentJavaExports.onPlatformRegister(CYPAY);
        PaymentJavaExports.onPlatformUpdate(CYPAY);
        PaymentJavaExports.onPlatformLogout(CYPAY); // asks nothing of the SDK
        shadowOf(Looper.getMainLooper()).idle();
        // the latest screen comes first
        assertEquals(CYBetUpdateAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CYBetRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // null confirms that logout started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tokenStoreLoginTypeAndExtras() throws Exception {
        // Nothing has been stored yet in this test.
        assertEquals("", PaymentJavaExports.readTokenFromFile());
        // The stored form joins the access and refresh tokens with '|', and writing also sets the
        // CYLogin access token.
        PaymentJavaExports.writeTokenToFile("acc-1", "ref-1");
        assertEquals("acc-1|ref-1", PaymentJavaExports.readTokenFromFile());
        assertEquals("acc-1", CYLogin.getInstance().getAccessToken());
        // CYPay.json in the app's files directory holds the saved login state, and the login type
        // reported to native must match it.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(activity.getFilesDir(), "CYPay.json").toPath())));
        assertEquals(saved.getInt("loginType"), PaymentJavaExports.onPlatformGetLoginType());

        PaymentJavaExports.trackThirdPartyLoginWithUid("u7");
        assertEquals("u7", CYBetController.getUID());
        // For CYPAY the extend string is ver:1, a third-party logout is required, and CYPAY is the
        // login provider.
        assertEquals("ver:1", PaymentJavaExports.getPaymentExtendStr(CYPAY));
        assertTrue(PaymentJavaExports.isNeedThirdLogout());
        assertEquals(CYPAY, PaymentJavaExports.getPaymentLoginProvider());
    }

    @Test
    public void activityResultsReachTheProviderOfTheirRequestCode() {
        // Each of the first two request codes is claimed by a registered provider, which returns
        // true even for a cancel; an unclaimed code returns false.
        assertTrue(PaymentJavaExports.onActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertTrue(PaymentJavaExports.onActivityResult(64206, Activity.RESULT_CANCELED, null));
        assertFalse(PaymentJavaExports.onActivityResult(1234, Activity.RESULT_OK, null));
    }

    @Test
    public void smsVerificationIsSentOnlyForPendingOk() throws Exception {
        // the SMS service of a phone (Robolectric has none): subscription 0, GSM format
        Field service = TelephonyManager.class.getDeclaredField("sISms");
        service.setAccessible(true);
        // The proxy goes into the static sISms field. Methods returning int answer 0, those
        // returning boolean answer false, and all others return null.
        service.set(null, Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null));
        // The number after the second ':' of the BuyInfo id becomes the SMS destination, and
        // pendingSecurityVerify keeps it as pendingVerify until a pay result arrives.
        PayOrderManager.pendingSecurityVerify(CYPAY, new BuyInfo("A1:x:5551234", 42, "chips", "Chips", 0.99, "7"));
        // A PendingOK result is passed to native and also sends the SMS, whose body starts with
        // P.S#, the client id, the BuyInfo value 42 and the order id.
        PaymentNativeExports.onPayFinishedSafe(CYPAY, PayOrderManager.PayOrder_Result_PendingOK);
        Runnable event = nextEvent();
        assertEquals(PayOrderManager.PayOrder_Result_PendingOK, arg(event, "resultCode"));
        TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).startsWith("P.S#teenpatti#42#A1:"));
        // The pending verification is cleared once the SMS has gone.
        assertNull(PayOrderManager.pendingVerify);
    }

    @Test
    public void payWithoutTokenEndsFailedAndDropsTheVerification() throws Exception {
        // No token was written in this test, so paying through CYPAY ends as Failed.
        PaymentJavaExports.payByProvider(CYPAY, new BuyInfo("B2:x:5550000", 42, "chips", "Chips", 0.99, "7"));
        Runnable event = nextEvent();
        assertEquals(CYPAY, arg(event, "providerId"));
        assertEquals(PayOrderManager.PayOrder_Result_Failed, arg(event, "resultCode"));
        // A failed pay drops the pending verification without sending any SMS, unlike PendingOK.
        assertNull(PayOrderManager.pendingVerify);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }
}
