/*
 * Billing stand-in (stubs/sdk): the outside payment services a recharge is handed to (WeChat Pay,
 * Alipay) can't be reached, so this plain stand-in takes their place. It answers every payment
 * unpaid; only a test's own call to setPaid(true) makes it answer paid, and then, as a payment
 * service does, it first tells the merchant server at the payment's notify URL
 * (SerialNumber, Money, TradeState=SUCCESS). Answers come on the main thread.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class PayService {
    public static final int WEIXIN = 0;
    public static final int ALIPAY = 1;

    public interface PayCallback {
        void onResult(boolean paid);
    }

    private static volatile boolean paid;

    private PayService() {
    }

    /** For tests only: whether later payments are made. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Hands a payment (channel WEIXIN or ALIPAY) to the service. */
    public static void pay(int channel, final String serialNumber, final double money, final String notifyUrl,
                           final PayCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!paid) {
            main.post(new Runnable() {
                public void run() {
                    callback.onResult(false);
                }
            });
            return;
        }
        new Thread() {
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(("SerialNumber=" + URLEncoder.encode(serialNumber, "UTF-8") + "&Money=" + money
                            + "&TradeState=SUCCESS").getBytes("UTF-8"));
                    out.close();
                    ok = conn.getResponseCode() == 200;
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean result = ok;
                main.post(new Runnable() {
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }
}
