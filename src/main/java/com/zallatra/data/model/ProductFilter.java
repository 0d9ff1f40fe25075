package com.zallatra.data.model;

import java.io.Serializable;

/**
 * Passed as the productFilter extra by FilterProductAddActivity, which never assigns one, so only
 * null is ever sent. It declares no fields.
 */
public class ProductFilter implements Serializable {
}
