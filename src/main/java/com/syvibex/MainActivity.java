/*
 * Hosts the game full screen: onCreate hides the title bar, sets full-screen flags, stores itself
 * in Global.gGameActivity, inflates the layout, finds the GameView and initializes the billing
 * GameInterface. Pause, resume and the back key are passed on to the view's mGame, and the back
 * key goes through the SDK's exit prompt, which sets and clears _Game.zanting around it. The class
 * also builds error alerts keyed by dialog id, opens InputNameActivity for name entry, and opens
 * private save files, returning null when a file cannot be opened.
 */
package com.syvibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
    private String AID="OA00024233";
    /**
     * Set in onCreate; onPause, onResume and the exit callback all reach mGameView.mGame, so they
     * depend on onCreate having found game_view in the main layout.
     */
    GameView mGameView = null;
    private void initSDK(){
    	//调用SDK初始化接口
		GameInterface.initializeApp(this);
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this has to come ahead of
		// the layout call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Stored before setContentView, so it is already set while the layout's views are being
		// built.
		Global.gGameActivity = this;

		setContentView(R.layout.main);
		mGameView = findViewById(R.id.game_view);
		//计费SDK初始化
		GameInterface.initializeApp(this);
	}
	
	 /**
	  * Framework callback run by showDialog(id) the first time an id is shown. Ids outside the
	  * cases leave dialog null, so no dialog is produced.
	  */
	 protected Dialog onCreateDialog(int id){
	    	Dialog dialog = null;
	    	switch (id) {
			// Each case has the same shape: icon, English title, Korean message and a confirm
			// button that finishes the activity. The message ends with the id's low byte in
			// brackets, e.g. 0xf0000004 gives "(04)" and 0xf000000c gives "(0C)".
			case 0xf0000004://网络错误
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Connection error")
	            .setMessage("일시적인 장애로 라이선스 \n발급에 실패하였습니다. \n잠시후에 다시 시도해  \n주십시요.(04)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // finish closes only this activity and does not end the process, unlike
	                    // the confirm path in exit.
	                    MainActivity.this.finish();
	                }
	            })
	            .create();
				break;
			case 0xf0000008://数据通信错误
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Temporary Communication error")
	            .setMessage("일시적인 장애로 라이선스 발급에 \n실패하였습니다. \n잠시후에 다시 시도해  \n주십시요.(08)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	MainActivity.this.finish();
	                }
	            })
	            .create();
				break;
			case 0xf000000c://임시통신장애
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Time-over")
	            .setMessage("일시적인 장애로 라이선스 발급에  \n실패하였습니다. \n잠시후에 다시 시도해  \n주십시요.(0C)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	MainActivity.this.finish();
	                }
	            })
	            .create();
				break;
				
			case 0xf000000d://라이선스정보없음
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("No license info.")
	            .setMessage("어플리케이션의 라이선스 정보  \n확인이 불가능합니다. \n자세한 사항은 고객센터로 문의  \n바랍니다.(0D)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	 MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf000000e://잘못된 데이터
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Wrong data has been sent.")
	            .setMessage("일시적인 장애로 라이선스 발급에 \n실패하였습니다. \n잠시후에 다시 시도해  \n주십시요.(0E) ")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	 MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf000000a://미가입 단말
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Unregistered Tstore user")
	            .setMessage("Tstore 미가입된 단말입니다. \n가입 후 이용을 해주시기  \n바랍니다.(0A)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf0000009://구매내역 없음
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Couldn’t find purchase record")
	            .setMessage("상품 구매내역 확인에  \n실패하였습니다. \n자세한 사항은 고객센터로 문의  \n바랍니다.(09) ")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	 MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf0000011://MDN인증실패
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Couldn’t validate MDN.")
	            .setMessage("핸드폰 번호를 확인할 수 없습니다. \nUSIM 장착여부 확인 및 USIM 잠금이 \n된 경우 \n해제를 해주시기 바랍니다. (11)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf0000012://유효하지 않은 어플리케이션
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("Invalid application")
	            .setMessage("어플리케이션의 정보 확인이  \n불가능합니다. \n자세한 사항은 고객센터로 문의  \n바랍니다.(12)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf0000013://네트워크 연결 오류
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("No network connection.")
	            .setMessage("핸드폰에서 데이타통화(3G, WIFI)이 \n되고 있지 \n않습니다. \n핸드폰의 데이터 통신 설정부분을 \n확인 훙 재 실행을 해 주십시오(13)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	 MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
			case 0xf0000014://TStore전용클라이언트가 설치되지 않음
				dialog = new AlertDialog.Builder(MainActivity.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle("ARM CORE SO failed")
	            .setMessage("Tstore 전용프로그램이 설치 되어  \n있지 않습니다. \nTstore 전용프로그램을 설치하신 후 \n재 실행을 해 주십시오(14)")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	 MainActivity.this.finish();
	                }
	            })
	            .create();
				break;	
	
			// Unknown ids fall through with dialog still null.
			default:
				break;
			}
	    
	    	return dialog;
	    }
	    
		/**
		 * Sets _Game.zanting before the SDK exit prompt is shown and clears it only if the player
		 * cancels. Confirming leaves it set, because the process is then ended.
		 */
		public void exit(){
			//退出游戏界面
			_Game.zanting = true;
			// The prompt is given GameView.mContext as its context, not this activity.
			GameInterface.exit(GameView.mContext, new GameInterface.GameExitCallback() {
				public void onCancelExit() {
					//继续游戏
					_Game.zanting = false;
				}
				public void onConfirmExit() {	
					//释放游戏资源
					MainActivity.this.finish();
					// finish only schedules teardown, while System.exit(0) ends the process at
					// once. onActiveDestroy must therefore run between the two, or the game's
					// release code would never run.
					mGameView.mGame.onActiveDestroy();
					System.exit(0);
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			Log.d("信息","按下返回键");
			if (keyCode == KeyEvent.KEYCODE_BACK){
				exit();
			}
			return false;
		}
	
	@Override
	protected void onPause ()
	{
		super.onPause();
		// Forwarded after super.onPause, so the game is told about the pause on every pause of the
		// activity.
		mGameView.mGame.onActivityPause();
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		
		// Forwarded after super.onResume, paired with the pause forwarding above.
		mGameView.mGame.onActivityResume();
	}
	


	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper and runs
	 * posted work there.
	 */
	public Handler mSmsHandler = new Handler();
	
	/**
	 * The flag travels to InputNameActivity as the boolean extra "has_highest_score".
	 * startActivity returns at once, so any name entered arrives later, not here.
	 */
	public void showEditBox (boolean has_highest_score)
	{
		Intent i = new Intent( MainActivity.this, InputNameActivity.class );
		i.putExtra("has_highest_score", has_highest_score);

		startActivity(i);
	}
	
	/**
	 * Reads from the app's private files directory. A missing file is swallowed and null is
	 * returned, so callers must check for null before reading.
	 */
	public InputStream openSaveFileInputStream (String file_name)
	{
		FileInputStream is = null;
		try{
			is = openFileInput(file_name);
		}catch (FileNotFoundException e)
		{
		}
		return is;
	}
	
	public OutputStream openSaveFileOutputStream (String file_name)
	{
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE overwrites any existing file of that name rather than appending. If it
			// cannot be opened, null is returned.
			os = openFileOutput(file_name, MODE_PRIVATE);
		}catch(FileNotFoundException e)
		{
		}
		
		return os;
	}
}
