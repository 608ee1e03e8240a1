/*
 * Stand-in for the engine's GL view (the cocos2d-x renderer is not in this tree). It draws
 * nothing: it hosts the text-input overlay and hands typed text to the engine's native
 * insertText. There is no GL thread, so a queued event runs at once on the caller's thread.
 */
package com.tq.edit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mInstance;
	private Cocos2dxEditText mCocos2dxEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mInstance = this;
	}

	/**
	 * Wires the overlay as cocos2d-x does: the wrapper watches the text and the editor actions, and
	 * the overlay reports the back key to this view.
	 */
	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mCocos2dxEditText = editText;
		Cocos2dxTextInputWraper wraper = new Cocos2dxTextInputWraper(this);
		editText.addTextChangedListener(wraper);
		editText.setOnEditorActionListener(wraper);
		editText.setCocos2dxGLSurfaceView(this);
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return mCocos2dxEditText;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	public void insertText(String text, int flag) {
		nativeInsertText(text, flag);
	}

	public static void closeIMEKeyboard() {
		if (mInstance == null || mInstance.mCocos2dxEditText == null)
			return;
		InputMethodManager imm = (InputMethodManager) mInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInstance.mCocos2dxEditText.getWindowToken(), 0);
	}

	private static native void nativeInsertText(String text, int flag);
}
