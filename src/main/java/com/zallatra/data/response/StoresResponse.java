package com.zallatra.data.response;

/**
 * The payload of StoresResp, which no screen reads; it declares no fields.
 */
public class StoresResponse {
}
