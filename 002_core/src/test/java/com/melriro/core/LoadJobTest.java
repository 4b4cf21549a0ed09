package com.melriro.core;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadJobTest extends HostHarness {

    @Test
    public void loadsFromTheBackendAndStartsOnTheFirstPage() {
        final ExampleHostActivity host = launchHost("demo");
        idleUntil("MobileInit", () -> requested("GET /@/mobile/init?campaign=demo&version=3.0.915"));
        idleUntil("template", () -> templateUrl().startsWith(backend.baseUrl() + "@/web-view/init?campaignId=demo"));
        templateInterface().sendPageLoaded();
        idleUntil("first page", () -> lastTemplateScript() != null && lastTemplateScript().contains("Before you start"));
        System.out.println("shown: " + host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) + " js: " + lastTemplateScript());
    }
}
