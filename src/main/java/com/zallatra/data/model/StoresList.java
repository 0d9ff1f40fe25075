package com.zallatra.data.model;

import com.zallatra.data.response.StoresListResp;

/**
 * The store list handed from OfferAddActivity to StoreSelectActivity as the store extra. It holds
 * the same data as StoresListResp, of which only the stores list is set.
 */
public class StoresList extends StoresListResp {
}
