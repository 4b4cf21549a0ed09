/*
 * Response shape with a single numeric status field, held as a float.
 */
package com.melriro.core;

public class SetCampaignResponse {
    public float status;
}
