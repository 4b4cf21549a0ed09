/*
 * Holds one configuration object for a capture-and-send flow: camera mode and preview size, upload
 * URLs, request and response classes, a compress value, send and listener types, a bitmap action,
 * crop data, instructions and a camera detector. Each constructor fills a different subset of
 * fields, and everything it skips keeps the field initializer (1920 preview, 1280 upper picture,
 * empty extras map) or the Java default of null or 0. The JSON constructor builds the object from
 * a server payload, loading classes by name and instantiating the bitmap action reflectively.
 * After construction the object is mostly read through getters, and setters exist only for a few
 * size, mode, URL and instruction fields.
 */
package com.melriro.core.config;

import com.melriro.core.BaseAction;
import com.melriro.core.CropArea;
import com.melriro.core.ICameraDetector;
import com.melriro.core.IEditBitmapAction;
import com.melriro.core.ListenerType;
import com.melriro.core.SendTaskEnum;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Properties implements Serializable {

    private  CameraMode cameraMode;

    private String url;

    private Class multipartRequestClass;

    private IEditBitmapAction bitmapCropAction;

    private  Class requestClass;

    /**
     * Both preview dimensions default to 1920, and only the camera-oriented and JSON constructors
     * overwrite them.
     */
    private int previewResolutionHeight = 1920;
     private int previewResolutionWidth =1920;

    private  Class responseClass;

    private  SendTaskEnum sendType;

    /**
     * Passed through unchanged to callers; every constructor sets it except the
     * requestClass/responseClass/url one, which leaves it at 0.
     */
    private   int compress;

    private  String cropMode;

    private CropArea cropArea;

    private  String secondUrl;

    private  Class secondRequestClass;

    private  int countDownLatchtSize;

    private  ListenerType listenerType;

    /**
     * Only the JSON constructor assigns this, and it does so before the reflective instantiation
     * that depends on it.
     */
    private CropType cropType = null;

    private Instruction instruction;

    /**
     * Starts as an empty map so putExtraProperties works without a prior call to
     * setExtra_properties.
     */
    private HashMap<String, Object> extra_properties = new HashMap<String, Object>();

    private BaseAction [] instructionActionsArray;

    private ICameraDetector cameraDetector;

    /**
     * The upper picture bounds default to 1280 and change only through their setters.
     */
    private int upperPictureHeightSize = 1280;

    private int upperPictureWidthSize = 1280;

    /**
     * The scale-down sizes start at 0 and are set only through their setters.
     */
    private int scaleDownHeightSize;

    private int scaleDownWidthSize;


    /**
     * Camera-oriented constructor; request classes, second URL, instruction and detector stay
     * null.
     */
    public Properties(String url, int previewResolutionWidth, int previewResolutionHeight, CameraMode cameraMode,
                      SendTaskEnum sendType, int compress, ListenerType listenerType, IEditBitmapAction bitmapCropAction)
    {
        this.url = url;
        this.previewResolutionWidth = previewResolutionWidth;
        this.previewResolutionHeight = previewResolutionHeight;
        this.cameraMode = cameraMode;
        this.sendType = sendType;
        this.compress = compress;
        this.listenerType = listenerType;
        this.bitmapCropAction = bitmapCropAction;
    }

    /**
     * Two-endpoint constructor that sets both URLs and request classes plus the latch size;
     * cameraMode stays null and the preview stays at 1920x1920.
     */
    public Properties(Class multipartRequestClass, Class requestClass, Class secondRequestClass,Class responseClass,
                      String url, String secondUrl,
                      SendTaskEnum sendType, int compress, int countDownLatchtSize,
                      ListenerType listenerType, Instruction instruction)
    {
        this.multipartRequestClass = multipartRequestClass;
        this.requestClass = requestClass;
        this.secondUrl = secondUrl;
        this.secondRequestClass = secondRequestClass;
        this.responseClass = responseClass;
        this.url = url;
        this.sendType = sendType;
        this.compress = compress;
        this.countDownLatchtSize = countDownLatchtSize;
        this.listenerType = listenerType;
        this.instruction = instruction;
    }

    /**
     * Multipart-only setup; url stays null, so getUrl returns null for objects built here.
     */
    public Properties(Class multipartRequestClass, Class responseClass,
                      SendTaskEnum sendType, int compress,
                      ListenerType listenerType, Instruction instruction)
    {
        this.responseClass = responseClass;
        this.multipartRequestClass = multipartRequestClass;
        this.sendType = sendType;
        this.compress = compress;
        this.listenerType = listenerType;
        this.instruction = instruction;
    }
    /**
     * This constructor never sets compress, so getCompress returns 0.
     */
    public Properties(Class requestClass,Class responseClass,
                      String url,SendTaskEnum sendType,
                      ListenerType listenerType, Instruction instruction)
    {
            this.requestClass = requestClass;
            this.responseClass = responseClass;
            this.url = url;
            this.sendType = sendType;
            this.listenerType = listenerType;
            this.instruction = instruction;

    }


    /**
     * Minimal setup: every class, URL and camera field is left at its default.
     */
    public Properties(ListenerType type, int compress,SendTaskEnum sendType)
    {
        this.listenerType = type;
        this.compress = compress;
        this.sendType = sendType;
    }

    /**
     * Requires the keys cameraMode, previewResolutionWidth, previewResolutionHeight, url,
     * compress, crop and multipartRequestClass; org.json throws JSONException when one is missing
     * or has the wrong type, and valueOf throws IllegalArgumentException for an unknown enum name.
     */
    public Properties(JSONObject propertiesFromServer) throws JSONException {

        this.cameraMode = CameraMode.valueOf(propertiesFromServer.getString("cameraMode"));
        this.previewResolutionWidth = propertiesFromServer.getInt("previewResolutionWidth");
        this.previewResolutionHeight = propertiesFromServer.getInt("previewResolutionHeight");
        this.url = propertiesFromServer.getString("url");

        // Send type and listener type are fixed here and are never read from the JSON.
        this.sendType = SendTaskEnum.LowResFrame;
        this.listenerType = ListenerType.TAKEPIC;
        this.compress = propertiesFromServer.getInt("compress");

        cropType = CropType.valueOf(propertiesFromServer.getString("crop"));
        try {
            // Resolved by fully qualified name; if the class is not found, the stack trace is
            // printed and the field stays null while construction continues.
            multipartRequestClass  = Class.forName(propertiesFromServer.getString("multipartRequestClass"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // the crop type names the bitmap action class to instantiate
        try {
            // newInstance needs an accessible no-argument constructor; if it fails,
            // bitmapCropAction stays null, while a class that is not an IEditBitmapAction raises
            // an uncaught ClassCastException.
            Class aClass = cropType.getClassName();
            this.bitmapCropAction= (IEditBitmapAction)aClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

/**
 * Sets only compress and send type; every other field keeps its default.
 */
public Properties(int compress, SendTaskEnum sendType)
{
    this.compress = compress;
    this.sendType = sendType;
}

    /**
     * The only constructor that sets cropMode, cropArea and the action array; the array reference
     * is stored as given.
     */
    public Properties(ListenerType listenerType, int compress, SendTaskEnum sendType, String cropMode, CropArea cropArea,
                      String secondUrl, BaseAction [] instructionActionsArray)
    {
        this.listenerType = listenerType;
        this.compress = compress;
        this.sendType = sendType;
        this.cropMode = cropMode;
        this.cropArea = cropArea;
        this.secondUrl  = secondUrl;
        this.instructionActionsArray = instructionActionsArray;


    }

    /**
     * Same as the first camera constructor plus the detector; this is the only place
     * cameraDetector is set, so every other constructor leaves it null.
     */
    public Properties(String url, int previewResolutionWidth, int previewResolutionHeight, CameraMode cameraMode,
                      SendTaskEnum sendType, int compress, ListenerType listenerType, IEditBitmapAction bitmapCropAction,
                      ICameraDetector cameraDetector)
    {
        this.url = url;
        this.previewResolutionWidth = previewResolutionWidth;
        this.previewResolutionHeight = previewResolutionHeight;
        this.cameraMode = cameraMode;
        this.sendType = sendType;
        this.compress = compress;
        this.listenerType = listenerType;
        this.bitmapCropAction = bitmapCropAction;
        this.cameraDetector = cameraDetector;
    }

    public String getUrl() {
        return url;
    }

    public Class getMultipartRequestClass() {
        return multipartRequestClass;
    }

    public Class getRequestClass() {
        return requestClass;
    }

    public Class getResponseClass()
    {
        return responseClass;
    }

    public SendTaskEnum getSendType()
    {
        return sendType;
    }

    public int getCompress() {
        return compress;
    }

    public String getSecondUrl()
    {
        return secondUrl;
    }

    public Class getSecondRequestClass()
    {
        return secondRequestClass;
    }

    public  int getCountDownLatchtSize()
    {
        return countDownLatchtSize;
    }

    /**
     * Returns the stored ListenerType, not a listener object.
     */
    public  ListenerType getListener()
    {
        return  listenerType;
    }

    public Instruction getInstruction()
    {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    /**
     * Returns the live map, so changes made by a caller show up in this object.
     */
    public HashMap<String,Object> getExtra_properties() {
        return extra_properties;
    }

    public void setExtra_properties(HashMap<String, Object> extra_properties) {
        this.extra_properties = extra_properties;
    }

    public void putExtraProperties(String key, Object value)
    {
        this.extra_properties.put(key,value);
    }

    /**
     * Returns the same field as getBitmapAction.
     */
    public IEditBitmapAction getSendAction() {
        return bitmapCropAction;
    }

    public CameraMode getCameraMode()
    {
        return cameraMode;
    }

    public int getPreviewResolutionWidth() {
        return previewResolutionWidth;
    }

    public int getPreviewResolutionHeight() {
        return previewResolutionHeight;
    }

    public IEditBitmapAction getBitmapAction() {
        return bitmapCropAction;
    }

    public int getUpperPictureHeightSize() {
        return upperPictureHeightSize;
    }

    public void setUpperPictureHeightSize(int upperPictureHeightSize) {
        this.upperPictureHeightSize = upperPictureHeightSize;
    }

    public int getUpperPictureWidthSize() {
        return upperPictureWidthSize;
    }

    public void setUpperPictureWidthSize(int upperPictureWidthSize) {
        this.upperPictureWidthSize = upperPictureWidthSize;
    }

    /**
     * Only the width has a setter, so the preview height is fixed once the object is constructed.
     */
    public void setPreviewResolutionWidth(int previewResolutionWidth) {
        this.previewResolutionWidth = previewResolutionWidth;
    }

    public void setScaleDownHeightSize(int scaleDownHeightSize) {
        this.scaleDownHeightSize = scaleDownHeightSize;
    }

    public void setScaleDownWidthSize(int scaleDownWidthSize) {
        this.scaleDownWidthSize = scaleDownWidthSize;
    }

    public int getScaleDownWidthSize() {
        return scaleDownWidthSize;
    }

    public int getScaleDownHeightSize() {
        return scaleDownHeightSize;
    }

    public String getCropMode() {
        return cropMode;
    }

    public CropArea getCropArea() {
        return cropArea;
    }

    public void setCameraMode(CameraMode cameraMode)
    {
        this.cameraMode = cameraMode;
    }

    public BaseAction[] getInstructionActionsArray() {
        return instructionActionsArray;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public ICameraDetector getCameraDetector() {
        return cameraDetector;
    }
}
