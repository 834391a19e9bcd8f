package com.valnonor.sdk.domain;

import java.util.Map;

/**
 * Reads the outcome of PayTask.payV2; status "9000" means paid.
 */
public class AlipayResult {
    private final String resultStatus;

    public AlipayResult(Map<String, String> result) {
        resultStatus = result == null ? null : result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
