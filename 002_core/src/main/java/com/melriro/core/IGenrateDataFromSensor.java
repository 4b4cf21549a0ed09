/*
 * Turns x, y, z and alpha sensor floats into a GenerateDataForRequest.
 */
package com.melriro.core;

public interface IGenrateDataFromSensor {
    public GenerateDataForRequest getSensorData(float x, float y, float z, float alpha);
}
