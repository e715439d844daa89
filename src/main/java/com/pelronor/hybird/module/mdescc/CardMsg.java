/*
 * Holds the JSON arguments a page sends to MDescc, which builds it with MDGsonUtil.fromJson. The
 * card, phone and sign-sequence fields feed SignUtil.sign in startSDKUserInfo. sign becomes the
 * start address's query string, and the colour fields style the SDK in initENV. sdkType, sceneType
 * and envType choose which address and environment are used.
 */
package com.pelronor.hybird.module.mdescc;

public class CardMsg {

    private String openID;
    private String isIndep;
    private String signNo;
    private String cardNum;
    private String cardName;
    private String cardArea;
    private String phoneNum;
    private String signSeq;
    private String historyFlag;
    /**
     * Appended after "?" as given: sign "a=1&b=2" gives the start address plus "?a=1&b=2". openSDK
     * with sdkType 1 and openSceneSDK stop on an empty one.
     */
    private String sign;

    /**
     * initENV puts these two defaults back when the page sends an empty string, so "" never
     * reaches the SDK.
     */
    private String titleColor = "#666F78";
    private String textColor = "#ffffffff";
    private boolean isBright = true;
    /**
     * Empty means initENV skips setBackIconColor and the SDK keeps its own back icon colour.
     */
    private String backColor = "";
    private boolean isBackSupport = true;

    //0:主页 1:修改密码 2:短信找回密码 3:人脸找回密码 4:二维码 5:付款码 6:灵工
    private int sceneType = 0;
    /**
     * Any other value makes openSDK stop after initENV without starting the SDK.
     */
    private int sdkType = 0;//0:无用户信息,1:有用户信息
    /**
     * Any other value, including the initial 0, only logs in initENV, so no environment is set up.
     */
    private int envType = 0;//1:test, 2:prod, 3:dev

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getIsIndep() {
        return isIndep;
    }

    public void setIsIndep(String isIndep) {
        this.isIndep = isIndep;
    }

    public boolean isBright() {
        return isBright;
    }

    public void setBright(boolean bright) {
        isBright = bright;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getSdkType() {
        return sdkType;
    }

    public boolean isBackSupport() {
        return isBackSupport;
    }

    public void setBackSupport(boolean backSupport) {
        isBackSupport = backSupport;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardArea() {
        return cardArea;
    }

    public void setCardArea(String cardArea) {
        this.cardArea = cardArea;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getHistoryFlag() {
        return historyFlag;
    }

    public void setHistoryFlag(String historyFlag) {
        this.historyFlag = historyFlag;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
