/*
 * Shows a full-screen progress dialog that holds a progress bar, a status line and a version
 * label, all found by resource name through MainActivityBase. If a name does not resolve, that
 * view stays null, and every method checks for null before using it. Calling setTaskMsg fills a
 * message list and starts a handler loop that rotates the status text every
 * CHANGE_MSG_DISPLAY_TIME ms. The loop keeps running until endTaskMsgLoop is called.
 */
package com.tq.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tq.base.ResourceCopy;
import com.tq.my.MainActivityBase;

import java.util.ArrayList;
import java.util.List;

public class MyCustomProgressDialog extends Dialog
{
	private SaundProgressBar mPbar = null;   
	private TextView mtvMsg = null;
	private TextView mtvApkVersion = null;
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private List<String> mTaskMsgList = null;
	/**
	 * Index into mTaskMsgList of the next message to show; only the runnable advances it, and
	 * loadTaskMsg resets it to 0.
	 */
	private int mCurTaskMsgPos = 0;
	private static final int CHANGE_MSG_DISPLAY_TIME = 5000;
	
	public MyCustomProgressDialog(Context context, int theme) 
	{  
		super(context, theme);
		
		int iLayoutID = MainActivityBase.getLayoutResID("mycustomprogressdialog");
		if(iLayoutID > 0)
			setContentView(iLayoutID);
		
		Window win = getWindow(); 
        // Hides the status and navigation bars for this dialog's window, so it covers the whole
        // screen in immersive mode.
        win.getDecorView().setSystemUiVisibility( 
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
                | View.SYSTEM_UI_FLAG_FULLSCREEN 
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
                | View.SYSTEM_UI_FLAG_IMMERSIVE 
        		);  
		
		int iloadingmsgID = MainActivityBase.getIDResID("id_tv_loadingmsg");
		if(iloadingmsgID > 0 )
		{
			mtvMsg =  findViewById(iloadingmsgID);
		}		
		
		int iProgressbarID = MainActivityBase.getIDResID("regularprogressbar");
		if(iProgressbarID > 0 && findViewById(iProgressbarID) != null)
		{
			mPbar = findViewById(iProgressbarID);
			// Starts the bar at 0 of 100; callers can change the range with setMax.
			mPbar.setMax(100);
			mPbar.setProgress(0);
			mPbar.setVisibility(View.VISIBLE);
		}
		
		int itvApkVersionID = MainActivityBase.getIDResID("apk_version");
		if(itvApkVersionID > 0 )
		{
			mtvApkVersion =  findViewById(itvApkVersionID);
		}
		
		mTaskMsgList = new ArrayList<String>();
		// The no-argument Handler binds to the looper of the constructing thread, so the dialog
		// must be built on a looper thread, and the runnable runs there.
		mHandler = new Handler();		
		mRunnable = new Runnable() {             
          @Override
          public void run() 
          {            	  
        	  if(mtvMsg != null && mTaskMsgList != null)
        	  {  
        		  int listSize = mTaskMsgList.size();
        		  
        		  if(mCurTaskMsgPos >= 0 && mCurTaskMsgPos < listSize)
        		  {
            		  mtvMsg.setText(mTaskMsgList.get(mCurTaskMsgPos));	            		  
            		  
            		  // Pre-increments and then wraps; with 3 messages, position 2 becomes 3 % 3 =
            		  // 0, so the list cycles 0, 1, 2, 0.
            		  mCurTaskMsgPos = (++mCurTaskMsgPos % listSize);
            		  
                      // Reposts itself, so the loop only stops through endTaskMsgLoop or when the
                      // list is empty.
                      mHandler.postDelayed(this, CHANGE_MSG_DISPLAY_TIME); 
        		  }
        	  }
          } 
      };     
	}  
	
	/**
	 * Rebuilds the message list with msgTask first, then the resource strings my_task_msg0 up to
	 * my_task_msg(N-1), where N is read from my_task_msg_amount. With N = 2 the list is [msgTask,
	 * my_task_msg0, my_task_msg1]; ids that do not resolve are skipped.
	 */
	private  void loadTaskMsg(String msgTask)
	{
		if(mTaskMsgList == null)
			return;
		
		mCurTaskMsgPos = 0;
		mTaskMsgList.clear();
		
		mTaskMsgList.add(msgTask);
		
		int imsgAmount = 0;

		int ims =  MainActivityBase.getStringResID("my_task_msg_amount");
		if( ims > 0)
		{
			String msgResult = MainActivityBase.GetInstance().getResources().getString(ims);
			// A count string that is not a plain integer makes parseInt throw
			// NumberFormatException out of setTaskMsg.
			imsgAmount = Integer.parseInt(msgResult);
		}
		
		for( int i =0; i < imsgAmount; i ++)
		{
			String strKey = "my_task_msg" + i;
			int id = MainActivityBase.getStringResID(strKey);
			if(id > 0)
			{
				String msg = MainActivityBase.GetInstance().getResources().getString(id);
				mTaskMsgList.add(msg);
			}
		}		
	}
	
	public void setMax(int max)
	{
		if(mPbar != null)
		{
			mPbar.setMax(max);
		}
	}
	
	/**  
     * 设置滚动条的值  
     */    
    public void setProgress(int value)
    {
    	if(mPbar != null)
		{
			mPbar.setProgress(value);
		}
    }
    
    public void endTaskMsgLoop()
    {
    	if(mHandler != null && mRunnable != null)
    		mHandler.removeCallbacks(mRunnable);
    }
    
    /**
     * Each call ends the running chain of the runnable and starts it again. endTaskMsgLoop removes
     * every pending post of it.
     */
    public void setTaskMsg(String msgTask )
    {
    	endTaskMsgLoop();
    	loadTaskMsg(msgTask);
    	// A zero delay shows the first message on the handler's next turn instead of waiting 5 s.
    	if(mHandler != null && mRunnable != null)
    		mHandler.postDelayed(mRunnable, 0);
    }
    
    public void setMessage(String msg){
    	// Sets the text directly; if the task loop is running, its next tick overwrites this text.
    	if(mtvMsg != null){
    		mtvMsg.setText(msg);
    	}
    }
    
    public void initApkVersion(Context context){
    	if(mtvApkVersion != null){
    		// The label is the package name, version name, resource version and library version
    		// separated by single spaces.
    		String apkVersion = context.getPackageName()
    				+ " " + MainActivityBase.getVersionName()
    				+ " " + ResourceCopy.GetDstVersion(MainActivityBase.getSDCardResPath())
    				+ " " + ResourceCopy.GetLibVersion(MainActivityBase.getSDCardResPath());
    		mtvApkVersion.setText(apkVersion);
    		// White with alpha 0x55, about one-third opacity.
    		mtvApkVersion.setTextColor(0x55FFFFFF);
    	}
    }
}
