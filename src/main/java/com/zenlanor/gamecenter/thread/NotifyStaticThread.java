/*
 * Runs a background loop that polls Google Play in-app billing for owned purchases. While the
 * helper is null, it fetches the public key, starts billing setup and retries every 5 seconds.
 * Once a helper exists, it queries the inventory every 20 seconds and passes each SKU's purchase
 * to processPurchase. The owning NotifyThread holds all the shared state: the helper, the run flag
 * and the context. onDestroy ends the loop by clearing the flag, and notifyOrderInfo cuts a sleep
 * short with an interrupt.
 */
package com.zenlanor.gamecenter.thread;

import android.text.TextUtils;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.googleinapp.utils.IabHelper;
import com.zenlanor.gamecenter.googleinapp.utils.IabResult;
import com.zenlanor.gamecenter.googleinapp.utils.Inventory;
import com.zenlanor.gamecenter.googleinapp.utils.Purchase;
import com.zenlanor.gamecenter.googleinapp.utils.SkuDetails;

import java.util.Map;

class NotifyStaticThread extends Thread {
    final NotifyThread notifyThread;

    NotifyStaticThread(NotifyThread notifyThread) {
        this.notifyThread = notifyThread;
    }

    @Override
    public void run() {
        CYLog.e("sendInfoToServer", "run");
        // Setting the flag here means a value cleared before the thread started is overwritten, so
        // only onDestroy called during the loop stops it.
        notifyThread.mIsThreadRun = true;
        while (notifyThread.mIsThreadRun) {
            CYLog.e("sendInfoToServer", " thread id" + Thread.currentThread().getId());

            if (notifyThread.mHelper == null) {
                String publicKey = notifyThread.getPublicKey();
                CYLog.e("sendInfoToServer", "onIabSetupFinished publicKey:"
                        + publicKey);
                // When no key can be obtained, setup is skipped and the loop simply waits and
                // tries again.
                if (!TextUtils.isEmpty(publicKey)) {
                    try {
                        notifyThread.mHelper = new IabHelper(notifyThread.context, publicKey);
                        notifyThread.mHelper
                                .startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                    @Override
                                    public void onIabSetupFinished(IabResult result) {
                                        CYLog.e("sendInfoToServer",
                                                "onIabSetupFinished result:"
                                                        + result);
                                        if (result.isSuccess()) {
                                            if (CYLog.isDebug()) {
                                                notifyThread.mHelper
                                                        .enableDebugLogging(true);
                                            }
                                        } else {
                                            // Clearing the helper after a failed setup sends the
                                            // next pass back through key lookup and setup.
                                            notifyThread.mHelper = null;
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyThread.mHelper = null;
                    }
                }
                // An interrupt from notifyOrderInfo only ends this wait early, and the loop keeps
                // running.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    CYLog.e("NotifyThread", "broken");
                }
                continue;
            }
            try {
                CYLog.e("sendInfoToServer", "queryInventory");
                // Passing true asks for SKU details as well, with no extra SKUs named.
                Inventory inventory = notifyThread.mHelper.queryInventory(true, null);
                CYLog.e("sendInfoToServer", "queryInventory" + inventory);

                for (Map.Entry<String, SkuDetails> entry : inventory
                        .getSkuMap().entrySet()) {
                    SkuDetails skuDetails = inventory.getSkuDetails(entry
                            .getValue().getSku());
                    CYLog.e("sendInfoToServer", " " + skuDetails);

                    String sku = entry.getValue().getSku(); // 商品Id

                    // This is null when the SKU has no owned purchase, and processPurchase then
                    // does nothing.
                    Purchase purchase = inventory.getPurchase(sku);
                    notifyThread.processPurchase(purchase, skuDetails);

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // Twenty seconds pass between inventory polls unless an interrupt wakes the thread
                // sooner.
                Thread.sleep(1000 * 20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CYLog.e("NotifyThread", "broken");
            }

        }
    }
}
