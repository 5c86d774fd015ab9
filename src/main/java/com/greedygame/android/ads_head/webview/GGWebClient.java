package com.greedygame.android.ads_head.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.helper.Utilities;

import java.net.URISyntaxException;

class GGWebClient extends WebViewClient {

    Context context;

    public GGWebClient(Context act) {
        context = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean willnotLoaded=true;
        Uri uri = Uri.parse(url);
        String google_url = null;

        String params = uri.getEncodedQuery();
        String external = uri.getQueryParameter("external");

        if ((external != null && external.equals("1")) ||
                ( !(url.startsWith("http") || url.startsWith("https")) ))
        {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    intent.setSelector(null);
                String startPackage = intent.getPackage();

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utilities.LogE("Could not load url "+url,e);
                    if (startPackage != null && !startPackage.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW);

                        google_url = "market://details?id="+startPackage;

                        if (params != null)
                            google_url += "&"+params;

                        i.setData(Uri.parse(google_url));
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e2) {
                            Utilities.LogE("Could not load url "+google_url, e2);
                        }
                    }
                }
            } catch (URISyntaxException e) {
                Utilities.LogE("URISyntaxException "+url, e);
            }
        } else {
            view.loadUrl(url);
            willnotLoaded=false;
        }
        return willnotLoaded;
    }
}
