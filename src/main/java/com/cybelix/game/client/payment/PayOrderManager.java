/*
 * Registers payment providers with PaymentJavaExports and answers provider queries from
 * configuration. configPaymentSetup registers the login provider's class, then the class of each
 * id in the '|'-separated SMS and third-party lists from CommonSettings. It then calls each
 * provider's configured onSDKInit. getSupportedProviders filters SMS providers by the device's
 * carrier, using lists that are cached lazily. pendingSecurityVerify and paymentSecurityVerify
 * share the static pendingVerify: the first stores an SMS built from an order, and the second
 * sends it when the same provider reports PendingOK.
 */
package com.cybelix.game.client.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.AppUtils;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.app.PaymentSetting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PayOrderManager
{
    /**
     * Splits lists such as "3|7|12". The backslash is needed because a bare | in a regex is
     * alternation and would match the empty string.
     */
    public static final Pattern PRODUCT_ID_SPLITTER = Pattern.compile("\\|");
    public static final Pattern ORDER_ID_SPLITTER = Pattern.compile(":");

    //
    // Result status
    //
    public static final int PayOrder_Result_Failed = 1;
    public static final int PayOrder_Result_OK = 0;
    public static final int PayOrder_Result_Cancelled = 2;
    public static final int PayOrder_Result_Unspecified = 3;
    /**
     * Pending and PendingOK share one value, a flag bit in the top byte, so result codes cannot
     * tell them apart.
     */
    public static final int PayOrder_Result_Pending = 0x1000000;    
    
    public static final int PayOrder_Result_PendingOK = 0x1000000;    
    /**
     * FlagMask keeps the top 8 bits and StatusMask the low 24. For example, 0x1000002 gives the
     * flag 0x1000000 and the status 2.
     */
    public static final int PayOrder_Result_FlagMask = 0xFF000000;
    public static final int PayOrder_Result_StatusMask = 0xFFFFFF;
    
    /**
     * Each list stays null until its getter first runs, then holds the cached ids.
     */
    public static ArrayList<Integer> mChinaMobelProviders = null ;
    public static ArrayList<Integer> mChinaUniconProviders = null ;
    public static ArrayList<Integer> mChinaTelcomProviders = null ;

    /**
     * Holds at most one verification; a newer pendingSecurityVerify replaces an older one.
     */
    static stVerifyContent pendingVerify = null;
    
    static boolean USE_LAN_IP = false;
    

    //          SparseArray为安卓系统提供的数据容器，与Map相似           
    static final SparseArray<PayOrderConfig> PAYORDER_CONFIGS = new SparseArray<PayOrderConfig>();

    /**
     * Returns null when no config is stored for provider_type.
     */
    public static final String getCallbackServer(int provider_type)
    {
        PayOrderConfig config = PAYORDER_CONFIGS.get(provider_type);
        return (config != null) ? config.callbackAddress : null;
    }

    public static final String getNotifyServer(int provider_type)
    {
        PayOrderConfig config = PAYORDER_CONFIGS.get(provider_type);
        return (config != null) ? config.notifyAddress : null;
    }

    /**
     * These lookups all delegate to the PaymentSetting singleton, keyed by provider type.
     */
    private static final String getLoginClassName(int provider_type)
    {
        return PaymentSetting.getSharedInstance().getLoginClassName(provider_type);
    }

    private static final String getPaymentClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getPaymentClassName(provider_type);
    }

    public static final String getOnResumeClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getOnResumeClassName(provider_type);
    }
    
    public static final String getOnDestroyClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getOnDestroyClassName(provider_type);
    }

    public static final String getOnPauseClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getOnPauseClassName(provider_type);
    }

    public static final String getExtendStrClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getExtendStrClassName(provider_type);
    }
    
    public static final String getOnActivityResultClassName(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getOnActivityResultClassName(provider_type);
    }
    
    public static final int getRequestCode(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getRequestCode(provider_type);
    }
    
    public static final int getRequestCodeAmount(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getRequestCodeAmount(provider_type);
    }

    public static final List getRequestCodeList(int provider_type)
    {
    	return PaymentSetting.getSharedInstance().getRequestCodeList(provider_type);
    }
    
    public static void configPaymentSetup()
    {
        PaymentJavaExports.clearPaymentListeners();

        //
        // Register login listener
        //
        int provider_id = CommonSettings.getSharedInstance().getPaymentLoginProvider();
        
        String login_class_name = getLoginClassName(provider_id);

        try
        {
            // An empty name skips login registration. A failed class load is printed, and payment
            // registration still goes on.
            if (!TextUtils.isEmpty(login_class_name))
            {
                Class login_class = Class.forName(login_class_name);
                PaymentJavaExports.addPaymentLoginListener(provider_id, login_class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        //
        // Register payment listeners
        //
        String payment_providers_str = CommonSettings.getSharedInstance().getPaymentSMSProviders();
        
        if (!TextUtils.isEmpty(payment_providers_str))
        {
            // For example, "5| 9" splits into "5" and " 9", and trim makes the second one 9.
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);

            // The try wraps the whole loop, so one bad token ends registration for every later
            // token in this list. Causes include a non-numeric id or a class that fails to load.
            try
            {
                for (String i : tokens)
                {
                    int provider_type = Integer.parseInt(i.trim());
                    
                    // Sentinel ids, looked up by name, are skipped rather than registered.
                    if (provider_type ==  PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected")
                        ||  provider_type == PaymentSetting.getSharedInstance().getProviderByName("Provider_InvalidPlatform")
                        )
                        continue;

                    Class payment_class = Class.forName(getPaymentClassName(provider_type));
                    PaymentJavaExports.addPaymentImpleListener(provider_type, payment_class);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        payment_providers_str = CommonSettings.getSharedInstance().getPaymentThirdProviders();
        
        if (!TextUtils.isEmpty(payment_providers_str))
        {
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);

            try
            {
                for (String i : tokens)
                {
                    int provider_type = Integer.parseInt(i.trim());
                    
                    if (provider_type ==  PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected")
                        ||  provider_type == PaymentSetting.getSharedInstance().getProviderByName("Provider_InvalidPlatform")
                        )
                        continue;

                    Class payment_class = Class.forName(getPaymentClassName(provider_type));
                    PaymentJavaExports.addPaymentImpleListener(provider_type, payment_class);
                    //
                    //非 sndk sdk host 支持多 provider的情况
                    //
                    if (provider_type ==  PaymentSetting.getSharedInstance().getProviderByName("PayOrder_Diandian"))
        			{
                    	int[] provider_sndk = PaymentSetting.getSharedInstance().getAllProviders("DpayProviders");
                        for(int j : provider_sndk)
                        	PaymentJavaExports.addPaymentImpleListener(j, payment_class);
        			}
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Runs after all listeners are registered.
        initPaymentSDK();
    }
    
    /**
     * Goes through third-party providers first, then SMS providers, and calls onSDKInit on each
     * one that has an init class. Unlike registration, sentinel ids are not skipped. Each call has
     * its own try, so one failing init does not stop the others.
     */
    private static void initPaymentSDK(){ //prepare something for sdk payment
        String payment_providers_str = CommonSettings.getSharedInstance().getPaymentThirdProviders();        
        if (!TextUtils.isEmpty(payment_providers_str)) {
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);
            for (String i : tokens) {
                int provider_type = Integer.parseInt(i.trim());
                String provider_init = PaymentSetting.getSharedInstance().getInitClassName(provider_type);

                if(!TextUtils.isEmpty(provider_init)){ //配置了初始化类时调用其onSDKInit
                    try {
                        Class c = Class.forName(provider_init);
                        // The init class must declare a static onSDKInit(int, Activity); it is
                        // invoked with a null receiver and the current GameActivityBase instance.
                        Method method = c.getMethod("onSDKInit", new Class[] { int.class, Activity.class });
                        method.invoke(null, provider_type, GameActivityBase.getInstance());
                    }catch(Exception e)  {
                        e.printStackTrace();
                    }
                }
            }
        }

        payment_providers_str = CommonSettings.getSharedInstance().getPaymentSMSProviders();
        if (!TextUtils.isEmpty(payment_providers_str)) {
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);
            for (String i : tokens) {
                int provider_type = Integer.parseInt(i.trim());
                String provider_init = PaymentSetting.getSharedInstance().getInitClassName(provider_type);

                if(!TextUtils.isEmpty(provider_init)){ //配置了初始化类时调用其onSDKInit
                    try {
                        Class c = Class.forName(provider_init);
                        Method method = c.getMethod("onSDKInit", new Class[] { int.class, Activity.class });
                        method.invoke(null, provider_type, GameActivityBase.getInstance());
                    }catch(Exception e)  {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the list from PaymentSetting's "MobelProviders" on the first call and returns the
     * same list afterwards.
     */
    public static ArrayList<Integer> getChinaMobelProviders()
    {
    	if(mChinaMobelProviders == null)
    	{
    		mChinaMobelProviders = new ArrayList<Integer>();
    		int[] providers = PaymentSetting.getSharedInstance().getAllProviders("MobelProviders");
    		for(int m : providers)
    			mChinaMobelProviders.add(m);
    	}
    		
    	return mChinaMobelProviders;
    }
    
    public static ArrayList<Integer> getChinaUniconProviders()
    {	
    	if(mChinaUniconProviders == null)
    	{  	
    		mChinaUniconProviders = new ArrayList<Integer>(); 		
    		int[] providers = PaymentSetting.getSharedInstance().getAllProviders("UniconProviders");
    		// Iterating int[] with Integer autoboxes each value; the result matches an int loop.
    		for(Integer m : providers)
    			mChinaUniconProviders.add(m);
    	}
    	
    	return mChinaUniconProviders;
    }
    
    public static ArrayList<Integer> getChinaTelcomProviders()
    {
    	if(mChinaTelcomProviders == null)
    	{
    		mChinaTelcomProviders = new ArrayList<Integer>();
    		int[] providers = PaymentSetting.getSharedInstance().getAllProviders("TelcomProviders");
    		for(Integer m : providers)
    			mChinaTelcomProviders.add(m);
    	}
    	return mChinaTelcomProviders;
    }
    
    /**
     * An SMS provider is kept only if the device's carrier matches and the id is in that carrier's
     * list. The else-if chain adds each token at most once. Third-party providers are kept unless
     * they are sentinels. Duplicates are not removed. For example, SMS "4|8" on China Mobile with
     * a Mobel list of {4} gives [4].
     */
    public static final int[] getSupportedProviders()
    {
        ArrayList<Integer> support_list = new ArrayList<Integer>();

        String payment_providers_str = CommonSettings.getSharedInstance().getPaymentSMSProviders();        
        if (!TextUtils.isEmpty(payment_providers_str))
        {        	
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);

            try
            {
                for (String i : tokens)
                {
                    int provider_id = Integer.parseInt(i.trim());
                    
                    if(AppUtils.isChinaMobile() && getChinaMobelProviders().contains(provider_id))
                    	support_list.add(provider_id);
                    else if(AppUtils.isChinaUnicon() && getChinaUniconProviders().contains(provider_id))
                    	support_list.add(provider_id);
                    else if(AppUtils.isChinaTelcom() && getChinaTelcomProviders().contains(provider_id))
                    	support_list.add(provider_id);                    
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        payment_providers_str = CommonSettings.getSharedInstance().getPaymentThirdProviders();
        
        if (!TextUtils.isEmpty(payment_providers_str))
        {
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);

            try
            {
                for (String i : tokens)
                {
                    int provider_type = Integer.parseInt(i.trim());
                    
                    if (provider_type ==  PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected")
                        ||  provider_type == PaymentSetting.getSharedInstance().getProviderByName("Provider_InvalidPlatform")
                        )
                        continue;

                    support_list.add(provider_type);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Unboxes the list into the int[] the caller receives; an empty or missing config gives a
        // zero-length array.
        int payorders[] = new int[support_list.size()];

        for (int i = 0; i < support_list.size(); i++)
        {
            payorders[i] = support_list.get(i);
        }

        return payorders;
    }

    /**
     * Parses the Dpay list with no sentinel or carrier filtering. A bad token is ignored silently
     * and ends parsing, so "2|x|5" returns [2].
     */
    public static final int[] getDpaySupportedProviders()
    {
        ArrayList<Integer> support_list = new ArrayList<Integer>();

        String payment_providers_str = CommonSettings.getSharedInstance().getDpayProviders();

        if (!TextUtils.isEmpty(payment_providers_str))
        {
            String[] tokens = PRODUCT_ID_SPLITTER.split(payment_providers_str);

            try
            {
                for (String i : tokens)
                {
                    int provider_type = Integer.parseInt(i.trim());
                    support_list.add(provider_type);
                }
            }
            catch (Exception e)
            {
            }
        }      

        int payorders[] = new int[support_list.size()];

        for (int i = 0; i < support_list.size(); i++)
        {
            payorders[i] = support_list.get(i);
        }

        return payorders;
    }

    //
    // Builds the verification SMS for an order id of the form <order id>:...:<number>.
    //
    public static void pendingSecurityVerify(int provider_type, BuyInfo info)
    {
        // Needs at least two parts; otherwise nothing is stored and any earlier pending
        // verification stays. For example, "A123:xyz:10658" gives the order id "A123" and the
        // number "10658", and the middle parts are ignored.
        String [] tokens = info.getOrderId().split(":");
        if (tokens.length < 2)
        {
            return;
        }

        String order_id = tokens[0];
        String security_text = tokens[tokens.length - 1];

        //
        // Store a pending verify. Once, we receive the callback from this type
        // we will verify it.
        //
        pendingVerify = new stVerifyContent();
        pendingVerify.number = security_text;
        pendingVerify.provider = provider_type;
        // Builds "P.S#<app id>#<player id>#<order id>". %d requires getPlayerId to return an
        // integer type, or String.format throws.
        pendingVerify.msg = String.format("P.S#%s#%d#%s", CommonSettings.getSharedInstance().getPaymentNotifyAppId(), info.getPlayerId(), order_id);

        String desc_text = AppUtils.getAppName(AppConfig.getInstance().getAppContext());
        // Appends a notice that names the app, taken from the application context.
        String items =  String.format(":本条为%s安全支付验证短信，不会产生任何额外费用。", desc_text);
        pendingVerify.msg +=items;        
    }

    /**
     * Acts only when the pending entry belongs to this provider. The SMS is sent only for a result
     * exactly equal to PendingOK, so a value with other status bits, such as 0x1000001, does not
     * send. For any result from that provider, the entry is then dropped.
     */
    public static void paymentSecurityVerify(int provider_type, int resultCode)
    {
        if (pendingVerify == null || pendingVerify.provider != provider_type)
            return;

        if (resultCode == PayOrder_Result_PendingOK)
        {        	
            AppUtils.sendSMS(AppConfig.getInstance().getAppContext(), 1, pendingVerify.number,pendingVerify.msg);            
        }

        pendingVerify = null;
        return;
    }

    /**
     * Destination number, provider id and message text for one SMS that waits to be sent.
     */
    static class stVerifyContent
    {
    	public int provider;
    	public String number;
    	public String msg;    	
    }

    /**
     * Immutable pair of server addresses for one provider, read by getCallbackServer and
     * getNotifyServer.
     */
    static final class PayOrderConfig
    {
        public final String callbackAddress;
        public final String notifyAddress;
        PayOrderConfig(String callbackAddress, String notifyAddress)
        {
            this.callbackAddress = callbackAddress;
            this.notifyAddress = notifyAddress;
        }
    }
}
