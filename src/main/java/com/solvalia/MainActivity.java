/*
 * Routes the launch: with no stored user name from isLogin it starts Login, otherwise it calls
 * bringEventList; in both cases it then calls onStop and finishes, so this activity never stays
 * open.
 */
package com.solvalia;

import android.content.Intent;
import android.os.Bundle;

import com.solvalia.loginregister.Login;
import com.solvalia.services.BcalendarActivityHandler;

public class MainActivity extends BcalendarActivityHandler {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String storageUserName = isLogin();
		if(storageUserName==null){
			Intent launch = new Intent(MainActivity.this, Login.class);
			startActivity(launch);
			this.onStop();
		}
		else{
		bringEventList();
		}
		onStop();
		finish();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
