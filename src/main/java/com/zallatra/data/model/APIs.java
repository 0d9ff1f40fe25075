package com.zallatra.data.model;

import java.io.Serializable;

/**
 * Holds no fields: the app reads nothing from the api list, so Gson skips every key of each entry
 * and an instance carries no data.
 */
public class APIs implements Serializable {
}
