/*
 * One test follows campaign state kept in the Preferences singleton. It checks the campaign
 * properties that MobileInit applies on launch, then tag, repeat-scan and campaign-name actions
 * sent by the template. It then checks the headers on the next flow request, and a second load
 * that sends the tags and applies a new set of properties. Preferences.getInstance() outlives each
 * test, so clearFlags resets what this test sets.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriro.core.config.Preferences;
import com.melriro.core.styleTypes.GlassesOnStyleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest extends HostHarness {

    /**
     * Clears the tags and the repeat-scan flag so the next test starts with neither.
     */
    @After
    public void clearFlags() {
        Preferences.getInstance().getTags().clear();
        Preferences.getInstance().setRepeatScan(false);
    }

    /**
     * Waits until the backend has logged a request starting with prefix, then returns the first
     * such line in the whole log, which may be an earlier request with the same prefix.
     */
    private String requestLine(String prefix) {
        idleUntil(prefix, () -> requested(prefix));
        return backend.requests().stream().filter(line -> line.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void campaignTagsAndRepeatScanGoToTheServer() {
        launchOnFirstPage();
        Preferences prefs = Preferences.getInstance();
        // MobileInit's campaign properties replace the campaign's offline style.
        assertEquals("#1E88E5", prefs.getStyleTypeColor());
        assertEquals(backend.baseUrl() + "qr", prefs.getCampaignUrl());

        // Traced through the asserts below: color;red then color;blue leave only color;blue.
        // RemoveTagAction "size" drops size;m, and "shape" matches nothing.
        // ChangeCampaignNameAction sets mlpd, and the empty name after it leaves mlpd in place.
        templateSends("[{'type':'SetTagAction','id':'t1','tag':'color;red'},{'type':'SetTagAction','id':'t2','tag':'color;blue'},"
                + "{'type':'SetTagAction','id':'t3','tag':'size;m'},{'type':'RemoveTagAction','id':'t4','tag':'size'},"
                + "{'type':'RemoveTagAction','id':'t5','tag':'shape'},{'type':'SetRepeatScanAction','id':'r1','repeatScan':true},"
                + "{'type':'ChangeCampaignNameAction','id':'c1','campaign':'mlpd'},{'type':'ChangeCampaignNameAction','id':'c2','campaign':''}]");
        assertEquals("mlpd", prefs.getCampaignId());
        // Changing the campaign also switches the style colour from the MobileInit value to this
        // one.
        assertEquals("#f12742", prefs.getStyleTypeColor());
        // The new campaign id reaches the template as a setCampaignId script call.
        assertEquals("setCampaignId('mlpd')", lastTemplateScript());

        templateSends("[" + goTo("g1", "fadein", null, null, page("ListPage", "'title':'Next'")) + "]");
        String next = requestLine("GET /flow/get-next-action?version=3.0.915&actionId=g1");
        // The flow request after the page change carries the campaign and the repeat-scan flag as
        // headers.
        assertTrue(next, next.contains("GlassesOn-Campaign-Id: mlpd") && next.contains("GlassesOn-Repeat-Scan: true"));

        // The host loads again: tags go out with MobileInit; unknown or null properties change nothing.
        backend.answer("@/mobile/init", ("{'campagin-properties':{'campaign_url':null,'fontFamily':null,'styleTypeColor':'#E53935',"
                + "'styleType':'nonsense','mobileSoundVolume':'40','shouldSendQrVerifyImages':'no','isServerDebugMode':null}}").replace('\'', '"'));
        // A second load with the controller's activity and null for the other two arguments makes
        // the host call MobileInit again.
        GlassesonSDK.get().load(controller.get(), null, null);
        String init = requestLine("GET /@/mobile/init?campaign=mlpd&version=3.0.915&menu_flows[]=qr-scan&menu_flows[]=feedback&menu_flows[]=qr-scan-fov");
        // The tail of the query after the last menu flow is the tag list, which holds only
        // color;blue.
        assertEquals("&tags[]=color;blue", init.substring(init.indexOf('&', init.indexOf("qr-scan-fov"))));
        // The properties are applied only once the answer arrives, so the test waits for the new
        // colour before checking the rest.
        idleUntil("campaign properties", () -> "#E53935".equals(prefs.getStyleTypeColor()));
        // styleType "nonsense" leaves the style at ml, and fontFamily null keeps LominoUI.
        assertEquals(GlassesOnStyleType.ml, prefs.getGlassesOnStyleType());
        assertEquals("LominoUI", prefs.getFont());
        // The volume arrives as the string "40" and reads back as the number 40. campaign_url null
        // keeps the earlier URL, and "no" leaves shouldSendQrVerifyImages true.
        assertEquals(40, prefs.getVolumeLevel());
        assertEquals(backend.baseUrl() + "qr", prefs.getCampaignUrl());
        assertTrue(prefs.shouldSendQrVerifyImages());
    }
}
