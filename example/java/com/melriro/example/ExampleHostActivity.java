package com.melriro.example;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.melriro.core.GlassesOnSdkLoadingListener;
import com.melriro.core.GlassesonMainActivity;
import com.melriro.core.GlassesonSDK;
import com.melriro.core.ListenerToSdkInitalize;
import com.melriro.core.R;

/**
 * Example host app: shows its own layout, loads the SDK from a backend (the stand-in in
 * stubs/backend by default), starts it in that layout when loaded, and prints what the SDK hands back.
 */
public class ExampleHostActivity extends GlassesonMainActivity {

    public static final String EXTRA_BACKEND_URL = "backend_url";
    public static final String EXTRA_CAMPAIGN = "campaign";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the host's own screen is in place before the SDK loads (an offline launch shows its alert in tutorial_frame)
        setContentView(R.layout.example_host);
        String backendUrl = getIntent().getStringExtra(EXTRA_BACKEND_URL);
        String campaign = getIntent().getStringExtra(EXTRA_CAMPAIGN);
        GlassesonSDK.get().load(this, new ListenerToSdkInitalize() {
            @Override
            public void onSuccess() {
                System.out.println("host: load onSuccess");
            }

            @Override
            public void onError() {
                System.out.println("host: load onError");
            }

            @Override
            public void onFailure() {
                System.out.println("host: load onFailure");
            }
        }, campaign != null ? campaign : "demo", backendUrl != null ? backendUrl : "http://127.0.0.1:8787/");
        GlassesonSDK.get().startWhenLoaded(R.layout.example_host, this, new GlassesOnSdkLoadingListener() {
            @Override
            public void onWaitingForFinishLoading() {
                System.out.println("host: waiting for the SDK to finish loading");
            }

            @Override
            public void onFinishLoading() {
                System.out.println("host: SDK finished loading");
            }
        });
    }

    @Override
    public void onPrescription(JsonObject jsonObject) {
        System.out.println("host: onPrescription " + jsonObject);
    }

    @Override
    public void userNeedsSupport() {
        System.out.println("host: userNeedsSupport");
    }

    @Override
    public void onSdkFailure() {
        System.out.println("host: onSdkFailure");
    }

    @Override
    public void onExitSdk() {
        System.out.println("host: onExitSdk");
    }
}
