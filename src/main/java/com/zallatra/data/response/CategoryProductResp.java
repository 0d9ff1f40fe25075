package com.zallatra.data.response;

import java.io.Serializable;

/**
 * The payload of CategoryProductResponse, which no screen reads; it declares no fields.
 */
public class CategoryProductResp implements Serializable {
}
