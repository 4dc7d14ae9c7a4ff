/*
 * Callbacks through which a wristband controller reports device plugging, connection and
 * disconnection, card swiping and decoding, PIN entry and the steps of an EMV transaction. Several
 * request and completion callbacks declare throws Exception, so the code that calls them must
 * catch or pass on checked exceptions.
 */
package com.galvebex.healthaide.handring.listener;

import com.galvebex.healthaide.handring.model.LKLDecodeResult;
import com.galvebex.healthaide.handring.model.LKLICCardInfo;

/**
 * 手环控制器的事件监听：设备连接状态，以及刷卡 / EMV 交易流程
 */
public interface WatchControllerListener {

    void onWaitingForDevice();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onInterrupted();

    void onTimeout();

    void onDecodingStart();

    void onError(String message);

    void onWaitingForCardSwipe();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void otherError(int errorCode, String message);

    void onNoDeviceDetected();

    void onWaitingForPinEnter();

    void onPinInputCompleted(String pin, String ksn, int length);

    void onRequestOnline(LKLICCardInfo cardInfo) throws Exception;

    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName);

    void onEmvFinished(boolean isSuccess, LKLICCardInfo cardInfo) throws Exception;

    void onDecodeError(LKLDecodeResult decodeResult);

    void onCardSwipeDetected();

    void onRequestTransferConfirm() throws Exception;

    void onRequestPinEntry() throws Exception;

    void onRequestSelectApplication() throws Exception;

    void onFallback() throws Exception;
}
