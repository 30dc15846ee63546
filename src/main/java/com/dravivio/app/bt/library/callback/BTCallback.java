package com.dravivio.app.bt.library.callback;

/**
 * Fingerprint and Bluetooth events. Each String method receives the status text of the event.
 */
public interface BTCallback {

	/** The Bluetooth stream failed (broken pipe). */
	public void onBTCommunicationFailed(String message);

	/** The device asked for the data again, or the parameters were invalid. */
	public void onInvalidData(String message);

	/** The device rejected the announced length. */
	public void onLengthSetFailed(String message);

	/**
	 * From here to onSameFinger, each method reports one status and receives only its text.
	 */
	public void onFingerPrintInitializationFailed(String message);

	public void onEnrollFailed(String message);

	public void onVerificationFailed(String message);

	public void onTemplateConversionFailed(String message);

	public void onInvalidTemplateType(String message);

	public void onInvalidTimeout(String message);

	public void onFingerPrintScannerTimeout(String message);

	public void onInternalFingerPrintModuleCommunicationerror(String message);

	public void onInvalidImageType(String message);

	public void onTemplateLimitExceeds(String message);

	/**
	 * Success is reported with text only. Template and image bytes arrive through the byte[]
	 * methods below.
	 */
	public void onVerificationSuccess(String message);

	public void onMoveFingerDown(String message);

	public void onMoveFingerLeft(String message);

	public void onMoveFingerRight(String message);

	public void onMoveFingerUP(String message);

	public void onPutFinger(String message);

	public void onPressFingerHard(String message);

	public void onRemoveFinger(String message);

	public void onSameFinger(String message);

	/** Template bytes received after a successful scan. */
	public void onFingerTemplateRecieved(byte fingerTemplate[]);

	/** Text ends with the enrolled finger index. */
	public void onEnrollSuccess(String message);

	/** The RAW or BMP finger image was written to its file. */
	public void onImageSaved(String message);

	/** Raw finger image bytes. */
	public void onRAWImageRecieved(byte rawImage[]);

	/** BMP finger image bytes. */
	public void onBMPImageRecieved(byte bmpImage[]);

	public void onImageFileNotFound(String message);

}
