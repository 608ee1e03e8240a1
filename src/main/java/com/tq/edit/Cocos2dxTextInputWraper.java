/*
 * Watches the edit text and forwards every change to the GL surface view through insertText with
 * flag 0. When the IME action is done or unspecified, it sends the final text with flag 1 and
 * closes the keyboard. beforeTextChanged records the old text, change start and inserted length,
 * and afterTextChanged reads them. That method then follows one path chosen by the edit text's
 * mode: money formatting, length truncation or multi-line caret repair, before forwarding. The
 * constructor publishes itself in the static mInstace, so the most recently built wrapper is
 * reachable there.
 */
package com.tq.edit;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tq.base.Log;

public class Cocos2dxTextInputWraper implements TextWatcher,
		TextView.OnEditorActionListener {
	private String mText;
	private String mOriginText = "";
	private final Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private int mMultiLineModeFlag = 0;
	private int mStart = 0;
	private int mAfter = 0;
	public static Cocos2dxTextInputWraper mInstace = null;

	public Cocos2dxTextInputWraper(final Cocos2dxGLSurfaceView pCocos2dxGLSurfaceView) {
		this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
		mInstace = this;
	}
	
	public void setOriginText(String pOriginText) {
		this.mOriginText = pOriginText;
	}
	///去掉前导零
	public String removeLeftZero(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		int strLen = str.length();
		int cur = 0;
		char zeroCh = '0';
		while (cur < strLen && zeroCh == str.charAt(cur)) {
			++cur;
		}
		if (cur < strLen) {
			str = str.substring(cur, strLen);
		} else {
			str = "";
		}
		if (TextUtils.isEmpty(str)) {
			str = "0";
		}
		return str;
	}
	
	/**
	 * Adds thousands separators by reversing the string, cutting it into chunks of three and
	 * reversing back. "0012345" loses its zeros to become "12345", reverses to "54321" and chunks
	 * as "543,21", which reverses to "12,345".
	 */
	public String string2MoneyString(String str){
		String strText = "";
		if (TextUtils.isEmpty(str)) {
			return strText;
		}
		if (str.charAt(0)=='0'&&str.length()>1) {
			str = removeLeftZero(str);
		}
		String tmpStr = new StringBuilder(str).reverse().toString();

		for (int i = 0; i < tmpStr.length(); i++) {
			int realIdx = i * 3;
			int realIdxEnd = realIdx + 3;
			if (realIdxEnd > tmpStr.length()) {
				strText += tmpStr.substring(realIdx, tmpStr.length());
				break;
			}
			strText += tmpStr.substring(realIdx, realIdxEnd) + ",";
		}
		// When the length is a multiple of three, the loop ends with a comma: "123456" gives
		// "654,321," before this trim.
		if (strText.endsWith(",")) {
			strText = strText.substring(0, strText.length() - 1);
		}
		return new StringBuilder(strText).reverse().toString();
	}
	
	// /////////////////////////////////////////////////////////////////////
	// TextWatcher
	// /////////////////////////////////////////////////////////////////////
	@Override
	public void afterTextChanged(final Editable s) {
		// Comparing the old and new text without commas stops the re-entrant call caused by the
		// reformat's own setText, because that setText changes only commas. A real edit is
		// reformatted, the caret goes to the end and the text is forwarded.
		if(mCocos2dxGLSurfaceView.getCocos2dxEditText().isMoneyTypeEdit()){
			String str = s.toString().replaceAll(",", "");
			String oldStr = mText.replaceAll(",", "");
			if (oldStr.equals(str)) {
				return;
			}
			String strText = string2MoneyString(str);
	        mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(strText);
	        mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(strText.length());
	        mCocos2dxGLSurfaceView.insertText(strText,0);
	        mText = s.toString(); 
			return;
		}
		if (mCocos2dxGLSurfaceView.getCocos2dxEditText().isEditLimitMode()) {
			String strText = s.toString();
			int nMaxLen = strText.length();
			int nLimitLen = mCocos2dxGLSurfaceView.getCocos2dxEditText().getEditLimit();
			// With a limit of 5, "abcdefg" is cut to "abcde" and forwarded, and the caret is
			// placed at the end.
			if (nMaxLen>nLimitLen) {
				String strSubString = strText.substring(0, nLimitLen);
				mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(strSubString);
				mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(strSubString.length());
				mCocos2dxGLSurfaceView.insertText(strSubString,0);
				mText = s.toString();
				String str = String.format("afterTextChanged isEditLimitMode strText=%s, %s", strSubString,mText);
				Log.d("Cocos2dxTextInputWraper", str);
				return;
			}
		}
		if (mCocos2dxGLSurfaceView.getCocos2dxEditText().isEditMultiLineMode()) {
			// The flag makes the re-entrant call from setText skip repositioning and reset the
			// flag. The caret moves to the end of the inserted text, so inserting 3 chars at 5,
			// or replacing 2 chars there with 3, puts it at 8.
			if (mMultiLineModeFlag==0) {
				mMultiLineModeFlag = 1;
				String str = s.toString();
				// The caret is repositioned only when the text grew; deletions and equal-length
				// replacements keep it where the edit left it.
				int nLen= str.length() - mText.length();
				if (nLen>0) {
					int nSelect = mStart + mAfter;
					mCocos2dxGLSurfaceView.getCocos2dxEditText().setText(str);
					mCocos2dxGLSurfaceView.getCocos2dxEditText().setSelection(nSelect);
				}
			}else{
				mMultiLineModeFlag = 0;
			}
		}
		// Every path that did not return above forwards the full text with flag 0 and records it
		// as the old text for the next change.
		String strText = s.toString();
        mCocos2dxGLSurfaceView.insertText(strText,0);
        mText = s.toString();
	}

	@Override
	public void beforeTextChanged(final CharSequence pCharSequence,
			final int start, final int count, final int after) {
		// Records the change start, the inserted length and the old text for afterTextChanged.
		mStart = start;
		mAfter = after;
		mText = pCharSequence.toString();
	}

	@Override
	public void onTextChanged(final CharSequence pCharSequence, final int start,
			final int before, final int count) {
	}
	// ===========================================================
	// TextView.OnEditorActionListener
	// ===========================================================

	@Override
	public boolean onEditorAction(final TextView pTextView, final int pActionID,
			final KeyEvent pKeyEvent) {
		// Only this surface view's edit text triggers forwarding, although focus moves to the view
		// in either case. Returning false lets the default editor-action handling still run.
		if (pActionID == EditorInfo.IME_ACTION_DONE||pActionID == EditorInfo.IME_ACTION_UNSPECIFIED) {			
			mCocos2dxGLSurfaceView.requestFocus();
			if (mCocos2dxGLSurfaceView.getCocos2dxEditText() == pTextView) {
				String strText = pTextView.getText().toString();
				mCocos2dxGLSurfaceView.insertText(strText,1);
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
			}
		}

		return false;
	}

}
