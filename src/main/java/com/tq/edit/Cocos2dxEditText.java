/*
 * An EditText is laid over the GL surface view in an absolute layout and set up per session by
 * OpenEdit from a mode bit mask, a placeholder and a maximum length. The mode lands in the static
 * mInputMode and the limit in mEditLimit; the text watcher in Cocos2dxTextInputWraper reads both
 * back through isMoneyTypeEdit, isEditLimitMode and related getters. OnEditMove then places the
 * view so its text area covers a requested rectangle. Releasing Back closes the keyboard and sends
 * the text to the surface view, which needs setCocos2dxGLSurfaceView to have been called.
 */
package com.tq.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cocos2dxEditText extends EditText {
	public Cocos2dxEditText(Context context) {
		super(context);
	}
	public Cocos2dxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Bits tested against the mode passed to OpenEdit; several may be set together.
	 */
	private final int MODE_EDIT_NUM = 0x2;
	private final int MODE_EDIT_READ_ONLY = 0x4;
	private final int MODE_EDIT_IS_PASSWORD = 8;
	private final int MODE_EDIT_MUL_LINE = 0x10;
	private final int MODE_EDIT_MONEY_TYPE = 0x20;
	private final int MODE_EDIT_DOT_INPUT = 0x40;
	/**
	 * Zero means no limit; only setEditTextInputSpeChat with a positive length makes it nonzero.
	 */
	private int mEditLimit = 0;
	private int m_nPaddingLeft = 0;
	private int m_nPaddingBottom = 0;
	private int m_nPaddingTop = 0;
	private int m_nPaddingRight = 0;
	/**
	 * Static, so the last OpenEdit mode is shared by every instance of this class.
	 */
	private static int mInputMode = 0;
	
	/**
	 * On any exception all four values go back to zero, so OnEditMove tries again on its next
	 * call.
	 */
	public void initTotalPadding(){
		try {
		m_nPaddingLeft = getTotalPaddingLeft();
		m_nPaddingBottom = getTotalPaddingBottom();
		m_nPaddingTop = getTotalPaddingTop();
		m_nPaddingRight = getTotalPaddingRight();
		} catch (Exception e) {
			m_nPaddingLeft = 0;
			m_nPaddingBottom = 0;
			m_nPaddingTop = 0;
			m_nPaddingRight = 0;
			e.printStackTrace();
		}
	}
	
	private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	
	public void setCocos2dxGLSurfaceView(Cocos2dxGLSurfaceView cocos2dxGLSurfaceView){
		this.mCocos2dxGLSurfaceView = cocos2dxGLSurfaceView;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		
		// Only Back is handled here, and only once a surface view is attached. A first press falls
		// through to default handling, while the release consumes the event and sends the current
		// text with flag 1, the same flag onEditorAction uses on finish.
		if ((mCocos2dxGLSurfaceView != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				return super.dispatchKeyEventPreIme(event);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
				String strText = getText().toString();
				mCocos2dxGLSurfaceView.insertText(strText, 1);
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mCocos2dxGLSurfaceView.requestFocus();
		}
		return true;
	}
	public boolean isMoneyTypeEdit(){
		return (mInputMode&MODE_EDIT_MONEY_TYPE)!=0;
	}
	
	public boolean isReadOnlyTypeEdit(){
		return (mInputMode&MODE_EDIT_READ_ONLY)!=0;
	}
	public boolean isEditLimitMode(){
		return (mEditLimit>0);
	}
	public boolean isEditMultiLineMode(){
		return (mInputMode&MODE_EDIT_MUL_LINE)!=0;
	}
	public int getEditLimit(){
		return mEditLimit;
	}
	public void setEditPos(int x, int y,int width, int height){
		// The cast requires the view to sit in an AbsoluteLayout, or it throws ClassCastException.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this.getLayoutParams();
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		this.setGravity(Gravity.NO_GRAVITY|Gravity.TOP|Gravity.LEFT);
		this.setLayoutParams(params);
	}
	
	/**
	 * With total padding left 4, top 2, right 4, bottom 2, OnEditMove(100, 50, 200, 30) places the
	 * view at (96, 48) with size 208x34. The text area then matches the requested rectangle.
	 * Padding is cached only while all four values are zero.
	 */
	public void OnEditMove(int x, int y, int width, int height){
		if(m_nPaddingLeft==0&&m_nPaddingBottom==0&&m_nPaddingTop==0&&m_nPaddingRight==0){
			initTotalPadding();
		}
		setEditPos(x-m_nPaddingLeft, y-m_nPaddingTop, width+m_nPaddingLeft+m_nPaddingRight, height+m_nPaddingBottom+m_nPaddingTop);
	}
	
	public void SetEditText(String strText){
		setText(strText);
	}
	// Rejects input containing a tilde (full-width or ASCII)
	InputFilter filter = new InputFilter() { 
		@Override 
		public CharSequence filter(CharSequence source, int start, int end, 
				Spanned dest, int dstart, int dend) { 
			// Returning an empty string drops the whole inserted chunk when it holds a tilde, not
			// just the tilde itself; returning null keeps the source as typed.
			Pattern p = Pattern.compile("[\uff5e~]");
			Matcher m = p.matcher(source.toString());
			if(m.find()) return "";
			return null; 
		} 
	};
	
	/**
	 * Replaces every filter on the view, and the tilde filter is always kept. For a limit of zero
	 * or less, mEditLimit is left unchanged, which is why OpenEdit resets it first.
	 */
	public void setEditTextInputSpeChat(int maxLength){
		if(maxLength>0){
			mEditLimit = maxLength;
			InputFilter[] filters = new InputFilter[2];
			filters[0] = filter;
			filters[1] = new InputFilter.LengthFilter(maxLength);
			this.setFilters(filters);
		}else{
			InputFilter[] filters = new InputFilter[1];
			filters[0] = filter;
			this.setFilters(filters);
		}
	}
	
	
	
	public void OpenEdit(float height, int x, int y, int width,
			int iEditFontSize, String strText,
			int maxLength, String strHolder, int mode) {
		// Converts a pixel height into the text size by dividing by scaledDensity; for example 48
		// at density 2 gives 24.
		height /= getResources().getDisplayMetrics().scaledDensity;
		setTextSize(height);
		setText(strText);
		setHint(strHolder);
		// The background is made transparent and the text white, and the view is collapsed to 0x0
		// at the origin until OnEditMove places it.
		getBackground().setAlpha(0);
		setTextColor(Color.rgb(255, 255, 255));
		setEditPos(0, 0, 0, 0);
		mInputMode = mode;
		mEditLimit = 0;
		setEditTextInputSpeChat(maxLength);
		// The password bit takes priority, so the number, multi-line, dot and money bits have no
		// effect in this branch.
		if ((mInputMode&MODE_EDIT_IS_PASSWORD)!=0) {
			setInputType(0x81);
		}else{
			int inputType = InputType.TYPE_CLASS_TEXT;
			
			// The number bit replaces the text class, and the multi-line flag is ORed on top of
			// either class.
			if ((mInputMode&MODE_EDIT_NUM)!=0) {
				inputType = InputType.TYPE_CLASS_NUMBER;
			}
			if ((mInputMode&MODE_EDIT_MUL_LINE)!=0) {
				inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			}
			
			setInputType(inputType);
			// The dot listener accepts digits and '.'. If the money bit is also set, the money
			// listener set below replaces it, and '.' is then rejected.
			if ((mInputMode & MODE_EDIT_DOT_INPUT) != 0) {
				setKeyListener(new NumberKeyListener() {

					@Override
					public int getInputType() {
						return Configuration.KEYBOARD_12KEY;
					}
					@Override
					protected char[] getAcceptedChars() {
						char[] array = { '1', '2', '3', '4', '5', '6', '7',
								'8', '9', '0', '.' };
						return array;
					}
				});
			}
			if ((mInputMode&MODE_EDIT_MONEY_TYPE)!=0) {
				setKeyListener(new NumberKeyListener() {
					@Override
					public int getInputType() {
						return Configuration.KEYBOARD_12KEY;
					}
					@Override
					protected char[] getAcceptedChars() {
						char[] array = { '1', '2', '3', '4', '5', '6', '7',
								'8', '9', '0' };
						return array;
					}
				});
			}
		}
	}
}
