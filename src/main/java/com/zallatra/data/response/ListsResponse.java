package com.zallatra.data.response;

/**
 * The payload of ListsResp, which no screen reads; it declares no fields.
 */
public class ListsResponse {
}
