/*
 * Shows a payment page in a WebView built in code and added to the layout. It posts the user's
 * stored token, Base64-encoded, with the booking id to a URL taken from the intent. Page script
 * reports the result through a bridge named "callbackHandler". The bridge forwards the raw
 * comma-separated string, with the original extras, to the booking success screen and closes this
 * one. The chrome and view clients keep navigation inside the WebView and show a progress bar
 * while each page loads. They also route page alerts and main-frame load errors to a
 * confirm-to-leave dialog. The back key is swallowed, so the screen ends through that dialog or
 * the bridge.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This activity display payment gateway url
 */
public class PaymentGatewayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PaymentGatewayActivity";
    private static final int REQUEST_STORAGE = 10;

    WebView webView;
    TextView tv_close;

    JavaScriptReceiver javaScriptReceiver;
    String reffNo = "0000";
    /**
     * isWebviewGone becomes true when a page alert hides the WebView.
     */
    Boolean isPaymentDone = false, isWebviewGone = false;
    float totalAmount;

    /**
     * The form body posted to the booking URL.
     */
    String param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);

        tv_close = findViewById(R.id.tv_close);

        tv_close.setOnClickListener(this);

        // Add WebView to Front
        LinearLayout paymentLayout = findViewById(R.id.payment_relativeLayout);
        // The WebView is created in code with MATCH_PARENT on both axes so it fills the payment
        // layout.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        paymentLayout.addView(webView);
        // Passing true also clears disk cache, so each visit loads the payment page fresh.
        webView.clearCache(true);


        // Receive data
        Bundle arguments = getIntent().getExtras();
        // The intent must carry extras here; getInt returns 0 when "bookingId" is absent.
        int bookingId = arguments.getInt("bookingId");

        String data = MyPreferences.getInstance(this)
                .getToken();

        // For a token "abc" and booking 42 this builds "token=YWJj" plus the newline that
        // Base64.DEFAULT appends, then "&bookingId=42".
        param = "token=" + Base64.encodeToString(data.getBytes(), Base64.DEFAULT) + "&bookingId=" + bookingId;
        String bookingUrl = arguments.getString("bookingUrl");

        // Settings
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for the page's scripts and the bridge; file access stays off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Scale 1 with overview mode and a wide viewport starts the page zoomed out to fit the
        // screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);


        // The first progress bar covers the initial POST; onPageStarted shows it again for each
        // page and onPageFinished dismisses it.
        Utils.showProgressBar(this, "Payment Processing...", false);
        Log.d(TAG, "onCreate: Progress start");

        // Receiver to get post-message from WebView
        javaScriptReceiver = new JavaScriptReceiver(this);
        // Page script reaches postMessage as window.callbackHandler.postMessage(...); only
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(javaScriptReceiver, "callbackHandler");

        // The extras' bookingUrl receives the body as a POST request.
        webView.postUrl(bookingUrl, param.getBytes());

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert: ");
                isWebviewGone = true;
                webView.setVisibility(View.GONE);
                result.cancel();
                onCloseClick();
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsConfirm: ");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d(TAG, "onJsPrompt: ");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsBeforeUnload: ");
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });


        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.i(TAG, "onReceivedSslError: " + error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                shouldOverrideUrlLoading(view, request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Utils.showProgressBar(PaymentGatewayActivity.this, "Payment Processing...", false);
                Log.i(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: " + url);
                Utils.dismissProgressBar();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(PaymentGatewayActivity.this, " Something went wrong", Toast.LENGTH_LONG).show();
                Utils.dismissProgressBar();
                Log.d(TAG, "onReceivedError: errorCode: " + errorCode + " | description: " + description + " | failingUrl: " + failingUrl);
                onCloseClick();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing ends the payment; a missing image or script does not.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the page's processing stop and restart with the
        // activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history goes into the same bundle that onRestoreInstanceState later reads.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            onCloseClick();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does nothing.
        Log.d(TAG, "onBackPressed: ");
    }

    /**
     * Show Alert dialog and if user confirm then close current activity
     */
    public void onCloseClick() {
        // "Go back" finishes the activity, while cancel leaves the payment page open.
        MyDialog myDialog = new MyDialog(this, getString(R.string.alert_back_title), getString(R.string.alert_back_message));
        myDialog.setButtonText(getString(R.string.go_back), getString(R.string.cancel));
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                finish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        myDialog.show();
    }


    /**
     * Web Javascript handler
     */
    class JavaScriptReceiver {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptReceiver(Context c) {
            mContext = c;

        }


        @JavascriptInterface
        public void postMessage(String data) {
            Log.i(TAG, "postMessage:" + data);

            try {
                String[] arr = data.split(",");

                String bookingId = arr[0];
                String transactionId = arr[1];
                int status = Integer.parseInt(arr[2]);

                // The original extras are reused, so the success screen gets bookingId, bookingUrl
                // and the new "data" key.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    bundle.putString("data", data);
                    Intent intent = new Intent(PaymentGatewayActivity.this, BookingSuccessActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes the payment page so back from the success screen does not
                    // return to it.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
