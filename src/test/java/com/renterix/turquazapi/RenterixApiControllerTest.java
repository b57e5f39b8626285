/*
 * Checks the base url RenterixApiController.get returns for each pairing of host and api type.
 */
package com.renterix.turquazapi;

import static org.junit.Assert.assertEquals;

import com.renterix.turquazapi.RenterixApiController.ApiHost;
import com.renterix.turquazapi.RenterixApiController.ApiType;

import org.junit.Test;

public class RenterixApiControllerTest {

    /**
     * apiType is a static field, so the helper sets it only around the call and puts NORMAL back
     * afterwards for the next assertion.
     */
    private static String get(ApiHost host, ApiType type) {
        RenterixApiController.apiType = type;
        String url = RenterixApiController.get(host);
        RenterixApiController.apiType = ApiType.NORMAL;
        return url;
    }

    @Test
    public void eachHostAndTypeGivesItsOwnBaseUrl() {
        assertEquals("https://api.mediagroup.example", get(ApiHost.NEWAPI, ApiType.NORMAL));
        assertEquals("http://api-qa.mediagroup-dev.example", get(ApiHost.NEWAPI, ApiType.QA));
        assertEquals("http://api-test.mediagroup-dev.example", get(ApiHost.NEWAPI, ApiType.TEST));
        assertEquals("https://mobileapi.mediagroup.example", get(ApiHost.MOBILEAPI, ApiType.NORMAL));
        assertEquals("http://mobileapi-qa.mediagroup-dev.example", get(ApiHost.MOBILEAPI, ApiType.QA));
        assertEquals("http://mobileapi-test.mediagroup-dev.example", get(ApiHost.MOBILEAPI, ApiType.TEST));
        // A null host gives the NEWAPI production url even when the type is QA.
        assertEquals("https://api.mediagroup.example", get(null, ApiType.QA));
    }
}
