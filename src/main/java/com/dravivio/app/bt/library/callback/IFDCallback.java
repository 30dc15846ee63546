/*
 * Receives byte-array responses, one method for IFD responses and one for ATR responses.
 */
package com.dravivio.app.bt.library.callback;

public interface IFDCallback {


	public void onIFDResponce(byte ifdTransParams[]);

	public void onIFDATRResponce(byte atrTransParams[]);

}
